/*
 * Provides the screen for entering a new revenue or expenditure payment, or for editing an
 * existing one, and writes it to the Payment content provider. onCreate reads the payment type and
 * optional prefill extras from the launching intent, loads a stored row when an _id extra is
 * present, and wires pickers that open cursor-backed dialogs for accounts, contacts, categories
 * and templates. Those dialogs and the date picker write into shared fields (accountId,
 * categoryId, contactId, year, month, day). savePayment or updatePayment later read those fields,
 * resolve or create the contact by name, validate the amount, write the row and refresh the
 * home-screen widgets.
 */
package com.quavivia.android.moneywise.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.quavivia.android.moneywise.trail.WidgetProvider;
import com.quavivia.android.moneywise.trail.WidgetProvider2;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterAccountList;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterCategoryList;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterContactList;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterTemplatesList;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.db.Template;
import com.quavivia.android.moneywise.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnItemClickListener only for the popup list built by popupWindowDogs; the four picker
 * dialogs use their own anonymous listeners.
 */
public class AddPayment extends Activity implements OnItemClickListener {
	Context context;
	EditText accountName;
	AutoCompleteTextView contactName;
	TextView contact_textview; // Label textview for contact/payer/payee
	EditText categoryName;
	EditText amount;
	Spinner paymentMode;
	Spinner paymentStatus;
	EditText date;
	EditText referenceNo;
	EditText description;

	Button save;
	Button saveandnew;
	Button cancel;
	Button template;
	ImageView accountIcon;
	ImageView contactIcon;
	ImageView categoryIcon;
	ImageView amountIcon;
	ImageView dateIcon;

	/**
	 * Cursors behind the picker dialogs. Each show...List method re-queries and replaces its
	 * field, and that dialog's click listener walks the same cursor to find the tapped row.
	 */
	Cursor allAccountsCursor;
	Cursor allContactsCursor;
	Cursor allCategoriesCursor;
	Cursor allTemplateCursor;

	/**
	 * Holds Utils.CREDIT or Utils.DEBIT parsed from the intent extra, replaced by the stored TYPE
	 * when editing. It chooses the title, the payer or payee label, the category filter and
	 * whether a budget check runs after saving.
	 */
	int paymentRevenueOrExpenditure;

	/**
	 * Ids of the chosen account, category and contact. They are written unchanged into the payment
	 * row, so a 0 stays if nothing was picked or loaded. accountId is normally preset from the
	 * first account in onCreate.
	 */
	long accountId = 0;
	long categoryId = 0;
	long contactId = 0;

	/**
	 * Selected payment date. month is zero-based, as Calendar and DatePickerDialog use it;
	 * updateDate adds one only for display.
	 */
	int year;
	int month;
	int day;

	private Resources resources;
	/**
	 * True once an existing payment row is loaded. It routes Save to updatePayment and enables
	 * delete and the more popup. Save-and-new clears it, which turns the edit into a duplicate.
	 */
	boolean is_update = false;
	
	/**
	 * Set when the contact dialog's add button launches AddContact, so that onResume rebuilds the
	 * autocomplete names afterwards.
	 */
	boolean isAddContactClicked = false;
	/**
	 * _id of the payment being edited, appended to the intent data URI for update and delete.
	 */
	long paymentId = 0;
	
	/**
	 * Default-locale decimal separator as a one-character string. Amounts are shown with it and
	 * turned back into '.' before parsing. Example with ',': a stored 12.5 is displayed as 12,5,
	 * and a typed 12,5 is parsed as 12.5.
	 */
	String decimalSeparator = "";
	 /**
	  * Popup holding the extra actions for an edit; it is built only when is_update is true.
	  */
	 PopupWindow popupWindowDogs;
	
