/*
 * Shows the rows of Contact.CONTENT_URI through EditableList: the add button opens AddContact
 * empty, a tap opens it with that row's id, and a back button appears when its preference is on.
 */
package com.quavivia.android.moneywise.trail;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterContactList;
import com.quavivia.android.moneywise.trail.add.AddContact;
import com.quavivia.android.moneywise.trail.db.Contact;

/**
 * Every contact with phone and email. A tap opens the contact for editing.
 */
public class ContactsList extends EditableList {
	/**
	 * "_id" is needed by the cursor adapter and the tap's id; createAdapter binds only column 1,
	 * the contact name.
	 */
	public static final String[] PROJECTION = new String[] { "_id", Contact.CONTACT_NAME, Contact.PHONE_NUMBER, Contact.EMAIL };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList(R.string.contact, R.string.add_contact, true, Contact.CONTENT_URI, PROJECTION, Contact.DEFAULT_SORT_ORDER,
				AddContact.class);
	}

	@Override
	SimpleCursorAdapter createAdapter(Cursor cursor) {
		return new SimpleCursorAdapterContactList(this, R.layout.list_item, cursor, new String[] { PROJECTION[1] },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}
}
