/*
 * Shows saved templates from the content provider as a list and lets the user add, edit or delete
 * them. onCreate points the intent at Template.CONTENT_URI when no data URI came in. It then
 * queries that URI with PROJECTION and binds the contact name to each row. Every later URI is
 * built from that same intent data. Tapping a row opens the context menu: edit starts AddTemplate
 * with the row id, and delete removes the row through the content resolver.
 */
package com.quavivia.android.moneywise.trail;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterTemplatesList;
import com.quavivia.android.moneywise.trail.add.AddTemplate;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.db.Template;

public class TemplateList extends ListActivity{
	/**
	 * Columns read for each template row. _id is required by the cursor adapter and gives the id
	 * used for item URIs, and CONTACT_NAME supplies the row text and the menu header.
	 */
	public static final String[] PROJECTION = new String[] {
									"_id",
									Template.CONTACT_NAME,
									Template.AMOUNT,
									Template.CONTACT_ID,
									Template.CATERGORY_ID,
									Template.DESCRIPTION,
									Template.PAYMENT_DATE,
	};
	int 			paymentType;
	private ListView listView;
	private SimpleCursorAdapter adapter;
	AdView 			mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		
		// Starts the ads SDK without waiting on it. The banner below stays hidden until an ad
		// loads and is hidden again on failure, and exceptions are only printed.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});
		
		try{
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}
				public void onAdFailedToLoad(int result){
					mAdView.setVisibility(View.GONE);
				}
			}); 
			AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest); 
			}catch(Exception e){
				e.printStackTrace();
			}
		
		Context context	= getBaseContext();
		Intent 	i				= getIntent();
		
        // Defaults the list source to all templates; the query, the context-menu intents and the
        // delete URI are all built from this intent data.
        if (i.getData() == null) 
            i.setData(Template.CONTENT_URI);
        
        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title,getBaseContext());
		title.setText(R.string.templates);
		Button style = (Button) findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(context))
		{
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}else
		{
			style.setVisibility(View.GONE);
		}
        
        //initializing template list
        this.listView 		= getListView();
       
        // Registers this activity to build the context menu for list rows.
        this.listView.setOnCreateContextMenuListener(this);
      //querying for values
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null,Payment.DEFAULT_SORT_ORDER);
				// Only the contact name is given as a bound column, for text1, while two view ids
				// are passed to the adapter. The cursor comes from managedQuery, so the activity
				// manages its lifecycle.
				String[] strings = new String[] {
						Template.CONTACT_NAME,
				};
				adapter = new SimpleCursorAdapterTemplatesList(this, R.layout.list_item,cursor, strings, new int [] {android.R.id.text1,android.R.id.text2});
				this.setListAdapter(adapter);
				ColorDrawable divcolor = new ColorDrawable(getResources().getColor(R.color.list_divider));
				listView.setDivider(divcolor);
				listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));
		//adding add button at bottom of screen
				Button add			= (Button) findViewById(R.id.add_to_list);
				add.setText(R.string.add_template);
				// Starts AddTemplate without an _id extra, unlike the edit action below.
				add.setOnClickListener	(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent intent = new Intent(getBaseContext(), AddTemplate.class);
						startActivity(intent);
						
					}
				});
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A plain tap opens the same context menu as a long press, so edit and delete are
		// reachable either way.
		listView.showContextMenuForChild(v);
	}
	
	/****************************************************************************
	 * For context menu
	 ****************************************************************************/
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		    // If the menu info is not adapter info, the menu is not for a list row and nothing is
		    // built.
		    AdapterView.AdapterContextMenuInfo info;
		    try {
		         info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    } catch (ClassCastException e) {
		        return;
		    }
		    // The adapter returns the cursor moved to the tapped row, which supplies the header
		    // text.
		    Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
	        if (cursor == null) {
	            return;
	        }
		    getMenuInflater().inflate(R.menu.list_context_menu, menu);
		   

		    // Setup the menu header
		    menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Template.CONTACT_NAME)));

		    // Append to the
		    // menu items for any other activities that can do stuff with it
		    // as well.  This does a query on the system for any activities that
		    // implement the ALTERNATIVE_ACTION for our data, adding a menu item
		    // for each one that is found.
		    Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(),
		                                    Integer.toString((int) info.id) ));
		    // Adds a menu item for each other activity that handles CATEGORY_ALTERNATIVE for this
		    // template's URI, which is the list URI plus the row id.
		    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		    menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
		            new ComponentName(this, TemplateList.class), null, intent, 0, null);
		}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info;
	    try {
	         info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    } catch (ClassCastException e) {
	        return false;
	    }

	    // URI of the chosen template: the list URI with the row id appended.
	    Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

	    switch (item.getItemId()) {
	        case R.id.context_edit:
	            // Launch activity to view/edit the currently selected item
	            Intent intent	= new Intent(getBaseContext(),AddTemplate.class);
	            // The id is passed as a string extra under _id.
	            intent.putExtra("_id", "" + info.id );
	            startActivity(intent);
	            return true;
	       
	        // Deletes the template row through the content resolver, using noteUri.
	        case R.id.context_delete:
	        //deleting selected template
	            getContentResolver().delete(noteUri, null, null);
	            return true;
	    }
	    // Other item ids, including the alternative entries, go to the default handling.
	    return super.onContextItemSelected(item);
	}
}
