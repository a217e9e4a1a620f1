/*
 * View and lifecycle contract for the pages a page stack shows.
 */
package app.card;

import android.view.View;

public interface Page {
	public View getView();
	
	public void pause();
	
	public void resume();

	public void activate();

	public void deactivate();
	
	public boolean collapse();
}
