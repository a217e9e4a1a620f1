/*
 * Adds nothing to ExpandToggleListener, so the text and the icon flip the same state.
 */
package app.card;

import android.widget.ImageView;

/**
 * A tap on the description text toggles it as the expand icon does.
 */
class CollapseToggleListener extends ExpandToggleListener {

	CollapseToggleListener(ItemView view, ImageView expandView) {
		super(view, expandView);
	}
}
