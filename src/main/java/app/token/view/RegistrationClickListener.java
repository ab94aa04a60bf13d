/*
 * Click listener for the registration view, with kind choosing the action. Kind 0 opens a list of
 * registration choices handled by DialogClickHandler kind 0. Kind 1 hides the chooser panel and
 * loads the securities or futures registration page matching the chooser text, server index and
 * saved language. Any other kind reads the trimmed request code, plays a sound and posts a
 * RegistrationTask after 200 ms.
 */
package app.token.view;

import android.app.AlertDialog;
import android.view.View;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersRegistrationView;
import hk.com.ayers.yins.token.R;

public final class RegistrationClickListener implements View.OnClickListener {
   public final AyersRegistrationView view;
   public final int kind;

   public RegistrationClickListener(AyersRegistrationView view, final int kind) {
     this.kind = kind;
     this.view = view;
   }
  
@Override
public void onClick(View v) {
  
    switch (this.kind)
    {
      // The items follow registrationChoices in order, so the index the handler receives points to
      // the same entry there.
      case 0: // The handler receives this listener as source and casts it back to reach the
	            // view.
	            DialogClickHandler dcl = new DialogClickHandler(0, this);
	            
	            String[] items = new String[AppConfig.registrationChoices.length];
	            
	            for (int i = 0; i < AppConfig.registrationChoices.length; i++) 
	            {
	                items[i] = AppConfig.registrationChoices[i];
	            }
	            
	            // The dialog uses the view's context with the Holo dialog theme.
	            AlertDialog.Builder builder = new AlertDialog.Builder(this.view.getContext(), android.R.style.Theme_Holo_Dialog);
	            builder.setItems(items, dcl);
	            builder.show();
	            break;
      case 1: this.view.chooserPanel.setVisibility(View.GONE);
			      String service = this.view.chooserText.getText().toString(); 
			      // The chooser text is compared with the localized resource strings, so it must
			      // equal one of them exactly. Any other text loads nothing, and the panel stays
			      // hidden.
			      if (service.equals(this.view.getContext().getResources().getString(R.string.registration_chooser_uob_securities))) 
			      {
	                  // Language values 2, 3 and 1 add lang=big5, gb or eng to the URL. Any other
	                  // language value, or a server index other than 0 or 1, loads nothing. For
	                  // example, server index 1 with language 3 loads securitiesUrlSecondary
	                  // followed by "&lang=gb".
	                  if (AppConfig.serverIndex == 0) 
	                  {
	                    if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 2) 
	            {
	                this.view.webView.loadUrl(AyersRegistrationView.securitiesUrlPrimary + "&lang=big5");
	            }
	            else if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 3) 
	            {
                    this.view.webView.loadUrl(AyersRegistrationView.securitiesUrlPrimary + "&lang=gb");
                }
                else if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 1) 
                {
                    this.view.webView.loadUrl(AyersRegistrationView.securitiesUrlPrimary + "&lang=eng");
                }
            }
            else if (AppConfig.serverIndex == 1) 
            {
                if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 2) 
	            {
	                this.view.webView.loadUrl(AyersRegistrationView.securitiesUrlSecondary + "&lang=big5");
	            }
	            else if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 3) 
	            {
                    this.view.webView.loadUrl(AyersRegistrationView.securitiesUrlSecondary + "&lang=gb");
                }
                else if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 1) 
                {
                    this.view.webView.loadUrl(AyersRegistrationView.securitiesUrlSecondary + "&lang=eng");
                }
            }
        }
      else if (service.equals(this.view.getContext().getResources().getString(R.string.registration_chooser_uob_futures)))
      {
            // The futures branch follows the same server and language rules, using the futures
            // URLs.
            if (AppConfig.serverIndex == 0) 
            {
                if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 2) 
	            {
	                this.view.webView.loadUrl(AyersRegistrationView.futuresUrlPrimary + "&lang=big5");
	            }
	            else if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 3) 
	            {
                    this.view.webView.loadUrl(AyersRegistrationView.futuresUrlPrimary + "&lang=gb");
                }
                else if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 1) 
                {
                    this.view.webView.loadUrl(AyersRegistrationView.futuresUrlPrimary + "&lang=eng");
                }
            }
            else if (AppConfig.serverIndex == 1) 
            {
                if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 2) 
	            {
	                this.view.webView.loadUrl(AyersRegistrationView.futuresUrlSecondary + "&lang=big5");
	            }
	            else if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 3) 
	            {
                    this.view.webView.loadUrl(AyersRegistrationView.futuresUrlSecondary + "&lang=gb");
                }
                else if (AppConfig.getInstance().getIntPreference(this.view.getContext(), AppConfig.languageKey) == 1) 
                {
                    this.view.webView.loadUrl(AyersRegistrationView.futuresUrlSecondary + "&lang=eng");
                }
            }
      }

			   break;
      // The code is trimmed, so spaces around the input are removed before the task receives it.
      default: String requestCode = this.view.requestInput.getText().toString().trim();
              AppConfig.getInstance().playNormalSound(this.view.getContext());
              // The task receives this listener, the trimmed code, 6 and false, and is posted with
              // a 200 ms delay after the click sound is played.
              AppConfig.getInstance().postDelayed(new RegistrationTask(this, requestCode, 6, false), 200);
        	
			   break;
    }
    
  }
}
