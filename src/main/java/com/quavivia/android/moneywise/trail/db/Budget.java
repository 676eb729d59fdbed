/*
 * Holds the content URI and the column-name strings for budget rows, plus _ID and _COUNT from
 * BaseColumns; TYPE and TYPE_ID are separate columns, and START_DATE, END_DATE and CUSTOM_DATE are
 * three distinct date columns.
 */
package com.quavivia.android.moneywise.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Budget implements BaseColumns {
	public Budget() {}
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.moneywise.trail/budget");
	
	public static String TYPE = "type";
	
	public static String TYPE_ID = "type_id";

	public static String CONTACT_NAME = "contact_name";
	
	public static String AMOUNT = "amount";
	
	public static String AMOUNT_LIMIT = "amount_limit";
	
	public static String DURATION = "duration";
	
	public static String START_DATE = "start_date";

	public static String END_DATE = "end_date";
	
	public static String CUSTOM_DATE = "custom_date";
	
	public static String INCOME_OR_EXPENSE = "income_expense";
	
	public static String NOTIFY = "notify";

	public static String BUDGET_DESCRIPTION = "description";

	public static String CREATED_DATE = "created_date";
	
	/**
	 * Ascending by contact_name, taken from CONTACT_NAME's value when the class loads; the
	 * trailing space after ASC is part of the string.
	 */
	public static final String DEFAULT_SORT_ORDER = CONTACT_NAME + " ASC ";
	
}
