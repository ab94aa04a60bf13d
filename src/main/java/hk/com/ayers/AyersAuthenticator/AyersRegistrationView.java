/*
 * Inflates the registration layout, keeps its panels and web view, and gives the chooser text, go
 * button and submit button RegistrationClickListener modes 0, 1 and 2. The public fields are
 * shared state: the qr, site and cacc fields feed the account request that RegistrationTask sends,
 * and the account fields receive its reply. showMessage is the common dialog for confirmations and
 * errors.
 */
package hk.com.ayers.AyersAuthenticator;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.token.config.AppConfig;
import app.token.view.CancelListener;
import app.token.view.ConfirmClickListener;
import app.token.view.RegistrationClickListener;
import app.token.view.RegistrationWebClient;
import hk.com.ayers.yins.token.R;

/** The registration view: service chooser, registration pages and the request of the account */
public final class AyersRegistrationView extends FrameLayout {

	/**
	 * The start URLs already hold a query, so the site parameter is appended with an ampersand.
	 */
	public static final String securitiesUrlPrimary = AppConfig.startUrlPrimary + "&site=UOB";
	public static final String securitiesUrlSecondary = AppConfig.startUrlSecondary + "&site=UOB";
	public static final String futuresUrlPrimary = AppConfig.startUrlPrimary + "&site=UOBO";
	public static final String futuresUrlSecondary = AppConfig.startUrlSecondary + "&site=UOBO";

	public final View chooserPanel;
	public final TextView chooserText;
	public final View requestPanel;
	public final EditText requestInput;
	public final WebView webView;

	public boolean qrCodeHandled;
	public String qrScheme;
	public String qrAuthority;
	public String qrPath;
	public String isGtsLiteUser;
	public String tokenOtpRefreshInterval;
	public String site;
	public String cacc;
	public String expiryDate;
	public String maskedCacc;

	public String clientAccount;
	public String accountKey;
	public String accountLabel;
	public String accountType;
	public String accountSuffix;
	public String accountInfo;
	public String accountExtra;
	public String accountDetail;
	public String encryptedAccountData;
	public String encryptedBioAccount;
	/**
	 * Token period in seconds, as text, taken from the refresh interval or the config default.
	 */
	public String period;
	public String decrypted_bio_account_base32;

	public AyersRegistrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.registration_view, this);
		chooserPanel = findViewById(R.id.chooserPanel);
		chooserText = (TextView) findViewById(R.id.chooserText);
		requestPanel = findViewById(R.id.requestPanel);
		requestInput = (EditText) findViewById(R.id.requestInput);
		webView = (WebView) findViewById(R.id.webView);
		chooserText.setOnClickListener(new RegistrationClickListener(this, 0));
		findViewById(R.id.go).setOnClickListener(new RegistrationClickListener(this, 1));
		findViewById(R.id.submitButton).setOnClickListener(new RegistrationClickListener(this, 2));
		webView.setWebViewClient(new RegistrationWebClient(this, 30000, 6));
	}

	public String getDecrypted_bio_account_base32() {
		return decrypted_bio_account_base32;
	}

	public void setDecrypted_bio_account_base32(String value) {
		decrypted_bio_account_base32 = value;
	}

	/** The account of the QR code waits for its request code */
	public void startRegistration(Context context, boolean flag) {
		// closeRegistration clears this again when the registration is left.
		AppConfig.pendingAccount = cacc;
		requestPanel.setVisibility(View.VISIBLE);
	}

	public void showMessage(int mode, Context context, String message) {
		// Marks a message dialog as showing before it opens.
		AppConfig.dialogShowing = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, mode, context))
				.setOnCancelListener(new CancelListener(0));
		// Only mode 0, the confirmation, gets a cancel button, and that button reports as mode 1.
		// OK always reports the given mode, and cancelling with back goes through CancelListener
		// 0.
		if (mode == 0) {
			builder.setNegativeButton(android.R.string.cancel, new ConfirmClickListener(this, 1, context));
		}
		builder.show();
	}
}
