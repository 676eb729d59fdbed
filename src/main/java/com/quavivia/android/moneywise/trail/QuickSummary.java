/*
 * Shows today's, this week's, this month's and this year's income and expense totals, each with a
 * short date label, in four rows of title and amount text views. onCreate works out each period's
 * start and end through DateSerializer, asks DBProvider for revenue and expenditure totals over
 * that range, and formats the sums with Preferences.getFormattedCurrency. onResume runs onCreate
 * again, so the figures are read from the database afresh each time the screen returns to the
 * foreground.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;

import java.util.Calendar;

public class QuickSummary extends Activity {
	Context context;
	/**
	 * HTML table template whose cells hold placeholder words such as datevalue, weekincome and
	 * yearexpenditure, one row per period in the same order as the text views below.
	 */
	String htmlContent = "<html><head><style>table{" + "margin: 1px;" + "font-size:14px;" + "}" + "\t.heading{" + "font-weight: normal;"
			+ "color: #039;" + "border-bottom: 2px solid #6678b1;" + "padding: 10px 8px;" + "}" + ".col{" + "border-bottom: 1px solid #ccc;"
			+ "color: #669;" + "padding: 6px 8px;" + "}" + "</style></head><body> <center><table cellpadding='3' cellspacing='0'>"
			+ "<tr><td class='heading'><b>Date</b></td><td class='heading'><b>Income</b></td><td class='heading'><b>Expense</b></td></tr>"
			+ "<tr ><td class='col'><b>Today</b><br/>datevalue</td><td class='col'>dateincome</td><td class='col'>dateexpenditure</td></tr>"
			+ "<tr class='col'><td class='col'><b>Current Week</b><br/>weekvalue</td><td class='col'>weekincome</td><td class='col'>weekexpenditure</td></tr>"
			+ "<tr ><td class='col'><b>Current Month</b><br/>monthvalue</td><td class='col'>monthincome</td><td class='col'>monthexpenditure</td></tr>"
			+ "<tr class='col'><td class='col'><b>Current Year</b><br/>yearvalue</td><td class='col'>yearincome</td><td class='col'>yearexpenditure</td></tr>" + "</table></center></body></html>";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.summary);
		context = this;

		Button back = (Button) findViewById(R.id.style);

		// The back button appears only when the user preference enables it; tapping it just
		// finishes this activity.
		if (Preferences.getIsShownBackButton(context)) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		getResources();
		// A DateSerializer built with no arguments supplies the current year, month and day, and
		// every range below is derived from these three values.
		DateSerializer ds = new DateSerializer();
		int year = ds.getYear();
		int month = ds.getMonth();
		int day = ds.getDay();

		// Today runs from 00:00 to 23:59 of the current day; both ends are passed to DBProvider as
		// serialized dates.
		DateSerializer start = new DateSerializer(year, month, day, 0, 0);
		DateSerializer end = new DateSerializer(year, month, day, 23, 59);
		double todayIncome = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), start.getSerializedDate(), end.getSerializedDate());
		double todayExpense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), start.getSerializedDate(), end.getSerializedDate());

		long firstDateOfWeek = Utils.getFirstDateOfWeek(year, month, day);
		// The week ends six days after its first day: 6 * 24 * 60 * 60 * 1000 = 518,400,000 ms,
		// which fits in an int before being added to the long start. The day, month and year of
		// that instant then give a 23:59 end point.
		ds = new DateSerializer(firstDateOfWeek + (6 * 24 * 60 * 60 * 1000));
		int year2 = ds.getYear();
		int month2 = ds.getMonth();
		int day2 = ds.getDay();
		end = new DateSerializer(year2, month2, day2, 23, 59);
		// The week query's start is the raw value from Utils.getFirstDateOfWeek rather than a
		// value built through DateSerializer.
		double weekIncome = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), firstDateOfWeek, end.getSerializedDate());
		double weekExpense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), firstDateOfWeek, end.getSerializedDate());

		Calendar cal = Calendar.getInstance();
		// Setting day 1 together with year and month keeps the lenient Calendar from rolling into
		// the next month. getActualMaximum then returns the month's length, for example 30 for a
		// 30-day month, which becomes the last day of the month range.
		cal.set(year, month, 1);
		int lastDateOfMonth = cal.getActualMaximum(Calendar.DATE);

		start = new DateSerializer(year, month, 1, 0, 0);
		end = new DateSerializer(year, month, lastDateOfMonth, 23, 59);
		double monthIncome = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), start.getSerializedDate(), end.getSerializedDate());
		double monthExpense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), start.getSerializedDate(), end.getSerializedDate());

		// Months 0 and 11 with days 1 and 31 span the whole year, using the same zero-based month
		// numbering that is passed to Calendar above.
		start = new DateSerializer(year, 0, 1, 0, 0);
		end = new DateSerializer(year, 11, 31, 23, 59);
		double yearIncome = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), start.getSerializedDate(), end.getSerializedDate());
		double yearExpense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), start.getSerializedDate(), end.getSerializedDate());

		String todayValue = "Today : " + day + " " + Utils.getMonthShortName(month, context);
		// Each double is turned into text by string concatenation (12.5 becomes "12.5") before the
		// currency preference formats it.
		String dateIncome = Preferences.getFormattedCurrency(context, "" + todayIncome);
		String dateExpense = Preferences.getFormattedCurrency(context, "" + todayExpense);

		DateSerializer weekStart = new DateSerializer(firstDateOfWeek);
		// The week label takes its start from firstDateOfWeek and its end from the computed last
		// day, so it can name two different months.
		String weekDataValue = "This Week : " + weekStart.getDay() + " " + Utils.getMonthShortName(weekStart.getMonth(), context) + " to " + day2 + " "
				+ Utils.getMonthShortName(month2, context);
		String weekIncomeValue = Preferences.getFormattedCurrency(context, "" + weekIncome);
		String weekExpenseValue = Preferences.getFormattedCurrency(context, "" + weekExpense);

		String monthDataValue = "This Month : " + Utils.getMonthShortName(month, context) + " " + year;
		String monthIncomeValue = Preferences.getFormattedCurrency(context, "" + monthIncome);
		String monthExpenseValue = Preferences.getFormattedCurrency(context, "" + monthExpense);

		String yearDataValue = "This Year : " + year;
		String yearIncomeValue = Preferences.getFormattedCurrency(context, "" + yearIncome);
		String yearExpenseValue = Preferences.getFormattedCurrency(context, "" + yearExpense);

		TextView todayTitle = (TextView) findViewById(R.id.today_title);
		TextView todayData = (TextView) findViewById(R.id.today_revenue_amount);
		TextView todayExpenditure = (TextView) findViewById(R.id.today_expenditure_amount);
		todayTitle.setText(todayValue);
		todayData.setText(dateIncome);
		todayExpenditure.setText(dateExpense);
		TextView weekTitle = (TextView) findViewById(R.id.week_title);
		TextView weekData = (TextView) findViewById(R.id.week_revenue_amount);
		TextView weekExpenditure = (TextView) findViewById(R.id.week_expenditure_amount);
		weekTitle.setText(weekDataValue);
		weekData.setText(weekIncomeValue);
		weekExpenditure.setText(weekExpenseValue);
		TextView monthTitle = (TextView) findViewById(R.id.month_title);
		TextView monthData = (TextView) findViewById(R.id.month_revenue_amount);
		TextView monthExpenditure = (TextView) findViewById(R.id.month_expenditure_amount);
		monthTitle.setText(monthDataValue);
		monthData.setText(monthIncomeValue);
		monthExpenditure.setText(monthExpenseValue);
		TextView yearTitle = (TextView) findViewById(R.id.year_title);
		TextView yearData = (TextView) findViewById(R.id.year_revenue_amount);
		TextView yearExpenditure = (TextView) findViewById(R.id.year_expenditure_amount);
		yearTitle.setText(yearDataValue);
		yearData.setText(yearIncomeValue);
		yearExpenditure.setText(yearExpenseValue);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reruns the whole setup, including the database queries, so amounts changed on other
		// screens appear when this one resumes.
		onCreate(null);
	}
}
