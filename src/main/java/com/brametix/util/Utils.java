/*
 * Null-tolerant emptiness checks for strings and collections, where null counts as empty, plus a
 * null-to-empty string helper.
 */
package com.brametix.util;

import java.util.Collection;

public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> list) {
		return !isEmpty(list);
	}

	/**
	 * null 은 빈 문자열로 바꿈
	 */
	public static String safeString(String str) {
		return str == null ? "" : str;
	}
}
