/*
 * Keeps the pages in a list with the bottom at index 0 and the top at the end, while the
 * FrameLayout holds their views so the last one added draws on top. push and collapse keep the
 * list and the views in step with the slide animations. pause, resume, activate and deactivate
 * pass the host's lifecycle to the top page only.
 */
package app.card;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen's pages, bottom first. Pages slide in from the right on top of the others and slide
 * out to the right on back.
 */
public class PageStack extends FrameLayout implements RootPage {

	/**
	 * Slide time in milliseconds, used in both directions.
	 */
	private static final int DURATION = 250;

	/**
	 * A raw list of Page. The top is always the last entry, and a page leaves the list only when
	 * its slide-out ends.
	 */
	List pageStack = new ArrayList();
	/**
	 * Set on each push after the first, so the first page never becomes currentPage.
	 */
	Page currentPage;

	public PageStack(Context context) {
		super(context);
	}

	private Page top() {
		return (Page) pageStack.get(pageStack.size() - 1);
	}

	/**
	 * The first page is shown and activated at once. Later ones deactivate the page they cover
	 * and are activated when their slide ends.
	 */
	public void push(Page page) {
		pageStack.add(page);
		addView(page.getView());
		if (pageStack.size() == 1) {
			page.activate();
			return;
		}
		((Page) pageStack.get(pageStack.size() - 2)).deactivate();
		currentPage = page;
		// x goes from one parent width to the right (1) to its place (0), relative to the parent;
		// y does not move.
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		in.setDuration(DURATION);
		in.setAnimationListener(new PageDismissListener(this));
		page.getView().startAnimation(in);
	}

	/**
	 * Back: the top page closes what it has open first; else it slides out, the page under it
	 * resumes and the top leaves the stack. Returns false at the bottom page, with nothing done.
	 */
	@Override
	public boolean collapse() {
		if (pageStack.isEmpty()) {
			return false;
		}
		final Page top = top();
		if (top.collapse()) {
			return true;
		}
		if (pageStack.size() == 1) {
			return false;
		}
		top.pause();
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		out.setDuration(DURATION);
		out.setAnimationListener(new PreviousPageListener(this) {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				// Until this runs, the leaving page is still the last entry and top() still
				// returns it.
				pageStack.remove(top);
			}
		});
		top.getView().startAnimation(out);
		// The view stays drawn until its slide ends, as a disappearing child.
		removeView(top.getView());
		return true;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void pause() {
		if (!pageStack.isEmpty()) {
			top().pause();
		}
	}

	@Override
	public void resume() {
		if (!pageStack.isEmpty()) {
			top().resume();
		}
	}

	@Override
	public void activate() {
		resume();
	}

	@Override
	public void deactivate() {
		pause();
	}
}
