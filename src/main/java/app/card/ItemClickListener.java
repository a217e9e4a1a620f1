/*
 * Hooked to the gallery's item clicks; position and id are ignored, since any tap hides the whole
 * gallery through ItemView.
 */
package app.card;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a gallery image closes the gallery.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

	final ItemView view;

	ItemClickListener(ItemView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView parent, View item, int position, long id) {
		view.hideGallery();
	}
}
