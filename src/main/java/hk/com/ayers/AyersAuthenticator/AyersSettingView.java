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

	public final TextView firstChoiceField;
	public final TextView secondChoiceField;
	public final Button firstNextButton;
	public final Button secondNextButton;
	public final WebView webView;

	public AyersSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.setting_view, this);
		AppConfig config = AppConfig.getInstance();
		TextView version = (TextView) findViewById(R.id.version);
		version.setText(getResources().getString(R.string.setting_version_no) + " " + config.appVersion);
		version.setOnTouchListener(new VersionInfoTouchListener(this));
		firstChoiceField = (TextView) findViewById(R.id.firstChoiceField);
		secondChoiceField = (TextView) findViewById(R.id.secondChoiceField);
		firstNextButton = (Button) findViewById(R.id.firstNextButton);
		secondNextButton = (Button) findViewById(R.id.secondNextButton);
		webView = (WebView) findViewById(R.id.webView);
		firstChoiceField.setText(AppConfig.firstListItems[config.getLanguageType(context, AppConfig.languageKey) - 1]);
		secondChoiceField.setText("" + config.getTimeCorrectionMinutes());
		firstChoiceField.setOnClickListener(new FormChoiceClickListener(this, 2));
		secondChoiceField.setOnClickListener(new FormChoiceClickListener(this, 3));
		firstNextButton.setOnClickListener(this);
		secondNextButton.setOnClickListener(this);
		String[] titles = getResources().getStringArray(R.array.help_titles);
		for (int i = 0; i < titles.length; i++) {
			Button page = new Button(context);
			page.setText(titles[i]);
			page.setTag(i);
			page.setOnClickListener(this);
			((ViewGroup) findViewById(R.id.help_pages)).addView(page);
		}
	}

	/** The next buttons store the choice of their field; a help page opens in the web view */
	@Override
	public void onClick(View v) {
		AppConfig config = AppConfig.getInstance();
		if (v == firstNextButton) {
			config.putIntPreference(getContext(), AppConfig.languageKey,
					Arrays.asList(AppConfig.firstListItems).indexOf(firstChoiceField.getText().toString()) + 1);
		} else if (v == secondNextButton) {
			config.putIntPreference(getContext(), AppConfig.timeCorrectionKey,
					Integer.parseInt(secondChoiceField.getText().toString()));
		} else {
			int page = (Integer) v.getTag();
			webView.setWebViewClient(new RegistrationWebClient(this, 30000, page));
			webView.loadUrl(AppConfig.helpUrl + page + ".html");
		}
	}
}
