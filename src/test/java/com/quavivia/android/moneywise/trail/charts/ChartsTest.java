/*
 * Robolectric tests for the statistics screen, the ShowChart pie and bar tabs, and the quick and
 * year summaries. Payments go straight into the content provider, then each screen is built and
 * the intent it starts or the views it fills are checked. Chart data travel as a "chart_data" list
 * of "label\namount" strings beside a "title" extra. showChart builds ShowChart from hand-made
 * lists, so the tab tests need no database.
 */
package com.quavivia.android.moneywise.trail.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.Overview;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.QuickSummary;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Statistics;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.YearSummary;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	Context ctx = RuntimeEnvironment.getApplication();
	long now = System.currentTimeMillis();

	/** Inserts a payment as AddPayment does: type, account, category, contact name, amount, date. */
	void pay(int type, long category, String contact, double amount, long date) {
		ContentValues v = new ContentValues();
		v.put(Payment.TYPE, type);
		v.put(Payment.ACCOUNT_ID, 1);
		v.put(Payment.CATERGORY_ID, category);
		v.put(Payment.CONTACT_NAME, contact);
		v.put(Payment.AMOUNT, amount);
		v.put(Payment.PAYMENT_DATE, date);
		ctx.getContentResolver().insert(Payment.CONTENT_URI, v);
	}

	/**
	 * Inside the current ranges this gives revenue 100, expense 30 + 20 = 50, Alice 100 and Bob
	 * 50. The 1000 credit dated 366 days back always lands in an earlier year, since no year is
	 * longer, so even the yearly range excludes it.
	 */
	void seed() {
		pay(Utils.CREDIT, 13, "Alice", 100, now); // Salary
		pay(Utils.DEBIT, 1, "Bob", 30, now); // Food
		pay(Utils.DEBIT, 0, "Bob", 20, now); // no category
		// 366L keeps the product in long: 366 * 24 * 3600 * 1000 = 31,622,400,000 would overflow
		// int.
		pay(Utils.CREDIT, 13, "Alice", 1000, now - 366L * 24 * 3600 * 1000); // out of every range
	}

	String s(int id) {
		return ctx.getString(id);
	}

	/**
	 * A radio id of 0 clicks no radio, to test a missing type; the result is the intent Go
	 * started, or null when it started none.
	 */
	Intent go(Activity stats, int radio) {
		if (radio != 0)
			stats.findViewById(radio).performClick();
		stats.findViewById(R.id.go).performClick();
		return shadowOf(stats).getNextStartedActivity();
	}

	@Test
	public void statisticsOpensEachChartWithTotalsAndTitle() {
		seed();
		Activity stats = Robolectric.buildActivity(Statistics.class).setup().get();
		String month = Utils.getMonthShortName(Calendar.getInstance().get(Calendar.MONTH), ctx);
		// Each case is the radio to press, the title the chart must get and its expected data. The
		// revenue/expenditure labels carry a space before the newline, unlike the rest, and Bob's
		// two expenses merge into 50.0.
		Object[][] cases = {
				{ R.id.income_expense, R.string.revenue_expenditure, Arrays.asList(s(R.string.revenue) + " \n100.0", s(R.string.expenditure) + " \n50.0") },
				{ R.id.monthly_expense, R.string.monthly_expenditure, month + "\n50.0" },
				{ R.id.monthly_revenue, R.string.monthly_revenue, month + "\n100.0" },
				{ R.id.income_category, R.string.revenue_category, Arrays.asList("Salary\n100.0") },
				{ R.id.expense_category, R.string.expenditure_category, Arrays.asList("Food\n30.0", s(R.string.no_category) + "\n20.0") },
				{ R.id.income_contact, R.string.revenue_contact, Arrays.asList("Alice\n100.0") },
				{ R.id.expense_contact, R.string.expenditure_contact, Arrays.asList("Bob\n50.0") } };
		for (Object[] c : cases) {
			Intent next = go(stats, (Integer) c[0]);
			assertEquals(ShowChart.class.getName(), next.getComponent().getClassName());
			assertEquals(s((Integer) c[1]), next.getStringExtra("title"));
			// Non-monthly data are compared as sets, so the test fixes no slice order, though
			// repeated entries would collapse into one.
			ArrayList<String> data = next.getStringArrayListExtra("chart_data");
			if (c[2] instanceof String) { // monthly: January to this month, this month last
				// MONTH is zero-based, so in April it is 3 and the list must hold 4 entries.
				assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, data.size());
				assertEquals(c[2], data.get(data.size() - 1));
			} else
				assertEquals(new HashSet<Object>((List<?>) c[2]), new HashSet<Object>(data));
		}
	}

	@Test
	public void statisticsWithoutDataShowsToast() {
		Activity stats = Robolectric.buildActivity(Statistics.class).setup().get();
		// With no payments, pressing Go after picking a type starts nothing and toasts the no-data
		// string.
		assertEquals(null, go(stats, R.id.income_expense));
		assertEquals(s(R.string.stats_no_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statisticsWithoutTypeShowsMessage() {
		Activity stats = Robolectric.buildActivity(Statistics.class).setup().get();
		assertEquals(null, go(stats, 0));
		assertEquals(s(R.string.no_stats_type), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds ShowChart straight from label/amount strings with title "T". visible() attaches the
	 * windows so the pie can be laid out and touched. Each tab's child activity is looked up by
	 * its tab id.
	 */
	ShowChart showChart(String... data) {
		Intent i = new Intent(ctx, ShowChart.class);
		i.putStringArrayListExtra("chart_data", new ArrayList<String>(Arrays.asList(data)));
		i.putExtra("title", "T");
		return Robolectric.buildActivity(ShowChart.class, i).setup().visible().get();
	}

	@Test
	public void pieTabShowsSlicesAndListInSameColours() {
		// Of the total 120, Food's 30 is 25% and Rent's 90 is 75%.
		ShowChart chart = showChart("Food\n30.0", "Rent\n90.0");
		Activity pie = chart.getLocalActivityManager().getActivity("Pie");
		List<SliceValue> slices = ((PieChartView) pie.findViewById(R.id.chart)).getPieChartData().getValues();
		assertEquals(2, slices.size());
		ListView list = (ListView) pie.findViewById(R.id.listview);
		String[][] rows = { { "Food", "30.0", "25%" }, { "Rent", "90.0", "75%" } };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.category_name)).getText().toString());
			assertEquals(Preferences.getFormattedCurrency(pie, rows[i][1]), ((TextView) row.findViewById(R.id.category_amount)).getText().toString());
			assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.category_percent)).getText().toString());
			// The row's swatch colour must equal its slice's colour and the i-th ChartUtils.COLORS
			// entry, so list and pie take colours from the same palette in order.
			int colour = ((ColorDrawable) row.findViewById(R.id.category_color).getBackground()).getColor();
			assertEquals(slices.get(i).getColor(), colour);
			assertEquals(ChartUtils.COLORS[i], colour);
		}
	}

	@Test
	public void tappingSliceShowsLabelAndAmount() {
		ShowChart chart = showChart("Food\n30.0", "Rent\n90.0");
		PieChartView pie = (PieChartView) chart.getLocalActivityManager().getActivity("Pie").findViewById(R.id.chart);
		pie.layout(0, 0, 400, 400);
		// Slices run clockwise from 3 o'clock: Rent (3/4) covers the left side.
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point make a tap. Laid out at 400 by 400, the centre
		// is (200, 200), so (100, 200) sits 180 degrees clockwise from 3 o'clock. Food's 30/120 of
		// 360 spans only the first 90 degrees.
		pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals("Rent: " + Preferences.getFormattedCurrency(chart, "90.0"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void barTabShowsOneBarPerItem() {
		ShowChart chart = showChart("Jan\n5.0", "Feb\n7.0", "Mar\n9.0");
		// Tab 1 is the bar tab; selecting it makes the tab host start the Bar activity, which
		// getActivity then returns.
		chart.getTabHost().setCurrentTab(1);
		ColumnChartView bar = (ColumnChartView) chart.getLocalActivityManager().getActivity("Bar").findViewById(R.id.chart);
		assertEquals(3, bar.getColumnChartData().getColumns().size());
		assertEquals(9.0f, bar.getColumnChartData().getColumns().get(2).getValues().get(0).getValue(), 0);
		assertEquals("Mar", String.valueOf(bar.getColumnChartData().getAxisXBottom().getValues().get(2).getLabelAsChars()));
	}

	@Test
	public void quickSummaryFromOverviewShowsTodayWeekMonthYear() {
		// The 10 credit and 4 debit dated now fall in today, this week, month and year, while the
		// 500 debit 366 days back falls in none, so every row reads 10 and 4.
		pay(Utils.CREDIT, 13, "", 10, now);
		pay(Utils.DEBIT, 1, "", 4, now);
		pay(Utils.DEBIT, 1, "", 500, now - 366L * 24 * 3600 * 1000);
		Activity overview = Robolectric.buildActivity(Overview.class).setup().get();
		overview.findViewById(R.id.month_revenue_amount).performClick();
		Intent next = shadowOf(overview).getNextStartedActivity();
		assertEquals(QuickSummary.class.getName(), next.getComponent().getClassName());
		Activity sum = Robolectric.buildActivity(QuickSummary.class, next).setup().get();
		String in = Preferences.getFormattedCurrency(sum, "10.0"), out = Preferences.getFormattedCurrency(sum, "4.0");
		int[][] ids = { { R.id.today_revenue_amount, R.id.today_expenditure_amount }, { R.id.week_revenue_amount, R.id.week_expenditure_amount },
				{ R.id.month_revenue_amount, R.id.month_expenditure_amount }, { R.id.year_revenue_amount, R.id.year_expenditure_amount } };
		for (int[] row : ids) {
			assertEquals(in, ((TextView) sum.findViewById(row[0])).getText().toString());
			assertEquals(out, ((TextView) sum.findViewById(row[1])).getText().toString());
		}
		Calendar weekStart = Calendar.getInstance();
		// Adding SUNDAY - DAY_OF_WEEK days steps back to this week's Sunday, e.g. on a Wednesday 1
		// - 4 = -3 days; Calendar.add rolls the month back when that Sunday lies in the previous
		// month.
		weekStart.add(Calendar.DATE, Calendar.SUNDAY - weekStart.get(Calendar.DAY_OF_WEEK));
		String label = ((TextView) sum.findViewById(R.id.week_title)).getText().toString();
		assertTrue(label, label.startsWith("This Week : " + weekStart.get(Calendar.DATE) + " " + Utils.getMonthShortName(weekStart.get(Calendar.MONTH), ctx) + " to "));
	}

	@Test
	public void yearSummaryShowsOneRowPerMonth() {
		pay(Utils.CREDIT, 13, "", 10, now);
		pay(Utils.DEBIT, 1, "", 4, now);
		Activity year = Robolectric.buildActivity(YearSummary.class).setup().get();
		// Reads, through the web view's shadow, the HTML the activity last passed to
		// loadDataWithBaseURL.
		String html = ((ShadowWebView) shadowOf((WebView) year.findViewById(R.id.summary))).getLastLoadDataWithBaseURL().data;
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Splitting with limit -1 keeps a trailing empty piece, so the piece count minus 1 is the
		// number of "<tr >" rows: one per month from January to now, e.g. 3 in March.
		assertEquals(month + 1, html.split("<tr >", -1).length - 1);
		String lastRow = html.substring(html.lastIndexOf("<tr >"));
		assertTrue(lastRow, lastRow.contains(s(Utils.getMonthName(month))));
		assertTrue(lastRow, lastRow.contains(Preferences.getFormattedCurrency(year, "10.0")));
		assertTrue(lastRow, lastRow.contains(Preferences.getFormattedCurrency(year, "4.0")));
	}
}
