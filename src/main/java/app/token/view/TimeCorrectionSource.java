/*
 * Implemented by the config, which reads the stored minutes; callers multiply by 60000.
 */
package app.token.view;

/** Source of the clock correction in minutes */
public interface TimeCorrectionSource {
	int getTimeCorrectionMinutes();
}
