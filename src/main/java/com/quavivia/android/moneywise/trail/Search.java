/*
 * Collects payment search filters (account, contact, category, date range, amount range and
 * keywords) and turns them into an SQL where clause that it hands to SearchResult. Account,
 * contact and category are picked from dialogs that list a content-provider cursor. The picked
 * row's id goes into accountId, contactId or categoryId, where 0 means "all". Dates come from
 * DatePickerDialogs that write into the start and end year/month/day fields, and amounts come back
 * from the Calculator activity through onActivityResult. searchPayments reads all of this shared
 * state only when the search button is pressed, so the filters can be set in any order.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterAccountList;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterCategoryList;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterContactList;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.tools.calc.Calculator;

import java.util.Calendar;

public class Search extends Activity
{
	private Resources resources;
	Context context;
	EditText accountName;
	ImageView accountIcon;
	EditText contactName;
	ImageView contactIcon;
	EditText categoryName;
	ImageView categoryIcon;
	EditText startDate;
	ImageView startDateIcon;
	EditText endDate;
	ImageView endDateIcon;
	EditText fromAmount;
	ImageView fromAmountIcon;
	EditText toAmount;
	ImageView toAmountIcon;
	EditText keywords;
	Button search;
	Cursor allAccountsCursor, allContactsCursor, allCategoriesCursor, allTemplateCursor;
	/**
	 * An id of 0 means no filter for that field. It is the starting value and is what the "all"
	 * buttons in the picker dialogs reset to, while a picked row stores its _id here.
	 */
	long accountId = 0, categoryId = 0, contactId = 0;
	/**
	 * startYear 0 means no start date has been chosen, and searchPayments then adds no lower date
	 * bound. Months here are 0-based, as Calendar and DatePicker supply them.
	 */
	int startYear = 0, startMonth = 0, startDay = 0;
	/**
	 * Filled with today's date at the end of onCreate, so an upper date bound exists from the
	 * start.
	 */
	int endYear, endMonth, endDay;
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		        //ads sdk is initialized
		    }
		});
		// Ad setup is wrapped so that any exception from it is only printed and the rest of
		// onCreate still builds the search form. The banner stays GONE until the listener reports
		// a loaded ad.
		try {
			// Hide the AdView initially
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);

			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Show the AdView when loaded
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					// Hide the AdView if there is an error
					mAdView.setVisibility(View.GONE);
				}
			});

			AdRequest adRequest = new AdRequest.Builder()
					.build();

			// Start loading ads
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			// Log the exception
			e.printStackTrace();
		}

		// context is kept as a field because the anonymous listeners and the picker dialogs below
		// need it after onCreate returns.
		resources = getResources();
		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.search);

		// The button with id style acts as a back button, shown and wired to finish() only when
		// the preference enables it.
		Button back = (Button) findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(context))
		{
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		else
			back.setVisibility(View.GONE);
		
		accountName = (EditText) findViewById(R.id.account_name);
		// Each filter field starts with its "all" label, which matches the initial id of 0.
		accountName.setText(R.string.all_accounts);
		accountIcon = (ImageView) findViewById(R.id.account_icon);
		
		contactName = (EditText) findViewById(R.id.contact_name);
		contactName.setText(R.string.all_contacts);
		contactIcon = (ImageView) findViewById(R.id.contact_icon);
		
		categoryName = (EditText) findViewById(R.id.category_name);
		categoryName.setText(R.string.all_categories);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
		
		startDate = (EditText) findViewById(R.id.start_date);
		startDateIcon = (ImageView) findViewById(R.id.start_date_icon);
		endDate = (EditText) findViewById(R.id.end_date);
		endDateIcon = (ImageView) findViewById(R.id.end_date_icon);
		
		fromAmount = (EditText) findViewById(R.id.from_amount);
		toAmount = (EditText) findViewById(R.id.to_amount);
		fromAmountIcon = (ImageView) findViewById(R.id.from_amount_icon);
		toAmountIcon = (ImageView) findViewById(R.id.to_amount_icon);
		keywords = (EditText) findViewById(R.id.keywords);
		search = (Button) findViewById(R.id.search);
		
		// The text field and its icon open the same picker, so both must be wired for every
		// filter.
		accountName.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showAccountsList();
			}
		});
		
		accountIcon.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				showAccountsList();
			}
		});
		
		categoryName.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showCategoriesList();
			}
		});
		
		categoryIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showCategoriesList();
			}
		});
		
		contactName.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showContactsList();
			}
		});
		
		contactIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showContactsList();
			}
		});
		
		// Only the amount icons open the calculator; the amount text fields themselves stay
		// directly editable.
		fromAmountIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showFromAmoutCalculator();
			}
		});
		
		toAmountIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showToAmoutCalculator();
			}
		});
		
		startDate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Before any start date is picked, the dialog opens on the current end date (today
				// by default) instead of year 0. For example, with the end date at 14 March the
				// first start picker opens on 14 March.
				if (startYear == 0)
					new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay).show();
				else
					new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay).show();
			}
		});
		
		startDateIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (startYear == 0)
					new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay).show();
				else
					new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay).show();
			}
		});
		
		endDate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();
			}
		});
		
		endDateIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();
			}
		});
		
		search.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				searchPayments();
			}
		});
		
		// The default end date is today. This must run after endDate is looked up, because
		// updateEndDate writes into that field.
		Calendar today = Calendar.getInstance();
		endYear = today.get(Calendar.YEAR);
		endMonth = today.get(Calendar.MONTH);
		endDay = today.get(Calendar.DAY_OF_MONTH);
		updateEndDate();
	}
	
	/**
	 * Stores the picked start date in the shared fields, which makes startYear non-zero so
	 * searchPayments adds a lower bound, then refreshes the shown text.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth)
		{
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			updateStartDate();

		}
	};
	
	/**
	 * Replaces the end date fields that onCreate defaulted to today and refreshes the shown text.
	 */
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth)
		{
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			updateEndDate();
		}
	};
	
	private void updateStartDate()
	{
		// The +1 turns the 0-based month into a 1-based one for formatting. For example, March
		// arrives as startMonth 2 and is passed as 3.
		String date = Preferences.getFormattedDate(context, startYear, startMonth + 1, startDay);
		startDate.setText(date);
	}
	
	private void updateEndDate()
	{
		String date = Preferences.getFormattedDate(context, endYear, endMonth + 1, endDay);
		endDate.setText(date);
	}
	
	private void showFromAmoutCalculator()
	{
		// Both calculator launches use the same request code. Only the extra key differs, and
		// onActivityResult tells the two fields apart by which key is present on the returned
		// Intent.
		Intent calc = new Intent(context, Calculator.class);
		calc.putExtra(Utils.CALC_FROM_PAYMENT, 1 );
		calc.putExtra("from_amount", 1);
		startActivityForResult(calc, Utils.CALC_REQUEST);
	}
	
	private void showToAmoutCalculator()
	{
		Intent calc = new Intent(context, Calculator.class);
		calc.putExtra(Utils.CALC_FROM_PAYMENT, 1 );
		calc.putExtra("to_amount", 1);
		startActivityForResult(calc, Utils.CALC_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Only a calculator response is handled. Its result is read as a String under "value" and
        // copied into whichever amount field is named by the returned extras; if both keys come
        // back, both fields get the value.
        if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
            Bundle extras = data.getExtras();
            String amount = (String) extras.get("value");
            if(data.hasExtra("to_amount"))
				toAmount.setText(amount);
            if(data.hasExtra("from_amount"))
				fromAmount.setText(amount);
        }
	}
	
	/**
	 * Shows the contacts in a dialog built from the shared list layout. Picking a row sets
	 * contactName and contactId, and the extra button resets them to "all contacts".
	 */
	protected void showContactsList()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list,(ViewGroup)findViewById(android.R.id.list));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		
		final Dialog dialog = builder.create();
		
		// Inside the dialog the back button only cancels the dialog and leaves the current filter
		// unchanged.
		Button back = (Button) layout.findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(context))
		{
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.cancel();
				}
			});
		}
		else
			back.setVisibility(View.GONE);
		
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		
		String[] from = new String[] { Contact.CONTACT_NAME };
		// The query is run again each time the dialog opens, so the list reflects the current
		// contacts. managedQuery ties the cursor to this activity's lifecycle, and the field is
		// replaced on every opening.
		allContactsCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, null, null, Contact.DEFAULT_SORT_ORDER);
		allContactsCursor.moveToFirst();
		SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapterContactList(this, R.layout.list_item, allContactsCursor, from, new int[] { android.R.id.text1,
				android.R.id.text2 });
		lv.setAdapter(cursorAdapter);
		lv.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		lv.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));
		// The click handler receives the row id and walks the cursor from its first row until _id
		// matches, then reads the name from that row. If no row matches, the filter stays as it
		// was, and the dialog is dismissed either way.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				// find contact by id
				allContactsCursor.moveToFirst();
				long curId;
				for (int i = 0; i < allContactsCursor.getCount(); i++)
				{
					curId = allContactsCursor.getLong(allContactsCursor.getColumnIndex("_id"));
					if (id == curId)
					{
						contactName.setText(allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
						contactId = curId;
						// Clears the selected state after the text is replaced, which only the
						// contact picker does.
						contactName.setSelected(false);
						break;
					}
					else
						allContactsCursor.moveToNext();
				}
				dialog.dismiss();
			}
		});
		TextView title = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.contact);
		
		// set "all contacts" button
		Button addToList = (Button) layout.findViewById(R.id.add_to_list);
		addToList.setText(R.string.all_contacts);
		addToList.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				contactName.setText(R.string.all_contacts);
				contactId = 0;
				dialog.dismiss();
			}
		});
		cursorAdapter.notifyDataSetChanged();
		dialog.show();
	}
	
	/**
	 * Same dialog flow as showContactsList, but over accounts. It sets accountName and accountId,
	 * and its extra button resets to "all accounts".
	 */
	protected void showAccountsList()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list,(ViewGroup)findViewById(android.R.id.list));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		
		final Dialog dialog = builder.create();
		
		Button back = (Button) layout.findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(context))
		{
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.cancel();
				}
			});
		}
		else
			back.setVisibility(View.GONE);
		
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		
		String[] from = new String[] { Account.ACCOUNT_NAME };
		// Fresh account query on each opening, sorted by the provider's default order.
		allAccountsCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER);
		allAccountsCursor.moveToFirst();
		SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapterAccountList(this, R.layout.list_item, allAccountsCursor, from, new int[] { android.R.id.text1,
				android.R.id.text2 });
		lv.setAdapter(cursorAdapter);
		lv.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		lv.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));
		// Matches the clicked id against _id by walking the account cursor from the first row,
		// then stores the name and id.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				// find account by id
				allAccountsCursor.moveToFirst();
				long curId;
				for (int i = 0; i < allAccountsCursor.getCount(); i++)
				{
					curId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
					if (id == curId)
					{
						accountName.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
						accountId = curId;
						break;
					}
					else
						allAccountsCursor.moveToNext();
				}
				dialog.dismiss();
			}
		});
		TextView title = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.accounts);
		
		// set "all accounts" button
		Button addToList = (Button) layout.findViewById(R.id.add_to_list);
		addToList.setText(R.string.all_accounts);
		addToList.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				accountName.setText(R.string.all_accounts);
				accountId = 0;
				dialog.dismiss();
			}
		});
		cursorAdapter.notifyDataSetChanged();
		dialog.show();
	}
	
	/**
	 * Same dialog flow again, over categories. It sets categoryName and categoryId, and its extra
	 * button resets to "all categories".
	 */
	protected void showCategoriesList()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list,(ViewGroup)findViewById(android.R.id.list));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		
		final Dialog dialog = builder.create();
		
		Button back = (Button) layout.findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(context))
		{
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.cancel();
				}
			});
		}
		else
			back.setVisibility(View.GONE);
		
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		
		String[] from = new String[] { Category.CATERGORY_NAME };
		allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();
		SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, allCategoriesCursor, from, new int[] { android.R.id.text1,
				android.R.id.text2 });
		lv.setAdapter(cursorAdapter);
		lv.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		lv.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				// find category by id
				allCategoriesCursor.moveToFirst();
				long curId;
				// Linear scan of the category cursor until the clicked id is found. Without a
				// match, categoryId keeps its earlier value.
				for (int i = 0; i < allCategoriesCursor.getCount(); i++)
				{
					curId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
					if (id == curId)
					{
						categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId = curId;
						break;
					}
					else
						allCategoriesCursor.moveToNext();
				}
				dialog.dismiss();
			}
		});
		TextView title = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.category);
		
		// set "all categories" button
		Button addToList = (Button) layout.findViewById(R.id.add_to_list);
		addToList.setText(R.string.all_categories);
		addToList.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				categoryName.setText(R.string.all_categories);
				categoryId = 0;
				dialog.dismiss();
			}
		});
		cursorAdapter.notifyDataSetChanged();
		dialog.show();
	}
	
	/**
	 * Builds the where clause piece by piece. where stays null until the first condition, and each
	 * later condition is joined with " AND ", so the order of the blocks only affects the text,
	 * not which rows match. Invalid amounts show a toast and stop the search.
	 */
	void searchPayments()
	{
		double fromAmt, toAmt;
		String where = null;
		// An account matches a payment through any of three columns, so payments where the account
		// is the source or destination are found too. For example, accountId 5 gives ( account = 5
		// OR source = 5 OR destination = 5 ).
		if(accountId > 0)
			where = " ( " + Payment.ACCOUNT_ID + " = " + accountId + " OR " + Payment.SOURCE_ACCOUNT_ID + " = " + accountId + " OR " + Payment.DESTINATION_ACCOUNT_ID + " = " + accountId + " ) ";
		if(contactId > 0)
		{
			if(where == null)
				where = Payment.CONTACT_ID + " = " + contactId;
			else
				where += " AND " + Payment.CONTACT_ID + " = " + contactId ;
		}
		if(categoryId > 0)
		{
			if(where == null)
				where = Payment.CATERGORY_ID + " = " + categoryId;
			else
				where += " AND " + Payment.CATERGORY_ID + " = " + categoryId;
		}
		if(startYear > 0)
		{
			// The start bound uses 00:00 and the end bound uses 23:59, so both chosen days are
			// included in full. The 0-based month is passed to DateSerializer as stored.
			DateSerializer startDate = new DateSerializer(startYear, startMonth, startDay, 0, 0);
			if(where == null)
				where = Payment.PAYMENT_DATE + " >= " + startDate.getSerializedDate();
			else
				where += " AND " + Payment.PAYMENT_DATE + " >= " + startDate.getSerializedDate();
		}
		// endYear is set to today in onCreate and only replaced by a picked date, so this upper
		// bound is part of every search.
		if(endYear > 0)
		{
			DateSerializer endDate = new DateSerializer(endYear, endMonth, endDay, 23, 59);
			if(where == null)
				where = Payment.PAYMENT_DATE + " <= " + endDate.getSerializedDate();
			else
				where += " AND " + Payment.PAYMENT_DATE + " <= " + endDate.getSerializedDate();
		}
		
		// The to-amount is checked first. Empty text adds nothing, while a negative or unparsable
		// value shows invalid_to_amount and returns without starting the search.
		String toAmountStr = toAmount.getText().toString().trim();
		try
		{
			if(toAmountStr.length() > 0)
			{
				toAmt = Double.parseDouble(toAmountStr);
				if(toAmt >= 0)
				{
					// The cast makes the amount column compare as a number. For example, "12.5"
					// becomes ( CAST(amount AS DOUBLE) <= 12.5 ).
					if(where == null)
						where = " ( CAST( " + Payment.AMOUNT + " AS DOUBLE ) <= " + toAmt + " ) ";
					else
						where +=  " AND ( CAST( " + Payment.AMOUNT + " AS DOUBLE ) <= "  + toAmt + " ) ";
				}
				else
				{
					Toast.makeText(context, R.string.invalid_to_amount, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		catch(Exception e)
		{
			Toast.makeText(context, R.string.invalid_to_amount, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Same rules for the lower bound: empty is skipped, and negative or unparsable input shows
		// invalid_from_amount and aborts. A lower bound of 0 is accepted and still adds a
		// condition.
		String fromAmountStr = fromAmount.getText().toString().trim();
		try
		{
			if(fromAmountStr.length() > 0)
			{
				fromAmt = Double.parseDouble(fromAmountStr);
				if(fromAmt >= 0)
				{
					if(where == null)
						where = " ( CAST( " + Payment.AMOUNT + " AS DOUBLE ) >= " + fromAmt + " ) ";
					else
						where += " AND ( CAST( " + Payment.AMOUNT + " AS DOUBLE ) " + " >= " + fromAmt + " ) ";
				}
				else
				{
					Toast.makeText(context, R.string.invalid_from_amount, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		catch(Exception e)
		{
			Toast.makeText(context, R.string.invalid_from_amount, Toast.LENGTH_SHORT).show();
			return;
		}
		// Keywords are matched as a substring of either the reference number or the description.
		// For example, rent becomes ( reference LIKE '%rent%' OR description LIKE '%rent%' ).
		String str = keywords.getText().toString().trim();
		if(str.length() > 0)
		{
			// escape single quotes for the SQL literal
			str = str.replaceAll("'", "''");
			if(where == null)
				where = "(" + Payment.REFERENCE_NUMBER + " LIKE '%" + str + "%' OR " + Payment.DESCRIPTION + " LIKE '%" + str + "%' )";
			else
				where += " AND (" + Payment.REFERENCE_NUMBER + " LIKE '%" + str + "%' OR " + Payment.DESCRIPTION + " LIKE '%" + str + "%')";
		}
		// Reached with where still null only if no condition was added; the search is then not
		// started.
		if(where == null)
		{
			Toast.makeText(context, R.string.no_search_criteria, Toast.LENGTH_SHORT).show();
			return;
		}
		// The finished clause goes to SearchResult as the "where" extra, together with the screen
		// title to show there.
		Intent searchResult = new Intent(getBaseContext(), SearchResult.class);
		searchResult.putExtra("where", "" + where);
		searchResult.putExtra("title", resources.getString(R.string.search));
		startActivity(searchResult);
	}
}
