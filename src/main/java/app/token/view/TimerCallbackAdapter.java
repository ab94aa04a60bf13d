package app.token.view;

import android.content.Intent;

import app.token.callback.TokenCallback;

/**
 * Bridges token and ticker callbacks to ScreenHost. Each callback returns early while the activity
 * is finishing, so a closing screen is not updated.
 */
public final class TimerCallbackAdapter implements TokenCallback, TickListener {

	public final ScreenHost screen;

	/**
	 * Constructor
	 * @param screen the token screen
	 */
	public TimerCallbackAdapter(final ScreenHost screen) {
		this.screen = screen;
	}

	/**
	 * Marks the displayed code as expired
	 * @see TokenCallback#onExpired()
	 */
	@Override
	public void onExpired() {
		if (screen.getActivity().isFinishing()) {
			return;
		}
		screen.setCodeExpired(true);
	}

	/**
	 * Called when the countdown has finished
	 * @see TokenCallback#onFinished()
	 */
	@Override
	public void onFinished() {
		if (screen.getActivity().isFinishing()) {
			return;
		}
		screen.countdownRunning = false;
	}
	
	/**
	 * Keeps the received intent and shows the notice dialog
	 * @see TokenCallback#onNotice(Intent)
	*/
   @Override
   public void onNotice(Intent intent) {
      if (this.screen.getActivity().isFinishing()) {
         return;
      }
      // The intent is kept on the screen before showDialog is called.
      screen.noticeIntent = intent;
      screen.getActivity().showDialog(12);
   }
   
	/**
	 * Called when time advances to the next time step
	 * @see TickListener#onTimeStepChanged()
	 */
	@Override
	public void onTimeStepChanged() {
		if (screen.getActivity().isFinishing()) {
			return;
		}
		screen.setCodeExpired(false);
		// A new step starts with full progress.
		screen.setProgress(1.0d);
	}
	
	/**
	 * Called on every tick with the milliseconds left in the current time step
	 * @see TickListener#onTick(long)
	 */
	@Override
	public void onTick(final long value) {
		if (screen.getActivity().isFinishing()) {
			return;
		}
		// This is the fraction of the step remaining. For example, 24600 ms left of a 30 s step
		// gives 0.82. Since value runs from 1 to step×1000, the result lies in (0, 1].
		screen.setProgress(((double) value) / (screen.timeStep.getTimeStep() * 1000L));
	}
}
