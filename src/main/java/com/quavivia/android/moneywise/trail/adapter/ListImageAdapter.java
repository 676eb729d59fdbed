/*
 * Backs a list of rows, each built from a shared row layout: one label resource and one icon
 * resource taken from two lists by the same index. The item and its id are simply the position.
 * GridListAdapter subclasses it and reads the same fields.
 */
package com.quavivia.android.moneywise.trail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.R;

import java.util.ArrayList;

/**
 * List adapter for rows of an icon and a label, both given as resource ids matched by index.
 */
public class ListImageAdapter extends BaseAdapter {

    /**
     * These fields are package-visible so GridListAdapter can read the lists and context directly.
     */
    Context context;
    ArrayList<Integer> texts;
    ArrayList<Integer> images;

    public ListImageAdapter(Context context, ArrayList<Integer> texts, ArrayList<Integer> images) {
        this.context = context;
        this.texts = texts;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The count comes from texts alone, so images must hold at least as many ids. Otherwise
        // getView throws for the rows past its end.
        return texts.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get the position back, not the resource id, as both item and id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. A recycled row still holds old values, so every
        // field below is set again.
        View v = convertView;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.list_item_image, parent, false);
        }

        TextView title = (TextView) v.findViewById(R.id.item_title);
        TextView description = (TextView) v.findViewById(R.id.description);
        ImageView image = (ImageView) v.findViewById(R.id.image);

        title.setText(texts.get(position));
        // The layout's description line is hidden on every row, since this adapter has only a
        // label and an icon.
        description.setVisibility(View.GONE);
        image.setImageResource(images.get(position));

        v.setBackgroundResource(R.drawable.list_selector);
        return v;
    }
}
