/*
 * Robolectric tests of the registration view in the main activity. Each test opens that view and
 * holds on to its web view client, then feeds page events and URL overrides straight to the
 * client. finalPage builds the final-page URL, whose nested key carries site, account and expiry.
 * requestCode starts a local server, submits a code and waits for the answer dialog. The tests
 * share static AppConfig state, so start resets serverIndex and the language, and stop shuts the
 * server after destroying the activity.
 */
package app.token.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersFragmentMainActivity;
import hk.com.ayers.AyersAuthenticator.AyersRegistrationView;
import hk.com.ayers.yins.token.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import stubs.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	ActivityController<AyersFragmentMainActivity> controller;
	AyersFragmentMainActivity activity;
	AyersRegistrationView view;
	RegistrationWebClient client;
	RegistrationServer server;

	@Before
	public void start() {
		// serverIndex is static and goLoadsPageOfServiceServerAndLanguage sets it to 1, so without
		// this reset later tests would expect primary URLs but get secondary ones.
		AppConfig.serverIndex = 0;
		controller = Robolectric.buildActivity(AyersFragmentMainActivity.class).setup();
		activity = controller.get();
		activity.findViewById(R.id.action_registration).performClick();
		view = activity.registrationView;
		// The cast holds only while the registration view installs a RegistrationWebClient; if it
		// installs another client, every test fails here.
		client = (RegistrationWebClient) shadowOf(view.webView).getWebViewClient();
		// The language value picks the suffix the tests expect: 1 gives "&lang=eng", 2 gives
		// "&lang=big5" and 3 gives the _gb network error page.
		AppConfig.getInstance().putIntPreference(activity, AppConfig.languageKey, 1);
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		// server is null when a test never called requestCode; stop(0) closes it without waiting
		// for open exchanges.
		if (server != null) {
			server.server.stop(0);
		}
	}

	/**
	 * A fake main-frame GET request where only the URL matters; the header map is null.
	 * SettingsTest reuses it.
	 */
	static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
	}

	static String message() {
		// This throws a NullPointerException when no dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work the button posts, such as a page load or the storing of the
		// account, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The final view of the registration pages, whose QR code names the account's request URL (its otp empty) */
	void finalPage(int port, long expiry) {
		// The expiry is written as a millisecond timestamp in GMT+8. Passing now plus 86400000 ms
		// (one day) gives a future date and the register path; minus one day gives the expired
		// dialog.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// NO_WRAP keeps newlines out of the Base64 key, so no line break lands inside the URL.
		String key = Base64.encodeToString(("otp=&site=UOBO&cacc=12345&masked_cacc=***45&expiry_date="
				+ format.format(new Date(expiry))).getBytes(), Base64.NO_WRAP);
		// The key is encoded into the register URL, which is encoded again as the qrCode
		// parameter. The client must undo both layers to get scheme http, authority localhost:port
		// and path /register.
		client.shouldOverrideUrlLoading(view.webView, "http://localhost/SoftwareTokenRegistration_FinalView?qrCode="
				+ Uri.encode("http://localhost:" + port + "/register?key=" + Uri.encode(key)));
	}

	/** The final page, then the request code typed and submitted: the dialog of the answer */
	void requestCode(String code) throws Exception {
		// Port 0 lets the system choose a free port, which server.port() reads back. The fields
		// are account, name, TOTP secret, bio account and request code. A submitted 888888 gets
		// the encrypted account; any other code gets 403.
		server = new RegistrationServer(0, "12345,Alice,12345678901234567890,BIO1,888888");
		finalPage(server.port(), System.currentTimeMillis() + 86400000L);
		view.requestInput.setText(code);
		view.findViewById(R.id.submitButton).performClick();
		// Each round sleeps 10 ms of real time for the server thread and advances the looper 200
		// ms. It stops at the first dialog or after 500 rounds, about 5 s, and gives up silently,
		// so a later message() call fails.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	@Test
	public void chooserSetsService() {
		view.chooserText.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(activity.getString(R.string.registration_chooser_uob_futures), view.chooserText.getText().toString());
		assertEquals("UOBO", AppConfig.brokerCode);
	}

	@Test
	public void goLoadsPageOfServiceServerAndLanguage() {
		view.chooserText.setText(R.string.registration_chooser_uob_futures);
		activity.findViewById(R.id.go).performClick();
		assertEquals(AyersRegistrationView.futuresUrlPrimary + "&lang=eng", shadowOf(view.webView).getLastLoadedUrl());
		// After Go, the chooser is hidden and the language suffix is appended to the primary
		// futures URL.
		assertEquals(View.GONE, view.chooserPanel.getVisibility());
		// Server 1 with language 2 switches both the base URL and the suffix, giving the secondary
		// URL plus "&lang=big5".
		AppConfig.serverIndex = 1;
		AppConfig.getInstance().putIntPreference(activity, AppConfig.languageKey, 2);
		activity.findViewById(R.id.go).performClick();
		assertEquals(AyersRegistrationView.futuresUrlSecondary + "&lang=big5", shadowOf(view.webView).getLastLoadedUrl());
	}

	@Test
	public void pageEventsShowProgressTimeoutAndErrorPage() {
		View progress = activity.findViewById(R.id.registration_progress);
		client.onPageStarted(view.webView, AppConfig.startUrlPrimary, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(view.webView, AppConfig.startUrlPrimary);
		assertEquals(View.GONE, progress.getVisibility());
		// A page that finished leaves no timeout behind: 30 s later there is still no dialog. A
		// page only started, as next, shows the HTTP error after 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		client.onPageStarted(view.webView, AppConfig.startUrlPrimary, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(activity.getString(R.string.error_http_error), message());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the dialog must clear dialogShowing, or later errors would not show a dialog.
		assertFalse(AppConfig.dialogShowing);
		AppConfig.getInstance().putIntPreference(activity, AppConfig.languageKey, 3);
		client.onReceivedError(view.webView, request(AppConfig.startUrlPrimary), new WebResourceError() {
			public int getErrorCode() { return android.webkit.WebViewClient.ERROR_CONNECT; }
			public CharSequence getDescription() { return "refused"; }
		});
		assertEquals("file:///android_asset/network_problem_gb.html", shadowOf(view.webView).getLastLoadedUrl());
	}

	@Test
	public void finalPageStartsRegistrationUnlessExpired() {
		// A full successful page load runs first, so the overrides below act on a loaded page.
		shadowOf(view.webView).performSuccessfulPageLoadClientCallbacks();
		client.shouldOverrideUrlLoading(view.webView, "http://localhost/SoftwareTokenRegistration_OTPWebView");
		// The OTP view URL is intercepted and recorded before the final page is given.
		assertTrue(AppConfig.otpWebViewShown);
		finalPage(8080, System.currentTimeMillis() + 86400000L);
		assertEquals("UOBO 12345 ***45 http localhost:8080 /register", view.site + " " + view.cacc + " "
				+ view.maskedCacc + " " + view.qrScheme + " " + view.qrAuthority + " " + view.qrPath);
		assertEquals(View.VISIBLE, view.requestPanel.getVisibility());
		// pendingAccount holds the account until it is stored or dropped.
		assertEquals("12345", AppConfig.pendingAccount);
		// The OTP view is passed through again, so the expired final page follows the same path as
		// the valid one.
		client.shouldOverrideUrlLoading(view.webView, "http://localhost/SoftwareTokenRegistration_OTPWebView");
		finalPage(8080, System.currentTimeMillis() - 86400000L);
		assertEquals(activity.getString(R.string.error_qrcode_expire), message());
		click(DialogInterface.BUTTON_POSITIVE);
		// Pressing the positive button on the expired dialog starts the QR scan intent again.
		assertEquals("com.google.zxing.client.android.SCAN", shadowOf(activity).getNextStartedActivity().getAction());
		// The log must never contain the qrCode URL, which carries the account key.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("qrCode"));
		}
	}

	@Test
	public void requestCodeShowsConfirmAndCancelReloads() throws Exception {
		requestCode("888888");
		assertEquals(activity.getString(R.string.registration_confirm, "***45"), message());
		// The negative button drops the registration: the start URL is reloaded and the view
		// hidden.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(AppConfig.startUrlPrimary, shadowOf(view.webView).getLastLoadedUrl());
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void confirmStoresAccountAndListsToken() throws Exception {
		requestCode("888888");
		click(DialogInterface.BUTTON_POSITIVE);
		// All four maps must hold an entry for the site joined to the account number.
		for (String key : new String[] { AppConfig.accountInfoMapKey, AppConfig.accountExtraMapKey,
				AppConfig.accountDetailMapKey, AppConfig.accountTypeMapKey }) {
			assertTrue(AppConfig.getInstance().preferences(activity).getString(key, "").contains("UOBO12345"));
		}
		assertEquals(View.GONE, view.getVisibility());
		assertNull(AppConfig.pendingAccount);
		View row = TokenScreenTest.row(0);
		// The list label joins account, name, site and site plus account with "&&", ending with an
		// empty field.
		assertEquals("12345&&Alice&&UOBO&&UOBO12345&&", ((TextView) row.findViewById(R.id.label)).getText().toString());
		ScreenHost.getInstance().listView.performItemClick(row, 0, 0);
		// The code uses the registered secret with a 30 s step from the current time.
		assertEquals(OtpTagClickHandler.generate("12345678901234567890".getBytes(), System.currentTimeMillis() / 30000),
				TokenScreenTest.code(row));
	}

	@Test
	public void undecryptableAccountDataShowsErrorAndStoresNothing() throws Exception {
		requestCode("888888");
		// The server's data is replaced with bytes that decrypt to no account, so confirming must
		// show the HTTP error, store nothing and list no row.
		view.encryptedAccountData = Base64.encodeToString(new byte[32], Base64.NO_WRAP);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.error_http_error), message());
		assertEquals("", AppConfig.getInstance().preferences(activity).getString(AppConfig.accountInfoMapKey, ""));
		assertEquals(0, ScreenHost.getInstance().listView.getCount());
	}

	@Test
	public void refusedRequestShowsMessageAndClearsSavedData() throws Exception {
		// Saved token data is written first so the test can see the refusal clear it.
		AppConfig.getInstance().putStringPreference(activity, AppConfig.savedTokenDataKey, "saved");
		requestCode("000000");
		assertEquals(activity.getString(R.string.error_http_error), message());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AppConfig.startUrlPrimary, shadowOf(view.webView).getLastLoadedUrl());
		// The default here is null, so "" shows the value was overwritten with an empty string,
		// not removed.
		assertEquals("", AppConfig.getInstance().preferences(activity).getString(AppConfig.savedTokenDataKey, null));
		assertEquals(View.GONE, view.getVisibility());
	}
}
