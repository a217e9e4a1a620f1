package app.card;

import android.view.animation.Animation;

class PageDismissListener implements Animation.AnimationListener {
	
	final PageStack page;
	
	PageDismissListener(PageStack page) {
		this.page = page;
	}
	
	/**
	 * Activates the waiting page once, then clears it, so another end callback cannot activate it
	 * again.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (page.currentPage != null) {
			page.currentPage.activate();
			page.currentPage = null;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
