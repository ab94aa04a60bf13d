/*
 * Handles a registration dialog's button, with mode choosing the action. Mode 0 decrypts the
 * view's encrypted account data with a fixed key and derives the token secret from it. It then
 * stores the account maps in preferences and registers a TOTP account on ScreenHost through an
 * otpauth URI, and finally closes registration. Modes 1 and 3 reload the selected server's start
 * page and close registration; mode 3 also clears saved token data. Mode -1 clicks the QR scanner
 * action when an account is pending.
 */
package app.token.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersRegistrationView;
import hk.com.ayers.yins.token.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
   public final AyersRegistrationView view;
   public final int mode;
   public final boolean flag;
   
   public ConfirmClickListener(AyersRegistrationView view, int mode, Context context) {
     this.mode = mode;
     this.view = view;
     this.flag = false;
   }

@Override
public void onClick(DialogInterface dialog, int which) {
        
    if (this.mode == 0) 
    {
      String secret = "";
    
      // Saved token data is cleared before any decryption starts, so it stays cleared even when a
      // later step fails and the method returns early.
      AppConfig.getInstance().putStringPreference(view.getContext(), AppConfig.savedTokenDataKey, "");

      String accountData =  "";
      String decryptedBioAcc = "";
      // On any crypto exception the values stay empty strings, and an empty secret stops below.
      try {
          accountData = CryptoUtil.decrypt(this.view.encryptedAccountData, AppConfig.decryptionKey);
          decryptedBioAcc = CryptoUtil.decrypt(this.view.encryptedBioAccount, AppConfig.decryptionKey);
      } catch (InvalidKeyException e1)
        {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e2)
        {
            e2.printStackTrace();
        } catch (NoSuchPaddingException e3)
        {
            e3.printStackTrace();
        } catch (InvalidAlgorithmParameterException e4)
        {
            e4.printStackTrace();
        } catch (IllegalBlockSizeException e5)
        {
            e5.printStackTrace();
        } catch (BadPaddingException e6)
        {
            e6.printStackTrace();
        } catch (UnsupportedEncodingException e7)
        {
            e7.printStackTrace();
        }

        // Exactly one comma is expected, giving a name and a key. An empty or malformed value
        // yields a length other than 2, leaving secret empty.
        String[] split = accountData.split(",");
        if (split.length == 2)
        {
            String accName = split[0];
            String key = split[1];
            // The first calls pass ciphertext then key, so here the key taken from the account
            // data is decrypted using this space-joined string as the key. Name, client account
            // and request code must all match; for example, name A, account 123 and code 456 give
            // the key "A 123 456".
            String plainText = accName + " " + this.view.clientAccount + " " + AppConfig.requestCode;
            
                try {
                secret = CryptoUtil.decrypt(key, plainText);
            } catch (InvalidKeyException e)
                {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e2)
                {
                    e2.printStackTrace();
                } catch (NoSuchPaddingException e3)
                {
                    e3.printStackTrace();
                } catch (InvalidAlgorithmParameterException e4)
                {
                    e4.printStackTrace();
                } catch (IllegalBlockSizeException e5)
                {
                    e5.printStackTrace();
                } catch (BadPaddingException e6)
                {
                    e6.printStackTrace();
                } catch (UnsupportedEncodingException e7)
                {
                    e7.printStackTrace();
                }
            
        }

      // Nothing is stored when the account data or its key could not be decrypted.
      if (secret.isEmpty())
      {
          // Shows message kind 3 with the HTTP error text and returns without closing registration
          // or touching the account maps.
          this.view.showMessage(3, this.view.getContext(), this.view.getResources().getString(R.string.error_http_error));
          return;
      }

      // The bio account and the secret are both Base32-encoded from their UTF-8 bytes, since an
      // otpauth secret parameter is Base32.
      this.view.setDecrypted_bio_account_base32(Base32.encode(decryptedBioAcc.getBytes(Charset.forName("UTF-8"))));
      secret = Base32.encode(secret.getBytes(Charset.forName("UTF-8")));

      // All four maps are keyed by accountKey, so registering the same key again replaces its
      // entries. Each whole map is then written back to preferences.
      AppConfig.accountInfoMap.put(this.view.accountKey, this.view.accountInfo);
      AppConfig.accountExtraMap.put(this.view.accountKey, this.view.accountExtra);
      AppConfig.accountDetailMap.put(this.view.accountKey, this.view.accountDetail);
      AppConfig.accountTypeMap.put(this.view.accountKey, this.view.accountType);

      AppConfig.getInstance().putMapPreference(this.view.getContext(), AppConfig.accountInfoMapKey, AppConfig.accountInfoMap);
      
      AppConfig.getInstance().putMapPreference(this.view.getContext(), AppConfig.accountExtraMapKey, AppConfig.accountExtraMap);
      
      AppConfig.getInstance().putMapPreference(this.view.getContext(), AppConfig.accountDetailMapKey, AppConfig.accountDetailMap);
      
      AppConfig.getInstance().putMapPreference(this.view.getContext(), AppConfig.accountTypeMapKey, AppConfig.accountTypeMap);

      // The label joins client account, label, type, key and suffix with "&&". For example, C1, L,
      // T, K and S give "C1&&L&&T&&K&&S". The query fixes SHA1 with 6 digits and takes the view's
      // period.
      Uri uri = Uri.parse("otpauth://totp/" + this.view.clientAccount + "&&" + this.view.accountLabel + "&&" + this.view.accountType + "&&" + this.view.accountKey + "&&" + this.view.accountSuffix  + "?secret=" + secret + "&issuer=" + this.view.clientAccount + "&algorithm=SHA1&digits=6&period=" + this.view.period);
      ScreenHost.getInstance().addAccount(this.view.getContext(), uri);
      
      // Registration is closed only after the account has been added.
      AppConfig.getInstance().closeRegistration(view.getContext());
      
        if (flag) 
        {
              Intent intent = new Intent();
                intent.setAction("sendToLoginPage");
                intent.putExtra("sendToLoginPage", "sendToLoginPage");
                       intent.putExtra("trading_bioAccount_base32", this.view.getDecrypted_bio_account_base32());
                       intent.putExtra("trading_key_client_acc", this.view.clientAccount);
                 this.view.getContext().sendBroadcast(intent);
            }

    } 
    else if (this.mode == 1) 
    {
      // Only server index 0 or 1 loads a page; any other index just closes registration.
      if (AppConfig.serverIndex == 0) 
      {
        this.view.webView.loadUrl(AppConfig.startUrlPrimary);
      } 
      else if (AppConfig.serverIndex == 1) 
      {
        this.view.webView.loadUrl(AppConfig.startUrlSecondary);
      }
      
      AppConfig.getInstance().closeRegistration(this.view.getContext());
      
    } 
    else if (this.mode == 3) 
    {
        
        if (AppConfig.serverIndex == 0) 
        {
          this.view.webView.loadUrl(AppConfig.startUrlPrimary);
        } 
        else if (AppConfig.serverIndex == 1) 
        {
          this.view.webView.loadUrl(AppConfig.startUrlSecondary);
        }
        
        // Unlike mode 1, mode 3 also clears the saved token data before closing.
        AppConfig.getInstance().putStringPreference(this.view.getContext(), AppConfig.savedTokenDataKey, "");
        
        AppConfig.getInstance().closeRegistration(this.view.getContext());
        
    } 
    else if (this.mode == -1) 
    {
    	
        // The view's context is cast to Activity, so this mode only works when the view is hosted
        // by an Activity.
        if (!AppConfig.getInstance().isEmpty(AppConfig.pendingAccount)) 
        {
            ((Activity)this.view.getContext()).findViewById(R.id.action_qrscanner).performClick();
        }
        
    }
    
  }
}
