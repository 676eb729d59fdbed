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

	private BaseExpandableListAdapter adapter;
	private ExpandableListView listView;
	TextView title;
	int paymentType;
	Context context;
	Button export;
	Button groupBy;
	String where = null;
	String orderBy = Payment.DEFAULT_SORT_ORDER;
	int orderType = 3;
	Intent intent;
	long accountId = -22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_trans_list);

		context = getBaseContext();
		intent = getIntent();
		// Without a data URI the intent defaults to the payment content URI.
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}

		title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());

		Button back = (Button) findViewById(R.id.style);
		// The back button is shown only when the preference asks for it; otherwise it is removed
		// from the layout.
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

		// Account ids are passed as strings. A value that is not a number shows a message and
		// finishes the activity, but the rest of onCreate still runs, so where keeps its earlier
		// value.
		if (intent.hasExtra(Payment.ACCOUNT_ID)) {
			try {
				id = Long.parseLong(intent.getStringExtra(Payment.ACCOUNT_ID));
				where = " ( " + Payment.ACCOUNT_ID + " = " + id + " OR "
						+ Payment.SOURCE_ACCOUNT_ID + " = " + id + " OR "
						+ Payment.DESTINATION_ACCOUNT_ID + " = " + id + " ) ";
				// accountId stays at -22 unless an account filter or an account budget sets it.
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

		// Each extra that is present replaces the filter built before it, so a category extra
		// overrides a contact or account filter and only the last matching block decides the
		// title.
		if (intent.hasExtra(Payment.CATERGORY_ID)) {
			try {
				id = Long.parseLong(intent.getStringExtra(Payment.CATERGORY_ID));
				where = Payment.CATERGORY_ID + " = " + id;
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), R.string.invalid_contact,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			title.setText(intent.getStringExtra(Category.CATERGORY_NAME) + " "
					+ getResources().getString(R.string.trans));
		}

		if (intent.hasExtra(Budget.TYPE)) {
			String whereBudget = null;

			try {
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

			// When the custom date is missing or not a number, the budget window falls back to the
			// current date.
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
			// An unknown budget id returns no rows; the filter and title then stay as the earlier
			// extras set them.
			if (budgetCursor.getCount() > 0) {
				budgetCursor.moveToFirst();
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
				if (typeInt == 1) {
					where = " ( " + Payment.TYPE + " = " + Utils.DEBIT
							+ " OR " + Payment.TYPE + " = "
							+ Utils.ACCOUNT_TRANSFER + " ) ";
					accountId = typeId;
				}

				// Duration 1 covers one calendar day, from 00:00 to 23:59 on the chosen date.
				if (dur == 1) {
					DateSerializer sdate = new DateSerializer(year, month,
							dayofmonth, 0, 0);
					DateSerializer edate = new DateSerializer(year, month,
							dayofmonth, 23, 59);
					where = where + "  AND  " + Payment.PAYMENT_DATE + " >= "
							+ sdate.getSerializedDate() + "  AND  "
							+ Payment.PAYMENT_DATE + " <= "
							+ edate.getSerializedDate();
				} else if (dur == 2) {
					// Duration 2 covers seven days starting at the first day of the week; the end
					// is six days of milliseconds later (6 * 86,400,000 = 518,400,000) and is then
					// pinned to 23:59 that day.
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
				} else if (dur == 3) {
					// Duration 3 covers the whole month; getActualMaximum gives its real length,
					// for example 29 for February in a leap year, 31 for January.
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
				} else if (dur == 4) {
					// Duration 4 covers the year. Months here are zero-based, so 0 is January and
					// 11 is December.
					DateSerializer sdate = new DateSerializer(year, 0, 1, 0, 0);
					DateSerializer edate = new DateSerializer(year, 11, 31, 23,
							59);
					where = where + "  AND  " + Payment.PAYMENT_DATE + " >= "
							+ sdate.getSerializedDate() + "  AND  "
							+ Payment.PAYMENT_DATE + " <= "
							+ edate.getSerializedDate();
				}

				// The type id is written back into the intent under the matching key, so later
				// reads of the intent see the same account, category or contact that this budget
				// targets.
				if (typeInt == 1) {
					where = where + " AND ( " + Payment.ACCOUNT_ID + " = "
							+ typeId + " OR " + Payment.SOURCE_ACCOUNT_ID
							+ " = " + typeId + " ) ";
					intent.putExtra(Payment.ACCOUNT_ID, "" + typeId);
				} else if (typeInt == 2) {
					where = where + " AND " + Payment.CATERGORY_ID + " = "
							+ typeId;
					intent.putExtra(Payment.CATERGORY_ID, "" + typeId);
				} else if (typeInt == 3) {
					where = where + " AND " + Payment.CONTACT_ID + " = "
							+ typeId;
					intent.putExtra(Payment.CONTACT_ID, "" + typeId);
				}
				title.setText(getResources().getString(R.string.budget) + " "
						+ getResources().getString(R.string.trans));
			}
			// The "_id" extra is removed once the budget filter is built.
			intent.removeExtra("_id");
		}

		// The grouping order is always taken from preferences, so the default of 3 above only
		// holds until this line.
		orderType = Preferences.getGroupBy(context);

		Resource resourceUnused = null;
	}
}
