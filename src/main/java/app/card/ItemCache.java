package app.card;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import app.model.App;

/**
 * A single process-wide cache for the current activity. A getInstance call from another activity,
 * such as one recreated, replaces it; other later arguments are ignored.
 */
public class ItemCache {
	
	private Activity activity;
	private RootPage controller;
	private Map items;
	public static ItemCache instance;
	
	private ItemCache(Activity activity, RootPage controller) {
		this.activity = activity;
		this.controller = controller;
		items = new HashMap();
	}
	
	public static ItemCache getInstance(Activity activity, RootPage controller) {
		if (instance == null || instance.activity != activity) {
			instance = new ItemCache(activity, controller);
		}
		return instance;
	}
	
	/**
	 * One Page per App, keyed by App equals and hashCode, so reopening an App reuses its
	 * controller and view. peekItem looks up without creating.
	 */
	public Page getItem(App appInfo) {
		Page item;
		if (items.containsKey(appInfo)) {
			item = (Page) items.get(appInfo);
		} else {
			item = new ItemController(activity, appInfo);
			items.put(appInfo, item);
		}
		return item;
	}
	
	public Page peekItem(App appInfo) {
		if (items.containsKey(appInfo)) {
			return (Page) items.get(appInfo);
		}
		return null;
	}

}
