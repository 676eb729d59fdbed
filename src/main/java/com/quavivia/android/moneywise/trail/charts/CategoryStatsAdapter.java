/*
 * Fills the rows under the pie from a list of CategoryData. Each row shows the slice colour, the
 * name, the amount formatted in the user's currency, and its share of a total. That total is
 * passed in separately through setSum.
 */
package com.quavivia.android.moneywise.trail.charts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Rows under the pie in the style of Overview's category list: the slice colour, the name, the
 * amount and its percent of the total set by setSum.
 */
public class CategoryStatsAdapter extends ArrayAdapter<CategoryData> {
	Context	context;
	/**
	 * sum stays 0 until setSum is called. It must be set before rows are drawn, because with 0 the
	 * percent division gives no finite value.
	 */
	double	sum;

	public CategoryStatsAdapter(Context context, int resource, int textViewResourceId, List<CategoryData> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused.
		RelativeLayout RLayout = (RelativeLayout) RelativeLayout.inflate(context, R.layout.stackedbar_list_item, null);
		CategoryData item = getItem(position);
		((TextView) RLayout.findViewById(R.id.category_color)).setBackgroundColor(item.colour);
		((TextView) RLayout.findViewById(R.id.category_name)).setText("" + item.name);
		((TextView) RLayout.findViewById(R.id.category_amount)).setText("" + Preferences.getFormattedCurrency(context, "" + item.amount));
		// The "##0.#" pattern keeps at most one decimal. For example, 30 of 120 prints "25%" and 1
		// of 3 prints "33.3%".
		DecimalFormat df = new DecimalFormat("##0.#");
		((TextView) RLayout.findViewById(R.id.category_percent)).setText(df.format(item.amount / sum * 100) + "%");
		return RLayout;
	}
}
