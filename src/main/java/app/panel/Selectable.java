/*
 * The callback ActionBar calls with the index of the tapped screenshot, counted from 0.
 */
package app.panel;

/**
 * Hears which screenshot was chosen.
 */
public interface Selectable {
	public void selectGalleryItem(int position);
}
