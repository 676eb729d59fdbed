/*
 * Re-arms the daily reminder alarm from the stored hour and minute. It cancels through
 * AlarmScheduler.SetAlarm and then sets it, and it does not look at the received intent's action.
 */
package com.quavivia.android.moneywise.trail.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavivia.android.moneywise.trail.Preferences;

public class StartAlarmOnBoot extends BroadcastReceiver{ 

	@Override
	public void onReceive(Context context, Intent intent) {
		int AlarmHour = Preferences.getAlarmHours(context);			
		int AlarmMin = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
		AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
	}
}
