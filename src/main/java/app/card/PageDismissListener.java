/*
 * When its animation ends, it activates the stack's currentPage and then clears that field, so a
 * later end activates nothing.
 */
package app.card;

import android.view.animation.Animation;

class PageDismissListener implements Animation.AnimationListener {
	
	final PageStack stack;
	
	PageDismissListener(PageStack stack) {
		this.stack = stack;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (stack.currentPage != null) {
			stack.currentPage.activate();
			stack.currentPage = null;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
