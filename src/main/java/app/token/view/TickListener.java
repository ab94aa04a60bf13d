/*
 * Two calls: one when the step changes, and one per tick with the milliseconds left.
 */
package app.token.view;

/** Listener of TimeStepTicker */
public interface TickListener {
	void onTimeStepChanged();

	void onTick(long remainingMillis);
}
