/*
 * Exposes the app's SQLite database as a ContentProvider over eight tables (accounts, payments,
 * templates, categories, contacts, notes, reminders, budgets), plus static helpers that sum
 * payment amounts through the ContentResolver. Query and insert map an exact content URI to a
 * table through the same if-else chain. Update and delete expect the row id as the second path
 * segment and strip it before matching. Insert fills per-table defaults and rejects rows missing
 * required columns, while delete and update first change dependent rows in other tables. The
 * nested helper creates the schema, seeds default categories and accounts, and rebuilds everything
 * when the version number changes.
 */
package com.quavivia.android.moneywise.trail.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.quavivia.android.moneywise.trail.Utils;

import java.util.Calendar;
import java.util.HashMap;

public class DBProvider extends ContentProvider {
	
	public static final String AUTHORITY = "com.quavivia.android.moneywise.trail";
	
	private static final String PAYMENTS_TABLE = "payments";
	private static final String ACCOUNTS_TABLE = "accounts";
	private static final String CATEGORIES_TABLE = "categories";
	private static final String CONTACTS_TABLE = "contacts";
	private static final String NOTES_TABLE = "notes";
	private static final String TEMPLATE_TABLE = "template";
	private static final String BUDGET_TABLE = "budget";
	private static final String REMINDER_TABLE = "reminder";
	
	private static final String TAG = "MoneyWiseProvider";
	
	private static final String DATABASE_NAME = "moneywise.db";
	/**
	 * Raising this number makes the helper's onUpgrade drop every table and recreate it, so all
	 * stored rows on an existing install are lost.
	 */
	private static final int DATABASE_VERSION = 2;
	
	/**
	 * Built in onCreate; each query, insert, update and delete asks it for the writable database,
	 * which opens or creates the file on first use.
	 */
	private DatabaseHelper mOpenHelper;

	/**
	 * Every table uses _id INTEGER PRIMARY KEY, so SQLite assigns the row id that insert appends
	 * to the new row's URI. The opening balance is TEXT, yet the balance helpers read it with
	 * sum() and getDouble, relying on SQLite's numeric conversion of text such as "12.5".
	 */
	static String DATABASE_CREATE1 = "create table " + ACCOUNTS_TABLE 
	+ "( _id INTEGER PRIMARY KEY  , "
	+ Account.ACCOUNT_NAME + " TEXT , "
	+ Account.ACCOUNT_OPENING_BALANCE + " TEXT , "
	+ Account.ACCOUNT_NUMBER + " TEXT , "
	+ Account.ACCOUNT_TYPE + " INTEGER  , "
	+ Account.BANK_NAME + " TEXT , "
	+ Account.BRANCH_NAME + " TEXT , "
	+ Account.BANK_ADDRESS + " TEXT , "
	+ Account.IFSC_SORT + " TEXT , "
	+ Account.MICR + " TEXT , "
	+ Account.ACCOUNT_DESCRIPTION + " TEXT , "
	+ Account.CREATED_DATE + " INTEGER); ";
	
/**
 * AMOUNT is TEXT here as well; sum() converts numeric-looking text, so rows holding "40" and "2.5"
 * sum to 42.5. The account helpers read ACCOUNT_ID for credits and debits and SOURCE_ACCOUNT_ID
 * and DESTINATION_ACCOUNT_ID for transfers.
 */
static String DATABASE_CREATE2 = "create table " + PAYMENTS_TABLE 
	+ "( _id INTEGER PRIMARY KEY  , "
	+ Payment.TYPE + " INTEGER , "
	+ Payment.ACCOUNT_ID + " INTEGER , "
	+ Payment.CATERGORY_ID + " INTEGER , "
	+ Payment.CONTACT_ID + " INTEGER , "
	+ Payment.CONTACT_NAME + " TEXT , "
	+ Payment.AMOUNT + " TEXT  , "
	+ Payment.PAYMENT_MODE + " INTEGER , "
	+ Payment.REFERENCE_NUMBER + " TEXT , "
	+ Payment.BILL_IMAGE + " BLOB , "
	+ Payment.DESCRIPTION + " TEXT , "
	+ Payment.STATUS + " INTEGER , "
	+ Payment.PAYMENT_DATE + " INTEGER , "
	+ Payment.SOURCE_ACCOUNT_ID + " INTEGER , "
	+ Payment.DESTINATION_ACCOUNT_ID + " INTEGER , "
	+ Payment.CREATED_DATE + " INTEGER); ";
	
static String DATABASE_CREATE3 = "create table " + TEMPLATE_TABLE 
	 + "( _id INTEGER PRIMARY KEY  , "
	 + Template.ACCOUNT_ID + " INTEGER , "
	 + Template.CATERGORY_ID + " INTEGER , "
	 + Template.CONTACT_ID + " INTEGER , "
	 + Template.CONTACT_NAME + " TEXT , "
	 + Template.AMOUNT + " LONG , "
	 + Template.PAYMENT_MODE + " INTEGER , "
	 + Template.REFERENCE_NUMBER + " TEXT , "
	 + Template.IS_REMINDER + " INTEGER , "
	 + Template.BILL_IMAGE + " BLOB , "
	 + Template.DESCRIPTION + " TEXT , "
	 + Template.STATUS + " INTEGER , "
	 + Template.PAYMENT_DATE + " INTEGER , "
	 + Template.CREATED_DATE + " INTEGER); ";
	
static String DATABASE_CREATE4 = "create table " + CATEGORIES_TABLE 
	 + "( _id INTEGER PRIMARY KEY  , "
	 + Category.CATERGORY_NAME + " TEXT , "
	 + Category.CATERGORY_TYPE + " INTEGER , "
	 + Category.CATERGORY_DESCRIPTION + " TEXT , "
	 + Category.COLOR + " INTEGER , "
	 + Category.ICON + " TEXT , "
	 + Category.IS_DELETED + " INTEGER , "
	 + Category.CREATED_DATE + " INTEGER); ";
	
static String DATABASE_CREATE5 = "create table " + CONTACTS_TABLE 
	+ "( _id INTEGER PRIMARY KEY  , "
	+ Contact.CONTACT_NAME + " TEXT  , "
	+ Contact.PHONE_NUMBER + " TEXT , "
	+ Contact.EMAIL + " TEXT , "
	+ Contact.ADDRESS + " TEXT , "
	+ Contact.ACCOUNT_NUMBER + " TEXT , "
	+ Contact.BANK_NAME + " TEXT , "
	+ Contact.BRANCH_NAME + " TEXT , "
	+ Contact.BANK_ADDRESS + " TEXT , "
	+ Contact.IFSC_SORT + " TEXT , "
	+ Contact.MICR + " TEXT , "
	+ Contact.IS_DELETED + " INTEGER , "
	+ Contact.CREATED_DATE + " INTEGER); ";
	
static String DATABASE_CREATE6 = "create table " + NOTES_TABLE 
	+ "( _id INTEGER PRIMARY KEY  , "
	+ Notes.NOTES_TITLE + " TEXT , "
	+ Notes.NOTES + " TEXT , "
	+ Notes.CREATED_DATE + " INTEGER); ";
	
static String DATABASE_CREATE7 = "create table " + REMINDER_TABLE 
	+ "( _id INTEGER PRIMARY KEY  , "
	+ Reminder.ACCOUNT_ID + " INTEGER , "
	+ Reminder.CATERGORY_ID + " INTEGER , "
	+ Reminder.CONTACT_ID + " INTEGER , "
	+ Reminder.CONTACT_NAME + " TEXT , "
	+ Reminder.AMOUNT + " LONG , "
	+ Reminder.PAYMENT_MODE + " INTEGER , "
	+ Reminder.REMIND_BEFORE + " INTEGER , "
	+ Reminder.ADD_PAYMENT_BEFORE + " INTEGER , "
	+ Reminder.REMIND_TYPE + " INTEGER  , "
	+ Reminder.DESCRIPTION + " TEXT  , "
	+ Reminder.INITIAL_PAYMENT_DATE + " INTEGER  , "
	+ Reminder.PAYMENT_DATE + " INTEGER  , "
	+ Reminder.REMINDER_DATE + " INTEGER  , "
	+ Reminder.IS_ADD_TO_PAYMENT + " INTEGER  , "
	+ Reminder.CREATED_DATE + " INTEGER ); ";
	
/**
 * TYPE and TYPE_ID together name the item a budget tracks; delete and update match TYPE 1, 2 and 3
 * against account, category and contact ids respectively.
 */
static String DATABASE_CREATE8 = "create table " + BUDGET_TABLE 
	+ "( _id INTEGER PRIMARY KEY  , "
	+ Budget.TYPE + " INTEGER , "
	+ Budget.TYPE_ID + " LONG  , "
	+ Budget.CONTACT_NAME + " TEXT  , "
	+ Budget.AMOUNT + " LONG , "
	+ Budget.AMOUNT_LIMIT + " LONG , "
	+ Budget.DURATION + " INTEGER , "
	+ Budget.START_DATE + " INTEGER  , "
	+ Budget.END_DATE + " INTEGER  , "
	+ Budget.CUSTOM_DATE + " TEXT  , "
	+ Budget.NOTIFY + " INTEGER , "
	+ Budget.INCOME_OR_EXPENSE + " INTEGER , "
	+ Budget.BUDGET_DESCRIPTION + " TEXT , "
	+ Budget.CREATED_DATE + " INTEGER ); ";

