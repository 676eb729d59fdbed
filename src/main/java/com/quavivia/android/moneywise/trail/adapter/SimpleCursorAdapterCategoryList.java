/*
 * Binds category rows to a list item showing each category's name, description and icon. getView
 * moves the shared cursor to the row's position and resolves the icon, stored as a drawable name,
 * to a resource id at bind time. changeCursor keeps the private cursor reference current.
 */
package com.quavivia.android.moneywise.trail.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.db.Category;

public class SimpleCursorAdapterCategoryList extends SimpleCursorAdapter {

    private Context context;
    private Cursor cursor;
    /**
     * Resources and package name are fetched once in the constructor and reused for every icon
     * lookup in getView.
     */
    Resources res;
    String packageName;
    
    public SimpleCursorAdapterCategoryList(Context context, int layout,
            Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
        cursor = c;
        this.res = context.getResources();
        this.packageName = context.getPackageName();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.list_item_image, parent, false);
        }

        TextView title = (TextView) v.findViewById(R.id.item_title);
        TextView descripion = (TextView) v.findViewById(R.id.description);
        ImageView image = (ImageView) v.findViewById(R.id.image);

        this.cursor.moveToPosition(position);

        title.setText(this.cursor.getString(cursor
                .getColumnIndex(Category.CATERGORY_NAME)));

        descripion.setText(this.cursor.getString(cursor
                .getColumnIndex(Category.CATERGORY_DESCRIPTION)));

        String iconName = this.cursor.getString(cursor
                .getColumnIndex(Category.ICON));

        // getIdentifier searches this package's drawables by name and returns 0 when none matches,
        // so an icon name with no drawable yields id 0.
        image.setImageResource(this.res.getIdentifier(
                iconName, "drawable", this.packageName));

        v.setBackgroundResource(R.drawable.list_selector);
        return v;
    }

    @Override
    public void changeCursor(Cursor c) {
        // The old cursor is closed by the superclass, so this.cursor must point at the new one for
        // getView to keep working.
        super.changeCursor(c);

        this.cursor = c;
    }

}
