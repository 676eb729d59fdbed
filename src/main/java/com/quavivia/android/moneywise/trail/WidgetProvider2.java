/*
 * Builds the balance widget: this month's income and expense, an overall balance, and two buttons
 * that open app screens. onUpdate queries payments dated within the current month and sums them by
 * type. It takes total revenue minus total expense from DBProvider as the balance, formats all
 * three amounts with Preferences and pushes one RemoteViews by ComponentName to every instance.
 * onReceive passes each broadcast to the base class and then runs onUpdate again, so any delivered
 * intent redraws the widget.
 */
package com.quavivia.android.moneywise.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.widget.RemoteViews;

import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider2 extends AppWidgetProvider {

  

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        SimpleDateFormat.getTimeInstance(
                SimpleDateFormat.MEDIUM, Locale.getDefault());

        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget2);

        ComponentName thisWidget = new ComponentName(context,
                WidgetProvider2.class);

        updateViews
                .setTextViewText(
                        R.id.title,
                        Html.fromHtml("<font color='#ffffff'>Money</font><font color='#fdd922'>Wise</font> <font color='#ffffff'>Free</font>"));

        ContentResolver resolver = context.getContentResolver();

        // Calendar.MONTH counts January as 0; this same zero-based value feeds DateSerializer and
        // Calendar.set below.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        int current_month = c.get(Calendar.MONTH);
        int current_year = c.get(Calendar.YEAR);

        DateSerializer greaterdate = new DateSerializer(current_year,
                current_month, 1, 0, 0);

        // getActualMaximum reads the month the calendar is set to, so it is moved to day 1 of the
        // current month first; a 30-day month gives 30, February in a leap year 29.
        Calendar calendar = Calendar.getInstance();
        calendar.set(current_year, current_month, 1);
        int maximumDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The upper bound is 23:59 on the last day, as in the Overview.
        DateSerializer lessdate = new DateSerializer(current_year,
                current_month, maximumDayOfMonth, 23, 59);

        // Both bounds are inclusive and are spliced into the selection as text, covering 00:00 on
        // the 1st through 23:59 on the last day.
        String filter = (Payment.PAYMENT_DATE + " >= "
                + greaterdate.getSerializedDate() + "  AND  "
                + Payment.PAYMENT_DATE + " <= " + lessdate.getSerializedDate());

        Cursor data = resolver.query(Payment.CONTENT_URI,
                PaymentsList.PROJECTION, filter, null, null);

        // The loop reads the current row before each moveToNext, so the cursor must start on the
        // first row; with no rows getCount is 0 and nothing is read.
        data.moveToFirst();

        double credit = 0.0;
        double debit = 0.0;

        // A transfer between own accounts is neither income nor expense, as in the Overview.
        for (int k = 0; k < data.getCount(); k++) {
            // Example: a month with one credit of 100.0 and debits of 20.0 and 5.5 ends with
            // credit 100.0 and debit 25.5.
            int getcreditordebit = data.getInt(data
                    .getColumnIndex(Payment.TYPE));
            if (getcreditordebit == Utils.CREDIT) {
                credit += data.getDouble(data
                        .getColumnIndex(Payment.AMOUNT));
            } else if (getcreditordebit == Utils.DEBIT) {
                debit += data.getDouble(data
                        .getColumnIndex(Payment.AMOUNT));
            }
            data.moveToNext();
        }

        if (data != null) {
            try {
                data.close();
            } catch (Exception e) {
            }

        }

        double total_revenue = 0.0;
        double total_expense = 0.0;

        // total balance
        total_revenue = DBProvider.getTotalRevenue(context);
        // Unlike the two monthly sums, the balance takes DBProvider's totals and is not bound by
        // the date filter above.
        total_expense = DBProvider.getTotalExpense(context);
        double total_balance = total_revenue - total_expense;

        updateViews.setTextViewText(R.id.revenue_amount,
                Preferences.getFormattedCurrency(context, "" + credit));

        updateViews.setTextViewText(R.id.expenditure_amount,
                Preferences.getFormattedCurrency(context, "" + debit));

        updateViews.setTextViewText(R.id.balance_amount,
                Preferences.getFormattedCurrency(context, "" + total_balance));
        Resources res = context.getResources();
        updateViews.setTextColor(R.id.revenue_amount,
                res.getColor(R.color.credit));

        updateViews.setTextColor(R.id.expenditure_amount,
                res.getColor(R.color.debit));

        // A balance of exactly 0.0 takes the credit colour; only a negative one is drawn in the
        // debit colour.
        if (total_balance < 0.0) {
            updateViews.setTextColor(R.id.balance_amount,
                    res.getColor(R.color.debit));
        } else {
            updateViews.setTextColor(R.id.balance_amount,
                    res.getColor(R.color.credit));
        }

        // Both buttons use request code 0, but their Intents name different activities, so the
        // system keeps two distinct PendingIntents.
        updateViews
                .setOnClickPendingIntent(
                        R.id.add,
                        PendingIntent.getActivity(context, 0, new Intent(
                                context, MainActivity.class),
                                PendingIntent.FLAG_IMMUTABLE));

        updateViews
                .setOnClickPendingIntent(
                        R.id.tools,
                        PendingIntent.getActivity(context, 0, new Intent(
                                context, Tools.class),
                                PendingIntent.FLAG_IMMUTABLE));

        appWidgetManager.updateAppWidget(thisWidget, updateViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class handles the broadcast first and can itself call onUpdate for an update
        // action; the call below then redraws for every intent, whatever its action.
        super.onReceive(context, intent);

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        ComponentName widgetComponent = new ComponentName(context,
                getClass());
        int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(widgetComponent);
        onUpdate(context, appWidgetManager, appWidgetIds);

    }
}
