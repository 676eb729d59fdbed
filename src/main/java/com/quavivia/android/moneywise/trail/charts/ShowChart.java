/*
 * Hosts two tabs, "Pie" and "Bar", which start PieChartActivity and BarChartActivity. Both get the
 * same "chart_data" list this activity received, plus an empty title. The incoming title goes in
 * the header, and a preference decides whether a back button is shown that closes this activity.
 * Each tab indicator is inflated from the custom_tab layout, and every tab button then gets the
 * same background drawable.
 */
package com.quavivia.android.moneywise.trail.charts;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.util.ArrayList;

public class ShowChart extends TabActivity {
	TabHost tabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charts_tab);

		Intent incomingIntent = getIntent();
		// With no data URI, the intent is pointed at the payments content URI.
		if (incomingIntent.getData() == null) {
			incomingIntent.setData(Payment.CONTENT_URI);
		}
		
		String title = incomingIntent.getStringExtra("title");
		
		// finish() does not end onCreate; without the extra the list below is null and setup
		// continues.
		if(!incomingIntent.hasExtra("chart_data"))
			finish();

		ArrayList<String> data_list = incomingIntent.getStringArrayListExtra("chart_data");

		final TextView titleView = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(titleView, this);
		titleView.setText(title);
		
		final Button back = (Button) findViewById(R.id.style);

		// The preference decides whether the back button is shown; when hidden, it takes no layout
		// space.
		if(Preferences.getIsShownBackButton(getBaseContext())) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else
			back.setVisibility(View.GONE);
		
		Resources res = getResources(); // Resource object to get Drawables
		tabHost = getTabHost(); // The activity TabHost

		LayoutInflater inflater = LayoutInflater.from(tabHost.getContext());
		// Each tab needs its own indicator view, since one view cannot be attached to two tabs.
		View tabIndicator = inflater.inflate(R.layout.custom_tab, null);
		TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.title);

		LayoutInflater inflater1 = LayoutInflater.from(tabHost.getContext());
		View tabIndicator1 = inflater1.inflate(R.layout.custom_tab, null);
		TextView tabTitle1 = (TextView) tabIndicator1.findViewById(R.id.title);

		// Create an Intent to launch an Activity for each tab
		Intent intent;
		TabHost.TabSpec spec;
		TabHost.TabSpec spec1;
		
		intent = new Intent().setClass(this, PieChartActivity.class);
		intent.putStringArrayListExtra("chart_data", data_list);
		// The child gets an empty title; only this activity's header shows the real one.
		intent.putExtra("title", "");
		spec = tabHost.newTabSpec("Pie").setIndicator(tabIndicator).setContent(intent);
		tabTitle.setText("Pie");

		intent = new Intent().setClass(this, BarChartActivity.class);
		intent.putStringArrayListExtra("chart_data", data_list);
		intent.putExtra("title", "");
		spec1 = tabHost.newTabSpec("Bar").setIndicator(tabIndicator1).setContent(intent);
		tabTitle1.setText("Bar");
	
		// Add the specs to the TabHost.
		tabHost.addTab(spec);
		tabHost.addTab(spec1);
		
        // This runs after both addTab calls, so the widget already holds one child view per tab.
        TabWidget widget = tabHost.getTabWidget();
        for (int i = 0; i < widget.getChildCount(); i++) {
            View v = widget.getChildAt(i);
            v.setBackgroundResource(R.drawable.tab_indicator_ab_example);
        }
	}
}
