/*
 * Dialog-style activity that handles the due reminders when the alarm fires. For each row that
 * matches the same selection as AlarmReceiverCopy, it may add a line to a message and may insert a
 * payment. For a recurring reminder it moves the payment and reminder dates forward; for a
 * one-time reminder it clears the add-to-payment flag. If the message ends up non-empty, it shows
 * it with two buttons, plays a sound and vibrates. Otherwise it finishes at once. Whenever the
 * activity pauses, it cancels and re-arms the daily alarm.
 */
package com.quavivia.android.moneywise.trail.reminder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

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

public class ScheduledActivity extends Activity {
	/**
	 * Holds this activity. It is set in onCreate and used for the sound, the formatting and the
	 * alarm calls in onPause.
	 */
	Context context;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle icicle) {
		// From API 11 on, a touch outside the dialog no longer closes it, so only the buttons end
		// it. Earlier releases clear the outside-touch flag instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(false);
		else
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.dialog);
		Intent intent = getIntent();
		// Fall back to the reminders URI if the activity is started without data
		if (intent.getData() == null) {
			intent.setData(Reminder.CONTENT_URI);
		}
		
		DateSerializer dateSerializer = new DateSerializer();

        Calendar cal = Calendar.getInstance();		
		cal.set(dateSerializer.getYear(), dateSerializer.getMonth(), dateSerializer.getDay());

		DateSerializer startDateSerializer = new DateSerializer(dateSerializer.getYear(), dateSerializer.getMonth(), dateSerializer.getDay(), 0, 0);
		DateSerializer endDateSerializer = new DateSerializer(dateSerializer.getYear(), dateSerializer.getMonth(), dateSerializer.getDay(), 23, 59);

		// Matches recurring reminders dated up to tonight, overdue included, plus any reminder
		// dated today. A one-time reminder from yesterday is not selected; a recurring one from
		// yesterday is.
		String query = " ( " + Reminder.REMIND_TYPE + " != 1 AND " + Reminder.REMINDER_DATE+ " <= " + endDateSerializer.getSerializedDate() + " ) OR " +
				" ( " + Reminder.REMINDER_DATE+ " >= " + startDateSerializer.getSerializedDate() +" AND " + Reminder.REMINDER_DATE+ " <= " + endDateSerializer.getSerializedDate() +") ";

		Cursor activeCursor = managedQuery(Reminder.CONTENT_URI, ReminderList.PROJECTION, query,null, Reminder.DEFAULT_SORT_ORDER);
		
		// Collects one line for each row whose remindBefore is not the no-reminder value. An empty
		// result means no dialog is shown.
		String message = "";
		if(activeCursor.getCount() > 0)
		{
			activeCursor.moveToFirst();
			// The loop walks the rows by count, and moveToNext at its end advances to the next
			// row.
			for(int i=0; i< activeCursor.getCount(); i++)
			{
				long id = activeCursor.getLong(activeCursor.getColumnIndex(Reminder._ID));
				int type = activeCursor.getInt(activeCursor.getColumnIndex(Reminder.REMIND_TYPE));
				int remindBefore = activeCursor.getInt(activeCursor.getColumnIndex(Reminder.REMIND_BEFORE));

				long accountId = activeCursor.getLong(activeCursor.getColumnIndex(Reminder.ACCOUNT_ID));
				long categoryId = activeCursor.getLong(activeCursor.getColumnIndex(Reminder.CATERGORY_ID));
				long reminderContactId = activeCursor.getLong(activeCursor.getColumnIndex(Reminder.CONTACT_ID));
				String contactName = activeCursor.getString(activeCursor.getColumnIndex(Reminder.CONTACT_NAME));
				double amount  = activeCursor.getDouble(activeCursor.getColumnIndex(Reminder.AMOUNT));
				int paymentMode = activeCursor.getInt(activeCursor.getColumnIndex(Reminder.PAYMENT_MODE));
				int isAddToPayment = activeCursor.getInt(activeCursor.getColumnIndex(Reminder.IS_ADD_TO_PAYMENT));
				long paymentDate = activeCursor.getLong(activeCursor.getColumnIndex(Reminder.PAYMENT_DATE));
				long reminderDate = activeCursor.getLong(activeCursor.getColumnIndex(Reminder.REMINDER_DATE));
				String description = activeCursor.getString(activeCursor.getColumnIndex(Reminder.DESCRIPTION));
				DateSerializer paymentDateSerializer = new DateSerializer(paymentDate);
				if(remindBefore != Utils.REMINDER_BEFORE_NO_REMINDER)
				{
					// The serializer's month is passed one higher here. The same month value goes
					// unchanged into Calendar.set, which counts months from zero.
					String date = Preferences.getFormattedDate(context, paymentDateSerializer.getYear(), paymentDateSerializer.getMonth()+1, paymentDateSerializer.getDay());
					// amount + "" turns the double into text before formatting, for example 25.0
					// becomes "25.0".
					message = message + " Payment of  " + Preferences.getFormattedCurrency(context, amount +"")+" in refer to "+ contactName +" on "+ date+"\n";
				}
				// Update the payment_date, reminder_date if the reminder type is not one time
				long nextPaymentDate, nextReminderDate;
				// One-time reminders (type 1) keep their dates; further down, only their
				// add-to-payment flag is cleared once the payment is added.
				if(type == Utils.REMINDER_TYPE_ONCE) {
					nextPaymentDate = paymentDate;
					nextReminderDate = reminderDate;
				}else{
					// The next payment date comes from the stored payment date and the type. The
					// next reminder date is then derived from that new payment date and
					// remindBefore.
					nextPaymentDate = Utils.calculateNextPaymentDate(type,paymentDate);
					nextReminderDate = Utils.calculateNextReminderDate(remindBefore,nextPaymentDate);
				}

				if (isAddToPayment != Utils.REMINDER_ADD_TO_PAYMENT_NO) {
					ContentValues values = new ContentValues();
					DateSerializer createdDate = new DateSerializer();

					// Expenditure records a DEBIT and revenue records a CREDIT. Any other value
					// that is not NO also falls back to DEBIT.
					if (isAddToPayment == Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE){
						values.put(Payment.TYPE, Utils.DEBIT);
					}else if (isAddToPayment == Utils.REMINDER_ADD_TO_PAYMENT_REVENUE ) {
						values.put(Payment.TYPE, Utils.CREDIT);
					}else {
						values.put(Payment.TYPE, Utils.DEBIT);
					}
					values.put(Payment.ACCOUNT_ID, accountId);
					values.put(Payment.CATERGORY_ID, categoryId);
					
					long contactId = 0;
					// The name is matched whole, ignoring ASCII case, as a parameter.
					String contactSelection = Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
					String[] contactArgs = { contactName };
					// If a contact is found, its id and its stored spelling are used, so a
					// reminder named "rent" is recorded as "Rent" when that spelling is the one
					// stored.
					Cursor contacCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, contactSelection,contactArgs, Contact.DEFAULT_SORT_ORDER);
					
					if(contacCursor.getCount() > 0){
						contacCursor.moveToFirst();
						contactId = contacCursor.getLong(contacCursor.getColumnIndex(Contact._ID));
						contactName = contacCursor.getString(contacCursor.getColumnIndex(Contact.CONTACT_NAME));
					}else{
						ContentValues valuesContact = new ContentValues();
						valuesContact.put(Contact.CONTACT_NAME, contactName);
						// A missing contact is inserted and then queried again with the same
						// selection to get its new id.
						getContentResolver().insert(Contact.CONTENT_URI, valuesContact);
						
						Cursor conCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, contactSelection,contactArgs, Contact.DEFAULT_SORT_ORDER);
						conCursor.moveToFirst();
						contactId= conCursor.getLong(conCursor.getColumnIndex(Contact._ID));	
					}
					values.put(Payment.CONTACT_ID, contactId);
					values.put(Payment.CONTACT_NAME, contactName);
					values.put(Payment.AMOUNT, amount+"");
					values.put(Payment.PAYMENT_MODE, paymentMode);
					values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
					// The payment is marked cleared and carries the reminder's payment date, not
					// the time it was recorded. The argument-free DateSerializer fills in the
					// created date.
					values.put(Payment.PAYMENT_DATE, paymentDate);
					values.put(Payment.REFERENCE_NUMBER, "");
					values.put(Payment.DESCRIPTION, description);
					values.put(Payment.CREATED_DATE, createdDate.getSerializedDate());
					
					getContentResolver().insert(Payment.CONTENT_URI, values);
					// Called with the account, category and contact of the payment just inserted.
					Utils.checkIsBudgetExceeded(this, accountId, categoryId, contactId);
				}				
				if(type != Utils.REMINDER_TYPE_ONCE )
				{
					ContentValues values = new ContentValues();
					values.put(Reminder.PAYMENT_DATE, nextPaymentDate);
					values.put(Reminder.REMINDER_DATE, nextReminderDate);
					// The reminders URI set earlier when the intent had no data is used here as
					// the base for this row's id.
					Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);
					getContentResolver().update(uri, values, null, null);
				}else if (isAddToPayment != Utils.REMINDER_ADD_TO_PAYMENT_NO)
				{
					// A one-time reminder's payment is added once; a later run that day only
					// reminds.
					ContentValues values = new ContentValues();
					values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_NO);
					getContentResolver().update(ContentUris.withAppendedId(getIntent().getData(), id), values, null, null);
				}
				activeCursor.moveToNext();
			}			
		}
		// With no message, the activity closes without a dialog, but the payments and date updates
		// above are already written.
		if(message.length() > 0)
		{
			TextView title = (TextView) findViewById(R.id.title);
			Utils.setTitleFont(title, getBaseContext());
			TextView tvtextMessage = (TextView) findViewById(R.id.tvmessagedialogtext);
			Button btnYes =(Button) findViewById(R.id.bmessageDialogYes);
			Button btnNo =(Button) findViewById(R.id.bmessageDialogNo);
			title.setText(getString(R.string.app_name)+" - "+ getString(R.string.reminder) );
			tvtextMessage.setText(message);
			btnYes.setText( getResources().getString(R.string.view_app));
			btnNo.setText( getResources().getString(R.string.close));
			// Yes opens MainActivity and closes the dialog; No only closes it.
			btnYes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
			btnNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			playSoundAndVibrate();
		}else
			finish();		
	}
	
	/**
	 * Uses the default notification sound and falls back to the default alarm sound when that is
	 * null. It plays the sound once and then vibrates.
	 */
	void playSoundAndVibrate()
	{
		Uri alertSound;
		alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (alertSound == null) {
			alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (alertSound == null) {
				alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			} 
		}
		final MediaPlayer mediaPlayer = new MediaPlayer();
		
		try {
			mediaPlayer.setDataSource(context, alertSound);
			final AudioManager audioManager =
				(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			// Sound plays only when the ringer is in normal mode and the alarm stream volume is
			// not zero. Otherwise the player is released without playing.
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

				mediaPlayer.setLooping(false);

				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer
						.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

							public void onSeekComplete(MediaPlayer mediaPlayer) {
								mediaPlayer.stop();
							}
						});
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							// Once playback finishes, the player is released. A failure during
							// setup also releases it, in the catch below.
							public void onCompletion(MediaPlayer mediaPlayer) {
								mediaPlayer.release();
							}
						});

			}
			else
				mediaPlayer.release();
		} catch (Exception e) {
			mediaPlayer.release();
		}
		// Vibration for 300 ms happens whether or not the sound played.
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(300);
	}

	@Override
	protected void onPause() {
		// Each time the activity leaves the foreground, the alarm is cancelled and set again from
		// the stored time, the same way AlarmScheduler does it.
		super.onPause();
		int AlarmHour = Preferences.getAlarmHours(context);			
		int AlarmMin = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
		AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);
	}
}
