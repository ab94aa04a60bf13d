/*
 * The constructor shows the app version, the stored language and the time correction. It wires
 * each field to a choice dialog and each next button to this view, and adds one button per help
 * title. A choice is stored only when its next button is pressed. appVersion and the config
 * context must be set before this view is inflated.
 */
package hk.com.ayers.AyersAuthenticator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.token.config.AppConfig;
import app.token.view.FormChoiceClickListener;
import app.token.view.RegistrationWebClient;
import app.token.view.VersionInfoTouchListener;
import hk.com.ayers.yins.token.R;

import java.util.Arrays;

/** The settings form (language, time correction), the version and the help pages */
public final class AyersSettingView extends FrameLayout implements View.OnClickListener {

	public final TextView languageField;
	public final TextView timeCorrectionField;
	public final Button languageNextButton;
	public final Button timeCorrectionNextButton;
	public final WebView webView;

	public AyersSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.setting_view, this);
		AppConfig config = AppConfig.getInstance();
		TextView version = (TextView) findViewById(R.id.version);
		version.setText(getResources().getString(R.string.setting_version_no) + " " + config.appVersion);
		version.setOnTouchListener(new VersionInfoTouchListener(this));
		languageField = (TextView) findViewById(R.id.firstChoiceField);
		timeCorrectionField = (TextView) findViewById(R.id.secondChoiceField);
		languageNextButton = (Button) findViewById(R.id.firstNextButton);
		timeCorrectionNextButton = (Button) findViewById(R.id.secondNextButton);
		webView = (WebView) findViewById(R.id.webView);
		// Stored types run from 1 to 3, so subtracting 1 gives the array index. getLanguageType
		// never returns 0, because it stores a derived value.
		languageField.setText(AppConfig.languageItems[config.getLanguageType(context, AppConfig.languageKey) - 1]);
		timeCorrectionField.setText("" + config.getTimeCorrectionMinutes());
		languageField.setOnClickListener(new FormChoiceClickListener(this, 2));
		timeCorrectionField.setOnClickListener(new FormChoiceClickListener(this, 3));
		languageNextButton.setOnClickListener(this);
		timeCorrectionNextButton.setOnClickListener(this);
		String[] titles = getResources().getStringArray(R.array.help_titles);
		for (int i = 0; i < titles.length; i++) {
			Button page = new Button(context);
			page.setText(titles[i]);
			// The tag holds the page index that onClick reads back.
			page.setTag(i);
			page.setOnClickListener(this);
			((ViewGroup) findViewById(R.id.help_pages)).addView(page);
		}
	}

	/** The next buttons store the choice of their field; a help page opens in the web view */
	@Override
	public void onClick(View v) {
		AppConfig config = AppConfig.getInstance();
		if (v == languageNextButton) {
			// Text that is not one of the names gives index -1, so 0 is stored; getLanguageType
			// treats 0 as unset and derives the language again from the locale.
			config.putIntPreference(getContext(), AppConfig.languageKey,
					Arrays.asList(AppConfig.languageItems).indexOf(languageField.getText().toString()) + 1);
		} else if (v == timeCorrectionNextButton) {
			// The field holds only numbers written from the list or the stored value; for example,
			// "-5" stores -5.
			config.putIntPreference(getContext(), AppConfig.timeCorrectionKey,
					Integer.parseInt(timeCorrectionField.getText().toString()));
		} else {
			int page = (Integer) v.getTag();
			webView.setWebViewClient(new RegistrationWebClient(this, 30000, page));
			webView.loadUrl(AppConfig.helpUrl + page + ".html");
		}
	}
}
