/*
 * A click listener with an empty body. Setting it makes the view clickable, so the view itself
 * consumes the tap.
 */
package app.card;

import android.view.View;

/**
 * Takes taps on a page's background, so they stay on the page and do not reach the one under it.
 */
class ViewClickListener implements View.OnClickListener {

	final ItemController controller;

	ViewClickListener(ItemController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
	}
}
