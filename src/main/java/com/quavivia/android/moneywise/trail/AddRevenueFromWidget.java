package com.quavivia.android.moneywise.trail;

import android.os.Bundle;

import com.quavivia.android.moneywise.trail.add.AddPayment;

/**
 * The quick-add widget's income button: the add payment screen for a new income.
 */
public class AddRevenueFromWidget extends AddPayment {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
		super.onCreate(savedInstanceState);
	}
}
