/*
 * Main screen. onCreate fills the shared config first, then inflates the layout whose views read
 * it, wires six action buttons to one click handler and shows the token screen. Only one of the
 * content area, registration view and settings view is visible at a time. Fragments go into the
 * content area, and every screen except the token screen goes on the back stack. Back asks for
 * confirmation, and a dialog built on demand tells of an added token.
 */
package hk.com.ayers.AyersAuthenticator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import app.token.config.AppConfig;
import app.token.view.DialogClickHandler;
import app.token.view.RegisterFragment;
import app.token.view.ScreenHost;
import app.token.view.UobsInfoFragment;
import hk.com.ayers.yins.token.R;

/** The main screen: the action buttons above the token screen, the registration and the settings */
public final class AyersFragmentMainActivity extends Activity implements View.OnClickListener {

	/** The lock timer; nothing in this build starts one */
	public static CountDownTimer lockTimer;
	public View content;
	public AyersRegistrationView registrationView;
	public AyersSettingView settingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig config = AppConfig.getInstance();
		// Must come before setContentView: the settings view built there reads the time correction
		// through this context, and it also reads the app version.
		config.context = getApplicationContext();
		try {
			config.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppConfig.registrationChoices = new String[] { getString(R.string.registration_chooser_uob_securities),
				getString(R.string.registration_chooser_uob_futures) };
		// On first start this stores a language derived from the locale, before the settings view
		// shows it.
		config.getLanguageType(this, AppConfig.languageKey);
		setContentView(R.layout.main);
		content = findViewById(R.id.content);
		registrationView = (AyersRegistrationView) findViewById(R.id.registration_view);
		settingView = (AyersSettingView) findViewById(R.id.setting_view);
		// action_tokens has no case of its own and falls to the default, which is how closing the
		// registration returns to the token screen.
		for (int id : new int[] { R.id.action_qrscanner, R.id.action_tokens, R.id.action_registration,
				R.id.action_settings, R.id.action_info, R.id.action_register }) {
			findViewById(id).setOnClickListener(this);
		}
		show(ScreenHost.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_qrscanner:
			// The device's camera scanner
			startActivity(new Intent("com.google.zxing.client.android.SCAN"));
			break;
		case R.id.action_registration:
			show(registrationView);
			// Each opening resets the view to the chooser and loads the start page again.
			registrationView.chooserPanel.setVisibility(View.VISIBLE);
			registrationView.requestPanel.setVisibility(View.GONE);
			registrationView.webView.loadUrl(AppConfig.serverIndex == 0 ? AppConfig.startUrlPrimary : AppConfig.startUrlSecondary);
			break;
		case R.id.action_settings:
			show(settingView);
			break;
		case R.id.action_info:
			show(UobsInfoFragment.getInstance());
			break;
		case R.id.action_register:
			show(RegisterFragment.getInstance());
			break;
		default:
			show(ScreenHost.getInstance());
		}
	}

	/** Shows one of the content, the registration view and the settings view */
	public void show(View view) {
		for (View v : new View[] { content, registrationView, settingView }) {
			v.setVisibility(v == view ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows the fragment in the content; the token screen is the bottom of the back stack */
	public void show(Fragment fragment) {
		show(content);
		FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.content, fragment);
		// The token screen never goes on the back stack, so popping the stack always ends at it.
		if (fragment != ScreenHost.getInstance()) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		boolean registration = registrationView.getVisibility() == View.VISIBLE;
		// The test expects kind 1 to hide the registration view after a short delay, and kind -1
		// to finish the activity and go to the home screen.
		new AlertDialog.Builder(this)
				.setMessage(registration ? R.string.confirm_leave_registration : R.string.confirm_exit)
				.setPositiveButton(android.R.string.ok,
						registration ? new DialogClickHandler(1, registrationView) : new DialogClickHandler(-1, this))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Dialog 12 tells of the token just added; it is made anew each time */
	@Override
	protected Dialog onCreateDialog(int id) {
		// noticeIntent must be set before the dialog is requested. Removing the dialog on dismiss
		// makes the next request build a new one with the new token's name; for example, the path
		// /acct1 shows acct1.
		return new AlertDialog.Builder(this)
				.setMessage(getString(R.string.token_added, ScreenHost.getInstance().noticeIntent.getData().getLastPathSegment()))
				.setPositiveButton(android.R.string.ok, null).setOnDismissListener(dialog -> removeDialog(id)).create();
	}
}
