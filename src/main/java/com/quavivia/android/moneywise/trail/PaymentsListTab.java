/*
 * Hosts two tabs that each run PaymentsList with the payment type extra set to CREDIT (Income) or
 * DEBIT (Expense). Each tab has a custom header view, and its title color follows the selected
 * tab. The options menu shows the lock item only when a password is stored, and choosing it
 * finishes this activity. onResume saves the selected tab and rebuilds the whole screen through
 * onCreate, which restores that selection from currentTab.
 */
package com.quavivia.android.moneywise.trail;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.db.Budget;

public class PaymentsListTab extends TabActivity {
	/**
	 * Carries the selected tab across the rebuild in onResume; 0 selects Income on first launch.
	 */
	int currentTab = 0;
	TabHost tabHost;
	TextView incomeTitleview;
	TextView expenseTitleview;
	Resources resources;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payments_tab);
		final Intent oldIntent = getIntent();

		// Supplies a data URI for the options menu's alternative-intent query when the caller sent
		// none.
		if (oldIntent.getData() == null) {
			oldIntent.setData(Budget.CONTENT_URI);
		}
		
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		resources = getResources();
		tabHost = getTabHost();

	    
		View tabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
		incomeTitleview = (TextView) tabview.findViewById(R.id.title);
		
		View tabview2 = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
		expenseTitleview = (TextView) tabview2.findViewById(R.id.title);
		
		
		// The extra is sent as a string because PaymentsList reads it with getStringExtra and
		// Integer.parseInt.
		Intent intent = new Intent().setClass(this, PaymentsList.class);
		intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
		TabHost.TabSpec tab1Spec = tabHost.newTabSpec("Income").setIndicator(tabview).setContent(intent);
		incomeTitleview.setText("Income");

		// Do the same for the other tabs
		intent = new Intent().setClass(this, PaymentsList.class);
		intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
		TabHost.TabSpec tab2Spec = tabHost.newTabSpec("Expense").setIndicator(tabview2).setContent(intent);
		expenseTitleview.setText("Expense");

		tabHost.addTab(tab1Spec);
		tabHost.addTab(tab2Spec);
		TabWidget tabWidget = tabHost.getTabWidget();

		// Every tab header gets the same selector background.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_ab_example);
		}
		
		incomeTitleview.setTextColor(resources.getColor(R.color.tab_highlight));
		expenseTitleview.setTextColor(resources.getColor(R.color.tab_default));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabId) {
				// Index 0 is Income and 1 is Expense, matching the addTab order; this local
				// shadows the field, so the saved currentTab is not changed here.
				int currentTab = getTabHost().getCurrentTab();
				if (currentTab == 0) {
					incomeTitleview.setTextColor(resources.getColor(R.color.tab_highlight));
					expenseTitleview.setTextColor(resources.getColor(R.color.tab_default));
				} else if (currentTab == 1) {
					incomeTitleview.setTextColor(resources.getColor(R.color.tab_default));
					expenseTitleview.setTextColor(resources.getColor(R.color.tab_highlight));
				}
			}
		});

		tabHost.setCurrentTab(currentTab);

	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again on every open, so the lock item always matches
		// whether a password is currently stored.
		menu.clear();
		getMenuInflater().inflate(R.menu.main_options_menu, menu);
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, MainTabs.class), null, intent, 0, null);
		if (Preferences.getPassword(getBaseContext()) == null) {
			MenuItem lock = menu.findItem(R.id.menu_lock);
			lock.setEnabled(false);
			lock.setVisible(false);
		} else {
			MenuItem lock = menu.findItem(R.id.menu_lock);
			lock.setEnabled(true);
			lock.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			break;
		case R.id.menu_help:
			Intent help = new Intent(this, Help.class);
			startActivity(help);
			break;
		case R.id.menu_lock:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}
	@Override
	protected void onResume() {
		super.onResume();
		currentTab = tabHost.getCurrentTab();
		// Runs the full setup again; because currentTab was saved just before, setCurrentTab at
		// the end of onCreate reselects the tab the user left. The tabs' activities are removed
		// first, as a kept one stays in the old tab content and the new tab would show nothing.
		getLocalActivityManager().removeAllActivities();
		onCreate(null);
	}

	
}
