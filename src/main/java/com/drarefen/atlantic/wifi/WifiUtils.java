package com.drarefen.atlantic.wifi;

import java.io.IOException;
import java.nio.charset.Charset;

import org.java_websocket.util.Base64;

public class WifiUtils {
	/**
	 * Each int is taken as a Unicode code point, so fromCharCode(0x12) gives a one-char string.
	 */
	public static String fromCharCode(int... codePoints) {
		return new String(codePoints, 0, codePoints.length);
	}

	/**
	 * A base already at or past the length comes back unchanged and is never truncated.
	 */
	public static String padEnd(final String base, final int length, final char padding) {
		String result = base;
		while (result.length() < length) {
			result += padding;
		}
		return result;
	}

	/**
	 * Same rule as padEnd, but padding goes in front: padStart("7", 3, '0') gives "007".
	 */
	public static String padStart(final String base, final int length, final char padding) {
		String result = base;
		while (result.length() < length) {
			result = padding + result;
		}
		return result;
	}

	/**
	 * Encode an integer value to base64 string, using its high and low bytes.
	 * 
	 * @param code :
	 *            An integer value to encoded to base64 String
	 * 
	 * @return : A base64 String
	 */
	public static String encode(final int code) {
		// Only the low 16 bits count. For example, 4660 (0x1234) becomes chars 0x12 and 0x34.
		// Each char is written as a single ISO-8859-1 byte.
		return Base64.encodeBytes((fromCharCode((code & 0xFF00) >> 8) + fromCharCode(code & 0xFF)).getBytes(Charset.forName("ISO-8859-1")));
	}

	/**
	 * Encode a whitespace separated string of integer values to base64 String,
	 * each value being written as two bytes.
	 * 
	 * @param code :
	 *            A string of integer values to encoded to base64 String
	 * 
	 * @return : A base64 String
	 */
	public static String encode(final String code) {

		// Leading whitespace yields an empty first token, and parseInt then throws
		// NumberFormatException.
		final String[] tab = code.split("\\s+");

		String encodedChars = "";

		for (final String value : tab) {
			final int val = Integer.parseInt(value);

			// Each value adds exactly two chars, high byte then low byte. For example, "4660 10"
			// gives 0x12, 0x34, 0x00, 0x0A.
			encodedChars += fromCharCode((val & 0xFF00) >> 8) + fromCharCode(val & 0xFF);
		}
		System.out.println(encodedChars);
		return Base64.encodeBytes(encodedChars.getBytes(Charset.forName("ISO-8859-1")));
	}

	/**
	 * Decode a base64 string into integer values, each built from two
	 * consecutive characters.
	 * 
	 * @param code
	 *            : A base64 string which contains integer values encoded
	 * 
	 * @return : The decoded values separated by spaces, or an empty String if
	 *         the input can't be decoded
	 */
	public static String decode(final String code) {

		String result = "";

		try {
			final String decoded = new String(Base64.decode(code), Charset.forName("ISO-8859-1"));
			final char[] tab = decoded.toCharArray();

			// Chars are read in pairs, first as high byte. An odd trailing char gives its value
			// shifted left by 8 with a zero low byte.
			for (int i = 0; i < tab.length; i++) {
				int c = (tab[i] << 8);

				if (i < tab.length - 1) {
					++i;
					c |= tab[i];
				}
				// Every value, including the last, is followed by a space, so the result ends with
				// a trailing space.
				result = result + c + " ";
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Encode a string to base64 String.
	 * 
	 * @param code :
	 *            A string value to encoded to base64 String
	 * 
	 * @return : A base64 String
	 */
	public static String encodeString(final String code) {
		return Base64.encodeBytes(code.getBytes());
	}

	/**
	 * Encode a string, padded at the end with '\0' up to the given length, to
	 * base64 String.
	 * 
	 * @param code :
	 *            A string value to encode to base64 String
	 * 
	 * @return : A base64 String
	 */
	public static String encodeString(final String code, final int padLength) {
		// If code is already at least padLength chars long, it is encoded as is without truncation.
		return Base64.encodeBytes(padEnd(code, padLength, (char) 0).getBytes());
	}

	
	/**
	 * Decode a base64 String.
	 * 
	 * @param code
	 *            : Convert a Base64 String to a String value
	 * @return : The decoded value, or an empty String if it can't be decoded
	 */
	public static String decodeString(final String code) {
		try {
			return new String(Base64.decode(code));
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
