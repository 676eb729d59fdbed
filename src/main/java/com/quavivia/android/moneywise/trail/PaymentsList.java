/*
 * Shows one month of payments of a single type, credit or debit, taken from the launching intent.
 * They appear as an expandable list grouped by a stored preference, with a summed total beneath.
 * The month and year fields start at today's month and change through the previous and next
 * buttons or the date listener. Every change calls updateListContent, which rebuilds the
 * date-range query, the adapter and the total. A child row opens a context menu that either edits
 * the payment through AddPayment or deletes it, then refreshes the list and the home-screen
 * widgets. onResume runs the same refresh, so edits made on other screens show on return.
 */
package com.quavivia.android.moneywise.trail;

import android.app.DatePickerDialog;
import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorExpandableAdapterPaymentList;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

public class PaymentsList extends ExpandableListActivity {

	private SimpleCursorExpandableAdapterPaymentList adapter = null;

	private ExpandableListView listView;
	/**
	 * Columns requested from the content provider for the list cursor; updateListContent reads
	 * AMOUNT by name from this cursor, so AMOUNT must stay in the list for the total to work.
	 */
	public static final String[] PROJECTION = new String[] { Payment._ID, Payment.CONTACT_NAME, Payment.AMOUNT, Payment.CONTACT_ID, Payment.CATERGORY_ID,
			Payment.DESCRIPTION, Payment.TYPE, Payment.PAYMENT_DATE, Payment.PAYMENT_MODE, Payment.STATUS, Payment.SOURCE_ACCOUNT_ID, Payment.DESTINATION_ACCOUNT_ID };

	int paymentType;
	TextView summary;
	Button addNew;
	/**
	 * Grouping key used for sorting and grouping; onCreate replaces the initial value with
	 * Preferences.getGroupBy, and Utils.getPaymentOrderBy turns it into the sort clause.
	 */
	int orderType = Utils.GROUPBY_DATE;
	String orderBy = Payment.DEFAULT_SORT_ORDER;
	int year;

	TextView monthAndYear;
	Button previous;
	Button next;
	/**
	 * Zero-based month as Calendar uses it, 0 to 11, which is why previousMonth and nextMonth wrap
	 * at exactly those values.
	 */
	int month;
	Context context;

	/**
	 * Used by the month-only picker dialog; the chosen day is ignored and the list reloads for the
	 * picked year and month.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			PaymentsList.this.year = year;
			PaymentsList.this.month = monthOfYear;
			updateListContent();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_list_expandable);
		context = this;
		final Intent intent = getIntent();

		// Gives a base URI when the caller sent none, because queries, deletes and context-menu
		// intents all build on getIntent().getData().
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}

		// The type arrives as a string extra, as PaymentsListTab sends "" + Utils.CREDIT or DEBIT;
		// a missing, unparsable or other value shows a toast, calls finish() and returns.
		if(!intent.hasExtra(Utils.PAYMENT_TYPE_KEY) || intent.getStringExtra(Utils.PAYMENT_TYPE_KEY)==null ){
			// invalid payment type. Exit screen
			Toast.makeText(getBaseContext(), R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try{
			paymentType = Integer.parseInt(intent.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		}catch (NumberFormatException e) {
			Toast.makeText(getBaseContext(), R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (paymentType != Utils.DEBIT && paymentType != Utils.CREDIT) {
			// invalid payment type. Exit screen
			Toast.makeText(getBaseContext(), R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		addNew = (Button) findViewById(R.id.add_to_list);
		orderType = Preferences.getGroupBy(context);

		getResources();

		previous = (Button) findViewById(R.id.previous);
		next = (Button) findViewById(R.id.next);
		monthAndYear = (TextView) findViewById(R.id.dateView);
		summary = (TextView) findViewById(R.id.summary);
		// A DateSerializer built with no arguments supplies the starting month and year for the
		// first query.
		DateSerializer dateSerialiser = new DateSerializer();
		month = dateSerialiser.getMonth();
		year = dateSerialiser.getYear();
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				previousMonth();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextMonth();
			}

		});

		listView = getExpandableListView();
	
		listView.setOnCreateContextMenuListener(this);
		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(sage);
		listView.setDividerHeight(1);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			public void onGroupExpand(int groupPosition) {
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			public void onGroupCollapse(int groupPosition) {

			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// These three states cover every scroll state, so focus is requested from touch on
				// each scroll state change.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) { // 2 or 1 or 0
					listView.requestFocusFromTouch();
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			// A plain tap on a payment row opens the same context menu as a long press; returning
			// true marks the click as handled.
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				listView.showContextMenuForChild(v);
				return true;
			}
		});

		updateListContent();


	}
	/**
	 * Each non-null entry is a tab-separated record whose fifth field is the amount, counted as 0
	 * if it fails to parse, and whose sixth field must parse as an integer. total is not reset per
	 * group, so labels carry a running sum: groups A holding 10 and B holding 5 give "A\n10.0" and
	 * "B\n15.0".
	 */
	protected ArrayList<String> buildChartData(String[] groups, String data[][]) {
		ArrayList<String> series = new ArrayList<String>();
		double total = 0;
		for (int i = 0; i < groups.length; i++) {
			for (int j = 0; j < data[i].length; j++) {
				if (data[i][j] != null) {
					String splitted[] = data[i][j].split("\t");
					double amount = 0;
					Integer payMentType;
					try {
						amount = Double.parseDouble(splitted[4].trim());
					} catch (Exception e) {
					}
					payMentType = Integer.parseInt(splitted[5]);
					total = total + amount;
					
				}
			}
			series.add(groups[i] + "\n" + total);
		}
		return series;
	}