	 /**
	  * Popup entries in the form label::resource id, split apart again in dogsAdapter and
	  * onItemClick.
	  */
	 String[] popUpContents;
	/**
	 * Builds the form and then fills it in layers: defaults first, then the stored payment when an
	 * _id extra is given, then individual prefill extras. Because the extras come last they
	 * override both earlier layers. Button listeners and the edit-only popup are attached at the
	 * end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_payment);
		Intent intent = getIntent();
		// Defaults the data URI to the payment table, so that update and delete can append
		// paymentId to getIntent().getData() later.
		if (intent.getData() == null)
			intent.setData(Payment.CONTENT_URI);

		context = this;
		resources = getResources();

		// Optional back button, shown only when the preference asks for it; it simply finishes the
		// activity.
		Button style = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					finish(); // close the activity
				}
			});
		} else {
			style.setVisibility(View.GONE);
		}

		// Default-locale symbols; the separator taken here is used for every amount conversion in
		// this activity.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		 decimalSeparator = dfs.getDecimalSeparator() + "";
		 
		 
		// Get the type of payment(revenue or expenditure)
		if (!intent.hasExtra(Utils.PAYMENT_TYPE_KEY)) {
			Toast.makeText(getBaseContext(), R.string.invalid_payment_mode,
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// The type arrives as a string extra and must parse as an int. A non-numeric value shows
		// the invalid mode message and finishes.
		try {
			paymentRevenueOrExpenditure = Integer.parseInt(intent
					.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		} catch (NumberFormatException e) {
			Toast.makeText(getBaseContext(), R.string.invalid_payment_mode,
					Toast.LENGTH_SHORT).show();
			finish();
		}

		// Title and it's font
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		// Title from the extra-based type; an edited row may replace it below once its stored type
		// is known.
		if (paymentRevenueOrExpenditure == Utils.CREDIT)
			title.setText(R.string.revenue);
		else if (paymentRevenueOrExpenditure == Utils.DEBIT)
			title.setText(R.string.expenditure);

		accountName = (EditText) findViewById(R.id.account_name);
		accountIcon = (ImageView) findViewById(R.id.account_icon);

		contact_textview = (TextView) findViewById(R.id.contact_name_textview);
		contactName = (AutoCompleteTextView) findViewById(R.id.contact_name);
		contactIcon = (ImageView) findViewById(R.id.contact_icon);

		categoryName = (EditText) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);

		
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);

		// Tapping the amount icon opens the calculator, whose result comes back through
		// onActivityResult.
		amountIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});
		date = (EditText) findViewById(R.id.date);
		dateIcon = (ImageView) findViewById(R.id.date_icon);

		referenceNo = (EditText) findViewById(R.id.reference_no);

		description = (EditText) findViewById(R.id.description);

		// The contact label reads payer for revenue and payee for expenditure.
		if (paymentRevenueOrExpenditure == Utils.CREDIT)
			contact_textview.setText(R.string.payer);
		else if (paymentRevenueOrExpenditure == Utils.DEBIT)
			contact_textview.setText(R.string.payee);

		// The order of these five labels fixes spinner positions 0 to 4, which the mode codes are
		// mapped to when loading a row, a template or an extra. savePayment and updatePayment
		// compare the selected label text against the same strings to get the code back.
		paymentMode = (Spinner) findViewById(R.id.mode);
		List<String> payment_mode = new ArrayList<String>();
		payment_mode.add(resources.getString(R.string.cash));
		payment_mode.add(resources.getString(R.string.credit_card));
		payment_mode.add(resources.getString(R.string.debit_card));
		payment_mode.add(resources.getString(R.string.cheque));
		payment_mode.add(resources.getString(R.string.online_transfer));
		ArrayAdapter<String> payment_mode_adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_item, payment_mode);
		payment_mode_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentMode.setAdapter(payment_mode_adapter);

		// Same pattern for status: positions 0 to 3 are cleared, uncleared, reconciled and void,
		// and the label text is compared again when saving.
		paymentStatus = (Spinner) findViewById(R.id.status);
		List<String> payment_status = new ArrayList<String>();
		payment_status.add(resources.getString(R.string.cleared_status));
		payment_status.add(resources.getString(R.string.uncleared_status));
		payment_status.add(resources.getString(R.string.reconciled_status));
		payment_status.add(resources.getString(R.string.void_status));
		ArrayAdapter<String> payment_status_adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_item, payment_status);
		payment_status_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentStatus.setAdapter(payment_status_adapter);

		// Find the first account cursor
		Cursor accountCursor = managedQuery(Account.CONTENT_URI,
				AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER
						+ " LIMIT 1 ");

		// LIMIT 1 is appended to the sort clause, so only the first account in default order comes
		// back. That account becomes the preselected accountId and name.
		accountCursor.moveToFirst();
		accountId = accountCursor.getLong(accountCursor
				.getColumnIndex(BaseColumns._ID));
		accountName.setText(accountCursor.getString(accountCursor
				.getColumnIndex(Account.ACCOUNT_NAME)));
		// Both the account field and its icon open the same picker dialog.
		accountName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAccountsList();
			}
		});
		accountIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountsList();
			}
		});

		// Loads every contact name into the autocomplete adapter. With no contacts the field gets
		// no suggestions, but any typed name is still accepted and created on save.
		Cursor contacts = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION, null, null,
				Contact.DEFAULT_SORT_ORDER);

		// If contact cursor exists(there are atleast one contact)
		if (contacts.getCount() > 0) {

			ArrayList<String> contactNames = new ArrayList<String>();
			contacts.moveToFirst();
			for (int i = 0; i < contacts.getCount(); i++) {
				contactNames.add(contacts.getString(contacts
						.getColumnIndex(Contact.CONTACT_NAME)));
				contacts.moveToNext();
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.autocomplete_item, contactNames);

			contactName.setAdapter(adapter);
		}

		// Category starts as the no-category label while categoryId stays 0.
		categoryName.setText(R.string.no_category);

		// on click on categoryName EditText, shows a list of categories
		categoryName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCategoriesList();
			}
		});

		// on click on categoryIcon, shows a list of categories
		categoryIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});

		// on click on contactIcon, shows a list of contacts/payers/payees
		contactIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactsList();
			}
		});

		// The default date is today, split into the three date fields.
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		updateDate();

		// Both the date field and its icon open a picker seeded with the current year, month and
		// day; dateSetListener writes the choice back.
		date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, dateSetListener, year, month, day)
						.show();
			}
		});

		dateIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, dateSetListener, year, month, day)
						.show();
			}
		});

		save = (Button) findViewById(R.id.save);
		saveandnew = (Button) findViewById(R.id.saveandnew);
		cancel = (Button) findViewById(R.id.cancel);
		template = (Button) findViewById(R.id.template);

		// Edit mode: load the row whose _id equals the extra, passed as a bound selection
		// argument.
		if (intent.hasExtra(BaseColumns._ID)) {
			String id_ = getIntent().getStringExtra(BaseColumns._ID);

			// Get the payment cursor based on the given data from intent
			String ID = BaseColumns._ID + " = ?";
			Cursor paymentCursor = managedQuery(getIntent().getData(),
					new String[] { BaseColumns._ID, Payment.TYPE,
							Payment.ACCOUNT_ID, Payment.CATERGORY_ID,
							Payment.CONTACT_ID, Payment.CONTACT_NAME,
							Payment.AMOUNT, Payment.PAYMENT_MODE,
							Payment.REFERENCE_NUMBER, Payment.BILL_IMAGE,
							Payment.DESCRIPTION, Payment.STATUS,
							Payment.PAYMENT_DATE }, ID, new String[] { id_ },
					Payment.DEFAULT_SORT_ORDER);

			// If the cursor has atleast one row
			if (paymentCursor.getCount() > 0) {

				paymentCursor.moveToFirst();
				is_update = true;

				// The stored type wins over the type extra, so the title and label are recomputed
				// from it.
				paymentRevenueOrExpenditure = paymentCursor
						.getInt(paymentCursor
								.getColumnIndex(Payment.TYPE));
				if (paymentRevenueOrExpenditure == Utils.CREDIT)
					title.setText(R.string.revenue);
				else if (paymentRevenueOrExpenditure == Utils.DEBIT)
					title.setText(R.string.expenditure);

				if (paymentRevenueOrExpenditure == Utils.CREDIT)
					contact_textview.setText(R.string.payer);
				else if (paymentRevenueOrExpenditure == Utils.DEBIT)
					contact_textview.setText(R.string.payee);
				else if (paymentRevenueOrExpenditure == Utils.ACCOUNT_TRANSFER) {
					// Account transfers are edited in AccountTransfer. The same id is forwarded,
					// this activity finishes, and return skips the rest of the setup.
					Intent in = new Intent(getBaseContext(),
							AccountTransfer.class);
					in.putExtra(BaseColumns._ID, "" + id_);
					startActivity(in);
					finish();
					return;
				}
				paymentId = paymentCursor.getLong(paymentCursor
						.getColumnIndex(BaseColumns._ID));
				
				// Look up the account name for the stored account id. If no account matches, the
				// name field is left as it was.
				accountId = paymentCursor.getLong(paymentCursor
						.getColumnIndex(Payment.ACCOUNT_ID));
				ID = "_id=" + accountId;
				Cursor paymentAccountCursor = managedQuery(Account.CONTENT_URI,
						AccountsList.PROJECTION, ID, null,
						Account.DEFAULT_SORT_ORDER);

				if (paymentAccountCursor.getCount() > 0) {
					paymentAccountCursor.moveToFirst();
					accountName.setText(paymentAccountCursor.getString(paymentAccountCursor
							.getColumnIndex(Account.ACCOUNT_NAME)));
				}

				// Same lookup for the category name. With no match the no-category label stays.
				categoryId = paymentCursor.getLong(paymentCursor
						.getColumnIndex(Payment.CATERGORY_ID));
				ID = BaseColumns._ID + "=" + categoryId;
				Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
						CategoryList.PROJECTION, ID, null,
						Category.DEFAULT_SORT_ORDER);

				if (categoryCursor.getCount() > 0) {
					categoryCursor.moveToFirst();
					categoryName.setText(categoryCursor
							.getString(categoryCursor
									.getColumnIndex(Category.CATERGORY_NAME)));
				}

				contactId = paymentCursor.getLong(paymentCursor
						.getColumnIndex(Payment.CONTACT_ID));
				// The contact name shown comes from the payment row itself, not from the contact
				// table.
				contactName.setText(paymentCursor.getString(paymentCursor
						.getColumnIndex(Payment.CONTACT_NAME)));

				contactName.setSelected(false);

				// The stored amount is rounded through Preferences, and then '.' is swapped for
				// the locale separator. For example, a rounded 12.50 is shown as 12,50 where the
				// separator is a comma.
				double amountVal = paymentCursor.getDouble(paymentCursor
						.getColumnIndex(Payment.AMOUNT));

				String amountString = Preferences.getRoundOffAmount(amountVal
						+ "");

				amountString = amountString.replace(".", decimalSeparator);
				amount.setText(amountString);

				// Maps the stored mode code to the spinner position that matches the label order
				// above. An unknown code leaves the spinner at position 0.
				int payMode = paymentCursor.getInt(paymentCursor
						.getColumnIndex(Payment.PAYMENT_MODE));
				if (payMode == Utils.PAYMENT_MODE_CASH)
					paymentMode.setSelection(0);
				else if (payMode == Utils.PAYMENT_MODE_CREDIT_CARD)
					paymentMode.setSelection(1);
				else if (payMode == Utils.PAYMENT_MODE_DEBIT_CARD)
					paymentMode.setSelection(2);
				else if (payMode == Utils.PAYMENT_MODE_CHEQUE)
					paymentMode.setSelection(3);
				else if (payMode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER)
					paymentMode.setSelection(4);

				// Same mapping for status; an unknown code leaves position 0.
				int payStatus = paymentCursor.getInt(paymentCursor
						.getColumnIndex(Payment.STATUS));
				if (payStatus == Utils.PAYMENT_STATUS_CLEARED)
					paymentStatus.setSelection(0);
				else if (payStatus == Utils.PAYMENT_STATUS_UNCLEARED)
					paymentStatus.setSelection(1);
				else if (payStatus == Utils.PAYMENT_STATUS_RECONCILED)
					paymentStatus.setSelection(2);
				else if (payStatus == Utils.PAYMENT_STATUS_VOID)
					paymentStatus.setSelection(3);

				String referenceno = paymentCursor.getString(paymentCursor
						.getColumnIndex(Payment.REFERENCE_NUMBER));
				referenceNo.setText(referenceno);

				String des = paymentCursor.getString(paymentCursor
						.getColumnIndex(Payment.DESCRIPTION));
				description.setText(des);

				// The stored date is split by DateSerializer into the year, month and day fields,
				// then shown through updateDate.
				long dat = paymentCursor.getLong(paymentCursor
						.getColumnIndex(Payment.PAYMENT_DATE));
				DateSerializer d = new DateSerializer(dat);
				year = d.getYear();
				month = d.getMonth();
				day = d.getDay();
				updateDate();

				// In edit mode the buttons read Update and Duplicate; the saveandnew listener
				// checks is_update to act on that label.
				save.setText(resources.getString(R.string.update));
				saveandnew.setText(resources.getString(R.string.duplicate));
			}
		}
		// Prefill extras follow. Each one runs after the edit load, so any extra that is present
		// overrides the stored value. Ids arrive as strings and are bound as query arguments; an
		// id that matches nothing changes neither the field nor the stored id.
		if (intent.hasExtra(Payment.ACCOUNT_ID)) {
			String ID = "_id=?";
			Cursor extraAccountCursor = managedQuery(Account.CONTENT_URI,
					AccountsList.PROJECTION, ID,
					new String[] { getIntent().getStringExtra(Payment.ACCOUNT_ID) },
					Account.DEFAULT_SORT_ORDER);

			if (extraAccountCursor.getCount() > 0) {
				extraAccountCursor.moveToFirst();
				accountName.setText(extraAccountCursor.getString(extraAccountCursor
						.getColumnIndex(Account.ACCOUNT_NAME)));
				accountId = extraAccountCursor.getLong(extraAccountCursor
						.getColumnIndex(BaseColumns._ID));
			}
		}

		// Contact prefill sets both the shown name and contactId from the contact table.
		if (intent.hasExtra(Payment.CONTACT_ID)) {
			String ID = "_id=?";
			Cursor contactCursor = managedQuery(Contact.CONTENT_URI,
					ContactsList.PROJECTION, ID,
					new String[] { getIntent().getStringExtra(Payment.CONTACT_ID) },
					Contact.DEFAULT_SORT_ORDER);

			if (contactCursor.getCount() > 0) {
				contactCursor.moveToFirst();
				contactName.setText(contactCursor.getString(contactCursor
						.getColumnIndex(Contact.CONTACT_NAME)));
				contactId = contactCursor.getLong(contactCursor
						.getColumnIndex(BaseColumns._ID));
				contactName.setSelected(false);
			}
		}

		// Category prefill sets both the name and categoryId when the id exists.
		if (intent.hasExtra(Payment.CATERGORY_ID)) {
			String ID = "_id=?";
			Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
					CategoryList.PROJECTION, ID,
					new String[] { getIntent().getStringExtra(Payment.CATERGORY_ID) },
					Category.DEFAULT_SORT_ORDER);

			if (categoryCursor.getCount() > 0) {
				categoryCursor.moveToFirst();
				categoryName.setText(categoryCursor
						.getString(categoryCursor
								.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = categoryCursor.getLong(categoryCursor
						.getColumnIndex(BaseColumns._ID));
			}
		}

		// The amount extra comes in '.' form, as the calculators send it, and is shown with the
		// locale separator.
		if (intent.hasExtra(Payment.AMOUNT)) {
			String Amount = intent.getStringExtra(Payment.AMOUNT);
			Amount = Amount.replace(".", decimalSeparator);
			amount.setText(Amount);
		}

		// Mode, status and date extras that do not parse as numbers are ignored, and the current
		// values are kept.
		if (intent.hasExtra(Payment.PAYMENT_MODE)) {
			try {
				int payMode = Integer.parseInt(intent
						.getStringExtra(Payment.PAYMENT_MODE));

				if (payMode == Utils.PAYMENT_MODE_CASH)
					paymentMode.setSelection(0);
				else if (payMode == Utils.PAYMENT_MODE_CREDIT_CARD)
					paymentMode.setSelection(1);
				else if (payMode == Utils.PAYMENT_MODE_DEBIT_CARD)
					paymentMode.setSelection(2);
				else if (payMode == Utils.PAYMENT_MODE_CHEQUE)
					paymentMode.setSelection(3);
				else if (payMode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER)
					paymentMode.setSelection(4);
			} catch (NumberFormatException e) {
			}
		}
		if (intent.hasExtra(Payment.STATUS)) {
			try {
				int payStatus = Integer.parseInt(intent
						.getStringExtra(Payment.STATUS));
				if (payStatus == Utils.PAYMENT_STATUS_CLEARED)
					paymentStatus.setSelection(0);
				else if (payStatus == Utils.PAYMENT_STATUS_UNCLEARED)
					paymentStatus.setSelection(1);
				else if (payStatus == Utils.PAYMENT_STATUS_RECONCILED)
					paymentStatus.setSelection(2);
				else if (payStatus == Utils.PAYMENT_STATUS_VOID)
					paymentStatus.setSelection(3);
			} catch (NumberFormatException e) {
			}
		}

		// The date extra is a serialized long, decoded the same way as a stored payment date.
		if (intent.hasExtra(Payment.PAYMENT_DATE)) {
			try {
				long dat = Long.parseLong(getIntent().getStringExtra(
						Payment.PAYMENT_DATE));
				DateSerializer d = new DateSerializer(dat);
				year = d.getYear();
				month = d.getMonth();
				day = d.getDay();
				updateDate();
			} catch (NumberFormatException e) {
			}
		}

		if (intent.hasExtra(Payment.REFERENCE_NUMBER)) {
			String ref = intent.getStringExtra(Payment.REFERENCE_NUMBER);
			referenceNo.setText(ref);
		}

		if (intent.hasExtra(Payment.DESCRIPTION)) {
			String des = intent.getStringExtra(Payment.DESCRIPTION);
			description.setText(des);
		}

		// If user clicks save button, and if payment is an update, it calls
		// updatePayment(), else calls savePayment(). If the payment is saved
		// successfully
		// closes this activity
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (is_update) {
					if (updatePayment())
						finish();
				} else {
					if (savePayment())
						finish();
				}
			}
		});

		// If user clicks saveandnew button
		saveandnew.setOnClickListener(new OnClickListener() {
			// In edit mode this does not save. It clears is_update and restores the Save labels,
			// so the next Save inserts a new row carrying the loaded values. Otherwise it saves,
			// finishes and starts a fresh AddPayment of the same type.
			public void onClick(View view) {
				if (is_update) {
					is_update = false;
					save.setText(resources.getString(R.string.save));
					saveandnew.setText(resources
							.getString(R.string.saveandnew));
				} else {
					if (savePayment()) {
						finish();

						// Only the type is passed on, so the new screen starts empty, dated today
						// and with the first account.
						Intent i = new Intent(getBaseContext(),
								AddPayment.class);
						i
								.putExtra(Utils.PAYMENT_TYPE_KEY, ""
										+ paymentRevenueOrExpenditure);
						startActivity(i);
					}
				}
			}
		});

		// If user clicks cancel button, closes this activity
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// If user clicks on template button, shows a list of Templates
		template.setOnClickListener(new OnClickListener() {
			public void onClick(View e) {
				showTemplatesList();
			}
		});
		
		// The more button and its popup exist only for an edit, where deleting a stored row
		// applies.
		if(is_update)
	{
		List<String> popupItems = new ArrayList<String>();


		// The entry text, then '::', then the resource id. onItemClick reads that id back from the
		// tag set in dogsAdapter to tell which action was tapped.
		popupItems.add(getString(R.string.menu_delete) + "::"+R.string.menu_delete);

		// toArray fills the array that is assigned to popUpContents in the same expression.
		// popupWindowDogs reads that field, so this line must run first.
		popupItems.toArray(popUpContents = new String[popupItems.size()]);

		popupWindowDogs = popupWindowDogs();
		
			Button more = (Button) findViewById(R.id.more);
			more.setVisibility(View.VISIBLE);
		
			more.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Shows the popup under the more button, offset by -1 and 5 pixels.
					popupWindowDogs.showAsDropDown(v, -1, 5);
										
				}});
			}
			
	}	


	/**
	 * Rebuilt every time the menu opens: it is cleared, inflated, extended with alternative
	 * actions for the data URI, and the delete item is hidden unless an existing payment is
	 * loaded.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.payment_options_menu, menu);

		// Lets other applications extend the menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, NotesList.class), null, intent, 0, null);
		if (!is_update) {
			MenuItem item = menu.findItem(R.id.menu_delete);
			item.setEnabled(false);
			item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save from the menu makes the same update-or-insert choice as the Save button. Delete
		// removes the row at the data URI with paymentId appended, then finishes.
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			finish();
			return true;
		case R.id.menu_delete:
			// user selects delete button which deletes this payment
			Uri paymentToBeDeleted = ContentUris.withAppendedId(getIntent()
					.getData(), paymentId);
			getContentResolver().delete(paymentToBeDeleted, null, null);
			finish(); // closes this activity
			return true;
		case R.id.menu_save:

			if (is_update) {
				if (updatePayment())
					finish();
			} else {
				if (savePayment())
					finish();
			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// listener for the date picker
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date, with month zero-based, and refreshes the field. The saved value
		// is built from these fields only when saving.
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			year = yy;
			month = mm;
			day = dd;
			updateDate();
		}
	};

	// updates the date we display in the TextView
	private void updateDate() {
		// Adds one to the zero-based month before formatting, so March arrives as 2 and is
		// formatted as month 3.
		String dateStr = Preferences.getFormattedDate(context, year,
				month + 1, day);
		date.setText(dateStr);
	}

	private void showCalculator() {
		// Opens Calculator for a result with request code 1888. It flags the call as coming from a
		// payment and passes any current amount with '.' as the separator.
		Intent intent = new Intent(context, Calculator.class);
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if(amount.getText().toString().length()>0)
		intent.putExtra(Payment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
		startActivityForResult(intent, Utils.CALC_REQUEST);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the reply to showCalculator's request with result code 1889 is used. Its "value"
		// string gets the locale separator before display, e.g. 7.25 becomes 7,25 with a comma
		// separator.
		if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
			Bundle bundle = data.getExtras();
			String value = (String) (bundle.get("value"));
			value = value.replace(".", decimalSeparator);
			amount.setText(value);
		}
	}

	// Method which shows the contacts list
	protected void showContactsList() {
		// Builds a dialog around the shared list layout, backed by a fresh query of all contacts.
		// Choosing a row fills contactName and contactId and moves focus to the amount.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		final Dialog dialog = builder.create();
		Button style = (Button) layout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.cancel();
				}
			});
		} else {
			style.setVisibility(View.GONE);
		}
		ListView listView = (ListView) layout.findViewById(android.R.id.list);

		// Binding resources Array to ListAdapter
		String[] items = new String[] { Contact.CONTACT_NAME };
		allContactsCursor = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION, null, null,
				Contact.DEFAULT_SORT_ORDER);
		allContactsCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapterContactList(this,
				R.layout.list_item, allContactsCursor, items, new int[] {
						android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);

		// Add the horizontal divider between items
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.list_divider)));
		listView.setDividerHeight(Utils.getDipsFromPixel(8, context));

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The id passed in is the row's _id supplied by the cursor adapter; the loop walks
				// the cursor from the first row to find that row. If none matches, nothing changes
				// and the dialog still closes.
				allContactsCursor.moveToFirst();
				for (int i = 0; i < allContactsCursor.getCount(); i++) {
					long _id = allContactsCursor.getLong(allContactsCursor
							.getColumnIndex(BaseColumns._ID));
					if (id == _id) {
						contactName.setText(allContactsCursor
								.getString(allContactsCursor
										.getColumnIndex(Contact.CONTACT_NAME)));
						contactId = _id;
						amount.requestFocus();
						
						break;
					}

					allContactsCursor.moveToNext();
				}

				dialog.dismiss();
			}
		});
		

		TextView title = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.contact);

		// Set the button text and listener for the button
		Button addContact = (Button) layout.findViewById(R.id.add_to_list);
		addContact.setText(R.string.add_contact);
		addContact.setOnClickListener(new OnClickListener() {
			// Takes you to add contact activity
			public void onClick(View v) {
				// The flag makes onResume rebuild the autocomplete list when AddContact returns to
				// this screen.
				isAddContactClicked = true;
				Intent intent = new Intent(context, AddContact.class);
				startActivity(intent);
			}
		});

		// Update the adapter and show the dialog
		adapter.notifyDataSetChanged();
		dialog.show();

	}

	// Method which shows the templates list on clicking Template button
	protected void showTemplatesList() {
		// Same dialog pattern over all templates. Choosing one copies its account, contact,
		// category, amount, mode, status, date, reference and description into the form.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		final Dialog dialog = builder.create();
		Button style = (Button) layout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.cancel();
				}
			});
		} else {
			style.setVisibility(View.GONE);
		}
		ListView listView = (ListView) layout.findViewById(android.R.id.list);

		// Binding resources Array to ListAdapter
		String[] items = new String[] { Template.CONTACT_NAME };
		// The projection lists every template column that the click handler copies below.
		String[] PROJECTION = new String[] { BaseColumns._ID,
				Template.ACCOUNT_ID, Template.CATERGORY_ID,
				Template.CONTACT_ID, Template.CONTACT_NAME, Template.AMOUNT,
				Template.PAYMENT_MODE, Template.REFERENCE_NUMBER,
				Template.IS_REMINDER, Template.BILL_IMAGE,
				Template.DESCRIPTION, Template.STATUS, Template.PAYMENT_DATE };
		allTemplateCursor = managedQuery(Template.CONTENT_URI, PROJECTION,
				null, null, Template.DEFAULT_SORT_ORDER);

		allTemplateCursor.moveToFirst();
		SimpleCursorAdapter adapter = new SimpleCursorAdapterTemplatesList(
				this, R.layout.list_item, allTemplateCursor, items, new int[] {
						android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);

		// Add the horizontal divider between items
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.list_divider)));
		listView.setDividerHeight(Utils.getDipsFromPixel(8, context));

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				allTemplateCursor.moveToFirst();
				for (int i = 0; i < allTemplateCursor.getCount(); i++) {
					long _id = allTemplateCursor.getLong(allTemplateCursor
							.getColumnIndex(BaseColumns._ID));
					if (id == _id) {
						// The template's account id is assigned first. A matching account row then
						// sets the shown name and re-reads the id; with no match the name field is
						// unchanged.
						accountId = allTemplateCursor.getLong(allTemplateCursor
								.getColumnIndex(Template.ACCOUNT_ID));
						String ID = "_id=" + accountId;
						Cursor accountCursor = managedQuery(Account.CONTENT_URI,
								AccountsList.PROJECTION, ID, null,
								Account.DEFAULT_SORT_ORDER);
						if (accountCursor.getCount() > 0) {
							accountCursor.moveToFirst();
							accountName
									.setText(accountCursor.getString(accountCursor
											.getColumnIndex(Account.ACCOUNT_NAME)));
							accountId = accountCursor
									.getLong(accountCursor
											.getColumnIndex(BaseColumns._ID));
						}

						contactName.setText(allTemplateCursor
								.getString(allTemplateCursor
										.getColumnIndex(Template.CONTACT_NAME)));
						contactName.setSelected(false);

						
						long templateCategoryId = allTemplateCursor.getLong(allTemplateCursor
								.getColumnIndex(Template.CATERGORY_ID));
						ID = BaseColumns._ID + "=" + templateCategoryId;
						Cursor categoryCursor = managedQuery(
								Category.CONTENT_URI, CategoryList.PROJECTION,
								ID, null, Category.DEFAULT_SORT_ORDER);

						// A category is applied only if it fits this payment: global always,
						// revenue only for CREDIT, expenditure only for DEBIT. Any other
						// combination shows an error toast. Such a category, or one that no longer
						// exists, leaves the form's category id and name unchanged.
						if (categoryCursor.getCount() > 0) {
							categoryCursor.moveToFirst();
							int categoryType = categoryCursor
									.getInt(categoryCursor
											.getColumnIndex(Category.CATERGORY_TYPE));
							if (categoryType == Utils.CATEGORY_TYPE_GLOBAL) {
								categoryName
										.setText(categoryCursor.getString(categoryCursor
												.getColumnIndex(Category.CATERGORY_NAME)));
								categoryId = categoryCursor
										.getLong(categoryCursor
												.getColumnIndex(BaseColumns._ID));
							} else if (paymentRevenueOrExpenditure == Utils.CREDIT
									&& categoryType == Utils.CATEGORY_TYPE_REVENUE) {
								categoryName
										.setText(categoryCursor.getString(categoryCursor
												.getColumnIndex(Category.CATERGORY_NAME)));
								categoryId = categoryCursor
										.getLong(categoryCursor
												.getColumnIndex(BaseColumns._ID));

							} else if (paymentRevenueOrExpenditure == Utils.DEBIT
									&& categoryType == Utils.CATEGORY_TYPE_EXPENDITURE) {
								categoryName
										.setText(categoryCursor.getString(categoryCursor
												.getColumnIndex(Category.CATERGORY_NAME)));
								categoryId = categoryCursor
										.getLong(categoryCursor
												.getColumnIndex(BaseColumns._ID));

							} else {
								Toast.makeText(
										context,
										R.string.add_template_to_payment_category_error,
										Toast.LENGTH_LONG).show();
							}
						}

						// The template amount is rounded through Preferences and shown as
						// returned.
						double payment_amount = allTemplateCursor
								.getDouble(allTemplateCursor
										.getColumnIndex(Template.AMOUNT));
						String amountString = Preferences
								.getRoundOffAmount(payment_amount + "");

						amount.setText(amountString);
						int payMode = allTemplateCursor
								.getInt(allTemplateCursor
										.getColumnIndex(Template.PAYMENT_MODE));
						if (payMode == Utils.PAYMENT_MODE_CASH)
							paymentMode.setSelection(0);
						else if (payMode == Utils.PAYMENT_MODE_CREDIT_CARD)
							paymentMode.setSelection(1);
						else if (payMode == Utils.PAYMENT_MODE_DEBIT_CARD)
							paymentMode.setSelection(2);
						else if (payMode == Utils.PAYMENT_MODE_CHEQUE)
							paymentMode.setSelection(3);
						else if (payMode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER)
							paymentMode.setSelection(4);

						int payStatus = allTemplateCursor
								.getInt(allTemplateCursor
										.getColumnIndex(Template.STATUS));
						if (payStatus == Utils.PAYMENT_STATUS_CLEARED)
							paymentStatus.setSelection(0);
						else if (payStatus == Utils.PAYMENT_STATUS_UNCLEARED)
							paymentStatus.setSelection(1);
						else if (payStatus == Utils.PAYMENT_STATUS_RECONCILED)
							paymentStatus.setSelection(2);
						else if (payStatus == Utils.PAYMENT_STATUS_VOID)
							paymentStatus.setSelection(3);

						// The template date is decoded like a payment date, and updateDate
						// refreshes the field.
						long dat = allTemplateCursor
								.getLong(allTemplateCursor
										.getColumnIndex(Template.PAYMENT_DATE));
						DateSerializer d = new DateSerializer(dat);
						year = d.getYear();
						month = d.getMonth();
						day = d.getDay();
						updateDate();

						referenceNo
								.setText(allTemplateCursor
										.getString(allTemplateCursor
												.getColumnIndex(Template.REFERENCE_NUMBER)));
						description
								.setText(allTemplateCursor
										.getString(allTemplateCursor
												.getColumnIndex(Template.DESCRIPTION)));

						break;
					}

					allTemplateCursor.moveToNext();
				}

				dialog.dismiss();
			}
		});

		TextView title = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.templates);

		// Set the text and listener for the button
		Button addTemplate = (Button) layout.findViewById(R.id.add_to_list);
		addTemplate.setText(R.string.add_template);
		addTemplate.setOnClickListener(new OnClickListener() {
			// Goes to AddTemplate activity(to add a new template)
			public void onClick(View v) {
				// Opens AddTemplate to create a new template from this dialog.
				Intent intent = new Intent(context, AddTemplate.class);
				startActivity(intent);
			}
		});

		// Update the adapter and show the dialog
		adapter.notifyDataSetChanged();
		dialog.show();

	}

	// Method which shows the categories list
	protected void showCategoriesList() {
		// Category picker filtered by type: global categories plus revenue ones for CREDIT, or
		// plus expenditure ones for any other type.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		final Dialog dialog = builder.create();
		Button style = (Button) layout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.cancel();
				}
			});
		} else {
			style.setVisibility(View.GONE);
		}
		ListView listView = (ListView) layout.findViewById(android.R.id.list);

		// Binding resources Array to ListAdapter
		String[] items = new String[] { Category.CATERGORY_NAME };
		int[] fields = new int[] { android.R.id.text1, android.R.id.text2 };
		// Get categories
		String WHERE = Category.CATERGORY_TYPE + " = "
				+ Utils.CATEGORY_TYPE_GLOBAL + " ";
		// For CREDIT the clause becomes CATERGORY_TYPE = global OR CATERGORY_TYPE = revenue, with
		// the Utils constants written in as numbers; every other type gets the expenditure
		// variant.
		if (paymentRevenueOrExpenditure == Utils.CREDIT)
			WHERE += " OR " + Category.CATERGORY_TYPE + " = "
					+ Utils.CATEGORY_TYPE_REVENUE;
		else
			WHERE += " OR  " + Category.CATERGORY_TYPE + " = "
					+ Utils.CATEGORY_TYPE_EXPENDITURE;

		allCategoriesCursor = managedQuery(Category.CONTENT_URI,
				CategoryList.PROJECTION, WHERE, null,
				Category.DEFAULT_SORT_ORDER);

		allCategoriesCursor.moveToFirst();
		SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this,
				R.layout.list_item, allCategoriesCursor, items, fields);
		listView.setAdapter(adapter);

		// Add the horizontal divider between items
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.list_divider)));
		listView.setDividerHeight(Utils.getDipsFromPixel(8, context));

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Walks the filtered cursor to the tapped _id and copies its name and id. With no
				// match the dialog simply closes.
				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long _id = allCategoriesCursor.getLong(allCategoriesCursor
							.getColumnIndex(BaseColumns._ID));
					if (id == _id) {
						categoryName
								.setText(allCategoriesCursor.getString(allCategoriesCursor
										.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId = _id;
						break;
					}

					allCategoriesCursor.moveToNext();
				}

				dialog.dismiss();
			}
		});

		TextView title = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.category);

		// Set the text and listener for the button
		Button addCategory = (Button) layout.findViewById(R.id.add_to_list);
		addCategory.setText(R.string.add_category);
		addCategory.setOnClickListener(new OnClickListener() {
			// Goes to AddCategory activity(to add a new category)
			public void onClick(View v) {
				Intent intent = new Intent(context, AddCategory.class);
				startActivity(intent);
			}
		});

		// Update the adapter and show the dialog
		adapter.notifyDataSetChanged();
		dialog.show();

	}

	// Method which shows the accounts list
	protected void showAccountsList() {
		// Account picker over all accounts; picking one sets accountName and accountId.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		final Dialog dialog = builder.create();
		Button style = (Button) layout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.cancel();
				}
			});
		} else {
			style.setVisibility(View.GONE);
		}
		ListView listView = (ListView) layout.findViewById(android.R.id.list);

		// Binding resources Array to ListAdapter
		String[] items = new String[] { Account.ACCOUNT_NAME };
		allAccountsCursor = managedQuery(Account.CONTENT_URI,
				AccountsList.PROJECTION, null, null,
				Account.DEFAULT_SORT_ORDER);
		allAccountsCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList(this,
				R.layout.list_item, allAccountsCursor, items, new int[] {
						android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);

		// Add the horizontal divider between items
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.list_divider)));
		listView.setDividerHeight(Utils.getDipsFromPixel(8, context));

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				allAccountsCursor.moveToFirst();
				for (int i = 0; i < allAccountsCursor.getCount(); i++) {
					long _id = allAccountsCursor.getLong(allAccountsCursor
							.getColumnIndex(BaseColumns._ID));
					if (id == _id) {
						accountName
								.setText(allAccountsCursor.getString(allAccountsCursor
										.getColumnIndex(Account.ACCOUNT_NAME)));
						accountId = _id;
						break;
					}

					allAccountsCursor.moveToNext();
				}

				dialog.dismiss();
			}
		});

		TextView title = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.accounts);

		// Set the text and listener for the button
		Button addAccount = (Button) layout.findViewById(R.id.add_to_list);
		addAccount.setText(R.string.add_account);
		addAccount.setOnClickListener(new OnClickListener() {
			// Goes to AddAccount activity(to add a new account)
			public void onClick(View v) {
				Intent intent = new Intent(context, AddAccount.class);
				startActivity(intent);
			}
		});

		// Update the adapter and show the dialog
		adapter.notifyDataSetChanged();
		dialog.show();

	}

	/**
	 * Validates the form, builds the row and inserts it. It returns false, leaving the screen
	 * open, when the contact name is empty or the amount is empty, not a number, or not above
	 * zero. On success it refreshes the widgets and, for expenditure, checks budgets.
	 */
	boolean savePayment() {
		String contactname_ = contactName.getText().toString().trim();
		// For a trimmed empty name the message depends on the type; any other type returns false
		// without a message.
		if (contactname_.length() == 0) {
			if (paymentRevenueOrExpenditure == Utils.CREDIT) {
				Toast.makeText(getBaseContext(),
						R.string.payer_name_empty, Toast.LENGTH_SHORT).show();
			} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
				Toast.makeText(getBaseContext(), R.string.payee_name_empty,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		// d, built without arguments, supplies CREATED_DATE at the end.
		DateSerializer d = new DateSerializer();

		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, paymentRevenueOrExpenditure);
		values.put(Payment.ACCOUNT_ID, accountId);
		values.put(Payment.CATERGORY_ID, categoryId);

		// The contact is matched by its whole name, passed as an argument, comparing ASCII
		// letters without case.
		String contact_name = contactName.getText().toString().trim();
		String[] contactArgs = { contact_name };
		String contactWHERE = "" + Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
		Cursor contactsCursor = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION, contactWHERE, contactArgs,
				Contact.DEFAULT_SORT_ORDER);

		// An existing match supplies both the id and the stored spelling of the name, so the
		// payment records the contact table's version.
		if (contactsCursor.getCount() > 0) {
			contactsCursor.moveToFirst();
			contactId = contactsCursor.getLong(contactsCursor
					.getColumnIndex(BaseColumns._ID));
			contact_name = contactsCursor.getString(contactsCursor
					.getColumnIndex(Contact.CONTACT_NAME));
		} else {
			// With no match, a contact is inserted with the typed name, and the same query runs
			// again to read its new _id.
			ContentValues contactValues = new ContentValues();
			contactValues.put(Contact.CONTACT_NAME, contactname_);
			getContentResolver().insert(Contact.CONTENT_URI, contactValues);
			contactsCursor = managedQuery(Contact.CONTENT_URI,
					ContactsList.PROJECTION, contactWHERE, contactArgs,
					Contact.DEFAULT_SORT_ORDER);
			contactsCursor.moveToFirst();
			contactId = contactsCursor.getLong(contactsCursor
					.getColumnIndex(BaseColumns._ID));
		}
		values.put(Payment.CONTACT_ID, contactId);
		values.put(Payment.CONTACT_NAME, contact_name);

		// Amount checks: empty gives amount_empty. Otherwise the locale separator becomes '.' and
		// the text is parsed. With ',' as separator, 12,50 becomes 12.50, parses to 12.5 and is
		// stored as Preferences.getRoundOffAmount("12.50"). 0, -3 or text that fails to parse give
		// invalid_amount.
		String amount_ = amount.getText().toString();
		
		if (amount_.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			amount_ = amount_.replace(decimalSeparator, ".");
			
			try {
				double amt = Double.parseDouble(amount_);
				if(amt <= 0)
				{
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
							.show();
					return false;
				}else
				values.put(Payment.AMOUNT, Preferences.getRoundOffAmount(amount_));
			} catch (Exception e) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}

		// The mode code is found by comparing the selected label with the same resource strings
		// that filled the spinner; no match falls back to cash.
		String payment_mode = paymentMode.getSelectedItem().toString();
		if (payment_mode.equals(resources.getString(R.string.cash)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		else if (payment_mode.equals(resources
				.getString(R.string.credit_card)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
		else if (payment_mode.equals(resources.getString(R.string.debit_card)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
		else if (payment_mode.equals(resources.getString(R.string.cheque)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
		else if (payment_mode.equals(resources
				.getString(R.string.online_transfer)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
		else
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);

		// get the string from payment status drop down and compare it with the
		// status sting list
		String payment_status = paymentStatus.getSelectedItem().toString();

		// check if the string matches with cleared, uncleared ... etc , if it
		// matches then put the corresponding status code, which is what gets
		// saved in the database
		if (payment_status.equals(resources.getString(R.string.cleared_status)))
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
		else if (payment_status.equals(resources
				.getString(R.string.uncleared_status)))
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
		else if (payment_status.equals(resources
				.getString(R.string.reconciled_status)))
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
		else if (payment_status.equals(resources
				.getString(R.string.void_status)))
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_VOID);
		else
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);

		// The payment date is built from the picked year, month and day, with the last two
		// arguments zero.
		DateSerializer paymentDate = new DateSerializer(year, month, day, 0, 0);
		values.put(Payment.PAYMENT_DATE, paymentDate.getSerializedDate());
		values.put(Payment.REFERENCE_NUMBER, referenceNo.getText().toString());
		values.put(Payment.DESCRIPTION, description.getText().toString());
		values.put(Payment.CREATED_DATE, d.getSerializedDate());
		// The insert goes to Payment.CONTENT_URI directly, not to the intent data URI.
		getContentResolver().insert(Payment.CONTENT_URI, values);
		updateWidget();
		if (paymentRevenueOrExpenditure == Utils.CREDIT) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.revenue_added),
					Toast.LENGTH_SHORT).show();
		} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.expenditure_added),
					Toast.LENGTH_SHORT).show();
			// The budget check runs only for expenditure, after the insert, with the ids just
			// saved.
			Utils.checkIsBudgetExceeded(getBaseContext(), accountId,
					categoryId, contactId);
		}
		return true;
	}

	/**
	 * Uses the same validation, contact resolution and value building as savePayment, but writes
	 * with update to the intent data URI plus paymentId. CREATED_DATE is written too. Returns
	 * false on the same invalid input.
	 */
	boolean updatePayment() {
		String contactname_ = contactName.getText().toString().trim();
		if (contactname_.length() == 0) {
			if (paymentRevenueOrExpenditure == Utils.CREDIT) {
				Toast.makeText(getBaseContext(),
						R.string.payer_name_empty, Toast.LENGTH_SHORT)
						.show();
			} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
				Toast.makeText(getBaseContext(), R.string.payee_name_empty,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		DateSerializer d = new DateSerializer();

		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, paymentRevenueOrExpenditure);
		values.put(Payment.ACCOUNT_ID, accountId);
		values.put(Payment.CATERGORY_ID, categoryId);

		String contact_name = contactName.getText().toString().trim();
		String[] contactArgs = { contact_name };
		String contactWHERE = "" + Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
		Cursor contactsCursor = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION, contactWHERE, contactArgs,
				Contact.DEFAULT_SORT_ORDER);

		if (contactsCursor.getCount() > 0) {
			contactsCursor.moveToFirst();
			contactId = contactsCursor.getLong(contactsCursor
					.getColumnIndex(BaseColumns._ID));
			contact_name = contactsCursor.getString(contactsCursor
					.getColumnIndex(Contact.CONTACT_NAME));
		} else {
			ContentValues contactValues = new ContentValues();
			contactValues.put(Contact.CONTACT_NAME, contactname_);
			getContentResolver().insert(Contact.CONTENT_URI, contactValues);
			contactsCursor = managedQuery(Contact.CONTENT_URI,
					ContactsList.PROJECTION, contactWHERE, contactArgs,
					Contact.DEFAULT_SORT_ORDER);
			contactsCursor.moveToFirst();
			contactId = contactsCursor.getLong(contactsCursor
					.getColumnIndex(BaseColumns._ID));
		}
		values.put(Payment.CONTACT_ID, contactId);
		values.put(Payment.CONTACT_NAME, contact_name);

		String amount_ = amount.getText().toString();
		if (amount_.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			amount_ = amount_.replace(decimalSeparator, ".");
			try {
				double amt = Double.parseDouble(amount_);
				if(amt <= 0)
				{
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
							.show();
					return false;
				}else
				values.put(Payment.AMOUNT, Preferences.getRoundOffAmount(amount_));
			} catch (Exception e) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}

		String payment_mode = paymentMode.getSelectedItem().toString();
		if (payment_mode.equals(resources.getString(R.string.cash)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		else if (payment_mode.equals(resources
				.getString(R.string.credit_card)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
		else if (payment_mode.equals(resources.getString(R.string.debit_card)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
		else if (payment_mode.equals(resources.getString(R.string.cheque)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
		else if (payment_mode.equals(resources
				.getString(R.string.online_transfer)))
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
		else
			values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);

		// get the string from payment status drop down and compare it with the
		// status sting list
		String payment_status = paymentStatus.getSelectedItem().toString();

		// check if the string matches with cleared, uncleared ... etc , if it
		// matches then put the corresponding status code, which is what gets
		// saved in the database
		if (payment_status.equals(resources.getString(R.string.cleared_status)))
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
		else if (payment_status.equals(resources
				.getString(R.string.uncleared_status)))
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
		else if (payment_status.equals(resources
				.getString(R.string.reconciled_status)))
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
		else if (payment_status.equals(resources
				.getString(R.string.void_status)))
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_VOID);
		else
			values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);

		DateSerializer paymentDate = new DateSerializer(year, month, day, 0, 0);
		values.put(Payment.PAYMENT_DATE, paymentDate.getSerializedDate());
		values.put(Payment.REFERENCE_NUMBER, referenceNo.getText().toString());
		values.put(Payment.DESCRIPTION, description.getText().toString());
		values.put(Payment.CREATED_DATE, d.getSerializedDate());

		if (paymentRevenueOrExpenditure == Utils.CREDIT) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.revenue_updated),
					Toast.LENGTH_SHORT).show();
		} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.expenditure_updated),
					Toast.LENGTH_SHORT).show();
		}

		// paymentId is appended as the last path segment; for example, id 42 targets that single
		// row under the data URI.
		Uri localUri = getIntent().getData();
		Uri paymentUri = ContentUris.withAppendedId(localUri, paymentId);
		getContentResolver().update(paymentUri, values, null, null);
		updateWidget();
		if (paymentRevenueOrExpenditure == Utils.CREDIT) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.revenue_updated),
					Toast.LENGTH_SHORT).show();
		} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.expenditure_updated),
					Toast.LENGTH_SHORT).show();
			// As in savePayment, only expenditure triggers the budget check, after the row is
			// written.
			Utils.checkIsBudgetExceeded(getBaseContext(), accountId,
					categoryId, contactId);
		}
		return true;
	}

	/**
	 * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to each widget provider with all of its
	 * current widget ids, so both kinds of widget redraw after a payment changes.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(),
								WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);

		Intent intent1 = new Intent(this, WidgetProvider2.class);
		intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids1 = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(),
								WidgetProvider2.class));
		intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids1);
		sendBroadcast(intent1);
	}
	@Override
    protected void onResume() {
    	// Runs on every resume but does work only after the add-contact button was used. Then the
    	// contact names are queried again and the autocomplete adapter is replaced.
    	super.onResume();
    	
    	
    	if(isAddContactClicked == false)
    	{
    		return;
    	}
    	
    	Cursor contacts = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION, null, null,
				Contact.DEFAULT_SORT_ORDER);

		// If contact cursor exists(there are atleast one contact)
		if (contacts.getCount() > 0) {

			ArrayList<String> contactNames = new ArrayList<String>();
			contacts.moveToFirst();
			for (int i = 0; i < contacts.getCount(); i++) {
				contactNames.add(contacts.getString(contacts
						.getColumnIndex(Contact.CONTACT_NAME)));
				contacts.moveToNext();
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.autocomplete_item, contactNames);

			contactName.setAdapter(adapter);
		}
     }
	
	/**
	 * Builds the focusable popup whose ListView shows popUpContents through dogsAdapter and sends
	 * taps to this activity's onItemClick. popUpContents must be set before this is called.
	 */
	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewDogs = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewDogs.setAdapter(dogsAdapter(popUpContents));

		// Turns off the ListView's scrolling cache for the popup list.
		listViewDogs.setScrollingCacheEnabled(false);
		// set the item click listener
		listViewDogs.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		// Width is 160 passed through Utils.GetDipsFromPixel; height wraps the list.
		popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}

	
	/**
	 * Adapter that builds a new white TextView for every row, showing the text before '::' and
	 * tagging the view with the part after it. Each entry must contain '::', or itemArr[1] is out
	 * of range.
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
				TextView listItem = new TextView(AddPayment.this);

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
	 * Handles taps in the popup list. The view is the TextView from dogsAdapter, created with this
	 * activity as its context, so the cast returns this activity. The tag is parsed back to a
	 * resource id; delete removes the payment at the data URI plus paymentId and finishes.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long l) {

		AddPayment activity = (AddPayment) view.getContext();

		Animation animation = AnimationUtils.loadAnimation(
				view.getContext(),
				android.R.anim.fade_in);
		// The fade-in is cut to 10 ms, a brief flash before the popup closes.
		animation.setDuration(10);
		view.startAnimation(animation);
		
		// dismiss the pop up
		activity.popupWindowDogs.dismiss();

		String idStr = view.getTag().toString();
		int id = Integer.parseInt(idStr);
		switch (id) {

		case R.string.menu_delete:
			// user selects delete which deletes this payment
			Uri paymentToBeDeleted = ContentUris.withAppendedId(getIntent()
					.getData(), paymentId);
			getContentResolver().delete(paymentToBeDeleted, null, null);
			finish(); // closes this activity

			break;
		}
	}
	

}
