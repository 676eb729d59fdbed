/*
 * Lets the user move an amount from one account to another by saving a single payment row of the
 * account-transfer type, and edits or deletes an existing transfer when opened with a payment id.
 * onCreate wires the fields and builds one account-picker dialog that both account fields share.
 * It then preloads values either from the payment being edited or from a preselected source
 * account. The chosen account ids are held in fromId and toId and the date in year, month and day,
 * and transferAmount validates these with the amount before inserting or updating through the
 * content resolver. In edit mode, delete can be reached from the options menu and from a small
 * popup list.
 */
package com.quavivia.android.moneywise.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.AccountsList;
import com.quavivia.android.moneywise.trail.NotesList;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterAccountList;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountTransfer extends Activity implements OnItemClickListener {
	EditText
		fromAccount, toAccount, amount, description, date;
	ImageView
		amountIcon, dateIcon;
	Button
		save, cancel, transfer;
	/**
	 * Zero means no account has been chosen yet, and transferAmount refuses to save while either
	 * id is zero.
	 */
	long
		toId = 0, fromId = 0;
	/**
	 * The account dialog is shared by both fields, so these flags record which field its selection
	 * should fill; a click on one field always clears the other flag.
	 */
	boolean
		isFromAccountClick = false, isToAccountClick = false;
	Cursor allAccountsCursor;
	Dialog dialog;
	Context context;
	/**
	 * The locale's decimal separator. Amounts are shown with it but parsed and sent to the
	 * calculator with '.', so text is converted in both directions.
	 */
	String decimalSeparator = "";

	/**
	 * Set only when the payment named by the "_id" extra is found. It switches the save button
	 * label, the delete options and update-instead-of-insert.
	 */
	boolean is_update = false;
	long paymentId = 0;
	/**
	 * Month is zero-based, as in Calendar and DatePicker; updateDate adds one before formatting.
	 */
	int year, month, day;
	PopupWindow popupWindowDogs;
	/**
	 * Entries have the form "label::resourceId", split again by the popup adapter.
	 */
	String[] popUpContents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_transfer);
		Intent intent = getIntent();
		// Gives the intent a base URI, so the payment query and both delete paths, which build on
		// getIntent().getData(), always have one.
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}
		
		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this.getBaseContext());
		title.setText(R.string.transfer_amount);

		Button style = (Button) findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(context)){
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		else {
			style.setVisibility(View.GONE);
		}

		save = (Button) findViewById(R.id.save);
		save.setText(R.string.transfer_amount);

		cancel = (Button) findViewById(R.id.cancel);

		// For example, in a locale that writes 12,5 this is ",", so "12,5" becomes "12.5" before
		// parsing.
		decimalSeparator = "" + new DecimalFormatSymbols().getDecimalSeparator();

		fromAccount = (EditText) findViewById(R.id.from_account);
		toAccount = (EditText) findViewById(R.id.to_account);
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		description = (EditText) findViewById(R.id.description);

		date = (EditText) findViewById(R.id.date);
		dateIcon = (ImageView) findViewById(R.id.date_icon);

		fromAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isFromAccountClick = true;
				isToAccountClick = false;
				showAccountsList();
			}

		});

		toAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isToAccountClick = true;
				isFromAccountClick = false;
				showAccountsList();
			}

		});

		amountIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});

		// Starts at today; the edit branch below overwrites these with the stored payment date.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		updateDate();

		date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				new DatePickerDialog(context, dateSetListener, year, month, day).show();
			}
		});
		
		dateIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(context, dateSetListener, year, month, day).show();
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				transferAmount();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

		// The picker layout is inflated once and kept in dialog, and showAccountsList only shows
		// it again.
		View layout = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));

		// Creating the Alert Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(layout);
		dialog = builder.create();
		
		Button style1 = (Button) layout.findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(context)){
			style1.setBackgroundResource(R.drawable.back);
			style1.setVisibility(View.VISIBLE);
			style1.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
		else {
			style1.setVisibility(View.GONE);
		}

		ListView lv1 = (ListView) layout.findViewById(android.R.id.list);

		String[] columns = new String[] { Account.ACCOUNT_NAME };
		// One managed cursor backs both the picker list and every id-to-name lookup below, so each
		// lookup rewinds it first.
		allAccountsCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER);
		allAccountsCursor.moveToFirst();

		SimpleCursorAdapter tAdapter1 = new SimpleCursorAdapterAccountList(context, R.layout.list_item, allAccountsCursor, columns, new int[] {
				android.R.id.text1, android.R.id.text2 });

		lv1.setAdapter(tAdapter1);

		// Edit mode: load the payment whose id arrives as a string extra.
		if (intent.hasExtra("_id")) {
			String payment_id = getIntent().getStringExtra("_id"); // payment id of selected payment to edit

			String[] projection = new String[] {
					"_id",
					Payment.TYPE,
					Payment.AMOUNT,
					Payment.SOURCE_ACCOUNT_ID,
					Payment.DESTINATION_ACCOUNT_ID,
					Payment.PAYMENT_DATE,
					Payment.DESCRIPTION };

			String selection = "_id = ?";

			Cursor paymentCur = managedQuery(getIntent().getData(), projection, selection, new String[] { payment_id }, Payment.DEFAULT_SORT_ORDER);

			// With no matching row, the screen stays in insert mode with today's date and empty
			// fields.
			if (paymentCur.getCount() > 0) {
				paymentCur.moveToFirst();
				is_update = true;
				save.setText(R.string.update);

				paymentId = paymentCur.getLong(paymentCur.getColumnIndex("_id"));

				fromId = paymentCur.getLong(paymentCur.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
				toId = paymentCur.getLong(paymentCur.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));
				// The stored double is turned into text, passed through
				// Preferences.getRoundOffAmount, and then given the locale separator for display.
				String amountStr = paymentCur.getDouble(paymentCur.getColumnIndex(Payment.AMOUNT)) + "";
				amountStr = Preferences.getRoundOffAmount(amountStr);
				amountStr = amountStr.replace(".", decimalSeparator);
				amount.setText(amountStr);

				description.setText("" + paymentCur.getString(paymentCur.getColumnIndex(Payment.DESCRIPTION)));

				long payment_date = paymentCur.getLong(paymentCur.getColumnIndex(Payment.PAYMENT_DATE));
				DateSerializer dater = new DateSerializer(payment_date);
				year = dater.getYear();
				month = dater.getMonth();
				day = dater.getDay();
				updateDate();

				allAccountsCursor.moveToFirst();

				// A single pass fills both names. A row is tested against toId only when it is not
				// the source account.
				for (int i = 0; i < allAccountsCursor.getCount(); i++) {
					long categoryId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
					if (fromId == categoryId) {
						fromAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
					}
					else if(toId == categoryId) {
						toAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
					}
					allAccountsCursor.moveToNext();
				}
			}
		}
		
		// Runs after the edit branch, so a supplied account id overrides any source account loaded
		// from the payment.
		if (intent.hasExtra(Payment.ACCOUNT_ID)) {
			String account_id = getIntent().getStringExtra(Payment.ACCOUNT_ID); // account preselected as the source account

			long account_id_long = 0;
			
			// A missing or non-numeric extra leaves the id at 0, and the lookup below is skipped.
			try {
				account_id_long = Long.parseLong(account_id);
			} catch (Exception e) {
			}
			
			if(account_id_long > 0) {
				allAccountsCursor.moveToFirst();

				for (int i = 0; i < allAccountsCursor.getCount(); i++) {
					long payment_account_id = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
					if (account_id_long == payment_account_id) {
						fromAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
						fromId = payment_account_id;
						break;
					}
					allAccountsCursor.moveToNext();
				}
			}
		}
		
		lv1.setDivider(new ColorDrawable(this.getResources().getColor(R.color.list_divider)));
		lv1.setDividerHeight(Utils.getDipsFromPixel(8,context));
		// For a cursor-backed list, id is the row's _id, so the loop matches it against the
		// account ids.
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rewind, because earlier lookups leave the shared cursor at its end or at a
				// matched row.
				allAccountsCursor.moveToFirst();

				for (int i = 0; i < allAccountsCursor.getCount(); i++) {
					long accountId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));

					if (id == accountId) {
						if (isFromAccountClick) {
							fromAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
							fromId = accountId;
						}
						else if(isToAccountClick) {
							toAccount.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
							toId = accountId;
						}						
						break;
					}

					allAccountsCursor.moveToNext();
				}
				
				// The dialog closes even if no row matched, leaving both selections unchanged.
				dialog.dismiss();
			}
		});

		TextView title1 = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title1, this.getBaseContext());
		title1.setText(R.string.accounts);
		

		Button addAccount = (Button) layout.findViewById(R.id.add_to_list);
		addAccount.setText(R.string.add_account);

		addAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, AddAccount.class);
				startActivity(i);
			}
		});

		tAdapter1.notifyDataSetChanged();
		
		// The popup is built only for existing transfers, because its only entry is delete.
		if (is_update) {
			List<String> names = new ArrayList<String>();

			// The label and the resource id are joined so that the clicked view can carry the id.
			// getView splits them, and onItemClick parses the id back.
			names.add(getString(R.string.menu_delete)+ "::" + R.string.menu_delete);


			popUpContents = new String[names.size()];
			names.toArray(popUpContents);
			popupWindowDogs = popupWindowDogs();
			
			Button btnDeletePopup = (Button) findViewById(R.id.more);
			btnDeletePopup.setVisibility(View.VISIBLE);
			
			btnDeletePopup.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens below the more button, shifted slightly left and down.
					popupWindowDogs.showAsDropDown(arg0, -1, 5);					
				}
			});
		}
	}
	
	/**
	 * The picker reports a zero-based month, just as Calendar does, so the values are stored
	 * unchanged.
	 */
	private OnDateSetListener dateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth) {
			year = year1;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}
	};

	private void updateDate() {
		// For example, a March date is held as month 2, and the formatter receives 3.
		String formattedDate = Preferences.getFormattedDate(context,year, month + 1, day);
		date.setText(formattedDate);
	}
	
	private void showCalculator() {
		Intent intent = new Intent(context, Calculator.class);
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		// The calculator gets the current amount with '.', so it can start from the value already
		// entered.
		if (amount.getText().toString().length() > 0)
			intent.putExtra(Payment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
		startActivityForResult(intent, Utils.CALC_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a result for this request and with code 1889 is taken. Its "value" string uses '.',
		// which is changed back to the locale separator.
		if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
			Bundle extras = data.getExtras();
			String value = (String) extras.get("value");
			amount.setText(value.replace(".", decimalSeparator));
		}
	}

	protected void showAccountsList() {
		dialog.show();
	}
	
	void transferAmount () {
		// Checks run in a fixed order, and only the first failing one shows a message: missing
		// source, then missing destination, then the same account twice.
		if (fromId == 0) {
			Toast.makeText(context,R.string.from_account_error,Toast.LENGTH_LONG).show();
			return;
		}
		else if(toId == 0) {
			Toast.makeText(context,R.string.to_account_error,Toast.LENGTH_LONG).show();
			return;
		}
		else if(fromId == toId) {
			Toast.makeText(context,R.string.transfer_same_accounts,Toast.LENGTH_LONG).show();
			return;
		}

		DateSerializer dater = new DateSerializer();
		ContentValues valueToInsert = new ContentValues();
		valueToInsert.put(Payment.TYPE,Utils.ACCOUNT_TRANSFER);
		valueToInsert.put(Payment.SOURCE_ACCOUNT_ID,fromId);
		valueToInsert.put(Payment.DESTINATION_ACCOUNT_ID,toId);
		
		String amtValue = amount.getText().toString();
		// A blank or whitespace-only amount stops the save before anything is written.
		if(amtValue.trim().equals("")) {
			Toast.makeText(context,R.string.amount_empty,Toast.LENGTH_SHORT).show();
			return;
		}
		else {
			amtValue = amtValue.replace(decimalSeparator, ".");

			try {
				// Zero and negative amounts are refused, and text that is not a number ends up in
				// the catch. For example, "0,00" becomes "0.00", parses to 0 and is rejected.
				if(Double.parseDouble(amtValue) > 0) {
					valueToInsert.put(Payment.AMOUNT,Preferences.getRoundOffAmount(amtValue));
				}
				else {
					Toast.makeText(context,R.string.invalid_amount,Toast.LENGTH_SHORT).show();
					return;
				}
			}
			catch(Exception e) {
				Toast.makeText(context,R.string.invalid_amount,Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// The payment date keeps only the chosen day, with hour and minute set to zero.
		DateSerializer paymentDater = new DateSerializer(year,month,day,0,0);

		valueToInsert.put(Payment.PAYMENT_DATE,paymentDater.getSerializedDate());
		valueToInsert.put(Payment.CREATED_DATE,dater.getSerializedDate());

		valueToInsert.put(Payment.DESCRIPTION,description.getText().toString());
		
		// An update targets the one payment row by appending its id to the content URI. The same
		// values, including CREATED_DATE, replace the stored ones.
		if (is_update) {
			Uri updateUri = ContentUris.withAppendedId(Payment.CONTENT_URI, paymentId);
			getContentResolver().update(updateUri, valueToInsert, null, null);
			Toast.makeText(getBaseContext(),R.string.amount_transfer_updated,Toast.LENGTH_SHORT).show();
		}
		else {
			getContentResolver().insert(Payment.CONTENT_URI,valueToInsert);
			Toast.makeText(getBaseContext(),R.string.amount_transferred,Toast.LENGTH_SHORT).show();
		}
		
		// Both accounts take part in the transfer, so the budget check runs for each of them after
		// the write.
		Utils.checkIsBudgetExceeded(getBaseContext(), fromId, 0, 0);
		Utils.checkIsBudgetExceeded(getBaseContext(), toId, 0, 0);
		
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every preparation, so the delete item's visibility follows
		// is_update.
		menu.clear();

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.payment_options_menu, menu);

		final Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Adds alternative actions that other components offer for this intent's data URI.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, NotesList.class), null, intent, 0, null);
		
		// There is nothing to delete before the transfer has been saved.
		if (!is_update) {
			MenuItem delete = menu.findItem(R.id.menu_delete);
			delete.setEnabled(false);
			delete.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.menu_save:
            	transferAmount();
            	return true;
            case R.id.menu_cancel:
            	finish();
            	return true;
            case R.id.menu_delete:
            	// Performs the same delete as the popup entry, using the payment id loaded in edit
            	// mode.
            	Uri deleteUri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
            	getContentResolver().delete(deleteUri, null, null);
            	finish();
            	return true;
		}

        return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the focusable popup list from popUpContents, which must be filled before this is
	 * called. The activity itself handles clicks on the list.
	 */
	public PopupWindow popupWindowDogs() {
		PopupWindow popupWindow = new PopupWindow(this);

		ListView listView = new ListView(this);
		listView.setAdapter(dogsAdapter(popUpContents));

		listView.setScrollingCacheEnabled(false);

		listView.setOnItemClickListener(this);

		popupWindow.setFocusable(true);

		popupWindow.setWidth(Utils.GetDipsFromPixel(160,getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		popupWindow.setContentView(listView);

		return popupWindow;
	}

	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

		ArrayAdapter<String> adapterDogs = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dogsArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				//setting the ID and text for every items in the list
				String item = getItem(position);
				// Each entry must contain "::". Without it itemArr has one element and reading
				// itemArr[1] would throw.
				String[] itemArr = item.split("::");
				String text = itemArr[0];

				//visual settings for the list item
				TextView listItem = new TextView(AccountTransfer.this);

				listItem.setText(text);
				listItem.setTag(itemArr[1]);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapterDogs;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row views are created with AccountTransfer.this as their context, so this cast gets
		// back this activity.
		AccountTransfer activity = (AccountTransfer) view.getContext();
		final Animation in = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		in.setDuration(10);
		view.startAnimation(in);
		activity.popupWindowDogs.dismiss();

		// The tag holds the resource id taken from the entry string, so comparing it with
		// R.string.menu_delete identifies the delete entry.
		int id1 = Integer.parseInt(((TextView) view).getTag().toString());

		if(id1 == R.string.menu_delete) {
			Uri deleteUri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
			getContentResolver().delete(deleteUri, null, null);
			finish();
		}
	}
}
