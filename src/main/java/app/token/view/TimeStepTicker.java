package app.token.view;

import android.os.Handler;

/**
 * Ticker that calls {@link TickListener#onTick(long)} as frequently
 * as is needed for smooth updates.
 */
public final class TimeStepTicker implements Runnable {
	
	/**
	 * A Handler built with no Looper argument binds to the calling thread's Looper, so the ticker
	 * must be created on a thread that has one. run() then always re-posts itself to that thread.
	 */
	public final Handler handler = new Handler();
	public final TimeStep timeStep;
	public final TimeCorrectionSource timeCorrection;
	public TickListener listener;
	public long lastStep = Long.MIN_VALUE;
	public boolean stopped;
	
	/** Interval of ticks in milliseconds */
	public final long tickIntervalMs = 100;

	public TimeStepTicker(TimeStep timeStep, TimeCorrectionSource timeCorrection) {
		this.timeStep = timeStep;
		this.timeCorrection = timeCorrection;
	}

	/** Current time in milliseconds, shifted by the configured time correction */
	private long currentCorrectedTimeMillis() {
		final long millis = System.currentTimeMillis();
		// The correction is in minutes and is converted to milliseconds. For example, a correction
		// of -2 moves the clock back by 120000 ms.
		return timeCorrection.getTimeCorrectionMinutes() * 60000L + millis;
	}

	/** Number of the time step that contains the given time in seconds */
	private long getValueAtTime(final long seconds) {
		if (seconds < 0) {
			throw new IllegalArgumentException("Negative time: " + seconds);
		}
		final long step = timeStep.timeStep;
		if (seconds >= 0) {
			return seconds / step;
		} else {
			return (seconds - (step - 1)) / step;
		}
	}

	@Override
	public void run() {
		// Once stopped, run() returns without posting again, which ends the tick chain.
		if (stopped) return;
		final long nowMillis = currentCorrectedTimeMillis();
		final long nowSeconds = nowMillis / 1000L;
		final long now = getValueAtTime(nowSeconds);
		
		// lastStep starts at Long.MIN_VALUE, so the first run always reports a step change.
		if (lastStep != now) {
			lastStep = now;
			
			// notify the view we have reached next time step
			if ((listener != null) && !stopped) listener.onTimeStepChanged();
		}
		
		// notify the view to update the display
		// get exact remaining time in current time step
		long remaining = (getValueAtTime(nowSeconds) + 1) * timeStep.timeStep * 1000L - nowMillis;
		if ((listener != null) && (!stopped)) listener.onTick(remaining);
		
		// now determine when to tick next time
		final long nowMillisAgain = currentCorrectedTimeMillis();
		// The clock is read again after the listener calls, so the delay allows for the time they
		// took.
		final long nowSecondsAgain = nowMillisAgain / 1000L;
		
		// align the next tick to the tick interval within the current time step
		final long sinceStepStart = nowMillisAgain - getValueAtTime(nowSecondsAgain) * timeStep.timeStep * 1000L;
		// This aligns ticks to 100 ms boundaries within the step. For example, 5430 ms into the
		// step gives a delay of 70. The delay is always between 1 and 100, never 0.
		final long delay = tickIntervalMs - sinceStepStart % tickIntervalMs;
		handler.postDelayed(this, delay);
	}
}
