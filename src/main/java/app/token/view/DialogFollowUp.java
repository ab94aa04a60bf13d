/*
 * A runnable follow-up to a dialog: only kind 13 acts, and any other kind does nothing.
 */
package app.token.view;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersRegistrationView;

/** A follow-up of a dialog: kind 13 closes the registration of the DialogClickHandler's view */
public final class DialogFollowUp implements Runnable {

	public final int kind;
	public final Object source;

	public DialogFollowUp(int kind, Object source) {
		this.kind = kind;
		this.source = source;
	}

	@Override
	public void run() {
		if (kind == 13) {
			// source must be a DialogClickHandler whose own source is the registration view, or
			// the casts fail.
			AyersRegistrationView view = (AyersRegistrationView) ((DialogClickHandler) source).source;
			AppConfig.getInstance().closeRegistration(view.getContext());
		}
	}
}
