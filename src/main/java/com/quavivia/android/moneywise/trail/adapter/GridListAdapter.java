package com.quavivia.android.moneywise.trail.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter for cells of an icon above a label, both given as resource ids matched by index.
 */
public class GridListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> titles;
    private ArrayList<Integer> icons;

    public GridListAdapter(Context context, ArrayList<Integer> titles, ArrayList<Integer> icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(8, 16, 8, 16);
            cell.setTextColor(0xFF212121);
        }
        cell.setText(titles.get(position));
        cell.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
        return cell;
    }
}
