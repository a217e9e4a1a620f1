/*
 * Gives pages empty lifecycle hooks and a collapse() that returns false, which tells PageStack the
 * page had nothing open, so back removes it.
 */
package app.card;

/**
 * A Page that does nothing on its lifecycle calls and closes nothing, for pages to override.
 */
public abstract class BaseItem implements Page {

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	@Override
	public boolean collapse() {
		return false;
	}
}
