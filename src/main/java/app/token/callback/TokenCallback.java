/*
 * Three hooks; onNotice carries an Intent, the other two carry no data.
 */
package app.token.callback;

import android.content.Intent;

/** Callbacks of the shown code and of added tokens */
public interface TokenCallback {
	void onExpired();

	void onFinished();

	void onNotice(Intent intent);
}
