/*
 * Builds a scrolling column of AppCardViews from the catalog list, once, in the constructor, and
 * returns that scroll view as the page view. Each card shows the title, developer and version, and
 * an icon loaded into the app's icon path. Tapping a card pushes the app's page from ItemCache
 * onto the PageStack. The card's button starts or restarts the app's task through AppHelper.
 */
package app.card;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import app.image.DownloadHelper;
import app.image.ImageType;
import app.model.App;
import app.support.AppHelper;

/**
 * The store list, the bottom page: a card for each app. A card opens the app's page; its button
 * downloads the app.
 */
public class CatalogPage extends BaseItem {

	private ScrollView scrollView;

	public CatalogPage(final Activity activity, final PageStack stack, List<App> apps) {
		scrollView = new ScrollView(activity);
		scrollView.setBackgroundColor(Color.rgb(241, 241, 241));
		LinearLayout listLayout = new LinearLayout(activity);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(listLayout);
		for (final App app : apps) {
			AppCardView card = new AppCardView(activity);
			card.setTitle(app.title);
			card.setDetail(app.developer);
			card.versionView.setText(app.version);
			DownloadHelper.getInstance(activity).loadImage(card.iconView, app.iconUrl,
					AppHelper.getIconPath(app), null, ImageType.Type_icon);
			card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pages come from ItemCache keyed by the App, and App equality uses only the
					// id.
					stack.push(ItemCache.getInstance(activity, stack).getItem(app));
				}
			});
			card.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.download(app);
				}
			});
			listLayout.addView(card);
		}
	}

	@Override
	public View getView() {
		return scrollView;
	}
}
