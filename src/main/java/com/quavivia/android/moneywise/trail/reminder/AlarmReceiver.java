/*
 * When the alarm broadcast arrives, queries the reminders due today, with repeating ones that are
 * overdue. For each one it may add a line to a notification message and may record a payment,
 * creating a contact by name when none matches. It then moves repeating reminders to their next
 * dates or stops one-time reminders from adding further payments. After the loop it shows one
 * notification and reschedules the alarm through AlarmScheduler. The context field is set at the
 * start of onReceive, and the notification, sound and vibration helpers read it, so they work only
 * after onReceive has stored it.
 */
package com.quavivia.android.moneywise.trail.reminder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quavivia.android.moneywise.trail.ContactsList;
import com.quavivia.android.moneywise.trail.MainActivity;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.ReminderList;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.db.Reminder;

import java.util.Calendar;

/**
 * Each broadcast is handled in full inside onReceive, and the only instance state is the context
 * field, which each call overwrites.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Every notify call uses this one ID, so a new reminder notification replaces the one already
	 * shown instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1348;

	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";

	/**
	 * Holds the receiver's context so the private helpers can reach system services without a
	 * parameter.
	 */
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		String message = "";
		this.context = context;

		DateSerializer currentDate = new DateSerializer();
		Calendar cal = Calendar.getInstance();
		cal.set(currentDate.getYear(), currentDate.getMonth(),
				currentDate.getDay());

		// The bounds run from 00:00 to 23:59 of today, so a reminder set for any minute of today
		// falls between them when the serialized values are compared in SQL.
		DateSerializer startDate = new DateSerializer(currentDate.getYear(),
				currentDate.getMonth(), currentDate.getDay(), 0, 0);
		
		
		DateSerializer endDate = new DateSerializer(currentDate.getYear(),
				currentDate.getMonth(), currentDate.getDay(), 23, 59);

		// The first group matches any reminder whose type is not the literal 1 and whose date is
		// today or earlier, so missed repeating reminders are caught up. The second group matches
		// a reminder of any type dated within today only.
		String where = " ( " + Reminder.REMIND_TYPE + " != 1 AND "

		+ Reminder.REMINDER_DATE + " <= " + endDate.getSerializedDate()
				+ " ) OR " + " ( " +
				Reminder.REMINDER_DATE + " >= " + startDate.getSerializedDate() +
				" AND " +
				Reminder.REMINDER_DATE+ " <= " + endDate.getSerializedDate() + ") ";
		
		Cursor remindersCursor = context.getContentResolver().query(

		Reminder.CONTENT_URI,

		ReminderList.PROJECTION,

		where, null, Reminder.DEFAULT_SORT_ORDER);
		
		
		// The loop runs on the row count and advances the cursor only at its end, so every path
		// through the body must reach moveToNext.
		if (remindersCursor.getCount() > 0) {

			remindersCursor.moveToFirst();

			for (int i = 0; i < remindersCursor.getCount(); i++) {
				long reminderId = remindersCursor.getLong(remindersCursor
				.getColumnIndex(BaseColumns._ID));
				
				int remindType = remindersCursor.getInt(remindersCursor
						.getColumnIndex(Reminder.REMIND_TYPE));
				
				int remindBefore = remindersCursor.getInt(remindersCursor
						.getColumnIndex(Reminder.REMIND_BEFORE));
				
				long accountId = remindersCursor.getLong(remindersCursor
						.getColumnIndex(Reminder.ACCOUNT_ID));
				
				long categoryId = remindersCursor.getLong(remindersCursor
						.getColumnIndex(Reminder.CATERGORY_ID));
				
				long contactId = remindersCursor.getLong(remindersCursor
						.getColumnIndex(Reminder.CONTACT_ID));
				
				
				String contactName = remindersCursor.getString(remindersCursor
						.getColumnIndex(Reminder.CONTACT_NAME));
				
				double amount = remindersCursor.getDouble(remindersCursor
						.getColumnIndex(Reminder.AMOUNT));
				
				int paymentMode = remindersCursor.getInt(remindersCursor
						.getColumnIndex(Reminder.PAYMENT_MODE));

				int isAddToPayment = remindersCursor.getInt(remindersCursor
						.getColumnIndex(Reminder.IS_ADD_TO_PAYMENT));
				

				long paymentDate = remindersCursor.getLong(remindersCursor
						.getColumnIndex(Reminder.PAYMENT_DATE));
				
				long reminderDate = remindersCursor.getLong(remindersCursor
						.getColumnIndex(Reminder.REMINDER_DATE));


				String description = remindersCursor.getString(remindersCursor
						.getColumnIndex(Reminder.DESCRIPTION));

				
				DateSerializer paymentContentDate = new DateSerializer(paymentDate);

				// Only reminders with a remind-before setting add text to the message, but every
				// matched row is still processed for payment and rescheduling.
				if (remindBefore != Utils.REMINDER_BEFORE_NO_REMINDER) 
				{	
					// Calendar.set above takes getMonth directly, so the month is zero-based, and
					// the formatter is given it plus one: March arrives as 2 and is passed as 3.
					String formatedPaymentDate = Preferences.getFormattedDate(context,
							paymentContentDate.getYear(),
							paymentContentDate.getMonth() + 1,
							paymentContentDate.getDay());

					// Lines build up in one string, one per reminder and each ending in a newline,
					// so all of them go into a single notification.
					message += " Payment of  " + Preferences.getFormattedCurrency(context,amount + "") + " in refer to " + contactName + " on " + formatedPaymentDate + "\n";
				}				
				
				// Type 1 reminders do not repeat
				long nextPaymentDate = paymentDate;
				// Both new dates are computed here but written back only in the update step below,
				// and the payment inserted in between still uses the old paymentDate.
				if (remindType != Utils.REMINDER_TYPE_ONCE)
				{
					//Calculate next reminder date.
					nextPaymentDate = Utils.calculateNextPaymentDate(remindType,
							paymentDate);
					
					reminderDate = Utils.calculateNextReminderDate(remindBefore, nextPaymentDate);
				}
				
				

				// Add to Payment... 
				if(isAddToPayment != Utils.REMINDER_ADD_TO_PAYMENT_NO)
				{
					// The payment row is built from the reminder's own account, category, amount,
					// mode and description.
					ContentValues values = new ContentValues();

					DateSerializer createdDate = new DateSerializer();					

					// Expenditure maps to DEBIT and revenue to CREDIT, and any other value that is
					// not NO also falls back to DEBIT.
					if(isAddToPayment == Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE)
					{
						values.put(Payment.TYPE, Utils.DEBIT);
					}
					else if(isAddToPayment == Utils.REMINDER_ADD_TO_PAYMENT_REVENUE)
					{
						values.put(Payment.TYPE, Utils.CREDIT);
					}
					else
					{
						values.put(Payment.TYPE, Utils.DEBIT);
					}					

					values.put(Payment.ACCOUNT_ID, accountId);
					values.put(Payment.CATERGORY_ID, categoryId);				

					// Contacts are matched by name, not by the reminder's contactId: the whole name,
					// ignoring ASCII case, passed as a parameter.
					String contactWhereQuery = Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
					String[] contactArgs = { contactName };

					Cursor contactCursor = context.getContentResolver().query(

							Contact.CONTENT_URI,

							ContactsList.PROJECTION,

							contactWhereQuery, contactArgs,

							Contact.DEFAULT_SORT_ORDER);


					// With no match, the contact is inserted and the same query is run again to
					// read its new ID. The name kept is the reminder's own.
					if (contactCursor.getCount() == 0) 
					{
						ContentValues contactValues = new ContentValues();

						contactValues.put(Contact.CONTACT_NAME, contactName);

						context.getContentResolver().insert(

								Contact.CONTENT_URI, contactValues);

						Cursor contactCursor2 = context.getContentResolver().query(

								Contact.CONTENT_URI,

								ContactsList.PROJECTION,

								contactWhereQuery, contactArgs,

								Contact.DEFAULT_SORT_ORDER);
						
						contactCursor2.moveToFirst();
						
						contactId = contactCursor2.getLong(

								contactCursor2.getColumnIndex(BaseColumns._ID));
						
						try {
							contactCursor2.close();
						} catch (Exception e) {
						}
				
					}
					else
					{
						// With a match, the first row in default sort order wins, and its stored
						// name replaces the reminder's, so a reminder naming "alice" records a
						// payment against the stored "Alice".
						contactCursor.moveToFirst();
						
						contactId = contactCursor.getLong(

								contactCursor.getColumnIndex(BaseColumns._ID));

						contactName = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));
					}
					
					try {
						contactCursor.close();
					} catch (Exception e) {
					}					
					
					values.put(Payment.CONTACT_ID, contactId);
					
					values.put(Payment.CONTACT_NAME, contactName);
					
					// The amount is stored as the double's string form, so 12.5 becomes "12.5".
					values.put(Payment.AMOUNT, amount + "");
					
					values.put(Payment.PAYMENT_MODE, paymentMode);
					
					values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
					
					// The payment is dated on the reminder's payment date as it was before being
					// advanced, not on the day the alarm runs.
					values.put(Payment.PAYMENT_DATE, paymentDate);
						
					
					values.put(Payment.REFERENCE_NUMBER,"");
					
					values.put(Payment.DESCRIPTION, description);

					// The created date is the moment of this run, separate from the payment date.
					values.put(Payment.CREATED_DATE, createdDate.getSerializedDate());

					context.getContentResolver().insert(

					Payment.CONTENT_URI, values);

					// The budget check runs only after the payment is inserted, using the account,
					// category and resolved contact of the new row.
					Utils.checkIsBudgetExceeded(context, accountId, categoryId, contactId);
				}
				
				
				// Update Reminder ... 
				if (remindType != Utils.REMINDER_TYPE_ONCE)
				{

					// The advanced payment and reminder dates are written back to this reminder by
					// its ID.
					ContentValues values = new ContentValues();

					values.put(Reminder.PAYMENT_DATE, nextPaymentDate);
					
					values.put(Reminder.REMINDER_DATE, reminderDate);
					
					Uri updateUri = ContentUris.withAppendedId(
					Reminder.CONTENT_URI, reminderId);

					context.getContentResolver().update(updateUri, values,
					null, null);
					
				}
				else if (isAddToPayment != Utils.REMINDER_ADD_TO_PAYMENT_NO)
				{
					// A one-time reminder's payment is added once; a later run that day only
					// reminds.
					ContentValues values = new ContentValues();
					values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_NO);
					context.getContentResolver().update(ContentUris.withAppendedId(
					Reminder.CONTENT_URI, reminderId), values, null, null);
				}
				
				
				// The move happens after both the payment and the update steps, so each reminder
				// is handled exactly once per run.
				remindersCursor.moveToNext();
			}
		}

		
		// Nothing is shown when no matched reminder had a remind-before setting, even if payments
		// were recorded.
		if (message.length() > 0) {			
			ShowNotification(context.getString(R.string.app_name), message);
		}	
		
		try {
			remindersCursor.close();
		} catch (Exception e) {
		}
		
		// The alarm is rescheduled from the stored hour and minute, with SetAlarm called first
		// with false and then with true.
		int hours = Preferences.getAlarmHours(context);

		int minutes = Preferences.getAlarmMinutes(context);

		AlarmScheduler.SetAlarm(context, false, hours, minutes);
		
		AlarmScheduler.SetAlarm(context, true, hours, minutes);
	}

	/**
	 * Builds and posts the notification with the platform builder on API 16 and above, or
	 * NotificationCompat otherwise. Below API 26 it then gives sound or vibration itself according
	 * to the ringer mode.
	 */
	@SuppressLint("NewApi")
	private void ShowNotification(String title, String message) {
		// Define the notification

		final Intent notificationIntent = new Intent(context, MainActivity.class);

		// NEW_TASK with CLEAR_TASK makes a tap start MainActivity in a fresh task, clearing any
		// activities left from before.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// The request code comes from the current time in milliseconds cast to int, so each
		// notification gets its own PendingIntent rather than reusing an earlier one.
		PendingIntent pendingNotificationIntent = PendingIntent.
		getActivity(context, (int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		

		NotificationManager nmgr = (NotificationManager) context.getSystemService
		(Context.NOTIFICATION_SERVICE);
		
		
		if(android.os.Build.VERSION.SDK_INT >= 16)
		{	
			Notification.Builder notificationbBuilder = null;

			// From API 26 a channel is required. Creating it again with the same ID on later runs
			// leaves its importance, lights and vibration as first set.
			if( android.os.Build.VERSION.SDK_INT >= 26 ) {
				String CHANNEL_ID = "Channel One";
				CharSequence name = "Notification Channel One";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
				mChannel.enableLights(true);
				mChannel.setLightColor(Color.BLUE);
				mChannel.enableVibration(true);
				// Values alternate off and on durations in milliseconds, starting with a 100 ms
				// wait before the first 200 ms buzz.
				long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
				mChannel.setVibrationPattern(pattern);
				nmgr.createNotificationChannel(mChannel);
				notificationbBuilder = new Notification.Builder(context, CHANNEL_ID);


			}else{
				notificationbBuilder = new Notification.Builder(context);

			}


			// Auto-cancel removes the notification when tapped, and BigTextStyle lets the expanded
			// view show every line of the message.
			notificationbBuilder.setSmallIcon(R.drawable.icon)
			.setAutoCancel(true)
			.setContentIntent(pendingNotificationIntent)
			.setContentTitle(title)
			.setContentText(message)
			.setStyle(new Notification.BigTextStyle().bigText(message))
			.setAutoCancel(true);
			

			Notification notification = notificationbBuilder.build();
			
			// From Lollipop the content is shown on the lock screen, and the large icon is set on
			// the built object rather than through the builder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notification.visibility = Notification.VISIBILITY_PUBLIC;
				notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			}

			

			nmgr.notify(NOTIFICATION_ID, notification);
						
		}
		else
		{
			Log.i("Tag","ShowNotification: TESTTTT");
			NotificationCompat.Builder notificationbBuilder = new NotificationCompat.Builder(context);

			// Adds wearable and car extenders, maximum priority and a blue light of 100 ms on and
			// 300 ms off.
			if (Build.VERSION.SDK_INT >= 14) {
				NotificationCompat.WearableExtender wearableExtender =
						new NotificationCompat.WearableExtender()
								.setHintHideIcon(true)
								.setBackground(BitmapFactory.decodeResource(context.getResources(),
										R.drawable.title_gradient_bg));

				NotificationCompat.CarExtender carExtender = new NotificationCompat.CarExtender();

				notificationbBuilder.extend(wearableExtender);
				notificationbBuilder.extend(carExtender);
				notificationbBuilder.setSmallIcon(R.drawable.icon);
				notificationbBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
				notificationbBuilder.setPriority(Notification.PRIORITY_MAX);
				notificationbBuilder.setLights(Color.BLUE, 100, 300);
				
			}

			// The second setStyle call replaces the first, so the expanded view shows the message,
			// not the title.
			notificationbBuilder.setSmallIcon(R.drawable.icon)
			.setAutoCancel(true)
			.setContentIntent(pendingNotificationIntent)
			.setContentTitle(title)
			.setContentText(message)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
			.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			.setAutoCancel(true);

			Notification notification = notificationbBuilder.build();

			nmgr.notify(NOTIFICATION_ID, notification);
		}

		// From O onward the channel settings supply lights and vibration, so manual sound and
		// vibration happen only on older versions, and silent mode gives neither.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int mode = am.getRingerMode();
			switch (mode) {
				case AudioManager.RINGER_MODE_SILENT:
					// Silent mode
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					// Vibrate mode
					OnlyVibrate();
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					// Sound mode
					playSoundAndVibrate();
					break;
			}
		}
	}
	
	
	/**
	 * Uses the default alarm sound, or the notification sound if there is no alarm sound. It plays
	 * once on the alarm stream only when that stream's volume is above zero, and otherwise
	 * releases the player at once. The player is released when playback completes. A 300 ms
	 * vibration follows in both cases.
	 */
	void playSoundAndVibrate()
	{
		Uri notificationSound = RingtoneManager.getDefaultUri (RingtoneManager.TYPE_ALARM);
		if(notificationSound == null)
		{
			notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		final MediaPlayer mp = new MediaPlayer();			
		try 
		{			
			mp.setDataSource(context, notificationSound);
			AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) 
			{				
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
				mp.setOnSeekCompleteListener(new OnSeekCompleteListener()
				{					
					@Override
					public void onSeekComplete(MediaPlayer mediaPlayer) {
						mp.stop();
					}
				}); 
				mp.setOnCompletionListener(new OnCompletionListener() {

			        @Override
			        public void onCompletion(MediaPlayer mediaPlayer) {
			        	mp.release();
			        }

			    });
			}			
			else
				mp.release();
			Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
			v.vibrate(300);
		} 
		catch (Exception e) 
		{
			// The player is let go and the vibration still given.
			mp.release();
			OnlyVibrate();
		}
	}
	
	/**
	 * Same lookup and playback as playSoundAndVibrate, but without vibration, and a failure only
	 * releases the player.
	 */
	void playOnlySound()
	{
		Uri notificationSound = RingtoneManager.getDefaultUri (RingtoneManager.TYPE_ALARM);
		if(notificationSound == null)
		{
			notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		final MediaPlayer mp = new MediaPlayer();			
		try 
		{			
			mp.setDataSource(context, notificationSound);
			AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) 
			{				
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
				mp.setOnSeekCompleteListener(new OnSeekCompleteListener()
				{					
					@Override
					public void onSeekComplete(MediaPlayer mediaPlayer) {
						mp.stop();
					}
				}); 
				mp.setOnCompletionListener(new OnCompletionListener() {

			        @Override
			        public void onCompletion(MediaPlayer mediaPlayer) {
			        	mp.release();
			        }

			    });
			}						
			else
				mp.release();
		} 
		catch (Exception e) 
		{
			mp.release();
		}
	}
	
	/**
	 * Vibrates for 300 ms and ignores any exception, so posting a notification never fails for
	 * want of vibration.
	 */
	void OnlyVibrate()
	{
		try
		{
			Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
			v.vibrate(300);
		}
		catch(Exception e)
		{
			
		}
	}
       
}
