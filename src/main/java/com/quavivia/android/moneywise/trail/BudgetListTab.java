/*
 * Hosts the budget page as a tab bar whose tabs each run a BudgetList activity, choosing its
 * duration by a string extra ("1" daily through "4" yearly). onCreate also shows a one-button
 * message dialog when the intent carries a "message" extra. It wires the add button to open
 * AddBudget with the current tab's duration and recolours the tab titles whenever the selection
 * changes. onNewIntent swaps in the new intent and reruns onCreate, and the options menu offers
 * help, lock and about, showing lock only when a password is set.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.add.AddBudget;
import com.quavivia.android.moneywise.trail.db.Budget;

/**
 * Represents the  budget tab view page in the application
 * 
 *
 */

public class BudgetListTab extends TabActivity{
	/**
	 * Tab container; the add button and the tab-change listener both read its current index, which
	 * follows the order the tabs are added.
	 */
	TabHost tabHost;
	/**
	 * Title views of the four added tabs, kept as fields so the listener can recolour them.
	 */
	TextView dailyTitleview, weeklyTitleview, monthlyTitleview, yearlyTitleview;
	Resources resources;
	
    /** Called when activity is created */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_tab);        
        
        Intent intent = getIntent();
        // Ensures a data URI, which onPrepareOptionsMenu uses for its alternative-intent lookup.
        if ( intent.getData () == null)
        {
        	intent.setData(Budget.CONTENT_URI);
        }
        
        Utils.setTitleFont((TextView)findViewById(R.id.title), getBaseContext());
       
        
    	resources = getResources();
    	tabHost = getTabHost();
    	
    	// Each tab inflates its own custom_tab view, since a view can have only one parent and so
    	// can indicate only one tab.
    	View daily  = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        dailyTitleview = (TextView) daily.findViewById(R.id.title);
        
        View weekly  = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        weeklyTitleview = (TextView) weekly.findViewById(R.id.title);
        
        View monthly  = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        monthlyTitleview = (TextView) monthly.findViewById(R.id.title);
        
        View yearly  = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        yearlyTitleview = (TextView) yearly.findViewById(R.id.title);
        
        View custom  = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        TextView customTitleview = (TextView) custom.findViewById(R.id.title);
        
        // Shown only when a caller passes a "message" extra; the yes/no dialog layout is reused
        // with a single Close button.
        if(intent.hasExtra("message")){
        		final Dialog dialog = new Dialog(BudgetListTab.this, R.style.FullHeightDialog);
        		dialog.setContentView(R.layout.dialog);
        		dialog.setCancelable(true);

        		TextView title = (TextView) dialog.findViewById(R.id.title);
        		TextView body = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        		Button bYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        		Button bNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);
        		
        		title.setText(R.string.budget);
        		body.setText(intent.getStringExtra("message"));
        		bYes.setText(getResources().getString(R.string.close));
        		// Hiding No leaves Close and back-button cancelling, which setCancelable allows,
        		// as the ways to dismiss.
        		bNo.setVisibility(View.GONE);
        		
        		bYes.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
					}
        			});
        		
        		bNo.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						dialog.dismiss();
					}
        			});
        		
        	dialog.show();
        }

         // Durations are strings because BudgetList reads them with getStringExtra and
         // Integer.parseInt.
         Intent dailyIntent = new Intent().setClass(this, BudgetList.class);
         dailyIntent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_DAILY);
         
         TabHost.TabSpec dailyspec = tabHost
                 .newTabSpec("Daily")
                 .setIndicator(daily)
                 .setContent(dailyIntent);
         dailyTitleview.setText("Daily");
         
         Intent weeklyIntent = new Intent().setClass(this, BudgetList.class);
         weeklyIntent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_WEEKLY);
         final TabHost.TabSpec weeklyspec = tabHost
         		.newTabSpec ("Weekly")
         		.setIndicator(weekly)
         		.setContent(weeklyIntent);
         weeklyTitleview.setText("Weekly");
         
         Intent monthlyIntent = new Intent().setClass(this,  BudgetList.class);
         monthlyIntent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_MONTHLY);
         TabHost.TabSpec monthlyspec = tabHost 
         		  .newTabSpec("Monthly")
         		  .setIndicator(monthly)
         		  .setContent(monthlyIntent);
         monthlyTitleview.setText("Monthly");
         
         Intent yearlyIntent = new Intent().setClass(this,  BudgetList.class);
         yearlyIntent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_YEARLY);
         TabHost.TabSpec yearlyspec = tabHost 
         		  .newTabSpec("Yearly")
         		  .setIndicator(yearly)
         		  .setContent(yearlyIntent);
         yearlyTitleview.setText("Yearly");
         
         Intent customIntent = new Intent().setClass(this,  BudgetList.class);
         customIntent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_CUSTOM);
         tabHost 
         		  .newTabSpec("Custom")
         		  .setIndicator(custom)
         		  .setContent(customIntent);
         customTitleview.setText("Custom");
        
        
        // Adding order fixes the indices 0 daily, 1 weekly, 2 monthly, 3 yearly, which the add
        // button and the colour listener rely on.
        tabHost .addTab(dailyspec);
        tabHost .addTab(weeklyspec);
        tabHost .addTab(monthlyspec);
        tabHost .addTab(yearlyspec);
        
    	Button button = (Button)findViewById(R.id.add_to_list);
		button.setText(R.string.add_budget);
		button.setOnClickListener (new View.OnClickListener()
		{
			public void onClick (View v)
			{
				Intent intent = new Intent (getBaseContext(), AddBudget.class);
				// Sends the tab index plus one as the duration, e.g. the monthly tab at index 2
				// sends "3"; an index with no branch sends no duration extra.
				int currentTab = tabHost.getCurrentTab();
				if(currentTab == 0)
				{
					intent.putExtra (Budget.DURATION, ""+Utils.BUDGET_DURATION_DAILY);
				}
				else if(currentTab == 1)
				{
					intent.putExtra (Budget.DURATION, ""+Utils.BUDGET_DURATION_WEEKLY);
				}
				else if(currentTab == 2)
				{
					intent.putExtra (Budget.DURATION, ""+Utils.BUDGET_DURATION_MONTHLY);
				}
				else if(currentTab == 3)
				{
					intent.putExtra (Budget.DURATION, ""+Utils.BUDGET_DURATION_YEARLY);
				}
				else if(currentTab == 4)
				{
					intent.putExtra (Budget.DURATION, ""+Utils.BUDGET_DURATION_CUSTOM);
				}
				
				startActivity ( intent );
			}
		});

        // Applies the indicator background to every tab child the widget holds.
        TabWidget tabWidget = tabHost.getTabWidget();
        for(int i = 0; i < tabWidget.getChildCount(); i++){
        	tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_ab_example);
        }
        // Initial colours assume the daily tab at index 0 is selected when the page opens.
        dailyTitleview.setTextColor(resources.getColor(R.color.tab_highlight));
        weeklyTitleview.setTextColor(resources.getColor(R.color.tab_default));
        monthlyTitleview.setTextColor(resources.getColor(R.color.tab_default));
        yearlyTitleview.setTextColor(resources.getColor(R.color.tab_default));
        
  		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

		
		public void onTabChanged(String tabId) {
			// Highlights the selected tab's title and resets the other three; each branch sets all
			// four so no earlier highlight stays.
			int currentTab = tabHost.getCurrentTab();
			if(currentTab == 0){
				dailyTitleview.setTextColor(resources.getColor(R.color.tab_highlight));
				weeklyTitleview.setTextColor(resources.getColor(R.color.tab_default));
				monthlyTitleview.setTextColor(resources.getColor(R.color.tab_default));
				yearlyTitleview.setTextColor(resources.getColor(R.color.tab_default));
			}
			else if(currentTab == 1){
				dailyTitleview.setTextColor(resources.getColor(R.color.tab_default));
				weeklyTitleview.setTextColor(resources.getColor(R.color.tab_highlight));
				monthlyTitleview.setTextColor(resources.getColor(R.color.tab_default));
				yearlyTitleview.setTextColor(resources.getColor(R.color.tab_default));
			}
			else if(currentTab == 2)
			{
				dailyTitleview.setTextColor(resources.getColor(R.color.tab_default));
				weeklyTitleview.setTextColor(resources.getColor(R.color.tab_default));
				monthlyTitleview.setTextColor(resources.getColor(R.color.tab_highlight));
				yearlyTitleview.setTextColor(resources.getColor(R.color.tab_default));
			}
			else if(currentTab == 3)
			{
				dailyTitleview.setTextColor(resources.getColor(R.color.tab_default));
				weeklyTitleview.setTextColor(resources.getColor(R.color.tab_default));
				monthlyTitleview.setTextColor(resources.getColor(R.color.tab_default));
				yearlyTitleview.setTextColor(resources.getColor(R.color.tab_highlight));
			}
		}});
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
       // setIntent must precede onCreate so the rerun reads the new extras, such as a fresh
       // message; passing null means no saved state is restored.
       super.onNewIntent(intent);
       setIntent(intent);
       onCreate(null);
    } 
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// Cleared and reinflated each time the menu opens, so the lock item follows the current
    	// password setting.
    	menu.clear();
		getMenuInflater().inflate(R.menu.main_options_menu, menu);
	    
	    Intent intent = new Intent(null, getIntent().getData());
	    intent.addCategory (Intent.CATEGORY_ALTERNATIVE);
	
	    menu.addIntentOptions (Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName (this, MainTabs.class), 
									null, intent, 0, null);
	    
	    // Lock is shown and enabled only when Preferences.getPassword returns a non-null value.
	    if(Preferences.getPassword(getBaseContext()) == null){
			MenuItem item = menu.findItem(R.id.menu_lock);
			item.setEnabled(false);
			item.setVisible(false);
		}
		else{
			MenuItem item = menu.findItem(R.id.menu_lock);
			item.setEnabled(true);
			item.setVisible(true);
		}
		
	    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
    	switch (item.getItemId ()) 
    	
    	{
	        case R.id.menu_help: 
			{
				startActivity( new Intent(this,  com.quavivia.android.moneywise.trail.Help.class));
				return true;
			}
	        case R.id.menu_lock: 
			{
				// Lock simply finishes this activity.
				this.finish();
				return true;
			}
	        case R.id.menu_about: 
			{
				// About is consumed without any further action.
				return true;
			}
    	}
    	// Other items, including the alternative-intent entries, go to the default handling.
    	return super.onOptionsItemSelected(item);
    }
 }
