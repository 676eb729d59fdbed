/*
 * Shows a form for creating or editing a payment reminder, then stores it through the content
 * resolver under Reminder.CONTENT_URI. onCreate fills the spinners and defaults to the first
 * account. It then loads the stored row named by an _ID extra, if there is one, and lets other
 * extras override single fields. The account, category and contact pickers write their choices
 * into the shared id fields, and the category picker also rebuilds the add-to-payment spinner.
 * saveReminder reads those fields, maps spinner labels back to numeric codes, looks up or creates
 * the contact, works out the payment and reminder dates, and inserts or updates depending on
 * is_update. is_update is set only while loading in onCreate, and it controls the button labels,
 * the popup menu, the options menu and the save path.
 */
package com.quavivia.android.moneywise.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.AccountsList;
import com.quavivia.android.moneywise.trail.CategoryList;
import com.quavivia.android.moneywise.trail.ContactsList;
import com.quavivia.android.moneywise.trail.NotesList;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterAccountList;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterCategoryList;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterContactList;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.db.Reminder;
import com.quavivia.android.moneywise.trail.db.Template;
import com.quavivia.android.moneywise.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own item click listener, but only for the popup list built in
 * popupWindowDogs; the picker dialogs use anonymous listeners.
 */
public class AddReminder extends Activity implements OnItemClickListener {
	Context context;
	TextView accountName;
	ImageView accountIcon;
	/**
	 * Starts as the first account in default sort order, then can be replaced by the stored
	 * reminder, an ACCOUNT_ID extra or the account picker; saved as ACCOUNT_ID.
	 */
	long accountId;
	TextView contact_textview;
	AutoCompleteTextView contactName;
	ImageView contactIcon;
	/**
	 * saveReminder always recomputes this from the typed name, so a value set by the picker or an
	 * extra is only kept if the name still matches a contact row.
	 */
	long contactId = 0;
	TextView categoryName;

	ImageView categoryIcon;
	/**
	 * Stays 0 when no category is chosen, and 0 is then saved as the category id.
	 */
	long categoryId;
	/**
	 * Starts as global so that updateAddPaymentSpinner offers both the revenue and the expenditure
	 * entries until a category narrows them.
	 */
	int categoryType = Utils.CATEGORY_TYPE_GLOBAL;
	EditText amount;
	ImageView amountIcon;
	TextView date;
	ImageView dateIcon;
	long time;
	Spinner paymentMode;
	EditText description;
	Button save;
	Button cancel;
	Button saveandnew;
	private Resources resources;
	/**
	 * year, month and day hold the chosen payment date, with month zero-based as in Calendar and
	 * DatePicker; saveReminder builds the stored date from these three fields.
	 */
	int year;
	int month;
	int day;

	Spinner remindType;
	Spinner remindBefore;
	/**
	 * Becomes true only when the _ID extra matches a stored row. It selects update over insert in
	 * saveReminder and enables delete in both menus.
	 */
	boolean is_update = false;
	/**
	 * Once set, it stays true, so every later onResume reloads the contact autocomplete list.
	 */
	boolean isAddContactClicked = false;
	/**
	 * Row id of the reminder being edited; appended to the intent data URI for update and delete.
	 */
	long reminderId = 0;
	Button template;

	int paymentRevenueOrExpenditure;
	/**
	 * Built only in edit mode, after popUpContents is filled, because the more button that shows
	 * it is revealed only then.
	 */
	PopupWindow popupWindowDogs;
	/**
	 * Each entry has the form "label::resourceId"; dogsAdapter and onItemClick both rely on that
	 * separator.
	 */
	String[] popUpContents;
	Spinner addToPayment;
	TextView addToPaymentTextView;
	/**
	 * The picker cursors are kept in fields so that their item click listeners can walk them after
	 * the dialog is built.
	 */
	Cursor allAccountsCursor;
	Cursor allCategoriesCursor;
	Cursor allContactsCursor;
	// Input decimal separator
	String decimalSeparator = "";

