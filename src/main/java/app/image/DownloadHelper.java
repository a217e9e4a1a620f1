/*
 * Keeps one loader for the whole process, bound to the application context, with its own HttpQueue
 * and a Handler on the main looper. loadImage decodes a file already on disk at once, on the
 * caller's thread. Otherwise it queues a GET; the callback runs on a pool thread, saves the body
 * through save and posts the decode back to the main thread. The file path serves as the cache
 * key.
 */
package app.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import app.sdk.core.http.DefaultHttpCall;
import app.sdk.core.http.HttpCall;
import app.sdk.core.http.HttpCallback;
import app.sdk.core.http.HttpQueue;
import app.sdk.core.http.HttpRequest;

/**
 * Loads images into views: from their file when it is there, else downloaded once into that
 * file and then shown on the main thread.
 */
public class DownloadHelper {

	private static DownloadHelper instance;
	private Context context;
	private HttpQueue queue = new HttpQueue();
	private Handler handler = new Handler(Looper.getMainLooper());

	private DownloadHelper(Context context) {
		this.context = context;
	}

	public static synchronized DownloadHelper getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's activity, so the singleton
			// does not hold an activity.
			instance = new DownloadHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * loading, when given, is shown until the image arrives. A failed download leaves the view
	 * as it is.
	 */
	public void loadImage(final ImageView view, String url, String path, Drawable loading,
			ImageType type) {
		final File file = new File(path);
		if (file.exists()) {
			// The cache check is existence only: a file that is present is decoded on the calling
			// thread, with no expiry or size check.
			view.setImageBitmap(BitmapFactory.decodeFile(path));
			return;
		}
		if (loading != null) {
			view.setImageDrawable(loading);
		}
		HttpCall call = new DefaultHttpCall(context, new HttpRequest(url));
		call.setCallback(new HttpCallback() {
			@Override
			public void onResponse(HttpCall call, int code) {
				try {
					// Any code other than 200, CONNECTION_FAILED included, skips the save and
					// leaves the view as it is; the finally block closes the call in every case.
					if (code == HttpURLConnection.HTTP_OK && save(call.getInputStream(), file)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Decodes the saved file rather than the network stream, because
								// save has already drained the stream into that file.
								view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
							}
						});
					}
				} finally {
					call.close();
				}
			}
		});
		queue.enqueue(call);
	}

	/**
	 * Writes to a temp file of its own first, so a broken download never stands as the image, and
	 * two loads of one image at once (a card's icon and its page's) each end with the whole file.
	 */
	private boolean save(InputStream in, File file) {
		file.getParentFile().mkdirs();
		File temp = null;
		try {
			// The temp file sits in the target's folder, with the target's name as prefix and
			// .part as suffix, so the rename stays within one directory.
			temp = File.createTempFile(file.getName(), ".part", file.getParentFile());
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(file);
		} catch (IOException e) {
			if (temp != null) {
				temp.delete();
			}
			return false;
		}
	}
}
