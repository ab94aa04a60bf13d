package hk.com.ayers.AyersAuthenticator;

/** The input mode of the password screen */
public final class AyersInputPasswordActivity {
	public static int inputMode;
}