	/**
	 * Setup runs in a fixed order: widgets and spinners, defaults, the stored reminder, then
	 * intent extras, so extras override stored values, and finally the listeners and edit-mode
	 * extras.
	 */
	@Override
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_reminder);

		Intent i = getIntent();
		// Gives the intent a base URI so that the edit lookup, withAppendedId for update and
		// delete, and the options menu intent all have a URI to work with.
		if (i.getData() == null) {
			i.setData(Reminder.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.reminder);

		context = this;
		resources = getResources();
		Button back = (Button) findViewById(R.id.style);
		// Whether a back button shows is decided by a user preference; when it shows, it simply
		// closes the screen without saving.
		if (Preferences.getIsShownBackButton(context)) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		// Get Separator
		decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator() + "";

		accountName = (TextView) findViewById(R.id.account_name);
		accountIcon = (ImageView) findViewById(R.id.account_icon);

		contact_textview = (TextView) findViewById(R.id.contact_name_textview);
		contactName = (AutoCompleteTextView) findViewById(R.id.contact_name);
		contactIcon = (ImageView) findViewById(R.id.contact_icon);

		categoryName = (TextView) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);

		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		// The calculator's result comes back through onActivityResult with request code 1888.
		amountIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCalculator();
			}
		});

		date = (TextView) findViewById(R.id.date);
		dateIcon = (ImageView) findViewById(R.id.date_icon);

		description = (EditText) findViewById(R.id.description);

		contact_textview.setText(R.string.name);

		addToPayment = (Spinner) findViewById(R.id.add_to_payment);

		paymentMode = (Spinner) findViewById(R.id.mode);
		// The order of these labels fixes positions 0–4, which the load branches below select
		// directly; saveReminder instead matches the selected label text.
		List<String> list_mode = new ArrayList<String>();
		list_mode.add(resources.getString(R.string.cash));
		list_mode.add(resources.getString(R.string.credit_card));
		list_mode.add(resources.getString(R.string.debit_card));
		list_mode.add(resources.getString(R.string.cheque));
		list_mode.add(resources.getString(R.string.online_transfer));

		ArrayAdapter<String> dataAdapter_mode = new ArrayAdapter<String>(this,
				R.layout.spinner_item, list_mode);
		dataAdapter_mode
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentMode.setAdapter(dataAdapter_mode);

		remindType = (Spinner) findViewById(R.id.remind_type);
		List<String> list_remind_type = new ArrayList<String>();
		// Positions 0–5 hold once, weekly, bi-weekly, monthly, six months and yearly; the stored
		// codes for them are 1, 2, 5, 3, 6 and 4.
		list_remind_type.add(resources.getString(R.string.remind_type_once));
		list_remind_type
				.add(resources.getString(R.string.remind_type_weekly));
		list_remind_type.add(resources
				.getString(R.string.remind_type_bi_weekly));
		list_remind_type
				.add(resources.getString(R.string.remind_type_monthly));
		list_remind_type
				.add(resources.getString(R.string.remind_type_6_months));
		list_remind_type.add(resources.getString(R.string.remind_type_yearly));

		ArrayAdapter<String> dataAdapter_remind_type = new ArrayAdapter<String>(
				this, R.layout.spinner_item, list_remind_type);
		dataAdapter_remind_type
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindType.setAdapter(dataAdapter_remind_type);

		remindBefore = (Spinner) findViewById(R.id.remind_before);
		List<String> list_remind_before = new ArrayList<String>();
		// Positions 0–4 correspond to the stored remind-before codes 1–5 in order.
		list_remind_before
				.add(resources.getString(R.string.remind_before_no_reminder));
		list_remind_before
				.add(resources.getString(R.string.remind_before_same_day));
		list_remind_before
				.add(resources.getString(R.string.remind_before_one_day));
		list_remind_before
				.add(resources.getString(R.string.remind_before_two_days));
		list_remind_before
				.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> dataAdapter_remind_before = new ArrayAdapter<String>(
				this, R.layout.spinner_item, list_remind_before);
		dataAdapter_remind_before
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(dataAdapter_remind_before);

		// New reminders default to the second entry, the same-day notice.
		remindBefore.setSelection(1);

		// " LIMIT 1 " is appended to the sort clause so that only the first account comes back. At
		// least one account row is needed here, since the name and id are read without checking
		// the count.
		Cursor ca = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION,
				null, null, Account.DEFAULT_SORT_ORDER + " LIMIT 1 ");
		ca.moveToFirst();
		accountId = ca.getLong(ca.getColumnIndex(BaseColumns._ID));
		accountName
				.setText(ca.getString(ca.getColumnIndex(Account.ACCOUNT_NAME)));
		accountName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAccountsList();
			}
		});
		accountIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAccountsList();
			}
		});

		// Every contact name is loaded into the autocomplete, in default sort order; with no
		// contacts, no adapter is set.
		Cursor cc = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION,
				null, null, Contact.DEFAULT_SORT_ORDER);
		if (cc.getCount() > 0) {
			List<String> list = new ArrayList<String>();
			cc.moveToFirst();
			for (int j = 0; j < cc.getCount(); j++) {
				list.add(cc.getString(cc.getColumnIndex(Contact.CONTACT_NAME)));
				cc.moveToNext();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.autocomplete_item, list);
			contactName.setAdapter(adapter);
		}

		// A new reminder starts with the no-category label and categoryId 0.
		categoryName.setText(R.string.no_category);
		categoryName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCategoriesList();
			}
		});
		categoryIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCategoriesList();
			}
		});

		contactIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showContactsList();
			}
		});

		// get the current date
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Shows today's date until a stored reminder, an extra or the picker changes it.
		updateDate();
		// Date on click
		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog opens on the current fields, so reopening it shows the date last
				// chosen.
				DatePickerDialog dialog = new DatePickerDialog(context,
						dateSetListener, year, month, day);
				dialog.show();

			}
		});
		// Date on click
		dateIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(context,
						dateSetListener, year, month, day);
				dialog.show();

			}
		});

		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		saveandnew = (Button) findViewById(R.id.saveandnew);
		template = (Button) findViewById(R.id.template);

		// The template button from the shared layout is not used on this screen.
		template.setVisibility(View.GONE);

		// Built first with the global type, giving three entries; it is rebuilt below if a stored
		// category is found.
		updateAddPaymentSpinner();

		// Edit path: the reminder id arrives as a string extra and is passed as a bound parameter.
		if (i.hasExtra(BaseColumns._ID)) {
			String pid = getIntent().getStringExtra(BaseColumns._ID);
			String[] columns = { BaseColumns._ID, Reminder.ACCOUNT_ID,
					Reminder.CONTACT_ID, Reminder.CATERGORY_ID,
					Reminder.CONTACT_NAME, Reminder.AMOUNT,
					Reminder.PAYMENT_MODE, Reminder.REMIND_BEFORE,
					Reminder.ADD_PAYMENT_BEFORE, Reminder.REMIND_TYPE,
					Reminder.PAYMENT_DATE, Reminder.DESCRIPTION,
					Reminder.IS_ADD_TO_PAYMENT, Reminder.REMINDER_DATE };
			String where = BaseColumns._ID + " = ?";
			Cursor c1 = managedQuery(getIntent().getData(), columns, where,
					new String[] { pid }, Reminder.DEFAULT_SORT_ORDER);
			if (c1.getCount() > 0) {
				c1.moveToFirst();
				// Only a found row switches the screen into edit mode; an unknown id leaves a
				// blank new reminder.
				is_update = true;
				reminderId = c1.getLong(c1.getColumnIndex(BaseColumns._ID));
				double num = 0;
				accountId = c1.getLong(c1
						.getColumnIndex(Reminder.ACCOUNT_ID));
				// The numeric id is concatenated into the selection; if no account matches, the
				// default account name stays shown while accountId holds the stored id.
				String where1 = BaseColumns._ID + "=" + accountId;
				Cursor ca1 = managedQuery(Account.CONTENT_URI,
						AccountsList.PROJECTION, where1, null,
						Account.DEFAULT_SORT_ORDER);
				if (ca1.getCount() > 0) {
					ca1.moveToFirst();
					accountName
							.setText(ca1.getString(ca1
									.getColumnIndex(Account.ACCOUNT_NAME)));
				}

				categoryId = c1.getLong(c1
						.getColumnIndex(Reminder.CATERGORY_ID));
				where1 = BaseColumns._ID + "=" + categoryId;
				ca1 = managedQuery(Category.CONTENT_URI,
						CategoryList.PROJECTION, where1, null,
						Category.DEFAULT_SORT_ORDER);
				if (ca1.getCount() > 0) {
					ca1.moveToFirst();
					categoryName.setText(ca1.getString(ca1
							.getColumnIndex(Category.CATERGORY_NAME)));
					// The spinner is rebuilt for the stored category's type before the selection
					// below, so its item count matches the list that selection expects.
					categoryType = ca1.getInt(ca1
							.getColumnIndex(Category.CATERGORY_TYPE));
					updateAddPaymentSpinner();
				}

				contactId = c1.getLong(c1
						.getColumnIndex(Reminder.CONTACT_ID));
				contactName.setText(c1.getString(c1
						.getColumnIndex(Reminder.CONTACT_NAME)));
				num = c1.getDouble(c1.getColumnIndex(Reminder.AMOUNT));
				// The stored double is rounded into a string using ".", then shown with the locale
				// separator; with ',' as separator, a rounded "12.50" is displayed as "12,50".
				String groupedAmount = Preferences.getRoundOffAmount(num + "");
				groupedAmount = groupedAmount.replace(".", decimalSeparator);
				amount.setText(groupedAmount);

				int payment_mode = c1.getInt(c1
						.getColumnIndex(Reminder.PAYMENT_MODE));
				// Stored mode codes are mapped to list_mode positions; an unknown code leaves the
				// spinner on position 0, cash.
				if (payment_mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode.setSelection(0);
				} else if (payment_mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode.setSelection(1);
				} else if (payment_mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode.setSelection(2);
				} else if (payment_mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode.setSelection(3);
				} else if (payment_mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode.setSelection(4);
				}

				// remind type codes: 1 once, 2 weekly, 5 bi-weekly,
				// 3 monthly, 6 six months, 4 yearly
				int remind_type = c1.getInt(c1
						.getColumnIndex(Reminder.REMIND_TYPE));
				// An unrecognised code leaves the default first entry, once.
				if (remind_type == Utils.REMINDER_TYPE_ONCE) {
					remindType.setSelection(0);
				} else if (remind_type == Utils.REMINDER_TYPE_WEEKLY) {
					remindType.setSelection(1);
				} else if (remind_type == Utils.REMINDER_TYPE_BI_WEEKLY) {
					remindType.setSelection(2);
				} else if (remind_type == Utils.REMINDER_TYPE_MONTHLY) {
					remindType.setSelection(3);
				} else if (remind_type == Utils.REMINDER_TYPE_6_MONTHS) {
					remindType.setSelection(4);
				} else if (remind_type == Utils.REMINDER_TYPE_YEARLY) {
					remindType.setSelection(5);
				}

				// remind before codes: 1 none, 2 same day, 3 one day,
				// 4 two days, 5 one week
				int remind_before = c1.getInt(c1
						.getColumnIndex(Reminder.REMIND_BEFORE));
				// An unrecognised code leaves the same-day default set above.
				if (remind_before == Utils.REMINDER_BEFORE_NO_REMINDER) {
					remindBefore.setSelection(0);
				} else if (remind_before == Utils.REMINDER_BEFORE_SAME_DAY) {
					remindBefore.setSelection(1);
				} else if (remind_before == Utils.REMINDER_BEFORE_ONE_DAY) {
					remindBefore.setSelection(2);
				} else if (remind_before == Utils.REMINDER_BEFORE_TWO_DAYS) {
					remindBefore.setSelection(3);
				} else if (remind_before == Utils.REMINDER_BEFORE_WEEK) {
					remindBefore.setSelection(4);
				}

				String des = c1.getString(c1
						.getColumnIndex(Reminder.DESCRIPTION));
				description.setText(des);
				long payment_date = c1.getLong(c1
						.getColumnIndex(Reminder.PAYMENT_DATE));
				// The stored long is decoded back into year, month and day so that updateDate and
				// saveReminder work from the same fields as the picker.
				DateSerializer payment_date_serialize = new DateSerializer(
						payment_date);
				year = payment_date_serialize.getYear();
				month = payment_date_serialize.getMonth();
				day = payment_date_serialize.getDay();

				updateDate();
				save.setText(resources.getString(R.string.update));
				// While editing, the save-and-new button is hidden and the save button reads
				// "update".
				saveandnew.setVisibility(View.GONE);

				int is_add_to_payment = c1.getInt(c1
						.getColumnIndex(Reminder.IS_ADD_TO_PAYMENT));
				// Positions depend on the list: a global category gives [no, revenue,
				// expenditure], so expenditure is 2, while an expenditure-only category gives [no,
				// expenditure], so it is 1. Revenue is at 1 in both the global and the revenue
				// lists.
				if (is_add_to_payment == Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE) {
					if (addToPayment.getAdapter().getCount() > 2) {
						addToPayment.setSelection(2);
					} else {
						addToPayment.setSelection(1);
					}

				} else if (is_add_to_payment == Utils.REMINDER_ADD_TO_PAYMENT_REVENUE) {
					addToPayment.setSelection(1);
				} else if (is_add_to_payment == Utils.REMINDER_ADD_TO_PAYMENT_NO) {
					addToPayment.setSelection(0);
				}

				Log.i(getClass().getName(), is_add_to_payment + " : Value");

			}
		}
		// Extras are applied after the stored row so that they take precedence; each lookup uses a
		// bound parameter, and a missing row leaves the earlier value unchanged.
		if (i.hasExtra(Reminder.ACCOUNT_ID)) {
			String where1 = BaseColumns._ID + "=?";
			Cursor ca1 = managedQuery(Account.CONTENT_URI,
					AccountsList.PROJECTION, where1,
					new String[] { getIntent().getStringExtra(Reminder.ACCOUNT_ID) },
					Account.DEFAULT_SORT_ORDER);
			if (ca1.getCount() > 0) {
				ca1.moveToFirst();
				accountName
						.setText(ca1.getString(ca1
								.getColumnIndex(Account.ACCOUNT_NAME)));
				accountId = ca1.getLong(ca1
						.getColumnIndex(BaseColumns._ID));
			}
		}
		if (i.hasExtra(Reminder.CONTACT_ID)) {
			String where1 = BaseColumns._ID + "=?";
			Cursor cn = managedQuery(Contact.CONTENT_URI,
					ContactsList.PROJECTION, where1,
					new String[] { getIntent().getStringExtra(Reminder.CONTACT_ID) },
					Contact.DEFAULT_SORT_ORDER);
			if (cn.getCount() > 0) {
				cn.moveToFirst();
				contactName
						.setText(cn.getString(cn
								.getColumnIndex(Contact.CONTACT_NAME)));
				contactId = cn.getLong(cn
						.getColumnIndex(BaseColumns._ID));
			}
		}
		if (i.hasExtra(Reminder.CATERGORY_ID)) {
			String where1 = BaseColumns._ID + "=?";
			Cursor ct = managedQuery(Category.CONTENT_URI,
					CategoryList.PROJECTION, where1,
					new String[] { getIntent().getStringExtra(Reminder.CATERGORY_ID) },
					Category.DEFAULT_SORT_ORDER);
			if (ct.getCount() > 0) {
				ct.moveToFirst();
				categoryName.setText(ct.getString(ct
						.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = ct.getLong(ct
						.getColumnIndex(BaseColumns._ID));
			}
		}

		if (i.hasExtra(Reminder.AMOUNT)) {
			String num = i.getStringExtra(Reminder.AMOUNT);
			amount.setText(num.replace(".", decimalSeparator));
		}
		// The extra arrives as a string; a value that will not parse is ignored and the current
		// selection stays.
		if (i.hasExtra(Reminder.PAYMENT_MODE)) {
			try {
				int payment_mode = Integer.parseInt(i.getStringExtra(Template.PAYMENT_MODE));
				if (payment_mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode.setSelection(0);
				} else if (payment_mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode.setSelection(1);
				} else if (payment_mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode.setSelection(2);
				} else if (payment_mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode.setSelection(3);
				} else if (payment_mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode.setSelection(4);
				}

			} catch (NumberFormatException nfe) {

			}

		}
		// Expects a serialized date as a decimal string; a parse failure keeps the date already
		// shown.
		if (i.hasExtra(Reminder.PAYMENT_DATE)) {
			try {
				long payment_date = Long.parseLong(i.getStringExtra(Reminder.PAYMENT_DATE));
				DateSerializer payment_date_serialize = new DateSerializer(
						payment_date);
				year = payment_date_serialize.getYear();
				month = payment_date_serialize.getMonth();
				day = payment_date_serialize.getDay();

				updateDate();
			} catch (NumberFormatException nfe) {

			}

		}
		if (i.hasExtra(Reminder.DESCRIPTION)) {
			description.setText(i.getStringExtra(Reminder.DESCRIPTION));
		}

		// finish runs only when saveReminder returns true, so a validation failure keeps the form
		// open behind its toast.
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (saveReminder()) {
					finish();
				}
			}

		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// In edit mode this only switches the form to insert mode, with no save, so the next save
		// adds a new row. In create mode it saves, closes, and opens a fresh empty AddReminder.
		saveandnew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (is_update){
					is_update = false;
					save.setText(R.string.save);
					saveandnew.setText(R.string.saveandnew);
				}
				else {
					if (saveReminder()) {
						finish();
						Intent i = new Intent(getBaseContext(), AddReminder.class);
						startActivity(i);

					}

				}
			}
		});

		// The more button and its popup exist only while editing, since delete needs reminderId.
		if (is_update) {

			List<String> contents = new ArrayList<String>();
			// The label and the delete string's resource id are joined with "::"; the id is parsed
			// back in onItemClick to choose the action.
			contents.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);

			popUpContents = contents.toArray(new String[contents.size()]);
			popupWindowDogs = popupWindowDogs();

			Button more = (Button) findViewById(R.id.more);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindowDogs.showAsDropDown(v, -1, 5);

				}
			});
		}

	}

	/**
	 * The picker's month is zero-based like Calendar's, so it can be stored as is; updateDate adds
	 * one for display.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int y, int m, int d) {

			year = y;
			month = m;
			day = d;
			time = (new DateSerializer(view)).getSerializedDate();
			updateDate();

		}
	};

	/**
	 * Adds one to the zero-based month before formatting; for example month 0, day 5 is passed as
	 * month 1, day 5.
	 */
	private void updateDate() {

		String sd = Preferences.getFormattedDate(context, year, (month + 1), day);
		date.setText(sd);

	}

	/**
	 * Called each time the menu is about to show. clear keeps the inflated items from piling up,
	 * and delete is hidden until a stored reminder is loaded.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.payment_options_menu, menu);
		// Generate any additional actions that can be performed on the
		// current data
		Intent intent = new Intent(null, getIntent().getData());
		// Appends any activities that declare the alternative category for this data URI, with
		// NotesList as the caller component.
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this,
				NotesList.class), null, intent, 0, null);
		if (!is_update) {
			MenuItem mi = menu.findItem(R.id.menu_delete);
			mi.setEnabled(false);
			mi.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			// Same path as the save button: the screen closes only if validation passed.
			if (saveReminder()) {
				finish();
			}
			return true;
		case R.id.menu_delete:
			// Deletes at once, with no confirmation, using the same item URI that update uses.
			Uri uri_del = ContentUris.withAppendedId(getIntent().getData(),
					reminderId);
			getContentResolver().delete(uri_del, null, null);
			finish();
			return true;
		case R.id.menu_cancel:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Passes the current amount in "." form so that the calculator gets a parseable number; 1888
	 * is matched in onActivityResult.
	 */
	private void showCalculator() {
		Intent i = new Intent(context, Calculator.class);

		i.putExtra(Utils.CALC_FROM_PAYMENT, 1);

		if (amount.getText().toString().length() > 0) {
			i.putExtra(
					Payment.AMOUNT,
					amount.getText().toString().replace(decimalSeparator, "."));
		}
		startActivityForResult(i, Utils.CALC_REQUEST);
	}

	/**
	 * Offers "no" always, revenue for revenue or global categories, and expenditure for
	 * expenditure or global ones. A revenue category gives [no, revenue] and a global one gives
	 * three entries. Setting a new adapter resets the selection to the first entry.
	 */
	private void updateAddPaymentSpinner() {
		List<String> list_add_to_payment = new ArrayList<String>();
		list_add_to_payment
				.add(resources.getString(R.string.reminder_add_to_payment_no));
		if (categoryType == Utils.CATEGORY_TYPE_REVENUE
				|| categoryType == Utils.CATEGORY_TYPE_GLOBAL) {
			list_add_to_payment
					.add(resources
							.getString(R.string.reminder_add_to_payment_revenue));
		}
		if (categoryType == Utils.CATEGORY_TYPE_EXPENDITURE
				|| categoryType == Utils.CATEGORY_TYPE_GLOBAL) {
			list_add_to_payment
					.add(resources
							.getString(R.string.reminder_add_to_payment_expenditure));
		}

		ArrayAdapter<String> dataAdapter_remind_before = new ArrayAdapter<String>(
				this, R.layout.spinner_item, list_add_to_payment);
		dataAdapter_remind_before
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		addToPayment.setAdapter(dataAdapter_remind_before);

	}

	/**
	 * The returned value uses "." and is converted back to the locale separator for display.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1888: calculator request, 1889: calculator returned a value
		if (requestCode == Utils.CALC_REQUEST) {
			if (resultCode == Utils.CALC_RESPONSE) {
				Bundle bundle = data.getExtras();
				String value = (String) bundle.get("value");
				amount.setText(value.replace(".", decimalSeparator));
			}
		}
	}

	/**
	 * Opens a dialog listing all contacts; a choice sets both the name field and contactId, and
	 * the add button records that the autocomplete needs refreshing in onResume.
	 */
	protected void showContactsList() {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dia = li.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dia);

		final Dialog dialog = builder.create();

		Button back = (Button) dia.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}
		
		ListView list = (ListView) dia.findViewById(android.R.id.list);
		String[] projection = new String[] { Contact.CONTACT_NAME };
		allContactsCursor = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION, null, null,
				Contact.DEFAULT_SORT_ORDER);
		allContactsCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapterContactList(this, R.layout.list_item, allContactsCursor,
				projection, new int[] { android.R.id.text1, android.R.id.text2
		});
		list.setAdapter(adapter);
		list.setDivider(new ColorDrawable(getResources().getColor((R.color.list_divider))));
		list.setDividerHeight(Utils.getDipsFromPixel(8, context));

		list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position,
					long id1) {
				// Walks the cursor from the start to find the row whose _ID equals the clicked
				// item id; if none matches, nothing changes, and the dialog is still dismissed.
				allContactsCursor.moveToFirst();
				for (int i = 0; i < allContactsCursor.getCount(); i++) {
					long _id = allContactsCursor.getLong(allContactsCursor
							.getColumnIndex(BaseColumns._ID));
					if (id1 == _id) {
						contactName.setText(allContactsCursor
								.getString(allContactsCursor
										.getColumnIndex(Contact.CONTACT_NAME)));
						contactId = _id;
						// Moves focus to the amount, the next field to fill after a contact.
						amount.requestFocus();
						break;
					} else {
						allContactsCursor.moveToNext();
					}
				}

				dialog.dismiss();
			}
		});

		TextView title = (TextView) dia.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.contact);

		Button add = (Button) dia.findViewById(R.id.add_to_list);
		add.setText(R.string.add_contact);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isAddContactClicked = true;
				Intent i = new Intent(context, AddContact.class);
				startActivity(i);
			}
		});

		adapter.notifyDataSetChanged();

		dialog.show();
	}

	/**
	 * Works like the contact picker, but a choice also sets categoryType and rebuilds the
	 * add-to-payment spinner.
	 */
	protected void showCategoriesList() {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dia = li.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dia);

		final Dialog dialog = builder.create();

		Button back = (Button) dia.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}
		ListView list = (ListView) dia.findViewById(android.R.id.list);
		String[] projection = new String[] { Category.CATERGORY_NAME };
		allCategoriesCursor = managedQuery(Category.CONTENT_URI,
				CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, allCategoriesCursor,
				projection, new int[] { android.R.id.text1, android.R.id.text2
		});
		list.setAdapter(adapter);
		list.setDivider(new ColorDrawable(getResources().getColor((R.color.list_divider))));
		list.setDividerHeight(Utils.getDipsFromPixel(8, context));

		list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position,
					long id1) {
				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long _id = allCategoriesCursor.getLong(allCategoriesCursor
							.getColumnIndex(BaseColumns._ID));
					if (id1 == _id) {
						categoryName.setText(allCategoriesCursor
								.getString(allCategoriesCursor
										.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId = _id;
						categoryType = allCategoriesCursor
								.getInt(allCategoriesCursor
										.getColumnIndex(Category.CATERGORY_TYPE));
						// The rebuild resets any earlier add-to-payment choice to "no".
						updateAddPaymentSpinner();
						break;
					} else {
						allCategoriesCursor.moveToNext();
					}
				}
				dialog.dismiss();
			}
		});

		TextView title = (TextView) dia.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.category);

		Button add = (Button) dia.findViewById(R.id.add_to_list);
		add.setText(R.string.add_category);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, AddCategory.class);
				startActivity(i);
			}
		});
		adapter.notifyDataSetChanged();
		dialog.show();
	}

	/**
	 * Works like the other pickers for accounts; a choice changes only accountName and accountId.
	 */
	protected void showAccountsList() {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dia = li.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dia);

		final Dialog dialog = builder.create();

		Button back = (Button) dia.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			back.setBackgroundResource(R.drawable.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			back.setVisibility(View.GONE);
		}

		ListView list = (ListView) dia.findViewById(android.R.id.list);
		String[] projection = new String[] { Account.ACCOUNT_NAME };

		allAccountsCursor = managedQuery(Account.CONTENT_URI,
				AccountsList.PROJECTION, null, null,
				Account.DEFAULT_SORT_ORDER);
		allAccountsCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList(this, R.layout.list_item, allAccountsCursor,
				projection, new int[] { android.R.id.text1, android.R.id.text2
		});
		list.setAdapter(adapter);
		list.setDivider(new ColorDrawable(getResources().getColor((R.color.list_divider))));
		list.setDividerHeight(Utils.getDipsFromPixel(8, context));

		list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position,
					long id1) {
				allAccountsCursor.moveToFirst();
				for (int i = 0; i < allAccountsCursor.getCount(); i++) {
					long _id = allAccountsCursor.getLong(allAccountsCursor
							.getColumnIndex(BaseColumns._ID));
					if (id1 == _id) {
						accountName.setText(allAccountsCursor
								.getString(allAccountsCursor
										.getColumnIndex(Account.ACCOUNT_NAME)));
						accountId = _id;
						break;
					} else {
						allAccountsCursor.moveToNext();
					}
				}

				dialog.dismiss();
			}
		});
		TextView title = (TextView) dia.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.accounts);

		Button add = (Button) dia.findViewById(R.id.add_to_list);
		add.setText(R.string.add_account);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, AddAccount.class);
				startActivity(i);
			}
		});
		adapter.notifyDataSetChanged();
		dialog.show();
	}

	/**
	 * Validates the form and writes one reminder row, returning false after a toast when the
	 * contact name or the amount is rejected. The contact is looked up, and inserted if new,
	 * before the amount is checked.
	 */
	boolean saveReminder() {
		double damount = 0;

		String contact = contactName.getText().toString().trim();
		if (contact.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.name_empty,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// This instance supplies today, to which the payment date is compared, and the CREATED_DATE.
		DateSerializer ds = new DateSerializer();
		ContentValues values = new ContentValues();

		values.put(Reminder.ACCOUNT_ID, accountId);

		values.put(Reminder.CATERGORY_ID, categoryId);

		contact = contactName.getText().toString().trim();
		// The name is passed as an argument and compared whole, ignoring ASCII case.
		String[] contactArgs = { contact };
		String where1 = Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
		Cursor cc = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION,
				where1, contactArgs, Contact.DEFAULT_SORT_ORDER);
		if (cc.getCount() > 0) {
			cc.moveToFirst();
			contactId = cc.getLong(cc.getColumnIndex(BaseColumns._ID));
			// When the name matches, the stored spelling of the contact row is saved, not the
			// typed text.
			contact = cc.getString(cc.getColumnIndex(Contact.CONTACT_NAME));
		} else {
			// No match: a contact is inserted, and the same selection is run again to read back
			// its new id.
			ContentValues cv = new ContentValues();
			cv.put(Contact.CONTACT_NAME, contact);
			getContentResolver().insert(Contact.CONTENT_URI, cv);

			cc = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION,
					where1, contactArgs, Contact.DEFAULT_SORT_ORDER);
			cc.moveToFirst();
			contactId = cc.getLong(cc.getColumnIndex(BaseColumns._ID));
		}
		values.put(Reminder.CONTACT_ID, contactId);
		values.put(Reminder.CONTACT_NAME, contact);

		String damt = amount.getText().toString();
		if (damt.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			// Converts to "." form before parsing; with ',' as separator, "12,5" becomes "12.5",
			// which is 12.5. Zero or a negative amount is rejected, and so is text that will not
			// parse, through the catch.
			damt = damt.replace(decimalSeparator, ".");
			try {
				damount = Double.parseDouble(damt);
				if (damount <= 0) {
					Toast.makeText(context, R.string.invalid_amount,
							Toast.LENGTH_SHORT).show();
					return false;
				}

				// The rounded string, not the parsed double, is what gets stored.
				damt = Preferences.getRoundOffAmount(damt);
				values.put(Reminder.AMOUNT, damt);
			} catch (Exception e) {
				Toast.makeText(context, R.string.invalid_amount,
						Toast.LENGTH_SHORT).show();
				return false;

			}
		}
		// The selected label is compared with the same resources that filled the spinner; anything
		// unmatched is stored as cash.
		String payment_mode_value = paymentMode.getSelectedItem().toString();

		if (payment_mode_value
				.equals(resources.getString(R.string.cash)))
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		else if (payment_mode_value.equals(resources
				.getString(R.string.credit_card)))
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
		else if (payment_mode_value.equals(resources
				.getString(R.string.debit_card)))
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
		else if (payment_mode_value
				.equals(resources.getString(R.string.cheque)))
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
		else if (payment_mode_value.equals(resources
				.getString(R.string.online_transfer)))
			values.put(Reminder.PAYMENT_MODE,
					Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
		else
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);

		// Labels map to the codes listed in the comment at the load branch; anything unmatched is
		// stored as once.
		String remind_type_value = remindType.getSelectedItem().toString();
		if (remind_type_value.equals(resources
				.getString(R.string.remind_type_once)))
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
		else if (remind_type_value.equals(resources
				.getString(R.string.remind_type_weekly)))
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_WEEKLY);
		else if (remind_type_value.equals(resources
				.getString(R.string.remind_type_bi_weekly)))
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_BI_WEEKLY);
		else if (remind_type_value.equals(resources
				.getString(R.string.remind_type_monthly)))
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_MONTHLY);
		else if (remind_type_value.equals(resources
				.getString(R.string.remind_type_6_months)))
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_6_MONTHS);
		else if (remind_type_value.equals(resources
				.getString(R.string.remind_type_yearly)))
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_YEARLY);
		else
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);

		String remind_before_value = remindBefore.getSelectedItem().toString();
		if (remind_before_value.equals(resources
				.getString(R.string.remind_before_no_reminder)))
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		else if (remind_before_value.equals(resources
				.getString(R.string.remind_before_same_day)))
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
		else if (remind_before_value.equals(resources
				.getString(R.string.remind_before_one_day)))
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
		else if (remind_before_value.equals(resources
				.getString(R.string.remind_before_two_days)))
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
		else if (remind_before_value.equals(resources
				.getString(R.string.remind_before_week)))
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
		else
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);

		// a date in the past is moved to the next occurrence
		DateSerializer payment_date = new DateSerializer(year, month, day, 0, 0);
		// The remind type code decides how far calculateNextPaymentDate moves a date that is
		// earlier than today at 0:00; for example, code 2 is passed for weekly.
		if (payment_date.getSerializedDate() >= new DateSerializer(ds.getYear(), ds.getMonth(), ds.getDay(), 0, 0).getSerializedDate()) {
			values.put(Reminder.PAYMENT_DATE,
					payment_date.getSerializedDate());
		} else {
			values.put(
					Reminder.PAYMENT_DATE,
					Utils.calculateNextPaymentDate(
							values.getAsInteger(Reminder.REMIND_TYPE),
							payment_date.getSerializedDate()));
		}
		// Must come after PAYMENT_DATE and REMIND_BEFORE are set, because it reads both back from
		// values.
		values.put(
				Reminder.REMINDER_DATE,
				Utils.calculateNextReminderDate(
						values.getAsInteger(Reminder.REMIND_BEFORE),
						values.getAsLong(Reminder.PAYMENT_DATE)));

		// Matched by label against the current add-to-payment list; anything unmatched is stored
		// as "no".
		String add_to_payment_value = addToPayment.getSelectedItem()
				.toString();

		if (add_to_payment_value.equals(resources
				.getString(R.string.reminder_add_to_payment_no)))
			values.put(Reminder.IS_ADD_TO_PAYMENT,
					Utils.REMINDER_ADD_TO_PAYMENT_NO);
		else if (add_to_payment_value.equals(resources
				.getString(R.string.reminder_add_to_payment_revenue)))
			values.put(Reminder.IS_ADD_TO_PAYMENT,
					Utils.REMINDER_ADD_TO_PAYMENT_REVENUE);
		else if (add_to_payment_value.equals(resources
				.getString(R.string.reminder_add_to_payment_expenditure)))
			values.put(Reminder.IS_ADD_TO_PAYMENT,
					Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
		else
			values.put(Reminder.IS_ADD_TO_PAYMENT,
					Utils.REMINDER_ADD_TO_PAYMENT_NO);

		Log.i(getClass().getName(),
				values.get(Reminder.IS_ADD_TO_PAYMENT) + " : Save");

		values.put(Reminder.DESCRIPTION, description.getText().toString());

		// Overwritten on every save, including updates, with the time held by ds.
		values.put(Reminder.CREATED_DATE, ds.getSerializedDate());

		// Updates go to the intent data URI plus reminderId, while inserts always go to
		// Reminder.CONTENT_URI; the success toast is shown before the update call runs.
		if (is_update) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.reminder_updated),
					Toast.LENGTH_SHORT).show();

			Uri uri1 = ContentUris.withAppendedId(getIntent().getData(),
					reminderId);
			getContentResolver().update(uri1, values, null, null);
		} else {
			getContentResolver().insert(Reminder.CONTENT_URI, values);
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.reminder_added),
					Toast.LENGTH_SHORT).show();
		}
		return true;

	}

	/**
	 * After AddContact was opened from the picker, the autocomplete list is reloaded so that the
	 * new name can be suggested.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isAddContactClicked) {
			Cursor cc = managedQuery(Contact.CONTENT_URI,
					ContactsList.PROJECTION, null, null,
					Contact.DEFAULT_SORT_ORDER);
			if (cc.getCount() > 0) {
				List<String> list = new ArrayList<String>();
				cc.moveToFirst();
				for (int i = 0; i < cc.getCount(); i++) {
					list.add(cc.getString(cc
							.getColumnIndex(Contact.CONTACT_NAME)));
					cc.moveToNext();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.autocomplete_item, list);
				contactName.setAdapter(adapter);
			}
		}
	}

	/**
	 * Reads popUpContents, which must be filled first, as onCreate does. Clicks go to this
	 * activity's onItemClick, and the width is 160 converted through Utils.GetDipsFromPixel.
	 */
	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewDogs = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewDogs.setAdapter(dogsAdapter(popUpContents));

		listViewDogs.setScrollingCacheEnabled(false);
		// set the item click listener
		listViewDogs.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}

	/**
	 * Each entry must contain "::". The part before it is shown, and the part after is stored as
	 * the view's tag for onItemClick; a new TextView is made on every call.
	 */
	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dogsArray) {

			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String item = getItem(position);
				String[] itemArr = item.split("::");
				String text = itemArr[0];
				String id = itemArr[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddReminder.this);

				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapter;
	}

	/**
	 * Only the popup list reports here. The clicked view's tag holds a string resource id, and
	 * only the delete id has an action: it removes the reminder at reminderId and closes the
	 * screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AddReminder activity = (AddReminder) view.getContext();
		Animation animation = AnimationUtils.loadAnimation(view.getContext(),
				android.R.anim.fade_in);
		// The fade lasts 10 ms, so the feedback is brief before the popup is dismissed.
		animation.setDuration(10);
		view.startAnimation(animation);
		activity.popupWindowDogs.dismiss();

		// the tag holds the string resource id of the chosen menu item
		TextView tv = (TextView) view;
		int tag = Integer.parseInt(tv.getTag().toString());
		switch (tag) {
		case R.string.menu_delete:
			Uri uri_del = ContentUris.withAppendedId(getIntent().getData(),
					reminderId);
			getContentResolver().delete(uri_del, null, null);
			finish();
			break;
		}

	}
}
