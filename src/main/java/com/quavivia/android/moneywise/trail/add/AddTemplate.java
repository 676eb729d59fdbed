/*
 * Creates, edits, duplicates or deletes one saved payment template row through a content provider,
 * using the shared add_payment layout. onCreate fills the form in layers: defaults first (the
 * first account in sort order, today's date, no category), then the stored template when the
 * intent carries its _ID, then any single-field extras, so a later layer overrides an earlier one.
 * The account, category and contact pickers are dialogs over managed cursors that write the chosen
 * row into the shared fields accountId, categoryId and contactId, and the calculator hands an
 * amount back through onActivityResult. saveTemplate and updateTemplate validate the form, resolve
 * or create the contact by name, map the spinner labels to stored codes and then insert or update;
 * is_update chooses between them, and paymentId names the row that update and delete act on.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.quavivia.android.moneywise.trail.db.Template;
import com.quavivia.android.moneywise.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnItemClickListener so that the list inside the delete popup built by
 * popupWindowDogs() calls back into this activity's onItemClick.
 */
public class AddTemplate extends Activity implements OnItemClickListener {

	private Resources resources;
	Context context;
	/**
	 * Id of the selected account. onCreate sets it from the first account row; a loaded template,
	 * an ACCOUNT_ID extra or the accounts dialog replace it; both save paths write it unchanged.
	 */
	long accountId;
	ImageView accountIcon;
	TextView accountName;
	TextView contact_textview;
	AutoCompleteTextView contactName;
	ImageView contactIcon;
	/**
	 * Starts at 0. Both save paths always overwrite it by looking up the typed contact name, so an
	 * id picked from the dialog is kept only while the name text still matches that contact.
	 */
	long contactId = 0;
	TextView categoryName;
	ImageView categoryIcon;
	/**
	 * Left at Java's default of 0 while the label shows no_category; it is saved as it is when the
	 * user picks no category.
	 */
	long categoryId;
	EditText amount;
	ImageView amountIcon;
	TextView date;
	ImageView dateIcon;
	Spinner paymentMode;
	EditText referenceNo;
	Spinner paymentStatus;
	EditText description;
	Button save;
	Button cancel;
	Button saveandnew;

	Button template;
	Cursor allContactsCursor;
	Cursor allCategoriesCursor;
	Cursor allAccountsCursor;
	long time;

	/**
	 * True only when onCreate found a stored template row. It selects updateTemplate over
	 * saveTemplate, keeps the delete menu item visible and enables the "more" popup; saveandnew
	 * clears it to turn an edit into a duplicate.
	 */
	boolean is_update = false;
	/**
	 * Once set it is never cleared, so every later onResume rebuilds the contact autocomplete
	 * list.
	 */
	boolean isAddContactClicked = false;
	PopupWindow popupWindowDogs;
	/**
	 * Each entry has the form "label::resourceId"; dogsAdapter splits it into the shown text and
	 * the view tag.
	 */
	String[] popUpContents;
	/**
	 * _ID of the loaded template, appended to the intent's data Uri for update and delete.
	 */
	long paymentId = 0;

	/**
	 * The default locale's decimal separator as a one-character string. For example, where it is
	 * "," the stored amount "12.50" is shown as "12,50", and typed text is turned back to dot form
	 * before parsing.
	 */
	String decimalSeparator = "";

	/**
	 * Month is zero-based, as Calendar and DatePicker supply it; only updateDate adds one, for
	 * display.
	 */
	int year;
	int month;
	int day;

