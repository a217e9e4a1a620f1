/*
 * Rebuilds its row of five stars on every setValue call, mapping the 0 to 10 value onto the stars
 * in half-star steps. The style chosen at construction picks between two drawable sets, and a new
 * bar starts at the maximum value.
 */
package app.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.ResourceUtil;

/**
 * <p>Row of five star images showing a rating on a scale of 0 to 10.</p>
 */
public class RatingBar extends LinearLayout {

	private int maxValue = 10;
	private Context context;
	public static int STYLE_DEFAULT = 1;
	public static int STYLE_ALT = 2;
	private int style = STYLE_DEFAULT;
	
	public RatingBar(Context context, int style) {
		super(context);
		this.context = context;
		this.style = style;
		init();
	}

	/**
	 * Bars built from attributes keep STYLE_DEFAULT, since this constructor takes no style.
	 */
	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setValue(maxValue);
	}
	
	public void setValue(float ratingValue) {
		
		this.removeAllViews();
		
		// out of range values show no stars
		if (ratingValue < 0 || ratingValue > maxValue) {
			ratingValue = 0;
		}
		
		// Scales the value to stars, then rounds the fraction to a half. 7 gives 3.5: 3 full, 1
		// half, 1 empty. 8.6 gives 4.3: 4 full, 1 half. 9.6 gives 4.8, which rounds up to 5 full.
		// 0.4 gives 0.2, which drops to 5 empty.
		float factor = 5.0f * ratingValue / maxValue;
		
		int fullCount = (int) factor;
		float rest = factor - fullCount;
		int halfCount = 0;
		if (rest >= 0.75) {
			fullCount++;
		} else if (rest < 0.25) {
			
		} else {
			halfCount = 1;
		}
		
		// Full and half counts never total more than 5, so this stays between 0 and 5.
		int emptyCount = 5 - fullCount - halfCount;
		ImageView icon = null;
		
		Drawable fullDrawable = ResourceUtil.getDrawable(context, 13);
		if (style == STYLE_ALT) {
			fullDrawable = ResourceUtil.getDrawable(context, 35);
		}
		for (int idx = 0; idx < fullCount; idx++) {
			icon = new ImageView(context);
			icon.setImageDrawable(fullDrawable);
			addView(icon);
		}
		Drawable halfDrawable = ResourceUtil.getDrawable(context, 14);
		if (style == STYLE_ALT) {
			halfDrawable = ResourceUtil.getDrawable(context, 36);
		}
		for (int idx = 0; idx < halfCount; idx++) {
			icon = new ImageView(context);
			icon.setImageDrawable(halfDrawable);
			addView(icon);
		}
		Drawable emptyDrawable = ResourceUtil.getDrawable(context, 12);

		if (style == STYLE_ALT) {
			emptyDrawable = ResourceUtil.getDrawable(context, 34);
		}

		for (int idx = 0; idx < emptyCount; idx++) {
			icon = new ImageView(context);
			icon.setImageDrawable(emptyDrawable);
			addView(icon);
		}
	}
	
}
