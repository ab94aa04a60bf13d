package app.token.view;

/** Configuration of dynamic password generation */
public final class TimeStep {
	
	/** Time step for TOTP codes in seconds */
	public final long timeStep;

	public TimeStep(final long timeStep) {
		// Zero or negative values are rejected because the step is used as a divisor in
		// TimeStepTicker.
		if (timeStep < 1) {
			throw new IllegalArgumentException("Time step must be positive: " + timeStep);	
		}
		this.timeStep = timeStep;
	}

	/** 
	 * Start time for dynamic password generation (always 0).
	 * */
	public long getStartTime() {
		return 0;
	}

	public long getTimeStep() {
		return timeStep;
	}
}
