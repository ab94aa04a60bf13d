/*
 * Robolectric tests of the token list screen that the ScreenHost singleton holds. They cover one
 * OTP counter vector, the progress bar following the ticker, and added accounts surviving
 * recreation of the activity. They also check that a tapped row shows its code until its time step
 * ends. row lays the list out so its children exist, and code reads a row's code text.
 */
package app.token.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
public class TokenScreenTest {

	/** RFC 6238's SHA-1 secret "12345678901234567890" in Base32 */
	static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

	ActivityController<AyersFragmentMainActivity> controller;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(AyersFragmentMainActivity.class).setup();
		// Idling runs the list setup that the activity posts, so ScreenHost and its views are
		// ready.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	/** The row of the token list at the position */
	static View row(int position) {
		// A ListView creates child rows only after measure and layout. 1000 by 2000 pixels leaves
		// room for the two rows used here, and getChildAt gives null past the rows shown.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ScreenHost.getInstance().listView;
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		return list.getChildAt(position);
	}

	static String code(View row) {
		return ((TextView) row.findViewById(R.id.code)).getText().toString();
	}

	@Test
	public void rfc6238Vector() {
		// Integer division turns 59 s into counter 1 for a 30 s step.
		assertEquals("287082", OtpTagClickHandler.generate("12345678901234567890".getBytes(), 59 / 30));
	}

	@Test
	public void progressFollowsTickerUntilScreenGoes() {
		ScreenHost screen = ScreenHost.getInstance();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The expected progress is the time left in the step on a 0 to 1000 scale: 15000 ms left
		// gives 500, with a tolerance of 10.
		long remaining = 30000 - System.currentTimeMillis() % 30000;
		assertEquals(remaining / 30.0, screen.progressBar.getProgress(), 10);
		screen.adapter.onTimeStepChanged();
		// A new time step resets the bar to full, 1000.
		assertEquals(1000, screen.progressBar.getProgress());
		controller.get().findViewById(R.id.action_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving the token screen for the info view must stop the ticker.
		assertTrue(screen.ticker.stopped);
	}

	@Test
	public void addedTokensAreListedAndTold() {
		ScreenHost screen = ScreenHost.getInstance();
		screen.addAccount(controller.get(), Uri.parse("otpauth://totp/alice?secret=" + RFC_SECRET + "&period=30"));
		// The first added account shows a dialog that must be dismissed before the second add,
		// whose dialog names the second account.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.addAccount(controller.get(), Uri.parse("otpauth://totp/bob?secret=" + RFC_SECRET + "&period=60"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("bob"));
		// A fresh activity must reload both accounts from storage in the order they were added.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(AyersFragmentMainActivity.class).setup();
		assertEquals("alice", ((TextView) row(0).findViewById(R.id.label)).getText().toString());
		assertEquals("bob", ((TextView) row(1).findViewById(R.id.label)).getText().toString());
	}

	@Test
	public void tappedRowShowsCodeUntilStepEnds() {
		ScreenHost.getInstance().addAccount(controller.get(),
				Uri.parse("otpauth://totp/alice?secret=" + RFC_SECRET + "&period=60"));
		View row = row(0);
		ScreenHost.getInstance().listView.performItemClick(row, 0, 0);
		// With period 60 the counter is the current time divided by 60000.
		String expected = OtpTagClickHandler.generate("12345678901234567890".getBytes(), System.currentTimeMillis() / 60000);
		assertEquals(expected, code(row));
		// While a code shows, the next button is disabled and a second tap does not regenerate, as
		// the kept "x" proves.
		assertFalse(row.findViewById(R.id.next_otp).isEnabled());
		((TextView) row.findViewById(R.id.code)).setText("x");
		ScreenHost.getInstance().listView.performItemClick(row, 0, 0);
		assertEquals("x", code(row));
		// After 60 s the step has ended: the code is cleared, next is enabled again and the
		// countdown stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("", code(row));
		assertTrue(row.findViewById(R.id.next_otp).isEnabled());
		assertFalse(ScreenHost.getInstance().countdownRunning);
	}
}
