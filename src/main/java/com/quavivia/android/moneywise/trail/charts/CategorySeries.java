package com.quavivia.android.moneywise.trail.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the pie's list together with the total they are shown against.
 */
public class CategorySeries {
	double				sum;
	List<CategoryData>	items;

	public CategorySeries(double sum, ArrayList<CategoryData> items) {
		this.sum	= sum;
		this.items	= items;
	}
}
