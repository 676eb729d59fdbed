/*
 * Runs when its broadcast arrives and checks whether any reminder is due. It builds the bounds
 * 00:00 and 23:59 around the date of an argument-free DateSerializer. It then counts the reminder
 * rows that match those bounds. If at least one matches, it opens ScheduledActivity, which runs
 * the same selection again and does the actual work.
 */
package com.quavivia.android.moneywise.trail.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.quavivia.android.moneywise.trail.ReminderList;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Reminder;

import java.util.Calendar;

public class AlarmReceiverCopy extends BroadcastReceiver { 
	
	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";

	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

	@Override
	public void onReceive(Context context, Intent intent) {		
        DateSerializer dateSerializer = new DateSerializer();

        Calendar cal = Calendar.getInstance();		
		cal.set(dateSerializer.getYear(), dateSerializer.getMonth(), dateSerializer.getDay());

		// Both bounds use the same year, month and day and differ only in hour and minute. The
		// serialized values go straight into the SQL text as numbers, so the comparisons below are
		// numeric.
		DateSerializer startDateSerializer = new DateSerializer(dateSerializer.getYear(), dateSerializer.getMonth(), dateSerializer.getDay(), 0, 0);
		DateSerializer endDateSerializer = new DateSerializer(dateSerializer.getYear(), dateSerializer.getMonth(), dateSerializer.getDay(), 23, 59);

		// A row matches if it has type other than 1 and a reminder date up to tonight, which
		// includes overdue ones. A row also matches if its reminder date falls anywhere in today,
		// whatever its type.
		String query = " ( " + Reminder.REMIND_TYPE + " != 1 AND " + Reminder.REMINDER_DATE+ " <= " + endDateSerializer.getSerializedDate() + " ) OR " +
				" ( " + Reminder.REMINDER_DATE+ " >= " + startDateSerializer.getSerializedDate() +" AND " + Reminder.REMINDER_DATE+ " <= " + endDateSerializer.getSerializedDate() +") ";

		
		Cursor countCursor = context.getContentResolver().query(Reminder.CONTENT_URI, ReminderList.PROJECTION, query,null, Reminder.DEFAULT_SORT_ORDER);
		// Only the row count is needed. The cursor is closed right away, and any failure while
		// closing is ignored.
		int count = countCursor.getCount();
		try{
			countCursor.close();
		}catch(Exception e) {}
		if(count == 0) 
			return;

		Intent startServiceIntent = new Intent(context, ScheduledActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
		startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startServiceIntent);
	}

	
}
