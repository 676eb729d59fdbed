/*
 * Lets the user pick a date range and a report type, sums amounts through DBProvider, and hands
 * the results to ShowChart as labelled strings. onCreate wires each date field and its icon to a
 * DatePickerDialog. The dialog's listener writes the shared year, month and day fields and
 * refreshes the shown text. The range defaults to the first of the current month through today.
 * Pressing go runs showGraphs, which reads the checked radio button, builds one "label, newline,
 * value" string per chart entry and starts ShowChart with that list and a title. If no type is
 * checked or the list ends up empty, a toast is shown instead.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.moneywise.trail.charts.ShowChart;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Statistics extends Activity{
	Context 			context;
	/**
	 * Start of the report range as year, zero-based month and day of month, the form DatePicker
	 * reports. onCreate replaces these zeros with the first day of the current month, and
	 * showStartDate treats a zero year as unset.
	 */
	int 				startYear 	= 0;
	int 				startMonth 	= 0;
	int 				startDay 	= 0;
	/**
	 * End of the report range in the same form. onCreate sets it to today, and afterwards only
	 * endDateSetListener changes it.
	 */
	int 				endYear ;
	int 				endMonth;
	int 				endDay;
	EditText			startDate;
	EditText			endDate;
	ImageView			startDateIcon;
	ImageView			endDateIcon;
	boolean				isCustom			= false;
	Button				go ;
	RadioButton			income_vs_expense;
	RadioButton			monthly_expense;
	RadioButton			monthly_revenue;
	RadioGroup			radioGroup;
	AdView 				mAdView;
	
	/**
	 * Stores the picked start date in the fields and rewrites the start text. showGraphs reads
	 * these fields on the next go press, so nothing else is needed to apply a new date.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					startYear 	= year;
					startMonth 	= monthOfYear;
					startDay   	= dayOfMonth;
					updateStartDate();			
				}
	};
	
 /**
  * Same as the start listener, but for the end fields and the end text.
  */
 private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					endYear 	= year;
					endMonth 	= monthOfYear;
					endDay	   	= dayOfMonth;
					updateEndDate();			
				}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		
		// Starts the ads SDK; the completion callback is empty, so the banner request below does
		// not wait on it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});
		
		// The banner stays hidden until an ad loads and is hidden again if loading fails; any
		// exception here is only printed, so the rest of the screen is still set up.
		try{
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}
				public void onAdFailedToLoad(int result){
					mAdView.setVisibility(View.GONE);
				}
			}); 
			AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest); 
			}catch(Exception e){
				e.printStackTrace();
			}
		
		context	= this;
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title,getBaseContext());
		title.setText(R.string.statistics);
		Button style = (Button) findViewById(R.id.style);
		// The back button is shown, and finishes this screen, only when the preference asks for
		// it; otherwise it is removed from the layout.
		if(Preferences.getIsShownBackButton(context))
		{
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}else
		{
			style.setVisibility(View.GONE);
		}
		
		//initializing start/end date
		startDate			=		 	(EditText) findViewById(R.id.start_date);
		startDateIcon		=		 	(ImageView)findViewById(R.id.start_date_icon);
		endDate			=		 		(EditText) findViewById(R.id.end_date);
		endDateIcon		=		 	(ImageView) findViewById(R.id.end_date_icon);
		go				=			(Button) findViewById(R.id.go);
		// The text field and its icon open the same picker, for the start date and the end date
		// alike.
		startDate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						showStartDate();
					}
				});

	    startDateIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						showStartDate();
					}
				});

	    endDate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showEndDate();
				}
			});

    endDateIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showEndDate();
				}
			});

		

		//initializing end date
		Calendar	calendar = Calendar.getInstance();
		// Calendar months are zero-based (April gives 3), matching the pickers' monthOfYear, so
		// the fields hold one form throughout.
		endYear 	= calendar.get(Calendar.YEAR);
		endMonth 	= calendar.get(Calendar.MONTH);
		endDay		= calendar.get(Calendar.DATE);
		
		//initializing start date to 1st of the current month
		startYear 	= calendar.get(Calendar.YEAR);
		startMonth 	= calendar.get(Calendar.MONTH);
		startDay    = 1;
		
		radioGroup						= (RadioGroup) findViewById(R.id.radio_group);
		income_vs_expense				= (RadioButton) findViewById(R.id.income_expense);
		monthly_expense					= (RadioButton) findViewById(R.id.monthly_expense);
		monthly_revenue					= (RadioButton) findViewById(R.id.monthly_revenue);
		
		
		// Charts are built only on this press, from the date fields as they are at that moment.
		go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showGraphs();
				
				
			}
		});
		
		// Fills both text fields once with the defaults set above, since the listeners only
		// rewrite them after a pick.
		updateStartDate();
		updateEndDate();
		
	}

