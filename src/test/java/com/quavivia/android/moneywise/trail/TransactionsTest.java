/*
 * Robolectric tests that seed payments straight into the content provider, open the transaction
 * screens with string extras, and check what they store and show. pay() writes one payment row and
 * returns its id; start() and intent() build an activity from its extras. Expandable lists are
 * read back through shown(), which gathers child ids, and rows are acted on through rowMenu(),
 * groupBy() and pick(), which tap dialog and popup rows as a user would. Stored results are read
 * from the provider with rows() and row().
 */
package com.quavivia.android.moneywise.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ExpandableListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.add.AddPayment;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Budget;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.db.Template;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Incomes and expenses: add/edit, the month lists, Overview, view transactions, search, uncategorized. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

	/**
	 * Static, so taken once when the class loads and shared by every test in the run.
	 */
	static final DateSerializer NOW = new DateSerializer();
	/**
	 * Noon on the first of this month; small offsets such as + i ms or + 1 hour stay on that day.
	 */
	static final long THIS_MONTH = new DateSerializer(NOW.getYear(), NOW.getMonth(), 1, 12, 0).getSerializedDate();

	/**
	 * The application's resolver, used by every insert, update and query here.
	 */
	static ContentResolver cr() { return RuntimeEnvironment.getApplication().getContentResolver(); }

	/**
	 * Transfers store the account as source with destination 3; other types store it as the
	 * account with destination 0.
	 */
	static long pay(int type, long account, long category, long contactId, String contact, double amount, long date) {
		ContentValues v = new ContentValues();
		v.put(Payment.TYPE, type);
		v.put(type == Utils.ACCOUNT_TRANSFER ? Payment.SOURCE_ACCOUNT_ID : Payment.ACCOUNT_ID, account);
		v.put(Payment.DESTINATION_ACCOUNT_ID, type == Utils.ACCOUNT_TRANSFER ? 3 : 0);
		v.put(Payment.CATERGORY_ID, category);
		v.put(Payment.CONTACT_ID, contactId);
		v.put(Payment.CONTACT_NAME, contact);
		v.put(Payment.AMOUNT, amount);
		v.put(Payment.PAYMENT_DATE, date);
		return Long.parseLong(cr().insert(Payment.CONTENT_URI, v).getLastPathSegment());
	}

	/**
	 * A null where returns every payment; rows come ordered by _id and the cursor starts on the
	 * first.
	 */
	static Cursor rows(String where) {
		Cursor c = cr().query(Payment.CONTENT_URI, null, where, null, Payment._ID);
		c.moveToFirst();
		return c;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Extras come as name, value pairs, all strings; an odd count would throw on the last name.
	 */
	static Intent intent(Class<?> type, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	static AddPayment addPayment(String... extras) { return start(AddPayment.class, intent(AddPayment.class, extras)); }

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Taps the row whose column holds the text in the latest dialog's list. */
	static void pick(String column, String text) {
		ListView lv = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		// Every row whose column equals text is tapped, so text should match a single row.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) lv.getAdapter().getItem(i);
			if (text.equals(c.getString(c.getColumnIndex(column))))
				lv.performItemClick(null, i, lv.getAdapter().getItemId(i));
		}
	}

	/** Payment ids the expandable list shows. */
	static Set<Long> shown(ExpandableListActivity a) {
		// Child id 0 is skipped, and the set ignores order and duplicates, so tests compare only
		// which payments appear.
		ExpandableListAdapter ad = a.getExpandableListAdapter();
		Set<Long> ids = new HashSet<Long>();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				if (ad.getChildId(g, c) != 0)
					ids.add(ad.getChildId(g, c));
		return ids;
	}

	static Set<Long> ids(Long... ids) { return new HashSet<Long>(Arrays.asList(ids)); }

	/** Taps the first row of the given group and picks the item titled so in its context menu. */
	static void rowMenu(ExpandableListActivity a, int group, String item) {
		// The group is expanded and the looper idled so its first child gets a row view to tap.
		ExpandableListView lv = a.getExpandableListView();
		lv.expandGroup(group);
		idle();
		// The child's flat position minus the first visible position gives its index among the
		// list's child views.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		lv.performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, 0);
		// Menu items are matched by their label, so callers pass "Edit" or the delete string.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (item.equals(items.getAdapter().getItem(i).toString()))
				items.performItemClick(null, i, 0);
		idle();
	}

	/**
	 * Opens the group-by popup and taps row pos; what each position groups by is checked only
	 * through group counts.
	 */
	static void groupBy(Activity a, int pos) {
		a.findViewById(R.id.group_by).performClick();
		popup().performItemClick(null, pos, 0);
	}

	/**
	 * The content view of the app's latest popup window, expected to be a list.
	 */
	static ListView popup() { return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(); }

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

	static String money(double amount) { return Preferences.getFormattedCurrency(RuntimeEnvironment.getApplication(), "" + amount); }

	/** The named columns of the cursor's current row, joined by '|'. */
	static String row(Cursor c, String... columns) {
		// Columns are read as strings, so 120.5 stays "120.5" and ids read as "2".
		StringBuilder b = new StringBuilder();
		for (String col : columns)
			b.append(b.length() == 0 ? "" : "|").append(c.getString(c.getColumnIndex(col)));
		return b.toString();
	}

	@Test
	public void addIncomeWithEveryFieldThenSaveAndNew() {
		// Opened as an income; the type is passed as a string extra.
		AddPayment a = addPayment(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
		a.findViewById(R.id.account_name).performClick();
		pick(Account.ACCOUNT_NAME, "Master Card");
		a.findViewById(R.id.category_name).performClick();
		pick(Category.CATERGORY_NAME, "Salary");
		type(a, R.id.contact_name, "Acme");
		type(a, R.id.amount, "120.5");
		((Spinner) a.findViewById(R.id.mode)).setSelection(3);
		((Spinner) a.findViewById(R.id.status)).setSelection(1);
		a.findViewById(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so (2024, 1, 29) is 29 February 2024; the expected date
		// uses the same arguments.
		picker.updateDate(2024, 1, 29);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		type(a, R.id.description, "bonus");
		// Save and new stores the row, finishes this form and starts another.
		a.findViewById(R.id.saveandnew).performClick();

		Cursor c = rows(null);
		assertEquals(1, c.getCount());
		// Expected row: type 1, account 2, category 13, Acme, 120.5, mode 4 from spinner position
		// 3, status 2 from position 1, description, and the picked date.
		assertEquals("1|2|13|Acme|120.5|4|2|bonus|" + new DateSerializer(2024, 1, 29, 0, 0).getSerializedDate(),
				row(c, Payment.TYPE, Payment.ACCOUNT_ID, Payment.CATERGORY_ID, Payment.CONTACT_NAME, Payment.AMOUNT,
						Payment.PAYMENT_MODE, Payment.STATUS, Payment.DESCRIPTION, Payment.PAYMENT_DATE));
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddPayment.class.getName(), next.getComponent().getClassName());
		// The new form is for the same payment type as this one.
		assertEquals("" + Utils.CREDIT, next.getStringExtra(Utils.PAYMENT_TYPE_KEY));
	}

	@Test
	public void addExpenseRefusesEmptyAndZeroAmount() {
		AddPayment a = addPayment(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
		type(a, R.id.contact_name, "Grocer");
		// With no amount the save toasts amount_empty; with "0" it toasts invalid_amount, and
		// neither writes a row.
		a.findViewById(R.id.save).performClick();
		assertEquals(a.getString(R.string.amount_empty), ShadowToast.getTextOfLatestToast());
		type(a, R.id.amount, "0");
		a.findViewById(R.id.save).performClick();
		assertEquals(a.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(null).getCount());

		type(a, R.id.amount, "7");
		a.findViewById(R.id.save).performClick();
		// Amount 7 is accepted and the row is stored with type DEBIT.
		assertEquals(Utils.DEBIT, rows(null).getInt(rows(null).getColumnIndex(Payment.TYPE)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void templateFillsTheForm() {
		ContentValues t = new ContentValues();
		t.put(Template.CONTACT_NAME, "Landlord");
		// A template with amount 800, category 6, account 3 and a description.
		t.put(Template.AMOUNT, 800);
		t.put(Template.CATERGORY_ID, 6);
		t.put(Template.ACCOUNT_ID, 3);
		t.put(Template.DESCRIPTION, "rent");
		cr().insert(Template.CONTENT_URI, t);
		AddPayment a = addPayment(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
		a.findViewById(R.id.template).performClick();
		pick(Template.CONTACT_NAME, "Landlord");
		// Picking the template fills each field; category 6 shows "Rent", account 3 "Visa Card",
		// and the amount is parsed so 800 reads as 800.0.
		assertEquals("Landlord|Rent|Visa Card|rent|800.0", text(a, R.id.contact_name) + "|" + text(a, R.id.category_name) + "|"
				+ text(a, R.id.account_name) + "|" + text(a, R.id.description) + "|" + Double.parseDouble(text(a, R.id.amount)));
	}

	@Test
	public void templateWhoseCategoryIsGoneKeepsTheFormsCategory() {
		ContentValues t = new ContentValues();
		t.put(Template.CONTACT_NAME, "Landlord");
		t.put(Template.AMOUNT, 800);
		// Category 99 matches no category, while the form is opened with category 6.
		t.put(Template.CATERGORY_ID, 99);
		cr().insert(Template.CONTENT_URI, t);
		AddPayment a = addPayment(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT, Payment.CATERGORY_ID, "6");
		a.findViewById(R.id.template).performClick();
		pick(Template.CONTACT_NAME, "Landlord");
		a.findViewById(R.id.save).performClick();
		// The form keeps "Rent" and saves category 6 instead of the template's 99.
		assertEquals("Rent|6", text(a, R.id.category_name) + "|" + row(rows(null), Payment.CATERGORY_ID));
	}

	static MainTabs mainTabs() {
		// Unlike startMainTabs, MainActivity is started with a plain intent, without the launcher
		// action.
		Activity main = start(MainActivity.class, intent(MainActivity.class));
		return start(MainTabs.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void transactionsTabShowsMonthGroupedWithTotalAndSteps() {
		// Noon on the 10th of last month.
		long lastMonth = new DateSerializer(NOW.getYear(), NOW.getMonth() - 1, 10, 12, 0).getSerializedDate();
		// This month: expenses of 30 and 12.5 and an income of 900; last month: an expense of 40
		// and a transfer of 250.
		long a = pay(Utils.DEBIT, 1, 1, 5, "Grocer", 30, THIS_MONTH);
		long b = pay(Utils.DEBIT, 1, 2, 6, "Garage", 12.5, THIS_MONTH + 3600000);
		long c = pay(Utils.DEBIT, 1, 2, 6, "Garage", 40, lastMonth);
		long transfer = pay(Utils.ACCOUNT_TRANSFER, 1, 0, 0, "", 250, lastMonth);
		pay(Utils.CREDIT, 1, 13, 7, "Acme", 900, THIS_MONTH);
		MainTabs tabs = mainTabs();
		// Tab 2 hosts PaymentsListTab, itself a tab host of payment lists.
		tabs.getTabHost().setCurrentTab(2);
		PaymentsListTab trans = (PaymentsListTab) tabs.getLocalActivityManager().getCurrentActivity();
		// The first tab's content shows the income list's window.
		assertSame(trans.getTabHost().getTabContentView(), trans.getLocalActivityManager()
				.getCurrentActivity().getWindow().getDecorView().getParent());
		// Sub-tab 1 shows only this month's expenses in one group, totalling 30 + 12.5 = 42.5.
		trans.getTabHost().setCurrentTab(1);
		PaymentsList list = (PaymentsList) trans.getLocalActivityManager().getCurrentActivity();
		assertEquals(ids(a, b), shown(list));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(money(42.5), text(list, R.id.summary));

		list.findViewById(R.id.previous).performClick();
		assertEquals(ids(c, transfer), shown(list)); // shown, but no part of the expense total
		assertEquals(money(40.0), text(list, R.id.summary));
		list.findViewById(R.id.next).performClick();
		assertEquals(ids(a, b), shown(list));

		// Edit starts AddPayment with the row's _id, either a or b since their order in the group
		// is not fixed here.
		rowMenu(list, 0, "Edit");
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddPayment.class.getName(), edit.getComponent().getClassName());
		assertTrue(ids(a, b).contains(Long.parseLong(edit.getStringExtra("_id"))));
		// Delete removes one of the two shown rows, leaving 4 of the 5 in the table.
		rowMenu(list, 0, list.getString(R.string.menu_delete));
		assertEquals(1, shown(list).size());
		assertEquals(4, rows(null).getCount());
	}

	@Test
	public void overviewShowsMonthFiguresLastFiveAndCategories() {
		// Five expenses of 10, a few ms apart, plus 50 give this month's expense total of 100.
		for (int i = 0; i < 5; i++)
			pay(Utils.DEBIT, 1, 1, 5, "Grocer" + i, 10, THIS_MONTH + i);
		pay(Utils.DEBIT, 1, 2, 6, "Garage", 50, THIS_MONTH);
		pay(Utils.CREDIT, 1, 13, 7, "Acme", 300, THIS_MONTH);
		// An income of 1000 in January last year counts toward the balance but not this month.
		pay(Utils.CREDIT, 1, 13, 7, "Acme", 1000, new DateSerializer(NOW.getYear() - 1, 0, 5, 12, 0).getSerializedDate());
		Overview o = (Overview) mainTabs().getLocalActivityManager().getCurrentActivity();
		assertEquals(money(300.0), text(o, R.id.month_revenue_amount));
		assertEquals(money(100.0), text(o, R.id.month_expenditure_amount));
		// Balance 1200 = 300 + 1000 − 100 over all rows.
		assertEquals(money(1200.0), text(o, R.id.balance_amount));
		// Seven rows exist, yet only five recent entries show.
		assertEquals(5, ((android.view.ViewGroup) o.findViewById(R.id.recent_layout)).getChildCount());
		android.view.ViewGroup cats = o.findViewById(R.id.stackedBarList);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < cats.getChildCount(); i++)
			names.add(((TextView) cats.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
		// Only the expense categories 1 and 2 appear, shown as Food and Fuel; the income category
		// is not listed.
		assertEquals(new HashSet<String>(Arrays.asList("Food", "Fuel")), names);
		// Tapping the balance opens QuickSummary.
		o.findViewById(R.id.balance_amount).performClick();
		assertEquals(QuickSummary.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editDuplicateAndDeleteATransaction() {
		long id = pay(Utils.DEBIT, 1, 1, 5, "Grocer", 30, THIS_MONTH);
		// Opened with the row's _id, the form loads that payment.
		AddPayment a = addPayment("_id", "" + id, Utils.PAYMENT_TYPE_KEY, "0");
		assertEquals("Grocer", text(a, R.id.contact_name));
		type(a, R.id.amount, "35");
		// Save updates the row's amount to 35.
		a.findViewById(R.id.save).performClick();
		assertEquals(35, rows(null).getDouble(rows(null).getColumnIndex(Payment.AMOUNT)), 0.001);

		a = addPayment("_id", "" + id, Utils.PAYMENT_TYPE_KEY, "0");
		// Save and new followed by save must leave two Grocer rows of 35, so a copy is inserted.
		a.findViewById(R.id.saveandnew).performClick();
		a.findViewById(R.id.save).performClick();
		Cursor c = rows(Payment.CONTACT_NAME + " = 'Grocer' AND " + Payment.AMOUNT + " = 35");
		assertEquals(2, c.getCount());

		a = addPayment("_id", "" + id, Utils.PAYMENT_TYPE_KEY, "0");
		// Delete from the form's menu removes the original, leaving the copy.
		shadowOf(a).clickMenuItem(R.id.menu_delete);
		assertEquals(0, rows(Payment._ID + " = " + id).getCount());
		assertEquals(1, rows(null).getCount());
	}

	@Test
	public void viewTransactionsShowsOnlyTheMatchingRows() {
		// r1 is on account 2; r2 is an income in category 2 with contact 6; r3 and r4 are account
		// 1, category 2, contact 5, r4 dated last year.
		long r1 = pay(Utils.DEBIT, 2, 1, 5, "Grocer", 30, THIS_MONTH);
		long r2 = pay(Utils.CREDIT, 1, 2, 6, "Garage", 20, THIS_MONTH);
		long r3 = pay(Utils.DEBIT, 1, 2, 5, "Grocer", 10, THIS_MONTH);
		long r4 = pay(Utils.DEBIT, 1, 2, 5, "Grocer", 10, new DateSerializer(NOW.getYear() - 1, 0, 5, 12, 0).getSerializedDate());
		ContentValues b = new ContentValues();
		b.put(Budget.TYPE, 2);
		b.put(Budget.TYPE_ID, 2);
		b.put(Budget.DURATION, 3);
		b.put(Budget.AMOUNT, 100);
		long budget = Long.parseLong(cr().insert(Budget.CONTENT_URI, b).getLastPathSegment());

		// By account, only r1; by contact 5, r1, r3 and r4 whatever their dates; by category 2,
		// r2, r3 and r4 including the income.
		assertEquals(ids(r1), shown(start(ViewTransaction.class, intent(ViewTransaction.class,
				Payment.ACCOUNT_ID, "2", Account.ACCOUNT_NAME, "Master Card"))));
		assertEquals(ids(r1, r3, r4), shown(start(ViewTransaction.class, intent(ViewTransaction.class,
				Payment.CONTACT_ID, "5", Payment.CONTACT_NAME, "Grocer"))));
		assertEquals(ids(r2, r3, r4), shown(start(ViewTransaction.class, intent(ViewTransaction.class,
				Payment.CATERGORY_ID, "2", Category.CATERGORY_NAME, "Fuel"))));
		// The Budget.TYPE extra carries the budget's id; only r3 is expected, as r2 is an income
		// and r4 is dated last year.
		ViewTransaction v = start(ViewTransaction.class, intent(ViewTransaction.class, Budget.TYPE, "" + budget));
		assertEquals(ids(r3), shown(v));
		assertEquals(v.getString(R.string.budget) + " " + v.getString(R.string.trans), text(v, R.id.title));
	}

	@Test
	public void aRecycledRowShowsItsOwnEmptyNoteAndAGroupThatCancelsTotalsZero() {
		// Notes are turned on so rows show their description.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.preference_show_notes), true).commit();
		// The noted credit is dated latest, + 3 ms; the two debits follow at + 2 and + 1.
		long noted = pay(Utils.CREDIT, 1, 1, 5, "Grocer", 0.3, THIS_MONTH + 3);
		ContentValues note = new ContentValues();
		note.put(Payment.DESCRIPTION, "milk");
		cr().update(ContentUris.withAppendedId(Payment.CONTENT_URI, noted), note, null, null);
		pay(Utils.DEBIT, 1, 1, 5, "Grocer", 0.1, THIS_MONTH + 2);
		pay(Utils.DEBIT, 1, 1, 5, "Grocer", 0.2, THIS_MONTH + 1);
		ViewTransaction v = start(ViewTransaction.class, intent(ViewTransaction.class, Payment.CONTACT_ID, "5", Payment.CONTACT_NAME, "Grocer"));
		ExpandableListAdapter ad = v.getExpandableListAdapter();
		View row = ad.getChildView(0, 0, false, null, v.getExpandableListView());
		assertEquals("milk", ((TextView) row.findViewById(R.id.description_more)).getText().toString());
		// The first row's view is reused for the second, which must show an empty note instead of
		// keeping "milk".
		row = ad.getChildView(0, 1, false, row, v.getExpandableListView());
		assertEquals("", ((TextView) row.findViewById(R.id.description_more)).getText().toString());
		View header = ad.getGroupView(0, false, null, v.getExpandableListView());
		// 0.3 − 0.1 − 0.2 in doubles is about −2.8e-17, not exactly 0, yet the group header must
		// read money(0).
		assertEquals(money(0), ((TextView) header.findViewById(R.id.amount)).getText().toString());
	}

	@Test
	public void searchResultsGroupEditAndDelete() {
		// Three rent rows of 800, 150 and 50 share the note "monthly rent"; the 300 grocery has no
		// note.
		long r1 = pay(Utils.DEBIT, 1, 6, 5, "Landlord", 800, THIS_MONTH);
		long r2 = pay(Utils.DEBIT, 2, 6, 6, "Agent", 150, THIS_MONTH);
		long r3 = pay(Utils.DEBIT, 1, 6, 5, "Landlord", 50, THIS_MONTH);
		pay(Utils.DEBIT, 1, 1, 7, "Grocer", 300, THIS_MONTH);
		ContentValues note = new ContentValues();
		note.put(Payment.DESCRIPTION, "monthly rent");
		for (long id : new long[] { r1, r2, r3 })
			cr().update(ContentUris.withAppendedId(Payment.CONTENT_URI, id), note, null, null);
		Search search = start(Search.class, intent(Search.class));
		type(search, R.id.keywords, "rent");
		// Keyword "rent" with a minimum of 100 keeps r1 and r2 and drops r3's 50.
		type(search, R.id.from_amount, "100");
		search.findViewById(R.id.search).performClick();
		SearchResult result = start(SearchResult.class, shadowOf(search).getNextStartedActivity());
		assertEquals(ids(r1, r2), shown(result));
		assertEquals(1, result.getExpandableListAdapter().getGroupCount());

		// Group-by position 0 splits the two results into two groups; position 3 puts them back in
		// one.
		groupBy(result, 0);
		assertEquals(2, result.getExpandableListAdapter().getGroupCount());
		groupBy(result, 3);
		assertEquals(1, result.getExpandableListAdapter().getGroupCount());

		rowMenu(result, 0, "Edit");
		assertEquals(AddPayment.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// Delete leaves one result shown and 3 of the 4 rows in the table.
		rowMenu(result, 0, result.getString(R.string.menu_delete));
		assertEquals(1, shown(result).size());
		assertEquals(3, rows(null).getCount());
	}

	@Test
	public void uncategorizedListWithItsGroupByPopup() {
		// Category 0 marks r1 and r2 as uncategorized; the third row has category 1 and must not
		// appear.
		long r1 = pay(Utils.DEBIT, 1, 0, 5, "Grocer", 30, THIS_MONTH);
		long r2 = pay(Utils.CREDIT, 1, 0, 6, "Acme", 20, THIS_MONTH);
		pay(Utils.DEBIT, 1, 1, 5, "Grocer", 10, THIS_MONTH);
		UncategorizedList u = start(UncategorizedList.class, intent(UncategorizedList.class));
		assertEquals(ids(r1, r2), shown(u));
		assertEquals(1, u.getExpandableListAdapter().getGroupCount());
		groupBy(u, 0);
		assertEquals(2, u.getExpandableListAdapter().getGroupCount());
		// The group-by popup offers four options.
		assertEquals(4, popup().getAdapter().getCount());
	}

	@Test
	public void groupWithNonAdjacentRowsKeepsAllItsRows() {
		long day = 24L * 3600000;
		// By date, newest first, the transfers fall on days 4, 3 and 1 with the debit on day 2
		// between them.
		long t1 = pay(Utils.ACCOUNT_TRANSFER, 1, 0, 0, "", 5, THIS_MONTH + 4 * day);
		long t2 = pay(Utils.ACCOUNT_TRANSFER, 1, 0, 0, "", 6, THIS_MONTH + 3 * day);
		long d = pay(Utils.DEBIT, 1, 1, 5, "Grocer", 7, THIS_MONTH + 2 * day);
		long t3 = pay(Utils.ACCOUNT_TRANSFER, 1, 0, 0, "", 8, THIS_MONTH + day);
		ViewTransaction v = start(ViewTransaction.class, intent(ViewTransaction.class,
				Payment.ACCOUNT_ID, "1", Account.ACCOUNT_NAME, "Personal"));
		// All four rows of account 1 must show, including the transfer on day 1 that comes after
		// the debit.
		assertEquals(ids(t1, t2, d, t3), shown(v));
	}
}
