/*
 * Binds contacts to two-line list rows: the contact name, and below it a phone number or, failing
 * that, an email address. getView reads both from the shared cursor at the row's position, and
 * changeCursor keeps the private cursor reference in step.
 */
package com.quavivia.android.moneywise.trail.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.db.Contact;

public class SimpleCursorAdapterContactList extends SimpleCursorAdapter {

    private Context context;
    private Cursor cursor;

    public SimpleCursorAdapterContactList(Context context, int layout,
            Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);

        this.context = context;
        cursor = c;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.list_item, parent, false);
        }

        TextView title = (TextView) v.findViewById(R.id.item_title);
        TextView descripion = (TextView) v.findViewById(R.id.description);

        this.cursor.moveToPosition(position);

        title.setText(this.cursor.getString(cursor
                .getColumnIndex(Contact.CONTACT_NAME)));

        String string_phone = this.cursor.getString(cursor
                .getColumnIndex(Contact.PHONE_NUMBER));

        // A phone that is null or only whitespace falls back to the email column; a phone of "  "
        // therefore shows the email instead.
        if (string_phone == null || string_phone.trim().equals("")) {
            string_phone = this.cursor.getString(cursor
                    .getColumnIndex(Contact.EMAIL));
        }

        // Null only when the fallback email is null too; two spaces are shown then, while an empty
        // email string is shown as is.
        if (string_phone == null) {
            string_phone = "  ";
        }
        descripion.setText(string_phone);

        v.setBackgroundResource(R.drawable.list_selector);
        return v;
    }

    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        // The superclass closes the old cursor, so the reference getView reads must move to the
        // new one.
        this.cursor = c;
    }

}