	/**
	 * Builds the form in a fixed order: widgets and spinners, then defaults, then the stored
	 * template, then the individual extras, then the button handlers. Because each later step
	 * overwrites the same fields, an extra wins over the stored template, and the template wins
	 * over the defaults.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_payment);

		Intent i = getIntent();
		// The template query, update and delete all build on getIntent().getData(), so a missing
		// Uri is set to Template.CONTENT_URI before any of them run.
		if (i.getData() == null) {
			i.setData(Template.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.templates);

		context = this;
		resources = getResources();

		Button btnStyle = (Button) findViewById(R.id.style);
		// The back button is shown only when the preference asks for it; otherwise it is removed
		// from the layout.
		if (Preferences.getIsShownBackButton(context)) {
			btnStyle.setBackgroundResource(R.drawable.back);
			btnStyle.setVisibility(View.VISIBLE);

			btnStyle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		} else {
			btnStyle.setVisibility(View.GONE);
		}

		decimalSeparator = Character.toString(new DecimalFormatSymbols().getDecimalSeparator());

		accountName = (TextView) findViewById(R.id.account_name);
		accountIcon = (ImageView) findViewById(R.id.account_icon);
		contact_textview = (TextView) findViewById(R.id.contact_name_textview);
		contactName = (AutoCompleteTextView) findViewById(R.id.contact_name);
		contactIcon = (ImageView) findViewById(R.id.contact_icon);
		categoryName = (TextView) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		amountIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});

		date = (TextView) findViewById(R.id.date);
		dateIcon = (ImageView) findViewById(R.id.date_icon);
		referenceNo = (EditText) findViewById(R.id.reference_no);
		description = (EditText) findViewById(R.id.description);
		contact_textview.setText(R.string.name);
		paymentMode = (Spinner) findViewById(R.id.mode);
		// The insertion order fixes the spinner indexes used below: 0 cash, 1 credit card, 2 debit
		// card, 3 cheque, 4 online transfer. Reordering this list means changing every
		// setSelection mapping to match.
		ArrayList<String> usersList = new ArrayList<String>();


		usersList.add(resources.getString(R.string.cash));
		usersList.add(resources.getString(R.string.credit_card)); 
		usersList.add(resources.getString(R.string.debit_card)); 
		usersList.add(resources.getString(R.string.cheque));
		usersList.add(resources.getString(R.string.online_transfer));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, usersList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentMode.setAdapter(dataAdapter);

		paymentStatus = (Spinner) findViewById(R.id.status);

		// Index order for the status spinner: 0 cleared, 1 uncleared, 2 reconciled, 3 void, which
		// the setSelection mappings below rely on.
		ArrayList<String> usersList1 = new ArrayList<String>();
		usersList1.add(resources.getString(R.string.cleared_status));
		usersList1.add(resources.getString(R.string.uncleared_status));
		usersList1.add(resources.getString(R.string.reconciled_status));
		usersList1.add(resources.getString(R.string.void_status));

		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item, usersList1);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentStatus.setAdapter(dataAdapter1);

		// " LIMIT 1 " is appended to the sort clause, so the default account is the first row in
		// Account.DEFAULT_SORT_ORDER. getLong runs right after moveToFirst, so at least one
		// account row must exist here.
		Cursor c = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER + " LIMIT 1 ");
		c.moveToFirst();
		accountId = c.getLong(c.getColumnIndex(Account._ID));
		accountName.setText(c.getString(c.getColumnIndex(Account.ACCOUNT_NAME)));

		accountName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAccountsList();
			}
		});

		accountIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAccountsList();
			}
		});

		// Fills the contact autocomplete with every contact name in sort order; with no contacts
		// the field gets no adapter at all.
		Cursor c1 = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, null, null, Contact.DEFAULT_SORT_ORDER);

		if (c1.getCount() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			c1.moveToFirst();
			for (int n = 0; n < c1.getCount(); n++) {
				list.add(c1.getString(c1.getColumnIndex(Contact.CONTACT_NAME)));
				c1.moveToNext();
			}
			ArrayAdapter<String> autocompleteadapter = new ArrayAdapter<String>(this, R.layout.autocomplete_item, list);
			contactName.setAdapter(autocompleteadapter);
		}

		categoryName.setText(R.string.no_category);
		categoryName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});

		categoryIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});

		contactIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactsList();
			}
		});

		// Today's date is the default, later replaced by a stored template date or a PAYMENT_DATE
		// extra.
		Calendar c2 = Calendar.getInstance();
		year = c2.get(Calendar.YEAR);
		month = c2.get(Calendar.MONTH);
		day = c2.get(Calendar.DAY_OF_MONTH);
		updateDate();

		date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker opens at the date held in the fields, so it always starts at the date
				// currently shown.
				DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, year, month, day);
				dialog.show();
			}
		});

		dateIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, year, month, day);
				dialog.show();
			}
		});

		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		saveandnew = (Button) findViewById(R.id.saveandnew);
		template = (Button) findViewById(R.id.template);

		// The template button is hidden because this screen already edits a template.
		template.setVisibility(View.GONE);

		if (i.hasExtra(Template._ID)) {
			// The id arrives as a String extra and is passed as a selection argument against the
			// intent's data Uri.
			String id = getIntent().getStringExtra(Template._ID);
			String[] projection = { Template._ID, Template.ACCOUNT_ID, Template.CATERGORY_ID, Template.CONTACT_ID, Template.CONTACT_NAME, Template.AMOUNT,
					Template.PAYMENT_MODE, Template.REFERENCE_NUMBER, Template.IS_REMINDER, Template.BILL_IMAGE, Template.DESCRIPTION, Template.STATUS,
					Template.PAYMENT_DATE };
			String selection = Template._ID + " = ?";
			Cursor records = managedQuery(getIntent().getData(), projection, selection, new String[] { id }, Template.DEFAULT_SORT_ORDER);
			if (records.getCount() > 0) {
				records.moveToFirst();
				// Edit mode starts only when the row exists; an unknown id leaves the form in add
				// mode with its defaults.
				is_update = true;
				paymentId = records.getLong(records.getColumnIndex(Template._ID));

				accountId = records.getLong(records.getColumnIndex(Template.ACCOUNT_ID));
				// If the template's account no longer exists, accountId still holds the stored
				// value while the label keeps the default account's name.
				String selectionid = Account._ID + "=" + accountId;
				Cursor c3 = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, selectionid, null, Account.DEFAULT_SORT_ORDER);
				if (c3.getCount() > 0) {
					c3.moveToFirst();
					accountName.setText(c3.getString(c3.getColumnIndex(Account.ACCOUNT_NAME)));
				}

				categoryId = records.getLong(records.getColumnIndex(Template.CATERGORY_ID));
				String selectionid1 = Category._ID + "=" + categoryId;
				Cursor c4 = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, selectionid1, null, Category.DEFAULT_SORT_ORDER);
				if (c4.getCount() > 0) {
					c4.moveToFirst();
					categoryName.setText(c4.getString(c4.getColumnIndex(Category.CATERGORY_NAME)));

				}

				contactId = records.getLong(records.getColumnIndex(Template.CONTACT_ID));
				contactName.setText(records.getString(records.getColumnIndex(Template.CONTACT_NAME)));
				// The amount is read as a double, turned into text, passed through
				// Preferences.getRoundOffAmount, and shown with the locale separator; for example
				// 12.5 becomes "12.5" and, in a comma locale, is shown with "," instead of ".".
				String message = "" + records.getDouble(records.getColumnIndex(Template.AMOUNT));
				amount.setText(Preferences.getRoundOffAmount(message).replace(".", decimalSeparator));

				// Maps the stored mode code to a spinner index; a code matching none of the five
				// leaves the spinner at index 0.
				int paymenetmode = records.getInt(records.getColumnIndex(Template.PAYMENT_MODE));

				if (paymenetmode == Utils.PAYMENT_MODE_CASH)
					paymentMode.setSelection(0);
				else if (paymenetmode == Utils.PAYMENT_MODE_CREDIT_CARD)
					paymentMode.setSelection(1);
				else if (paymenetmode == Utils.PAYMENT_MODE_DEBIT_CARD)
					paymentMode.setSelection(2);
				else if (paymenetmode == Utils.PAYMENT_MODE_CHEQUE)
					paymentMode.setSelection(3);
				else if (paymenetmode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER)
					paymentMode.setSelection(4);

				int paymentstatus = records.getInt(records.getColumnIndex(Template.STATUS));

				if (paymentstatus == Utils.PAYMENT_STATUS_CLEARED)
					paymentStatus.setSelection(0);
				else if (paymentstatus == Utils.PAYMENT_STATUS_UNCLEARED)
					paymentStatus.setSelection(1);
				else if (paymentstatus == Utils.PAYMENT_STATUS_RECONCILED)
					paymentStatus.setSelection(2);
				else if (paymentstatus == Utils.PAYMENT_STATUS_VOID)
					paymentStatus.setSelection(3);

				String paymentrefno = records.getString(records.getColumnIndex(Template.REFERENCE_NUMBER));
				referenceNo.setText(paymentrefno);

				String desc = records.getString(records.getColumnIndex(Template.DESCRIPTION));
				description.setText(desc);

				long paymentdate = records.getLong(records.getColumnIndex(Template.PAYMENT_DATE));
				// DateSerializer splits the stored long into year, month and day; month is used as
				// zero-based, the same as in onDateSet and in the save paths.
				DateSerializer produceDate = new DateSerializer(paymentdate);
				year = produceDate.getYear();
				month = produceDate.getMonth();
				day = produceDate.getDay();
				updateDate();
				// In edit mode the buttons read Update and Duplicate; saveandnew's handler relies
				// on this to switch back to add mode.
				save.setText(resources.getString(R.string.update));
				saveandnew.setText(resources.getString(R.string.duplicate));
			}
		}

		// Each extra below arrives as a String and is applied after the stored template, so it
		// overrides the template's value for that one field.
		if (i.hasExtra(Template.ACCOUNT_ID)) {

			String selectionid = Account._ID + "=?";
			Cursor c3 = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, selectionid,
					new String[] { getIntent().getStringExtra(Template.ACCOUNT_ID) }, Account.DEFAULT_SORT_ORDER);
			if (c3.getCount() > 0) {
				c3.moveToFirst();
				accountName.setText(c3.getString(c3.getColumnIndex(Account.ACCOUNT_NAME)));
				accountId = c3.getLong(c3.getColumnIndex(Account._ID));
			}
		}

		if (i.hasExtra(Template.CONTACT_ID)) {

			String selectionid = Contact._ID + "=?";
			Cursor c4 = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, selectionid,
					new String[] { getIntent().getStringExtra(Template.CONTACT_ID) }, Contact.DEFAULT_SORT_ORDER);
			if (c4.getCount() > 0) {
				c4.moveToFirst();
				contactName.setText(c4.getString(c4.getColumnIndex(Contact.CONTACT_NAME)));
				contactId = c4.getLong(c4.getColumnIndex(Contact._ID));
			}
		}

		if (i.hasExtra(Template.CATERGORY_ID)) {

			String selectionid = Category._ID + "=?";
			Cursor c5 = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, selectionid,
					new String[] { getIntent().getStringExtra(Template.CATERGORY_ID) }, Category.DEFAULT_SORT_ORDER);
			if (c5.getCount() > 0) {
				c5.moveToFirst();
				categoryName.setText(c5.getString(c5.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = c5.getLong(c5.getColumnIndex(Category._ID));
			}
		}

		if (i.hasExtra(Template.AMOUNT)) {

			String amountstring = i.getStringExtra(Template.AMOUNT);
			// The extra's locale separator is turned into a dot before the text is shown; the save
			// paths accept either form, because they convert the locale separator to a dot again.
			amount.setText(amountstring.replace(decimalSeparator, "."));
		}

		if (i.hasExtra(Template.PAYMENT_MODE)) {

			// A non-numeric extra is ignored by the empty catch, leaving the earlier selection in
			// place.
			try {
				String pmode = i.getStringExtra(Template.PAYMENT_MODE);
				int paymenetmode = Integer.parseInt(pmode);

				if (paymenetmode == Utils.PAYMENT_MODE_CASH)
					paymentMode.setSelection(0);
				else if (paymenetmode == Utils.PAYMENT_MODE_CREDIT_CARD)
					paymentMode.setSelection(1);
				else if (paymenetmode == Utils.PAYMENT_MODE_DEBIT_CARD)
					paymentMode.setSelection(2);
				else if (paymenetmode == Utils.PAYMENT_MODE_CHEQUE)
					paymentMode.setSelection(3);
				else if (paymenetmode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER)
					paymentMode.setSelection(4);

			} catch (NumberFormatException e) {
			}
		}

		if (i.hasExtra(Template.STATUS)) {

			try {
				String status = i.getStringExtra(Template.STATUS);
				int paymentstatus = Integer.parseInt(status);
				if (paymentstatus == Utils.PAYMENT_STATUS_CLEARED)
					paymentStatus.setSelection(0);
				else if (paymentstatus == Utils.PAYMENT_STATUS_UNCLEARED)
					paymentStatus.setSelection(1);
				else if (paymentstatus == Utils.PAYMENT_STATUS_RECONCILED)
					paymentStatus.setSelection(2);
				else if (paymentstatus == Utils.PAYMENT_STATUS_VOID)
					paymentStatus.setSelection(3);

			} catch (NumberFormatException e) {
			}
		}

		// The date extra is the serialized long written as text; unparsable text keeps the earlier
		// date.
		if (i.hasExtra(Template.PAYMENT_DATE)) {

			try {
				long d = Long.parseLong(i.getStringExtra(Template.PAYMENT_DATE));
				DateSerializer produceDate = new DateSerializer(d);
				year = produceDate.getYear();
				month = produceDate.getMonth();
				day = produceDate.getDay();
				updateDate();

			} catch (NumberFormatException e) {
			}
		}

		if (i.hasExtra(Template.REFERENCE_NUMBER)) {

			String refno = i.getStringExtra(Template.REFERENCE_NUMBER);
			referenceNo.setText(refno);

		}

		if (i.hasExtra(Template.DESCRIPTION)) {

			String desc = i.getStringExtra(Template.DESCRIPTION);
			description.setText(desc);

		}

		// The activity closes only when the save path returns true, so a failed validation keeps
		// the form open with its toast.
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (is_update) {
					if (updateTemplate())
						finish();
				} else {
					if (saveTemplate())
						finish();
				}

			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		// In edit mode this saves nothing: it switches to add mode so that the next Save inserts
		// the loaded values as a new row. In add mode it saves, then starts a fresh AddTemplate
		// with no extras.
		saveandnew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (is_update) {
					is_update = false;
					save.setText(R.string.save);
					saveandnew.setText(R.string.saveandnew);
				} else {
					if (saveTemplate()) {
						finish();
						Intent intent = new Intent(getBaseContext(), AddTemplate.class);
						startActivity(intent);
					}
				}
			}
		});

		// The popup exists only in edit mode. The entry's tag is the integer value of
		// R.string.menu_delete, which onItemClick parses back to choose its action.
		if (is_update) {

			List<String> list = new ArrayList<String>();
			String str1 = getString(R.string.menu_delete) + "::" + R.string.menu_delete;
			list.add(str1);
			popUpContents = new String[list.size()];
			list.toArray(popUpContents);

			popupWindowDogs = popupWindowDogs();

			Button info = (Button) findViewById(R.id.more);
			info.setVisibility(View.VISIBLE);
			info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Shown under the "more" button, offset by -1 and 5 pixels.
					popupWindowDogs.showAsDropDown(v, -1, 5);
				}
			});
		}

	}

	/**
	 * Adds one because the fields hold a zero-based month; for example month 0 with day 15 is
	 * passed to the formatter as month 1, day 15.
	 */
	private void updateDate() {
		String date_string = Preferences.getFormattedDate(context, year, month + 1, day);
		date.setText(date_string);
	}

