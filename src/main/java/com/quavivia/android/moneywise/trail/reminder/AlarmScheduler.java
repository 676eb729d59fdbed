/*
 * Sets up the reminder alarm as a single daily alarm. The activity reads the stored hour and
 * minute, cancels any existing alarm, arms a new one and finishes without showing anything.
 * SetAlarm is static, so other classes can call it to re-arm the alarm. In both branches it builds
 * a broadcast PendingIntent for AlarmReceiver with request code 0, so setting and cancelling refer
 * to the same alarm.
 */
package com.quavivia.android.moneywise.trail.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavivia.android.moneywise.trail.Preferences;

import java.util.Calendar;

public class AlarmScheduler extends Activity {
	/**
	 * Alarm time as read from Preferences in onCreate, in 24-hour form.
	 */
	int AlarmHour;
	int AlarmMin;
	public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmHour = Preferences.getAlarmHours(getBaseContext());			
		AlarmMin = Preferences.getAlarmMinutes(getBaseContext());
		SetAlarm(this, false, AlarmHour, AlarmMin);
		
		SetAlarm(this, true, AlarmHour, AlarmMin);
	
		finish();
	}

	/**
	 * With setAlarm true it schedules the repeating alarm; with setAlarm false it cancels it.
	 * Callers cancel first and then set.
	 */
	public static void SetAlarm(Context context, boolean setAlarm ,int AlarmHour, int AlarmMin) {
		Context appContext = context.getApplicationContext();
		Intent i;
		if(setAlarm) {
			i = new Intent(appContext, AlarmReceiver.class);
			AlarmManager mAlarmMgr = (AlarmManager) appContext.getSystemService(ALARM_SERVICE);


			PendingIntent Sender = PendingIntent.getBroadcast(appContext, 0, i, PendingIntent.FLAG_IMMUTABLE );

			Calendar currentTime = Calendar.getInstance();
			Calendar calendar = Calendar.getInstance();
			// Seconds and milliseconds are zeroed on both calendars, so the comparison below works
			// at whole-minute precision.
			currentTime.set(Calendar.SECOND, 0);
			currentTime.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.HOUR_OF_DAY, AlarmHour);
			calendar.set(Calendar.MINUTE, AlarmMin);

			// Equal counts as past, so the first firing is always in the future. Example: at 21:30
			// with an alarm time of 20:00, today's 20:00 is not later, so the alarm first fires
			// tomorrow at 20:00.
			if (calendar.getTimeInMillis() <= currentTime.getTimeInMillis())
				calendar.add(Calendar.HOUR, 24);

			// RTC_WAKEUP wakes the device at that wall-clock time. The interval is 86,400,000 ms,
			// which is one day.
			mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24*60*60*1000, Sender);
		}else {
			i = new Intent(appContext, AlarmReceiver.class);

			AlarmManager mAlarmMgr = (AlarmManager) appContext.getSystemService(ALARM_SERVICE);

			PendingIntent Sender = PendingIntent.getBroadcast(appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// The alarm is removed from AlarmManager, and the PendingIntent itself is then
			// cancelled as well.
			mAlarmMgr.cancel(Sender);
			Sender.cancel();
		}		
	}

}
