/*
 * Runs in one of two modes. With a listener, the same instance passes through three runs chosen by
 * step. First, on the main thread, it records the request code and starts a thread on itself.
 * Next, on that thread, it asks the server and posts itself back through the config handler. Last,
 * back on the main thread, it copies the reply into the registration view and asks for
 * confirmation, or shows an HTTP error. With a web client, it only records the URL and passes the
 * web view to the client's load error handling.
 */
package app.token.view;

import android.webkit.WebView;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersRegistrationView;
import hk.com.ayers.yins.token.R;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The account request of a request code: posted on the main thread, it asks the registration server
 * off the main thread, then shows the answer on the main thread. Built with a web client, it is the
 * load timeout of a page.
 */
public final class RegistrationTask implements Runnable {

	public RegistrationClickListener listener;
	public String code;
	public int kind;
	public boolean flag;
	public RegistrationWebClient client;
	public WebView webView;
	public String url;
	/** 0 on the main thread, 1 off it, 2 back on it */
	public int step;
	public JSONObject reply;

	public RegistrationTask(RegistrationClickListener listener, String code, int kind, boolean flag) {
		this.listener = listener;
		this.code = code;
		this.kind = kind;
		this.flag = flag;
	}

	public RegistrationTask(RegistrationWebClient client, WebView webView, String url) {
		this.client = client;
		this.webView = webView;
		this.url = url;
	}

	@Override
	public void run() {
		if (client != null) {
			AppConfig.timeoutStatus = url;
			client.handleLoadError(webView);
			return;
		}
		AyersRegistrationView view = listener.view;
		// step grows on every run, so the request is sent only once per instance.
		switch (step++) {
		case 0:
			AppConfig.requestCode = code;
			new Thread(this).start();
			break;
		case 1:
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(view.qrScheme + "://" + view.qrAuthority
						+ view.qrPath + "?site=" + URLEncoder.encode(view.site, "UTF-8") + "&cacc="
						+ URLEncoder.encode(view.cacc, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8"))
						.openConnection();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The \A delimiter makes the scanner return the whole body as one token. Any
					// other status, or any exception, leaves reply null.
					reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted back with no delay whether or not the request worked, so the main thread
			// always receives the outcome.
			AppConfig.getInstance().postDelayed(this, 0);
			break;
		default:
			if (reply == null) {
				view.showMessage(3, view.getContext(), view.getResources().getString(R.string.error_http_error));
				return;
			}
			view.clientAccount = reply.optString("clientAccount");
			view.accountKey = reply.optString("accountKey");
			view.accountLabel = reply.optString("accountLabel");
			view.accountType = reply.optString("accountType");
			view.accountSuffix = reply.optString("accountSuffix");
			view.accountInfo = reply.optString("accountInfo");
			view.accountExtra = reply.optString("accountExtra");
			view.accountDetail = reply.optString("accountDetail");
			view.encryptedAccountData = reply.optString("encryptedAccountData");
			view.encryptedBioAccount = reply.optString("encryptedBioAccount");
			// optString gives "" for missing keys. With no refresh interval, the period falls back
			// to the config default, for example "30".
			view.period = AppConfig.getInstance().isEmpty(view.tokenOtpRefreshInterval)
					? "" + AppConfig.getInstance().period : view.tokenOtpRefreshInterval;
			view.showMessage(0, view.getContext(), view.getResources().getString(R.string.registration_confirm, view.maskedCacc));
		}
	}
}
