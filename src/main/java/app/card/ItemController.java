/*
 * Controls the page for one App: it builds that app's ItemView, reports a request of type 1 for
 * the app as soon as it is constructed, and listens for download callbacks. Page lifecycle calls
 * go to the view: resume and activate both resume it, and pause and deactivate both pause it.
 * Equality and hash code follow the App, so controllers for equal apps match as map keys.
 */
package app.card;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.download.DownloadListener;
import app.download.DownloadTask;
import app.model.App;
import app.model.DownloadRequest;
import app.support.Reporter;

public class ItemController extends BaseItem implements DownloadListener {

	private App appInfo;
	private Activity activity;
	private ItemView view;
	private Handler handler;
	private Runnable refreshTask;

	public ItemController(Activity activity, App appInfo) {
		// new Handler() binds to the constructing thread's Looper, so download callbacks from any
		// thread post refreshTask to run on that thread.
		this.handler = new Handler();
		this.refreshTask = new RefreshTask(this);
		this.activity = activity;
		this.appInfo = appInfo;
		view = new ItemView(activity, appInfo);
		view.setOnClickListener(new ViewClickListener(this));
		// ItemCache.getItem creates one controller per App key, so each cache instance reports an
		// app at most once through it.
		reportDownload();
	}

	private void reportDownload() {
		DownloadRequest request = new DownloadRequest();
		request.type = 1;
		request.appId = "" + appInfo.id;
		Reporter.report(request);
	}

	@Override
	public void pause() {
		view.onPause();
	}

	@Override
	public void onStateChanged(DownloadTask task, int state) {
		handler.post(refreshTask);
	}

	@Override
	public void onProgress(DownloadTask task, long downloadedSize) {
		handler.post(refreshTask);
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void resume() {
		view.onResume();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ItemController)) {
			return false;
		}
		ItemController other = (ItemController) o;
		return this.appInfo.equals(other.appInfo);
	}

	@Override
	public void activate() {
		view.onResume();
	}

	@Override
	public void deactivate() {
		view.onPause();
	}

	@Override
	public boolean collapse() {
		return view.collapseIfExpanded();
	}

	@Override
	public int hashCode() {
		return appInfo.hashCode();
	}

}
