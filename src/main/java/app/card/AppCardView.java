/*
 * Builds a horizontal app card in code: a 72dp square icon on the left, a weighted text column in
 * the middle holding a title, a detail and version line and a rating row, and a centred button on
 * the right. The constructor sets the background and padding and adds the icon. It then calls
 * buildTextSection and buildButtonSection, and that call order is the left-to-right order of the
 * children. Callers fill the card through setTitle, setDetail and the public view fields.
 */
package app.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.DrawableHelper;
import app.util.Display;
import app.util.ResourceUtil;

public class AppCardView extends LinearLayout {

	/**
	 * Short aliases for the two layout size constants used by the LayoutParams below.
	 */
	private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	private Context context;
	public TextView titleView, detailView, versionView;
	public ImageView iconView;
	public Button downloadButton;
	public FrameLayout buttonContainer;

	public AppCardView(Context context) {
		super(context);
		this.context = context;

		// The drawable is fetched by resource index and passed to DrawableHelper.applyColor along
		// with a white ColorDrawable before it is installed as the background.
		Drawable drawable = ResourceUtil.getDrawable(this.context, 33);
		DrawableHelper.applyColor(new ColorDrawable(Color.WHITE), drawable);
		setBackgroundDrawable(drawable);

		int vpad = Display.dp(this.context, 12);
		int hpad = Display.dp(this.context, 8);
		setPadding(hpad, vpad, hpad, vpad);

		// build icon
		iconView = new ImageView(context);
		// FIT_XY stretches the image to fill the fixed square set below, without keeping its
		// aspect ratio.
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);

		// size
		int size = Display.dp(this.context, 72);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,
				size);
		params.rightMargin = Display.dp(this.context, 5);
		params.gravity = Gravity.CENTER;

		addView(iconView, params);

		buildTextSection();
		buildButtonSection();
	}

	private void buildTextSection() {
		LinearLayout textLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WC, WC);
		params.leftMargin = Display.dp(context, 5);
		// Weight 1 gives the text column all the width the icon and button leave, which pushes the
		// button container to the right edge.
		params.weight = 1;
		addView(textLayout, params);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		params = new LinearLayout.LayoutParams(WC, WC);
		params.topMargin = params.bottomMargin = Display.dp(context, 5);

		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.WHITE);
		textLayout.addView(titleView, params);

		params = new LinearLayout.LayoutParams(WC, WC);
		params.topMargin = params.bottomMargin = Display.dp(context, 5);

		// The version row keeps LinearLayout's default horizontal orientation, so detailView and
		// versionView sit side by side, separated by the detail view's right margin.
		LinearLayout versionLayout = new LinearLayout(context);
		textLayout.addView(versionLayout, params);

		detailView = new TextView(context);
		detailView.setTextColor(Color.WHITE);

		params = new LinearLayout.LayoutParams(WC, WC);
		params.rightMargin = Display.dp(context, 5);
		versionLayout.addView(detailView, params);

		versionView = new TextView(context);
		versionView.setTextColor(Color.WHITE);
		versionLayout.addView(versionView);

		params = new LinearLayout.LayoutParams(WC, WC);
		params.topMargin = params.bottomMargin = Display.dp(context, 5);
		// The rating bar is held only in a local and set to 10, the top of its scale, so every
		// card shows five full stars.
		RatingBar ratingBar = new RatingBar(context, RatingBar.STYLE_DEFAULT);
		ratingBar.setValue(10);
		textLayout.addView(ratingBar, params);
	}

	private void buildButtonSection() {

		// The container fills the card's height, so the centred gravity on the button places it
		// midway vertically.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WC,
				FP);
		buttonContainer = new FrameLayout(context);
		addView(buttonContainer, params);

		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(WC, WC);
		buttonParams.leftMargin = Display.dp(context, 2);
		buttonParams.rightMargin = Display.dp(context, 2);
		buttonParams.gravity = Gravity.CENTER;

		downloadButton = new Button(context);
		int padding = Display.dp(context, 5);
		int ypadding = Display.dp(context, 3);
		downloadButton.setPadding(padding, ypadding, padding, ypadding);

		// Both minimums are cleared, the TextView one and the View one, so the button's height
		// comes from its text and the small padding rather than a default button height.
		downloadButton.setMinHeight(0);
		downloadButton.setMinimumHeight(0);
		downloadButton.setBackgroundDrawable(ResourceUtil.getDrawable(context, 1));
		downloadButton.setText("下载");

		downloadButton.setTextColor(Color.WHITE);
		downloadButton.setGravity(Gravity.CENTER);
		buttonContainer.addView(downloadButton, buttonParams);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setDetail(String detail) {
		detailView.setText(detail);
	}

}
