/*
 * Robolectric tests that drive the reminder, template and budget screens through their real
 * activities and content provider, then check stored rows, scheduled alarms, posted notifications
 * and displayed text. Rows are seeded through the ContentResolver with every value as a string,
 * forms are filled and saved through their views, and list rows are edited or deleted by picking
 * context-menu items by index. The reminder and template lists share one add/edit/delete routine
 * that differs only by spinner, column and expected code. Alarm tests arm the daily alarm by a
 * boot broadcast or by the preferences screen, then fire its PendingIntent by hand. Steps that
 * queue work on the main thread are followed by idle() before anything is asserted.
 */
package com.quavivia.android.moneywise.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.add.AddBudget;
import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.add.AddReminder;
import com.quavivia.android.moneywise.trail.add.AddTemplate;
import com.quavivia.android.moneywise.trail.db.Budget;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.db.Reminder;
import com.quavivia.android.moneywise.trail.db.Template;
import com.quavivia.android.moneywise.trail.reminder.AlarmReceiver;
import com.quavivia.android.moneywise.trail.reminder.AlarmScheduler;
import com.quavivia.android.moneywise.trail.reminder.ScheduledActivity;
import com.quavivia.android.moneywise.trail.reminder.StartAlarmOnBoot;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemindersBudgetsTest {

	/**
	 * Milliseconds in one day, 24 × 60 × 60 × 1000; used to offset reminder dates and to check the
	 * alarm's repeat interval.
	 */
	private static final long DAY = 86400000L;
	/**
	 * expense() books every expense here, and the budget rows are expected to be titled "Food".
	 */
	private static final int FOOD = 1; // seeded category "Food"
	/**
	 * Robolectric's application, shared by the helpers for the resolver, strings, system services
	 * and started intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Taken when the test instance is built; JUnit builds one instance per test method, so each
	 * test reads the clock afresh.
	 */
	private final DateSerializer now = new DateSerializer();
	/**
	 * Today at 00:00 in DateSerializer's stored form; reminders due today and dates saved by forms
	 * are compared with it, and DAY multiples are added to it.
	 */
	private final long today = new DateSerializer(now.getYear(), now.getMonth(), now.getDay(), 0, 0).getSerializedDate();

	/**
	 * Runs everything queued on the main looper, such as posted handler work and delivered
	 * broadcasts, so the asserts see its effects.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call removes one intent from the shadow's queue, so calls must follow the order in
	 * which activities were started.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Moved to the first row so callers can read column 0 at once; on an empty result getCount()
	 * is 0, which is how absence is checked.
	 */
	private Cursor rows(Uri uri, String... columns) {
		Cursor c = app.getContentResolver().query(uri, columns, null, null, null);
		c.moveToFirst();
		return c;
	}

	/** Inserts a row as the provider stores it: key, value, key, value... */
	private long insert(Uri uri, Object... pairs) {
		ContentValues v = new ContentValues();
		// Keys and values alternate, so the loop steps by two; an odd-length array would throw on
		// its last key.
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		// The provider's returned URI ends in the new row's id, which reminder() hands back so
		// tests can query that row by _id.
		return Long.parseLong(app.getContentResolver().insert(uri, v).getLastPathSegment());
	}

	/**
	 * The two fields are set before Save so the form's checks see them; idle() lets the toast or
	 * finish caused by the save land.
	 */
	private void saveForm(Activity form, String name, String amount) {
		((TextView) form.findViewById(R.id.contact_name)).setText(name);
		((TextView) form.findViewById(R.id.amount)).setText(amount);
		form.findViewById(R.id.save).performClick();
		idle();
	}

	/**
	 * Tapping a row opens an alert dialog with the row's actions; item is that dialog's index,
	 * which callers name in their comments.
	 */
	private void contextMenu(ListActivity list, int row, int item) {
		// Passes the row view, position and adapter id as a real tap would; getChildAt(row) needs
		// the row to be laid out and visible.
		list.getListView().performItemClick(list.getListView().getChildAt(row), row, list.getListAdapter().getItemId(row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/**
	 * The list's add button opens the form; an empty name or amount is refused; a save keeps the
	 * spinner's choice as its code, the list's edit reloads and updates it, the list's delete removes it.
	 */
	private void listAddEditDelete(Class<? extends ListActivity> listClass, Class<? extends Activity> formClass, Uri uri,
			int spinner, int position, String column, int code) {
		// setup() takes the activity through create, start, resume and visible, so its views and
		// adapter are ready.
		ListActivity list = Robolectric.buildActivity(listClass).setup().get();
		list.findViewById(R.id.add_to_list).performClick();
		// Built from the intent the add button started, so the form receives exactly the extras
		// the list sent.
		Activity form = Robolectric.buildActivity(formClass, nextStarted()).setup().get();
		// Neither refused save may write: an empty name must toast name_empty, an empty amount
		// amount_empty, and the table must stay empty.
		saveForm(form, "", "20");
		assertEquals(app.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		saveForm(form, "Landlord", "");
		assertEquals(app.getString(R.string.amount_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(uri, "amount").getCount());
		((Spinner) form.findViewById(spinner)).setSelection(position);
		// The valid save is the one that ends the form, so isFinishing() marks success; the stored
		// column holds the item's code, not the spinner position.
		saveForm(form, "Landlord", "20");
		assertTrue(form.isFinishing());
		assertEquals(code, rows(uri, column).getInt(0));

		// A fresh list is built so it loads the row just saved; its single entry is then edited.
		list = Robolectric.buildActivity(listClass).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		contextMenu(list, 0, 0); // Edit
		form = Robolectric.buildActivity(formClass, nextStarted()).setup().get();
		assertEquals("Landlord", ((TextView) form.findViewById(R.id.contact_name)).getText().toString());
		assertEquals(position, ((Spinner) form.findViewById(spinner)).getSelectedItemPosition());
		saveForm(form, "Landlord", "35");
		// Still one row after saving 35, so an edit updates the row instead of inserting a second
		// one.
		assertEquals(1, rows(uri, "amount").getCount());
		assertEquals(35.0, rows(uri, "amount").getDouble(0), 0.001);

		// Delete goes through the same list instance, and the row must leave the table.
		contextMenu(list, 0, 1); // Delete
		assertEquals(0, rows(uri, "amount").getCount());
	}

	@Test
	public void remindersListAddEditDeleteAndRefuseEmptyNameOrAmount() {
		// Position 1 of the reminder type spinner must be stored as Utils.REMINDER_TYPE_WEEKLY.
		listAddEditDelete(ReminderList.class, AddReminder.class, Reminder.CONTENT_URI,
				R.id.remind_type, 1, Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_WEEKLY);
	}

	@Test
	public void aWeeklyReminderSavedForTodayKeepsTodaysDate() {
		// Built without extras, so the form is for a new reminder and keeps its own date.
		Activity form = Robolectric.buildActivity(AddReminder.class).setup().get();
		((Spinner) form.findViewById(R.id.remind_type)).setSelection(1); // weekly
		saveForm(form, "Landlord", "20");
		// The date the form started with is kept: it must equal today at 00:00, not a date a week
		// later.
		assertEquals(today, rows(Reminder.CONTENT_URI, Reminder.PAYMENT_DATE).getLong(0));
	}

	@Test
	public void templatesListAddEditDelete() {
		// Position 3 of the template's mode spinner must be stored as Utils.PAYMENT_MODE_CHEQUE.
		listAddEditDelete(TemplateList.class, AddTemplate.class, Template.CONTENT_URI,
				R.id.mode, 3, Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
	}

	/**
	 * Seeds a reminder on account 1 with no contact, amount 500 and same-day reminding, with both
	 * the payment and the reminder date set to date; returns its id.
	 */
	private long reminder(String name, long date, int type, int addToPayment) {
		return insert(Reminder.CONTENT_URI, Reminder.ACCOUNT_ID, 1, Reminder.CONTACT_ID, 0, Reminder.CONTACT_NAME, name,
				Reminder.AMOUNT, 500, Reminder.REMIND_TYPE, type, Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY,
				Reminder.PAYMENT_DATE, date, Reminder.REMINDER_DATE, date, Reminder.IS_ADD_TO_PAYMENT, addToPayment);
	}

	/**
	 * Fails unless exactly one alarm is scheduled, so a repeated arming that added a second alarm
	 * would be caught.
	 */
	private ScheduledAlarm onlyAlarm() {
		List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	@Test
	public void bootArmsTheDailyAlarmWhoseRunNotifiesDueRemindersAddsPaymentsMovesRepeatsAndRearms() throws Exception {
		// Three reminders: weekly due today that books an expense, one-time due today that books
		// nothing, and monthly due in ten days that books revenue.
		long rent = reminder("Landlord", today, Utils.REMINDER_TYPE_WEEKLY, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
		reminder("Gym", today, Utils.REMINDER_TYPE_ONCE, Utils.REMINDER_ADD_TO_PAYMENT_NO);
		reminder("Insurer", today + 10 * DAY, Utils.REMINDER_TYPE_MONTHLY, Utils.REMINDER_ADD_TO_PAYMENT_REVENUE);

		// The explicit class delivers the boot broadcast to StartAlarmOnBoot only.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, StartAlarmOnBoot.class));
		idle();
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		ScheduledAlarm alarm = onlyAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// With no time preference set in this test, the armed alarm must fire at 10 o'clock and
		// repeat every DAY.
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(DAY, alarm.getIntervalMs());

		alarms.cancel(alarm.operation); // the run must arm the next one itself
		alarm.operation.send();
		idle();
		// A single notification must name both reminders due today and leave out Insurer, which
		// falls ten days later.
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		String text = shadowOf(shown.get(0)).getContentText().toString();
		assertTrue(text, text.contains("Landlord") && text.contains("Gym") && !text.contains("Insurer"));

		// Only Landlord books a payment: Gym's booking is set to none and Insurer is not yet due,
		// so one debit of 500.0 dated today is expected.
		Cursor paid = rows(Payment.CONTENT_URI, Payment.TYPE, Payment.AMOUNT, Payment.PAYMENT_DATE);
		assertEquals(1, paid.getCount());
		assertEquals(Utils.DEBIT + " 500.0 " + today, paid.getInt(0) + " " + paid.getDouble(1) + " " + paid.getLong(2));
		// Only the weekly reminder's row is read back, to check how far its date moved.
		Cursor moved = app.getContentResolver().query(Reminder.CONTENT_URI, new String[] { Reminder.PAYMENT_DATE }, "_id = " + rent, null, null);
		moved.moveToFirst();
		// The weekly reminder's date moves forward one week, today + 7 × 86,400,000 ms.
		assertEquals(today + 7 * DAY, moved.getLong(0));
		// The run armed exactly one alarm again, with the trigger time the boot gave.
		assertEquals(alarm.getTriggerAtMs(), onlyAlarm().getTriggerAtMs());
	}

	@Test
	public void aOneTimeReminderAddsItsPaymentOnceThoughTheAlarmAndDialogRunAgainThatDay() {
		reminder("Gym", today, Utils.REMINDER_TYPE_ONCE, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
		// The alarm broadcast and then the scheduled screen run twice on the same day, yet a
		// single payment row must result.
		for (int run = 0; run < 2; run++) {
			app.sendBroadcast(new Intent(app, AlarmReceiver.class));
			idle();
			Robolectric.buildActivity(ScheduledActivity.class).setup();
		}
		assertEquals(1, rows(Payment.CONTENT_URI, Payment.AMOUNT).getCount());
	}

	@Test
	public void changingTheReminderTimeInPreferencesRearmsTheAlarmAtThatTime() {
		PreferenceActivity prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		Preference time = prefs.findPreference(app.getString(R.string.preference_remind_time));
		// The click listener is called directly; it opens the time picker that the next line
		// fetches as the latest dialog.
		time.getOnPreferenceClickListener().onPreferenceClick(time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 45);
		// Confirming does not arm the alarm itself; it starts AlarmScheduler, whose intent is
		// checked and then built.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent scheduler = nextStarted();
		assertEquals(AlarmScheduler.class.getName(), scheduler.getComponent().getClassName());
		// Building AlarmScheduler from that intent arms the alarm, which must then fire at 07:45.
		Robolectric.buildActivity(AlarmScheduler.class, scheduler).setup();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(onlyAlarm().getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
	}

	/**
	 * A category budget whose TYPE_ID is the category; duration, amount and notify flag come from
	 * the caller.
	 */
	private void budget(long category, int duration, double amount, int notify) {
		insert(Budget.CONTENT_URI, Budget.TYPE, Utils.BUDGET_TYPE_CATEGORY, Budget.TYPE_ID, category,
				Budget.DURATION, duration, Budget.AMOUNT, amount, Budget.NOTIFY, notify);
	}

	/**
	 * A debit on account 1 in FOOD, dated date.
	 */
	private void expense(double amount, long date) {
		insert(Payment.CONTENT_URI, Payment.TYPE, Utils.DEBIT, Payment.ACCOUNT_ID, 1, Payment.CATERGORY_ID, FOOD,
				Payment.AMOUNT, amount, Payment.PAYMENT_DATE, date);
	}

	/**
	 * The amount goes through the app's currency formatting, so expected text matches whatever
	 * currency preference applies; 30 is passed as "30.0".
	 */
	private String money(double amount) {
		return Preferences.getFormattedCurrency(app, "" + amount);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Selecting tab 3 first makes the TabHost create its activity, which is then found by the tag
	 * "tab" plus the budget label.
	 */
	private BudgetListTab budgetTab() {
		MainTabs tabs = StartTest.startMainTabs();
		tabs.getTabHost().setCurrentTab(3);
		return (BudgetListTab) tabs.getLocalActivityManager().getActivity("tab" + app.getString(R.string.budget));
	}

	@Test
	public void budgetTabListsEachPeriodsSpendingAgainstItsBudgetWithProgressAndMovesToPreviousAndNext() {
		// One budget for each duration 1 to 4 (the Daily, Weekly, Monthly and Yearly lists below),
		// none notifying.
		double[] amounts = { 50, 60, 100, 1000 };
		for (int d = 0; d < 4; d++) {
			budget(FOOD, d + 1, amounts[d], 0);
		}
		// One 30 expense an hour past midnight today, inside today's day, week, month and year.
		expense(30, today + 3600000);
		// A 99 expense at noon on the first of last month, outside every current period except
		// possibly the year.
		DateSerializer lastMonth = new DateSerializer(now.getYear(), now.getMonth() - 1, 1, 12, 0);
		expense(99, lastMonth.getSerializedDate());

		BudgetListTab tab = budgetTab();
		String[] tags = { "Daily", "Weekly", "Monthly", "Yearly" };
		for (int d = 0; d < 4; d++) {
			tab.getTabHost().setCurrentTab(d);
			BudgetList list = (BudgetList) tab.getLocalActivityManager().getActivity(tags[d]);
			assertEquals(1, list.getListAdapter().getCount());
			View row = list.getListAdapter().getView(0, null, list.getListView());
			// Only the yearly list can add the 99, and only when last month is in this year: 30 +
			// 99 = 129, otherwise 30.
			double spent = d == 3 && lastMonth.getYear() == now.getYear() ? 129 : 30;
			assertEquals("Food", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
			assertEquals(money(spent) + " / " + money(amounts[d]), ((TextView) row.findViewById(R.id.summary)).getText().toString());
			// Progress is ceil(spent × 100 / amount): daily 30×100/50 = 60, weekly 3000/60 = 50,
			// monthly 30, yearly 12900/1000 = 12.9 giving 13.
			assertEquals((int) Math.ceil(spent * 100 / amounts[d]), ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
			// The list's own summary view must show the same spent / budget text as its row.
			assertEquals(money(spent) + " / " + money(amounts[d]), text(list, R.id.summary));
		}
		BudgetList monthly = (BudgetList) tab.getLocalActivityManager().getActivity("Monthly");
		tab.getTabHost().setCurrentTab(2);
		// The current period label is kept so moving back and then forward can be checked against
		// it.
		String thisMonth = text(monthly, R.id.dateView);
		monthly.findViewById(R.id.previous).performClick();
		// Last month shows only its 99 against the 100 monthly budget.
		assertEquals(money(99.0) + " / " + money(100.0), text(monthly, R.id.summary));
		assertFalse(thisMonth.equals(text(monthly, R.id.dateView)));
		monthly.findViewById(R.id.next).performClick();
		// Next returns to the same label and to this month's 30.
		assertEquals(thisMonth, text(monthly, R.id.dateView));
		assertEquals(money(30.0) + " / " + money(100.0), text(monthly, R.id.summary));
	}

	@Test
	public void customBudgetListFoldsItsBarAndShowsABudgetSpentToTheCentAsNothingLeft() {
		// The custom budget is 0.3 and the expenses 0.1 + 0.2, which in doubles is
		// 0.30000000000000004, so the remainder is a tiny negative.
		budget(FOOD, Utils.BUDGET_DURATION_CUSTOM, 0.3, 0);
		expense(0.1, today);
		expense(0.2, today);
		// The list is opened with duration "5", the value this test pairs with the custom budget.
		BudgetList list = Robolectric.buildActivity(BudgetList.class, new Intent().putExtra(Budget.DURATION, "5")).setup().get();
		// This list's menu bar is expected folded to zero height.
		assertEquals(0, list.findViewById(R.id.menu).getLayoutParams().height);
		View row = list.getListAdapter().getView(0, null, list.getListView());
		// Despite the tiny negative left over, the remaining amount must read as money(0).
		assertEquals(money(0), ((TextView) row.findViewById(R.id.amount)).getText().toString());
	}

	@Test
	public void budgetAddEditViewTransactionsAndDelete() {
		BudgetListTab tab = budgetTab();
		// Tab 2 holds the Monthly list, whose add button must pass duration "3", the monthly
		// duration used above.
		tab.getTabHost().setCurrentTab(2);
		tab.findViewById(R.id.add_to_list).performClick();
		Intent add = nextStarted();
		assertEquals("3", add.getStringExtra(Budget.DURATION));
		AddBudget form = Robolectric.buildActivity(AddBudget.class, add).setup().get();
		// Tapping the type field opens a dialog list; row 1 is picked as the budget's target.
		form.findViewById(R.id.type_id).performClick();
		ListView accounts = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list);
		accounts.performItemClick(null, 1, accounts.getAdapter().getItemId(1)); // Personal
		((TextView) form.findViewById(R.id.amount)).setText("100");
		form.findViewById(R.id.notify_textview).performClick();
		form.findViewById(R.id.save).performClick();
		Cursor c = rows(Budget.CONTENT_URI, Budget.TYPE, Budget.TYPE_ID, Budget.AMOUNT, Budget.DURATION, Budget.NOTIFY);
		// Expected stored row: type 1, type id 1, amount 100.0, duration 3, notify 1 after the
		// notify toggle was tapped once.
		assertEquals("1 1 100.0 3 1", c.getInt(0) + " " + c.getLong(1) + " " + c.getDouble(2) + " " + c.getInt(3) + " " + c.getInt(4));

		BudgetList list = Robolectric.buildActivity(BudgetList.class, new Intent().putExtra(Budget.DURATION, "3")).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		contextMenu(list, 0, 0); // Edit
		form = Robolectric.buildActivity(AddBudget.class, nextStarted()).setup().get();
		((TextView) form.findViewById(R.id.amount)).setText("150");
		form.findViewById(R.id.save).performClick();
		c = rows(Budget.CONTENT_URI, Budget.AMOUNT, Budget.TYPE_ID);
		// The edit changes only the amount; the type id picked earlier stays 1.
		assertEquals("150.0 1", c.getDouble(0) + " " + c.getLong(1));

		// Context item 2 opens ViewTransaction, whose title is the budget and transactions labels
		// joined by a space.
		contextMenu(list, 0, 2); // View transactions
		Activity trans = Robolectric.buildActivity(ViewTransaction.class, nextStarted()).setup().get();
		assertEquals(app.getString(R.string.budget) + " " + app.getString(R.string.trans), text(trans, R.id.title));
		contextMenu(list, 0, 1); // Delete
		assertEquals(0, rows(Budget.CONTENT_URI, Budget.AMOUNT).getCount());
		// After delete the same list's adapter must refresh to zero rows.
		assertEquals(0, list.getListAdapter().getCount());
	}

	@Test
	public void aCustomBudgetShowsItsDateRowsAndSavesItsRange() {
		AddBudget form = Robolectric.buildActivity(AddBudget.class, new Intent().putExtra(Budget.DURATION, "5")).setup().get();
		// idle() runs the form's queued work before the custom date rows are checked.
		idle();
		assertEquals(View.VISIBLE, form.findViewById(R.id.start_date_row).getVisibility());
		form.findViewById(R.id.type_id).performClick();
		ListView accounts = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list);
		accounts.performItemClick(null, 1, accounts.getAdapter().getItemId(1));
		((TextView) form.findViewById(R.id.amount)).setText("100");
		form.findViewById(R.id.save).performClick();
		Cursor c = rows(Budget.CONTENT_URI, Budget.DURATION, Budget.START_DATE, Budget.END_DATE);
		// Saved without touching the dates, the range runs from the first of this month at 00:00
		// to today at 00:00.
		long first = new DateSerializer(now.getYear(), now.getMonth(), 1, 0, 0).getSerializedDate();
		assertEquals("5 " + first + " " + today, c.getInt(0) + " " + c.getLong(1) + " " + c.getLong(2));
	}

	@Test
	public void expenseOverANotifyingBudgetPostsAnAlertThatOpensTheAppOnTheBudgetTabWithTheMessage() throws Exception {
		// The permission is granted so posting the notification is allowed.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		budget(FOOD, Utils.BUDGET_DURATION_MONTHLY, 20, 1);
		// Two monthly budgets of 20: FOOD notifies, FOOD + 1 does not.
		budget(FOOD + 1, Utils.BUDGET_DURATION_MONTHLY, 20, 0); // no notify
		// A shared expense intent; each form is built from a copy that adds its own category.
		Intent addExpense = new Intent(app, AddPayment.class).putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
		// 25 over FOOD + 1's budget posts nothing; 25 over FOOD's budget must post the single
		// notification.
		saveForm(Robolectric.buildActivity(AddPayment.class, new Intent(addExpense).putExtra(Payment.CATERGORY_ID, "" + (FOOD + 1))).setup().get(), "Grocer", "25");
		saveForm(Robolectric.buildActivity(AddPayment.class, new Intent(addExpense).putExtra(Payment.CATERGORY_ID, "" + FOOD)).setup().get(), "Grocer", "25");

		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		String message = app.getString(R.string.exceeded_budget) + " Food";
		assertEquals(message, shadowOf(shown.get(0)).getContentText().toString());

		// The notification's content intent opens MainActivity, which starts MainTabs on tab 3
		// with a dialog repeating the message.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivity.class, open).setup();
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class, nextStarted()).setup().get();
		assertEquals(3, tabs.getTabHost().getCurrentTab());
		assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmessagedialogtext)).getText().toString());
	}
}
