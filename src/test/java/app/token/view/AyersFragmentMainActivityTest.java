/*
 * Robolectric tests of the main activity. Each test builds the activity through create, start and
 * resume, then idles the main looper so posted work such as the ticker and fragment commits can
 * run. It then drives buttons and dialogs and checks what is shown. Afterwards the activity is
 * paused, stopped and destroyed. screen walks the view tree to print the visible texts.
 */
package app.token.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersFragmentMainActivity;
import hk.com.ayers.yins.token.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AyersFragmentMainActivityTest {

	ActivityController<AyersFragmentMainActivity> controller;
	AyersFragmentMainActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(AyersFragmentMainActivity.class).setup();
		activity = controller.get();
		// Runs whatever setup left posted on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	/** The texts of the visible views, as the README's start command prints them */
	static String screen(View view) {
		// A hidden view hides its whole subtree, so nothing below it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons are TextViews, so their labels print too.
		String text = view instanceof TextView ? "[" + ((TextView) view).getText() + "] " : "";
		if (view instanceof ProgressBar) {
			// Example: progress 25 of 100 prints [progress 25/100].
			text = "[progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() + "] ";
		}
		// Children print depth first, in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += screen(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	@Test
	public void startShowsTokenScreen() {
		System.out.println(screen(activity.getWindow().getDecorView()));
		assertTrue(ScreenHost.getInstance().isVisible());
		assertTrue(ScreenHost.rootView.isShown());
	}

	@Test
	public void backKeyLeavesApp() {
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Leaving the app must start the home screen, not just finish the activity.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(AppConfig.wentToBackground);
	}

	@Test
	public void backKeyClosesRegistration() {
		activity.findViewById(R.id.action_registration).performClick();
		activity.onBackPressed();
		// Presses OK on the leave-registration dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Right after OK the registration view is still visible; it goes only after 200 ms more of
		// looper time.
		assertEquals(View.VISIBLE, activity.registrationView.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, activity.registrationView.getVisibility());
		assertTrue(ScreenHost.rootView.isShown());
	}

	@Test
	public void infoScreenChoosesCaptionAndCancels() {
		activity.findViewById(R.id.action_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		UobsInfoFragment info = UobsInfoFragment.getInstance();
		info.choiceButton.performClick();
		// Picking the second caption must put that caption on the choice button; cancel then
		// returns to the token screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(info.captions[1], info.choiceButton.getText().toString());
		info.cancelButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ScreenHost.getInstance().isVisible());
	}

	@Test
	public void registerScreenClearsAndShowsTokens() {
		activity.findViewById(R.id.action_register).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RegisterFragment register = RegisterFragment.getInstance();
		register.firstInput.setText("12345");
		register.secondInput.setText("678");
		register.clearButton.performClick();
		// Clear must empty both inputs.
		assertEquals("", register.firstInput.getText().toString() + register.secondInput.getText());
		register.submitButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, register.inputView.getVisibility());
		// Submitting hides the input and puts a TokenViewFragment in the token view container,
		// where the token screen's view is shown.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.uobSgTokenView) instanceof TokenViewFragment);
		assertTrue(ScreenHost.rootView.isShown());
	}
}
