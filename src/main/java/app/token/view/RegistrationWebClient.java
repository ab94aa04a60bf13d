/*
 * WebView client whose behaviour depends on pageType. Every type arms a one-shot load timeout in
 * onPageStarted and cancels it in onPageFinished. Types 0, 4 and 5 filter or hand off link
 * navigation. Type 6 drives token registration: it reports page starts and finishes to AppConfig
 * and swaps in a bundled network-error page per language. It also catches the final registration
 * URL, pulls the QR payload from it, stores the fields on the hostView, and then starts
 * registration or shows an expiry message. The default error path and type 6 cast hostView to
 * AyersRegistrationView.
 */
package app.token.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.token.config.AppConfig;
import app.token.web.BaseWebViewClient;
import hk.com.ayers.AyersAuthenticator.AyersRegistrationView;
import hk.com.ayers.yins.token.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

public final class RegistrationWebClient extends BaseWebViewClient {
	public final FrameLayout hostView;
	public final long timeoutMillis;
	public final int pageType;
	public final Handler handler = new Handler();
	/**
	 * Becomes true at the first page start and is cleared only by a page finish, so redirects that
	 * start again before a finish don't post a second timeout.
	 */
	public boolean timeoutPending = false;
	/**
	 * The runnable posted by handlePageStarted, kept so that handlePageFinished can remove exactly
	 * that callback.
	 */
	public RegistrationTask timeoutTask;

	public RegistrationWebClient(FrameLayout hostView, long timeoutMillis, int pageType) {
		super();
		this.pageType = pageType;
		this.hostView = hostView;
		this.timeoutMillis = timeoutMillis;
	}

