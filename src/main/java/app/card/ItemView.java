/*
 * Builds the full detail screen for one App in code. A vertical content column holds a header bar,
 * an info row (icon, title, version, size, a star row and a rating widget), a weighted scroll
 * area, and a footer kept outside the scroll. The scroll area lists the action bar, the
 * description block and the info panel. bindData fills the fields once all views exist.
 * selectGalleryItem, the Selectable callback handed to the action bar, lays a full-screen gallery
 * over the content; the expanded flag tracks it so collapseIfExpanded can remove it.
 */
package app.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.GalleryAdapter;
import app.image.DownloadHelper;
import app.image.ImageType;
import app.model.App;
import app.panel.ActionBar;
import app.panel.FooterPanel;
import app.panel.InfoPanel;
import app.panel.RatingWidget;
import app.panel.Selectable;
import app.support.AppHelper;
import app.util.Display;
import app.util.ResourceUtil;
import app.util.Strings;

public class ItemView extends FrameLayout implements Selectable {

	private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	Activity activity;
	private App appInfo;
	private LinearLayout contentLayout;
	private TextView titleView, infoView, sizeView;
	TextView descriptionView;
	private ImageView iconView;
	private ImageGallery gallery;
	private ScrollView scrollView;
	private LinearLayout listLayout;
	private FooterPanel footerPanel;
	private InfoPanel infoPanel;
	private RatingWidget ratingWidget;
	private RatingBar ratingBar;
	private DownloadHelper downloader;
	private GalleryAdapter galleryAdapter;
	/**
	 * True only while the gallery overlay is attached; showGallery sets it and hideGallery clears
	 * it.
	 */
	private boolean expanded = false;

	public ItemView(Activity activity, App info) {
		super(activity);
		this.activity = activity;
		this.appInfo = info;
		downloader = DownloadHelper.getInstance(activity);
		
		contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.rgb(241, 241, 241));
		// contentLayout is this FrameLayout's first child, so the gallery added later draws on top
		// of it.
		addView(contentLayout, FP, FP);
		
		
		// partial components
		buildHeader();
		buildInfoSection();
		
		scrollView = new ScrollView(this.activity);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(FP, WC);
		// Weight 1 with wrap-content height lets the scroll view take whatever height the header,
		// info row and footer leave, which keeps the footer at the bottom of the column.
		scrollParams.weight = 1;
		contentLayout.addView(scrollView, scrollParams);
		
		listLayout = new LinearLayout(this.activity);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		// listLayout is the scroll view's single child; the next three build calls append to it in
		// call order.
		scrollView.addView(listLayout, FP, WC);
		
