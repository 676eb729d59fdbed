/*
 * Holds the content URI and the column-name strings for category rows, with _ID from BaseColumns;
 * the default order is category_name ascending, and CATERGORY_DESCRIPTION maps to the same
 * "description" name the other tables use.
 */
package com.quavivia.android.moneywise.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Category implements BaseColumns {
	public Category() {}
	public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.moneywise.trail/category");

	public static String CATERGORY_NAME = "category_name";

	public static String CATERGORY_TYPE = "category_type";

	public static String CATERGORY_DESCRIPTION = "description";

	public static String COLOR = "color";
	
	public static String ICON = "icon";

	public static String IS_DELETED = "is_deleted";

	public static String CREATED_DATE = "created_date";

	public static final String DEFAULT_SORT_ORDER = CATERGORY_NAME + " ASC";
}
