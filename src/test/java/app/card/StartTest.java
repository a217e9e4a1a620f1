/*
 * Drives the start list of StoreActivity and the page stack it opens, with a fresh activity for
 * each test and the helpers of PageTest. The cards are the catalog apps with ids 1 to 3, in list
 * order. pageOf reaches the page the ItemCache holds for an id without building one, so the tests
 * can check identity and state after clicks and back presses.
 */
package app.card;

import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.App;

import static app.card.PageTest.findAll;
import static app.card.PageTest.findText;
import static app.card.PageTest.idle;
import static app.card.PageTest.stackOf;
import static app.card.PageTest.startActivity;
import static app.card.PageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StoreActivity activity;
	private PageStack stack;
	private List<AppCardView> cards;

	@Before
	public void setUp() {
		activity = startActivity();
		stack = stackOf(activity);
		// Collected once after setup, in tree order, which matches the catalog order that
		// listShowsEveryCatalogApp asserts.
		cards = findAll(stack, AppCardView.class, new ArrayList<AppCardView>());
	}

	/**
	 * Only the id is set, and the lookup must find the cached page by that alone. null means no
	 * page was built for the id.
	 */
	private Page pageOf(int id) {
		App app = new App();
		app.id = id;
		return ItemCache.instance.peekItem(app);
	}

	@Test
	public void listShowsEveryCatalogApp() {
		List<String> titles = new ArrayList<String>();
		for (AppCardView card : cards) {
			titles.add(card.titleView.getText().toString());
		}
		assertEquals(Arrays.asList("星空笔记", "晴雨天气", "口袋计步"), titles);
		assertEquals("v2.3.1", cards.get(0).versionView.getText().toString());
	}

	@Test
	public void cardOpensItsPageAndTheSamePageAgain() {
		cards.get(1).performClick();
		Page page = pageOf(2);
		assertNotNull(page);
		// The opened page sits above the start page at index 1, and it is currentPage only until
		// the looper has run the push transition out.
		assertSame(page, stack.pageStack.get(1));
		assertSame(page, stack.currentPage);
		idle();
		assertNull(stack.currentPage);

		// Back pops the page and removes its view, leaving the start page alone.
		activity.onBackPressed();
		idle();
		assertEquals(1, stack.pageStack.size());
		assertEquals(1, stack.getChildCount());

		// Reopening must reuse the same Page and re-add its existing view as the second child.
		cards.get(1).performClick();
		assertSame(page, stack.pageStack.get(1));
		assertSame(page.getView(), stack.getChildAt(1));
	}

	@Test
	public void backClosesTheGalleryThenThePageThenTheApp() {
		// Back closes one layer at a time: first the gallery (one child fewer, the page stays),
		// then the page after its transition, and only then finishes the activity.
		cards.get(0).performClick();
		idle();
		ItemView view = (ItemView) pageOf(1).getView();
		view.selectGalleryItem(1);
		int shown = view.getChildCount();

		activity.onBackPressed();
		assertEquals(shown - 1, view.getChildCount());
		assertEquals(2, stack.pageStack.size());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		idle();
		assertEquals(1, stack.pageStack.size());
		assertNull(view.getParent());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedActivityBuildsItsOwnPages() {
		// After recreation, a page opened from the new activity must use it as context, so the
		// cache must not hand back a page built for an older activity.
		ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
		StoreActivity recreated = controller.recreate().get();
		findAll(stackOf(recreated), AppCardView.class, new ArrayList<AppCardView>()).get(0).performClick();
		assertSame(recreated, pageOf(1).getView().getContext());
	}

	@Test
	public void cardButtonStartsTheDownloadThatItsPageShows() throws Exception {
		// Opening and closing page 3 builds its view, so its footer exists while the page is off
		// the stack.
		cards.get(2).performClick();
		idle();
		activity.onBackPressed();
		idle();
		final Button footer = (Button) findText(pageOf(3).getView(), "下载");

		// The card's own button must move the page footer away from "下载", so both show the same
		// download.
		cards.get(2).downloadButton.performClick();
		waitFor(() -> !"下载".equals(footer.getText().toString()));
	}
}
