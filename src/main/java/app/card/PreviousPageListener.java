package app.card;

import android.view.animation.Animation;

/**
 * When the animation ends, it resumes the entry just below the top of the stack. With fewer than
 * two pages it does nothing.
 */
class PreviousPageListener implements Animation.AnimationListener {

	final PageStack page;

	PreviousPageListener(PageStack page) {
		this.page = page;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (page.pageStack.size() >= 2) {
			((Page) page.pageStack.get(page.pageStack.size() - 2)).resume();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