		// components
		addActionPanel();
		buildDetailSection();
		addInfoPanel();
		// The footer goes into contentLayout rather than listLayout, so it stays below the scroll
		// area instead of scrolling with it.
		addFooterPanel();
		// Must run last: it writes into iconView, titleView, infoView, sizeView and ratingBar,
		// which the build steps above create and which are still null before them.
		bindData();
	}
	
	/**
	 * Treats the size as K. Above 1024 it divides by 1024 and truncates to two decimals: 1536.7
	 * gives 150.07, then 150, then "1.5M", and 2048 gives "2.0M". Otherwise it rounds up, so 500.3
	 * gives "501K" and exactly 1024 stays "1024K".
	 */
	private String formatSize(float size) {
		if (size > 1024) {
			return ((int)(size / 1024 * 100) / 100f) + "M"; 
		} else {
			return (int)Math.ceil(size) + "K";
		}
	}
	
	
	private Bitmap unselectedDot;
	private Bitmap selectedDot;
	
	/**
	 * Creates and styles the gallery only on first use and reuses it afterwards; each call
	 * attaches it over the content and jumps to the given position.
	 */
	private void showGallery(final int position) {
		if (gallery == null) {
			gallery = new ImageGallery(activity, FP);
			gallery.setSpacing(10);
			gallery.setUnselectedAlpha(1.1f); // skip grey filter
			gallery.setBackgroundColor(0xd0000000);
			gallery.setPadding(0, Display.dp(activity, 10), 0, Display.dp(activity, 20));
			
			unselectedDot = ResourceUtil.getBitmap(activity, 18);
			selectedDot = ResourceUtil.getBitmap(activity, 19);
			gallery.setDotBitmaps(unselectedDot,
					selectedDot);
			// on gallery click
			gallery.setOnItemClickListener(new ItemClickListener(this));
		}

		// addView needs a detached view, and hideGallery removes the gallery again, so showing and
		// hiding have to alternate.
		addView(gallery, FP, FP);
		gallery.setFadingEdgeLength(0);
		
		// The adapter is built once from appInfo and reused, so reopening the gallery does not
		// rebuild it.
		if (galleryAdapter == null) {
			galleryAdapter = new GalleryAdapter(appInfo, activity);
		}
		gallery.setAdapter(galleryAdapter);
		// The selection is set after setAdapter because the position indexes into the adapter's
		// items.
		gallery.setSelection(position);
		expanded = true;
	}
	

	private void buildHeader() {
		
		// title bar
		RelativeLayout hostLayout = new RelativeLayout(activity);
		hostLayout.setBackgroundColor(Color.rgb(14, 167, 209));
		int headerHeight = Display.dp(activity, 45);
		contentLayout.addView(hostLayout, FP, headerHeight);

		TextView header = new TextView(activity);
		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(
				FP, WC);
		tparams.addRule(RelativeLayout.CENTER_VERTICAL);
		header.setTextColor(0xff6a6a6a);
		// The header shows appInfo.title, while the info row's titleView gets appInfo.name in
		// bindData.
		header.setText(appInfo.title);
		header.setTextSize(18);
		header.setSingleLine();
		header.setTextColor(Color.WHITE);
		header.setEllipsize(TextUtils.TruncateAt.END);
		header.setGravity(Gravity.CENTER);
		hostLayout.addView(header, tparams);

		// split line
		LinearLayout splitLayout = new LinearLayout(activity);
		splitLayout.setBackgroundColor(Color.rgb(5, 132, 159));
		contentLayout.addView(splitLayout, FP, 2);
	}

	private void buildInfoSection() {
		
		LinearLayout hostLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams hparams = new LinearLayout.LayoutParams(FP, WC);
		hparams.leftMargin = hparams.rightMargin = Display.dp(activity, 10);
		hparams.topMargin = hparams.bottomMargin = Display.dp(activity, 5);
		contentLayout.addView(hostLayout, hparams);
		
		/** icon */
		iconView = new ImageView(activity);
		// The drawable is set as the background, so any image later set on iconView draws over it.
		iconView.setBackgroundDrawable(ResourceUtil.getDrawable(activity,
				16));
		LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(
				Display.dp(activity, 60), Display.dp(activity, 60));
		int margin = Display.dp(activity, 5);
		iparams.bottomMargin = iparams.topMargin = iparams.rightMargin = iparams.leftMargin = margin;
		iparams.gravity = Gravity.CENTER_VERTICAL;
		hostLayout.addView(iconView, iparams);
		
		/** title */
		LinearLayout titleArea = new LinearLayout(activity);
		LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(WC, WC);
		tparams.weight = 1;
		titleArea.setOrientation(LinearLayout.VERTICAL);
		hostLayout.addView(titleArea, tparams);
		
		titleView = new TextView(activity);
		titleView.setTextSize(18);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(WC, WC);
		titleParams.bottomMargin = titleParams.leftMargin = Display.dp(activity, 5);
		titleArea.addView(titleView, titleParams);
		
		LinearLayout detailArea = new LinearLayout(activity);
		LinearLayout.LayoutParams dparams = new LinearLayout.LayoutParams(WC, WC);
		dparams.bottomMargin = dparams.leftMargin = Display.dp(activity, 5);
		titleArea.addView(detailArea, dparams);
		
		infoView = new TextView(activity);
		infoView.setTextColor(0xff6a6a6a);
		infoView.setTextSize(15);
		infoView.setPadding(0, 0, Display.dp(activity, 5), 0);
		detailArea.addView(infoView);
		
		sizeView = new TextView(activity);
		sizeView.setTextColor(0xff6a6a6a);
		sizeView.setTextSize(15);
		detailArea.addView(sizeView);
		
		// This row uses the alternate star drawables and is filled through updateRating.
		ratingBar = new RatingBar(activity, RatingBar.STYLE_ALT);
		LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(WC, WC);
		starParams.leftMargin = Display.dp(activity, 5);
		titleArea.addView(ratingBar, starParams);
		
		LinearLayout.LayoutParams rateParams = new LinearLayout.LayoutParams(WC, WC);
		rateParams.gravity = Gravity.CENTER_VERTICAL;
		// Only the widget's view joins the layout; ItemView forwards onPause and onResume to the
		// widget object itself.
		ratingWidget = new RatingWidget(activity, appInfo);
		hostLayout.addView(ratingWidget.getView(), rateParams);
		
		LinearLayout splitLayout = new LinearLayout(activity);
		splitLayout.setBackgroundColor(0x88888888);
		contentLayout.addView(splitLayout, FP, 2);
	}
	
	private void addActionPanel() {
		// actionBar is assigned here and used by onPause and onResume, so those work only after
		// construction.
		actionBar = new ActionBar(activity, appInfo);
		// Registers this view as the action bar's Selectable listener, whose selectGalleryItem
		// opens the gallery.
		actionBar.setSelectionListener(this);
		listLayout.addView(actionBar);
	}
	ActionBar actionBar;
	
	private void buildDetailSection() {

		LinearLayout hostLayout = new LinearLayout(activity);
		hostLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams hparams = new LinearLayout.LayoutParams(FP, WC);
		hparams.leftMargin = Display.dp(activity, 7);
		hparams.rightMargin = Display.dp(activity, 7);
		listLayout.addView(hostLayout, hparams);

		// left edge
		LinearLayout edgeView = new LinearLayout(activity);
		edgeView.setBackgroundColor(0x88888888);
		// One-pixel, full-height strips frame the white block on both sides; the same params
		// object serves both edges.
		LinearLayout.LayoutParams edgeParams = new LinearLayout.LayoutParams(1, FP);
		hostLayout.addView(edgeView, edgeParams);

		// detail host layout
		LinearLayout detailLayout = new LinearLayout(activity);
		detailLayout.setBackgroundColor(Color.WHITE);
		detailLayout.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 makes the detail block fill exactly the space between the two
		// edge strips.
		LinearLayout.LayoutParams dparams = new LinearLayout.LayoutParams(0, WC);
		dparams.weight = 1;
		hostLayout.addView(detailLayout, dparams);

		// right edge
		LinearLayout edgeView2 = new LinearLayout(activity);
		edgeView2.setBackgroundColor(0x88888888);
		hostLayout.addView(edgeView2, edgeParams);

		

		// gap
		LinearLayout gapView = new LinearLayout(activity);
		gapView.setBackgroundColor(0x88888888);
		detailLayout.addView(gapView, FP, 1);

		LinearLayout textLayout = new LinearLayout(activity);

		TextView text = new TextView(activity);
		int pwidth = Display.dp(activity, 15);
		int pheight = Display.dp(activity, 5);

		text.setPadding(pwidth, pheight, pwidth, pheight);
		text.setText(Strings.get(202));
		text.setTextSize(18);
		text.setTextColor(Color.BLACK);
		textLayout.addView(text);
		detailLayout.addView(textLayout, FP, WC);

		// gap2
		LinearLayout gapView2 = new LinearLayout(activity);
		gapView2.setBackgroundColor(Color.rgb(198, 198, 198));
		
		LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(FP, 2);
		splitParams.leftMargin = splitParams.rightMargin = Display.dp(activity, 15);
		detailLayout.addView(gapView2, splitParams);

		// description
		LinearLayout descLayout = new LinearLayout(activity);
		detailLayout.addView(descLayout, FP, WC);

		descriptionView = new TextView(activity);
		descriptionView.setTextSize(15);
		descriptionView.setLineSpacing(Display.dp(activity, 5), 1);
		descriptionView.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(FP, WC);
		descParams.topMargin = Display.dp(activity, 5);
		descParams.leftMargin = descParams.rightMargin = Display.dp(activity, 15);

		descLayout.addView(descriptionView, descParams);
		// The description starts limited to three lines; both toggle listeners registered below
		// receive this view and the expand arrow image.
		descriptionView.setMaxLines(3);

		// description
		descriptionView.setText(Display.formatText(appInfo.description));
		
		RelativeLayout expLayout = new RelativeLayout(activity);
		LinearLayout.LayoutParams eparams = new LinearLayout.LayoutParams(FP, WC);
		eparams.bottomMargin = Display.dp(activity, 7);
		detailLayout.addView(expLayout, eparams);
		
		ImageView expandView = new ImageView(activity);
		expandView.setImageDrawable(ResourceUtil.getDrawable(activity, 6));
		RelativeLayout.LayoutParams expParams = new RelativeLayout.LayoutParams(WC, WC);
		expParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		expParams.rightMargin = Display.dp(activity, 10);
		expLayout.addView(expandView, expParams);
		
		expandView.setOnClickListener(new ExpandToggleListener(this, expandView));
		descriptionView.setOnClickListener(new CollapseToggleListener(this, expandView));
		
		// gap3
		LinearLayout gapView3 = new LinearLayout(activity);
		gapView3.setBackgroundColor(0x88888888);
		detailLayout.addView(gapView3, FP, 1);
	}

	private void addInfoPanel() {
		infoPanel = new InfoPanel(activity, appInfo);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WC);
		params.leftMargin = Display.dp(activity, 7);
		params.rightMargin = Display.dp(activity, 7);
		params.bottomMargin = params.topMargin = Display.dp(activity, 5);
		listLayout.addView(infoPanel.getView(), params);
	}

	private void addFooterPanel() {
		// add footer
		footerPanel = new FooterPanel(activity, appInfo);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WC);
		params.gravity = Gravity.BOTTOM;
		contentLayout.addView(footerPanel, params);
	}

	private void bindData() {
		
		downloader.loadImage(iconView, appInfo.iconUrl, AppHelper.getIconPath(appInfo), null, 
				ImageType.Type_icon);
		
		setTitle(appInfo.name);
		
		// The info line shows the version string, and the size line shows formatSize's result.
		setInfo(appInfo.version);
		setSize(appInfo.size);
		
		updateRating(appInfo.rating);
	}
	
	/**
	 * Package-private so listeners in app.card can close the overlay. It also resumes the panels,
	 * which show again.
	 */
	final void hideGallery() {
		removeView(gallery);
		onResume();
		expanded = false;
	}
	
	/**
	 * Runs on page pause and deactivate.
	 */
	public void onPause() {
		ratingWidget.onPause();
		actionBar.onPause();
		footerPanel.onPause();
		infoPanel.onPause();
	}

	public void updateRating(float rating) {
		// RatingBar rebuilds its stars on each call, so the row can be refreshed at any time after
		// construction.
		ratingBar.setValue(rating);
	}

	@Override
	public void selectGalleryItem(int position) {
		// Opens the gallery overlay at the given image position.
		showGallery(position);
	}
	
	public void setSize(long size) {
		sizeView.setText(formatSize(size));
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void onResume() {
		ratingWidget.onResume();
		footerPanel.onResume();
		actionBar.onResume();
	}

	public void setInfo(String info) {
		infoView.setText(info);
	}

	/**
	 * Returns true only if the gallery was open and has just been closed, so the caller can tell
	 * whether the collapse did anything.
	 */
	public boolean collapseIfExpanded() {
		if (expanded) {
			hideGallery();
			return true;
		}
		return false;
	}
}
