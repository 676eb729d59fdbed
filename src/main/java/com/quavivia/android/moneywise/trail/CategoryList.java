/*
 * Shows the rows of Category.CONTENT_URI through EditableList, which sets up the screen from the
 * showList arguments and opens AddCategory empty from the add button or with the tapped row's id.
 * The true flag allows a back button when the preference for it is on.
 */
package com.quavivia.android.moneywise.trail;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterCategoryList;
import com.quavivia.android.moneywise.trail.add.AddCategory;
import com.quavivia.android.moneywise.trail.db.Category;

/**
 * Every category with its icon. A tap opens the category for editing.
 */
public class CategoryList extends EditableList {
	/**
	 * "_id" must stay first, since the cursor adapter and the tapped row's id need it; only column
	 * 1, the name, is named in createAdapter's from array.
	 */
	public static final String[] PROJECTION = new String[] { "_id", Category.CATERGORY_NAME, Category.CATERGORY_TYPE,
			Category.CATERGORY_DESCRIPTION, Category.ICON };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList(R.string.category, R.string.add_category, true, Category.CONTENT_URI, PROJECTION, Category.DEFAULT_SORT_ORDER,
				AddCategory.class);
	}

	@Override
	SimpleCursorAdapter createAdapter(Cursor cursor) {
		return new SimpleCursorAdapterCategoryList(this, R.layout.list_item, cursor, new String[] { PROJECTION[1] },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}
}
