package com.quavivia.android.moneywise.trail.charts;

/**
 * One row of the list under the pie: its number, name, slice colour and amount.
 */
public class CategoryData {
	int		index;
	String	name;
	int		colour;
	double	amount;

	public CategoryData(int index, String name, int colour, double amount) {
		this.index	= index;
		this.name	= name;
		this.colour	= colour;
		this.amount	= amount;
	}
}