	/**
	 * Passes the current amount in dot form under Payment.AMOUNT, along with CALC_FROM_PAYMENT set
	 * to 1. An empty amount is not sent, so the calculator starts with no value.
	 */
	private void showCalculator() {
		Intent calcIntent = new Intent(context, Calculator.class);
		calcIntent.putExtra(Utils.CALC_FROM_PAYMENT, 1);

		if (amount.getText().toString().length() > 0) {
			calcIntent.putExtra(Payment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
		}

		startActivityForResult(calcIntent, Utils.CALC_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1888 is the calculator request, 1889 its result code
		if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
			Object obj = data.getExtras().get("value");
			String numberStr = (String) obj;
			// The calculator returns the number in dot form under "value"; it is shown with the
			// locale separator, so "7.25" becomes "7,25" where the separator is a comma.
			amount.setText(numberStr.replace(".", decimalSeparator));
		}
	}

	/**
	 * Rebuilt every time the menu is about to show: it clears the menu, inflates the payment
	 * options, adds the alternative actions offered for the data Uri under NotesList, and hides
	 * delete unless a stored template is loaded.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.payment_options_menu, menu);
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, NotesList.class), null, intent, 0, null);
		if (!is_update) {
			MenuItem item = menu.findItem(R.id.menu_delete);
			item.setEnabled(false);
			item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_cancel: {
			finish();
			return true;
		}

		case R.id.menu_delete: {
			// Deletes the template whose _ID is paymentId under the data Uri, the same action as
			// the popup's delete entry.
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
			getContentResolver().delete(uri, null, null);
			finish();
			return true;
		}

		case R.id.menu_save: {
			// Same dispatch as the Save button: finish only after a successful update or insert.
			if (is_update) {
				if (updateTemplate())
					finish();
			} else {
				if (saveTemplate())
					finish();
			}
			return true;
		}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the picked date in the fields that the save paths and later picker dialogs read, then
	 * refreshes the label.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth) {
			year = year1;
			month = monthOfYear;
			day = dayOfMonth;

			DateSerializer dateTime = new DateSerializer(view);
			time = dateTime.getSerializedDate();

			updateDate();
		}
	};

	/**
	 * Shows every contact in a dialog list backed by a fresh managed cursor kept in
	 * allContactsCursor. A tap writes the chosen name and id into the form, and the add button
	 * opens AddContact.
	 */
	protected void showContactsList() {

		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setView(alertView);

		final Dialog dialog = alertDialog.create();

		Button btnStyle = (Button) alertView.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			btnStyle.setBackgroundResource(R.drawable.back);
			btnStyle.setVisibility(View.VISIBLE);
			btnStyle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

		} else {
			btnStyle.setVisibility(View.GONE);
		}

		ListView listview = (ListView) alertView.findViewById(android.R.id.list);
		String[] from = new String[] { Contact.CONTACT_NAME };

		allContactsCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, null, null, Contact.DEFAULT_SORT_ORDER);
		allContactsCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapterContactList(this, R.layout.list_item, allContactsCursor, from, new int[] { android.R.id.text1,
				android.R.id.text2 });
		listview.setAdapter(adapter);

		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listview.setDividerHeight(Utils.getDipsFromPixel(8, context));

