/*
 * Exercises an app's detail page, its item view, rating stars, screenshot gallery and download
 * footer under Robolectric, against a StoreServer started on a free local port for each test.
 * setUp points every URL of a sample App, and Reporter.reportUrl, at that server, so tests can
 * count the request lines it logs. A second context under /plain/ serves the same files but
 * ignores Range, and its requests are not logged. waitFor sleeps real time and also advances the
 * main looper, so worker threads and posted UI work both progress, while idle only advances the
 * looper. StartTest reuses these static helpers.
 */
package app.card;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.model.App;
import app.support.AppHelper;
import app.support.Reporter;
import app.util.ResourceUtil;
import store.StoreServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives bitmaps real pixels, which the sameAs comparisons of star and expand
 * images depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTest {

	private StoreServer server;
	private StoreActivity activity;
	private App app;

	@Before
	public void setUp() throws Exception {
		// A relative path resolves against the working directory, so the tests must run from the
		// folder that holds stubs.
		final File files = new File("stubs/files");
		server = new StoreServer(0, files);
		// The same files from a server that knows no ranges: always 200 and the whole body.
		server.server.createContext("/plain/", exchange -> {
			// The prefix "/plain/" is seven characters, so "/plain/apps/1.apk" reads "apps/1.apk"
			// from the files folder. HttpServer routes to the longest matching context, so these
			// requests never reach StoreServer.handle and never appear in server.requests.
			byte[] body = Files.readAllBytes(new File(files, exchange.getRequestURI().getPath().substring(7)).toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		activity = startActivity();
		String base = "http://127.0.0.1:" + server.getPort();
		Reporter.reportUrl = base + "/report";
		app = new App();
		// The id falls in 100..100099 and changes between runs. This keeps it clear of the catalog
		// ids 1 to 3 that StartTest opens, and unlikely to match a page, icon file or report left
		// by an earlier test.
		app.id = (int) (System.nanoTime() % 100000) + 100;
		app.title = "测试应用";
		app.name = "测试应用 Pro";
		app.version = "v1.0";
		// The size is in K, so 1536 is expected to show as "1.5M" (1536 / 1024).
		app.size = 1536;
		// Five lines are more than the three a collapsed description shows, so the expand test has
		// something to open.
		app.description = "第一行\n第二行\n第三行\n第四行\n第五行";
		app.iconUrl = base + "/icons/1.png";
		app.screenshots = new String[] { base + "/screenshots/1-0.png", base + "/screenshots/1-1.png",
				base + "/screenshots/1-2.png" };
		app.downloadUrl = base + "/apps/1.apk";
		app.developer = "测试工作室";
		app.updated = "2026-12-01";
		app.rating = 8.6f;
	}

	@After
	public void tearDown() {
		server.server.stop(0);
	}

	/** The start as a launcher runs it. */
	static StoreActivity startActivity() {
		return Robolectric.buildActivity(StoreActivity.class).setup().get();
	}

	static PageStack stackOf(StoreActivity activity) {
		return (PageStack) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The loop runs 250 rounds of 20 ms, about five seconds. The real sleep lets downloads and
		// the server thread move on, and idleFor then runs the UI posts that are due. If the limit
		// is reached, the last call fails the assert.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(condition.call());
	}

	static void idle() {
		// This only moves the looper clock and runs what becomes due within 500 ms, such as page
		// transitions. It does not wait for background threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * The search is depth-first and appends to the caller's list in tree order, including the
	 * starting view itself when it matches.
	 */
	static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findAll(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	/**
	 * The text must match exactly. The first match in tree order wins, and null means none
	 * matched.
	 */
	static TextView findText(View view, String text) {
		for (TextView found : findAll(view, TextView.class, new ArrayList<TextView>())) {
			if (text.equals(found.getText().toString())) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Counts exact matches of the logged line, which holds the query. A request that carried a
	 * Range header has it appended, so it would not match.
	 */
	private int count(String request) {
		int count = 0;
		for (String line : server.requests) {
			count += line.equals(request) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void pageShowsTheAppAndReportsOnce() throws Exception {
		// getItem must return the very same Page on a second call for the same app.
		ItemCache cache = ItemCache.getInstance(activity, null);
		Page page = cache.getItem(app);
		assertSame(page, cache.getItem(app));
		for (String text : new String[] { app.title, app.name, app.version, "1.5M", "应用介绍", "8.6分",
				"开发者：测试工作室", "下载" }) {
			assertNotNull(text, findText(page.getView(), text));
		}
		// The page's first RatingBar is expected to show 8.6 with the same images that
		// RatingBar.STYLE_ALT shows in starsShowTheValueOutOfTen, apart from the fifth.
		assertStars(findAll(page.getView(), RatingBar.class, new ArrayList<RatingBar>()).get(0), 35, 35, 35, 35, 36);
		final File icon = new File(AppHelper.getIconPath(app));
		// Building the page must fetch the icon to the path AppHelper gives and send exactly one
		// report line of type 1 for this app id.
		waitFor(() -> icon.exists() && count("GET /report?type=1&appId=" + app.id) == 1);
		// A second ItemView for the same app, given time to run, must not fetch the icon again or
		// report again, so both counts stay at 1.
		new ItemView(activity, app);
		idle();
		assertEquals(1, count("GET /icons/1.png"));
		assertEquals(1, count("GET /report?type=1&appId=" + app.id));
	}

	@Test
	public void sizeIsShownInKOrTruncatedM() {
		ItemView view = new ItemView(activity, app);
		// 1024 still shows in K. 2047 is 1.999 M and must show as "1.99M", so the value is cut,
		// not rounded (rounding would give "2.00M").
		view.setSize(1024);
		assertNotNull(findText(view, "1024K"));
		view.setSize(2047);
		assertNotNull(findText(view, "1.99M"));
	}

	private static void assertStars(RatingBar bar, int... images) {
		// One child ImageView per star, each compared by pixels with the bitmap that
		// ResourceUtil.getBitmap gives for the expected image number.
		assertEquals(images.length, bar.getChildCount());
		for (int i = 0; i < images.length; i++) {
			BitmapDrawable star = (BitmapDrawable) ((ImageView) bar.getChildAt(i)).getDrawable();
			assertTrue("star " + i, star.getBitmap().sameAs(ResourceUtil.getBitmap(bar.getContext(), images[i])));
		}
	}

	@Test
	public void starsShowTheValueOutOfTen() {
		// At 7 the stars show 13,13,13,14,12. At 11 all five show 12, the image the fifth star had
		// at 7. The other style takes fractions such as 7.6.
		RatingBar bar = new RatingBar(activity, RatingBar.STYLE_DEFAULT);
		bar.setValue(7);
		assertStars(bar, 13, 13, 13, 14, 12);
		bar.setValue(11);
		assertStars(bar, 12, 12, 12, 12, 12);
		bar = new RatingBar(activity, RatingBar.STYLE_ALT);
		bar.setValue(7.6f);
		assertStars(bar, 35, 35, 35, 35, 34);
	}

	@Test
	public void expandIconAndTextOpenAndCloseTheDescription() {
		ItemView view = new ItemView(activity, app);
		// The layout is walked by position: the description's grandparent is the detail group, and
		// its fifth child holds the expand icon first. Reordering the detail layout breaks this
		// lookup.
		ViewGroup detail = (ViewGroup) view.descriptionView.getParent().getParent();
		ImageView icon = (ImageView) ((ViewGroup) detail.getChildAt(4)).getChildAt(0);
		// The description starts collapsed to three lines.
		assertEquals(3, view.descriptionView.getMaxLines());

		// The icon expands the text to unlimited lines and swaps its own image to 7.
		icon.performClick();
		assertEquals(Integer.MAX_VALUE, view.descriptionView.getMaxLines());
		assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(ResourceUtil.getBitmap(activity, 7)));

		// A click on the text itself collapses it back to three lines and restores image 6, so
		// both views toggle the same state.
		view.descriptionView.performClick();
		assertEquals(3, view.descriptionView.getMaxLines());
		assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(ResourceUtil.getBitmap(activity, 6)));
	}

	@Test
	public void screenshotOpensGalleryThatFlingsOneAndCloses() throws Exception {
		Page page = ItemCache.getInstance(activity, null).getItem(app);
		// The page goes on the stack so that its view is attached, and idle lets the push
		// transition finish.
		stackOf(activity).push(page);
		idle();
		ItemView view = (ItemView) page.getView();
		((ViewGroup) view.actionBar.getChildAt(0)).getChildAt(1).performClick();
		// The click on the second child of the action bar's first group adds the gallery as the
		// view's last child, opened on screenshot 1.
		final ImageGallery gallery = (ImageGallery) view.getChildAt(view.getChildCount() - 1);
		idle();
		assertEquals(1, gallery.getSelectedItemPosition());
		// Starting at 0 leaves a next image for the leftward fling to reach.
		gallery.setSelection(0);
		idle();

		// A finger moving left: the drag lays out the next image, then the fast fling.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0);
		// distanceX is the previous x minus the current x (200 - 170 = 30), the sign
		// GestureDetector uses for a finger moving left.
		gallery.onScroll(down, MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 170, 100, 0), 30, 0);
		gallery.onFling(down, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 100, 0), -9000, 0);
		// The slide reposts itself at the same instant until its time is up: let the time pass first.
		SystemClock.sleep(1000);
		// SystemClock is Robolectric's clock here, so the sleep moves it 1000 ms without waiting,
		// and idle then runs every post due by then. Even at -9000 px/s the gallery must move by
		// one image only, from 0 to 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, gallery.getSelectedItemPosition());

		// Clicking the selected image closes the gallery and detaches it.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertNull(gallery.getParent());

		view.selectGalleryItem(0);
		assertSame(view, gallery.getParent());
		// collapse returns true while it closes an open gallery and false when nothing is open,
		// which is what back handling relies on.
		assertTrue(page.collapse());
		assertNull(gallery.getParent());
		assertFalse(page.collapse());
	}

	@Test
	public void footerDownloadsShowsErrorAndRestarts() throws Exception {
		// The server without ranges makes the first run end with the retry label "重试". The second
		// click must then download the whole file and show "已下载".
		app.downloadUrl = app.downloadUrl.replace("/apps/", "/plain/apps/");
		Page page = ItemCache.getInstance(activity, null).getItem(app);
		stackOf(activity).push(page);
		idle();
		final Button button = (Button) findText(page.getView(), "下载");
		button.performClick();
		waitFor(() -> "重试".equals(button.getText().toString()));
		// Lets the failed run finish on its worker thread, which sets ERROR once more.
		Thread.sleep(300);

		button.performClick();
		waitFor(() -> "已下载".equals(button.getText().toString()));
		// The downloaded file must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/apps/1.apk").toPath()),
				Files.readAllBytes(AppHelper.getAppFile(app).toPath()));
	}
}
