/*
 * Rebuilds the home-screen widget's one RemoteViews on each update. It computes this month's
 * income and expense and the all-time balance from DBProvider. Each amount is formatted in the
 * user's currency and coloured. Both buttons are wired to their activities, and the same views are
 * pushed to every instance of the widget.
 */
package com.quavivia.android.moneywise.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;

import java.util.Calendar;

/**
 * Home-screen widget showing this month's income and expense and the all-time balance, with buttons
 * to open the main screen and the tools screen. The screens that change payments send it an update.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget2);

		// This month, from its first day at 0:00 to its last day at 23:59, as in the Overview.
		DateSerializer today = new DateSerializer();
		Calendar calendar = Calendar.getInstance();
		// Setting day 1 makes getActualMaximum report that month's length, e.g. 30 for April or 31
		// for May. This also stops the set from rolling over into the next month when today's day
		// is past the target month's end.
		calendar.set(today.getYear(), today.getMonth(), 1);
		long from = new DateSerializer(today.getYear(), today.getMonth(), 1, 0, 0).getSerializedDate();
		long to = new DateSerializer(today.getYear(), today.getMonth(),
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59).getSerializedDate();
		double credit = DBProvider.getTotalRevenueFromDateToDate(context, from, to);
		double debit = DBProvider.getTotalExpenditureFromDateToDate(context, from, to);
		// Unlike credit and debit, the balance is not limited to the month. It is all revenue
		// minus all expense ever recorded.
		double balance = DBProvider.getTotalRevenue(context) - DBProvider.getTotalExpense(context);

		Resources res = context.getResources();
		// The doubles are turned into text with Java's default conversion, e.g. 1250.5 becomes
		// "1250.5", before currency formatting.
		updateViews.setTextViewText(R.id.revenue_amount, Preferences.getFormattedCurrency(context, "" + credit));
		updateViews.setTextViewText(R.id.expenditure_amount, Preferences.getFormattedCurrency(context, "" + debit));
		updateViews.setTextViewText(R.id.balance_amount, Preferences.getFormattedCurrency(context, "" + balance));
		updateViews.setTextColor(R.id.revenue_amount, res.getColor(R.color.credit));
		updateViews.setTextColor(R.id.expenditure_amount, res.getColor(R.color.debit));
		// A negative balance takes the debit colour; zero or positive takes the credit colour.
		updateViews.setTextColor(R.id.balance_amount, res.getColor(balance < 0.0 ? R.color.debit : R.color.credit));

		// Both PendingIntents use request code 0. They stay distinct because their target classes
		// differ. FLAG_IMMUTABLE fits, since neither intent is filled in by the widget host.
		updateViews.setOnClickPendingIntent(R.id.add, PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
		updateViews.setOnClickPendingIntent(R.id.tools, PendingIntent.getActivity(context, 0,
				new Intent(context, Tools.class), PendingIntent.FLAG_IMMUTABLE));

		// Updating by ComponentName, not by appWidgetIds, gives every placed instance of this
		// widget the same views.
		appWidgetManager.updateAppWidget(new ComponentName(context, WidgetProvider.class), updateViews);
	}
}
