/*
 * Lists payment entries whose category id is 0 in an expandable list grouped by a chosen field,
 * and lets the user add, edit or delete them. onCreate defaults the intent's data URI to the
 * payment content URI and wires the add buttons, a group-by popup and child clicks. It then calls
 * updateListContent, which queries that URI with the current grouping and installs a new adapter.
 * The grouping held in orderType is shared state: the popup changes it, and updateListContent
 * turns it into the sort order. Deleting an entry from the context menu refreshes the list and
 * sends update broadcasts to both home-screen widget providers.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class UncategorizedList extends ExpandableListActivity {

	/**
	 * Sort clause passed to the query. It is recomputed from orderType on every updateListContent
	 * call, so this initial value is overwritten before it is used.
	 */
	String orderBy = Payment.DEFAULT_SORT_ORDER;
	/**
	 * Current grouping. onCreate replaces it with the stored group-by preference, and after that
	 * only the group-by popup changes it.
	 */
	int orderType = Utils.GROUPBY_DATE;
	int paymentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entries_list);

        Context mContext = getBaseContext();
        
        Intent intent = getIntent();
        // Every query, delete URI and alternative-action URI below is built from the intent's
        // data, so it gets a default here when the caller supplies none.
        if (intent.getData() == null) {
            intent.setData(Payment.CONTENT_URI);
        }

        TextView title = (TextView)findViewById(R.id.title);
        Utils.setTitleFont(title,getBaseContext());
        title.setText(R.string.uncategory);

       	final Button back = (Button)findViewById(R.id.style);
        if (com.quavivia.android.moneywise.trail.Preferences.getIsShownBackButton(getBaseContext())){
        	back.setBackgroundResource(R.drawable.back);
        	back.setVisibility(Button.VISIBLE);
        	back.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	finish();
	            }
	        });
        }
        else{
	        back.setVisibility(Button.GONE);
        }

        Button addRevenue = (Button)findViewById(R.id.add_revenue);
        Button addExpenditure = (Button)findViewById(R.id.add_expenditure);
        
        addRevenue.setText(R.string.add_revenue);
        addExpenditure.setText(R.string.add_expenditure);
        
        addRevenue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
          		Intent intent = new Intent(getBaseContext(),AddPayment.class);
          		// Both add buttons open AddPayment and differ only in the payment type extra,
          		// which is passed as a string.
          		intent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
          		startActivity(intent);
            }
        });
        
        addExpenditure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
         		Intent intent = new Intent(getBaseContext(),AddPayment.class);
        		intent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
         		startActivity(intent);
            }
        });
        
        //Initialize group-by options
        orderType = com.quavivia.android.moneywise.trail.Preferences.getGroupBy(mContext);
        
 		final Resources resource = this.getResources();
    	groupBy = (Button)findViewById(R.id.group_by);

        ActionItem cat = new ActionItem(2,resource.getString(R.string.category));
        ActionItem contact = new ActionItem(1,resource.getString(R.string.contact));
        ActionItem time = new ActionItem(3,resource.getString(R.string.date));
        ActionItem mode = new ActionItem(4,resource.getString(R.string.mode));
        ActionItem status = new ActionItem(5,resource.getString(R.string.status));
               
 		final QuickAction quickAction = new QuickAction(this,1);
 		
 		quickAction.addActionItem(contact);
    	quickAction.addActionItem(time);
    	quickAction.addActionItem(mode);
    	quickAction.addActionItem(status);
    	
    	quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction action, int pos, int actionId) {
				ActionItem actionItem = quickAction.getActionItem(pos);
				
		 		// Each branch requeries only when the chosen grouping differs from the current
		 		// one. For example, with date grouping active, picking Date (id 3) leaves the list
		 		// as it is, while picking Mode (id 4) switches to payment-mode grouping and
		 		// reloads. Unknown ids fall back to date grouping.
		 		if (actionId == 2) { //Category
		 			if (orderType != Utils.GROUPBY_CATEGORY) {
			 			orderType = Utils.GROUPBY_CATEGORY;
			 			updateListContent();		 				
		 			}
		 		}else if (actionId == 1) { //Contact
		 			if (orderType != Utils.GROUPBY_CONTACT) {
		 				orderType = Utils.GROUPBY_CONTACT;
			 			updateListContent();		 				
		 			}
		 		}else if (actionId == 3) { //Date
		 			if (orderType != Utils.GROUPBY_DATE) {
		 				orderType = Utils.GROUPBY_DATE;
			 			updateListContent();		 				
		 			}
		 		}else if (actionId == 4) { //Mode
		 			if (orderType != Utils.GROUPBY_PAYMENT_MODE) {
		 				orderType = Utils.GROUPBY_PAYMENT_MODE;
		 				updateListContent();		 				
		 			}
		 		}else if (actionId == 5) { //Status
		 			if (orderType != Utils.GROUPBY_PAYMENT_STATUS) {
		 				orderType = Utils.GROUPBY_PAYMENT_STATUS;
		 				updateListContent();		 				
		 			}
		 		}else{ //others default to date
		 			if (orderType != Utils.GROUPBY_DATE) {
		 				orderType = Utils.GROUPBY_DATE;
		 				updateListContent();		 				
		 			}
		 		}
				
				// The popup is dismissed after every pick, including picks that change nothing.
				quickAction.dismiss();
			}
		});
    	
    	quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
			}
		});

    	groupBy.setOnClickListener(new View.OnClickListener() { 			
			@Override
			public void onClick(View v) {
				// The popup is anchored to the tapped group-by button.
				quickAction.show(v);				
			}
		});
    	

        listView = getExpandableListView();
        listView.setOnCreateContextMenuListener(this);
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        
        ColorDrawable d = new ColorDrawable(getResources().getColor(R.color.list_divider)); 
        listView.setDivider(d);        
        listView.setDividerHeight(1);

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {            
			public void onGroupExpand(int groupPosition) {
			}
        });
        
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){ 			
			public void onGroupCollapse(int groupPosition) {
			}
        });
        
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(
					ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// A tap on an entry opens the same context menu as a long press; returning true
				// marks the click as handled.
				listView.showContextMenuForChild(v);
				
				return true;
			}        	
        });
        
        updateListContent();
    }

    void updateListContent() {
		// orderType decides both the sort order here and, passed to the adapter, how rows are
		// grouped.
		orderBy = Utils.getPaymentOrderBy(orderType);
		// Restricts the query to rows whose category id column is 0, which is what limits this
		// list to uncategorized entries.
		String selection = Payment.CATERGORY_ID + " = 0 ";
        // managedQuery ties the cursor to this activity's lifecycle; the adapter copies its rows,
        // so it is released at the end of this method.
        Cursor cursor = managedQuery(getIntent().getData(), PaymentsList.PROJECTION, selection, null, orderBy);

		adapter = new SimpleCursorExpandableAdapterPaymentList(
                getBaseContext(),                            
                cursor, orderType);
        
		setListAdapter(adapter);
        
        // The group-by button is offered only when the query returned at least one row.
        if (cursor.getCount() > 0){
        	groupBy.setVisibility(Button.VISIBLE);
        }
        else{
        	groupBy.setVisibility(Button.GONE);
        }
        // The cursor is unmanaged before it is closed, so the activity no longer tracks it for its
        // own lifecycle handling.
        stopManagingCursor(cursor);
        cursor.close();
    }

	private ExpandableListView listView;
	private BaseExpandableListAdapter adapter;
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info;
        try {
             // Menus from views other than the expandable list carry a different info type; the
             // failed cast then leaves the menu empty.
             info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {            
            return;
        }

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
        
        // Group header rows get no menu; only child rows do.
        if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return;
        }
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_context_menu, menu);

        menu.setHeaderTitle("");
        
        // Offer alternative actions for the selected entry
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                Integer.toString((int) info.id)));
        // The alternative category lets addIntentOptions add a menu item for each activity that
        // declares it can act on this entry's URI, alongside the items inflated from the menu
        // resource.
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, PaymentsList.class), null, intent, 0, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info;
        try {
             info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

        // Selections on group rows are reported as not handled.
        if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD){
        	return false;
        }

    	// The entry URI is the list's data URI with the row id appended; for id 7 it is the data
    	// URI followed by /7.
    	Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId()) {
            case R.id.context_edit:
         		Intent intent = new Intent(getBaseContext(),AddPayment.class);
        		// The entry id and payment type go to AddPayment as string extras, with the id
        		// under the key _id.
        		intent.putExtra("_id", info.id + "");
        		intent.putExtra(Utils.PAYMENT_TYPE_KEY, paymentType + "");
         		startActivity(intent);
                return true;

            case R.id.context_delete:
                // The list is requeried after the delete so the removed entry disappears, and the
                // widgets are then told to update so they reflect the change.
                getContentResolver().delete(uri, null, null);
                updateListContent();
                updateWidget();
                return true;
        }

        return super.onContextItemSelected(item);
    }

    Button groupBy;
	@Override
	protected void onResume() {
		super.onResume();
		// Requerying on each resume picks up entries that were added or edited in AddPayment while
		// this screen was in the background.
		updateListContent();
	}
	
	/**
	 * Sends one ACTION_APPWIDGET_UPDATE broadcast to each of the two widget provider classes. Each
	 * broadcast carries all widget ids currently placed for that provider, so the provider's
	 * update handling runs for each of them. If no widgets are placed, the id array is empty.
	 */
	void updateWidget() {
    	int[] ids;
    	
    	//updating the appwidget1
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);          
        ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent); 
        
    	//updating the appwidget2
        Intent intent2 = new Intent(this, WidgetProvider2.class);
        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);          
        ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider2.class));
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent2);	                
	}
}
