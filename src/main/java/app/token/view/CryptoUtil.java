/*
 * Decrypts server data: the IV comes from the start of the decoded bytes, and the rest is
 * decrypted with an AES key made from the key text.
 */
package app.token.view;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

	/**
	 * Decrypts data, the Base64 of a 16-byte IV and the AES/CBC/PKCS5Padding cipher text, under the
	 * SHA-256 of the key text.
	 */
	public static String decrypt(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException {
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// SHA-256 always yields 32 bytes, so the key is AES-256 whatever the length of the key
		// text; the IV is the first 16 decoded bytes.
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES"),
				new IvParameterSpec(bytes, 0, 16));
		// The cipher text starts after the IV. A wrong key or damaged data usually fails the
		// padding check with BadPaddingException.
		return new String(cipher.doFinal(bytes, 16, bytes.length - 16), "UTF-8");
	}
}
