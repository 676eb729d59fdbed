/*
 * Shows the payments that match a selection clause handed in by the launching intent, as an
 * expandable list grouped by contact, category, date, mode or status. onCreate wires up the title
 * bar, the add and export buttons, and a quick-action popup that picks the grouping. Changing the
 * grouping, deleting a row and resuming the activity all re-query through updateListContent, which
 * builds a new adapter from a fresh cursor and switches the empty-state views. Child rows open a
 * context menu whose edit and delete actions use the row id appended to the intent's data URI.
 * Deleting a row also broadcasts widget updates.
 */
package com.quavivia.android.moneywise.trail;

import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorExpandableAdapterPaymentList;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.popupwindow.ActionItem;
import com.quavivia.android.moneywise.trail.popupwindow.QuickAction;

/**
 * Activity to show search result lists.
 *
 */
public class SearchResult extends ExpandableListActivity {
	private ExpandableListView listView;
	private BaseExpandableListAdapter adapter;
	Intent intent;
	/**
	 * Selection clause taken from the "where" extra. It is passed unchanged to every query and
	 * forwarded to Export, so both screens cover the same rows.
	 */
	String where = null;
	
	/**
	 * Overwritten from orderType on every updateListContent, so this default lasts only until the
	 * first query.
	 */
	String orderBy = Payment.DEFAULT_SORT_ORDER;
	// Group by: 1 contact, 2 category, 3 date, 4 mode, 5 status
	int orderType = Utils.GROUPBY_DATE;
	Context context;
	TextView noEntries;
	Button groupBy;
	int paymentType;
	Button export;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_list);
        context=getBaseContext();
        intent = getIntent();
        // Every query, edit or delete URI and alternative-action intent is built from
        // getIntent().getData(), so a missing data URI is replaced with the payments table URI
        // before any of them runs.
        if (intent.getData() == null) {
            intent.setData(Payment.CONTENT_URI);
        }
        
        //Set title font
        TextView title=(TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, getBaseContext());
        
        	//image button in title bar
			Button back = (Button) findViewById(R.id.style) ;
			// The back button appears only when the preference enables it. Otherwise GONE removes
			// it from the layout entirely.
			boolean backButton = Preferences.getIsShownBackButton(context);
			if (backButton){
				back.setBackgroundResource(R.drawable.back);
				back.setVisibility(View.VISIBLE);
				back.setOnClickListener(new View.OnClickListener() {

	                public void onClick(View v) {
	                	
	                	finish();
	                }

	            });
			}
			else {
				back.setVisibility(View.GONE);
			}
        
        // The title extra is read only together with "where". Without "where", finish() is
        // requested.
        if (intent.hasExtra("where")){
        	where=intent.getStringExtra("where");
        	
        	 ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        }
        else{
        	finish();
        }
        noEntries = (TextView) findViewById(R.id.no_entries);
        
        // The stored grouping preference replaces the field default. The popup handler below
        // changes only this field.
        orderType=Preferences.getGroupBy(context);
        Button add_revenue=(Button)findViewById(R.id.add_revenue);
        Button add_expenditure=(Button)findViewById(R.id.add_expenditure);
        
        export=(Button)findViewById(R.id.export);
        add_revenue.setText(R.string.add_revenue);
        add_expenditure.setText(R.string.add_expenditure);
        export.setText(R.string.export);
        
        add_revenue.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				Intent next = new Intent(getBaseContext(), AddPayment.class);
				// Both add buttons pass the payment type as a String (CREDIT+"" or DEBIT+""), so
				// AddPayment receives a String extra.
				next.putExtra(Utils.PAYMENT_TYPE_KEY,Utils.CREDIT+"");
				startActivity(next);
			}
        	
        });
        add_expenditure.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				Intent next = new Intent(getBaseContext(), AddPayment.class);
				next.putExtra(Utils.PAYMENT_TYPE_KEY,Utils.DEBIT+"");
				startActivity(next);
			}
        	
        });
        
        export.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				Intent next = new Intent(getBaseContext(), Export.class);
				next.putExtra("where",""+where);
				next.putExtra("title",getResources().getString(R.string.search));
				startActivity(next);
			}
        	
        });
        
        //GROUP BY LISTENER
        final Resources res = getResources();
		
		groupBy = (Button)findViewById(R.id.group_by);
		
		
		// These ids (1–5) are what onItemClick branches on, so they must match the GROUPBY choices
		// there. The popup order comes from the addActionItem calls: contact, category, date,
		// mode, status.
		final ActionItem category=new ActionItem(2,res.getString(R.string.category));
		final ActionItem contact=new ActionItem(1,res.getString(R.string.contact));
		final ActionItem date=new ActionItem(3,res.getString(R.string.date));
		final ActionItem mode=new ActionItem(4,res.getString(R.string.mode));
		final ActionItem status=new ActionItem(5,res.getString(R.string.status));
		
		
		final QuickAction quickAction = new QuickAction(this,1);
		
		quickAction.addActionItem(contact);
        quickAction.addActionItem(category);
        quickAction.addActionItem(date);
        quickAction.addActionItem(mode);
        quickAction.addActionItem(status);
		
		
        //setup the action item click listener
      	quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
      		public void onItemClick(QuickAction quickAction, int pos, int actionId) {						
      			ActionItem actionItem = quickAction.getActionItem(pos);
      			
      			//here we can filter which action item was clicked with pos or actionId parameter
      			if (actionId == 2) {
      				if (orderType!=Utils.GROUPBY_CATEGORY){
      	      			orderType=Utils.GROUPBY_CATEGORY;
      	      			updateListContent();
      	      		}
      			} else if (actionId == 1) {
      				if (orderType!=Utils.GROUPBY_CONTACT){
	      			orderType=Utils.GROUPBY_CONTACT;
	      			updateListContent();
	      		}
      			}else if (actionId == 3) {
      				if (orderType!=Utils.GROUPBY_DATE){
	      			orderType=Utils.GROUPBY_DATE;
	      			updateListContent();
	      		}
      			}else if (actionId == 4) {
      				if (orderType!=Utils.GROUPBY_PAYMENT_MODE){
	      			orderType=Utils.GROUPBY_PAYMENT_MODE;
	      			updateListContent();
	      		}
      			}else if (actionId == 5) {
      				if (orderType!=Utils.GROUPBY_PAYMENT_STATUS){
	      			orderType=Utils.GROUPBY_PAYMENT_STATUS;
	      			updateListContent();
	      		}
      			}else {
      				if (orderType!=Utils.GROUPBY_DATE){
	      			orderType=Utils.GROUPBY_DATE;
	      			updateListContent();
	      		}
      			}
      			
      			// The popup is dismissed after every click, whether or not the list was rebuilt.
      			quickAction.dismiss();
      		}
      	});
        
      	//setup on dismiss listener
      	quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
      		public void onDismiss() {
      			
      		}
      	});
      	
      	groupBy.setOnClickListener(new View.OnClickListener() {			
      	    public void onClick(View v) {
      	    	quickAction.show(v);
      	    }
      	});
        
       
        listView= getExpandableListView();
	    // Registering the activity lets onCreateContextMenu build the menu. The child click
	    // listener below opens that menu directly, so a plain tap on a payment acts like a long
	    // press.
	    listView.setOnCreateContextMenuListener(this);
	   
	   
	    ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
	    listView.setDivider(sage);
	    listView.setDividerHeight(1);
	    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	    	public void onGroupExpand(int i) {
	                
	    	}
	    	});
	    listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
	    	public void onGroupCollapse(int i) {
	                
	    	}
	    	});
	    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	
	                public boolean onChildClick(ExpandableListView parent, View v,int groupPosition,
					int childPosition, long id) {
	                	// Returning true marks the tap as consumed, so the list does no other
	                	// handling for it.
	                	listView.showContextMenuForChild(v);
	                	
	                	return true;
	                }
    			});
    	// onResume also calls updateListContent, so on first start the list is built twice: once
    	// here and once on resume.
    	updateListContent();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info;
        try {
            // If menuInfo is not an expandable-list info, no menu is shown.
            info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        
        int itemType = ExpandableListView.getPackedPositionType(info.packedPosition);
        
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
        
        // Only child rows, which are single payments, get a menu. Group headers and any other
        // position type return before inflation.
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            return;
        } 
        else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
        }
        else{
                return ;
        }
        getMenuInflater().inflate(R.menu.list_context_menu, menu);
        
        menu.setHeaderTitle("");
        
        // Append to the
        // menu items for any other activities that can do stuff with it
        // as well.  This does a query on the system for any activities that
        // implement the ALTERNATIVE_ACTION for our data, adding a menu item
        // for each one that is found.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // An extra item is added for each activity that declares CATEGORY_ALTERNATIVE handling for
        // this payment's URI.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
        	    new ComponentName(this, PaymentsList.class), null, intent, 0, null);
        
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info;
        
        try {
            info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            // Returning false lets other handlers process an item that did not come from the
            // expandable list.
            return false;
        }
        
        int itemType = ExpandableListView.getPackedPositionType(info.packedPosition);
        
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
        	 int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
             int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
             // info.id is the child row id supplied by the adapter. Appending it to the intent's
             // data URI addresses that single payment for the delete call.
             Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);
             
	       	    switch (item.getItemId()) {
	       	        case R.id.context_delete:
	       	        	// After the delete, the list is re-queried so the row disappears, and the
	       	        	// widgets are told to refresh so they reflect the change.
	       	        	getContentResolver().delete(uri, null, null);
	                	updateListContent();
	                	updateWidget();
	       	            return true;
	       	        
	       	        case R.id.context_edit:
	       	        	Intent next = new Intent(getBaseContext(), AddPayment.class);
	       			    // The row id is passed as a String, alongside the payment type extra.
	       			    next.putExtra("_id",""+info.id);
	       			    next.putExtra(Utils.PAYMENT_TYPE_KEY,""+paymentType);
	       			   
	       			    startActivity(next);
	       	            return true;
	
	       	   
	       	        default:
	       	            return super.onContextItemSelected(item);
	       	    }
	       } 
        
            // Group positions fall through to false and are not handled here.
            return false;
        }

    void updateListContent(){    	                                        	    	
    	// The sort order is derived from the current grouping so rows arrive already ordered by
    	// it. The adapter receives the same orderType to build its groups.
    	orderBy=Utils.getPaymentOrderBy(orderType);
    	Cursor cursor;
    	if (where == null){
    		cursor = managedQuery(getIntent().getData(), PaymentsList.PROJECTION, where, null, orderBy);	
    	}
    	else {
    		cursor = managedQuery(getIntent().getData(), PaymentsList.PROJECTION, where, null, orderBy);
    	}
    	
    	String[] from = new String[] {Payment.CONTACT_NAME};
	    
	    
  	    Context context = getBaseContext();
			        
  	   // A new adapter is created on every call and replaces the previous one via setListAdapter.
  	   adapter = new SimpleCursorExpandableAdapterPaymentList(
                   context, 
                   cursor,
                   orderType);
                  
                
       	    
       	    
       	 setListAdapter(adapter);
       	 
       	// The row count drives the empty state. Zero rows shows the no_result text and hides
       	// export and group-by with INVISIBLE, which keeps their layout space.
       	int c = cursor.getCount();
  	    
	    if (c >0){
			noEntries.setVisibility(View.GONE);
			export.setVisibility(View.VISIBLE);
			groupBy.setVisibility(View.VISIBLE);
		}
		else {
			noEntries.setText(R.string.no_result);
			noEntries.setVisibility(View.VISIBLE);
			export.setVisibility(View.INVISIBLE);
			groupBy.setVisibility(View.INVISIBLE);
		}
		// The adapter has copied the rows, so the cursor is released rather than kept managed.
		stopManagingCursor(cursor);
		cursor.close();
       	          
    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Re-querying here picks up payments added or edited in AddPayment screens started from
    	// this activity.
    	updateListContent();
    }

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to each of the two widget providers. Each broadcast carries
	 * the ids of all instances of that provider currently placed, so every one of them redraws.
	 */
	void updateWidget(){
		//For widget
		Intent i = new Intent(SearchResult.this,WidgetProvider.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(getApplication())
                        .getAppWidgetIds(new ComponentName(getApplication(),
                        		 WidgetProvider.class)));
        sendBroadcast(i);
        
      //For new widget 2
		Intent m = new Intent(SearchResult.this,WidgetProvider2.class);
        m.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        m.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(getApplication())
                        .getAppWidgetIds(new ComponentName(getApplication(),
                        		 WidgetProvider2.class)));
        sendBroadcast(m);
	}
	
}
