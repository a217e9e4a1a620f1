/*
 * Sets up the store. It creates the download manager and the page cache, points AppHelper at the
 * files folder, and pushes a CatalogPage built from the shipped catalog onto a PageStack, which
 * becomes the content view. Back, pause and resume are passed to that stack, so the top page
 * always gets them.
 */
package app.card;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.download.DownloadManager;
import app.model.App;
import app.support.AppHelper;
import app.support.Reporter;

/**
 * The start: the page stack with the store list of the shipped catalog at its bottom.
 */
public class StoreActivity extends Activity {

	private PageStack root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tasks are built only after the manager exists, since they read its context.
		DownloadManager.getInstance(this);
		// Set before any page is built, because icon, screenshot and APK paths are all resolved
		// against it.
		AppHelper.root = getFilesDir();
		root = new PageStack(this);
		// Created with the stack before the catalog page, whose cards push pages taken from this
		// cache.
		ItemCache.getInstance(this, root);
		root.push(new CatalogPage(this, root, readCatalog()));
		setContentView(root);
	}

	/**
	 * The apps of assets/catalog.json. Its report address becomes the Reporter's.
	 */
	private List<App> readCatalog() {
		try {
			InputStream in = getAssets().open("catalog.json");
			byte[] data = new byte[in.available()];
			new DataInputStream(in).readFully(data);
			in.close();
			JSONObject catalog = new JSONObject(new String(data, "UTF-8"));
			Reporter.reportUrl = catalog.getString("report");
			JSONArray items = catalog.getJSONArray("apps");
			List<App> apps = new ArrayList<App>();
			// Every key read must be present with the right type; otherwise the JSONException ends
			// the whole read, since no field has a default.
			for (int idx = 0; idx < items.length(); idx++) {
				JSONObject item = items.getJSONObject(idx);
				App app = new App();
				app.id = item.getInt("id");
				app.title = item.getString("title");
				app.name = item.getString("name");
				app.version = item.getString("version");
				app.size = item.getLong("size");
				app.description = item.getString("description");
				app.iconUrl = item.getString("iconUrl");
				JSONArray shots = item.getJSONArray("screenshots");
				app.screenshots = new String[shots.length()];
				for (int shot = 0; shot < shots.length(); shot++) {
					app.screenshots[shot] = shots.getString(shot);
				}
				app.downloadUrl = item.getString("downloadUrl");
				app.developer = item.getString("developer");
				app.updated = item.getString("updated");
				app.rating = (float) item.getDouble("rating");
				apps.add(app);
			}
			return apps;
		} catch (IOException | JSONException e) {
			// A read or parse failure stops onCreate with an unchecked exception, since there is
			// no list to fall back on.
			throw new IllegalStateException("assets/catalog.json", e);
		}
	}

	@Override
	public void onBackPressed() {
		// collapse() returns false when the stack has nothing left to close; only then does the
		// system's back handling run.
		if (!root.collapse()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		root.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		root.resume();
	}
}
