/*
 * Lists payment reminders from the content URI carried by the launching intent, falling back to
 * Reminder.CONTENT_URI when the intent has none. A tap or a long press on a row opens a context
 * menu whose title is the reminder's contact name. From that menu the user can edit the reminder
 * in AddReminder, delete it through the content resolver, or pick any alternative activity
 * registered for that reminder's URI. A button opens AddReminder to create a new reminder, and a
 * banner ad stays hidden unless an ad loads.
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
import android.view.MenuInflater;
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
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterReminderList;
import com.quavivia.android.moneywise.trail.add.AddReminder;
import com.quavivia.android.moneywise.trail.db.Reminder;

public class ReminderList extends ListActivity
{
	/**
	 * Columns read for each reminder row; "_id" comes first because cursor adapters need that
	 * column to supply row ids.
	 */
	public static final String[] PROJECTION = new String[] { "_id", Reminder.ACCOUNT_ID, Reminder.CONTACT_ID, Reminder.CATERGORY_ID, Reminder.CONTACT_NAME, Reminder.AMOUNT, Reminder.PAYMENT_MODE,
			Reminder.REMIND_BEFORE, Reminder.ADD_PAYMENT_BEFORE, Reminder.REMIND_TYPE, Reminder.PAYMENT_DATE, Reminder.DESCRIPTION, Reminder.IS_ADD_TO_PAYMENT, Reminder.REMINDER_DATE };

	private SimpleCursorAdapter adapter;
	int paymentType;
	private ListView listView;
	AdView mAdView ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		try {
			mAdView = (AdView) findViewById(R.id.adView);
			// The banner starts hidden and only the listener makes it visible, so no empty ad
			// space shows while an ad loads or after loading fails.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Context context = getBaseContext();
		final Intent intent = getIntent();
		if (intent.getData() == null)
		{
			// Filling in the default URI here matters because the query, the context menu's item
			// URIs and the delete all read getIntent().getData().
			intent.setData(Reminder.CONTENT_URI);
		}
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.reminder);
		Button viewButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context))
		{
			viewButton.setBackgroundResource(R.drawable.back);
			viewButton.setVisibility(View.VISIBLE);
			viewButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					finish();
				}
			});
		}
		else
		{
			viewButton.setVisibility(View.GONE);
		}
		listView = getListView();
		listView.setOnCreateContextMenuListener(this);
		// managedQuery ties the cursor to this activity's lifecycle and returns rows in
		// Reminder.DEFAULT_SORT_ORDER.
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null, Reminder.DEFAULT_SORT_ORDER);
		String[] dataColumns = { Reminder.CONTACT_NAME };
		int[] viewIDs = { android.R.id.text1, android.R.id.text2 };
		// The custom adapter receives CONTACT_NAME as its only mapped column and draws each row
		// with list_item.
		adapter = new SimpleCursorAdapterReminderList(this, R.layout.list_item, cursor, dataColumns, viewIDs);
		setListAdapter(adapter);
		ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(color);
		// The 8 passed here is converted by Utils.getDipsFromPixel before it is used as the
		// divider height.
		listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));
		Button addToList = (Button) findViewById(R.id.add_to_list);
		addToList.setText(R.string.add_reminder);
		addToList.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent i = new Intent(getBaseContext(), AddReminder.class);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// A plain tap opens the same context menu as a long press, so edit and delete are
		// reachable with a single tap.
		listView.showContextMenuForChild(view);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo t_menu)
	{
		AdapterView.AdapterContextMenuInfo info;
		try
		{
			// Menu info that is not an adapter entry leaves the menu empty and returns early.
			info = (AdapterView.AdapterContextMenuInfo) t_menu;
		}
		catch (ClassCastException e)
		{
			return;
		}
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null)
		{
			return;
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Reminder.CONTACT_NAME)));
		// Builds a URI for the chosen reminder, the list URI with its id appended, and adds as
		// extra menu items any activities that handle this URI under CATEGORY_ALTERNATIVE, with
		// TemplateList named as the caller.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		ComponentName callerName = new ComponentName(this,TemplateList.class);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, callerName, null, intent, 0, null);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info;
		try
		{
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException e)
		{
			return false;
		}
		// Per-row URI built from the list URI and the row id, used by the delete case.
		Uri todoUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
		switch (item.getItemId())
		{
		case R.id.context_edit:
			Intent i = new Intent(getBaseContext(), AddReminder.class);
			// AddReminder receives the id as a String extra under "_id", not as a long.
			i.putExtra("_id", "" + info.id);
			startActivity(i);
			return true;
		case R.id.context_delete:
			getContentResolver().delete(todoUri, null, null);
			return true;
		}
		// Items other than edit and delete, including the alternative-intent entries, go to the
		// default handling.
		return super.onContextItemSelected(item);
	}
}
