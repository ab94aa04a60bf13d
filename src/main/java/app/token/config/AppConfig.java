/*
 * Holds the app's shared settings and state: one instance built eagerly, static fields that
 * screens read and write between calls, and preferences in the private "AppConfig" file. Every
 * server URL derives from the domain system property when the class loads. The main activity must
 * set context and appVersion before the settings view is built, because the time correction reads
 * preferences through that context. The instance's main-looper handler lets background work hand
 * its results back to the UI thread.
 */
package app.token.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import app.token.view.TimeCorrectionSource;
import hk.com.ayers.yins.token.R;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Settings and state of the app, kept in one instance and in the preferences. */
public final class AppConfig implements TimeCorrectionSource {

	/**
	 * Built when the class loads, so getInstance never returns null.
	 */
	public static final AppConfig instance = new AppConfig();

	public static boolean dialogShowing;
	/**
	 * Set when the app is left from the exit dialog, as the activity test expects.
	 */
	public static boolean wentToBackground;
	public static boolean otpWebViewShown;
	public static boolean languageSuppressNext;
	public static boolean timeCorrectionSuppressNext;

	public static String brokerCode;
	public static String requestCode;
	public static String pendingAccount;
	public static String lastUrl;
	public static String chooserType;
	public static String timeoutStatus;

	/**
	 * A value of 0 picks the primary start URL when the registration view opens; any other value
	 * picks the secondary one.
	 */
	public static int serverIndex = 0;
	/** Filled from the chooser strings at start */
	public static String[] registrationChoices;
	/** Index + 1 is the language type: 1 eng, 2 big5, 3 gb */
	public static final String[] languageItems = { "English", "繁體中文", "简体中文" };
	/** Time corrections in minutes */
	public static final Integer[] timeCorrectionItems = { -10, -5, -2, -1, 0, 1, 2, 5 };

	public static final HashMap<String, String> accountInfoMap = new HashMap<>();
	public static final HashMap<String, String> accountExtraMap = new HashMap<>();
	public static final HashMap<String, String> accountDetailMap = new HashMap<>();
	public static final HashMap<String, String> accountTypeMap = new HashMap<>();
	public static final String accountInfoMapKey = "accountInfoMap";
	public static final String accountExtraMapKey = "accountExtraMap";
	public static final String accountDetailMapKey = "accountDetailMap";
	public static final String accountTypeMapKey = "accountTypeMap";
	public static final String savedTokenDataKey = "savedTokenData";
	public static final String languageKey = "language";
	public static final String timeCorrectionKey = "timeCorrection";

	/** The one setting that all URLs and domains derive from: the registration server, on this machine by default */
	public static final String domain = System.getProperty("token.domain", "localhost:8080");
	public static final String startUrlPrimary = "http://" + domain + "/primary/register?start=1";
	public static final String startUrlSecondary = "http://" + domain + "/secondary/register?start=1";
	public static final String helpUrl = "http://" + domain + "/help/";
	public static final String decryptionKey = "token-registration";

	public String appVersion;
	/**
	 * Default time step in seconds. It sizes the token screen's time step and fills the period
	 * when the registration server gives no refresh interval.
	 */
	public int period = 30;
	public boolean useMultiDomains = true;
	public boolean rootCheckingEnabled = false;
	/** The application context, set at start, for the stored time correction */
	public Context context;
	/**
	 * Runnables posted here run on the main thread, whichever thread posts them.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());

	public static AppConfig getInstance() {
		return instance;
	}

	public SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
	}

	public void putStringPreference(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).apply();
	}

	public void putMapPreference(Context context, String key, Map<String, String> map) {
		// The map is saved as its JSON object text under the key.
		putStringPreference(context, key, new JSONObject(map).toString());
	}

	public int getIntPreference(Context context, String key) {
		// A missing key reads as 0, which callers treat as unset.
		return preferences(context).getInt(key, 0);
	}

	public void putIntPreference(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).apply();
	}

	/** The stored language, else the device's, which is then stored */
	public int getLanguageType(Context context, String key) {
		// A stored 0 means unset. With nothing stored, a zh-CN locale gives 3, zh-TW gives 2 and
		// any non-Chinese language gives 1. The derived value is stored, so later calls skip the
		// locale.
		int type = getIntPreference(context, key);
		if (type == 0) {
			Locale locale = Locale.getDefault();
			if (!locale.getLanguage().equals("zh")) {
				type = 1;
			} else if (locale.getCountry().equals("CN")) {
				type = 3;
			} else {
				type = 2;
			}
			putIntPreference(context, key, type);
		}
		return type;
	}

	@Override
	public int getTimeCorrectionMinutes() {
		// Needs context set first. A missing value reads as 0 minutes, which leaves the clock
		// uncorrected.
		return getIntPreference(context, timeCorrectionKey);
	}

	public boolean isEmpty(String value) {
		// Null counts as empty, and so does text made only of whitespace.
		return value == null || value.trim().isEmpty();
	}

	public void playNormalSound(Context context) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	/**
	 * The context must be the activity that holds the registration progress view.
	 */
	public void onRegistrationPageStarted(Context context) {
		((Activity) context).findViewById(R.id.registration_progress).setVisibility(View.VISIBLE);
	}

	public void onRegistrationPageLoaded(Context context) {
		((Activity) context).findViewById(R.id.registration_progress).setVisibility(View.GONE);
	}

	/** Hides the registration view: the token screen shows */
	public void closeRegistration(Context context) {
		// Clicking the tokens button runs the main activity's default branch, which shows the
		// token screen and hides the registration view.
		pendingAccount = null;
		((Activity) context).findViewById(R.id.action_tokens).performClick();
	}

	public String decodeParams(String params) {
		// Decodes the Base64 text to bytes and reads them as UTF-8.
		return new String(Base64.decode(params, Base64.DEFAULT), Charset.forName("UTF-8"));
	}

	public String readMetaData(Context context, String name) {
		try {
			// Returns the meta-data value as text, and "" only when the package lookup fails.
			return "" + context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getDomain1() {
		return domain;
	}

	public String[] getChooserMultiDomains() {
		// With the default domain these are localhost:8080/primary and localhost:8080/secondary,
		// which match the paths of the two start URLs.
		return new String[] { domain + "/primary", domain + "/secondary" };
	}

	public String[] getGenericMultiDomains() {
		return getChooserMultiDomains();
	}
}
