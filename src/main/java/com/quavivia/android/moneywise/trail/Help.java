/*
 * Shows one screen of HTML text, help or FAQ, chosen by the intent's "type" extra. The title and
 * the WebView content follow the same choice. A back button that finishes the activity appears
 * only when the preference for it is on.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the help text or the FAQ text, by the int extra "type" (HELP when absent).
 */
public class Help extends Activity {
	public static final int HELP = 1;
	public static final int FAQ = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);
		// Any value other than FAQ, including a missing extra or an unknown number such as 3,
		// shows help.
		boolean faq = getIntent().getIntExtra("type", HELP) == FAQ;

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(faq ? R.string.faq : R.string.help);
		Button back = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		WebView view = (WebView) findViewById(R.id.summary);
		// The string resource's text is handed to the WebView as HTML markup encoded in UTF-8.
		view.loadData(getString(faq ? R.string.faq_text : R.string.help_text), "text/html", "utf-8");
	}
}
