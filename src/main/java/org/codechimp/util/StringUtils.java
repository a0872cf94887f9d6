package org.codechimp.util;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * Upper-cases the first letter of each word and lower-cases the rest, so "ACME AIRLINES" and
	 * "acme airlines" both give "Acme Airlines".
	 */
	public static String toTitleCase(String input) {
		StringBuilder result = new StringBuilder(input.length());
		boolean wordStart = true;
		for (char c : input.toCharArray()) {
			if (Character.isWhitespace(c)) {
				wordStart = true;
				result.append(c);
			} else if (wordStart) {
				wordStart = false;
				result.append(Character.toTitleCase(c));
			} else {
				result.append(Character.toLowerCase(c));
			}
		}
		return result.toString();
	}
}
