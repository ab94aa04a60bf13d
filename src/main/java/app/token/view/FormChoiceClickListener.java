/*
 * Opens a list dialog of language names or time corrections. The choice goes to a
 * DialogClickHandler built with the same kind and this listener.
 */
package app.token.view;

import android.app.AlertDialog;
import android.view.View;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersSettingView;

/** Kind 2 chooses the language, kind 3 the time correction of the settings form */
public final class FormChoiceClickListener implements View.OnClickListener {
	public final AyersSettingView form;
	public final int kind;

	public FormChoiceClickListener(AyersSettingView form, int kind) {
		this.form = form;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		// Any kind other than 2 shows the time corrections.
		Object[] list = kind == 2 ? AppConfig.languageItems : AppConfig.timeCorrectionItems;
		String[] items = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			// Concatenation turns each item into text, so -5 becomes "-5", which the settings view
			// parses back.
			items[i] = list[i] + "";
		}
		new AlertDialog.Builder(form.getContext(), android.R.style.Theme_Holo_Dialog)
				.setItems(items, new DialogClickHandler(kind, this)).show();
	}
}
