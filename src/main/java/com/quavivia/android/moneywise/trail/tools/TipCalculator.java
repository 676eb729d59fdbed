/*
 * An activity that reads a bill amount, tip percentage and head count, checks them, and shows the
 * tip, total and share per person in a dialog. The calculate button calls calculateTip, which
 * stores the three results in fields. The dialog's add button later reads the per-person share
 * from those fields and passes it to AddPayment as a debit amount. A back button that finishes the
 * activity is shown only when the preference allows it.
 */
package com.quavivia.android.moneywise.trail.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.db.Payment;

public class TipCalculator extends Activity {

	EditText persons;
	EditText tipPercentage;
	EditText amount;
	Button calculate;
	Resources resources;

	/**
	 * Kept as fields, not locals, because the add button's listener reads totalEachResult after
	 * calculateTip has returned; all start at zero.
	 */
	float tipResult = 0;
	float totalResult = 0;
	float totalEachResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_calc);

		// set title
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.tip_calc);
		Button backButton = (Button) findViewById(R.id.style);
		boolean callBackButton = false;
		callBackButton = Preferences
				.getIsShownBackButton(getBaseContext());
		// When the preference is off, the button is set to GONE, so it takes no space in the title
		// bar.
		if (callBackButton == true) {
			backButton.setBackgroundResource(com.quavivia.android.moneywise.trail.R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TipCalculator.this.finish();
				}
			});
		} else
			backButton.setVisibility(View.GONE);

		resources = getResources();
		persons = (EditText) findViewById(R.id.persons);
		tipPercentage = (EditText) findViewById(R.id.tip_rate);
		amount = (EditText) findViewById(R.id.amount);
		calculate = (Button) findViewById(R.id.calculate);

		// default person is just me, me myself
		persons.setText("1");

		calculate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				calculateTip(getBaseContext());
			}
		});

	}

	/**
	 * Checks run in a fixed order: empty amount, empty tip, amount parse and minimum, tip parse
	 * and sign, then persons. Any failure shows a toast and returns before the results change or a
	 * dialog opens.
	 */
	void calculateTip(Context context) {
		String sTipPercantage = tipPercentage.getText().toString().trim();
		String sAmount = amount.getText().toString().trim();
		String sPersons = persons.getText().toString().trim();
		long lAmount;
		float fTipPercentage;
		int iPersons;

		//----|Check validity of fields|---------------------------------------------------------------------------------------------
		// amount
		if (sAmount.equals("")) {
			Toast.makeText(context, R.string.empty_amount, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (sTipPercantage.equals("")) {
			Toast.makeText(context, R.string.empty_tipPercentage,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The amount is parsed with Long.parseLong, so only whole numbers pass; "12.50" shows
			// invalid_amount.
			try {
				lAmount = Long.parseLong(sAmount);

			} catch (NumberFormatException ex) {
				Toast.makeText(context, R.string.invalid_amount,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (lAmount < 1) {
				Toast.makeText(context, R.string.invalid_amount,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		//Tip percentage
		try {
			fTipPercentage = Float.parseFloat(sTipPercantage);
		} catch (NumberFormatException ex) {
			Toast.makeText(context, R.string.invalid_tipPercentage,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Zero is accepted, giving a tip of 0 and a total equal to the amount.
		if (fTipPercentage < 0) {
			Toast.makeText(context, R.string.invalid_tipPercentage,
					Toast.LENGTH_SHORT).show();
			return;
		}
		//Persons
		try {
			// An empty persons field fails parseInt and shows invalid_persons instead of falling
			// back to 1.
			iPersons = Integer.parseInt(sPersons);
			if (iPersons == 0)
				iPersons = 1; // default
		} catch (NumberFormatException ex) {
			Toast.makeText(context, R.string.invalid_persons,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Turns negative counts into 1 as well, so the division below never divides by zero or
		// yields a negative share.
		iPersons = iPersons < 1 ? 1 : iPersons;

		// if all done, perform the actual calculation now :)

		tipResult = (fTipPercentage / 100) * lAmount;
		// Example: amount 80, tip 15, persons 3 gives tip 0.15*80 = 12.0, total 92.0, and per
		// person 92/3, about 30.666666 in float.
		totalResult = tipResult + lAmount;
		totalEachResult = totalResult / iPersons;

		// display message
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);

		TextView title;
		TextView message;
		Button addBtn;
		Button closeBtn;

		
		title = (TextView) dialog.findViewById(R.id.title);
		message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		addBtn = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		closeBtn = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		title.setText(R.string.result);
		// Float values are joined as plain strings without rounding, so shares like 30.666666
		// appear in full.
		String messageText = resources.getString(R.string.tip_amount) + " : "
				+ tipResult + "\n"
				+ resources.getString(R.string.total_amount) + " : "
				+ totalResult + "\n"
				+ resources.getString(R.string.amount_per_person) + " : "
				+ totalEachResult;
		
		message.setText(messageText);
		addBtn.setText(getResources().getString(R.string.add_expenditure));
		closeBtn.setText(getResources().getString(R.string.close));

		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+Utils.DEBIT);
				// The extra is the per-person share as a string, not the total.
				intent.putExtra(Payment.AMOUNT, ""+totalEachResult);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