/**
 * Opens the start picker on the current start date, or on the end date when the start year is
 * zero.
 */
private void showStartDate() {
	if(startYear == 0)
		new DatePickerDialog(context, startDateSetListener, endYear,endMonth,endDay).show();
	else 	
	new DatePickerDialog(context, startDateSetListener, startYear,startMonth,startDay).show();
}


private void showEndDate() {
		new DatePickerDialog(context, endDateSetListener, endYear,endMonth,endDay).show();
}

private void updateStartDate() {
	// Adds one to the month because the fields hold it zero-based; a pick of 15 March is stored as
	// month 2 and formatted with 3.
	String dateStr	= Preferences.getFormattedDate(context, startYear, startMonth + 1, startDay);
	startDate.setText(dateStr);
}


private void updateEndDate() {
	String dateStr	= Preferences.getFormattedDate(context, endYear, endMonth + 1, endDay);
	endDate.setText(dateStr);
}



/**
 * Builds the chart list for the checked report type and opens ShowChart. Range-based types run
 * from the start fields at 00:00 to the end fields at 23:59, so both end days count in full. The
 * two monthly types ignore the picked range and walk from month 0 up to the month that a fresh
 * DateSerializer reports, in its year.
 */
void showGraphs()
{
	ArrayList<String> listString	= new ArrayList<String>();
	//check for any selected item
	int radioButtonID;
	String title = "";
	radioButtonID = radioGroup.getCheckedRadioButtonId();
	// -1 means no radio button is checked.
	if(radioButtonID == -1)
	{
		Toast.makeText(context, R.string.no_stats_type, Toast.LENGTH_SHORT).show();
		return;
	}
	if(radioButtonID == R.id.income_expense)
	{
		DateSerializer dataStartSerializable 	= new DateSerializer(startYear, startMonth, startDay, 0,0);
		DateSerializer dataEndSerializable		= new DateSerializer(endYear,endMonth,endDay,23,59);
		double totalRevenue						= DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), dataStartSerializable.getSerializedDate(),
								dataEndSerializable.getSerializedDate());
		double totalExpenditure					= DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), dataStartSerializable.getSerializedDate(),
				dataEndSerializable.getSerializedDate());
		// When both totals are zero nothing is added, so the empty-list check below shows the
		// no-data toast instead of a chart of two zeros.
		if (!(totalRevenue == 0 && totalExpenditure == 0)) {
			Resources resources 					= this.getResources();
			// Each entry is a label and its value split by a newline. For example, a revenue total
			// of 1200.0 becomes the revenue label, a space, a newline and then 1200.0. ShowChart
			// receives the list in this form.
			String textRevenue 						= resources.getString(R.string.revenue) + " \n" + totalRevenue;
			String textExpenditure					= resources.getString(R.string.expenditure) + " \n" + totalExpenditure;
			listString.add(textRevenue);
			listString.add(textExpenditure);
		}
		title	= getResources().getString(R.string.revenue_expenditure);
	}else if(radioButtonID == R.id.monthly_expense){
		DateSerializer dataSerializable			= new DateSerializer();
		// These locals shadow the fields of the same names, so the picked dates play no part in
		// this report.
		int startMonth							= 0;
		int endMonth							= dataSerializable.getMonth();
		int startYear							= dataSerializable.getYear();
		
		//total expenditure of each month from january to the current month
		for(int i = startMonth; i<= endMonth; ++i){
			double totalExpediture				= 0.0;
			Calendar calendar					= Calendar.getInstance();
			calendar.set(startYear, i, 1);
			// Last day of that month, e.g. 29 for February of a leap year, so the query runs from
			// the 1st at 00:00 to that day at 23:59.
			int maxDate							= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			DateSerializer startDate			= new DateSerializer(startYear, i,1,0,0);
			DateSerializer endDate				= new DateSerializer(startYear, i, maxDate,23,59);
			totalExpediture						= DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), startDate.getSerializedDate(),endDate.getSerializedDate());
			String stringData					= Utils.getMonthShortName(i, context) + "\n" + totalExpediture;
			listString.add(stringData);
		}
		title	= getResources().getString(R.string.monthly_expenditure);
	}else if(radioButtonID == R.id.monthly_revenue){
		DateSerializer dateSerializer		= new DateSerializer();
		int currentYear						= dateSerializer.getYear();
		int currentMonth					= dateSerializer.getMonth();
		HashMap<Integer, double[]> monthlyRevenue = new HashMap<Integer, double[]>();
		// Same month walk as the expense report, but summing revenue.
		for(int i = 0; i <= currentMonth; ++i){
			double totalRevenue					= 0.0;
			Calendar calendar					= Calendar.getInstance();
			calendar.set(currentYear, i, 1);
			int maxDate							= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			DateSerializer startDate			= new DateSerializer(currentYear, i,1,0,0);
			DateSerializer endDate				= new DateSerializer(currentYear, i, maxDate,23,59);
			totalRevenue						= DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), startDate.getSerializedDate(), endDate.getSerializedDate());
			String stringData					= Utils.getMonthShortName(i, context) + "\n" + totalRevenue;
			listString.add(stringData);
		}
		title 								= getResources().getString(R.string.monthly_revenue);
	}
	else if(radioButtonID == R.id.income_category){
		//income
		DateSerializer dataStartSerializable 	= new DateSerializer(startYear, startMonth, startDay, 0,0);
		DateSerializer dataEndSerializable		= new DateSerializer(endYear,endMonth,endDay,23,59);
		// Map from category id to the total credit amount in the range.
		HashMap<Long,Double> totalIncomeOfEachCategory		= DBProvider.getTotalPaymentOfAllCategories(getBaseContext(), dataStartSerializable.getSerializedDate(), dataEndSerializable.getSerializedDate() ,Utils.CREDIT);
		//extracting list
		/**
		 * composing HashMap for all category id and name that is to be used if category id 
		 * does not exists in the stat report 
		 */
		HashMap<Long,String>	generalizedCategoryHashMap = new HashMap<Long, String>();
		// Loads every category id and name so each total can be labelled; the cursor is walked for
		// getCount rows and then closed.
		Cursor cursor		= context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, null, null,Category.DEFAULT_SORT_ORDER);
		cursor.moveToFirst();
		for(int i = 0; i < cursor.getCount(); ++i)
		{
			long id			= cursor.getLong(cursor.getColumnIndex("_id"));
			String name		= cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)); 
			generalizedCategoryHashMap.put(id, name);
			cursor.moveToNext();
		}
		if(cursor != null)
			cursor.close();
		Iterator<Map.Entry<Long, Double>>iterator	= totalIncomeOfEachCategory.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<Long, Double> entry			= iterator.next();
			long categoryID		= entry.getKey();
			double total		= entry.getValue();
			String categoryName			= generalizedCategoryHashMap.get(categoryID);
			// Totals whose id has no matching category row are labelled with the no-category
			// string.
			if(categoryName == null)
				categoryName = context.getResources().getString(R.string.no_category);
			String stringData			= categoryName + "\n" + total;
			listString.add(stringData);
		}
		title	= getResources().getString(R.string.revenue_category);
	}else if(radioButtonID == R.id.expense_category){
		//expenditure
		DateSerializer dataStartSerializable 	= new DateSerializer(startYear, startMonth, startDay, 0,0);
		DateSerializer dataEndSerializable		= new DateSerializer(endYear,endMonth,endDay,23,59);
		// Same steps as the income-category report, but with debit totals.
		HashMap<Long,Double> totalExpenseOfEachCategory		= DBProvider.getTotalPaymentOfAllCategories(getBaseContext(), dataStartSerializable.getSerializedDate(), dataEndSerializable.getSerializedDate() ,Utils.DEBIT);
		//extracting list
		/**
		 * composing HashMap for all category id and name that is to be used if category id 
		 * does not exists in the stat report 
		 */
		HashMap<Long,String>	generalizedCategoryHashMap = new HashMap<Long, String>();
		Cursor cursor		= context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, null, null,Category.DEFAULT_SORT_ORDER);
		cursor.moveToFirst();
		for(int i = 0; i < cursor.getCount(); ++i)
		{
			long id			= cursor.getLong(cursor.getColumnIndex("_id"));
			String name		= cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)); 
			generalizedCategoryHashMap.put(id, name);
			cursor.moveToNext();
		}
		if(cursor != null)
			cursor.close();
		Iterator<Map.Entry<Long, Double>>iterator	= totalExpenseOfEachCategory.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<Long, Double> entry			= iterator.next();
			long categoryID		= entry.getKey();
			double total		= entry.getValue();
			String categoryName			= generalizedCategoryHashMap.get(categoryID);
			if(categoryName == null)
				categoryName	= context.getResources().getString(R.string.no_category);
			String stringData			= categoryName + "\n" + total;
			listString.add(stringData);
		}
		title	= getResources().getString(R.string.expenditure_category);
	}else if(radioButtonID == R.id.income_contact ){
		
		DateSerializer dataStartSerializable 	= new DateSerializer(startYear, startMonth, startDay, 0,0);
		DateSerializer dataEndSerializable		= new DateSerializer(endYear,endMonth,endDay,23,59);
		// Here the map keys are already contact names, so they serve as labels directly with no
		// lookup.
		HashMap<String, Double> incomeContactList				= DBProvider.getTotalPaymentOfAllContacts(getBaseContext(),  dataStartSerializable.getSerializedDate(), dataEndSerializable.getSerializedDate(), Utils.CREDIT);
		Iterator <HashMap.Entry<String, Double>> incomeContactIterator = incomeContactList.entrySet().iterator();
		while(incomeContactIterator.hasNext())
		{
			 Map.Entry<String, Double> entry = incomeContactIterator.next();
			 String contactName = entry.getKey();
			 double totalIncome	= entry.getValue();
			 String stringData	= contactName + "\n" + totalIncome;
			 listString.add(stringData);
		}
		title						= getResources().getString(R.string.revenue_contact);
	}else if(radioButtonID == R.id.expense_contact ){
		DateSerializer dataStartSerializable 	= new DateSerializer(startYear, startMonth, startDay, 0,0);
		DateSerializer dataEndSerializable		= new DateSerializer(endYear,endMonth,endDay,23,59);
		// Same steps as the income-contact report, but with debit totals.
		HashMap<String, Double> expenditureContactList				= DBProvider.getTotalPaymentOfAllContacts(getBaseContext(),  dataStartSerializable.getSerializedDate(), dataEndSerializable.getSerializedDate(), Utils.DEBIT);
		Iterator <HashMap.Entry<String, Double>> expenditureContactIterator = expenditureContactList.entrySet().iterator();
		while(expenditureContactIterator.hasNext())
		{
			 Map.Entry<String, Double> entry = expenditureContactIterator.next();
			 String contactName = entry.getKey();
			 double totalExpense	= entry.getValue();
			 String stringData	= contactName + "\n" + totalExpense;
			 listString.add(stringData);
		}
		title						= getResources().getString(R.string.expenditure_contact);
	}
	
	
	//check for any object having zero size
	if(listString.size() == 0)
	{
		Toast.makeText(getBaseContext(), R.string.stats_no_data, Toast.LENGTH_LONG).show();;
		return;
	}
	
	//now showing data in series charts
	Intent intent	= new Intent(getBaseContext(), ShowChart.class);
	// ShowChart reads the list and the title under these two keys.
	intent.putStringArrayListExtra("chart_data", listString);
	intent.putExtra("title", title);
	startActivity(intent);
	
}
}
