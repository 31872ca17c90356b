package org.mf.advancednfcsystem.util;

/**
 * Null checks for strings: an empty string counts as null.
 */
public class StringUtil {

	public static boolean isNull(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
	}
}
