/*
 * Extends the platform Gallery so that a fling moves exactly one item, as a D-pad key press does.
 * After the normal drawing, it also draws a row of dot bitmaps that marks the selected position.
 * The dots appear only once setDotBitmaps has supplied both bitmaps and the adapter holds at least
 * one item.
 */
package app.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

public class ImageGallery extends Gallery{

	private Context context;
	private int sizeHint = ViewGroup.LayoutParams.WRAP_CONTENT;

	public ImageGallery(Context context) {
		this(context, null);
		this.context = context;
	}

	public ImageGallery(Context context, int sizeHint) {
		this(context, null);
		this.sizeHint = sizeHint;
		this.context = context;
	}

	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private Bitmap unselectedDot;
	private Bitmap selectedDot;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawIndicators(canvas);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A swipe toward the right reveals the previous item, so it maps to the left key.
		// Returning true consumes the fling, so its velocity never scrolls past that one step.
		int eventCode = isMovingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(eventCode, null); // move by one item via a D-pad key press
		return true;
	}

	private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	private void drawIndicators(Canvas canvas) {

		int count = getAdapter().getCount();
		if (count <= 0 || unselectedDot == null || selectedDot == null) {
			return;
		}
		int dotWidth = unselectedDot.getWidth();
		int dotHeight = unselectedDot.getHeight();
		int index = getSelectedItemPosition();

		int spacing = 10;
		// The dot row is centred: with 3 items, 12-pixel dots and 10-pixel spacing the row is 56
		// pixels wide, so on a 320-pixel gallery the first dot starts at x = 132.
		int rowWidth = dotWidth * count + (count - 1) * spacing;
		int left = (getWidth() - rowWidth) / 2;
		// Both dot images are drawn at this top edge, 10 pixels above the bottom, measured from
		// the unselected dot's height.
		int top = getHeight() - dotHeight - 10;
		for (int idx = 0; idx < count; idx++) {
			if (idx != index) {
				canvas.drawBitmap(unselectedDot, left, top, null);
			} else {
				canvas.drawBitmap(selectedDot, left, top, null);
			}
			left += dotWidth + spacing;
		}
	}

	public void setDotBitmaps(Bitmap unselectedDot, Bitmap selectedDot) {
		this.unselectedDot = unselectedDot;
		this.selectedDot = selectedDot;
	}
}
