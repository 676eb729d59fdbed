/*
 * Tests the account, category, contact and note list screens, the More tab and Help by tapping
 * their views and checking both what the lists show and what the provider stores. Navigation is
 * done by hand: add or open taps a control, then next builds the activity from the intent the list
 * started. Save taps the save button and checks the toast, and delete picks the last entry of the
 * "more" popup. The tab helper starts MainTabs and returns the activity embedded in a tab. Most
 * helpers idle the main looper, or requery managed cursors through back, so that lists reflect the
 * provider before their rows are read.
 */
package com.quavivia.android.moneywise.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quavivia.android.moneywise.trail.add.AddAccount;
import com.quavivia.android.moneywise.trail.add.AddCategory;
import com.quavivia.android.moneywise.trail.add.AddContact;
import com.quavivia.android.moneywise.trail.add.AddNotes;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.Notes;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.tools.LocationFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The list screens (accounts, categories, contacts, notes), the More tab and Help. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
	/**
	 * Content resolver used to seed rows and to check stored values independently of the screens.
	 */
	private final ContentResolver db = RuntimeEnvironment.getApplication().getContentResolver();

	private static Activity tab(int index, int name) {
		// A fresh MainTabs is started on every call, so each tab activity comes from a new host.
		MainTabs tabs = StartTest.startMainTabs();
		tabs.getTabHost().setCurrentTab(index);
		// Embedded tab activities are registered under "tab" followed by the localized tab name.
		return tabs.getLocalActivityManager().getActivity("tab" + tabs.getString(name));
	}

	/** Builds the activity that {@code from} started last, as the system would. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next started intent off the queue and asserts which screen it targets before
		// building it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows a list screen shows, each as its title, or "title | amount" with amounts. */
	private static List<String> rows(ListActivity list, boolean amount) {
		shadowOf(Looper.getMainLooper()).idle(); // lets the changed cursors requery
		List<String> rows = new ArrayList<String>();
		ListView lv = list.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate and bind a new row, so the text read
			// reflects the current cursor.
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(text(row, R.id.item_title) + (amount ? " | " + text(row, R.id.amount) : ""));
		}
		return rows;
	}

	/** Taps the row with this title and builds the add screen it opens for editing. */
	private static <T extends Activity> T open(ListActivity list, String title, Class<T> type) {
		ListView lv = list.getListView();
		// The title must be one of the shown rows; the item id passed to the click is the
		// adapter's row id, which the list hands to the edit screen.
		int i = rows(list, false).indexOf(title);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		return next(list, type);
	}

	private static <T extends Activity> T add(ListActivity list, Class<T> type) {
		// The add button starts the add screen without any row id, so it opens empty.
		list.findViewById(R.id.add_to_list).performClick();
		return next(list, type);
	}

	/** Back on a list after its add screen closed: the device requeries a restarted activity's
	 *  managed cursors, which Robolectric's ShadowActivity only collects. */
	@SuppressWarnings("deprecation")
	private static void back(Activity list) {
		for (Cursor c : shadowOf(list).getManagedCursors())
			c.requery();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void save(Activity a, int toast) {
		a.findViewById(R.id.save).performClick();
		// Each save is expected to show a toast, whether it succeeds or refuses the input.
		assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	/** Picks Delete in the add screen's "more" popup (the last entry on every add screen). */
	private static void delete(Activity a) {
		a.findViewById(R.id.more).performClick();
		// The popup's content view is a ListView of menu entries.
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		int i = lv.getAdapter().getCount() - 1;
		View item = lv.getAdapter().getView(i, null, lv);
		assertEquals(a.getString(R.string.menu_delete), ((TextView) item).getText().toString());
		lv.performItemClick(item, i, i);
	}

	private String column(Uri uri, String column, String where) {
		// Returns the first matching row's value, or null when nothing matches.
		Cursor c = db.query(uri, new String[] { column }, where, null, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private int count(Uri uri, String where) {
		Cursor c = db.query(uri, new String[] { "_id" }, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Inserts a 25 debit on the given account id and contact id, both passed as strings.
	 */
	private void pay(String account, String contact, String contactName) {
		ContentValues payment = new ContentValues();
		payment.put(Payment.TYPE, Utils.DEBIT);
		payment.put(Payment.ACCOUNT_ID, account);
		payment.put(Payment.CONTACT_ID, contact);
		payment.put(Payment.CONTACT_NAME, contactName);
		payment.put(Payment.AMOUNT, 25);
		db.insert(Payment.CONTENT_URI, payment);
	}

	private static String money(String amount) {
		// Expected amounts go through the same formatter the screens use, so the tests hold
		// whatever the currency settings are.
		return Preferences.getFormattedCurrency(RuntimeEnvironment.getApplication(), amount);
	}

	@Test
	public void accountTabListsAddsRefusesEmptyNameAndRenames() {
		// Tab index 1 is the accounts tab.
		AccountsList list = (AccountsList) tab(1, R.string.account);
		// The three seeded accounts are listed by name, each with a zero balance.
		assertEquals(Arrays.asList("Master Card | " + money("0"), "Personal | " + money("0"),
				"Visa Card | " + money("0")), rows(list, true));

		AddAccount add = add(list, AddAccount.class);
		// An amount without a name is refused and the account count stays 3.
		fill(add, R.id.amount, "1500");
		save(add, R.string.account_name_empty);
		assertEquals(3, count(Account.CONTENT_URI, null));
		fill(add, R.id.account_name, "Savings");
		save(add, R.string.account_added);
		// Savings sorts third by name, and its balance is the opening amount of 1500.
		assertEquals("Savings | " + money("1500"), rows(list, true).get(2));

		AddAccount edit = open(list, "Savings", AddAccount.class);
		fill(edit, R.id.account_name, "Holiday");
		save(edit, R.string.account_updated);
		// The edit screen's change is only seen after the list's managed cursors are requeried.
		back(list);
		assertEquals(Arrays.asList("Holiday | " + money("1500"), "Master Card | " + money("0"),
				"Personal | " + money("0"), "Visa Card | " + money("0")), rows(list, true));
	}

	@Test
	public void anAccountChangedWhileItsListShowsIsShownAtOnce() {
		AccountsList list = (AccountsList) tab(1, R.string.account);
		ContentValues cash = new ContentValues();
		cash.put(Account.ACCOUNT_NAME, "Cash");
		// The rename happens while the list is showing, and no back call is made; the idle in rows
		// alone must bring the new name.
		db.update(ContentUris.withAppendedId(Account.CONTENT_URI, 1), cash, null, null);
		assertEquals(Arrays.asList("Cash", "Master Card", "Visa Card"), rows(list, false));
	}

	@Test
	public void anAccountWhoseIncomeAndSpendingCancelShowsZero() {
		long personal = Long.parseLong(column(Account.CONTENT_URI, "_id", Account.ACCOUNT_NAME + " = 'Personal'"));
		// In floating point 0.3 - 0.1 - 0.2 is a tiny negative number rather than exactly 0, yet
		// the balance must still be shown as a formatted zero.
		TransactionsTest.pay(Utils.CREDIT, personal, 0, 0, "", 0.3, TransactionsTest.THIS_MONTH);
		TransactionsTest.pay(Utils.DEBIT, personal, 0, 0, "", 0.1, TransactionsTest.THIS_MONTH);
		TransactionsTest.pay(Utils.DEBIT, personal, 0, 0, "", 0.2, TransactionsTest.THIS_MONTH);
		assertEquals("Personal | " + money("0"), rows((AccountsList) tab(1, R.string.account), true).get(1));
	}

	@Test
	public void deletingAnAccountAsksAndRemovesItsPaymentsButKeepsTheLastOne() {
		AccountsList list = (AccountsList) tab(1, R.string.account);
		String personal = column(Account.CONTENT_URI, "_id", Account.ACCOUNT_NAME + " = 'Personal'");
		// A payment on Personal, which must be deleted along with the account.
		pay(personal, "0", "");

		AddAccount edit = open(list, "Personal", AddAccount.class);
		delete(edit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(edit.getString(R.string.delete_account_alert),
				((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		// Answering yes in the confirmation dialog deletes the account and its payments.
		dialog.findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(Arrays.asList("Master Card", "Visa Card"), rows(list, false));
		assertEquals(0, count(Payment.CONTENT_URI, Payment.ACCOUNT_ID + " = " + personal));

		delete(open(list, "Visa Card", AddAccount.class));
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		// With Master Card as the only account left, delete is refused with a toast and shows no
		// dialog.
		delete(open(list, "Master Card", AddAccount.class));
		assertEquals(list.getString(R.string.delete_error_only_one_account), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Master Card"), rows(list, false));
	}

	@Test
	public void categoriesListAddWithIconRefuseDuplicateEditAndDelete() {
		CategoryList list = Robolectric.buildActivity(CategoryList.class).setup().get();
		ListView lv = list.getListView();
		// Twenty categories are seeded; the first by name is Automobile, whose row shows the blue
		// car drawable.
		assertEquals(20, rows(list, false).size());
		ImageView icon = (ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.image);
		assertEquals("Automobile", rows(list, false).get(0));
		assertEquals(R.drawable.cat_car_blue, shadowOf(icon.getDrawable()).getCreatedFromResId());

		AddCategory add = add(list, AddCategory.class);
		fill(add, R.id.category_name, "Books");
		((Spinner) add.findViewById(R.id.category_type)).setSelection(1);
		add.findViewById(R.id.category_icon).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// Picking icon 5 in the dialog's grid stores the fifth entry of Utils.getCategriesIcon()
		// in the ICON column.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		save(add, R.string.category_added);
		String books = Category.CATERGORY_NAME + " = 'Books'";
		assertEquals(Utils.getCategriesIcon()[5], column(Category.CONTENT_URI, Category.ICON, books));
		assertEquals("" + Utils.CATEGORY_TYPE_EXPENDITURE, column(Category.CONTENT_URI, Category.CATERGORY_TYPE, books));

		AddCategory again = add(list, AddCategory.class);
		// The same name in another case is refused as a duplicate, so the count stays at 21.
		fill(again, R.id.category_name, "books");
		save(again, R.string.category_name_exists);
		assertEquals(21, rows(list, false).size());

		AddCategory edit = open(list, "Books", AddCategory.class);
		fill(edit, R.id.category_name, "Novels");
		save(edit, R.string.category_updated);
		delete(open(list, "Novels", AddCategory.class));
		assertFalse(rows(list, false).contains("Novels"));
		assertEquals(20, count(Category.CONTENT_URI, null));

		// Every category except Gym is removed straight through the provider, leaving one so the
		// last-category rule can be checked.
		Cursor others = db.query(Category.CONTENT_URI, new String[] { "_id" }, Category.CATERGORY_NAME + " != 'Gym'",
				null, null);
		while (others.moveToNext())
			db.delete(ContentUris.withAppendedId(Category.CONTENT_URI, others.getLong(0)), null, null);
		others.close();
		delete(open(list, "Gym", AddCategory.class));
		assertEquals(list.getString(R.string.delete_error_only_one_category), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Gym"), rows(list, false));
	}

	@Test
	public void contactsRefuseBadEmailAndARenameReachesTheirPayments() {
		ContactsList list = Robolectric.buildActivity(ContactsList.class).setup().get();
		AddContact add = add(list, AddContact.class);
		fill(add, R.id.contact_name, "Ann");
		fill(add, R.id.phone_number, "555 0101");
		fill(add, R.id.email, "ann@example");
		// The first email is refused and nothing is stored; the second passes the check.
		save(add, R.string.invalid_email);
		assertEquals(0, count(Contact.CONTENT_URI, null));
		fill(add, R.id.email, "ann@example.com");
		save(add, R.string.contact_added);
		assertEquals(Arrays.asList("Ann"), rows(list, false));

		String ann = column(Contact.CONTENT_URI, "_id", null);
		// The payment refers to Ann by id and by name, so the rename below must also rewrite
		// CONTACT_NAME on payments with that id.
		pay("1", ann, "Ann");
		AddContact edit = open(list, "Ann", AddContact.class);
		fill(edit, R.id.contact_name, "Anna");
		save(edit, R.string.contact_updated);
		assertEquals(Arrays.asList("Anna"), rows(list, false));
		assertEquals("Anna", column(Payment.CONTENT_URI, Payment.CONTACT_NAME, Payment.CONTACT_ID + " = " + ann));

		delete(open(list, "Anna", AddContact.class));
		assertEquals(Arrays.asList(), rows(list, false));
		assertEquals(0, count(Contact.CONTENT_URI, null));
	}

	@Test
	public void editingAContactKeepsItsCreationDate() {
		ContentValues ann = new ContentValues();
		ann.put(Contact.CONTACT_NAME, "Ann");
		// The edit below must keep this CREATED_DATE value of 12345 rather than overwrite it.
		ann.put(Contact.CREATED_DATE, 12345);
		db.insert(Contact.CONTENT_URI, ann);
		AddContact edit = open(Robolectric.buildActivity(ContactsList.class).setup().get(), "Ann", AddContact.class);
		fill(edit, R.id.phone_number, "555 0102");
		save(edit, R.string.contact_updated);
		assertEquals("555 0102|12345", column(Contact.CONTENT_URI, Contact.PHONE_NUMBER, null) + "|"
				+ column(Contact.CONTENT_URI, Contact.CREATED_DATE, null));
	}

	@Test
	public void notesAddWithTitleFromTextEditAndDelete() {
		NotesList list = Robolectric.buildActivity(NotesList.class).setup().get();
		AddNotes add = add(list, AddNotes.class);
		fill(add, R.id.notes_title, "Keys");
		fill(add, R.id.notes, "Spare set at the neighbours");
		save(add, R.string.notes_added);
		AddNotes untitled = add(list, AddNotes.class);
		// With no title given, the title is taken from the first 20 characters of the text, so
		// this note lists as "Renew the car insura".
		fill(untitled, R.id.notes, "Renew the car insurance in May");
		save(untitled, R.string.notes_added);
		assertEquals(Arrays.asList("Keys", "Renew the car insura"), rows(list, false));

		AddNotes edit = open(list, "Keys", AddNotes.class);
		fill(edit, R.id.notes_title, "House keys");
		save(edit, R.string.notes_updated);
		// Changing the title leaves the note's text as it was.
		assertEquals("Spare set at the neighbours", column(Notes.CONTENT_URI, Notes.NOTES,
				Notes.NOTES_TITLE + " = 'House keys'"));

		delete(open(list, "House keys", AddNotes.class));
		assertEquals(Arrays.asList("Renew the car insura"), rows(list, false));
		assertEquals(1, count(Notes.CONTENT_URI, null));
	}

	/** The screen's layout holds the ad view, hidden while no ad has loaded. */
	private static void assertAdHidden(Activity screen) {
		assertEquals(View.GONE, ((AdView) screen.findViewById(R.id.adView)).getVisibility());
	}

	@Test
	public void moreOpensEachListedScreen() {
		More more = (More) tab(4, R.string.more);
		ListView lv = (ListView) more.findViewById(R.id.list);
		// The order must match the More list's entries, and the list must hold exactly these 14.
		Class<?>[] screens = { ContactsList.class, CategoryList.class, NotesList.class, TemplateList.class,
				ReminderList.class, Search.class, Statistics.class, YearSummary.class, UncategorizedList.class,
				Tools.class, Export.class, Preferences.class, LocationFinder.class, Help.class };
		// Only these screens are built, to check that their layout's ad view stays hidden.
		List<Class<?>> withAd = Arrays.asList(TemplateList.class, ReminderList.class, Search.class, Statistics.class,
				Tools.class, Export.class);
		assertEquals(screens.length, lv.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			Intent opened = shadowOf(more).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			if (withAd.contains(screens[i]))
				assertAdHidden(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup().get());
		}
	}

	private static void assertShows(Help help, int title, int text) {
		assertEquals(help.getString(title), text(help.getWindow().getDecorView(), R.id.title));
		// The help text is loaded into the WebView as data, so the last loaded data is compared
		// with the string resource.
		assertEquals(help.getString(text), shadowOf((WebView) help.findViewById(R.id.summary)).getLastLoadData().data);
	}

	/** Taps the Preferences row of this key and builds the screen it opens. */
	private static Help tapPreference(Preferences prefs, int key) {
		int i = 0;
		// Scans the root adapter for the item with this key, so the key must be present in the
		// screen.
		while (!prefs.getString(key).equals(((Preference) prefs.getPreferenceScreen().getRootAdapter().getItem(i)).getKey()))
			i++;
		prefs.getListView().performItemClick(null, i, i);
		return next(prefs, Help.class);
	}

	@Test
	public void helpOpensFromTheOptionsMenuAndPreferencesHelpAndFaq() {
		Activity overview = tab(0, R.string.overview);
		// The overview tab's options menu holds the help item.
		shadowOf(overview).clickMenuItem(R.id.menu_help);
		assertShows(next(overview, Help.class), R.string.help, R.string.help_text);

		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		assertShows(tapPreference(prefs, R.string.preference_help), R.string.help, R.string.help_text);
		assertShows(tapPreference(prefs, R.string.preference_faq), R.string.faq, R.string.faq_text);
	}
}