	protected void previousMonth() {
		// Stepping back from January (0) moves to December (11) of the previous year; other months
		// simply decrement.
		if (month == 0) {
			month = 11;
			year--;
		} else {
			month--;
		}
		updateListContent();
	}

	protected void nextMonth() {
		// Stepping forward from December (11) moves to January (0) of the next year.
		if (month == 11) {
			month = 0;
			year++;
		} else {
			month++;
		}
		updateListContent();
	}
	/**
	 * Builds a picker set to day 1 and tries to hide its day column by reaching, through
	 * reflection, the private fields named mDatePicker and then mDayPicker. If either field is not
	 * found nothing is hidden and the full picker shows; exceptions are only printed, and the
	 * dialog is shown in every case.
	 */
	private void createAndShowDialogWithoutDateField(final Context context, final DatePickerDialog.OnDateSetListener listener, final int year, final int month) {
		DatePickerDialog dialog = new DatePickerDialog(context, listener, year, month, 1);
		// hide the day picker through reflection
		try {
			final Field[] fields = dialog.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getName().equals("mDatePicker")) {
					field.setAccessible(true);
					final DatePicker datePicker = (DatePicker) field.get(dialog);
					final Field[] datePickerFields = field.getType().getDeclaredFields();
					for (Field datePickerField : datePickerFields) {
						if ("mDayPicker".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
							break;
						}
					}
				}
			}
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(context, R.string.datepicker_error, Toast.LENGTH_SHORT).show();
		dialog.show();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// The packed position holds type, group and child together; only the type decides whether
		// a menu is built.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// Only create a context menu for child items
		if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return;
		} else {
			getMenuInflater().inflate(R.menu.list_context_menu, menu);

			menu.setHeaderTitle("");

			// Append to the menu items for any other activities that can handle
			// this payment.
			Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
			// The alternative-category intent targets this payment's URI (list URI plus row id),
			// letting other activities that handle a single payment add their own menu items.
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, PaymentsList.class), null, intent, 0, null);

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			// Casts the incoming data object into the type for expandable list
			// objects.
			info = (ExpandableListView.ExpandableListContextMenuInfo) item
					.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// Appends the selected payment's ID to the URI sent with the incoming
			// Intent.
			Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

			// Edit passes the row id and payment type as strings to AddPayment. Delete removes the
			// row at the list URI plus id, then reloads the list and broadcasts a widget update.
			switch (item.getItemId()) {
			case R.id.context_edit:
				Intent activity = new Intent(getBaseContext(), AddPayment.class);
				activity.putExtra("_id", "" + info.id);
				activity.putExtra(Utils.PAYMENT_TYPE_KEY, "" + paymentType);
				startActivity(activity);
				return true;
			case R.id.context_delete:
				getContentResolver().delete(noteUri, null, null);
				updateListContent();
				updateWidget();
				return true;
			default:
				// If none of these, handle it the usual way.
				return super.onContextItemSelected(item);
			}
		}
		return false;
	}

	/**
	 * Resets the add button's label and click target for the current type, then queries this type
	 * plus account transfers dated in the selected month, rebinds the adapter and recomputes the
	 * total.
	 */
	public void updateListContent() {

		
		if (paymentType == Utils.CREDIT){
			addNew.setText(R.string.add_revenue);
		}else if (paymentType == Utils.DEBIT)
			addNew.setText(R.string.add_expenditure);
		addNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent activity = new Intent(getBaseContext(), AddPayment.class);
				activity.putExtra(Utils.PAYMENT_TYPE_KEY, "" + paymentType);
				startActivity(activity);

			}
		});
		DateSerializer startDate = new DateSerializer(year, month, 1, 0, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		// Last day of the selected month, e.g. month 3 gives 30 and month 1 gives 29 in a leap
		// year, and its 23:59, so the range covers the whole month.
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		DateSerializer endDate = new DateSerializer(year, month, maxDay, 23, 59);

		// Both date bounds are inclusive, and rows of type Utils.ACCOUNT_TRANSFER match under
		// either payment type, so transfers appear in both the income and the expense list.
		String where = " ( " + Payment.TYPE + " = " + paymentType + "  OR " + Payment.TYPE + " = " + Utils.ACCOUNT_TRANSFER + " ) " + " AND  " + Payment.PAYMENT_DATE + " >= " 
		+ startDate.getSerializedDate()+ " " + " AND  " + Payment.PAYMENT_DATE + " <= " + endDate.getSerializedDate() ;

		orderBy = Utils.getPaymentOrderBy(orderType);
		// managedQuery ties the cursor to this activity's lifecycle; the adapter copies its rows,
		// so it is released once the total below is summed.
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, where, null, orderBy);
	

		String contactName = Payment.CONTACT_NAME;
		String monthName = getResources().getString(Utils.getMonthName(month));
		monthAndYear.setText(monthName + " " + year);
		try {
			// An exception while building the adapter is swallowed, and the adapter field keeps
			// its previous value.
			setListAdapter(adapter = new SimpleCursorExpandableAdapterPaymentList(getBaseContext(), cursor, orderType));
		} catch (Exception e) {
		}
		// Adds AMOUNT over the rows of this list's own type, transfers left out; an empty month
		// sums to 0, and the summary is then cleared instead of showing a zero amount.
		cursor.moveToFirst();
		double sum = 0;
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.getInt(cursor.getColumnIndex(Payment.TYPE)) == paymentType)
				sum = sum + cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
			cursor.moveToNext();
		}
		stopManagingCursor(cursor);
		cursor.close();
		if (paymentType == Utils.CREDIT){
			summary.setTextColor(getResources().getColor(R.color.credit));
		}else if (paymentType == Utils.DEBIT){
			summary.setTextColor(getResources().getColor(R.color.debit));
		
		}
			
		String sumText = "" + Preferences.getFormattedCurrency(getBaseContext(), "" + sum);
		if (sum == 0) {
			summary.setText("");
		} else {
			summary.setText(sumText);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the refresh throws, a new PaymentsList is started with the same payment type and this
		// instance finishes.
		try {
			updateListContent();
		} catch (Exception e) {
			Intent list = new Intent(getBaseContext(), PaymentsList.class);
			list.putExtra(Utils.PAYMENT_TYPE_KEY, "" + paymentType);
			startActivity(list);
			finish();
		}
	}

	/**
	 * Broadcasts ACTION_APPWIDGET_UPDATE carrying the ids of every placed WidgetProvider widget,
	 * so each one redraws its totals after a delete.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Use an array and EXTRA_APPWIDGET_IDS instead of
		// AppWidgetManager.EXTRA_APPWIDGET_ID,
		// since it seems the onUpdate() is only fired on that:
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}
}
