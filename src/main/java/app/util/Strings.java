/*
 * A static table from numbers to text with a single entry; get returns null for any other id.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * UI text looked up by number.
 */
public class Strings {

	private static final Map<Integer, String> TEXTS = new HashMap<Integer, String>();

	static {
		TEXTS.put(202, "应用介绍");
	}

	public static String get(int id) {
		return TEXTS.get(id);
	}
}
