/*
 * Reuses ListImageAdapter's label and icon lists and count, but draws each grid cell as a single
 * centred TextView. The icon is drawn above the label.
 */
package com.quavivia.android.moneywise.trail.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter for cells of an icon above a label, both given as resource ids matched by index.
 */
public class GridListAdapter extends ListImageAdapter {

    public GridListAdapter(Context context, ArrayList<Integer> titles, ArrayList<Integer> icons) {
        super(context, titles, icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps the styling set when it was created. Text and icon are reset on
        // every call because a recycled cell still shows its previous position's values.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(8, 16, 8, 16);
            cell.setTextColor(0xFF212121);
        }
        cell.setText(texts.get(position));
        // Passing the id only in the top slot places the icon above the label text.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, images.get(position), 0, 0);
        return cell;
    }
}
