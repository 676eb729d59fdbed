/*
 * Computes a fixed monthly loan instalment from a whole-number amount, a yearly interest rate in
 * percent and a count of months. It then shows the instalment, the total interest and the total
 * repaid in a dialog. onCreate sets up the calculator layout and wires the calculate button to
 * calculateEMI, which validates the three inputs, stores the results in the activity's fields and
 * builds the dialog. The dialog's add button reads the stored total to open AddPayment prefilled
 * as a debit, so it carries the figures of the most recent successful calculation.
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
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.db.Payment;

public class EMICalculator extends Activity 
{
	/**
	 * Results of the last successful calculateEMI run. They stay unchanged when validation fails,
	 * and the dialog's button listener reads TotalPayment when clicked rather than copying it when
	 * the dialog is built.
	 */
	double MonthlyPayment=0,TotalPayment=0,TotalInterest=0;
	EditText amountEditText,interestEditText,monthsEditText;
	Spinner interestTypeSpinner;
	Button calculate;
	private Resources resources;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This layout holds an interest-type row, which is hidden further down because this screen
		// uses a single formula.
		setContentView(R.layout.interest_calc);
		TextView title=(TextView)findViewById(R.id.title);
		Utils.setTitleFont(title,getBaseContext());
		title.setText(R.string.emi_calc);
		Button backButton=(Button)findViewById(R.id.style);
		// The back button appears only when the preference asks for it; otherwise it is set to
		// GONE so it takes no space in the layout.
		if(Preferences.getIsShownBackButton(getBaseContext()))
		{
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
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
		TableRow interestTypeRow=(TableRow)findViewById(R.id.interest_type_row);
		interestTypeRow.setVisibility(View.GONE);;
		calculate=(Button)findViewById(R.id.calculate);
		calculate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The base context is used only for toasts; the result dialog is built on the
				// activity itself, since a Dialog needs an activity window to attach to.
				calculateEMI(getBaseContext());
			}
		});
	}
	/**
	 * Checks run in the order amount, rate, months, each first for emptiness and then for a valid
	 * number in range; the first failure shows its toast and returns before any field changes. The
	 * instalment is amount*(rate/1200)/(1-(1+rate/1200)^-months). Example: 100000 at 12 for 12
	 * months gives r = 1000, f = 1.01, f^12 of about 1.126825 and t of about 0.112551. That makes
	 * a payment of about 8884.88, so about 106618.55 is repaid and about 6618.55 is interest.
	 */
	@SuppressWarnings("deprecation")
	void calculateEMI(Context context)
	{
		String amount=amountEditText.getText().toString().trim();
		String interest=interestEditText.getText().toString().trim();
		String month=monthsEditText.getText().toString().trim();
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
			// Long.parseLong rejects decimals, so an amount such as 1500.50 is reported as
			// invalid; only whole amounts of at least 1 get through.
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
		// A zero rate passes this check; r and t are then 0, so the payment below is the amount
		// spread evenly over the months.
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
		// Zero months is rejected too, since pow(f, 0) is 1 and t would be 0.
		if(parsed_month<1)
		{
			Toast.makeText(context, R.string.invalid_months,Toast.LENGTH_SHORT).show();
			return;
		}
		
		/** Calculation **/
		// r is the monthly interest on the amount
        double r = parsed_amount*parsed_interest/1200;
        
        // f is the base for exponent
        double f = 1 + parsed_interest/1200.0;
        
        // pwr is the power (exponent to which f must be raised)
        double pwr = (double) parsed_month;
        
        // t is the denominator (1 - ( 1 / (pow(f, pwr) ) ) ) 
        double t = 1.0 - 1.0/(Math.pow(f, pwr));
         
        // calculate monthly payment; an interest-free loan is repaid in equal parts
        MonthlyPayment = parsed_interest == 0 ? (double) parsed_amount/parsed_month : r * (1.0/t);
        
        //calculated total payment 
        TotalPayment= (MonthlyPayment*parsed_month);
        
        //calculated interest payment
        TotalInterest=TotalPayment-parsed_amount;
        
		// Each result is turned into a string and passed through Preferences.getRoundOffAmount
		// before display, one per line; being cancelable, the dialog also closes on the back key.
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);  
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		TextView titleView=(TextView)dialog.findViewById(R.id.title);		
		TextView tv=(TextView)dialog.findViewById(R.id.tvmessagedialogtext);
		Button b1=(Button)dialog.findViewById(R.id.bmessageDialogYes);
		Button b2=(Button)dialog.findViewById(R.id.bmessageDialogNo);
		titleView.setText(R.string.result);
		String text1=resources.getString(R.string.monthly_payment)+" : "+Preferences.getRoundOffAmount(""+MonthlyPayment);
		String text2=resources.getString(R.string.total_interest)+" : "+Preferences.getRoundOffAmount(""+TotalInterest);
		String text3=resources.getString(R.string.total_amount)+" : "+Preferences.getRoundOffAmount(""+TotalPayment);
		String text=text1+"\n"+text2+"\n"+text3;
		tv.setText(text);
		b1.setText(getResources().getString(R.string.add_expenditure));
		b2.setText(getResources().getString(R.string.close));
		b1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The new screen starts with the debit type and the rounded total, and then the
				// dialog is dismissed while the calculator stays open underneath.
				Intent intent=new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY,""+Utils.DEBIT);
				intent.putExtra(Payment.AMOUNT, Preferences.getRoundOffAmount(""+TotalPayment));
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

	
}
