/*
 * Holds the content URI and the column-name strings for account rows, with _ID and _COUNT
 * inherited from BaseColumns. BANK_NAME, BRANCH_NAME, BANK_ADDRESS, IFSC_SORT and MICR carry the
 * same strings Contact uses.
 */
package com.quavivia.android.moneywise.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Account implements BaseColumns {
	public Account() {}

	public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.moneywise.trail/account");

	public static String ACCOUNT_NAME = "name";
	
	public static String ACCOUNT_DESCRIPTION = "description";

	public static String ACCOUNT_OPENING_BALANCE = "opening_balance";

	public static String ACCOUNT_NUMBER = "account_number";

	public static String ACCOUNT_TYPE = "account_type";

	public static String BANK_NAME = "bank_name";
	
	public static String BRANCH_NAME = "branch_name";

	public static String BANK_ADDRESS = "bank_address";
	
	public static String IFSC_SORT = "ifsc_sort";
	
	public static String MICR = "micr";

	public static String CREATED_DATE = "created_date";

	/**
	 * Built once, when the class loads, from ACCOUNT_NAME's value at that moment, so a later
	 * reassignment of that non-final field does not change this order.
	 */
	public static final String DEFAULT_SORT_ORDER = ACCOUNT_NAME + " ASC";
}
