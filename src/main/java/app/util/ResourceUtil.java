/*
 * Loads a numbered image from the APK assets, named by the number plus .png, either as a Bitmap or
 * as a BitmapDrawable with the context's resources.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The numbered images: asset N.png.
 */
public class ResourceUtil {

	public static Bitmap getBitmap(Context context, int id) {
		try {
			InputStream in = context.getAssets().open(id + ".png");
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked exception naming the id, so
			// callers need no catch.
			throw new IllegalArgumentException("no image " + id, e);
		}
	}

	public static Drawable getDrawable(Context context, int id) {
		return new BitmapDrawable(context.getResources(), getBitmap(context, id));
	}
}
