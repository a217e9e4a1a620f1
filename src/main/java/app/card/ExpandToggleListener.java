/*
 * Switches an ItemView's description between three lines and no limit, and swaps the expand icon
 * to match.
 */
package app.card;

import android.view.View;
import android.widget.ImageView;

import app.util.ResourceUtil;

/**
 * Opens the description to full length when it shows three lines, else closes it back to three.
 * The icon shows image 6 while there is more to open and image 7 while it is open.
 */
class ExpandToggleListener implements View.OnClickListener {

	final ItemView view;
	final ImageView expandView;

	ExpandToggleListener(ItemView view, ImageView expandView) {
		this.view = view;
		this.expandView = expandView;
	}

	@Override
	public void onClick(View v) {
		// The max line count is the only state kept: exactly 3 reads as closed, and any other
		// value reads as open.
		boolean open = view.descriptionView.getMaxLines() == 3;
		view.descriptionView.setMaxLines(open ? Integer.MAX_VALUE : 3);
		expandView.setImageDrawable(ResourceUtil.getDrawable(view.activity, open ? 7 : 6));
	}
}
