/*
 * One handler per token row, holding that row's URI. A click computes the current code from the
 * URI's secret and period plus the stored clock correction, shows it, disables the next button and
 * marks a countdown as running. At the end of the step a timer calls the screen adapter's
 * onExpired and then onFinished. The list adapter sets row before the button gets this listener.
 */
package app.token.view;

import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.token.config.AppConfig;
import hk.com.ayers.yins.token.R;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Shows the code of a token row until its time step ends */
public final class OtpTagClickHandler implements View.OnClickListener {

	public final ScreenHost screen;
	public final Uri uri;
	public View row;

	public OtpTagClickHandler(ScreenHost screen, Uri uri) {
		this.screen = screen;
		this.uri = uri;
	}

	/** The label of the row */
	@Override
	public String toString() {
		return uri.getLastPathSegment();
	}

	@Override
	public void onClick(View v) {
		// period is given in seconds, so 30 becomes 30000 ms.
		long periodMillis = Long.parseLong(uri.getQueryParameter("period")) * 1000L;
		long now = System.currentTimeMillis() + AppConfig.getInstance().getTimeCorrectionMinutes() * 60000L;
		((TextView) row.findViewById(R.id.code))
				.setText(generate(Base32.decode(uri.getQueryParameter("secret")), now / periodMillis));
		row.findViewById(R.id.next_otp).setEnabled(false);
		screen.countdownRunning = true;
		// Example: with a period of 30000 ms and now at 95000, the step is 3 and the timer
		// finishes after 30000 - 5000 = 25000 ms, at the step's end.
		new CountDownTimer(periodMillis - now % periodMillis, periodMillis) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				screen.adapter.onExpired();
				screen.adapter.onFinished();
			}
		}.start();
	}

	/** RFC 6238 code: HMAC-SHA1 of the step number, truncated to 6 digits */
	public static String generate(byte[] key, long step) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
			// The low 4 bits of the last hash byte choose where a 4-byte value starts. The sign
			// bit is masked off, then mod 10^6 and zero padding turn 1234 into "001234".
			int binary = ByteBuffer.wrap(hash, hash[hash.length - 1] & 0xf, 4).getInt() & 0x7fffffff;
			return String.format("%06d", binary % 1000000);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
