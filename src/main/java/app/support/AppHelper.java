/*
 * Resolves each app's files under root: the icon, the screenshots by index and the APK, all named
 * by app id. Also builds or finds the app's DownloadTask; download is the shared entry point for
 * every download button.
 */
package app.support;

import java.io.File;

import app.card.ItemCache;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.DownloadTask;
import app.model.App;

/**
 * Where an app's files go, and its download task. The start sets root to the app's files folder.
 */
public class AppHelper {

	public static File root;

	public static String getIconPath(App app) {
		// For id 12 this gives icons/12.png under root, and getScreenshotPath(app, 2) gives
		// screenshots/12-2.png.
		return new File(root, "icons/" + app.id + ".png").getPath();
	}

	public static String getScreenshotPath(App app, int index) {
		return new File(root, "screenshots/" + app.id + "-" + index + ".png").getPath();
	}

	public static File getAppFile(App app) {
		return new File(root, "apps/" + app.id + ".apk");
	}

	/**
	 * The app's queued task, else a new one in resume mode 1. Its page, once built, is made a
	 * listener of it, so the page hears the download whichever button started it.
	 */
	public static DownloadTask getTask(App app) {
		DownloadTask task = new DownloadTask(app.downloadUrl, getAppFile(app), 1);
		// The new task is only a probe: when the manager already holds a matching task, that
		// queued task and its state are used instead.
		DownloadTask queued = DownloadManager.peekInstance().findTask(task);
		if (queued != null) {
			task = queued;
		}
		Object page = ItemCache.instance == null ? null : ItemCache.instance.peekItem(app);
		if (page instanceof DownloadListener) {
			task.addListener((DownloadListener) page);
		}
		return task;
	}

	/**
	 * Restarts the app's task from ERROR or PAUSED, else starts it.
	 */
	public static DownloadTask download(App app) {
		DownloadTask task = getTask(app);
		if (task.getState() == DownloadTask.ERROR || task.getState() == DownloadTask.PAUSED) {
			task.restart();
		} else {
			task.start();
		}
		return task;
	}
}
