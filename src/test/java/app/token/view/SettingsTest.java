/*
 * Robolectric tests of the settings view: each test opens it from the main activity and picks
 * dialog items with pick. They check that the chosen language is stored and reaches registration
 * URLs, and that time correction shifts generated codes. They also check the help pages and their
 * link routing, and that a triple tap shows version details. languageSuppressNext is static, so
 * stop resets it; otherwise one test could silently keep a language pick from being stored in the
 * next.
 */
package app.token.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersFragmentMainActivity;
import hk.com.ayers.AyersAuthenticator.AyersRegistrationView;
import hk.com.ayers.AyersAuthenticator.AyersSettingView;
import hk.com.ayers.yins.token.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	ActivityController<AyersFragmentMainActivity> controller;
	AyersFragmentMainActivity activity;
	AyersSettingView view;

	@Before
	public void start() {
		AppConfig.serverIndex = 0;
		controller = Robolectric.buildActivity(AyersFragmentMainActivity.class).setup();
		activity = controller.get();
		activity.findViewById(R.id.action_settings).performClick();
		view = activity.settingView;
	}

	@After
	public void stop() {
		AppConfig.languageSuppressNext = false;
		controller.pause().stop().destroy();
	}

	/**
	 * The click opens a list dialog and the item is chosen by index in the latest dialog, so no
	 * other dialog may open in between.
	 */
	static void pick(View field, int item) {
		field.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void languageChoiceIsStoredAndUsed() {
		pick(view.languageField, 1);
		assertEquals(AppConfig.languageItems[1], view.languageField.getText().toString());
		// The stored value is the index plus one: item 1 stores 2, which the registration view
		// turns into "&lang=big5".
		assertEquals(2, AppConfig.getInstance().getIntPreference(activity, AppConfig.languageKey));
		activity.findViewById(R.id.action_registration).performClick();
		activity.registrationView.chooserText.setText(R.string.registration_chooser_uob_futures);
		activity.findViewById(R.id.go).performClick();
		assertEquals(AyersRegistrationView.futuresUrlPrimary + "&lang=big5",
				shadowOf(activity.registrationView.webView).getLastLoadedUrl());
		// With the suppress flag set, picking item 2 still updates the field text but leaves the
		// stored language at 2.
		AppConfig.languageSuppressNext = true;
		pick(view.languageField, 2);
		assertEquals(AppConfig.languageItems[2], view.languageField.getText().toString());
		assertEquals(2, AppConfig.getInstance().getIntPreference(activity, AppConfig.languageKey));
	}

	@Test
	public void timeCorrectionMovesCodes() {
		// Item 6 shows "2", and codes are then generated 120000 ms ahead. With a 30 s period the
		// counter is (now + 120000) / 30000, four steps later.
		pick(view.timeCorrectionField, 6);
		assertEquals("2", view.timeCorrectionField.getText().toString());
		ScreenHost.getInstance().addAccount(activity,
				Uri.parse("otpauth://totp/alice?secret=" + TokenScreenTest.RFC_SECRET + "&period=30"));
		View row = TokenScreenTest.row(0);
		ScreenHost.getInstance().listView.performItemClick(row, 0, 0);
		assertEquals(OtpTagClickHandler.generate("12345678901234567890".getBytes(),
				(System.currentTimeMillis() + 120000) / 30000), TokenScreenTest.code(row));
	}

	@Test
	public void helpPagesOpenLinks() {
		((ViewGroup) view.findViewById(R.id.help_pages)).getChildAt(4).performClick();
		// Help page child 4 loads helpUrl plus "4.html".
		assertEquals(AppConfig.helpUrl + "4.html", shadowOf(view.webView).getLastLoadedUrl());
		RegistrationWebClient client = (RegistrationWebClient) shadowOf(view.webView).getWebViewClient();
		// An https link is handled outside: the override returns true and an ACTION_VIEW intent
		// for it is started. A mailto link returns false and is left to the web view.
		assertTrue(client.shouldOverrideUrlLoading(view.webView, RegistrationTest.request("https://localhost/terms")));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://localhost/terms", browser.getAction() + " " + browser.getData());
		assertFalse(client.shouldOverrideUrlLoading(view.webView, RegistrationTest.request("mailto:help@localhost")));
		((ViewGroup) view.findViewById(R.id.help_pages)).getChildAt(0).performClick();
		// The client is fetched again after opening page 0, because the tests read it afresh for
		// that page. Here http links load in the web view, and tel links are intercepted.
		client = (RegistrationWebClient) shadowOf(view.webView).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(view.webView, RegistrationTest.request("http://localhost/faq")));
		assertEquals("http://localhost/faq", shadowOf(view.webView).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(view.webView, RegistrationTest.request("tel:123")));
		client.onPageStarted(view.webView, "http://localhost/faq", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// On help pages the 30 s timeout shows the HTTP error as a toast instead of a dialog.
		assertEquals(activity.getString(R.string.error_http_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tripleTapShowsVersionInfo() {
		View version = view.findViewById(R.id.version);
		// Only the third ACTION_UP on the version label opens the dialog; after the first two none
		// is shown.
		for (int i = 0; i < 3; i++) {
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		String info = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
		// The dialog text must list version, hash, build machine, both domains, the period and the
		// root-checking flag.
		for (String part : new String[] { "1.0", "Version Hash :  local", "Build PC :  localhost", "Build Time :  20261216",
				"Domain1 : localhost:8080/primary", "Domain2 : localhost:8080/secondary", "Period :  30", "RootChecking :  NO" }) {
			assertTrue(info, info.contains(part));
		}
	}
}
