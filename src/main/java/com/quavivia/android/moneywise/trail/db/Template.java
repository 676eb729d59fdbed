/*
 * Holds the content URI and the column-name strings for template rows, with _ID from BaseColumns.
 * Its columns match Payment's, except that it adds IS_REMINDER and lacks TYPE and the source and
 * destination account columns.
 */
package com.quavivia.android.moneywise.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Template implements BaseColumns {
	public Template() {}

	public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.moneywise.trail/template");

	public static String ACCOUNT_ID = "account_id";

	public static String CATERGORY_ID = "category_id";

	public static String CONTACT_ID = "contact_id";

	public static String CONTACT_NAME = "contact_name";

	public static String AMOUNT = "amount";

	public static String PAYMENT_MODE = "payment_mode";

	public static String REFERENCE_NUMBER = "ref_no";

	public static String IS_REMINDER = "is_reminder";

	public static String BILL_IMAGE = "image";

	public static String DESCRIPTION = "description";

	public static String STATUS = "status";

	public static String PAYMENT_DATE = "payment_date";

	public static String CREATED_DATE = "created_date";

	/**
	 * Ascending by contact_name, whereas Payment sorts by date.
	 */
	public static final String DEFAULT_SORT_ORDER = CONTACT_NAME + " ASC";
}
