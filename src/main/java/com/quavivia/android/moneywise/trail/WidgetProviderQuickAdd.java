/*
 * Draws a quick-add widget whose three buttons open the add-income screen, the add-expense screen
 * and the main activity; it reads no data. onUpdate builds one RemoteViews and pushes it by
 * ComponentName to every instance, without reading appWidgetIds. onReceive reruns onUpdate after
 * the base class on every broadcast the receiver gets.
 */
package com.quavivia.android.moneywise.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WidgetProviderQuickAdd extends AppWidgetProvider {

  

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        SimpleDateFormat.getTimeInstance(
                SimpleDateFormat.MEDIUM, Locale.getDefault());

        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_quick_add);

        ComponentName thisWidget = new ComponentName(context,
                WidgetProviderQuickAdd.class);

        // All three PendingIntents share request code 0 and differ only by target activity, which
        // is enough for the system to keep them apart; FLAG_IMMUTABLE means the launcher cannot
        // fill extras into them.
        updateViews
                .setOnClickPendingIntent(
                        R.id.add_income,
                        PendingIntent.getActivity(context, 0, new Intent(
                                context, AddRevenueFromWidget.class),
                                PendingIntent.FLAG_IMMUTABLE));

        updateViews
                .setOnClickPendingIntent(
                        R.id.add_expense,
                        PendingIntent.getActivity(context, 0, new Intent(
                                context, AddExpenseFromWidget.class),
                                PendingIntent.FLAG_IMMUTABLE));

        updateViews
                .setOnClickPendingIntent(
                        R.id.app_icon,
                        PendingIntent.getActivity(context, 0, new Intent(
                                context, MainActivity.class),
                                PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(thisWidget, updateViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class may already call onUpdate for update broadcasts; the explicit call below
        // makes every other broadcast redraw the widget too.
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