	public final void handlePageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Only the part before '?' is logged, so query parameters stay out of the log.
		Log.e("Jordan", "onPageFinished0 " + url.split("\\?")[0]);
		if (timeoutPending) {
			timeoutPending = false;
			handler.removeCallbacks(timeoutTask);
		}
	}

	public final void handlePageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Log.e("Jordan", "onPageStarted0 " + url.split("\\?")[0]);

		// Schedules the timeout task once per load
		if (!timeoutPending) {
			timeoutPending = true;
			// A timeoutMillis of zero or less arms no timer, yet timeoutPending still turns true
			// until the next page finish.
			if (timeoutMillis > 0) {
				timeoutTask = new RegistrationTask(this, view, url);
				handler.postDelayed(timeoutTask, timeoutMillis);
			}
		}
	}

	/**
	 * Stops the current load and reports an HTTP error. Types 0 to 5 show a long Toast using
	 * hostView's context. Any other type shows the message through the AyersRegistrationView host
	 * instead.
	 */
	public final void handleLoadError(WebView view) {
		Context context;
		switch (pageType) {
		case 0:
			view.stopLoading();
			context = hostView.getContext();
			Toast.makeText(context, R.string.error_http_error, Toast.LENGTH_LONG).show();
			break;
		case 1:
			view.stopLoading();
			context = hostView.getContext();
			Toast.makeText(context, R.string.error_http_error, Toast.LENGTH_LONG).show();
			break;
		case 2:
			view.stopLoading();
			context = hostView.getContext();
			Toast.makeText(context, R.string.error_http_error, Toast.LENGTH_LONG).show();
			break;
		case 3:
			view.stopLoading();
			context = hostView.getContext();
			Toast.makeText(context, R.string.error_http_error, Toast.LENGTH_LONG).show();
			break;
		case 4:
			view.stopLoading();
			context = hostView.getContext();
			Toast.makeText(context, R.string.error_http_error, Toast.LENGTH_LONG).show();
			break;
		case 5:
			view.stopLoading();
			context = hostView.getContext();
			Toast.makeText(context, R.string.error_http_error, Toast.LENGTH_LONG).show();
			break;
		default:
			Log.e("Jordan", "Timeoutented" + AppConfig.timeoutStatus.split("\\?")[0]);
			view.stopLoading();
			((AyersRegistrationView) hostView).showMessage(-1, hostView.getContext(),
					hostView.getResources().getString(R.string.error_http_error));
			break;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		switch (pageType) {
		case 6:
			handlePageFinished(view, url);

			// Runs after the timeout is cancelled, so AppConfig learns of the loaded registration
			// page only once the page has finished.
			AppConfig.getInstance().onRegistrationPageLoaded(hostView.getContext());
			break;
		default:
			handlePageFinished(view, url);
			break;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		switch (pageType) {
		case 6:
			handlePageStarted(view, url, favicon);
			// The page-start notice is skipped for the final registration view and for any URL
			// containing "Error".
			if (!url.contains("SoftwareTokenRegistration_FinalView") && !url.contains("Error")) {
				AppConfig.getInstance().onRegistrationPageStarted(hostView.getContext());
			}
			break;
		default:
			handlePageStarted(view, url, favicon);
			break;
		}
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		switch (pageType) {
		case 6:
			// Only main-frame failures replace the page; subresource errors are ignored. Language
			// types other than 1, 2 or 3 load no error page.
			if (request.isForMainFrame()) {
				if (AppConfig.getInstance().getLanguageType(hostView.getContext(),
						AppConfig.languageKey) == 2) {
					view.loadUrl("file:///android_asset/network_problem_big5.html");
				} else if (AppConfig.getInstance().getLanguageType(hostView.getContext(),
						AppConfig.languageKey) == 3) {
					view.loadUrl("file:///android_asset/network_problem_gb.html");
				} else if (AppConfig.getInstance().getLanguageType(hostView.getContext(),
						AppConfig.languageKey) == 1) {
					view.loadUrl("file:///android_asset/network_problem_en.html");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

		switch (pageType) {
		case 0:
			// Type 0 loads http and https links itself and returns false. Any other scheme returns
			// true, so the WebView does not open it.
			String url0 = request.getUrl().toString();
			if (url0.startsWith("http://") || url0.startsWith("https://")) {
				view.loadUrl(url0);
				return false;
			} else {
				return true;
			}
		case 4:
			// Types 4 and 5 hand http and https links to an external ACTION_VIEW activity and fall
			// through to return true. Other schemes return false, so the WebView handles them
			// itself.
			String url4 = request.getUrl().toString();
			if (url4.startsWith("http://") || url4.startsWith("https://")) {
				Context context = view.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(request.getUrl().toString()));
				context.startActivity(intent);
			} else {
				return false;
			}
			break;
		case 5:
			String url5 = request.getUrl().toString();
			if (url5 != null && (url5.startsWith("http://") || url5.startsWith("https://"))) {
				Context context = view.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(request.getUrl().toString()));
				context.startActivity(intent);
			} else {
				return false;
			}
			break;
		default:
			// Types 1, 2, 3 and 6 use the base class for this overload.
			return super.shouldOverrideUrlLoading(view, request);
		}

		return true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		switch (pageType) {
		case 6:
			// Type 6 records every URL in AppConfig.lastUrl after the base class has seen it.
			super.shouldOverrideUrlLoading(view, url);
			AppConfig.lastUrl = url;

			if (url.contains("SoftwareTokenRegistration_FinalView")
					|| url.contains("SoftwareTokenRegistrationWithExtTradeSystem_FinalView")) {
				AppConfig.otpWebViewShown = false;

				// Missing parameters stay empty strings, so the rebuilt qrUrl still carries every
				// key.
				String expiryDate = "";
				String qrCode = "";
				String isGtsLiteUser = "";
				String tokenOTPRefreshInterval = "";

				Uri uri = Uri.parse(url);
				Set<String> queryKeys = uri.getQueryParameterNames();

				for (String queryKey : queryKeys) {
					String queryValue = uri.getQueryParameter(queryKey);
					if (queryKey.equals("qrCode")) {
						qrCode = queryValue;
					} else if (queryKey.equals("expiry_date")) {
						expiryDate = queryValue;
					} else if (queryKey.equals("isGtsLiteUser")) {
						isGtsLiteUser = queryValue;
					} else if (queryKey.equals("TokenOTPRefreshInterval")) {
						tokenOTPRefreshInterval = queryValue;
					}
				}

				// qrCodeHandled limits handling to one final URL. It is reset when the OTP web
				// view URL is seen.
				if (!((AyersRegistrationView) hostView).qrCodeHandled) {
					((AyersRegistrationView) hostView).qrCodeHandled = true;
					String qrUrl = qrCode + "&expiry_date=" + expiryDate + "&isGtsLiteUser=" + isGtsLiteUser
							+ "&TokenOTPRefreshInterval=" + tokenOTPRefreshInterval;
					Uri uri2 = Uri.parse(qrUrl);
					view.loadUrl(url);
					Context context = hostView.getContext();

					((AyersRegistrationView) hostView).qrAuthority = uri2.getAuthority();
					((AyersRegistrationView) hostView).qrPath = uri2.getPath();
					((AyersRegistrationView) hostView).qrScheme = uri2.getScheme();
					// Holds the "key" query value. isGtsLiteUser and TokenOTPRefreshInterval from
					// the same URI go straight onto the host view.
					String keysParams = "";

					Set<String> queryKeys2 = uri2.getQueryParameterNames();
					for (String queryKey : queryKeys2) {
						String queryValue = uri2.getQueryParameter(queryKey);
						if (queryKey.equals("key")) {
							keysParams = queryValue;
						} else if (queryKey.equals("isGtsLiteUser")) {
							((AyersRegistrationView) hostView).isGtsLiteUser = queryValue;
						} else if (queryKey.equals("TokenOTPRefreshInterval")) {
							((AyersRegistrationView) hostView).tokenOtpRefreshInterval = queryValue;
						}
					}

					// With no key value, nothing is decoded and no registration or message
					// follows.
					if (!AppConfig.getInstance().isEmpty(keysParams)) {
						String params = AppConfig.getInstance().decodeParams(keysParams.trim());

						try {
							HashMap<String, String> result = new HashMap<>();
							// The decoded text is read as '&'-separated name=value pairs. Split
							// with limit 2 keeps any further '=' inside the value:
							// "site=A&otp=1=2" gives site→A and otp→1=2.
							String[] strParams = params.trim().split("&");

							for (int i = 0; i < strParams.length; i++) {
								if (strParams[0] != null) {
									String arg = strParams[i];
									String[] args = arg.split("=", 2);
									result.put(args[0], args[1]);
								}
							}

							String otp = result.get("otp");
							((AyersRegistrationView) hostView).site = result.get("site");
							((AyersRegistrationView) hostView).cacc = result.get("cacc");
							((AyersRegistrationView) hostView).expiryDate = result.get("expiry_date");
							((AyersRegistrationView) hostView).maskedCacc = result.get("masked_cacc");

							// expiry_date is read as year-to-millisecond digits in GMT+8 and
							// compared with the device's current time. Registration starts only
							// while now is before the expiry; otherwise the expired-QR message
							// shows.
							DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
							TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
							dateFormat.setTimeZone(timeZone);
							Date expiry = dateFormat.parse(((AyersRegistrationView) hostView).expiryDate);
							Date currDate = new Date();

							if (currDate.before(expiry)) {
								((AyersRegistrationView) hostView).startRegistration(context, false);
							} else {
								((AyersRegistrationView) hostView).showMessage(-1,
										hostView.getContext(),
										hostView.getResources()
												.getString(R.string.error_qrcode_expire));
							}

						} catch (ParseException e) {
							// An expiry date that cannot be parsed gets the same expired-QR
							// message.
							e.printStackTrace();
							((AyersRegistrationView) hostView).showMessage(-1, hostView.getContext(),
									hostView.getResources().getString(R.string.error_qrcode_expire));
						}
					}
				}

				// Returns true for the final URL, so its own navigation result is not left to the
				// WebView.
				return true;
			} else if (url.contains("SoftwareTokenRegistration_OTPWebView")) {
				((AyersRegistrationView) hostView).qrCodeHandled = false;
				// Reaching the OTP web view clears qrCodeHandled, so the next final URL is
				// processed again.
				AppConfig.otpWebViewShown = true;
				break;
			}
			break;
		default:
			return super.shouldOverrideUrlLoading(view, url);
		}

		// Other type 6 URLs return false, so the WebView loads them itself.
		return false;
	}
}
