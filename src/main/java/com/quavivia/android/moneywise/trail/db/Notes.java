/*
 * Holds the content URI and column names for note rows (a title, the note text and a creation
 * date), sorted by title ascending by default.
 */
package com.quavivia.android.moneywise.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Notes implements BaseColumns {
	public Notes() {}
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.quavivia.android.moneywise.trail/notes");
	
	public static String NOTES_TITLE = "title";

	public static String NOTES = "notes";
	
	public static String CREATED_DATE = "created_date";
	
	public static final String DEFAULT_SORT_ORDER = Notes.NOTES_TITLE + " ASC";

}
