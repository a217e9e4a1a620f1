/*
 * A single orange, centred TextView holding the rating followed by a suffix; the pause and resume
 * hooks do nothing.
 */
package app.panel;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.model.App;

/**
 * The app's rating as a score, beside the title.
 */
public class RatingWidget {

	private TextView scoreView;

	public RatingWidget(Activity activity, App appInfo) {
		scoreView = new TextView(activity);
		scoreView.setGravity(Gravity.CENTER);
		scoreView.setTextSize(22);
		scoreView.setTextColor(Color.rgb(255, 136, 0));
		// The float prints as Java writes it, so 8.5 stays 8.5 and 9 becomes 9.0 before the
		// suffix.
		scoreView.setText(appInfo.rating + "分");
	}

	public View getView() {
		return scoreView;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
