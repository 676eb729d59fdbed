/*
 * Shows payments from the content provider in an expandable list, grouped by a chosen field and
 * narrowed by a SQL filter built in onCreate from the launching intent's extras: an account,
 * contact, category or budget id. onCreate only builds that filter and wires the buttons.
 * onResume, and each later change, runs updateListContent, which queries with the filter and
 * current grouping and swaps in a fresh adapter. Tapping or long-pressing a payment row opens a
 * context menu to edit it in AddPayment or delete it. A delete also requeries the list and
 * broadcasts updates to both home-screen widget providers.
 */
package com.quavivia.android.moneywise.trail;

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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorExpandableAdapterPaymentList;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Budget;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.popupwindow.ActionItem;
import com.quavivia.android.moneywise.trail.popupwindow.QuickAction;

import java.util.Calendar;

public class ViewTransaction extends ExpandableListActivity {

	/**
	 * Replaced by a new adapter on every updateListContent call rather than refreshed in place.
	 */
	private BaseExpandableListAdapter adapter;
	private ExpandableListView listView;
	TextView title;
	int paymentType;
	Context context;
	Button export;
	Button groupBy;
	/**
	 * SQL selection used by every query and handed to Export; null means no filter, so every
	 * payment under the data URI is listed.
	 */
	String where = null;
	String orderBy = Payment.DEFAULT_SORT_ORDER;
	/**
	 * Grouping key, one of the quick-action ids 1 to 5; onCreate replaces this default with the
	 * stored preference.
	 */
	int orderType = Utils.GROUPBY_DATE;
	Intent intent;
	/**
	 * Stays -22 unless an account extra or an account-type budget supplies an id.
	 */
	long accountId = -22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_trans_list);

		context = getBaseContext();
		intent = getIntent();
		// Without data the queries, the context menu and deletes would have no base URI, so the
		// payments URI is filled in.
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}

		title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());

		Button back = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		long id;

		// The four extras are checked in turn and each overwrites where and the title, so when
		// several are present the last one checked wins, with a found budget overriding the rest.
		if (intent.hasExtra(Payment.ACCOUNT_ID)) {
			try {
				// Matches payments that use the id as their own account or as either side of a
				// transfer, e.g. id 5 gives ( account = 5 OR source = 5 OR destination = 5 ).
				id = Long.parseLong(intent.getStringExtra(Payment.ACCOUNT_ID));
				where = " ( " + Payment.ACCOUNT_ID + " = " + id + " OR "
						+ Payment.SOURCE_ACCOUNT_ID + " = " + id + " OR "
						+ Payment.DESTINATION_ACCOUNT_ID + " = " + id + " ) ";
				accountId = id;
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), R.string.invalid_account,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			title.setText(intent.getStringExtra(Account.ACCOUNT_NAME) + " "
					+ getResources().getString(R.string.trans));
		}

		if (intent.hasExtra(Payment.CONTACT_ID)) {
			try {
				id = Long.parseLong(intent.getStringExtra(Payment.CONTACT_ID));
				where = Payment.CONTACT_ID + " = " + id;
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), R.string.invalid_contact,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			title.setText(intent.getStringExtra(Payment.CONTACT_NAME) + " "
					+ getResources().getString(R.string.trans));
		}

		if (intent.hasExtra(Payment.CATERGORY_ID)) {
			try {
				id = Long.parseLong(intent.getStringExtra(Payment.CATERGORY_ID));
				where = Payment.CATERGORY_ID + " = " + id;
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), R.string.invalid_category,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			title.setText(intent.getStringExtra(Category.CATERGORY_NAME) + " "
					+ getResources().getString(R.string.trans));
		}

		if (intent.hasExtra(Budget.TYPE)) {
			String whereBudget = null;

			try {
				// This extra carries a budget row id, which selects that single budget row.
				id = Long.parseLong(intent.getStringExtra(Budget.TYPE));
				whereBudget = "_id = " + id;
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), R.string.invalid_budget,
						Toast.LENGTH_SHORT).show();
				finish();
			}

			Cursor budgetCursor = managedQuery(Budget.CONTENT_URI,
					BudgetList.PROJECTION, whereBudget, null,
					Budget.DEFAULT_SORT_ORDER);

			int year = 0;
			int month = 0;
			int dayofmonth = 0;

			// The budget's reference day comes from the CUSTOM_DATE extra; if it is absent or not
			// a number, parsing throws and today's date is used instead.
			try {
				long date = Long.parseLong(intent.getStringExtra(Budget.CUSTOM_DATE));
				DateSerializer sdate = new DateSerializer(date);
				year = sdate.getYear();
				month = sdate.getMonth();
				dayofmonth = sdate.getDay();
				// when date can't be retrieved
			} catch (Exception e) {
				DateSerializer sdate = new DateSerializer();
				year = sdate.getYear();
				month = sdate.getMonth();
				dayofmonth = sdate.getDay();
			}
			// With no matching budget row, where keeps any earlier value and the title is left
			// unchanged.
			if (budgetCursor.getCount() > 0) {
				budgetCursor.moveToFirst();
				// typeId is the id of the account, category or contact the budget tracks, dur
				// picks the period and typeInt picks which of those three it targets; the filter
				// starts from debits only.
				long typeId = budgetCursor.getLong(budgetCursor
						.getColumnIndex(Budget.TYPE_ID));
				int dur = budgetCursor.getInt(budgetCursor
						.getColumnIndex(Budget.DURATION));
				int typeInt = budgetCursor.getInt(budgetCursor
						.getColumnIndex(Budget.TYPE));

				where = Payment.TYPE + " = " + Utils.DEBIT;

				/*
				 * If we are targeting an account below if condition adds
				 * transfers into an account budget
				 */
				if (typeInt == Utils.BUDGET_TYPE_ACCOUNT) {
					where = " ( " + Payment.TYPE + " = " + Utils.DEBIT
							+ " OR " + Payment.TYPE + " = "
							+ Utils.ACCOUNT_TRANSFER + " ) ";
					accountId = typeId;
				}

				// Each duration turns the reference day into an inclusive PAYMENT_DATE range from
				// 00:00 on the first day to 23:59 on the last; an unknown duration adds no date
				// bound.
				if (dur == Utils.BUDGET_DURATION_DAILY) {
					DateSerializer sdate = new DateSerializer(year, month,
							dayofmonth, 0, 0);
					DateSerializer edate = new DateSerializer(year, month,
							dayofmonth, 23, 59);
					where = where + "  AND  " + Payment.PAYMENT_DATE + " >= "
							+ sdate.getSerializedDate() + "  AND  "
							+ Payment.PAYMENT_DATE + " <= "
							+ edate.getSerializedDate();
				} else if (dur == Utils.BUDGET_DURATION_WEEKLY) {
					// The week's end is found by adding six days in milliseconds to its first day,
					// then rebuilt at 23:59 of that seventh day so the whole day is included.
					long firstDay = Utils.getFirstDateOfWeek(year, month,
							dayofmonth);
					DateSerializer sdate = new DateSerializer(firstDay);
					DateSerializer tmpDate = new DateSerializer(sdate.getSerializedDate()
							+ (1000L * 60 * 60 * 24 * 6));
					int yearTmp = tmpDate.getYear();
					int monthTmp = tmpDate.getMonth();
					int dayofmonthTmp = tmpDate.getDay();
					DateSerializer edate = new DateSerializer(yearTmp,
							monthTmp, dayofmonthTmp, 23, 59);
					where = where + "  AND  " + Payment.PAYMENT_DATE + " >= "
							+ sdate.getSerializedDate() + "  AND  "
							+ Payment.PAYMENT_DATE + " <= "
							+ edate.getSerializedDate();
				} else if (dur == Utils.BUDGET_DURATION_MONTHLY) {
					// Months here are zero-based, as Calendar expects (the yearly branch passes 0
					// and 11), so setting day 1 and asking for the actual maximum gives the
					// month's length, e.g. 29 for month 1 in a leap year or 30 for month 3.
					Calendar mycal = Calendar.getInstance();
					mycal.set(year, month, 1);
					int lastDay = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
					DateSerializer sdate = new DateSerializer(year, month, 1, 0,
							0);
					DateSerializer edate = new DateSerializer(year, month,
							lastDay, 23, 59);
					where = where + "  AND  " + Payment.PAYMENT_DATE + " >= "
							+ sdate.getSerializedDate() + "  AND  "
							+ Payment.PAYMENT_DATE + " <= "
							+ edate.getSerializedDate();
				} else if (dur == Utils.BUDGET_DURATION_YEARLY) {
					// The year runs from month 0 day 1 at 00:00 to month 11 day 31 at 23:59.
					DateSerializer sdate = new DateSerializer(year, 0, 1, 0, 0);
					DateSerializer edate = new DateSerializer(year, 11, 31, 23,
							59);
					where = where + "  AND  " + Payment.PAYMENT_DATE + " >= "
							+ sdate.getSerializedDate() + "  AND  "
							+ Payment.PAYMENT_DATE + " <= "
							+ edate.getSerializedDate();
				}

				// The target filter is ANDed on last; an account budget matches the account or a
				// transfer's source, not a transfer's destination.
				if (typeInt == Utils.BUDGET_TYPE_ACCOUNT) {
					where = where + " AND ( " + Payment.ACCOUNT_ID + " = "
							+ typeId + " OR " + Payment.SOURCE_ACCOUNT_ID
							+ " = " + typeId + " ) ";
					// The target id is also stored on the activity's own intent under the matching
					// extra key.
					intent.putExtra(Payment.ACCOUNT_ID, "" + typeId);
				} else if (typeInt == Utils.BUDGET_TYPE_CATEGORY) {
					where = where + " AND " + Payment.CATERGORY_ID + " = "
							+ typeId;
					intent.putExtra(Payment.CATERGORY_ID, "" + typeId);
				} else if (typeInt == Utils.BUDGET_TYPE_CONTACT) {
					where = where + " AND " + Payment.CONTACT_ID + " = "
							+ typeId;
					intent.putExtra(Payment.CONTACT_ID, "" + typeId);
				}
				title.setText(getResources().getString(R.string.budget) + " "
						+ getResources().getString(R.string.trans));
			}
			intent.removeExtra("_id");
		}

		// The stored grouping preference replaces the field's default before the first query in
		// onResume.
		orderType = Preferences.getGroupBy(context);

		export = (Button) findViewById(R.id.export);
		export.setText(R.string.export);
		export.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent next = new Intent(getBaseContext(), Export.class);
				// Export receives the same filter and the current title; a null where is sent as
				// the text null by the string concatenation.
				next.putExtra("where", "" + where);
				next.putExtra("title", title.getText().toString());
				startActivity(next);
			}
		});

		// Group by: 1 contact, 2 category, 3 date, 4 mode, 5 status
		groupBy = (Button) findViewById(R.id.group_by);
		// Each action id doubles as the orderType value, so a picked item maps straight to a
		// grouping.
		final QuickAction quickAction = new QuickAction(this, 1);
		quickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.contact)));
		quickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.category)));
		quickAction.addActionItem(new ActionItem(3, getResources().getString(R.string.date)));
		quickAction.addActionItem(new ActionItem(4, getResources().getString(R.string.mode)));
		quickAction.addActionItem(new ActionItem(5, getResources().getString(R.string.status)));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Choosing the current grouping skips the requery; a new choice lives only in
				// orderType, so the next onCreate reads the preference again.
				if (orderType != actionId) {
					orderType = actionId;
					updateListContent();
				}
				quickAction.dismiss();
			}
		});
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			public void onDismiss() {
			}
		});
		groupBy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				quickAction.show(v);
			}
		});

		listView = getExpandableListView();
		// Registering the activity routes long presses on rows to onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
			}
		});
		listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
			}
		});
		// A tap on a row opens the same edit/delete menu as a long press.
		listView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				listView.showContextMenuForChild(v);
				// Returning true marks the click as handled.
				return true;
			}
		});
		// onResume, which always follows, fills the list.
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		ExpandableListContextMenuInfo info;
		// Any other menu info type yields no menu.
		try {
			info = (ExpandableListContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		// Only child rows are payments; group headers get no menu.
		if (ExpandableListView.getPackedPositionType(info.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return;
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		menu.setHeaderTitle("");

		// The alternative-category intent carries the payment's URI, so addIntentOptions adds an
		// item for each activity that can handle that URI, alongside the inflated edit and delete
		// items.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(),
				Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, PaymentsList.class), null, intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		if (ExpandableListView.getPackedPositionType(info.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			return false;
		}
		// info.id is the row id the adapter reports for the child, appended to the base payments
		// URI to address that one payment.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_delete:
			// After a delete the list is requeried and both widget providers are told to refresh,
			// so neither keeps showing the removed payment.
			getContentResolver().delete(uri, null, null);
			updateListContent();
			updateWidget();
			return true;

		case R.id.context_edit:
			Intent next = new Intent(getBaseContext(), AddPayment.class);
			// AddPayment receives the payment id and payment type as strings.
			next.putExtra("_id", "" + info.id);
			next.putExtra(Utils.PAYMENT_TYPE_KEY, "" + paymentType);
			startActivity(next);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	void updateListContent() {
		// orderType both selects the SQL sort order and tells the adapter how to group rows, so
		// the two stay in step.
		orderBy = Utils.getPaymentOrderBy(orderType);
		Cursor cursor = managedQuery(getIntent().getData(), PaymentsList.PROJECTION, where, null, orderBy);

		adapter = new SimpleCursorExpandableAdapterPaymentList(getBaseContext(), cursor, orderType);
		setListAdapter(adapter);

		// With no rows there is nothing to export or group.
		if (cursor.getCount() > 0) {
			// INVISIBLE rather than GONE keeps the buttons' space in the layout.
			export.setVisibility(View.VISIBLE);
			groupBy.setVisibility(View.VISIBLE);
		} else {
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
		updateListContent();
	}

	void updateWidget() {
		// Each provider gets an update broadcast listing all of its placed widget ids, so every
		// instance redraws from the changed data; a provider with no placed widgets receives an
		// empty id array.
		Intent i = new Intent(ViewTransaction.this, WidgetProvider.class);
		i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
						new ComponentName(getApplication(), WidgetProvider.class)));
		sendBroadcast(i);

		Intent m = new Intent(ViewTransaction.this, WidgetProvider2.class);
		m.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		m.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
						new ComponentName(getApplication(), WidgetProvider2.class)));
		sendBroadcast(m);
	}
}