	/**
	 * onCreate runs these in array order. A new table needs an entry here, a DROP in onUpgrade,
	 * and a branch in each of query, insert, delete and update, or its URI is rejected as unknown.
	 */
	static String[] statements = { DATABASE_CREATE1, DATABASE_CREATE2, DATABASE_CREATE3, DATABASE_CREATE4, DATABASE_CREATE5, DATABASE_CREATE6, DATABASE_CREATE7, DATABASE_CREATE8 };
	
	/**
	 * Paired by index with defaultCategoryIcons: entry i gets icon i, so both arrays must keep the
	 * same order and the icon array must be at least as long, or onCreate throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String[] defaultCategories = { "Food", "Fuel", "Marketing",  "Phone", "Shopping", "Rent", "Vacation", "Transportation",
		"Family", "Automobile", "Insurance", "Loans", "Salary", "Friends", "Medical", "Sport", "Miscellaneous", "Cafe", "Gym", "Gifts"};
	
	static String[] defaultCategoryIcons = { "cat_burger", "cat_gas", "cat_truck_van", "cat_phone",
	"cat_shopping", "cat_home", "cat_ship", "cat_van", "cat_family", "cat_car_blue", "cat_insurance",
	"cat_loan", "cat_cash", "cat_friend", "cat_medical", "cat_basketball", "cat_misc", "cat_coffee", "cat_gym", "cat_basket_gift" };
	
	/**
	 * Paired by index with defaultDescriptions in the same way: "Personal" gets "Personal Account"
	 * and the other two get empty descriptions.
	 */
	static String[] defaultAccounts = { "Personal", "Master Card", "Visa Card" };
	static String[] defaultDescriptions = { "Personal Account", "", "" };


	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is not opened until the first request calls
		// getWritableDatabase.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The table comes from an exact match on a table's CONTENT_URI, so a URI with a row id
		// appended is rejected here; callers select a row through the selection instead. Reads
		// also go through the writable database.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		if (url.equals(Account.CONTENT_URI)) {
			qb.setTables(ACCOUNTS_TABLE);
		} else if (url.equals(Payment.CONTENT_URI)) {
			qb.setTables(PAYMENTS_TABLE);
		} else if (url.equals(Category.CONTENT_URI)) {
			qb.setTables(CATEGORIES_TABLE);
		} else if (url.equals(Contact.CONTENT_URI)) {
			qb.setTables(CONTACTS_TABLE);
		} else if (url.equals(Notes.CONTENT_URI)) {
			qb.setTables(NOTES_TABLE);
		} else if (url.equals(Template.CONTENT_URI)) {
			qb.setTables(TEMPLATE_TABLE);
		} else if (url.equals(Budget.CONTENT_URI)) {
			qb.setTables(BUDGET_TABLE);
		} else if (url.equals(Reminder.CONTENT_URI)) {
			qb.setTables(REMINDER_TABLE);
		} else {
			throw new IllegalArgumentException("Unknown URI " + url);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// No grouping or having clause is passed, so this override returns plain rows; the
		// aggregate helpers in this class put sum() in the projection instead.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// Ties the cursor to the table URI so the notifications sent by insert, update and delete
		// let observers of the cursor reload.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	/**
	 * Same table routing as the override, but not reachable through a ContentResolver; it must be
	 * called on a provider instance. The parameters arrive as having then groupBy, while
	 * SQLiteQueryBuilder.query takes groupBy then having, which is the order used in the call
	 * below.
	 */
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String having,
			String groupBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		if (url.equals(Account.CONTENT_URI)) {
			qb.setTables(ACCOUNTS_TABLE);
		} else if (url.equals(Payment.CONTENT_URI)) {
			qb.setTables(PAYMENTS_TABLE);
		} else if (url.equals(Category.CONTENT_URI)) {
			qb.setTables(CATEGORIES_TABLE);
		} else if (url.equals(Contact.CONTENT_URI)) {
			qb.setTables(CONTACTS_TABLE);
		} else if (url.equals(Notes.CONTENT_URI)) {
			qb.setTables(NOTES_TABLE);
		} else if (url.equals(Template.CONTENT_URI)) {
			qb.setTables(TEMPLATE_TABLE);
		} else if (url.equals(Budget.CONTENT_URI)) {
			qb.setTables(BUDGET_TABLE);
		} else if (url.equals(Reminder.CONTENT_URI)) {
			qb.setTables(REMINDER_TABLE);
		} else {
			throw new IllegalArgumentException("Unknown URI " + url);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy,
				having, sortOrder);

		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	
	@Override
	public String getType(Uri url) {
		return null;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			// Works on a copy so the defaults added below do not show up in the caller's
			// ContentValues.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		String tableName;
		Uri id_URI;
		DateSerializer dateSerObj = new DateSerializer();
		// One value is taken per insert and used for every defaulted CREATED_DATE and
		// PAYMENT_DATE, so both columns match when both are defaulted.
		Long currentTime = dateSerObj.getSerializedDate();

		if (url.equals(Account.CONTENT_URI)) {

			tableName = ACCOUNTS_TABLE;
			id_URI = Account.CONTENT_URI;

			// Each table branch throws IllegalArgumentException for a missing required column and
			// otherwise fills absent optional ones; columns neither required nor defaulted, such
			// as the opening balance and type here, are stored as NULL.
			if (values.containsKey(Account.ACCOUNT_NAME) == false) {
				throw new IllegalArgumentException(
						"Account Name is not specified ");
			}
			if (values.containsKey(Account.ACCOUNT_DESCRIPTION) == false) {
				values.put(Account.ACCOUNT_DESCRIPTION, "");
			}
			if (values.containsKey(Account.ACCOUNT_NUMBER) == false) {
				values.put(Account.ACCOUNT_NUMBER, "");
			}
			if (values.containsKey(Account.BANK_NAME) == false) {
				values.put(Account.BANK_NAME, "");
			}
			if (values.containsKey(Account.BRANCH_NAME) == false) {
				values.put(Account.BRANCH_NAME, "");
			}
			if (values.containsKey(Account.BANK_ADDRESS) == false) {
				values.put(Account.BANK_ADDRESS, "");
			}
			if (values.containsKey(Account.IFSC_SORT) == false) {
				values.put(Account.IFSC_SORT, "");
			}
			if (values.containsKey(Account.MICR) == false) {
				values.put(Account.MICR, "");
			}
			if (values.containsKey(Account.CREATED_DATE) == false) {
				values.put(Account.CREATED_DATE, currentTime);
			}

		} else if (url.equals(Payment.CONTENT_URI)) {

			tableName = PAYMENTS_TABLE;
			id_URI = Payment.CONTENT_URI;
			if (values.containsKey(Payment.TYPE) == false) {
				throw new IllegalArgumentException(
						"Payment Type is not specified ");
			}
			// Any one of the three account columns is enough to pass this check.
			if (values.containsKey(Payment.ACCOUNT_ID) == false 
					&& values.containsKey(Payment.SOURCE_ACCOUNT_ID) == false
					&& values.containsKey(Payment.DESTINATION_ACCOUNT_ID) == false) {
				throw new IllegalArgumentException(
						"No Account ID Type is not specified ");
			}
			// A category or contact id of 0 is also what delete writes into payments when the
			// referenced category or contact is removed, so both paths leave the same value.
			if (values.containsKey(Payment.CATERGORY_ID) == false) {
				values.put(Payment.CATERGORY_ID, 0);
			}
			if (values.containsKey(Payment.CONTACT_ID) == false) {
				values.put(Payment.CONTACT_ID, 0);
			}
			
			if (values.containsKey(Payment.CONTACT_NAME) == false) {
				values.put(Payment.CONTACT_NAME, "");
			}
			if (values.containsKey(Payment.AMOUNT) == false) {
				values.put(Payment.AMOUNT, 0);
			}
			if (values.containsKey(Payment.PAYMENT_MODE) == false) {
				values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
			}
			if (values.containsKey(Payment.REFERENCE_NUMBER) == false) {
				values.put(Payment.REFERENCE_NUMBER, "");
			}
			if (values.containsKey(Payment.BILL_IMAGE) == false) {
				values.put(Payment.BILL_IMAGE, (byte[]) null);
			}
			if (values.containsKey(Payment.DESCRIPTION) == false) {
				values.put(Payment.DESCRIPTION, "");
			}
			if (values.containsKey(Payment.STATUS) == false) {
				values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
			}
			if (values.containsKey(Payment.PAYMENT_DATE) == false) {
				values.put(Payment.PAYMENT_DATE, currentTime);
			}
			if (values.containsKey(Payment.CREATED_DATE) == false) {
				values.put(Payment.CREATED_DATE, currentTime);
			}
			
		} else if (url.equals(Template.CONTENT_URI)) {

			tableName = TEMPLATE_TABLE;
			id_URI = Template.CONTENT_URI;
			
			// Templates have no required column; every column is defaulted, so even an empty
			// ContentValues inserts a full row.
			if (values.containsKey(Template.ACCOUNT_ID) == false) {
				values.put(Template.ACCOUNT_ID, 0);
			}
			if (values.containsKey(Template.CATERGORY_ID) == false) {
				values.put(Template.CATERGORY_ID, 0);
			}
			if (values.containsKey(Template.CONTACT_ID) == false) {
				values.put(Template.CONTACT_ID, 0);
			}
			if (values.containsKey(Template.CONTACT_NAME) == false) {
				values.put(Template.CONTACT_NAME, "");
			}
			if (values.containsKey(Template.AMOUNT) == false) {
				values.put(Template.AMOUNT, 0);
			}
			if (values.containsKey(Template.PAYMENT_MODE) == false) {
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
			}
			if (values.containsKey(Template.STATUS) == false) {
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
			}
			if (values.containsKey(Template.REFERENCE_NUMBER) == false) {
				values.put(Template.REFERENCE_NUMBER, "");
			}
			if (values.containsKey(Template.IS_REMINDER) == false) {
				values.put(Template.IS_REMINDER, Utils.IS_NOT_REMINDER);
			}
			if (values.containsKey(Template.BILL_IMAGE) == false) {
				values.put(Template.BILL_IMAGE, (byte[]) null);
			}
			if (values.containsKey(Template.DESCRIPTION) == false) {
				values.put(Template.DESCRIPTION, "");
			}
			if (values.containsKey(Template.PAYMENT_DATE) == false) {
				values.put(Template.PAYMENT_DATE, currentTime);
			}
			if (values.containsKey(Template.CREATED_DATE) == false) {
				values.put(Template.CREATED_DATE, currentTime);
			}
			
		} else if (url.equals(Category.CONTENT_URI)) {

			tableName = CATEGORIES_TABLE;
			id_URI = Category.CONTENT_URI;

			// COLOR and ICON get no default, so categories added here without them store NULL in
			// both, whereas the seeded ones at least get an icon.
			if (values.containsKey(Category.CATERGORY_NAME) == false) {
				throw new IllegalArgumentException(
						"Category name is not specified ");
			}
			if (values.containsKey(Category.CATERGORY_TYPE) == false) {
				values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_GLOBAL);
			}
			if (values.containsKey(Category.CATERGORY_DESCRIPTION) == false) {
				values.put(Category.CATERGORY_DESCRIPTION, "");
			}
			if (values.containsKey(Category.IS_DELETED) == false) {
				values.put(Category.IS_DELETED, Utils.IS_NOT_DELETED);
			}
			if (values.containsKey(Category.CREATED_DATE) == false) {
				values.put(Category.CREATED_DATE, currentTime);
			}

		} else if (url.equals(Contact.CONTENT_URI)) {

			tableName = CONTACTS_TABLE;
			id_URI = Contact.CONTENT_URI;

			if (values.containsKey(Contact.CONTACT_NAME) == false) {
				throw new IllegalArgumentException(
						"Contact name is not specified ");
			}
			if (values.containsKey(Contact.PHONE_NUMBER) == false) {
				values.put(Contact.PHONE_NUMBER, "");
			}
			if (values.containsKey(Contact.EMAIL) == false) {
				values.put(Contact.EMAIL, "");
			}
			if (values.containsKey(Contact.ADDRESS) == false) {
				values.put(Contact.ADDRESS, "");
			}
			if (values.containsKey(Contact.ACCOUNT_NUMBER) == false) {
				values.put(Contact.ACCOUNT_NUMBER, "");
			}
			if (values.containsKey(Contact.BANK_NAME) == false) {
				values.put(Contact.BANK_NAME, "");
			}
			if (values.containsKey(Contact.BRANCH_NAME) == false) {
				values.put(Contact.BRANCH_NAME, "");
			}
			if (values.containsKey(Contact.BANK_ADDRESS) == false) {
				values.put(Contact.BANK_ADDRESS, "");
			}
			if (values.containsKey(Contact.IFSC_SORT) == false) {
				values.put(Contact.IFSC_SORT, "");
			}
			if (values.containsKey(Contact.MICR) == false) {
				values.put(Contact.MICR, "");
			}
			if (values.containsKey(Contact.IS_DELETED) == false) {
				values.put(Contact.IS_DELETED, Utils.IS_NOT_DELETED);
			}
			if (values.containsKey(Contact.CREATED_DATE) == false) {
				values.put(Contact.CREATED_DATE, currentTime);
			}

		} else if (url.equals(Budget.CONTENT_URI)) {

			tableName = BUDGET_TABLE;
			id_URI = Budget.CONTENT_URI;

			// TYPE, TYPE_ID and AMOUNT are required; START_DATE and END_DATE are neither required
			// nor defaulted.
			if (values.containsKey(Budget.TYPE) == false) {
				throw new IllegalArgumentException(
						"No Type is not specified ");
			}
			if (values.containsKey(Budget.TYPE_ID) == false) {
				throw new IllegalArgumentException(
						"No Type ID is not specified ");
			}
			
			if (values.containsKey(Budget.CONTACT_NAME) == false) {
				values.put(Budget.CONTACT_NAME, "");
			}			
			if (values.containsKey(Budget.AMOUNT) == false) {
				throw new IllegalArgumentException(
						"Invalid Amount");
			}
			if (values.containsKey(Budget.AMOUNT_LIMIT) == false) {
				values.put(Budget.AMOUNT_LIMIT, 0);
			}
			if (values.containsKey(Budget.DURATION) == false) {
				// When no duration is given, the budget is monthly.
				values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
			}
			if (values.containsKey(Budget.CUSTOM_DATE) == false) {
				// CUSTOM_DATE is a TEXT column, so under SQLite's type affinity the integer 0 is
				// stored as the text "0".
				values.put(Budget.CUSTOM_DATE, 0);
			}
			if (values.containsKey(Budget.NOTIFY) == false) {
				values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_FALSE);
			}
			if (values.containsKey(Budget.BUDGET_DESCRIPTION) == false) {
				values.put(Budget.BUDGET_DESCRIPTION, "");
			}
			if (values.containsKey(Budget.CREATED_DATE) == false) {
				values.put(Budget.CREATED_DATE, currentTime);
			}
			
		} else if (url.equals(Reminder.CONTENT_URI)) {

			tableName = REMINDER_TABLE;
			id_URI = Reminder.CONTENT_URI;
			
			// Reminders need an account id, contact id, contact name, payment date and reminder
			// date; INITIAL_PAYMENT_DATE is not defaulted and stays NULL unless supplied.
			if (values.containsKey(Reminder.ACCOUNT_ID) == false) {
				throw new IllegalArgumentException(
						"No Account ID is not specified ");
			}
			if (values.containsKey(Reminder.CATERGORY_ID) == false) {
				values.put(Reminder.CATERGORY_ID, 0);
			}
			if (values.containsKey(Reminder.CONTACT_ID) == false) {
				throw new IllegalArgumentException(
						"No Contact ID is not specified ");
			}
			if (values.containsKey(Reminder.CONTACT_NAME) == false) {
				throw new IllegalArgumentException(
						"No Contact Name is not specified ");
			}
			if (values.containsKey(Reminder.AMOUNT) == false) {
				values.put(Reminder.AMOUNT, 0);
			}
			if (values.containsKey(Reminder.PAYMENT_MODE) == false) {
				values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
			}
			if (values.containsKey(Reminder.REMIND_BEFORE) == false) {
				values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
			}
			if (values.containsKey(Reminder.ADD_PAYMENT_BEFORE) == false) {
				values.put(Reminder.ADD_PAYMENT_BEFORE, 0);
			}
			if (values.containsKey(Reminder.REMIND_TYPE) == false) {
				values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
			}
			if (values.containsKey(Reminder.DESCRIPTION) == false) {
				values.put(Reminder.DESCRIPTION, "");
			}
			if (values.containsKey(Reminder.PAYMENT_DATE) == false) {
				throw new IllegalArgumentException(
						"No Payment date is not specified ");
			}
			if (values.containsKey(Reminder.REMINDER_DATE) == false) {
				throw new IllegalArgumentException(
						"No Reminder date is not specified ");
			}
			if (values.containsKey(Reminder.IS_ADD_TO_PAYMENT) == false) {
				values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_NO);
			}
			if (values.containsKey(Reminder.CREATED_DATE) == false) {
				values.put(Reminder.CREATED_DATE, currentTime);
			}
			
		} else if (url.equals(Notes.CONTENT_URI)) {

			tableName = NOTES_TABLE;
			id_URI = Notes.CONTENT_URI;

			// Only the note body is required; the title and CREATED_DATE are not filled, whereas
			// every other branch defaults CREATED_DATE.
			if (values.containsKey(Notes.NOTES) == false) {
				throw new IllegalArgumentException("No Notes is not specified ");
			}
			
		} else {
			throw new IllegalArgumentException("Unknown URI " + url);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// db.insert returns -1 when the row cannot be written, which falls through to the
		// SQLException below; on success the table URI with the new id appended, e.g. ending in
		// "/12", is both announced and returned.
		long rowId = db.insert(tableName, null, values);
		if (rowId > 0) {
			Uri uri = ContentUris.withAppendedId(id_URI, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		throw new SQLException("Failed to insert row into "
				+ url);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// The row id must be the second path segment; a URI with fewer segments throws
		// IndexOutOfBoundsException. For a URI ending in "/7" the id is "7", and removing "/7"
		// leaves the base URI that the chain below compares with each CONTENT_URI.
		String id = url.getPathSegments().get(1);
		String tableName = "";
		url = Uri.parse(url.toString().replace("/" + id, ""));
		// Bound as the single ? in each of the statements below that touch other tables.
		Object[] idArg = { id };
		
		if (url.equals(Account.CONTENT_URI)) {
			
			tableName = ACCOUNTS_TABLE;
			
			// Removing an account deletes its budgets (TYPE 1), its payments by ACCOUNT_ID and its
			// reminders; these statements run before the account row itself is deleted.
			db.execSQL("DELETE FROM " + BUDGET_TABLE + "  where "
					+ Budget.TYPE + " = 1" 
					+ " AND " + Budget.TYPE_ID + " = ?", idArg);
			
			db.execSQL("DELETE FROM " + PAYMENTS_TABLE + "  where "
					+ Payment.ACCOUNT_ID + " = ?", idArg);
			
			db.execSQL("DELETE FROM " + REMINDER_TABLE + "  where "
					+ Reminder.ACCOUNT_ID + " = ?", idArg);
			
		} else if (url.equals(Payment.CONTENT_URI)) {
			
			tableName = PAYMENTS_TABLE;
			
		} else if (url.equals(Template.CONTENT_URI)) {
			
			tableName = TEMPLATE_TABLE;
			
		} else if (url.equals(Category.CONTENT_URI)) {
			
			tableName = CATEGORIES_TABLE;

			// A removed category is detached rather than cascaded: payments, templates and
			// reminders keep their rows with CATERGORY_ID set to 0, while budgets on it (TYPE 2)
			// are deleted.
			db.execSQL("UPDATE " + PAYMENTS_TABLE + "  SET  "
					+ Payment.CATERGORY_ID + " = 0   where "
					+ Payment.CATERGORY_ID + " = ?", idArg);
			
			db.execSQL("UPDATE " + TEMPLATE_TABLE + "  SET  "
					+ Template.CATERGORY_ID + " = 0   where "
					+ Template.CATERGORY_ID + " = ?", idArg);
			
			db.execSQL("DELETE FROM " + BUDGET_TABLE + "  where "
					+ Budget.TYPE + " = 2" 
					+ " AND " + Budget.TYPE_ID + " = ?", idArg);
			
			db.execSQL("UPDATE " + REMINDER_TABLE + "  SET  "
					+ Reminder.CATERGORY_ID + " = 0   where "
					+ Reminder.CATERGORY_ID + " = ?", idArg);
			
		} else if (url.equals(Contact.CONTENT_URI)) {
			
			tableName = CONTACTS_TABLE;

			// Contacts follow the same pattern: CONTACT_ID is reset to 0 in payments, templates
			// and reminders, and contact budgets (TYPE 3) are deleted. The CONTACT_NAME copies in
			// those rows are left as they are.
			db.execSQL("UPDATE " + PAYMENTS_TABLE + "  SET  "
					+ Payment.CONTACT_ID + " = 0  where "
					+ Payment.CONTACT_ID + " = ?", idArg);
			
			db.execSQL("UPDATE " + TEMPLATE_TABLE + "  SET  "
					+ Template.CONTACT_ID + " = 0  where "
					+ Template.CONTACT_ID + " = ?", idArg);
			
			db.execSQL("DELETE FROM " + BUDGET_TABLE + "  where "
					+ Budget.TYPE + " = 3"
					+ " AND " + Budget.TYPE_ID + " = ?", idArg);
			
			db.execSQL("UPDATE " + REMINDER_TABLE + "  SET  "
					+ Reminder.CONTACT_ID + " = 0  where "
					+ Reminder.CONTACT_ID + " = ?", idArg);
			
		} else if (url.equals(Budget.CONTENT_URI)) {
			
			tableName = BUDGET_TABLE;
			
		} else if (url.equals(Reminder.CONTENT_URI)) {
			
			tableName = REMINDER_TABLE;
			
		} else if (url.equals(Notes.CONTENT_URI)) {
			
			tableName = NOTES_TABLE;
			
		} else {
			throw new IllegalArgumentException("Unknown URI " + url);
		}

		// The id always constrains the delete, and a caller's where clause is ANDed in
		// parentheses. For where "status = ?" with args {"2"} on id 7 this yields "_id=? AND
		// (status = ?)" with args {"7", "2"}.
		String finalWhere = "_id=?"
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

		int count = db.delete(tableName, finalWhere, withIdArg(id, whereArgs));
		// Notifies the base table URI, not the row URI, and does so even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// Parses the id exactly as delete does, so the row id must again be the second path
		// segment.
		String id = url.getPathSegments().get(1);
		String tableName = "";
		url = Uri.parse(url.toString().replace("/" + id, ""));
		
		if (url.equals(Account.CONTENT_URI)) {
			
			// Each branch resets url to the table's CONTENT_URI, which is the URI notified after
			// the update.
			url = Account.CONTENT_URI;
			tableName = ACCOUNTS_TABLE;
			
		} else if (url.equals(Payment.CONTENT_URI)) {
			
			url = Payment.CONTENT_URI;
			tableName = PAYMENTS_TABLE;
			
		} else if (url.equals(Template.CONTENT_URI)) {
			
			url = Template.CONTENT_URI;
			tableName = TEMPLATE_TABLE;
			
		} else if (url.equals(Category.CONTENT_URI)) {
			
			url = Category.CONTENT_URI;
			tableName = CATEGORIES_TABLE;
			
		} else if (url.equals(Contact.CONTENT_URI)) {
			
			url = Contact.CONTENT_URI;
			tableName = CONTACTS_TABLE;
           
			// Payments, templates, TYPE 3 budgets and reminders keep their own CONTACT_NAME copy,
			// so a renamed contact is written into every row that references its id; the grouped
			// contact totals further down key on that copy.
			if (values.containsKey(Contact.CONTACT_NAME)) {
				// Doubling single quotes lets the name sit inside the quoted SQL literal below, so
				// a name containing it's is written as 'it''s'.
				String contactName = values.getAsString(Contact.CONTACT_NAME)
								.replaceAll("'", "''");
				Object[] idArg = { id };

				db.execSQL("UPDATE " + PAYMENTS_TABLE + "  SET  "
						+ Payment.CONTACT_NAME + " = '" + contactName + "'  where "
						+ Payment.CONTACT_ID + " = ?", idArg);
			
				db.execSQL("UPDATE " + TEMPLATE_TABLE + "  SET  "
						+ Template.CONTACT_NAME + " = '" + contactName + "'  where "
						+ Template.CONTACT_ID + " = ?", idArg);
			
				db.execSQL("UPDATE " + BUDGET_TABLE + "  SET  "
						+ Budget.CONTACT_NAME + " = '" + contactName + "'  where "
						+ Budget.TYPE + " = 3" 
						+ " AND " + Budget.TYPE_ID + " = ?", idArg);
			
				db.execSQL("UPDATE " + REMINDER_TABLE + "  SET  "
						+ Reminder.CONTACT_NAME + " = '" + contactName + "'  where "
						+ Reminder.CONTACT_ID + " = ?", idArg);
			}
		} else if (url.equals(Budget.CONTENT_URI)) {
			
			url = Budget.CONTENT_URI;
			tableName = BUDGET_TABLE;
			
		} else if (url.equals(Reminder.CONTENT_URI)) {
			
			url = Reminder.CONTENT_URI;
			tableName = REMINDER_TABLE;
			
		} else if (url.equals(Notes.CONTENT_URI)) {
			
			url = Notes.CONTENT_URI;
			tableName = NOTES_TABLE;
			
		} else {
			throw new IllegalArgumentException("Unknown URI " + url);
		}


		String finalWhere = "_id=?"
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

		// Only the row whose _id matches is changed, narrowed further by the caller's where; count
		// is the number of rows changed, 0 when the id matches nothing.
		int count = db.update(tableName, values, finalWhere, withIdArg(id, whereArgs));
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Puts the row id in front of the caller's selection arguments, matching the "_id=?" placeholder.
	 */
	private static String[] withIdArg(String id, String[] whereArgs) {
		// A null array yields just the id, so callers may pass no extra arguments.
		if (whereArgs == null) {
			return new String[] { id };
		}
		// For id "7" and whereArgs {"a", "b"} the result is {"7", "a", "b"}: the caller's
		// arguments shift one place right.
		String[] args = new String[whereArgs.length + 1];
		args[0] = id;
		System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
		return args;
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The version passed here decides whether SQLiteOpenHelper calls onCreate for a new
			// file or onUpgrade for an older one when the database is first opened.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// Plain CREATE TABLE statements throw if the table already exists, so this relies on
			// none of the eight tables being present.
			for (String statementTemp : statements) {
				db.execSQL(statementTemp);
			}
			
			// Seed rows go straight to db.insert, not through the provider's insert, so none of
			// its defaults apply: seeded categories have no CREATED_DATE, description or
			// IS_DELETED value, and seeded accounts lack the empty bank fields and CREATED_DATE.
			int count = 0;
			for (String categoryName : defaultCategories) {
				
				ContentValues values = new ContentValues();
				values.clear();
				
				values.put(Category.CATERGORY_NAME, categoryName);
				values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_GLOBAL);
				
				values.put(Category.ICON, defaultCategoryIcons[count]);
				db.insert(CATEGORIES_TABLE, null, values);
				
				count++;
			}
			
			count = 0;
			for (String accountName: defaultAccounts) {
				
				ContentValues values = new ContentValues();
				values.clear();
				
				values.put(Account.ACCOUNT_NAME, accountName);
				values.put(Account.ACCOUNT_DESCRIPTION, defaultDescriptions[count]);
				// Opening balance 0 lands in a TEXT column as "0", which the balance helpers read
				// back as 0.0.
				values.put(Account.ACCOUNT_OPENING_BALANCE, 0);
				db.insert(ACCOUNTS_TABLE, null, values);
				
				count++;
			}
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table that the create statements make is dropped before they run again.
			db.execSQL("DROP TABLE IF EXISTS " + PAYMENTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CATEGORIES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + NOTES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TEMPLATE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + BUDGET_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + REMINDER_TABLE);
			
			// Re-creating also reseeds the 20 default categories and 3 default accounts; rows
			// added by users are not carried over.
			onCreate(db);
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			// Turns off write-ahead logging on each open, so the database uses SQLite's rollback
			// journal.
			db.disableWriteAheadLogging();
		}
	}

	/**
	 * Sums CREDIT payments across every account and adds the opening balances of all accounts;
	 * credits of 300 with balances of 50 and 25 give 375.
	 */
	public static double getTotalRevenue (Context context) {
		double returnValue = 0;
		String[] projection = { "sum(" + Payment.AMOUNT + ")" };
		String where = Payment.TYPE + " = " + Utils.CREDIT;
		
		// Goes through the ContentResolver, so the where string becomes the selection handed to
		// the provider that serves Payment.CONTENT_URI.
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI, projection, where, null, null);
	    // sum() yields one row even when nothing matches; its value is then NULL, which getDouble
	    // on a SQLite cursor reads as 0.
	    if (c.moveToFirst()) {
	    	returnValue = c.getDouble(0);
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		returnValue = returnValue + getSumOfAllAccountsOpeningBalance (context);
		return returnValue;
	}
	
	/**
	 * Unlike getTotalRevenue, no opening balance is added and transfers are not counted.
	 */
	public static double getTotalExpense (Context context) {
		
		double returnValue = 0;
		String[] projection = { "sum(" + Payment.AMOUNT + ")" };
		String where = Payment.TYPE + " = " + Utils.DEBIT;
		
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI, projection, where, null, null);
	    if (c.moveToFirst()) {
	    	returnValue = c.getDouble(0);
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		return returnValue;
	}
	
	/**
	 * Money into one account: its CREDIT payments by ACCOUNT_ID, plus ACCOUNT_TRANSFER rows with
	 * it as destination, plus its opening balance. For account 4 with a credit of 100, an incoming
	 * transfer of 50 and an opening balance of 20, the result is 170.
	 */
	public static double getAccountTotalRevenue (Context context, long accountID) {
		double returnValue = 0;
		String[] projection = { "sum(" + Payment.AMOUNT + ")" };
		String where = " ( " + Payment.TYPE + " = " + Utils.CREDIT + " AND "
		                     + Payment.ACCOUNT_ID + " = " + accountID + " ) OR ( "
		                     + Payment.TYPE + " = " + Utils.ACCOUNT_TRANSFER + " AND "
		                     + Payment.DESTINATION_ACCOUNT_ID + " = " + accountID + " )";
		
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI, projection, where, null, null);
	    if (c.moveToFirst()) {
	    	returnValue = c.getDouble(0);
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
	    
	    returnValue = returnValue + getAccountOpeningBalance (context, accountID);
		return returnValue;
	}
	
	/**
	 * Money out of one account: DEBIT payments by ACCOUNT_ID plus transfers with it as source.
	 * Because only the revenue side adds the opening balance, revenue minus this value gives the
	 * account's balance.
	 */
	public static double getAccountTotalExpense (Context context, long accountID) {
		double returnValue = 0;
		String[] projection = { "sum(" + Payment.AMOUNT + ")" };
		String where = " ( " + Payment.TYPE + " = " + Utils.DEBIT + " AND "
		                     + Payment.ACCOUNT_ID + " = " + accountID + " ) OR ( "
		                     + Payment.TYPE + " = " + Utils.ACCOUNT_TRANSFER + " AND "
		                     + Payment.SOURCE_ACCOUNT_ID + " = " + accountID + " ) ";
		
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI, projection, where, null, null);
	    if (c.moveToFirst()) {
	    	returnValue = c.getDouble(0);
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		return returnValue;
	}
	
	/**
	 * Reads one account's balance; an unknown id returns no row and leaves the result at 0.
	 */
	public static double getAccountOpeningBalance (Context context, long accountID) {
		double returnValue = 0;
		String where = "_id = " + accountID;
		String[] projection = { Account.ACCOUNT_OPENING_BALANCE };
		Cursor c = context.getContentResolver().query(Account.CONTENT_URI, projection, where, null, null);
	    
		if (c.moveToFirst()) {
	    	returnValue = c.getDouble(0);
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		return returnValue;
	}
	
	/**
	 * Sums over every account row, seeded ones included, with no filter.
	 */
	public static double getSumOfAllAccountsOpeningBalance (Context context) {
		double returnValue = 0;
		String[] projection = { "sum(" + Account.ACCOUNT_OPENING_BALANCE + ")" };
		Cursor c = context.getContentResolver().query(Account.CONTENT_URI, projection, null, null, null);
	    
		if (c.moveToFirst()) {
	    	returnValue = c.getDouble(0);
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		return returnValue;
	}
	
	/**
	 * Both bounds are inclusive and compared with PAYMENT_DATE as stored, so fromDate and toDate
	 * must be in the same serialized form that insert writes.
	 */
	public static double getTotalExpenditureFromDateToDate (Context context, long fromDate, long toDate) {
		double returnValue = 0;
		String[] projection = { "sum(" + Payment.AMOUNT + ")" };
		String where = Payment.TYPE + " = " + Utils.DEBIT + " AND "
					   + Payment.PAYMENT_DATE + " >= " + fromDate + " AND "
					   + Payment.PAYMENT_DATE + " <= " + toDate;
		
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI, projection, where, null, null);
	    if (c.moveToFirst()) {
	    	returnValue = c.getDouble(0);
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		return returnValue;
	}
	
	/**
	 * Same inclusive range as the expenditure method, counting CREDIT payments instead.
	 */
	public static double getTotalRevenueFromDateToDate (Context context, long fromDate, long toDate) {
		double returnValue = 0;
		String[] projection = { "sum(" + Payment.AMOUNT + ")" };
		String where = Payment.TYPE + " = " + Utils.CREDIT + " AND "
					   + Payment.PAYMENT_DATE + " >= " + fromDate + " AND "
					   + Payment.PAYMENT_DATE + " <= " + toDate;
		
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI, projection, where, null, null);
	    if (c.moveToFirst()) {
	    	returnValue = c.getDouble(0);
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		return returnValue;
	}
	
	/**
	 * periodType: 1 daily, 2 weekly, 3 monthly, 4 yearly.
	 * viewType: 1 account, 2 category, 3 contact; accountID is the id of that item.
	 */
	public static double getPeriodTotalExpenditure (Context context, long accountID, int periodType, int viewType,
			int year, int month, int date) {
		
		double returnValue = 0;
		String[] projection = { "sum(" + Payment.AMOUNT + ")", Payment.PAYMENT_DATE };
		String where = Payment.TYPE + " = " + Utils.DEBIT;
		
		// Account views count transfers as spending alongside DEBIT; the filter at the end limits
		// them to rows where the account is ACCOUNT_ID or SOURCE_ACCOUNT_ID.
		if (viewType == Utils.BUDGET_TYPE_ACCOUNT) {
			where = " ( " + Payment.TYPE + " = " + Utils.DEBIT + " OR "
					      + Payment.TYPE + " = " + Utils.ACCOUNT_TRANSFER + " ) ";
		}
		
		// Each period gets inclusive bounds from 00:00 of its first day to 23:59 of its last;
		// months are zero-based as in Calendar, which the yearly branch's 0 and 11 follow. An
		// unmatched periodType adds no date filter at all.
		if (periodType == Utils.BUDGET_DURATION_DAILY) {
			DateSerializer dateSerFrom = new DateSerializer(year, month, date, 0, 0);
			DateSerializer dateSerTo = new DateSerializer(year, month, date, 23, 59);
			
			where = where + "  AND  " + Payment.PAYMENT_DATE + " >= " +
					dateSerFrom.getSerializedDate() + "  AND  "
					+ Payment.PAYMENT_DATE + " <= " + dateSerTo.getSerializedDate();
		} else if (periodType == Utils.BUDGET_DURATION_WEEKLY) {
			
			// The week starts at the value from Utils.getFirstDateOfWeek; the end is found by
			// moving forward from that start and rebuilding the landing day at 23:59, so payments
			// late on the last day still count.
			DateSerializer dateSerFrom = new DateSerializer(Utils.getFirstDateOfWeek(year, month, date));
			year = dateSerFrom.getYear();
			month = dateSerFrom.getMonth();
			date = dateSerFrom.getDay();
			
			// last day of the week: six days after the first
			DateSerializer temp = new DateSerializer(dateSerFrom.getSerializedDate() + 518400000L);
			year = temp.getYear();
			month = temp.getMonth();
			date = temp.getDay();
			DateSerializer dateSerTo = new DateSerializer(year, month, date, 23, 59);
			
			where = where + "  AND  " + Payment.PAYMENT_DATE + " >= " +
					dateSerFrom.getSerializedDate() + "  AND  "
					+ Payment.PAYMENT_DATE + " <= " + dateSerTo.getSerializedDate();
			
		} else if (periodType == Utils.BUDGET_DURATION_MONTHLY) {
			
			// getActualMaximum gives the month's length, e.g. 30 for month 3 (April, zero-based)
			// and 29 for a leap-year February, so the range ends on the real last day.
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, 1);
			int maxDate = cal.getActualMaximum(Calendar.DATE);
			DateSerializer dateSerFrom = new DateSerializer(year, month, 1, 0, 0);
			DateSerializer dateSerTo = new DateSerializer(year, month, maxDate, 23, 59);
			
			where = where + "  AND  " + Payment.PAYMENT_DATE + " >= " +
					dateSerFrom.getSerializedDate() + "  AND  "
					+ Payment.PAYMENT_DATE + " <= " + dateSerTo.getSerializedDate();
		} else if (periodType == Utils.BUDGET_DURATION_YEARLY) {
			
			DateSerializer dateSerFrom = new DateSerializer(year, 0, 1, 0, 0);
			DateSerializer dateSerTo = new DateSerializer(year, 11, 31, 23, 59);
			
			where = where + "  AND  " + Payment.PAYMENT_DATE + " >= " +
					dateSerFrom.getSerializedDate() + "  AND  "
					+ Payment.PAYMENT_DATE + " <= " + dateSerTo.getSerializedDate();
		}
		
		// An unmatched viewType applies no item filter, giving the period total across all items.
		if (viewType == Utils.BUDGET_TYPE_ACCOUNT) {
			where = where + " AND ( " + Payment.ACCOUNT_ID + " = " + accountID 
					  + " OR "
					  + Payment.SOURCE_ACCOUNT_ID + " = " + accountID + " ) ";
		} else if (viewType == Utils.BUDGET_TYPE_CATEGORY) {
			where = where + " AND " + Payment.CATERGORY_ID + " = " + accountID;
		} else if (viewType == Utils.BUDGET_TYPE_CONTACT) {
			where = where + " AND " + Payment.CONTACT_ID + " = " + accountID;
		}
		
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI, projection, where, null, null);
	    
		if (c.moveToFirst()) {
	    	returnValue = c.getDouble(0);
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		return returnValue;
	}

	/**
	 * Maps category id to summed amount for payments in the inclusive date range; any payment_type
	 * other than DEBIT is treated as CREDIT. Uncategorized payments, and those whose category was
	 * deleted, collect under key 0.
	 */
	public static HashMap<Long, Double> getTotalPaymentOfAllCategories (Context context, long fromDate, long toDate,
			int payment_type) {
		
		String[] projection = { Payment.CATERGORY_ID, "sum(" + Payment.AMOUNT + ")" };
		
		String where;
		if (payment_type == Utils.DEBIT) {
			where = Payment.TYPE + " = " + Utils.DEBIT + " AND ";
		} else {
			where = Payment.TYPE + " = " + Utils.CREDIT + " AND ";
		}
		where = where + Payment.PAYMENT_DATE + " >= " + fromDate + " AND "
					   + Payment.PAYMENT_DATE + " <= " + toDate;
		
		where = where + " ) GROUP BY ( " + Payment.CATERGORY_ID;
		// SQLiteQueryBuilder wraps the selection in parentheses, so the ") GROUP BY (" appended
		// above closes the WHERE group and opens a GROUP BY on the category column, giving one row
		// per category.
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI, projection, where, null, null);
	    
		HashMap<Long, Double> returnValue = new HashMap<Long, Double>();
		
		// moveToFirst is false when no payment matches, leaving an empty map.
		if (c.moveToFirst()) {
	    	do {
		    	long id = c.getLong(0);//Category.CATERGORY_ID
		    	double amount = c.getDouble(1);
		    	returnValue.put(id, amount);
	    	} while (c.moveToNext());
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		return returnValue;
	}
	
	
	/**
	 * Same grouping as the category version, keyed by the CONTACT_NAME copy stored in each
	 * payment, so different contacts with the same name merge into one entry and payments without
	 * a contact share the default empty-name key.
	 */
	public static HashMap<String, Double> getTotalPaymentOfAllContacts (Context context, long fromDate, long toDate,
			int payment_type) {
		
		String[] projection = { Payment.CONTACT_NAME, "sum(" + Payment.AMOUNT + ")" };
		
		String where;
		if (payment_type == Utils.DEBIT) {
			where = Payment.TYPE + " = " + Utils.DEBIT + " AND ";
		} else {
			where = Payment.TYPE + " = " + Utils.CREDIT + " AND ";
		}
		where = where + Payment.PAYMENT_DATE + " >= " + fromDate + " AND "
					   + Payment.PAYMENT_DATE + " <= " + toDate;
		
		where = where + " ) GROUP BY ( " + Payment.CONTACT_NAME;
		Cursor c = context.getContentResolver().query(Payment.CONTENT_URI, projection, where, null, null);
	    
		HashMap<String, Double> returnValue = new HashMap<String, Double>();
		
		if (c.moveToFirst()) {
	    	do {
		    	String contactName = c.getString(0);
		    	double amount = c.getDouble(1);
		    	returnValue.put(contactName, amount);
	    	} while (c.moveToNext());
	    }
	    
	    if (c != null) {
	    	c.close();
	    }
		return returnValue;
	}
	
	public static void resetDB (Context context) {
		
		context.getContentResolver();
			
	}
	
	/**
	 * The file name the helper opens, for callers that need to locate the database file.
	 */
	public static String getDBName () {
		return DATABASE_NAME;
	}
}
