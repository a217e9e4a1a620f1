/*
 * Feeds a Gallery one view per screenshot URL of an App. Each view is a new ImageView that
 * DownloadHelper fills from that screenshot's file path from AppHelper, downloading the file first
 * when it is not on disk.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import app.image.DownloadHelper;
import app.image.ImageType;
import app.model.App;
import app.support.AppHelper;

/**
 * The app's screenshots, one full-size image each, for the ImageGallery.
 */
public class GalleryAdapter extends BaseAdapter {

	private App appInfo;
	private Activity activity;

	public GalleryAdapter(App appInfo, Activity activity) {
		this.appInfo = appInfo;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// App starts with an empty screenshots array, so an app without screenshots gives a count
		// of zero rather than failing.
		return appInfo.screenshots.length;
	}

	@Override
	public Object getItem(int position) {
		return appInfo.screenshots[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: each call builds a new ImageView and starts a new load,
		// which reads the saved file once a first load has stored it.
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		DownloadHelper.getInstance(activity).loadImage(image, appInfo.screenshots[position],
				AppHelper.getScreenshotPath(appInfo, position), null, ImageType.Type_screenshot);
		return image;
	}
}
