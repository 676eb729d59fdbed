/*
 * Shows the budgets of one duration (daily, weekly, monthly, yearly or custom) as a list for a
 * chosen period. Previous and next buttons move that period, and a summary line shows total spent
 * against total budgeted. onCreate reads the duration from the launching intent, sets the period
 * to today and calls updateListContent; every navigation, delete and resume calls it again to
 * re-query, rebuild the adapter and recompute totals. The selected day lives in static fields
 * shared by all instances, while the duration is per instance. Tapping a row opens a context menu
 * titled with the budget's account, category or contact name.
 */
package com.quavivia.android.moneywise.trail;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterBudgetList;
import com.quavivia.android.moneywise.trail.add.AddBudget;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Budget;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;

/** Represents the budget tab in the budget page
 * 
 *
 */
public class BudgetList extends ListActivity 
{
	/**
	 * Launching intent; its data URI is the base queried for the list and the base for each row's
	 * URI in the context menu.
	 */
	Intent intent;
	private ListView listView;
	private SimpleCursorAdapter adapter;
	
	/**
	 * Columns loaded for every budget row; updateListContent and the context menu read AMOUNT,
	 * DURATION, TYPE and TYPE_ID from them by name.
	 */
	public static final String[] PROJECTION = new String[] 
         { 
			Budget._ID, 
			Budget.TYPE,
			Budget.TYPE_ID,
			Budget.AMOUNT,
			Budget.BUDGET_DESCRIPTION,
			Budget.DURATION,
			Budget.START_DATE,
			Budget.END_DATE
         };

	Button previous, next;
	TextView dateTextView;
	TextView overallSummary;
	/**
	 * Selected period as year, zero-based month (0 to 11, shown as month+1) and day; being static,
	 * all BudgetList instances share and overwrite one date, and each onCreate resets it to today.
	 */
	static int year, month, date;
	/**
	 * Period kind: 1 daily, 2 weekly, 3 monthly, 4 yearly, 5 custom; monthly is the default when
	 * the intent carries no duration.
	 */
	int budgetDuration = Utils.BUDGET_DURATION_MONTHLY;
	FrameLayout menuBar;
	View menuLine;
	
	/** Called when activity is created */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView ( R.layout.budget_list );  
        
        getBaseContext();
        
        // Tries to get item that the calling Activity has handed to us
        intent = getIntent();
        // Falls back to the budget content URI so later queries and the row URIs in the context
        // menu always have a base.
        if ( intent.getData () == null)
        {
        	intent.setData (Budget.CONTENT_URI);
        }
        
