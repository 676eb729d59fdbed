/*
 * Shows a form for adding or editing one note, made of a title and a body, and writes it through
 * the content resolver. onCreate defaults the intent URI to Notes.CONTENT_URI. If an "_id" extra
 * matches a row, it loads the row, sets is_update and Id, and offers a popup whose only action is
 * delete. Save calls updateNotes or saveNotes. Both refuse a note with an empty title and body,
 * fill a blank title from the body, reject a title another note already has (ignoring case), then
 * write and finish.
 */
package com.quavivia.android.moneywise.trail.add;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Notes;

import java.util.ArrayList;
import java.util.List;

public class AddNotes extends Activity implements
		android.widget.AdapterView.OnItemClickListener {

	EditText notesTitle, notes;
	Button save, cancel;
	boolean is_update = false;
	private Resources resources;
	/**
	 * Row id of the note being edited. It stays 0 in add mode and is appended to the intent URI
	 * for update and delete.
	 */
	long Id = 0;
	String[] popUpContents;
	PopupWindow popupWindowDogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_notes);

		final Intent intent = getIntent();

		if (intent.getData() == null) {
			intent.setData(Notes.CONTENT_URI);
		}
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.notes);

		final Button back = (Button) findViewById(R.id.style);

		if (Preferences.getIsShownBackButton(getBaseContext())) {

			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		resources = getResources();
		notesTitle = (EditText) findViewById(R.id.notes_title);
		notes = (EditText) findViewById(R.id.notes);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		if (intent.hasExtra("_id")) {
			String id = getIntent().getStringExtra("_id");
			String columns[] = new String[] { "_id", Notes.NOTES_TITLE,
					Notes.NOTES };
			String where = "_id = ?";
			String orderBy = Notes.DEFAULT_SORT_ORDER;
			Cursor c = managedQuery(getIntent().getData(), columns, where,
					new String[] { id }, orderBy);
			if (c.getCount() > 0) {
				c.moveToFirst();
				// Edit mode is set before the fields are filled, and only when the row exists;
				// otherwise the form stays in add mode.
				is_update = true;
				notesTitle.setText(c.getString(c
						.getColumnIndex(Notes.NOTES_TITLE)));
				notes.setText(c.getString(c.getColumnIndex(Notes.NOTES)));
				Id = c.getLong(c.getColumnIndex("_id"));
				save.setText(resources.getString(R.string.update));
			}

		}

		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (is_update) {
					updateNotes();
				} else {
					saveNotes();
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		if (is_update) {

			
			List<String> dogs = new ArrayList<String>();
			// The only popup entry is delete, packed as label::resource id just as onItemClick
			// expects.
			dogs.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			dogs.toArray(popUpContents = new String[dogs.size()]);

			popupWindowDogs = popupWindowDogs();

			Button btnDelete = (Button) findViewById(R.id.more);
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// show the popup just below the clicked button

					popupWindowDogs.showAsDropDown(arg0, -1, 5);

				}
			});
		}

	}

	public void saveNotes() {

		String title = notesTitle.getText().toString().trim();
		String noteString = notes.getText().toString().trim();

		// A title or a body is enough; only a note where both trim to empty is refused.
		if (title.length() == 0 && noteString.length() == 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.notes_title_empty),
					Toast.LENGTH_SHORT).show();

			return;
		}
		if (title.length() == 0) {
			// A blank title is taken from the start of the body. A 25-character body gives its
			// first 20 characters, while a 12-character body is used whole.
			if (noteString.length() > 20) {
				title = noteString.substring(0, 20);
			} else {
				title = noteString;
			}
			// The derived title is written back to the field, so it is visible if the duplicate
			// check below rejects it.
			notesTitle.setText(title);
		}
		// The title is passed as an argument and compared whole, ignoring ASCII case.
		String[] checkCategoryName = { title };
		// A new note whose title matches any existing note, ignoring case, is refused.
		String where = Notes.NOTES_TITLE + " = ? COLLATE NOCASE "; 

		Cursor c = managedQuery(getIntent().getData(), new String[] { "_id" },
				where, checkCategoryName, Notes.DEFAULT_SORT_ORDER);

		if (c.getCount() > 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.notes_title_exists),
					Toast.LENGTH_SHORT).show();

			return;
		}

		final DateSerializer d = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Notes.NOTES_TITLE, title);
		values.put(Notes.NOTES, noteString);
		values.put(Notes.CREATED_DATE, d.getSerializedDate());

		getContentResolver().insert(Notes.CONTENT_URI, values);

		Toast.makeText(getBaseContext(),
				resources.getString(R.string.notes_added), Toast.LENGTH_SHORT)
				.show();

		finish();
	}

	public void updateNotes() {

		String title = notesTitle.getText().toString().trim();
		String noteString = notes.getText().toString().trim();

		if (title.length() == 0 && noteString.length() == 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.notes_title_empty),
					Toast.LENGTH_SHORT).show();

			return;
		}
		if (title.length() == 0) {
			if (noteString.length() > 20) {
				title = noteString.substring(0, 20);
			} else {
				title = noteString;
			}
			notesTitle.setText(title);
		}
		String[] checkCategoryName = { title };
		// The note's own row is excluded, so saving without renaming, or only changing case, is
		// not reported as a duplicate.
		String where = Notes.NOTES_TITLE + " = ? COLLATE NOCASE"
				+ " AND " + "_id" + " != " + Id;
		Cursor c = managedQuery(getIntent().getData(), new String[] { "_id" },
				where, checkCategoryName, Notes.DEFAULT_SORT_ORDER);

		if (c.getCount() > 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.notes_title_exists),
					Toast.LENGTH_SHORT).show();

			return;
		}

		final DateSerializer d = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Notes.NOTES_TITLE, title);
		values.put(Notes.NOTES, notes.getText().toString());
		// The update also writes a new CREATED_DATE, replacing the stored one.
		values.put(Notes.CREATED_DATE, d.getSerializedDate());

		final Uri uri = ContentUris
				.withAppendedId(getIntent().getData(), Id);
		// The id appended to the URI picks the row, so no selection is passed.
		getContentResolver().update(uri, values, null, null);

		Toast.makeText(getBaseContext(),
				resources.getString(R.string.notes_updated), Toast.LENGTH_SHORT)
				.show();

		finish();
	}

	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listView = new ListView(this);

		// set our adapter and pass our pop up window contents
		listView.setAdapter(dogsAdapter(popUpContents));

		// set the item click listener
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		// The width comes from 160 through Utils.GetDipsFromPixel.
		popupWindow.setWidth(Utils.GetDipsFromPixel(160,
				getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listView);

		return popupWindow;
	}

	/*
	 * adapter where the list values will be set
	 */
	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dogsArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String item = getItem(position);
				String[] itemArr = item.split("::");
				String text = itemArr[0];
				String id = itemArr[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddNotes.this);

				listItem.setText(text);
				// The tag carries the resource id as a String, which onItemClick parses back to an
				// int.
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapter;
	}

	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		// The list items are created with AddNotes.this, so the tapped view's context is this
		// activity.
		AddNotes activity = (AddNotes) view.getContext();

		// the view will be a text view
		TextView clickedView = (TextView) view;
		Animation alpha = AnimationUtils.loadAnimation(clickedView.getContext(),
				android.R.anim.fade_in);
		alpha.setDuration(10);
		clickedView.startAnimation(alpha);

		activity.popupWindowDogs.dismiss();

		// the tag holds the string resource id of the chosen action
		int is = Integer.parseInt(clickedView.getTag().toString());

		// Delete is the only entry, so no other branch is needed.
		if (is == R.string.menu_delete) {

			final Uri uri = ContentUris.withAppendedId(
					getIntent().getData(), Id);
			// The note is deleted by its id on the intent URI, and the form closes because the row
			// is gone.
			getContentResolver().delete(uri, null, null);
			finish();

		}

	}

}
