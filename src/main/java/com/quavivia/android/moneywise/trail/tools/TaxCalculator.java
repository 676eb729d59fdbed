/*
 * Adds a percentage tax to a whole-number cost and shows the tax and the total in a dialog.
 * onCreate loads the tip calculator layout, relabels its rate field as a tax rate and hides the
 * persons row. The calculate button runs calculateTax, which validates both inputs, stores the
 * rounded tax and total as strings and builds the dialog. The dialog's add button opens AddPayment
 * prefilled with the stored total as a debit.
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.db.Payment;

public class TaxCalculator extends Activity 
{
	TableRow personsRow;
	TextView tipTextView;
	EditText amount,tipPercentage;
	/**
	 * Rounded results of the last successful calculation, held as display strings; they keep their
	 * old values when validation fails.
	 */
	String taxAmount="0";
	String total_cost="0";
	Button calculate;
	Resources resources;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_calc);
		TextView title=(TextView)findViewById(R.id.title);
		Utils.setTitleFont(title,getBaseContext());
		title.setText(R.string.tax_calc);
		Button backButton=(Button)findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(getBaseContext()))
		{
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					finish();
				}
			});
		}
		else
		{
			backButton.setVisibility(View.GONE);
		}
		resources=getResources();
		// The persons row plays no part in a tax calculation, so it is hidden, and the rate
		// field's label is swapped to the tax-rate string.
		personsRow=(TableRow)findViewById(R.id.persons_row);
		tipPercentage=(EditText)findViewById(R.id.tip_rate);
		amount=(EditText)findViewById(R.id.amount);
		calculate=(Button)findViewById(R.id.calculate);
		tipTextView=(TextView)findViewById(R.id.tip_textview);
		tipTextView.setText(R.string.tax_rate);
		personsRow.setVisibility(View.GONE);		
		calculate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				calculateTax(getBaseContext());
			}
		});
	}
	/**
	 * Cost is checked first, then the rate, each for emptiness before parsing. The cost must be a
	 * whole number of at least 1 and the rate a number not below 0, so a rate of 0 gives a tax of
	 * 0 and a total equal to the cost. The first failure shows a toast and returns with the fields
	 * unchanged.
	 */
	@SuppressWarnings("deprecation")
	void calculateTax(Context context)
	{
		String percentage=tipPercentage.getText().toString().trim();
		String cost=amount.getText().toString().trim();
		if(cost.equals(""))
		{
			Toast.makeText(context, R.string.empty_amount,Toast.LENGTH_SHORT).show();
			return;
		}
		if(percentage.equals(""))
		{
			Toast.makeText(context, R.string.empty_taxPercentage,Toast.LENGTH_SHORT).show();
			return;
		}
		long parsed_cost=0;
		try
		{
			parsed_cost=Long.parseLong(cost);
		}
		catch(NumberFormatException nfe)
		{
			Toast.makeText(context, R.string.invalid_amount,Toast.LENGTH_SHORT).show();
			return;
		}
		if(parsed_cost<1)
		{
			Toast.makeText(context, R.string.invalid_amount,Toast.LENGTH_SHORT).show();
			return;
		}
		float parsed_tipPer=0;
		try
		{
			parsed_tipPer=Float.parseFloat(percentage);
		}
		catch(NumberFormatException nfe)
		{
			Toast.makeText(context, R.string.invalid_taxPercentage,Toast.LENGTH_SHORT).show();
			return;
		}
		if(parsed_tipPer<0)
		{
			Toast.makeText(context, R.string.invalid_taxPercentage,Toast.LENGTH_SHORT).show();
			return;
		}
		float cost_Amount=((float)parsed_cost * 1);
		// Example: 200 at 18% gives a tax of 36 and a total of 236. The float math can give
		// long decimals, such as 7.5% of 3 giving 0.22500001, so both are rounded to 0.225.
		float total_tax=parsed_tipPer /100 * cost_Amount;
		taxAmount=Preferences.getRoundOffAmount(""+total_tax);
		// The total adds the unrounded tax and is rounded on its own, so it is not computed from
		// the displayed tax string.
		float grand_total=cost_Amount + total_tax;		
		total_cost=Preferences.getRoundOffAmount(""+grand_total);
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);  
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		TextView titleView=(TextView)dialog.findViewById(R.id.title);
		TextView tv=(TextView)dialog.findViewById(R.id.tvmessagedialogtext);
		Button b1=(Button)dialog.findViewById(R.id.bmessageDialogYes);
		Button b2=(Button)dialog.findViewById(R.id.bmessageDialogNo);
		titleView.setText(R.string.result);		
		String text2=resources.getString(R.string.tax_amount)+" : "+taxAmount;
		String text3=resources.getString(R.string.total_amount)+" : "+total_cost;
		String text=text2+"\n"+text3;
		tv.setText(text);
		b1.setText(getResources().getString(R.string.add_expenditure));
		b2.setText(getResources().getString(R.string.close));
		b1.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY,""+Utils.DEBIT);
				// total_cost is already the rounded string shown in the dialog, so AddPayment gets
				// the same figure the user saw.
				intent.putExtra(Payment.AMOUNT, ""+total_cost);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		b2.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	String fmtPrice(float f)
	{
		
		double floor=Math.floor(f);
		double dec=(f - floor)*100;
		dec=dec+.5;//for round off
		if(dec>=100)
		{
			dec=0;
			f++;
		}
		String str="$"+Math.floor(f)+".";
		str+=Math.floor(dec/10);
		str+=Math.floor(dec%10);
		return str;	    
	}	
}
