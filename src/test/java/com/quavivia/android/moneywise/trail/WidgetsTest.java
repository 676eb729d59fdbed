/*
 * Robolectric tests that create home-screen widgets through the shadow AppWidgetManager and then
 * change stored payments. Payments change through the add screens, the payments list or direct
 * content-resolver inserts. The tests then read the widget views back, or check which activity a
 * click starts. Widget views stay live, so one view is read again after each change.
 */
package com.quavivia.android.moneywise.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/**
	 * Creates one widget bound to the provider and returns its view, the one later updates are
	 * applied to, so callers can keep it and read it again.
	 */
	private View widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
		return widgets.getViewFor(widgets.createWidget(provider, layout));
	}

	/**
	 * Each expected number becomes text by concatenation, e.g. -12.5 gives "-12.5", and then goes
	 * through the app's own currency formatting. The check therefore holds whatever currency the
	 * preferences set.
	 */
	private void assertShows(View widget, double income, double expense, double balance) {
		assertEquals(Preferences.getFormattedCurrency(app, "" + income), ((TextView) widget.findViewById(R.id.revenue_amount)).getText().toString());
		assertEquals(Preferences.getFormattedCurrency(app, "" + expense), ((TextView) widget.findViewById(R.id.expenditure_amount)).getText().toString());
		assertEquals(Preferences.getFormattedCurrency(app, "" + balance), ((TextView) widget.findViewById(R.id.balance_amount)).getText().toString());
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the activity its own
	 * click started; if the click started nothing it returns null and getComponent throws.
	 */
	private String clickAndNextStarted(View button) {
		button.performClick();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private void save(Activity addPayment, String contact, String amount) {
		((TextView) addPayment.findViewById(R.id.contact_name)).setText(contact);
		((TextView) addPayment.findViewById(R.id.amount)).setText(amount);
		addPayment.findViewById(R.id.save).performClick();
		// Runs what the save posted to the main thread before the caller asserts on totals.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void summaryWidgetsShowTheMonthFollowPaymentsAndOpenAppAndTools() {
		// Both providers are created before the save, so the test checks that they follow later
		// changes, not only their first fill.
		View[] summaries = { widget(WidgetProvider.class, R.layout.widget2), widget(WidgetProvider2.class, R.layout.widget2) };
		// One expense of 12.5 and no income gives income 0, expense 12.5 and balance 0 - 12.5 =
		// -12.5.
		save(Robolectric.buildActivity(AddExpenseFromWidget.class).setup().get(), "Grocer", "12.5");
		for (View summary : summaries) {
			assertShows(summary, 0.0, 12.5, -12.5);
		}

		PaymentsList list = Robolectric.buildActivity(PaymentsList.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT)).setup().get();
		// Expanding group 0 and idling lays out its rows; child 1 is then the first row under the
		// group header at child 0, here the saved expense.
		list.getExpandableListView().expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.openContextMenu(list.getExpandableListView().getChildAt(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Delete
		shadowOf(Looper.getMainLooper()).idle();
		for (View summary : summaries) {
			assertShows(summary, 0.0, 0.0, 0.0);
			assertEquals(MainActivity.class.getName(), clickAndNextStarted(summary.findViewById(R.id.add)));
			assertEquals(Tools.class.getName(), clickAndNextStarted(summary.findViewById(R.id.tools)));
		}
	}

	@Test
	public void aTransferBetweenOwnAccountsIsNotSpending() {
		// The transfer names source and destination accounts but no ACCOUNT_ID; the zero totals
		// below show that moving 500 between own accounts counts as neither income nor expense.
		ContentValues transfer = new ContentValues();
		transfer.put(Payment.TYPE, Utils.ACCOUNT_TRANSFER);
		transfer.put(Payment.SOURCE_ACCOUNT_ID, 1);
		transfer.put(Payment.DESTINATION_ACCOUNT_ID, 2);
		transfer.put(Payment.AMOUNT, 500.0);
		transfer.put(Payment.PAYMENT_DATE, new DateSerializer().getSerializedDate());
		app.getContentResolver().insert(Payment.CONTENT_URI, transfer);
		assertShows(widget(WidgetProvider.class, R.layout.widget2), 0.0, 0.0, 0.0);
		assertShows(widget(WidgetProvider2.class, R.layout.widget2), 0.0, 0.0, 0.0);
	}

	@Test
	public void aPaymentLateOnTheMonthsLastDayCountsInTheWidgetAndTheMonthList() {
		// The expense is dated at 18:00 on the current month's last day, e.g. day 28 of February
		// in a non-leap year; Calendar's zero-based month is passed as it stands.
		Calendar now = Calendar.getInstance();
		ContentValues expense = new ContentValues();
		expense.put(Payment.TYPE, Utils.DEBIT);
		expense.put(Payment.ACCOUNT_ID, 1);
		expense.put(Payment.AMOUNT, 7.5);
		expense.put(Payment.PAYMENT_DATE, new DateSerializer(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.getActualMaximum(Calendar.DAY_OF_MONTH), 18, 0).getSerializedDate());
		app.getContentResolver().insert(Payment.CONTENT_URI, expense);
		assertShows(widget(WidgetProvider2.class, R.layout.widget2), 0.0, 7.5, -7.5);
		PaymentsList list = Robolectric.buildActivity(PaymentsList.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT)).setup().get();
		assertEquals(Preferences.getFormattedCurrency(app, "7.5"), ((TextView) list.findViewById(R.id.summary)).getText().toString());
	}

	@Test
	public void quickAddButtonsOpenNewIncomeAndExpenseAndSavingAddsIt() {
		View quick = widget(WidgetProviderQuickAdd.class, R.layout.widget_quick_add);
		assertEquals(AddExpenseFromWidget.class.getName(), clickAndNextStarted(quick.findViewById(R.id.add_expense)));
		// The income button's intent is kept, not just its class name, and used to build
		// AddRevenueFromWidget, whose title must then read the revenue string.
		quick.findViewById(R.id.add_income).performClick();
		Intent income = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(AddRevenueFromWidget.class, income).setup().get();
		assertEquals(app.getString(R.string.revenue), ((TextView) screen.findViewById(R.id.title)).getText().toString());

		save(screen, "Employer", "40");
		// After saving 40 the database's revenue total must be 40, within 0.001 for double
		// rounding.
		assertEquals(40.0, DBProvider.getTotalRevenue(app), 0.001);
	}

	@Test
	public void shortcutsOpenTheirSectionThroughMainActivity() {
		// Each row holds the shortcut's label resource, the activity it must reach and the
		// payment-type extra expected there, null where the section has none.
		Object[][] sections = { { R.string.revenue, PaymentsList.class, "" + Utils.CREDIT },
				{ R.string.expenditure, PaymentsList.class, "" + Utils.DEBIT },
				{ R.string.tools, Tools.class, null }, { R.string.notes, NotesList.class, null } };
		for (Object[] section : sections) {
			// Broadcasts from earlier iterations stay in the list, so the last one is this
			// shortcut's, and its EXTRA_SHORTCUT_INTENT holds the launch intent.
			Robolectric.buildActivity(ShortcutCreator.class,
					new Intent().putExtra(Utils.SHORTCUT_ITEM_NAME, app.getString((Integer) section[0]))).create();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			Intent shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

			// Given the shortcut's intent, MainActivity must start the section's activity while it
			// is being created.
			Activity main = Robolectric.buildActivity(MainActivity.class, shortcut).create().get();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) section[1]).getName(), opened.getComponent().getClassName());
			assertEquals(section[2], opened.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		}
	}
}
