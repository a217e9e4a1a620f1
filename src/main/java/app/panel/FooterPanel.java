/*
 * A single centred button whose label follows the app's DownloadTask. onResume reads the task's
 * state and byte counts through AppHelper.getTask, and getLabel turns them into text. A click
 * starts or restarts the download and relabels the button at once.
 */
package app.panel;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.download.DownloadTask;
import app.model.App;
import app.support.AppHelper;
import app.util.Display;
import app.util.ResourceUtil;

/**
 * The page's footer: the download button, labelled with the state of the app's task.
 */
public class FooterPanel extends LinearLayout {

	private App appInfo;
	private Button downloadButton;

	public FooterPanel(Activity activity, App info) {
		super(activity);
		this.appInfo = info;
		setBackgroundColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = Display.dp(activity, 7);
		setPadding(pad, pad, pad, pad);

		downloadButton = new Button(activity);
		downloadButton.setBackgroundDrawable(ResourceUtil.getDrawable(activity, 1));
		downloadButton.setTextColor(Color.WHITE);
		downloadButton.setTextSize(18);
		// Until the first onResume, the button shows the label for INITIALIZED, which falls to the
		// default case like any state getLabel does not list.
		downloadButton.setText(getLabel(DownloadTask.INITIALIZED, 0));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Display.dp(activity, 200), Display.dp(activity, 42));
		addView(downloadButton, params);
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.download(appInfo);
				// Relabels right after the click, so the new state shows without waiting for a
				// callback.
				onResume();
			}
		});
	}

	/**
	 * The label for a state. percent counts only while RUNNING, and a negative one is unknown.
	 */
	static String getLabel(int state, int percent) {
		switch (state) {
		case DownloadTask.PENDING:
			return "等待中";
		case DownloadTask.RUNNING:
			return percent < 0 ? "下载中" : "下载中 " + percent + "%";
		case DownloadTask.PAUSED:
			return "继续";
		case DownloadTask.FINISHING:
			return "已下载";
		case DownloadTask.ERROR:
			return "重试";
		default:
			return "下载";
		}
	}

	public void onPause() {
	}

	/**
	 * Shows the task's current state. An app whose file is there counts as downloaded.
	 */
	public void onResume() {
		DownloadTask task = AppHelper.getTask(appInfo);
		int state = task.fileExists() ? DownloadTask.FINISHING : task.getState();
		long total = task.getTotalLength();
		// Whole-number division: 512 of 2048 bytes gives 25. A total of 0 or less gives -1, and
		// the label then drops the percent.
		int percent = total > 0 ? (int) (task.getDownloaded() * 100 / total) : -1;
		downloadButton.setText(getLabel(state, percent));
	}
}
