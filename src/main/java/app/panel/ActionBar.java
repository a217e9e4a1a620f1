/*
 * Builds a horizontal strip of fixed-size screenshot thumbnails without a scroll bar. Each
 * thumbnail loads into the same per-index path the gallery uses, so a thumbnail and its full-size
 * view share one saved file. Taps pass the index to the Selectable that is set, and are dropped
 * while none is set.
 */
package app.panel;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.image.DownloadHelper;
import app.image.ImageType;
import app.model.App;
import app.support.AppHelper;
import app.util.Display;

/**
 * The strip of the app's screenshots. Tapping screenshot N hands N to the selection listener.
 */
public class ActionBar extends HorizontalScrollView {

	private Selectable listener;

	public ActionBar(Activity activity, App appInfo) {
		super(activity);
		setHorizontalScrollBarEnabled(false);
		LinearLayout strip = new LinearLayout(activity);
		// One padding value serves both as the strip's padding and as the gap after each
		// thumbnail.
		int pad = Display.dp(activity, 7);
		strip.setPadding(pad, pad, pad, pad);
		addView(strip);
		for (int idx = 0; idx < appInfo.screenshots.length; idx++) {
			ImageView shot = new ImageView(activity);
			shot.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Display.dp(activity, 120), Display.dp(activity, 200));
			params.rightMargin = pad;
			strip.addView(shot, params);
			DownloadHelper.getInstance(activity).loadImage(shot, appInfo.screenshots[idx],
					AppHelper.getScreenshotPath(appInfo, idx), null, ImageType.Type_screenshot);
			// Copied into a final local so the listener can capture it; each listener keeps the
			// index of its own pass.
			final int position = idx;
			shot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.selectGalleryItem(position);
					}
				}
			});
		}
	}

	public void setSelectionListener(Selectable listener) {
		this.listener = listener;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
