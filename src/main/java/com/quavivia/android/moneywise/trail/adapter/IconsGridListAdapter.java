package com.quavivia.android.moneywise.trail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid adapter for the category icon picker: one image per drawable id, in the given order. An id
 * of 0 (a missing drawable) leaves its cell empty.
 */
public class IconsGridListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> drawables;

    public IconsGridListAdapter(Context context, ArrayList<Integer> drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.size();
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
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setPadding(6, 6, 6, 6);
        }
        image.setImageResource(drawables.get(position));
        return image;
    }
}
