/*
 * Small string helpers for title-casing space-separated words and choosing "a" or "an".
 */
package com.zalvitro.util;

public class StringHelper {

	public static String capitalizeWords(String words) {
		StringBuilder buf = new StringBuilder();
		for (String w : words.split(" ")) {
			// Example: "big fish" becomes "Big Fish ", with a space after each word.
			buf.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1, w.length())).append(" ");
		}
		return buf.toString();
	}

	public static String getIndefiniteArticle(String value) {
		String v = value.substring(0, 1).toLowerCase();
		return "aioue".contains(v) ? "an" : "a";
	}
}
