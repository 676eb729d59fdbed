/*
 * Shows the rows of Notes.CONTENT_URI through EditableList. The add button opens AddNotes empty,
 * and a tap opens it with that row's id. A back button appears when its preference is on.
 */
package com.quavivia.android.moneywise.trail;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterNotesList;
import com.quavivia.android.moneywise.trail.add.AddNotes;
import com.quavivia.android.moneywise.trail.db.Notes;

/**
 * Every note by title. A tap opens the note for editing.
 */
public class NotesList extends EditableList {
	/**
	 * "_id" is required by the cursor adapter; createAdapter binds only column 1, the note title.
	 */
	public static final String[] PROJECTION = new String[] { "_id", Notes.NOTES_TITLE, Notes.NOTES };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList(R.string.notes, R.string.add_notes, true, Notes.CONTENT_URI, PROJECTION, Notes.DEFAULT_SORT_ORDER,
				AddNotes.class);
	}

	@Override
	SimpleCursorAdapter createAdapter(Cursor cursor) {
		return new SimpleCursorAdapterNotesList(this, R.layout.list_item, cursor, new String[] { PROJECTION[1] },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}
}
