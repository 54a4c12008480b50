package com.fentarex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small static helpers for empty checks, set/string conversion and dates.
 */
public final class ICPLUtils {

	/**
	 * Separator used between the items of a set held as one string.
	 */
	public static final String SEPARATOR = ",";

	/**
	 * No zone or fraction in the pattern, so the time is read in the default time zone.
	 * parse(String) stops where the pattern ends, so trailing text is ignored.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private ICPLUtils() {
	}

	/**
	 * True when the value is empty or unusable: null, a blank string or the placeholders
	 * "null", "none" and "any", or an empty collection, map or JSON value.
	 */
	public static boolean isAny(Object o) {
		if (o == null) return true;
		if (o instanceof CharSequence) {
			String s = o.toString().trim();
			return s.length() == 0 || s.equalsIgnoreCase("null") || s.equalsIgnoreCase("none")
					|| s.equalsIgnoreCase("any");
		}
		if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
		if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
		if (o instanceof JSONObject) return ((JSONObject) o).length() == 0;
		if (o instanceof JSONArray) return ((JSONArray) o).length() == 0;
		// Numbers and booleans are never "any", not even 0 or false.
		return o == JSONObject.NULL;
	}

	/**
	 * Joins the items with the set separator; "" for null or empty.
	 */
	public static String toString(Collection<?> c) {
		if (c == null) return "";
		StringBuilder sb = new StringBuilder();
		Iterator<?> it = c.iterator();
		while (it.hasNext()) {
			Object item = it.next();
			if (item == null) continue;
			if (sb.length() > 0) sb.append(SEPARATOR);
			sb.append(item.toString());
		}
		return sb.toString();
	}

	/**
	 * Splits on the set separator and trims each item; empty items are dropped. The set is
	 * mutable and keeps the order of the string.
	 */
	public static Set<String> toSet(String s) {
		Set<String> set = new LinkedHashSet<String>();
		if (s == null) return set;
		// Items that contain the separator cannot come back whole from toString. Duplicates keep
		// their first position.
		for (String item : s.split(SEPARATOR)) {
			item = item.trim();
			if (item.length() > 0) set.add(item);
		}
		return set;
	}

	/**
	 * Like toSet, for ids; items that are not numbers are skipped.
	 */
	public static Set<Integer> toIntSet(String s) {
		Set<Integer> set = new LinkedHashSet<Integer>();
		for (String item : toSet(s)) {
			try {
				set.add(Integer.parseInt(item));
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return set;
	}

	/**
	 * The trimmed string as an int, or 0 when it is not a number.
	 */
	public static int toInteger(String s) {
		if (s == null) return 0;
		try {
			// An int overflow also gives 0, so 0 cannot tell "0" from bad input.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static Date toDate(String s) {
		return toDate(s, DATE_FORMAT);
	}

	/**
	 * Parses the string with the pattern; null when it is missing or does not match.
	 */
	public static Date toDate(String s, String pattern) {
		if (s == null || pattern == null) return null;
		try {
			// A new formatter per call, since SimpleDateFormat holds parse state. It stays
			// lenient, so out-of-range fields roll over instead of failing. A bad pattern throws
			// IllegalArgumentException, which ends in null below.
			return new SimpleDateFormat(pattern, Locale.US).parse(s);
		} catch (ParseException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * True when x lies within the span of a and b, ends included; a and b may come in either
	 * order.
	 */
	public static boolean inBetween(int a, int b, int x) {
		// For example, inBetween(5, 2, 3) and inBetween(2, 5, 3) are both true.
		return x >= Math.min(a, b) && x <= Math.max(a, b);
	}
}
