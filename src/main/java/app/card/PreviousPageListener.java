/*
 * When its animation ends, it resumes the page just below the top of the stack's pageStack, the
 * entry at size minus two; with fewer than two pages it does nothing.
 */
package app.card;

import android.view.animation.Animation;

class PreviousPageListener implements Animation.AnimationListener {

	final PageStack stack;

	PreviousPageListener(PageStack stack) {
		this.stack = stack;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (stack.pageStack.size() >= 2) {
			((Page) stack.pageStack.get(stack.pageStack.size() - 2)).resume();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
