/*
 * Fills each row of a notes list by hand instead of using the base adapter's column-to-view
 * binding. getView reuses the recycled row or inflates list_item, moves the held cursor to the
 * requested position, and copies the title and notes columns into the row's two text views.
 * getView reads from the cursor field, so changeCursor must keep that field pointing at the same
 * cursor the base adapter holds.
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
import com.quavivia.android.moneywise.trail.db.Notes;

public class SimpleCursorAdapterNotesList extends SimpleCursorAdapter
{
    private Context context;
    /**
     * Second reference to the adapter's cursor, read directly in getView; changeCursor replaces
     * it.
     */
    private Cursor cursor;

    public SimpleCursorAdapterNotesList(Context context, int layout, Cursor c,
                                        String[] from, int[] to)
    {
        super(context, layout, c, from, to);
        this.context = context;
        cursor = c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item, parent, false);
        }

        TextView tvName = (TextView) row.findViewById(R.id.item_title);
        TextView tvDescription = (TextView) row.findViewById(R.id.description);

        // Every getView call moves the shared cursor, so its position must be set here before any
        // column is read.
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor.getColumnIndex(Notes.NOTES_TITLE));

        String description = cursor.getString(cursor.getColumnIndex(Notes.NOTES));

        // A null notes column is replaced with two spaces, so the text view always gets a
        // non-null, non-empty string.
        if (description == null)
        {
            description = "  ";
        }

        tvName.setText(name);
        tvDescription.setText(description);

        row.setBackgroundResource(R.drawable.list_selector);


        return row;
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        // The base class swaps its cursor first, then the field follows, so the next getView reads
        // the new data.
        super.changeCursor(cursor);
        this.cursor = cursor;
    }
}
