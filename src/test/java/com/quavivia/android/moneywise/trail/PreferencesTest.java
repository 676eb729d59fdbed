/*
 * Tests that each setting on the Preferences screen changes what other screens then show, and that
 * the full-version and sharing items open their dialog or send their intents. Settings are stored
 * in shared preferences, so screens built later in the same test read what was chosen. click finds
 * a preference in the root adapter by identity and taps it, idling the main looper before and
 * after; choose also picks an entry in the list dialog that opens. firstPayment opens the credits
 * list, expands its first group and returns either the group header or the first payment row.
 */
package com.quavivia.android.moneywise.trail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.reminder.AlarmScheduler;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Preferences: each setting changes what the screens show; the full-version and sharing items. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * The Robolectric application, used for strings, system services and the activities it records
	 * as started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Taps the preference with the given key in the screen's list. */
	static void click(Preferences prefs, int key) {
		// Idling first lets pending work finish so the adapter holds the current preference items.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter items = prefs.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Matches by identity with findPreference, so the row clicked is exactly the
			// preference with this key.
			if (items.getItem(i) == prefs.findPreference(prefs.getString(key))) {
				prefs.getListView().performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a list preference and picks the entry at the given index in its dialog. */
	private static void choose(Preferences prefs, int key, int index) {
		click(prefs, key);
		// List preferences open an AlertDialog, and clickOnItem picks the entry at index.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Preferences open() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	private static View firstPayment(boolean group) {
		PaymentsList list = Robolectric.buildActivity(PaymentsList.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT)).setup().get();
		ExpandableListView rows = list.getExpandableListView();
		rows.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 of the list view is the expanded group's header and child 1 its first payment
		// row.
		return rows.getChildAt(group ? 0 : 1);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void currencyFormatGroupingDecimalsAndDateFormatChangeAmountsAndDates() {
		// The payment is dated now, so the expected date below is built from the current calendar.
		ExportImportTest.pay(Utils.CREDIT, 1, 13, "Employer", 1234.5, new DateSerializer(), "R1", "June pay");
		Preferences prefs = open();
		// These picks and the decimal toggle together turn 1234.5 into "1,234.50€", and date
		// format 3 shows day/month/year.
		choose(prefs, R.string.preference_currency, 1);
		choose(prefs, R.string.preference_currency_format, 2);
		choose(prefs, R.string.preference_currency_group, 1);
		click(prefs, R.string.preference_decimal_value);
		choose(prefs, R.string.preference_date_format, 3);

		View row = firstPayment(false);
		assertEquals("1,234.50€", text(row, R.id.amount));
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1.
		assertEquals(now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR) + " | Salary",
				text(row, R.id.description));
	}

	@Test
	public void groupByIconsNotesBackButtonAndHomeTabChangeTheScreens() {
		ExportImportTest.pay(Utils.CREDIT, 1, 13, "Employer", 100, new DateSerializer(), "R1", "June pay");
		Preferences prefs = open();
		// Group-by option 0 groups payments by contact, so the group header shows "Employer".
		choose(prefs, R.string.preference_group_by, 0);
		click(prefs, R.string.preference_show_category_icon);
		click(prefs, R.string.preference_show_notes);
		click(prefs, R.string.preference_back_button);
		// Home screen option 2 makes MainTabs open on tab index 2.
		choose(prefs, R.string.preference_default_home_screen, 2);
		assertEquals(View.VISIBLE, prefs.findViewById(R.id.style).getVisibility());

		assertEquals("Employer", text(firstPayment(true), R.id.item_title));
		View row = firstPayment(false);
		assertEquals(View.GONE, row.findViewById(R.id.icon).getVisibility());
		assertEquals("June pay", text(row, R.id.description_more));
		assertEquals(View.VISIBLE, row.findViewById(R.id.description_more).getVisibility());
		Export export = Robolectric.buildActivity(Export.class).setup().get();
		assertEquals(View.VISIBLE, export.findViewById(R.id.style).getVisibility());
		assertEquals(2, StartTest.startMainTabs().getTabHost().getCurrentTab());
	}

	@Test
	public void reminderTimeReArmsTheDailyAlarm() {
		Preferences prefs = open();
		click(prefs, R.string.preference_remind_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		// Confirming the picker saves the time, updates the summary and starts AlarmScheduler.
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Utils.buildTimeString(7, 30),
				prefs.findPreference(prefs.getString(R.string.preference_remind_time)).getSummary().toString());

		Intent scheduler = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmScheduler.class.getName(), scheduler.getComponent().getClassName());
		// Creating AlarmScheduler is what schedules the alarm, so it is built here from the intent
		// the preference started.
		Robolectric.buildActivity(AlarmScheduler.class, scheduler).create();
		// The next scheduled alarm must fire at 7:30 local time.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
	}

	@Test
	public void fullVersionItemsOpenItsDialogAndSharingItemsSendTheirIntents() {
		Preferences prefs = open();
		// Each of these four items opens the download-pro dialog, and its yes button opens the
		// store page for the full version.
		for (int key : new int[] { R.string.preference_password, R.string.preference_restore,
				R.string.preference_dropbox_backup, R.string.preference_dropbox_restore }) {
			click(prefs, key);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(app.getString(R.string.download_pro), text(dialog.getWindow().getDecorView(), R.id.title));
			dialog.findViewById(R.id.bmessageDialogYes).performClick();
			assertEquals(Preferences.PRO_APP_PLAY_URL, shadowOf(app).getNextStartedActivity().getDataString());
		}

		click(prefs, R.string.preference_tell_a_friend);
		// Sharing goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
		Intent tell = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, tell.getAction());
		assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
		click(prefs, R.string.preference_rate);
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
		click(prefs, R.string.preference_feedback);
		// Feedback also goes through a chooser, wrapping an rfc822 mail intent addressed to the
		// app's email string.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { app.getString(R.string.email_addr) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
