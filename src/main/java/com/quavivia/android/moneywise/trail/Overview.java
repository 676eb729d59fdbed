/*
 * Builds a money dashboard with three parts: this month's income and spending, the all-time
 * balance, a list of recent transactions dated up to today, and a stacked bar of this
 * month-to-date's debit totals per category. onCreate sets the layout and calls updateData, and
 * onResume calls it again on every return to the screen. updateData fills the figures and the
 * recent list, then calls updateStackedBar. updateStackedBar leaves data, totalAmount and
 * appliedColorsList in fields that the chart's onDraw reads later when it paints. The options menu
 * rebuilds itself each time it opens and shows a lock item only when a password exists.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.add.AccountTransfer;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Overview extends Activity {
	Context context;
	LinearLayout stackedBarList;
	/**
	 * Sum of all debit amounts in data, kept as a field so the chart's onDraw can turn each amount
	 * into a fraction of the bar width.
	 */
	double totalAmount = 0;
	/**
	 * Colours chosen per category, in data's iteration order; onDraw reads them by the same
	 * position, so the two loops must walk data in the same order.
	 */
	ArrayList<Integer> appliedColorsList;
	/**
	 * Category id mapped to that category's debit total for the month to date, filled by
	 * updateStackedBar.
	 */
	HashMap<Long, Double> data;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.overview);

		Intent intent = getIntent();
		// A default content URI is set when none was passed, because onPrepareOptionsMenu builds
		// its alternative intent from getIntent().getData().
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}
		context = this;
		Utils.setTitleFont((TextView) findViewById(R.id.title), context);
		// refresh
		updateData();
	}

	private void updateData() {
		// These are all-time totals, not monthly ones, so the balance below is total revenue minus
		// total expense.
		double totalRevenue = DBProvider.getTotalRevenue(getBaseContext());
		double totalExpense = DBProvider.getTotalExpense(getBaseContext());

		TextView incomeTextView = (TextView) findViewById(R.id.month_revenue_amount);
		TextView spentTextView = (TextView) findViewById(R.id.month_expenditure_amount);
		TextView balanceTextView = (TextView) findViewById(R.id.balance_amount);
		double balance = totalRevenue - totalExpense;

		// calendar set
		DateSerializer today = new DateSerializer();
		int this_year 	= today.getYear();
		int this_month	= today.getMonth();
		int this_day 	= today.getDay();
		// startOfToday is built but nothing reads it. Only endOfToday is used, to cap the recent
		// list.
		DateSerializer startOfToday = new DateSerializer(this_year, this_month, this_day, 0 , 0);
		DateSerializer endOfToday = new DateSerializer(this_year, this_month, this_day, 23 , 59);
		Calendar calendar = Calendar.getInstance();
		// The month goes to Calendar.set unchanged, so it is treated as Calendar's zero-based
		// month; getActualMaximum then gives that month's real length, for example 29 for February
		// in a leap year.
		calendar.set(this_year, this_month, 1);
		int thisMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		DateSerializer firstOfThisMonth = new DateSerializer(this_year, this_month, 1, 0 , 0);
		DateSerializer lastOfThisMonth = new DateSerializer(this_year, this_month, thisMonthDays, 23 , 59);
		double monthIncome  = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), firstOfThisMonth.getSerializedDate(), lastOfThisMonth.getSerializedDate());
		double monthSpent  = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), firstOfThisMonth.getSerializedDate(), lastOfThisMonth.getSerializedDate());

		//update
		incomeTextView.setText(""+Preferences.getFormattedCurrency(getBaseContext(), ""+monthIncome));
		spentTextView.setText(""+Preferences.getFormattedCurrency(getBaseContext(), ""+monthSpent));
		balanceTextView.setText(""+Preferences.getFormattedCurrency(getBaseContext(),""+balance));
		// Short balance strings get a fixed 180 dp width. A 7-character string is widened, while
		// an 8-character one keeps its layout width.
		if (balanceTextView.getText().toString().length() < 8) {
			balanceTextView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics());
		}
		// account data
		Cursor account_cursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null,Account.DEFAULT_SORT_ORDER);
		account_cursor.moveToFirst();

		// linear layout
		LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.recent_layout);
		// Old rows are removed first, because updateData runs again on every resume and would
		// otherwise append duplicates.
		mainLinearLayout.removeAllViews();

		// payment data
		String orderBy_column = Payment.PAYMENT_DATE + " DESC";
		// Payments dated after 23:59 today are left out of the recent list.
		String filter = Payment.PAYMENT_DATE + " <= " + endOfToday.getSerializedDate();

		// Appending LIMIT to the sort order caps the result at Utils.TRANS_LIMIT rows, newest
		// first.
		Cursor payment_cursor = managedQuery(Payment.CONTENT_URI,PaymentsList.PROJECTION, filter, null,orderBy_column + " LIMIT " + Utils.TRANS_LIMIT);
		payment_cursor.moveToFirst();
		int recentCount = payment_cursor.getCount();

		for (int i = 0; i < recentCount; i++) {
			RelativeLayout RLayout = (RelativeLayout) RelativeLayout.inflate(
					getBaseContext(), R.layout.payment_list_item_expandable,
					null);
			// data
			final long id = payment_cursor.getLong(payment_cursor
					.getColumnIndex("_id"));
			// fields
			TextView paymentDate = (TextView) RLayout
					.findViewById(R.id.item_title);
			TextView description = (TextView) RLayout
					.findViewById(R.id.description);
			TextView amount = (TextView) RLayout.findViewById(R.id.amount);
			View topLine = (View) RLayout.findViewById(R.id.top_line);
			View bottomLine = (View) RLayout.findViewById(R.id.bottom_line);
			
			// Separator lines are hidden at the list's edges. A single row hides both its top and
			// bottom lines.
			if (i == 0) {
				topLine.setVisibility(View.GONE);
			}
			if (i == recentCount - 1) {
				bottomLine.setVisibility(View.GONE);
			}

			// set data
			int payment_type = payment_cursor.getInt(payment_cursor
					.getColumnIndex(Payment.TYPE));
			double paymentAmount = payment_cursor.getDouble(payment_cursor
					.getColumnIndex(Payment.AMOUNT));
			amount.setText(Preferences.getFormattedCurrency(context,
					"" + paymentAmount));
			long recent_date = payment_cursor.getLong(payment_cursor
					.getColumnIndex(Payment.PAYMENT_DATE));
			DateSerializer date = new DateSerializer(recent_date);
			int year = date.getYear();
			int month = date.getMonth();
			int day = date.getDay();
			// Transfers show "source -> destination" as the title. Other payments show the contact
			// name.
			if (payment_type == Utils.ACCOUNT_TRANSFER) {
				long srcAccId = payment_cursor.getLong(payment_cursor
						.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
				long desAccId = payment_cursor.getLong(payment_cursor
						.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));
				// The account cursor is rewound for every transfer row and scanned in full. An id
				// with no match leaves its name as an empty string.
				account_cursor.moveToFirst();
				String srcAccName = "";
				String desAccName = "";
				for (int iacc = 0; iacc < account_cursor.getCount(); iacc++) {
					long accId = account_cursor.getLong(account_cursor
							.getColumnIndex("_id"));
					if (srcAccId == accId) {
						srcAccName = account_cursor.getString(account_cursor
								.getColumnIndex(Account.ACCOUNT_NAME));
					} else if (desAccId == accId) {
						desAccName = account_cursor.getString(account_cursor
								.getColumnIndex(Account.ACCOUNT_NAME));
					}
					account_cursor.moveToNext();
				}
				paymentDate.setText(srcAccName + " -> " + desAccName);
			} else {

				String payment_contact = payment_cursor
						.getString(payment_cursor
								.getColumnIndex(Payment.CONTACT_NAME));
				paymentDate.setText(payment_contact);

				String desc = payment_cursor.getString(payment_cursor
						.getColumnIndex(Payment.DESCRIPTION));
				// A null description is treated as empty, so the length check below cannot throw.
				if (desc == null) {
					desc = "";
				}
				if (desc.length() > 0) {
					description.setText(desc);
				} else {
					description.setVisibility(View.GONE);
				}

				if (payment_type == Utils.CREDIT) {
					amount.setTextColor(context.getResources().getColor(R.color.credit));
				} else if (payment_type == Utils.DEBIT) {
					amount.setTextColor(context.getResources().getColor(R.color.debit));
				}

				// Month is shifted by one for display, matching the zero-based month used with
				// Calendar above.
				String payment_date = Preferences.getFormattedDate(context,year, month + 1, day);
				long category_id = payment_cursor.getLong(payment_cursor.getColumnIndex(Payment.CATERGORY_ID));
				String category_where = "_id=" + category_id;
				ContentResolver cr1 = context.getContentResolver();
				// Each non-transfer row runs its own category query by id, and closes it after
				// use. When no row matches, the no_category string is used.
				Cursor category = cr1.query(Category.CONTENT_URI,CategoryList.PROJECTION, category_where, null,Category.DEFAULT_SORT_ORDER);

				String category_name = "";
				if (category.getCount() > 0) {
					category.moveToFirst();
					category_name = category.getString(category.getColumnIndex(Category.CATERGORY_NAME));
				} else {
					category_name = context.getResources().getString(R.string.no_category);
				}
				// This replaces any description text set above with "date | category".
				description.setText(payment_date + " | " + category_name);
				if (category != null) {
					category.close();
				}
			}
			paymentDate.setPadding(2, 3, 2, 3);
			// The description view is hidden for every row, so each entry shows only its title and
			// amount.
			description.setVisibility(View.GONE);
			RLayout.setBackgroundResource(R.drawable.list_selector_even);

			// payment details clicked
			final int type = payment_type;
			RLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == Utils.ACCOUNT_TRANSFER) {
						Intent intent_update = new Intent(getBaseContext(),
								AccountTransfer.class);
						// The id is passed as a String extra under "_id". Non-transfers also carry
						// their type, so AddPayment can open the right kind of entry.
						intent_update.putExtra("_id", "" + id);
						startActivity(intent_update);
					} else {
						Intent intent_update = new Intent(getBaseContext(),
								AddPayment.class);
						intent_update.putExtra("_id", "" + id);
						intent_update.putExtra(Utils.PAYMENT_TYPE_KEY, ""
								+ type);
						startActivity(intent_update);
					}
				}
			});

			mainLinearLayout.addView(RLayout);
			payment_cursor.moveToNext();
		}
		// Both cursors are read only above, so they are released rather than kept managed and
		// requeried until the screen is destroyed.
		stopManagingCursor(account_cursor);
		account_cursor.close();
		stopManagingCursor(payment_cursor);
		payment_cursor.close();
		// With no recent rows, the list is hidden and its heading switches to the no-recent
		// message. Otherwise the list is shown again, since an earlier run may have hidden it.
		if (recentCount == 0) {
			mainLinearLayout.setVisibility(View.GONE);
			TextView noRecentTxt = (TextView) findViewById(R.id.recentTextView);
			noRecentTxt.setText(R.string.no_recent_trans);
		} else {
			mainLinearLayout.setVisibility(View.VISIBLE);
			TextView noRecentTxt = (TextView) findViewById(R.id.recentTextView);
			noRecentTxt.setText(R.string.recent);
		}

		// The balance, spent and income figures all open the same QuickSummary screen.
		balanceTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), QuickSummary.class);
				startActivity(i);
			}
		});

		spentTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), QuickSummary.class);
				startActivity(i);
			}
		});

		incomeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), QuickSummary.class);
				startActivity(i);
			}
		});
		// stacked bar
		updateStackedBar();
	}

	private void updateStackedBar() {
		// Palette assigned by position in data's iteration: the first category gets the first
		// entry, and so on. Categories beyond its length get random colours.
		String[] bgcolorDefault = new String[] { "#21abcd", "#e03c31","#ffbf00", "#00cc99", "#9B9B9B", "#5285d5", "#ad6499","#ff4c70", "#749293", "#03a8a8", "#ffc45e", "#ff7a59","#5d8aa8", "#72c32a", "#8e7074", "#a65dea", "#8d8dc4","#33FFCC", "#68ad9a", "#c13c52", "#a4c639", "#d17f9e","#36454f", "#e4d00a", "#01a0a0", "#a9a9a9", "#03c03c","#a2add0", "#40826d", "#3cd070", "#536895", "#0abab5","#3488e1", "#43bb1e", "#b3bb09", "#bb1e8c", "#841ebb","#1eb3bb", "#02aae2", "#C555C6", "#4ABE90", "#FF3030","#C46328", "#718de9", "#02d2dd", "#f46e6e", "#a59c9c","#b5f5dc", "#0096ff", "#B753F6", "#EE4CFA", "#19d4b3","#1945d4", "#4eff00", "#89cff0", "#d219d4", "#C5A92B","#C555C6", "#bb1e1e", "#8c98a5", "#bd446a", "#0488a5","#56446a", "#536872", "#f67474", "#288ba4", "#C5A92B","#3793fc", "#2ac392", "#b3c32a", "#d41919", "#FCE03C","#87d419", "#F25AA1", "#7651F0", "#c32aa8", "#2a5cc3","#2ac338", "#2aa4c3", "#4ABE90", "#86E62C", "#C46328" };

		final LinearLayout stackedBarLayout = (LinearLayout) findViewById(R.id.stackedBarLayout);
		LinearLayout stackedBarGraph = (LinearLayout) findViewById(R.id.stackedBar);
		stackedBarList = (LinearLayout) findViewById(R.id.stackedBarList);
		TextView barTextTitle = (TextView) findViewById(R.id.stackBarTitle);
		// Both the bar and its legend are cleared so that a resume rebuilds them rather than
		// stacking new copies.
		stackedBarGraph.removeAllViews();
		stackedBarList.removeAllViews();

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		DateSerializer monthStart = new DateSerializer(year, month, 1, 0, 0);
		// The range ends at 23:59 today, not at month end, so the bar covers the month to date.
		DateSerializer monthEnd = new DateSerializer(year, month, day, 23, 59);

		// category data
		data = DBProvider.getTotalPaymentOfAllCategories(context,monthStart.getSerializedDate(), monthEnd.getSerializedDate(),Utils.DEBIT);
		HashMap<Long, String> categoryMap = new HashMap<Long, String>();
		// category data
		ContentResolver	fcr = context.getContentResolver();
		Cursor category_cursor = fcr.query(Category.CONTENT_URI,CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
		category_cursor.moveToFirst();
		// category map
		for (int i = 0; i < category_cursor.getCount(); i++) {
			long category_id = category_cursor.getLong(category_cursor.getColumnIndex("_id"));
			String category_name = category_cursor.getString(category_cursor.getColumnIndex(Category.CATERGORY_NAME));
			categoryMap.put(category_id, category_name);
			category_cursor.moveToNext();
		}
		if (category_cursor != null) {
			category_cursor.close();
		}

		// stacked bar
		if (data.size() == 0) {
			stackedBarLayout.setVisibility(View.GONE);
			barTextTitle.setVisibility(View.GONE);
		} else {
			stackedBarLayout.setVisibility(View.VISIBLE);
			barTextTitle.setVisibility(View.VISIBLE);
			// totalAmount is reset here because the field keeps its value across refreshes.
			totalAmount = 0;
			for (Map.Entry<Long, Double> entry : data.entrySet()) {
				long categoryId = entry.getKey();
				double amount = entry.getValue();
				totalAmount += amount;
			}

			// color
			appliedColorsList = new ArrayList<Integer>();
			appliedColorsList.clear();
			int count = 0;
			for (Map.Entry<Long, Double> entry : data.entrySet()) {
				long categoryId = entry.getKey();
				double amount = entry.getValue();
				String category_name = categoryMap.get(categoryId);
				if (category_name == null) {
					category_name = context.getResources().getString(R.string.no_category);
				}
				// Fraction of the total for this category. For example, amounts 30 and 70 give 0.3
				// and 0.7, shown as "30%" and "70%".
				Double amountPercent = (amount / totalAmount);

				RelativeLayout RLayout = (RelativeLayout) RelativeLayout.inflate( getBaseContext(),R.layout.stackedbar_list_item, null);
				// fields
				TextView category_id_txt = (TextView) RLayout.findViewById(R.id.category_color);
				TextView category_name_txt = (TextView) RLayout.findViewById(R.id.category_name);
				TextView name_amount = (TextView) RLayout.findViewById(R.id.category_amount);
				TextView name_percent = (TextView) RLayout.findViewById(R.id.category_percent);
				View topLine = (View) RLayout.findViewById(R.id.top_line);
				View bottomLine = (View) RLayout.findViewById(R.id.bottom_line);

				topLine.setVisibility(View.GONE);
				// data
				if (count == (data.size() - 1)) {
					bottomLine.setVisibility(View.GONE);
				} else {
					bottomLine.setVisibility(View.VISIBLE);
				}
				int color = 0;
				if (count >= bgcolorDefault.length) {// starts from 0
					color = Color.parseColor((Utils.getRandomColor()));
				} else {
					color = Color.parseColor(bgcolorDefault[count]);
				}
				appliedColorsList.add(color);
				category_id_txt.setBackgroundColor(color);
				category_name_txt.setText("" + category_name);
				name_amount.setText("" + Preferences.getFormattedCurrency(context, "" + amount));
				// "##0.#" keeps at most one decimal and drops a trailing zero, so 33.333 shows as
				// "33.3" and 30.0 as "30".
				DecimalFormat df = new DecimalFormat("##0.#");
				name_percent.setText(df.format(amountPercent.floatValue() * 100) + "%");
				stackedBarList.addView(RLayout);
				count++;
			}

			// onDraw paints one rectangle per category, left to right, each as wide as its share
			// of the view. For example, with a 300 px view and shares 0.3 and 0.7, it draws 0–90
			// and 90–300. Colours come from appliedColorsList at the same position.
			View chart = new View(this) {
				@Override
				protected void onDraw(Canvas canvas) {
					Paint paint = new Paint();
					int count = 0;
					float starting_point = 0;
					float height = getHeight();
					float weight = getWidth();

					for (Map.Entry<Long, Double> entry : data.entrySet()) {

						long categoryId = entry.getKey();
						double amount = entry.getValue();
						paint.setColor(appliedColorsList.get(count));

						Double amountPercent = (amount / totalAmount);

						float w = Double.valueOf(amountPercent).floatValue()* weight;
						float margin = starting_point + w;
						canvas.drawRect(starting_point, 0, margin, height,paint);
						// Each segment starts where the previous one ended, so the shares add up
						// to the full width.
						starting_point = margin;
						count++;
					}

					Paint borderPaint = new Paint();
					borderPaint.setStyle(Paint.Style.STROKE);
					// A 2 dp light-grey outline is drawn last, so it sits on top of the coloured
					// segments.
					float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
					borderPaint.setStrokeWidth(dp);
					borderPaint.setColor(Color.parseColor("#e5e5e5"));
					borderPaint.setAntiAlias(true);
					canvas.drawRect(0, 0, weight, height, borderPaint);
				}
			};

			// The chart fills the parent's width; onDraw scales every segment to whatever width
			// the view is given.
			chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			stackedBarGraph.addView(chart);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume picks up payments added or edited on the screens opened from this
		// one.
		updateData();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and reinflated on each preparation, so the lock item's state always
		// follows the current password setting.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);

		// Adds alternative actions that match this activity's data URI, with MainTabs named as the
		// caller.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, MainTabs.class), null, intent, 0, null);

		String pwd = Preferences.getPassword(getBaseContext());
		// The lock item is shown and enabled only when a password has been stored.
		if (pwd == null) {
			MenuItem item_lock = menu.findItem(R.id.menu_lock);
			item_lock.setEnabled(false);
			item_lock.setVisible(false);
		} else {
			MenuItem item_lock = menu.findItem(R.id.menu_lock);
			item_lock.setEnabled(true);
			item_lock.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_lock:
				// Locking simply closes this activity.
				finish();
				break;
			case R.id.menu_help:
				Intent help_intent = new Intent(this, Help.class);
				startActivity(help_intent);
				break;
			// About has no action but still reports the item as handled by returning true.
			case R.id.menu_about:	
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
