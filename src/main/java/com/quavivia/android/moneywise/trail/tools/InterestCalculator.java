/*
 * Computes a monthly payment and the total repaid for a loan under either flat (simple) or
 * compound interest, chosen from a two-entry spinner. onCreate fills the spinner from string
 * resources and wires the calculate button to calculateInterest. That method validates the amount,
 * the yearly rate in percent and the months, then picks doFlatRateCalculation or
 * doCompoundCalculation by matching the selected label. Results are kept in the activity's fields
 * and shown in a dialog whose add button opens AddPayment prefilled with the total as a debit.
 */
package com.quavivia.android.moneywise.trail.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.util.ArrayList;

public class InterestCalculator extends Activity 
{
	/**
	 * Results of the last successful calculation, read by the add button's listener when it is
	 * clicked. If the selected label matches neither rate type, these keep their earlier values.
	 */
	double MonthlyPayment=0,TotalPayment=0;
	EditText amountEditText,interestEditText,monthsEditText;
	Spinner interestTypeSpinner;
	Button calculate;
	private Resources resources;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_calc);
		TextView title=(TextView)findViewById(R.id.title);
		Utils.setTitleFont(title,getBaseContext());
		title.setText(R.string.interest_calc);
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
		amountEditText=(EditText)findViewById(R.id.amount);
		interestEditText=(EditText)findViewById(R.id.interest);
		monthsEditText=(EditText)findViewById(R.id.months);
		calculate=(Button)findViewById(R.id.calculate);
		interestTypeSpinner=(Spinner)findViewById(R.id.interest_type);
		// Flat is added first, so it is the spinner's default selection. calculateInterest later
		// tells the choice apart by comparing the selected text with these same resource strings,
		// not by position.
		ArrayList<String> intList=new ArrayList<String>();
		intList.add(resources.getString(R.string.flat_interest));
		intList.add(resources.getString(R.string.compound_interest));
		ArrayAdapter<String> interestTypeAdapter=new ArrayAdapter<String>(this,R.layout.spinner_item,intList);
		interestTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		interestTypeSpinner.setAdapter(interestTypeAdapter);
		calculate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				calculateInterest(getBaseContext());
			}
		});
	}
	@SuppressWarnings("deprecation")
	void calculateInterest(Context context)
	{
		String intType=interestTypeSpinner.getSelectedItem().toString();
		String amount=amountEditText.getText().toString().trim();
		String interest=interestEditText.getText().toString().trim();
		String month=monthsEditText.getText().toString().trim();
		// Amount must be a whole number of at least 1, the rate a number not below 0 and the
		// months a whole number of at least 1. The first failure shows a toast and returns before
		// any field changes.
		if(amount.equals(""))
		{
			Toast.makeText(context, R.string.empty_amount,Toast.LENGTH_SHORT).show();
			return;
		}
		if(interest.equals(""))
		{
			Toast.makeText(context, R.string.empty_interest,Toast.LENGTH_SHORT).show();
			return;
		}
		if(month.equals(""))
		{
			Toast.makeText(context, R.string.empty_month,Toast.LENGTH_SHORT).show();
			return;
		}
		long parsed_amount=0;
		try
		{
			parsed_amount=Long.parseLong(amount);
		}
		catch(NumberFormatException nfe)
		{
			Toast.makeText(context, R.string.invalid_amount,Toast.LENGTH_SHORT).show();
			return;
		}
		if(parsed_amount<1)
		{
			Toast.makeText(context, R.string.invalid_amount,Toast.LENGTH_SHORT).show();
			return;
		}
		float parsed_interest=0;
		try
		{
			parsed_interest=Float.parseFloat(interest);
		}
		catch(NumberFormatException nfe)
		{
			Toast.makeText(context, R.string.invalid_interest,Toast.LENGTH_SHORT).show();
			return;
		}
		if(parsed_interest<0)
		{
			Toast.makeText(context, R.string.invalid_interest,Toast.LENGTH_SHORT).show();
			return;
		}
		int parsed_month=0;
		try
		{
			parsed_month=Integer.parseInt(month);
		}
		catch(NumberFormatException nfe)
		{
			Toast.makeText(context, R.string.invalid_months,Toast.LENGTH_SHORT).show();
			return;
		}
		if(parsed_month<1)
		{
			Toast.makeText(context, R.string.invalid_months,Toast.LENGTH_SHORT).show();
			return;
		}
		
		/** Calculation **/
		float amnt=(float)parsed_amount*1;
		float intr=parsed_interest*1;
		int mnth=parsed_month*1;
		// Examples: compound with 100000 at 12 for 12 months gives about 8884.88 a month and about
		// 106618.6 in total. Flat with 12000 at 12 for 12 months gives 1120 a month and 13440 in
		// total.
		if(intType.equals(resources.getString(R.string.compound_interest)))//compound
		{
			MonthlyPayment=doCompoundCalculation(amnt, intr, mnth);
			TotalPayment=MonthlyPayment*mnth;
		}
		else if(intType.equals(resources.getString(R.string.flat_interest)))//flat
		{
			MonthlyPayment=doFlatRateCalculation(amnt, intr, mnth);
			TotalPayment= MonthlyPayment*mnth;
		}
		
		// Only the monthly payment and the total are shown here; no interest line is built.
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);  
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		TextView titleView=(TextView)dialog.findViewById(R.id.title);		
		TextView tv=(TextView)dialog.findViewById(R.id.tvmessagedialogtext);
		Button b1=(Button)dialog.findViewById(R.id.bmessageDialogYes);
		Button b2=(Button)dialog.findViewById(R.id.bmessageDialogNo);
		titleView.setText(R.string.result);
		String text1=resources.getString(R.string.monthly_payment)+" : "+Preferences.getRoundOffAmount(""+MonthlyPayment);
		String text3=resources.getString(R.string.total_amount)+" : "+Preferences.getRoundOffAmount(""+TotalPayment);
		String text=text1+"\n"+text3;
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
				// The total goes to AddPayment as the plain string of the double, not through
				// getRoundOffAmount as in the dialog text.
				intent.putExtra(Payment.AMOUNT, ""+TotalPayment);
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
	
	/**
	 * This is the standard amortized instalment. Example: 100000 at 12% for 12 months gives about
	 * 8884.88. With interest 0, right is 0, so the amount is spread evenly over the months.
	 */
	double doCompoundCalculation(float amount,float interest,int months)
	{
		// left*temp/right expands to amount*(rate/1200)*p/(p-1) with p = (1+rate/1200)^months, the
		// same instalment that the EMI screen gets as r/t.
		double left=(double) (amount * interest);
        double temp=Math.pow((1+interest/1200.0),months);
        double right=1200*(Math.pow((1+interest/1200.0),months)-1);
        // With a rate of 0 both left and right are 0, so the formula would give 0/0, which is NaN;
        // the even split is used instead.
        double result=interest==0 ? (double) amount/months : left*temp/right;
		return result;
	}
	/**
	 * Simple interest spread evenly over the months. Example: 12000 at 12% for 12 months gives
	 * 12000 * 1.12 / 12 = 1120.
	 */
	float doFlatRateCalculation(float amount,float interest,int months)
	{
		// interest*months/1200 is the interest over the whole term as a fraction of the amount,
		// because the rate is yearly and months/12 is the term in years; 12 at 12 months gives
		// 0.12.
		float result = (amount*((1+(interest*months)/1200))) / months;
		return result;
	}
}
