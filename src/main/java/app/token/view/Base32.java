/*
 * Converts bytes to Base32 text and back at 5 bits per character, carrying leftover bits between
 * steps in an int buffer.
 */
package app.token.view;

import java.io.ByteArrayOutputStream;

/** Base32 of RFC 4648, without padding */
public final class Base32 {

	public static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		int buffer = 0;
		int bits = 0;
		for (byte b : data) {
			// Only the low 13 bits of buffer are ever read, so bits shifted out at the top do no
			// harm.
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				bits -= 5;
				sb.append(ALPHABET.charAt((buffer >> bits) & 31));
			}
		}
		if (bits > 0) {
			// Example: the byte 0xFF gives "7" from its top 5 bits; its last 3 bits, padded to
			// 11100, give "4", so the result is "74".
			sb.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
		}
		return sb.toString();
	}

	/** Padding and other characters outside the alphabet are skipped */
	public static byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (char c : text.toUpperCase().toCharArray()) {
			int value = ALPHABET.indexOf(c);
			if (value >= 0) {
				buffer = (buffer << 5) | value;
				bits += 5;
				if (bits >= 8) {
					bits -= 8;
					// write keeps only the low 8 bits. Fewer than 8 leftover bits are dropped, so
					// "74" decodes back to the single byte 0xFF.
					out.write(buffer >> bits);
				}
			}
		}
		return out.toByteArray();
	}
}
