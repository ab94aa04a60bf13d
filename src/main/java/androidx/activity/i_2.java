package androidx.activity;

import app.token.config.AppConfig;
import app.token.view.DialogClickHandler;
import hk.com.ayers.AyersAuthenticator.AyersRegistrationView;

/** A follow-up of a dialog: kind 13 closes the registration of the DialogClickHandler's view */
public final class i_2 implements Runnable {

	public final int kind;
	public final Object source;

	public i_2(int kind, Object source) {
		this.kind = kind;
		this.source = source;
	}

	@Override
	public void run() {
		if (kind == 13) {
			AyersRegistrationView view = (AyersRegistrationView) ((DialogClickHandler) source).source;
			AppConfig.getInstance().closeRegistration(view.getContext());
		}
	}
}
