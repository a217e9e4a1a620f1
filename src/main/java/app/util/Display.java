/*
 * Small helpers for units and text.
 */
package app.util;

import android.content.Context;

public class Display {

	/**
	 * Density-independent pixels to whole pixels, rounded.
	 */
	public static int dp(Context context, int dp) {
		// Adding 0.5 before the int cast rounds: 7 dp at density 1.5 is 10.5, giving 11; at
		// density 2.75 it is 19.25, giving 19.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The catalog's text as shown: without surrounding blanks, and empty for none.
	 */
	public static CharSequence formatText(String text) {
		return text == null ? "" : text.trim();
	}
}
