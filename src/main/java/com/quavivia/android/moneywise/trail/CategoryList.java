package com.quavivia.android.moneywise.trail;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterCategoryList;
import com.quavivia.android.moneywise.trail.add.AddCategory;
import com.quavivia.android.moneywise.trail.db.Category;

/**
 * Every category with its icon. A tap opens the category for editing.
 */
public class CategoryList extends ListActivity {
	public static final String[] PROJECTION = new String[] { "_id", Category.CATERGORY_NAME, Category.CATERGORY_TYPE,
			Category.CATERGORY_DESCRIPTION, Category.ICON };
	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.category);
		Button style = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			style.setVisibility(View.GONE);
		}

		Cursor cursor = managedQuery(Category.CONTENT_URI, PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
		adapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, cursor, new String[] { PROJECTION[1] },
				new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
		ListView listView = getListView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));

		Button add = (Button) findViewById(R.id.add_to_list);
		add.setText(R.string.add_category);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), AddCategory.class));
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The add screen reads "_id" as a String and offers update, delete and view transactions.
		Intent intent = new Intent(getBaseContext(), AddCategory.class);
		intent.putExtra("_id", "" + id);
		startActivity(intent);
	}
}
