/*
 * Static helpers and shared constants for the money-tracking app: integer codes stored in the
 * database for accounts, categories, payments, reminders and budgets, intent extra keys and
 * request codes, and small UI, date and file helpers. The main flow is the budget check. It
 * queries budget rows for an account, category and contact through the content resolver, compares
 * today's period totals from DBProvider with each row's amount, and hands a joined list of names
 * to showNotification. The two date calculators branch on the reminder repeat codes declared here,
 * and getPaymentOrderBy maps the group-by codes to a sort clause. None of the methods writes to
 * the static fields.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Budget;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Random;

public class Utils {

	/**
	 * Keys for intent extras; MESSAGE carries the alert text that showNotification attaches to the
	 * MainActivity intent. TITLE and CHART_TITLE share the value "title", and CALC_VALUE and
	 * CURRENCY_CONVERTER_VALUE share "value", so an intent given both keys of a pair keeps only
	 * the last one put.
	 */
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String WHERE = "where";
	public static final String CONTACT_DETAILS = "contact_details";
	public static final String CALC_VALUE = "value";

	// ////////////////////////////
	// //accounts DB//////########
	// //////////////////////////
	public static int ACCOUNT_TYPE_SAVINGS = 1;
	/**
	 * Account type codes as stored in the accounts table; like the other code groups below they
	 * are plain ints, so values only need to be distinct within their own group.
	 */
	public static int ACCOUNT_TYPE_CURRENT = 2;
	public static int ACCOUNT_TRANSFER = 3;

	// ////////////////////////////
	// //shortcut variables//////########
	// /////////////////////////
	public static String SHORTCUT_SOURCE_NAME = "Source";
	/**
	 * Extra name and value that mark an intent as coming from a shortcut; SHORTCUT_ITEM_NAME is
	 * the key for the item's name.
	 */
	public static String SHORTCUT_SOURCE_VALUE = "Shortcut";
	public static String SHORTCUT_ITEM_NAME = "name";

	public static String ID_NAME = "ID";
	/**
	 * Codes 1 to 4 naming contact, category, revenue and expenditure records.
	 */
	public static final int ID_CONTACT = 1; // contact
	public static final int ID_CATEGORY = 2;
	public static final int ID_REVENUE = 3; // revenue
	public static final int ID_EXPENDITURE = 4;

	public static String CALC_FROM_PAYMENT = "calc_call";
	/**
	 * Request and response codes for the calculator (1888/1889) and currency converter
	 * (1890/1891); the four values are all different, so a single result handler can tell the two
	 * screens apart.
	 */
	public static final int CALC_REQUEST = 1888;
	public static final int CALC_RESPONSE = 1889;
	public static final String CALC_FROM_AMOUNT = "from_amount";
	public static final String CALC_TO_AMOUNT = "to_amount";

	public static String CURRENCY_CONVERTER_FROM_CALC = "CURRENCY_CONVERTER_call";
	public static final int CURRENCY_CONVERTER_REQUEST = 1890;
	public static final int CURRENCY_CONVERTER_RESPONSE = 1891;
	public static final String CURRENCY_CONVERTER_VALUE = "value";

	public static String LOCATION_INTENT_PARAMETER = "location";

	public static String PAYMENT_TYPE_KEY = "paymentType";

	public static final String CHART_DATA = "chart_data";
	public static final String CHART_TITLE = "title";

	// ////////////////////////////
	// //category DB//////########
	// //////////////////////////
	public static int CATEGORY_TYPE_GLOBAL = 1;
	public static int CATEGORY_TYPE_REVENUE = 2;
	public static int CATEGORY_TYPE_EXPENDITURE = 3;

	// ////////////////////////////
	// //payment DB//////########
	// //////////////////////////
	public static int PAYMENT_MODE_CASH = 1;
	/**
	 * Payment mode codes 1 to 5; when grouping by payment mode, getPaymentOrderBy sorts on this
	 * stored value ascending, so cash (1) comes first.
	 */
	public static int PAYMENT_MODE_CREDIT_CARD = 2;
	public static int PAYMENT_MODE_DEBIT_CARD = 3;
	public static int PAYMENT_MODE_CHEQUE = 4;
	public static int PAYMENT_MODE_ELECTRONIC_TRANSFER = 5;

	/**
	 * Payment status codes; grouping by status sorts ascending, so cleared (1) comes before void
	 * (4).
	 */
	public static int PAYMENT_STATUS_CLEARED = 1;
	public static int PAYMENT_STATUS_UNCLEARED = 2;
	public static int PAYMENT_STATUS_RECONCILED = 3;
	public static int PAYMENT_STATUS_VOID = 4;

	/**
	 * Flags stored as 0 or 1: the reminder and deleted flags have both values named, the payment
	 * flag only 1.
	 */
	public static int IS_REMINDER = 1;
	public static int IS_NOT_REMINDER = 0;
	public static int IS_PAYMENT = 1;
	public static int IS_DELETED = 1;
	public static int IS_NOT_DELETED = 0;

	public static int CREDIT = 1;
	public static int DEBIT = 2;

	// ////////////////////////////
	// //payment_reminder DB//////########
	// //////////////////////////
	public static final int REMINDER_TYPE_ONCE = 1;
	/**
	 * Repeat codes for reminders; calculateNextPaymentDate and calculateNextReminderDate branch on
	 * them, and in both any value outside 1 to 6 returns the date unchanged.
	 */
	public static final int REMINDER_TYPE_WEEKLY = 2;
	public static final int REMINDER_TYPE_MONTHLY = 3;
	public static final int REMINDER_TYPE_YEARLY = 4;
	public static final int REMINDER_TYPE_BI_WEEKLY = 5;
	public static final int REMINDER_TYPE_6_MONTHS = 6;

	/**
	 * Lead-time codes for a reminder, from none (1) to a week (5).
	 */
	public static final int REMINDER_BEFORE_NO_REMINDER = 1;
	public static final int REMINDER_BEFORE_SAME_DAY = 2;
	public static final int REMINDER_BEFORE_ONE_DAY = 3;
	public static final int REMINDER_BEFORE_TWO_DAYS = 4;
	public static final int REMINDER_BEFORE_WEEK = 5;

	/**
	 * Choice codes for turning a reminder into an expenditure, a revenue or no payment.
	 */
	public static int REMINDER_ADD_TO_PAYMENT_EXPENDITURE = 1;
	public static int REMINDER_ADD_TO_PAYMENT_REVENUE = 2;
	public static int REMINDER_ADD_TO_PAYMENT_NO = 3;

	// ////////////////////////////
	// //budget DB//////########
	// //////////////////////////
	public static final int BUDGET_TYPE_ACCOUNT = 1;
	/**
	 * Budget owner types; checkIsBudgetExceeded filters the budget table on TYPE equal to one of
	 * these and TYPE_ID equal to the matching account, category or contact id.
	 */
	public static final int BUDGET_TYPE_CATEGORY = 2;
	public static final int BUDGET_TYPE_CONTACT = 3;

	/**
	 * Budget periods; the budget check tests daily, weekly, monthly and yearly rows against the
	 * matching period total, while a CUSTOM row matches none of the four tests and never raises an
	 * alert.
	 */
	public static final int BUDGET_DURATION_DAILY = 1;
	public static final int BUDGET_DURATION_WEEKLY = 2;
	public static final int BUDGET_DURATION_MONTHLY = 3;
	public static final int BUDGET_DURATION_YEARLY = 4;
	public static final int BUDGET_DURATION_CUSTOM = 5;

	/**
	 * Values of the budget NOTIFY column; only rows holding 1 can raise an alert.
	 */
	public static final int BUDGET_NOTIFY_FALSE = 0;
	public static final int BUDGET_NOTIFY_TRUE = 1;

	// ////////////////////////////
	// //GroupBy//////########
	// ///////////////////////////
	public static final int GROUPBY_CONTACT = 1;
	/**
	 * Group-by codes that getPaymentOrderBy turns into a sort clause.
	 */
	public static final int GROUPBY_CATEGORY = 2;
	public static final int GROUPBY_DATE = 3;
	public static final int GROUPBY_PAYMENT_MODE = 4;
	public static final int GROUPBY_PAYMENT_STATUS = 5;

	// common

	public static int TRANS_LIMIT = 5;

	/**
	 * Shows a short toast built from the custom_toast layout. The ViewGroup with id toast_layout,
	 * looked up under the given view, is passed as the inflation root (null when it is not found),
	 * and the message fills toast_text_1.
	 */
	public static void makeToast(Context context, LayoutInflater inflater,
			View view, String message) {

		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) view
				.findViewById(R.id.toast_layout));

		TextView text = (TextView) layout.findViewById(R.id.toast_text_1);
		text.setText(message);

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Same toast as the String overload, but message is a string resource id that setText(int)
	 * resolves.
	 */
	public static void makeToast(Context context, LayoutInflater inflater,
			View view, int message) {

		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) view
				.findViewById(R.id.toast_layout));

		TextView text = (TextView) layout.findViewById(R.id.toast_text_1);
		text.setText(message);

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Encodes the bitmap as PNG. PNG is lossless, so the quality argument of 0 has no effect and
	 * getImage decodes the bytes back to the same pixels.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		return stream.toByteArray();
	}

	// convert from byte array to bitmap
	public static Bitmap getImage(byte[] image) {
		// decodeByteArray returns null when the bytes are not a decodable image; a null array
		// throws when image.length is read.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/**
	 * Returns the first three characters of the localized month name for a zero-based month that
	 * matches Calendar.MONTH (0 is January, 11 is December); any other value yields an empty
	 * string.
	 */
	public static String getMonthShortName(int month, Context context) {
		String monthName = "";

		Resources rs = context.getResources();
		if (month == 0) {
			monthName = rs.getString(R.string.month_jan).substring(0, 3);
		} else if (month == 1) {
			monthName = rs.getString(R.string.month_feb).substring(0, 3);
		} else if (month == 2) {
			monthName = rs.getString(R.string.month_mar).substring(0, 3);
		} else if (month == 3) {
			monthName = rs.getString(R.string.month_apr).substring(0, 3);
		} else if (month == 4) {
			monthName = rs.getString(R.string.month_may).substring(0, 3);
		} else if (month == 5) {
			monthName = rs.getString(R.string.month_jun).substring(0, 3);
		} else if (month == 6) {
			monthName = rs.getString(R.string.month_jul).substring(0, 3);
		} else if (month == 7) {
			monthName = rs.getString(R.string.month_aug).substring(0, 3);
		} else if (month == 8) {
			monthName = rs.getString(R.string.month_sep).substring(0, 3);
		} else if (month == 9) {
			monthName = rs.getString(R.string.month_oct).substring(0, 3);
		} else if (month == 10) {
			monthName = rs.getString(R.string.month_nov).substring(0, 3);
		} else if (month == 11) {
			monthName = rs.getString(R.string.month_dec).substring(0, 3);
		}

		return monthName;
	}

	/**
	 * Maps a zero-based month to the string resource id of its full name, for callers that resolve
	 * the text themselves; a value outside 0 to 11 gives 0, which is never a valid resource id.
	 */
	public static int getMonthName(int month) {
		int monthId = 0;

		if (month == 0) {
			monthId = R.string.month_jan;
		} else if (month == 1) {
			monthId = R.string.month_feb;
		} else if (month == 2) {
			monthId = R.string.month_mar;
		} else if (month == 3) {
			monthId = R.string.month_apr;
		} else if (month == 4) {
			monthId = R.string.month_may;
		} else if (month == 5) {
			monthId = R.string.month_jun;
		} else if (month == 6) {
			monthId = R.string.month_jul;
		} else if (month == 7) {
			monthId = R.string.month_aug;
		} else if (month == 8) {
			monthId = R.string.month_sep;
		} else if (month == 9) {
			monthId = R.string.month_oct;
		} else if (month == 10) {
			monthId = R.string.month_nov;
		} else if (month == 11) {
			monthId = R.string.month_dec;
		}

		return monthId;
	}

	/**
	 * Builds a 12-hour time string from a 24-hour hour value. Example: (13, 5) → "1:05 PM",
	 * (12, 30) → "12:30 PM", and (0, 15) → "12:15 AM".
	 */
	public static String buildTimeString(int hour, int minute) {
		String hourStr = "";
		String minPrix = "";
		String minStr = "";

		// Hours 13 to 23 drop by 12 and midnight becomes 12; noon takes the last branch and stays
		// 12.
		if (hour > 12) {
			hourStr = hour - 12 + "";
		} else if (hour == 0) {
			hourStr = "12";
		} else {
			hourStr = hour + "";
		}

		minStr = minute + "";

		// A single-digit minute gets a leading zero, so 7 becomes "07".
		if (minute < 10) {
			minPrix = "0";
			minStr = minPrix + minStr;
		}

		String timeStr = hourStr + ":" + minStr + " ";

		// The suffix is chosen from the original 24-hour value, so 12 gives PM and 0 gives AM.
		if (hour < 12) {
			timeStr = timeStr + "AM";
		} else {
			timeStr = timeStr + "PM";
		}

		return timeStr;
	}

	/**
	 * Advances a payment date by one repeat period. Weekly adds 604800000 ms (7 × 24 × 60 × 60 ×
	 * 1000) and bi-weekly adds it twice. The monthly, six-month and yearly cases take the day,
	 * month and year from DateSerializer, shift the month or the year, and rebuild the date with
	 * 0, 0 for the last two fields. A once-only or unknown type returns the input unchanged.
	 */
	public static long calculateNextPaymentDate(int repeatsType, long currDate) {
		long nextDate = 0;
		long weekInMillis = 604800000;

		if (repeatsType == REMINDER_TYPE_WEEKLY) {
			nextDate = currDate + weekInMillis;
		} else if (repeatsType == REMINDER_TYPE_BI_WEEKLY) {
			nextDate = currDate + weekInMillis + weekInMillis;
		} else if (repeatsType == REMINDER_TYPE_MONTHLY) {
			DateSerializer sDate = new DateSerializer(currDate);
			int day = sDate.getDay();
			int month = sDate.getMonth();
			int year = sDate.getYear();

			// check if month is december
			if (month == 11) {
				// Months are zero-based, so December (11) rolls over to January (0) of the next
				// year; the day of the month is carried over as is.
				month = 0;
				year += 1;
			} else {
				month += 1;
			}

			sDate = new DateSerializer(year, month, day, 0, 0);
			nextDate = sDate.getSerializedDate();
		} else if (repeatsType == REMINDER_TYPE_6_MONTHS) {
			DateSerializer sDate = new DateSerializer(currDate);
			int day = sDate.getDay();
			int month = sDate.getMonth();
			int year = sDate.getYear();

			// wrap into the next year if needed
			if (month + 6 > 11) {
				// Example: September (8) gives 8 + 6 = 14, so the year rises by one and the month
				// becomes 14 − 12 = 2, which is March; February (1) gives 7 and stays in the same
				// year.
				year += 1;
				month = month + 6 - 12;
			} else {
				month = month + 6;
			}

			sDate = new DateSerializer(year, month, day, 0, 0);
			nextDate = sDate.getSerializedDate();
		} else if (repeatsType == REMINDER_TYPE_YEARLY) {
			DateSerializer sDate = new DateSerializer(currDate);
			int day = sDate.getDay();
			int month = sDate.getMonth();
			int year = sDate.getYear();

			// Only the year changes; the day and month are kept.
			sDate = new DateSerializer(year + 1, month, day, 0, 0);
			nextDate = sDate.getSerializedDate();
		} else {
			return currDate;
		}

		return nextDate;
	}

	// budget notification part

	public static void checkIsBudgetExceeded(Context context, long accountId,
			long catId, long contactId) {

		// Runs up to three independent checks, one each for the account, category and contact id;
		// an id of 0 or below skips its check. A check stops unless the budget table has rows of
		// that type for the id. Otherwise it reads the display name, gets the daily, weekly,
		// monthly and yearly expenditure totals from DBProvider and scans every budget row. It
		// flags the id when a row's duration matches a period whose total is strictly above the
		// row's AMOUNT and the row's NOTIFY is 1.
		String[] projection = new String[] { Budget._ID, Budget.TYPE,
				Budget.TYPE_ID, Budget.AMOUNT, Budget.AMOUNT_LIMIT,
				Budget.DURATION, Budget.CUSTOM_DATE, Budget.NOTIFY };
		String where;
		Cursor acBudgetCursor = null, catBudgetCursor = null, ctBudgetCursor = null;
		Cursor acCursor = null, ctCursor = null;
		Cursor coCursor = null;
		boolean exceeded;
		String msg = "";
		String exceededObj = "";

		ContentResolver thisContentResolver = context.getContentResolver();

		// The year, month and day taken from this DateSerializer are passed to every
		// getPeriodTotalExpenditure call, so all periods are measured from the same date.
		DateSerializer sDate = new DateSerializer();
		int year = sDate.getYear();
		int month = sDate.getMonth();
		int day = sDate.getDay();

		Log.i("PAY", "account : " + accountId);
		if (accountId > 0) {
			where = Budget.TYPE + " = " + Utils.BUDGET_TYPE_ACCOUNT + " AND "
					+ Budget.TYPE_ID + " = " + accountId;
			acBudgetCursor = thisContentResolver.query(Budget.CONTENT_URI,
					projection, where, null, Budget.DEFAULT_SORT_ORDER);

			// The name lookup and the four totals are fetched only when at least one account
			// budget exists.
			if (acBudgetCursor.getCount() > 0) {
				where = Account._ID + " = " + accountId;
				acCursor = thisContentResolver.query(Account.CONTENT_URI,
						AccountsList.PROJECTION, where, null,
						Account.DEFAULT_SORT_ORDER);
				// If no account matches the id, the count check below skips the read and the name
				// stays empty.
				acCursor.moveToFirst();

				String accName = "";
				if (acCursor.getCount() > 0) {
					accName = acCursor.getString(acCursor
							.getColumnIndex(Account.ACCOUNT_NAME));
				}

				// All four totals are computed once, before the loop, so each budget row is
				// compared against the same figures.
				double dayTotalAc = DBProvider.getPeriodTotalExpenditure(context,
						accountId, Utils.BUDGET_DURATION_DAILY,
						Utils.BUDGET_TYPE_ACCOUNT, year, month, day);

				double weekTotalAc = DBProvider.getPeriodTotalExpenditure(context,
						accountId, Utils.BUDGET_DURATION_WEEKLY,
						Utils.BUDGET_TYPE_ACCOUNT, year, month, day);

				double monthTotalAc = DBProvider.getPeriodTotalExpenditure(context,
						accountId, Utils.BUDGET_DURATION_MONTHLY,
						Utils.BUDGET_TYPE_ACCOUNT, year, month, day);

				double yearTotalAc = DBProvider.getPeriodTotalExpenditure(context,
						accountId, Utils.BUDGET_DURATION_YEARLY,
						Utils.BUDGET_TYPE_ACCOUNT, year, month, day);

				acBudgetCursor.moveToFirst();
				exceeded = false;
				msg = "";

				// A row can pass at most one duration test, and several rows may each pass, but
				// the account is added to the alert only once through the exceeded flag. Example:
				// a weekly row with AMOUNT 100 flags at a week total of 120 but not at exactly
				// 100, because the test is strictly greater.
				for (int x = 0; x < acBudgetCursor.getCount(); x++) {
					if (acBudgetCursor.getInt(acBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_DAILY
							&& dayTotalAc > acBudgetCursor.getDouble(acBudgetCursor
									.getColumnIndex(Budget.AMOUNT))
							&& acBudgetCursor.getInt(acBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {

						msg = msg + " exceeded daily budget";
						exceeded = true;

					}

					if (acBudgetCursor.getInt(acBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_WEEKLY
							&& weekTotalAc > acBudgetCursor
									.getDouble(acBudgetCursor
											.getColumnIndex(Budget.AMOUNT))
							&& acBudgetCursor.getInt(acBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
						msg = msg + " exceeded weekly budget";
						exceeded = true;
					}

					if (acBudgetCursor.getInt(acBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_MONTHLY
							&& monthTotalAc > acBudgetCursor
									.getDouble(acBudgetCursor
											.getColumnIndex(Budget.AMOUNT))
							&& acBudgetCursor.getInt(acBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
						msg = msg + " exceeded monthly budget";
						exceeded = true;
					}

					if (acBudgetCursor.getInt(acBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_YEARLY
							&& yearTotalAc > acBudgetCursor.getDouble(acBudgetCursor
									.getColumnIndex(Budget.AMOUNT))
							&& acBudgetCursor.getInt(acBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
						msg = msg + " exceeded yearly budget";
						exceeded = true;
					}

					acBudgetCursor.moveToNext();
				}
				if (msg.length() > 0) {

				}

				if (exceeded) {
					// The account entry is the name followed by the account label and has no
					// leading comma, unlike the category and contact entries appended below.
					exceededObj = accName + " "
							+ context.getResources().getString(R.string.account);
				}
			}
		}

		if (catId > 0) {
			where = Budget.TYPE + " = " + Utils.BUDGET_TYPE_CATEGORY + " AND "
					+ Budget.TYPE_ID + " = " + catId;
			// Same steps as the account check, using the category name and the category totals.
			catBudgetCursor = thisContentResolver.query(Budget.CONTENT_URI,
					projection, where, null, Budget.DEFAULT_SORT_ORDER);

			if (catBudgetCursor.getCount() > 0) {
				where = Category._ID + " = " + catId;
				coCursor = thisContentResolver.query(Category.CONTENT_URI,
						CategoryList.PROJECTION, where, null,
						Category.DEFAULT_SORT_ORDER);

				coCursor.moveToFirst();
				String catName = "";
				if (coCursor.getCount() > 0) {
					catName = coCursor.getString(coCursor
							.getColumnIndex(Category.CATERGORY_NAME));
				}

				Log.i("PAY", "catID : " + catId + " , name:" + catName);

				double dayTotal = DBProvider.getPeriodTotalExpenditure(context, catId,
						Utils.BUDGET_DURATION_DAILY,
						Utils.BUDGET_TYPE_CATEGORY, year, month, day);

				double weekTotal = DBProvider.getPeriodTotalExpenditure(context, catId,
						Utils.BUDGET_DURATION_WEEKLY,
						Utils.BUDGET_TYPE_CATEGORY, year, month, day);

				double monthTotal = DBProvider.getPeriodTotalExpenditure(context,
						catId, Utils.BUDGET_DURATION_MONTHLY,
						Utils.BUDGET_TYPE_CATEGORY, year, month, day);

				double yearTotal = DBProvider.getPeriodTotalExpenditure(context, catId,
						Utils.BUDGET_DURATION_YEARLY, Utils.BUDGET_TYPE_CATEGORY,
						year, month, day);

				catBudgetCursor.moveToFirst();
				exceeded = false;
				msg = "";

				for (int x = 0; x < catBudgetCursor.getCount(); x++) {
					if (catBudgetCursor.getInt(catBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_DAILY
							&& dayTotal > catBudgetCursor.getDouble(catBudgetCursor
									.getColumnIndex(Budget.AMOUNT))
							&& catBudgetCursor.getInt(catBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {

						msg = msg + " exceeded daily budget";
						exceeded = true;

					}

					if (catBudgetCursor.getInt(catBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_WEEKLY
							&& weekTotal > catBudgetCursor
									.getDouble(catBudgetCursor
											.getColumnIndex(Budget.AMOUNT))
							&& catBudgetCursor.getInt(catBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
						msg = msg + " exceeded weekly budget";
						exceeded = true;
					}

					if (catBudgetCursor.getInt(catBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_MONTHLY
							&& monthTotal > catBudgetCursor
									.getDouble(catBudgetCursor
											.getColumnIndex(Budget.AMOUNT))
							&& catBudgetCursor.getInt(catBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
						msg = msg + " exceeded monthly budget";
						exceeded = true;
					}

					if (catBudgetCursor.getInt(catBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_YEARLY
							&& yearTotal > catBudgetCursor
									.getDouble(catBudgetCursor
											.getColumnIndex(Budget.AMOUNT))
							&& catBudgetCursor.getInt(catBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
						msg = msg + " exceeded yearly budget";
						exceeded = true;
					}

					catBudgetCursor.moveToNext();
				}
				if (msg.length() > 0) {

				}

				if (exceeded) {
					// Category and contact names are appended with a leading comma, and the
					// cleanup after the cursors are closed strips a comma left at either end.
					// Example: if only a category named Rent flags, the text is ",Rent", which
					// becomes "Rent".
					exceededObj = exceededObj + "," + catName;
				}
			}
		}

		if (contactId > 0) {
			where = Budget.TYPE + " = " + Utils.BUDGET_TYPE_CONTACT + " AND "
					+ Budget.TYPE_ID + " = " + contactId;
			// Same steps again for the contact; its name is appended after any account and
			// category entries.
			ctBudgetCursor = thisContentResolver.query(Budget.CONTENT_URI,
					projection, where, null, Budget.DEFAULT_SORT_ORDER);

			if (ctBudgetCursor.getCount() > 0) {
				where = Contact._ID + " = " + contactId;
				ctCursor = thisContentResolver.query(Contact.CONTENT_URI,
						ContactsList.PROJECTION, where, null,
						Contact.DEFAULT_SORT_ORDER);

				ctCursor.moveToFirst();
				String ctName = "";
				if (ctCursor.getCount() > 0) {
					ctName = ctCursor.getString(ctCursor
							.getColumnIndex(Contact.CONTACT_NAME));
				}
				Log.i("PAY", "contactId : " + contactId + " , name:" + ctName);

				double dayTotal = DBProvider
						.getPeriodTotalExpenditure(context, contactId,
								Utils.BUDGET_DURATION_DAILY,
								Utils.BUDGET_TYPE_CONTACT, year, month, day);

				double weekTotal = DBProvider
						.getPeriodTotalExpenditure(context, contactId,
								Utils.BUDGET_DURATION_WEEKLY,
								Utils.BUDGET_TYPE_CONTACT, year, month, day);

				double monthTotal = DBProvider.getPeriodTotalExpenditure(context,
						contactId, Utils.BUDGET_DURATION_MONTHLY,
						Utils.BUDGET_TYPE_CONTACT, year, month, day);

				double yearTotal = DBProvider.getPeriodTotalExpenditure(context,
						contactId, Utils.BUDGET_DURATION_YEARLY,
						Utils.BUDGET_TYPE_CONTACT, year, month, day);

				ctBudgetCursor.moveToFirst();
				exceeded = false;
				msg = "";

				for (int x = 0; x < ctBudgetCursor.getCount(); x++) {
					if (ctBudgetCursor.getInt(ctBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_DAILY
							&& dayTotal > ctBudgetCursor.getDouble(ctBudgetCursor
									.getColumnIndex(Budget.AMOUNT))
							&& ctBudgetCursor.getInt(ctBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {

						msg = msg + " exceeded daily budget";
						exceeded = true;

					}

					if (ctBudgetCursor.getInt(ctBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_WEEKLY
							&& weekTotal > ctBudgetCursor
									.getDouble(ctBudgetCursor
											.getColumnIndex(Budget.AMOUNT))
							&& ctBudgetCursor.getInt(ctBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
						msg = msg + " exceeded weekly budget";
						exceeded = true;
					}

					if (ctBudgetCursor.getInt(ctBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_MONTHLY
							&& monthTotal > ctBudgetCursor
									.getDouble(ctBudgetCursor
											.getColumnIndex(Budget.AMOUNT))
							&& ctBudgetCursor.getInt(ctBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
						msg = msg + " exceeded monthly budget";
						exceeded = true;
					}

					if (ctBudgetCursor.getInt(ctBudgetCursor
							.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_YEARLY
							&& yearTotal > ctBudgetCursor
									.getDouble(ctBudgetCursor
											.getColumnIndex(Budget.AMOUNT))
							&& ctBudgetCursor.getInt(ctBudgetCursor
									.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
						msg = msg + " exceeded yearly budget";
						exceeded = true;
					}

					ctBudgetCursor.moveToNext();
				}
				if (msg.length() > 0) {

				}

				if (exceeded) {
					exceededObj = exceededObj + "," + ctName;
				}
			}
		}

		// All six cursors are closed here, after every check has run; a check that was skipped
		// leaves its cursors null.
		if (coCursor != null)
			coCursor.close();

		if (acCursor != null)
			acCursor.close();

		if (ctCursor != null)
			ctCursor.close();

		if (acBudgetCursor != null)
			acBudgetCursor.close();

		if (catBudgetCursor != null)
			catBudgetCursor.close();

		if (ctBudgetCursor != null)
			ctBudgetCursor.close();

		// Example: account Cash and category Rent both flagging give "Cash <account label>,Rent".
		// An empty account name leaves a leading space before the label, which trim removes.
		if (exceededObj.length() > 0) {
			exceededObj = exceededObj.trim();

			// A leading comma remains when no account entry came first.
			if (exceededObj.startsWith(",")) {
				exceededObj = exceededObj.substring(1, exceededObj.length());
			}
			// A trailing comma remains when the last flagged name was empty, as in ",Rent," from
			// an unnamed contact.
			if (exceededObj.endsWith(",")) {
				exceededObj = exceededObj.substring(0, exceededObj.length() - 1);
			}

			// The alert text is the exceeded_budget string, a space and the joined names.
			showNotification(
					context.getResources().getString(R.string.exceeded_budget)
							+ " " + exceededObj, context);
		}
	}

	/**
	 * Posts an alert titled budget_alert with msg as its text. Tapping it opens MainActivity with
	 * msg under the MESSAGE extra and auto-cancels the alert. Each call draws a fresh random id
	 * for notify, so later alerts normally appear beside earlier ones instead of replacing them.
	 */
	public static void showNotification(String msg, Context context) {
		// open with multiple notification
		Random myRandom = new Random();
		int notiID = myRandom.nextInt();
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(Utils.MESSAGE, msg);

		// The id is also the request code, so this alert's intent keeps its own message.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notiID,
				intent, PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The builder depends on the API level: the framework builder from 16, bound to a channel
		// from 26, and the compat builder below 16.
		if (Build.VERSION.SDK_INT >= 16) {
			Log.i("Tag", "Greater or equal to 14 : "
					+ Build.VERSION.SDK_INT);
			Notification notification;
			Notification.Builder builder = null;

			// From API 26 a notification must name a channel. Creating a channel whose id already
			// exists does not reset its settings, so repeating this on every alert keeps the first
			// settings.
			if (Build.VERSION.SDK_INT >= 26) {

				String CHANNEL_ONE_ID = "Channel One";
				String CHANNEL_ONE_NAME = "Notification Channel One";
				NotificationChannel notificationChannel = null;
				notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
						CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.RED);
				notificationChannel.enableVibration(true);
				notificationChannel
						.setVibrationPattern(new long[] { 100, 200, 300, 400,
								500, 400, 300, 200, 400 });
				nm.createNotificationChannel(notificationChannel);

				builder = new Notification.Builder(context, CHANNEL_ONE_ID);

			} else {
				builder = new Notification.Builder(context);

			}

			builder.setSmallIcon(R.drawable.icon).setAutoCancel(true);
			builder.setContentIntent(contentIntent);
			builder.setContentTitle(context.getResources().getString(
					R.string.budget_alert));
			builder.setContentText(msg);
			builder.setAutoCancel(true);

			notification = builder.build();

			// On API 21 and above, visibility and the large icon are set directly on the
			// notification object after it is built.
			if (Build.VERSION.SDK_INT >= 21) {
				notification.visibility = Notification.VISIBILITY_PRIVATE;
				notification.largeIcon = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon);
			}

			nm.notify(notiID, notification);

		} else {
			Log.i("Tag", "ShowNotification: TESTTTT");

			// The compat builder serves devices below API 16; the wearable and car extenders,
			// large icon, priority and lights are added only from API 14.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);

			if (Build.VERSION.SDK_INT >= 14) {
				// WearableExtender related
				NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
						.setHintHideIcon(true)
						.setBackground(
								BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.title_gradient_bg));
				// CarExtender related
				NotificationCompat.CarExtender carExtender = new NotificationCompat.CarExtender();

				builder.extend(wearableExtender);
				builder.extend(carExtender);
				builder.setSmallIcon(R.drawable.icon);
				builder.setLargeIcon(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon));
				builder.setPriority(Notification.PRIORITY_MAX);

				builder.setLights(Color.BLUE, 100, 300);
			}

			builder.setSmallIcon(R.drawable.icon).setAutoCancel(true);
			builder.setContentIntent(contentIntent);
			builder.setContentTitle(context.getResources().getString(
					R.string.budget_alert));
			builder.setContentText(msg);
			builder.setAutoCancel(true);
			nm.notify(notiID, builder.build());
		}

	}

	// save to file

	public static void SaveToFile(Context context, Resources res,
			String fileName, String text) {
		// Writes text to a file in a folder named after the app at the root of external storage,
		// with a toast for each outcome. An existing file with the same name is overwritten,
		// because the stream is opened without append. Any exception during the steps below ends
		// in a toast showing its message.
		Boolean isSDPresent = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		if (!isSDPresent) {
			// No sd card found.
			Toast.makeText(context, "No SD card found.", Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				FileOutputStream f;
				OutputStreamWriter out;
				Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT)
						.show();
				String folderName = context.getResources().getString(
						R.string.app_name);
				String folderLocation = Environment
						.getExternalStorageDirectory().getPath()
						+ File.separator + folderName + File.separator;

				// create folder
				File theFolder = new File(folderLocation);
				if (!theFolder.exists()) {
					// mkdir creates only this last folder level; its parent is the external
					// storage root.
					theFolder.mkdir();
				}

				// Each \n becomes \r\n, so text that already holds \r\n ends up with \r\r\n.
				text = text.replace("\n", "\r\n");

				// Trimming first means outer spaces are dropped instead of becoming underscores.
				// After that, spaces and each of \ / : * ? " ' < > | become underscores, so "Q1
				// report: a/b.csv" gives "Q1_report__a_b.csv".
				fileName = fileName.trim();
				fileName = fileName.replace(" ", "_");
				fileName = fileName.replace("\\", "_");
				fileName = fileName.replace("/", "_");
				fileName = fileName.replace(":", "_");
				fileName = fileName.replace("*", "_");
				fileName = fileName.replace("?", "_");
				fileName = fileName.replace("\"", "_");
				fileName = fileName.replace("'", "_");
				fileName = fileName.replace("<", "_");
				fileName = fileName.replace(">", "_");
				fileName = fileName.replace("|", "_");

				File f_out = new File(folderLocation + fileName);

				// createNewFile runs only for a new name; an existing file is truncated when the
				// stream opens.
				if (!f_out.exists()) {
					f_out.createNewFile();
				}

				f = new FileOutputStream(f_out);
				// The file stream is closed even when the write fails.
				try {
					out = new OutputStreamWriter(f);
					out.append(text);
					out.close();
				} finally {
					f.close();
				}

				Toast.makeText(
						context,
						res.getString(R.string.saved_at)
								+ f_out.getAbsolutePath(), Toast.LENGTH_SHORT)
						.show();

			} catch (Exception e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
				System.err.println(e.getStackTrace());
			}
		}
	}

	/**
	 * Maps a group-by code to an ORDER BY clause for payment queries; an unknown code keeps
	 * Payment.DEFAULT_SORT_ORDER. Grouping by category sorts on the category id, not its name, in
	 * descending order, and grouping by date puts the newest first.
	 */
	public static String getPaymentOrderBy(int groupBy) {
		String orderBy = Payment.DEFAULT_SORT_ORDER;

		if (groupBy == Utils.GROUPBY_DATE) {
			orderBy = Payment.PAYMENT_DATE + " DESC ";
		} else if (groupBy == Utils.GROUPBY_CONTACT) {
			orderBy = Payment.CONTACT_NAME + " ASC ";
		} else if (groupBy == Utils.GROUPBY_CATEGORY) {
			orderBy = Payment.CATERGORY_ID + " DESC ";
		} else if (groupBy == Utils.GROUPBY_PAYMENT_MODE) {
			orderBy = Payment.PAYMENT_MODE + " ASC ";
		} else if (groupBy == Utils.GROUPBY_PAYMENT_STATUS) {
			orderBy = Payment.STATUS + " ASC ";
		}

		return orderBy;
	}

	/**
	 * Returns the serialized Sunday that starts the week holding the given date; month is
	 * zero-based as in Calendar. Example: a Wednesday resolves to the Sunday three days earlier,
	 * which may fall in the previous month or year.
	 */
	public static long getFirstDateOfWeek(int year, int month, int day) {
		long selectedDate = 0;

		Calendar c = Calendar.getInstance();
		c.set(year, month, day);

		// Reading a field makes Calendar compute the date just set, so the DAY_OF_WEEK set below
		// is resolved within that date's week.
		c.get(Calendar.DAY_OF_WEEK);
		// With Sunday as the first day of the week, setting DAY_OF_WEEK to Sunday moves back to
		// the week's start; under a locale whose week starts on Monday it would move forward to
		// the following Sunday.
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

		int firstDayofWeekYear = c.get(Calendar.YEAR);
		int firstDayofWeekMonth = c.get(Calendar.MONTH);
		int firstDayofWeekDay = c.get(Calendar.DAY_OF_MONTH);

		// The hour and minute left in the Calendar are dropped, because the result is built with
		// 0, 0 for the last two fields.
		DateSerializer fsDate = new DateSerializer(firstDayofWeekYear, firstDayofWeekMonth, firstDayofWeekDay, 0,0);
		selectedDate = fsDate.getSerializedDate();

		return selectedDate;
	}

	/**
	 * Multiplies by the display density and rounds to the nearest integer by adding 0.5 before
	 * truncating: with density 1.5, an input of 7 gives 10.5 + 0.5 = 11.
	 */
	public static int GetDipsFromPixel(int pixels, Resources r) {
		// Get the screen's density scale
		final float scale = r.getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Same calculation as GetDipsFromPixel, but the density is read through the context: at
	 * density 2.0, an input of 10 gives 20.
	 */
	public static int getDipsFromPixel(int pixels, Context context) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Drawable names of the category icons; a new array is built on each call, so callers may
	 * reorder or change it without affecting later calls.
	 */
	public static String[] getCategriesIcon() {
		String categories[] = { "cat_truck", "cat_apple", "cat_basket_gift",
				"cat_basketball", "cat_burger", "cat_camera", "cat_car",
				"cat_car_blue", "cat_coffee", "cat_family", "cat_friend",
				"cat_gas", "cat_gift", "cat_gift_orange", "cat_globe",
				"cat_cap", "cat_red_star", "cat_guitar", "cat_home",
				"cat_insurance", "cat_loan", "cat_candel", "cat_mac",
				"cat_maps", "cat_medical", "cat_medical_kit", "cat_nike",
				"cat_paint", "cat_phone", "cat_ship", "cat_shirt",
				"cat_shopping", "cat_shopping_bag", "cat_shopping_cart",
				"cat_shoe", "cat_soccer", "cat_truck", "cat_truck_van",
				"cat_van", "cat_cash", "cat_christmas", "cat_chemistry",
				"cat_coins", "cat_misc", "cat_no_category", "cat_anchor",
				"cat_aperture", "cat_arrow_down", "cat_arrow_up", "cat_art",
				"cat_barchart", "cat_batteryfull", "cat_batterylow", "cat_bike",
				"cat_biker", "cat_bikewheel", "cat_blimp", "cat_bolt",
				"cat_bomb", "cat_booklet", "cat_bookshelf", "cat_briefcase",
				"cat_brightness", "cat_browser", "cat_brush_pencil",
				"cat_calculator", "cat_calendar", "cat_cart", "cat_carwheel",
				"cat_caution", "cat_chat", "cat_check", "cat_circlecompass",
				"cat_clapboard", "cat_clipboard", "cat_clock", "cat_cloud",
				"cat_cmyk", "cat_colorwheel" };
		return categories;
	}

	/**
	 * Applies the playtime font from assets and a two-colored title built with HTML font tags.
	 * createFromAsset runs first, so the text is replaced only when the font loads.
	 */
	public static void setTitleFont(TextView tv, Context context) {
		try {
			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					"fonts/playtime.ttf");
			tv.setTypeface(tf);

			String stext = "<font color='#ffffff'>Money</font><font color='#fdd922'>Wise</font>"
					+ " <font color='#ffffff'>Free</font>";
			tv.setText(Html.fromHtml(stext));

		} catch (Exception e) {
			// keep the default title if the font cannot be applied
		}
	}

	/**
	 * Builds a "#RRGGBB" color from six random hex digits. Each index comes from rounding
	 * Math.random() times 15, so it stays between 0 and 15, within the bounds of colorArray.
	 */
	public static String getRandomColor() {

		String[] colorArray = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "A", "B", "C", "D", "E", "F" };

		String color = "#";

		for (int c = 0; c < 6; c++) {

			color += colorArray[(int) Math.round(Math.random() * 15)];
		}

		return color;
	}

	/**
	 * Moves a reminder date earlier by a lead time that depends on the repeat type: one day
	 * (86400000 ms) for monthly, two days for yearly and seven for bi-weekly. Once-only and weekly
	 * dates stay as given, and other types, the six-month one among them, return the date
	 * unchanged. The int products fit: the largest, 7 × 24 × 60 × 60 × 1000, is 604800000.
	 */
	public static long calculateNextReminderDate(int repeatsType, long currDate) {
		long nextDate = 0;

		if (repeatsType == REMINDER_TYPE_MONTHLY) {
			nextDate = currDate - 24 * 60 * 60 * 1000;

		} else if (repeatsType == REMINDER_TYPE_ONCE
				|| repeatsType == REMINDER_TYPE_WEEKLY) {
			nextDate = currDate;
		} else if (repeatsType == REMINDER_TYPE_YEARLY) {
			nextDate = currDate - 2 * 24 * 60 * 60 * 1000;

		} 
		else if (repeatsType == REMINDER_TYPE_BI_WEEKLY) {
			nextDate = currDate - 7 * 24 * 60 * 60 * 1000;
		}
		else {
			return currDate;
		}

		return nextDate;
	}
}
