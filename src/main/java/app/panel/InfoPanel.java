/*
 * Wraps a vertical LinearLayout of three grey rows, for developer, version and update time. Each
 * row is its label prefix joined to the App field as it stands.
 */
package app.panel;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.App;
import app.util.Display;

/**
 * A white card with a row for each fact of the app.
 */
public class InfoPanel {

	private LinearLayout layout;

	public InfoPanel(Activity activity, App appInfo) {
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int pad = Display.dp(activity, 15);
		layout.setPadding(pad, Display.dp(activity, 5), pad, Display.dp(activity, 5));
		// A null field prints as the word null, since the strings are joined directly.
		String[] rows = { "开发者：" + appInfo.developer, "版本：" + appInfo.version,
				"更新时间：" + appInfo.updated };
		for (String row : rows) {
			TextView text = new TextView(activity);
			text.setTextSize(15);
			text.setTextColor(0xff6a6a6a);
			text.setText(row);
			layout.addView(text);
		}
	}

	public View getView() {
		return layout;
	}

	public void onPause() {
	}
}
