package com.quavivia.android.moneywise.trail;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * A list screen of one table's rows. The add button opens the editor; a tap opens it for that row,
 * with "_id" as a String, and the editor offers update, delete and view transactions.
 */
abstract class EditableList extends ListActivity {
	protected SimpleCursorAdapter adapter;
	private Class<?> editor;

	/** The list's adapter over the cursor of the rows. */
	abstract SimpleCursorAdapter createAdapter(Cursor cursor);

	void showList(int titleId, int addTextId, boolean backButton, Uri uri, String[] projection,
			String sortOrder, Class<?> editor) {
		this.editor = editor;
		setContentView(R.layout.list);

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(titleId);
		Button style = (Button) findViewById(R.id.style);
		if (backButton && Preferences.getIsShownBackButton(getBaseContext())) {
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

		adapter = createAdapter(managedQuery(uri, projection, null, null, sortOrder));
		setListAdapter(adapter);
		ListView listView = getListView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));

		Button add = (Button) findViewById(R.id.add_to_list);
		add.setText(addTextId);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), EditableList.this.editor));
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getBaseContext(), editor);
		intent.putExtra("_id", "" + id);
		startActivity(intent);
	}
}
