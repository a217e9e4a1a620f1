/*
 * A single static helper that tints a drawable with a ColorDrawable's colour through a multiply
 * filter.
 */
package app.support;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class DrawableHelper {

	/**
	 * Multiplies the drawable by the colour: white leaves it as it is, so text drawn on it in
	 * white reads as on the image itself; any other colour darkens it.
	 */
	public static void applyColor(ColorDrawable color, Drawable drawable) {
		// The filter goes on the drawable passed in; nothing is returned.
		drawable.setColorFilter(color.getColor(), PorterDuff.Mode.MULTIPLY);
	}
}