        listView = getListView();
        listView.setOnCreateContextMenuListener (this);
      
        
        ColorDrawable sage = new ColorDrawable( this.getResources().getColor(R.color.list_divider));
		listView.setDivider(sage);
		// Divider height is 8 passed through Utils.getDipsFromPixel with this context.
		listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));
		 
        menuBar = (FrameLayout) findViewById(R.id.menu);
        previous = (Button) findViewById (R.id.previous);
        next = (Button) findViewById (R.id.next);
        dateTextView = (TextView) findViewById ( R.id.dateView);
        overallSummary = (TextView) findViewById ( R.id.summary);
       
        // Every creation starts the period at today's date, replacing whatever another instance
        // left in the static fields.
        final DateSerializer date = new DateSerializer();
        month = date.getMonth();
        year = date.getYear();
        BudgetList.date = date.getDay();
        
        // The extra arrives as a string; a missing extra keeps 3 and an unparsable one such as "x"
        // resets it to 3, while "2" gives weekly.
        if(intent.hasExtra(Budget.DURATION))
        {
        	try
        	{
        		budgetDuration = (Integer.parseInt(intent.getStringExtra(Budget.DURATION)));
        	}
        	catch (Exception ex)
        	{
        		budgetDuration =Utils.BUDGET_DURATION_MONTHLY;
        	}
        }
        
        // Must run after the views and the duration are set, since it writes to dateTextView and
        // filters by budgetDuration.
        updateListContent();
        previous.setOnClickListener( new View.OnClickListener()
        {
			
			public void onClick(View view)
			{
				previousDate();
			}
        });
        
        next.setOnClickListener( new View.OnClickListener()
        {
			
			public void onClick(View view)
			{
				nextDate();
			}
        });
    }
    
    /**
     * Moves the selected date one period back and reloads; daily and weekly shift the serialized
     * date, monthly and yearly set the fields directly with the day pinned to 1, and any other
     * duration changes nothing but still reloads.
     */
    protected void previousDate()
    {
    	if(budgetDuration == Utils.BUDGET_DURATION_DAILY)
    	{
    		DateSerializer date = new DateSerializer(year, month, BudgetList.date, 0, 0);
    		// Steps back by 86400000 units of the serialized value and re-reads the fields, so
    		// month and year boundaries are handled by DateSerializer rather than by hand.
    		date = new DateSerializer(date.getSerializedDate()-86400000);
    		
    		year = date.getYear();
    		month = date.getMonth();
    		BudgetList.date = date.getDay();
    	}
    	else if(budgetDuration == Utils.BUDGET_DURATION_WEEKLY)
    	{
    		DateSerializer firstDate = new DateSerializer(year, month, BudgetList.date, 0, 0);
    		// 86400000*7 is computed in int as 604800000, below Integer.MAX_VALUE, so the product
    		// does not overflow before it is subtracted.
    		firstDate = new DateSerializer ( firstDate.getSerializedDate() - 86400000*7);
    		year = firstDate.getYear();
        	month = firstDate.getMonth();
        	BudgetList.date = firstDate.getDay();
    		
        	Log.i(getClass().getName(), "Inside Weekly prev " + BudgetList.date+ " - " + (month+1) + " - "+ year);
    		
    		
    	}
    	else if(budgetDuration == Utils.BUDGET_DURATION_MONTHLY)
    	{		
    		BudgetList.date = 1;		 
    		// Wraps January to December of the previous year, e.g. month 0 of 2020 becomes month
    		// 11 of 2019.
    		if(month == 0)
    		{
    			month = 11;
    			year -= 1;
    		}
    		else
    		{
    			month -= 1;
    		}
    	}
    	else if(budgetDuration == Utils.BUDGET_DURATION_YEARLY)
    	{
    		// Yearly changes the year and sets the day and month fields to fixed values; the
    		// yearly label shows only the year.
    		BudgetList.date = 1;
    		month = 1;
    		year -= 1;
    	}
    	
    	updateListContent();
    }
    
    /**
     * Mirror of previousDate moving one period forward, updating the static fields that every
     * instance shares.
     */
    protected void nextDate()
    {
    	if(budgetDuration == Utils.BUDGET_DURATION_DAILY)
    	{
    		DateSerializer date = new DateSerializer(year, month, BudgetList.date, 0, 0);
    		date = new DateSerializer(date.getSerializedDate()+86400000);
    		
    		year = date.getYear();
    		month = date.getMonth();
    		BudgetList.date = date.getDay();
    		
    	}
    	else if(budgetDuration == Utils.BUDGET_DURATION_WEEKLY)
    	{
    		DateSerializer firstDate = new DateSerializer(year, month, BudgetList.date, 0, 0);
    		firstDate = new DateSerializer ( firstDate.getSerializedDate() + 86400000*7);
    		year = firstDate.getYear();
        	month = firstDate.getMonth();
        	// In this branch date is the static field, since no local named date is declared here,
        	// unlike the daily branch above.
        	date = firstDate.getDay();
        	
        	Log.i(getClass().getName(), "Inside Weekly next " + date + " - " + (month+1) + " - "+ year);
    		
    	}    	
    	else if(budgetDuration == Utils.BUDGET_DURATION_MONTHLY)
    	{		
    		date = 1;		 
    		// Wraps December to January of the next year, e.g. month 11 of 2020 becomes month 0 of
    		// 2021.
    		if(month == 11)
    		{
    			month = 0;
    			year += 1;
    		}
    		else
    		{
    			month += 1;
    		}
    	}
    	else if(budgetDuration == Utils.BUDGET_DURATION_YEARLY)
    	{
    			date = 1;
    			month = 1;
    			year += 1;
    	}
    	
    	updateListContent();
    }
    
    @Override 
    protected void onListItemClick (ListView l, View v, int position, long id) 
    {
    	// A plain tap opens the same context menu as a long press, so every row action goes
    	// through onCreateContextMenu.
    	listView.showContextMenuForChild (v);
    }
    
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    
    	Cursor  cursor;
    	AdapterView.AdapterContextMenuInfo info;
    	// Menu info of another type carries no row position, so no menu is built.
    	try 
    	{
        	 info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        }
    	catch(ClassCastException e) 
    	{
            return;
        }

        // The adapter item is the cursor moved to the tapped row, so the column reads below refer
        // to that budget.
        cursor = (Cursor)getListAdapter().getItem(info.position);
       if (cursor == null) 
        {
    	   return;
        }
       
        MenuInflater inflater = getMenuInflater(); 
        inflater.inflate(R.menu.contact_context_menu, menu); 
        
        String name = "Budget" ;
        Cursor subCursor=null; 
        
       	// TYPE tells which table TYPE_ID points into: 1 account, 2 category, 3 contact; the
       	// matching row's name becomes the menu title, and any other type or a missing row keeps
       	// "Budget".
       	if ( cursor.getInt(cursor.getColumnIndex(Budget.TYPE)) == Utils.BUDGET_TYPE_ACCOUNT)
        {
        	String where = Account._ID  + " = " + cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
        	subCursor = managedQuery ( Account.CONTENT_URI, 
        			      AccountsList.PROJECTION,
        			      where,
        			      null, 
        			      Account.DEFAULT_SORT_ORDER);
        	// With zero rows the count check skips the name read, leaving the default title.
        	subCursor.moveToFirst();       
        	if(subCursor.getCount() > 0)
        	{
        		name = subCursor.getString(subCursor.getColumnIndex(Account.ACCOUNT_NAME));
        	}
        }
        else if ( cursor.getInt(cursor.getColumnIndex(Budget.TYPE)) == Utils.BUDGET_TYPE_CATEGORY)
        {
        	String where = Category._ID  + " = " + cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
        	subCursor = managedQuery ( Category.CONTENT_URI, 
        			CategoryList.PROJECTION,
        			where,
        			null, 
        			Category.DEFAULT_SORT_ORDER);
        	subCursor.moveToFirst();
        	if(subCursor.getCount() > 0)
        	{
        		name = subCursor.getString(subCursor.getColumnIndex(Category.CATERGORY_NAME));
        	}
        }
        
        else if ( cursor.getInt(cursor.getColumnIndex(Budget.TYPE)) == Utils.BUDGET_TYPE_CONTACT)
        {
        	String where = Contact._ID  + " = " + cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
        	subCursor = managedQuery ( Contact.CONTENT_URI, 
        			ContactsList.PROJECTION,
        			where,
        			null, 
        			Contact.DEFAULT_SORT_ORDER);
        	subCursor.moveToFirst();
        	if(subCursor.getCount() > 0)
        	{
        		name = subCursor.getString(subCursor.getColumnIndex(Contact.CONTACT_NAME));
        	}
        }

        menu.setHeaderTitle(name); 
	               
        // Append to the menu items for any other activities that can do stuff with it as well.  This does a query on the system for any activities that
        // implement the ALTERNATIVE_ACTION for our data, adding a menu item for each one that is found.
       
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
        // Adds menu items for any activities that declare the ALTERNATIVE category for this row's
        // URI, built from the list's data URI and the row id cast to int.
        intent.addCategory (Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions (Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName (this, BudgetList.class),  null, intent, 0, null);
    }
     
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	AdapterView.AdapterContextMenuInfo info;
    	Uri uri;
    	
    	try 
         {
         	 info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo ();
        } 
        catch (ClassCastException e) 
        {
            return false;
        }
        
        // Row URI used only by delete; edit and view transactions pass the raw id as a string
        // extra instead.
        uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId())
        {
	        case R.id.context_edit: 
	         {
	        	
	        	Intent intent = new Intent (getBaseContext(), AddBudget.class);
	        	// The id travels as a string extra under the Budget._ID key.
	        	intent.putExtra (Budget._ID, "" + info.id);
	        	startActivity ( intent );	    
	        	return true;
	     	}
	        
	        case R.id.context_delete: 
	        {
	        	// Deletes through the content resolver, then reloads so the list and the summary
	        	// totals drop the row at once.
	        	getContentResolver().delete(uri, null, null ); 
	         	updateListContent();
	                return true;
	            
	        }
	        
	        case R.id.context_view_trans:
	        {
	        
	        	// The row id is sent under the Budget.TYPE key and the serialized selected date
	        	// under CUSTOM_DATE, so the transactions screen gets this tab's current period.
	        	DateSerializer date = new DateSerializer(year, month, BudgetList.date, 0, 0);
	            Intent intent = new Intent (getBaseContext(), com.quavivia.android.moneywise.trail.ViewTransaction.class);
	            intent.putExtra(Budget.TYPE, "" + info.id);
	            intent.putExtra(Budget.CUSTOM_DATE, "" + date.getSerializedDate());
	            Log.i("TAG", "" + info.id);
	            startActivity ( intent );	  
	            return true;
	        }
        }
        
        
        // Unhandled items, including the alternative-intent entries, fall to the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * Sets the period label, limits the budgets to rows whose DURATION equals budgetDuration,
     * rebuilds the adapter with the shared date, and sums amounts and period spending into the
     * summary. A duration outside 1 to 5 leaves selection null, so every budget is listed.
     */
    void updateListContent()
    {
    	 String selection = null;

         if(budgetDuration == Utils.BUDGET_DURATION_DAILY)
         {
        	 dateTextView.setText(date + " - " + (month+1) + " - " +  year);
        	 selection = Budget.DURATION + " = " + Utils.BUDGET_DURATION_DAILY;
         }
         else if(budgetDuration == Utils.BUDGET_DURATION_WEEKLY)
         {
        	 selection = Budget.DURATION + " = " + Utils.BUDGET_DURATION_WEEKLY;
        	 
        	 // The label runs from the week's first date to six steps later, e.g. a first date of
        	 // day 3, month 2, 2021 shows "3 - 3 - 2021 to 9 - 3 - 2021".
        	 long day = Utils.getFirstDateOfWeek( year, month, date);
        	 
        	 DateSerializer firstDate = new DateSerializer(day);
        	 int fromYear = firstDate.getYear();
        	 int fromMonth = firstDate.getMonth();
        	 int fromDate = firstDate.getDay();
        	 
        	 firstDate = new DateSerializer ( firstDate.getSerializedDate() + 86400000*6);
        	 
        	 int toYear = firstDate.getYear();
        	 int toMonth = firstDate.getMonth();
        	 int toDate = firstDate.getDay();
        	 
        	 dateTextView.setText( fromDate  + " - " + (fromMonth + 1) + " - "  + fromYear + " to " + toDate + " - " + (toMonth + 1) + " - "  + toYear);
         }
         else if(budgetDuration == Utils.BUDGET_DURATION_MONTHLY)
         {
        	 selection = Budget.DURATION + " = " + Utils.BUDGET_DURATION_MONTHLY;
        	 
        	 String monthName = this.getResources().getString(Utils.getMonthName(month));
             dateTextView.setText(  monthName + " " + year);
         }
         else if(budgetDuration == Utils.BUDGET_DURATION_YEARLY)
         {
        	 selection = Budget.DURATION + " = " + Utils.BUDGET_DURATION_YEARLY;
        	 dateTextView.setText(  year + "");
         }
    	else if(budgetDuration == Utils.BUDGET_DURATION_CUSTOM)
    	 {
            selection = Budget.DURATION + " = " + Utils.BUDGET_DURATION_CUSTOM;
            // Custom durations collapse the previous/next bar by zeroing its height; budget_list
            // has no line under the bar, so menuLine stays null.
            menuBar.getLayoutParams().height = 0;
            if (menuLine != null)
                menuLine.getLayoutParams().width = 0;
    	 }
         
    	
    	
        // managedQuery ties the cursor to the activity lifecycle; every refresh makes a new one,
        // and the one it replaces is closed once the new adapter is set.
        Cursor replaced = adapter == null ? null : adapter.getCursor();
        Cursor  cursor = managedQuery ( getIntent().getData(), 
        								 PROJECTION, 
        								 selection, 
        								 null, 
        								 Budget.DEFAULT_SORT_ORDER);
    	
    	String[] dataColumns = { Budget.BUDGET_DESCRIPTION } ;
        // Two view ids are paired with one column; the adapter class is also given the selected
        // date for the rest of each row.
        int[] viewIDs = { android.R.id.text1, android.R.id.text2 };

        adapter = new SimpleCursorAdapterBudgetList(this, R.layout.budget_list_item, 
				cursor, dataColumns, viewIDs, year, month, date);
        
        double totalSpent = 0;
        double totalBudget = 0;

        // The local budgetDuration shadows the field and holds each row's own duration, which is
        // passed with the row's TYPE, TYPE_ID and the shared date to compute that row's spending.
        for(int i = 0; i < cursor.getCount(); i++)
        {
        	cursor.moveToPosition(i);
        	
        	double budget = cursor.getDouble(cursor.getColumnIndex(Budget.AMOUNT));
        	int  budgetDuration = cursor.getInt(cursor.getColumnIndex(Budget.DURATION));
        	double spent = DBProvider.getPeriodTotalExpenditure(getBaseContext(),
							cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID)), 
							budgetDuration,
							cursor.getInt( cursor.getColumnIndex(Budget.TYPE)), 
							year, month, date);
        	
        	totalBudget += budget;
        	totalSpent += spent;
        }
        
        // Totals become strings by concatenation, e.g. 150.0 and 500.0, then are formatted as
        // currency and shown as spent / budget.
        overallSummary.setText(Preferences.getFormattedCurrency(getBaseContext(), totalSpent+"" ) + " / " +
        		Preferences.getFormattedCurrency(getBaseContext(), totalBudget+""));
        
        
        // Replaces the previous adapter on every refresh.
        this.setListAdapter(adapter);
        if (replaced != null)
        {
        	stopManagingCursor(replaced);
        	replaced.close();
        }
        
        
    }

    /**
     * When the activity is resumed, repopulates the view as required.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
       // Reloads whenever the activity returns to the foreground, so budgets added, edited or
       // deleted elsewhere and new spending show up.
       updateListContent();
    }
   
}