		listview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Scans the cursor from the first row for the _ID the adapter reported as the item
				// id; on a match it fills the name, keeps the id and moves focus to the amount
				// field. With no match the dialog simply closes.
				allContactsCursor.moveToFirst();
				for (int i = 0; i < allContactsCursor.getCount(); i++) {
					long _id = allContactsCursor.getLong(allContactsCursor.getColumnIndex(Contact._ID));
					if (id == _id) {
						String name = allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME));
						contactName.setText(name);
						contactId = _id;
						amount.requestFocus();
						break;

					}
					allContactsCursor.moveToNext();
				}
				dialog.dismiss();
			}
		});

		TextView title = (TextView) alertView.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.contact);

		Button addButton = (Button) alertView.findViewById(R.id.add_to_list);
		addButton.setText(R.string.add_contact);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks that a contact may be added, so onResume rebuilds the autocomplete list
				// when this activity returns.
				isAddContactClicked = true;
				Intent intent = new Intent(context, AddContact.class);
				startActivity(intent);
			}
		});
		adapter.notifyDataSetChanged();
		dialog.show();

	}

	/**
	 * Same pattern as showContactsList over all categories; a tap sets categoryName and
	 * categoryId. The add button opens AddCategory without setting any refresh flag.
	 */
	protected void showCategoriesList() {

		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setView(alertView);

		final Dialog dialog = alertDialog.create();

		Button btnStyle = (Button) alertView.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			btnStyle.setBackgroundResource(R.drawable.back);
			btnStyle.setVisibility(View.VISIBLE);
			btnStyle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

		} else {
			btnStyle.setVisibility(View.GONE);
		}

		ListView listview = (ListView) alertView.findViewById(android.R.id.list);
		String[] from = new String[] { Category.CATERGORY_NAME };
		allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, allCategoriesCursor, from, new int[] { android.R.id.text1,
				android.R.id.text2 });
		listview.setAdapter(adapter);
		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listview.setDividerHeight(Utils.getDipsFromPixel(8, context));
		listview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Linear scan matching the tapped item's id against each row's _ID, then the
				// dialog closes whether or not a row matched.
				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long _id = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex(Category._ID));
					if (id == _id) {
						String name = allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME));
						categoryName.setText(name);
						categoryId = _id;
						break;

					}
					allCategoriesCursor.moveToNext();
				}

				dialog.dismiss();
			}
		});

		TextView title = (TextView) alertView.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.category);

		Button addButton = (Button) alertView.findViewById(R.id.add_to_list);
		addButton.setText(R.string.add_category);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, AddCategory.class);
				startActivity(intent);
			}
		});
		adapter.notifyDataSetChanged();
		dialog.show();

	}

	/**
	 * Same pattern over all accounts; a tap replaces accountName and accountId, and the add button
	 * opens AddAccount.
	 */
	protected void showAccountsList() {

		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setView(alertView);

		final Dialog dialog = alertDialog.create();

		Button btnStyle = (Button) alertView.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			btnStyle.setBackgroundResource(R.drawable.back);
			btnStyle.setVisibility(View.VISIBLE);
			btnStyle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

		} else {
			btnStyle.setVisibility(View.GONE);
		}

		ListView listview = (ListView) alertView.findViewById(android.R.id.list);
		String[] from = new String[] { Account.ACCOUNT_NAME };
		allAccountsCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER);
		allAccountsCursor.moveToFirst();

		SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList(this, R.layout.list_item, allAccountsCursor, from,
				new int[] { android.R.id.text1, android.R.id.text2 });
		listview.setAdapter(adapter);

		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listview.setDividerHeight(Utils.getDipsFromPixel(8, context));
		listview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				allAccountsCursor.moveToFirst();
				for (int i = 0; i < allAccountsCursor.getCount(); i++) {
					long _id = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex(Account._ID));
					if (id == _id) {
						String name = allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME));
						accountName.setText(name);
						accountId = _id;
						break;

					}
					allAccountsCursor.moveToNext();
				}

				dialog.dismiss();
			}
		});

		TextView title = (TextView) alertView.findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.accounts);

		Button addButton = (Button) alertView.findViewById(R.id.add_to_list);
		addButton.setText(R.string.add_account);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, AddAccount.class);
				startActivity(intent);
			}
		});
		adapter.notifyDataSetChanged();
		dialog.show();

	}

	/**
	 * Checks run in order: contact name, contact resolution, amount, then the spinner codes and
	 * the date, then the insert. It returns false after showing a toast at the first failed check
	 * and true after the insert; callers finish only on true.
	 */
	boolean saveTemplate() {

		String name = contactName.getText().toString().trim();

		if (name.length() == 0) {

			Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
			return false;
		}

		// Captures the current time, which is stored as CREATED_DATE.
		DateSerializer dateTime = new DateSerializer();

		// save the template to the database
		ContentValues values = new ContentValues();
		values.put(Template.ACCOUNT_ID, accountId);

		values.put(Template.CATERGORY_ID, categoryId);

		boolean is_contact_found = false;
		String a = contactName.getText().toString().trim();
		// The name is passed as an argument and compared with the whole stored name, ignoring
		// ASCII case.
		String[] contactArgs = { a };

		String aselection = Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
		Cursor d = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, aselection, contactArgs, Contact.DEFAULT_SORT_ORDER);

		// On a match the id and the stored spelling of the existing contact are used, so the
		// template keeps the contact row's name, not the typed text.
		if (d.getCount() > 0) {
			is_contact_found = true;
			d.moveToFirst();
			contactId = d.getLong(d.getColumnIndex(Contact._ID));
			a = d.getString(d.getColumnIndex(Contact.CONTACT_NAME));
		}
		// With no match, a contact is inserted under the typed name, and the same selection is run
		// again to read the new row's id.
		if (!is_contact_found) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(Contact.CONTACT_NAME, name);

			// create the contact record in the database
			getContentResolver().insert(Contact.CONTENT_URI, contentValues);

			// look up the id of the contact just created
			Cursor e = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, aselection, contactArgs, Contact.DEFAULT_SORT_ORDER);
			e.moveToFirst();

			contactId = e.getLong(e.getColumnIndex(Contact._ID));

		}

		values.put(Template.CONTACT_ID, contactId);

		values.put(Template.CONTACT_NAME, a);
		String amountStr = amount.getText().toString();
		// Rejects blank text, then parses the dot form and rejects values of zero or below; any
		// parse error gives the same invalid_amount toast. For example "12,50" in a comma locale
		// becomes "12.50", parses to 12.5, and is stored as the text returned by
		// getRoundOffAmount.
		if (amountStr.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		}

		amountStr = amountStr.replace(decimalSeparator, ".");
		try {
			double a1 = Double.parseDouble(amountStr);
			if (a1 <= 0) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			}
			values.put(Template.AMOUNT, Preferences.getRoundOffAmount(amountStr));
		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
			return false;
		}

		// Maps the displayed label back to a stored code by comparing it with the same string
		// resources the spinner was built from; a label matching none of them is stored as cash.
		String pmode = paymentMode.getSelectedItem().toString();

		if (pmode.equals(resources.getString(R.string.cash)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		else if (pmode.equals(resources.getString(R.string.credit_card)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
		else if (pmode.equals(resources.getString(R.string.debit_card)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
		else if (pmode.equals(resources.getString(R.string.cheque)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
		else if (pmode.equals(resources.getString(R.string.online_transfer)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
		else
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);

		// Same label-to-code mapping for status, with cleared as the fallback.
		String pstatus = paymentStatus.getSelectedItem().toString();

		if (pstatus.equals(resources.getString(R.string.cleared_status)))
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);

		else if (pstatus.equals(resources.getString(R.string.uncleared_status)))
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
		else if (pstatus.equals(resources.getString(R.string.reconciled_status)))
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
		else if (pstatus.equals(resources.getString(R.string.void_status)))
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_VOID);
		else
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);

		// The payment date is serialized at 00:00 of the chosen day; month stays zero-based, as in
		// the fields.
		DateSerializer dateTime1 = new DateSerializer(year, month, day, 0, 0);
		long date = dateTime1.getSerializedDate();

		values.put(Template.PAYMENT_DATE, date);
		values.put(Template.REFERENCE_NUMBER, referenceNo.getText().toString());
		values.put(Template.DESCRIPTION, description.getText().toString());
		values.put(Template.CREATED_DATE, dateTime.getSerializedDate());

		// create the template record in the database
		getContentResolver().insert(Template.CONTENT_URI, values);

		Toast.makeText(getBaseContext(), resources.getString(R.string.template_added), Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Runs the same checks and contact resolution as saveTemplate, then updates the row paymentId
	 * under the data Uri. CREATED_DATE is rewritten with the current time on every update.
	 */
	boolean updateTemplate() {

		String name = contactName.getText().toString().trim();

		if (name.length() == 0) {

			Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
			return false;
		}

		DateSerializer dateTime = new DateSerializer();

		// save the template to the database
		ContentValues values = new ContentValues();
		values.put(Template.ACCOUNT_ID, accountId);

		values.put(Template.CATERGORY_ID, categoryId);

		boolean is_contact_found = false;
		String a = contactName.getText().toString().trim();
		String[] contactArgs = { a };

		String aselection = Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
		Cursor d = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, aselection, contactArgs, Contact.DEFAULT_SORT_ORDER);

		if (d.getCount() > 0) {
			is_contact_found = true;
			d.moveToFirst();
			contactId = d.getLong(d.getColumnIndex(Contact._ID));
			a = d.getString(d.getColumnIndex(Contact.CONTACT_NAME));
		}
		if (!is_contact_found) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(Contact.CONTACT_NAME, name);

			// create the contact record in the database
			getContentResolver().insert(Contact.CONTENT_URI, contentValues);

			// look up the id of the contact just created
			Cursor e = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, aselection, contactArgs, Contact.DEFAULT_SORT_ORDER);
			e.moveToFirst();

			contactId = e.getLong(e.getColumnIndex(Contact._ID));

		}

		values.put(Template.CONTACT_ID, contactId);

		values.put(Template.CONTACT_NAME, a);
		String amountStr = amount.getText().toString();
		if (amountStr.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		}

		amountStr = amountStr.replace(decimalSeparator, ".");
		try {
			double a1 = Double.parseDouble(amountStr);
			if (a1 <= 0) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			}
			values.put(Template.AMOUNT, Preferences.getRoundOffAmount(amountStr));
		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
			return false;
		}

		String pmode = paymentMode.getSelectedItem().toString();

		if (pmode.equals(resources.getString(R.string.cash)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		else if (pmode.equals(resources.getString(R.string.credit_card)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
		else if (pmode.equals(resources.getString(R.string.debit_card)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
		else if (pmode.equals(resources.getString(R.string.cheque)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
		else if (pmode.equals(resources.getString(R.string.online_transfer)))
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
		else
			values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);

		String pstatus = paymentStatus.getSelectedItem().toString();
		if (pstatus.equals(resources.getString(R.string.cleared_status)))
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
		else if (pstatus.equals(resources.getString(R.string.uncleared_status)))
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
		else if (pstatus.equals(resources.getString(R.string.reconciled_status)))
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
		else if (pstatus.equals(resources.getString(R.string.void_status)))
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_VOID);
		else
			values.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);

		DateSerializer dateTime1 = new DateSerializer(year, month, day, 0, 0);
		long date = dateTime1.getSerializedDate();

		values.put(Template.PAYMENT_DATE, date);
		values.put(Template.REFERENCE_NUMBER, referenceNo.getText().toString());
		values.put(Template.DESCRIPTION, description.getText().toString());
		values.put(Template.CREATED_DATE, dateTime.getSerializedDate());

		Toast.makeText(getBaseContext(), resources.getString(R.string.template_updated), Toast.LENGTH_SHORT).show();

		// The row updated here is the same paymentId row that delete removes.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
		getContentResolver().update(uri, values, null, null);

		return true;
	}

	/**
	 * Rebuilds the contact autocomplete from all contacts whenever the add-contact flag has been
	 * set, so names added in AddContact can be suggested.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isAddContactClicked) {
			Cursor c1 = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, null, null, Contact.DEFAULT_SORT_ORDER);

			if (c1.getCount() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				c1.moveToFirst();
				for (int n = 0; n < c1.getCount(); n++) {
					list.add(c1.getString(c1.getColumnIndex(Contact.CONTACT_NAME)));
					c1.moveToNext();
				}
				ArrayAdapter<String> autocompleteadapter = new ArrayAdapter<String>(this, R.layout.autocomplete_item, list);
				contactName.setAdapter(autocompleteadapter);
			}
		}

	}

	/**
	 * Builds a focusable popup whose only content is a list over popUpContents, so popUpContents
	 * must be filled before this runs. Taps on its items go to this activity's onItemClick.
	 */
	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewDogs = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewDogs.setAdapter(dogsAdapter(popUpContents));

		// Turns off the list's scrolling cache.
		listViewDogs.setScrollingCacheEnabled(false);
		// set the item click listener
		listViewDogs.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		// Width is 160 converted through Utils.GetDipsFromPixel; height wraps the list's content.
		popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}

	/**
	 * Every entry must contain "::", because array[1] is read without a check. Each row builds a
	 * new white, 20-size TextView carrying the part after "::" as its tag and ignores convertView.
	 */
	private ArrayAdapter<String> dogsAdapter(String[] dogsArray) {

		ArrayAdapter<String> dogsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dogsArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting up the text and the tag
				String[] array = getItem(position).split("::");
				String text = array[0];
				String tag = array[1];

				TextView listItem = new TextView(AddTemplate.this);

				listItem.setText(text);
				listItem.setTag(tag);
				listItem.setTextSize(20f);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);
				return listItem;
			}
		};

		return dogsAdapter;
	}

	/**
	 * Handles a tap in the popup list: it plays a 10 ms fade-in on the tapped row, closes the
	 * popup, and reads the row's tag back as an integer resource id. Only R.string.menu_delete is
	 * handled; it deletes the paymentId row and finishes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tapped view was created with AddTemplate.this as its context, so this cast reaches
		// the activity that owns popupWindowDogs.
		AddTemplate hogwartsHouse = (AddTemplate) view.getContext();

		Animation effect = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		effect.setDuration(10);
		view.startAnimation(effect);
		hogwartsHouse.popupWindowDogs.dismiss();

		// The tag is the number written by onCreate after "::"; Integer.parseInt throws on a tag
		// that is not numeric.
		Integer selectedDog = Integer.parseInt(((TextView) view).getTag().toString());

		switch (selectedDog) {

		case R.string.menu_delete: {

			Uri uri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
			getContentResolver().delete(uri, null, null);
			finish();

		}
		}

	}

}
