/*
 * Makes the version item in the settings view a hidden triple-tap trigger. Each ACTION_UP counts
 * taps that fall within the system double-tap timeout. The third tap opens a non-cancelable dialog
 * with selectable read-only text: app version, build metadata, configured domains, period and the
 * root-check flag.
 */
package app.token.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersSettingView;
import hk.com.ayers.yins.token.R;

public final class VersionInfoTouchListener implements View.OnTouchListener {

	public final AyersSettingView settingView;

	/**
	 * The number of taps in the current quick run. It restarts at 1 when the gap since lastTapTime
	 * reaches the double-tap timeout.
	 */
	public int tapCount;
	public long lastTapTime;
	public final Handler handler;

	public VersionInfoTouchListener(AyersSettingView settingView) {
		super();
		this.settingView = settingView;
		this.handler = new Handler();
		this.tapCount = 0;
		this.lastTapTime = 0;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Drops anything still queued on this listener's handler before counting the new tap.
			handler.removeCallbacksAndMessages(null);
			// With a 300 ms timeout, ups 200 ms apart count 1, 2, 3, while a 400 ms gap restarts
			// the count at 1.
			if ((System.currentTimeMillis() - lastTapTime) < ViewConfiguration.getDoubleTapTimeout()) {
				tapCount++;
			} else {
				tapCount = 1;
			}
			lastTapTime = System.currentTimeMillis();

			// A triple tap shows the build and domain details
			if (tapCount == 3) {

				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(settingView.getContext());

				builder.setTitle(R.string.setting_version_no);

				EditText info = new EditText(settingView.getContext());
				// TYPE_NULL keeps the soft keyboard away, while setTextIsSelectable still lets the
				// text be selected and copied.
				info.setInputType(InputType.TYPE_NULL);
				info.setTextIsSelectable(true);
				info.setSingleLine(false);
				info.setMinLines(4);
				info.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

				String appInfo;
				AppConfig appConfig = AppConfig.getInstance();
				Context context = settingView.getContext();

				// All AppConfig reads for the text happen while holding the AppConfig class lock.
				synchronized (AppConfig.class) {
					try {
						// If this lookup throws NameNotFoundException, appInfo becomes empty and
						// the dialog shows blank text.
						context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

						StringBuilder sb = new StringBuilder();

						sb.append(appConfig.appVersion + " \r\n");

						sb.append("Version Hash" + " :  " + appConfig.readMetaData(context, "AYVersionHash")
								+ "\r\n");

						sb.append("Build PC" + " :  " + appConfig.readMetaData(context, "AYBuildPC") + "\r\n");

						sb.append("Build Time" + " :  " + appConfig.readMetaData(context, "AYBuildDateTime")
								+ "\r\n\n");

						// An empty chooserType lists the chooser domains numbered from 1, or only
						// domain1 when multi-domains are off. Otherwise the generic multi-domains
						// are listed.
						if (AppConfig.getInstance().isEmpty(AppConfig.chooserType)) {
							if (appConfig.useMultiDomains) {
								String[] chooserMultiDomains = appConfig.getChooserMultiDomains();
								for (int i = 0; i < chooserMultiDomains.length; i++) {
									sb.append(String.format("Domain%d : %s\r\n", i + 1, chooserMultiDomains[i]));
								}
							} else {
								sb.append("Domain" + " :  " + appConfig.getDomain1() + "\r\n");
							}
						} else {
							String[] genericMultiDomains = appConfig.getGenericMultiDomains();
							for (int i = 0; i < genericMultiDomains.length; i++) {
								sb.append(String.format("Domain%d : %s\r\n", i + 1, genericMultiDomains[i]));
							}
						}

						sb.append("Period" + " :  " + appConfig.period + "\r\n\n");
						sb.append("RootChecking" + " :  ");
						if (appConfig.rootCheckingEnabled) {
							sb.append("YES\r");
						} else {
							sb.append("NO\r");
						}

						appInfo = sb.toString();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						appInfo = "";
					}
				}

				info.setText(appInfo);

				builder.setCancelable(false);
				builder.setView(info);
				builder.setPositiveButton("Ok", new DismissClickListener(2));
				builder.show();
			}
		}
		// Always returns true, so every touch is consumed here and the view's own touch handling
		// never sees it.
		return true;
	}
}
