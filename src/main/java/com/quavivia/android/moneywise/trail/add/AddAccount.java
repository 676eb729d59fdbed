/*
 * Lets the user add a new account or edit an existing one, and from edit mode delete it, view its
 * transactions, add payments to it or start a transfer. onCreate decides the mode: if an "_id"
 * extra matches a row, the form is filled, is_update is set and Id holds the row id; otherwise the
 * form starts empty with a balance of "0". The save button then runs either saveAccount or
 * updateAccount. Both check the name, reject duplicates and turn the amount from the device's
 * decimal separator to '.' before storing it. Delete is reachable both from the options menu and
 * from the "more" popup list, and both paths repeat the same last-account check and confirmation
 * dialog.
 */
package com.quavivia.android.moneywise.trail.add;

import android.app.Activity;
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
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.AccountsList;
import com.quavivia.android.moneywise.trail.NotesList;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.ViewTransaction;
import com.quavivia.android.moneywise.trail.WidgetProvider;
import com.quavivia.android.moneywise.trail.WidgetProvider2;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class AddAccount extends Activity implements
		AdapterView.OnItemClickListener {

	EditText accountName, accountDescription, amount;
	ImageView amountIcon;
	Button save, cancel, transfer;
	/**
	 * True only after onCreate has loaded an existing row. It picks update over insert on save,
	 * enables the options menu and builds the popup.
	 */
	boolean is_update = false;
	/**
	 * Row id of the account being edited. It stays 0 in add mode and is appended to the content
	 * URI for update and delete.
	 */
	long Id = 0;
	private Resources resources;
	/**
	 * Popup entries in the form "label::string resource id", built in onCreate and split again in
	 * dogsAdapter.
	 */
	String[] popUpContents;
	PopupWindow popupWindowDogs;
	/**
	 * The current locale's decimal separator as a one-character string, used to convert amounts
	 * between what the user sees and the '.' form used for parsing and storage.
	 */
	String decimalSeparator = "";
	Context context;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.add_account);

		final Intent intent = getIntent();

		// Every query, update and delete below uses getIntent().getData(), so a launch without
		// data falls back to the accounts URI.
		if (intent.getData() == null) {
			intent.setData(Account.CONTENT_URI);
		}

		context = this.getBaseContext();
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.accounts);

		// Back button, shown only if enabled in preferences
		Button backbtn = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			backbtn.setBackgroundResource(R.drawable.back);
			backbtn.setVisibility(View.VISIBLE);
			backbtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else
			backbtn.setVisibility(View.GONE);

		// DecimalFormatSymbols built with the default locale, so in a comma locale this gives ",".
		DecimalFormatSymbols s = new DecimalFormatSymbols();
		decimalSeparator = "" + s.getDecimalSeparator();

		resources = getResources();

		accountName = (EditText) findViewById(R.id.account_name);
		accountDescription = (EditText) findViewById(R.id.account_description);
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		amountIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showCalculator();
			}
		});
		amount.setText("0");
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		transfer = (Button) findViewById(R.id.transfer);
		// Load the account for update if an id is passed
		if (intent.hasExtra("_id")) {
			// The id comes as a String extra and is bound as the selection argument, so a missing
			// row just leaves the screen in add mode.
			String accountId = getIntent().getStringExtra("_id");
			String[] projection = new String[] { "_id",
					Account.ACCOUNT_NAME, Account.ACCOUNT_DESCRIPTION,
					Account.ACCOUNT_OPENING_BALANCE };
			String selection = "_id = ?";
			String[] selectionArgs = new String[] { accountId };

			Cursor cursor = managedQuery(getIntent().getData(), projection,
					selection, selectionArgs, Account.DEFAULT_SORT_ORDER);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				accountName.setText(cursor.getString(cursor
						.getColumnIndex(Account.ACCOUNT_NAME)));
				accountDescription.setText(cursor.getString(cursor
						.getColumnIndex(Account.ACCOUNT_DESCRIPTION)));

				// The stored double is turned into a '.' string, e.g. 1500.0 gives "1500.0". It is
				// rounded by Preferences.getRoundOffAmount, and then its '.' is swapped for the
				// local separator so the user sees the same format they type.
				String bal = ""
						+ cursor.getDouble(cursor
								.getColumnIndex(Account.ACCOUNT_OPENING_BALANCE));
				bal = Preferences.getRoundOffAmount(bal);
				bal = bal.replace(".", decimalSeparator);

				amount.setText(bal);

				Id = cursor.getLong(cursor.getColumnIndex("_id"));
				save.setText(resources.getString(R.string.update));
				// Transfers need an existing account id, so the button is shown only in edit mode.
				transfer.setVisibility(View.VISIBLE);
			}
		}

		save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (is_update)
					updateAccount();
				else
					saveAccount();
			}

		});

		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		transfer.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent newIntent = new Intent(context, AccountTransfer.class);
				newIntent.putExtra(Payment.ACCOUNT_ID, "" + Id);
				startActivity(newIntent);
			}

		});

		// The "more" popup is built and its button made visible only here, so add mode never shows
		// it.
		if (is_update) {
			// Each entry is "label::string resource id"
			List<String> algorithm = new ArrayList<String>();
			algorithm.add(getString(R.string.menu_view_trans) + "::"
					+ R.string.menu_view_trans);

			algorithm.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			popUpContents = new String[algorithm.size()];
			algorithm.toArray(popUpContents);
			popupWindowDogs = popupWindowDogs();
			Button more = (Button) findViewById(R.id.more);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Opens the list below the button, shifted 1 pixel left and 5 down.
					popupWindowDogs.showAsDropDown(v, -1, 5);
				}
			});
		}

	}

	/**
	 * Opens the calculator with the current amount in '.' form, e.g. "12,5" becomes "12.5". The
	 * result comes back through onActivityResult under request code 1888.
	 */
	private void showCalculator() {
		Intent i = new Intent(context, Calculator.class);

		i.putExtra(Utils.CALC_FROM_PAYMENT, 1);

		// An empty amount sends no extra, so the calculator gets no starting value.
		if (amount.getText().toString().length() > 0)
			i.putExtra(Payment.AMOUNT, amount.getText().toString()
					.replace(decimalSeparator, "."));

		startActivityForResult(i, Utils.CALC_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a result with code 1889 for request 1888 is taken. Any other result, including a
		// plain back press, leaves the amount unchanged.
		if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {

			String value = (String) data.getExtras().get("value");

			// The calculator value is treated as '.'-separated and converted back to the local
			// separator for display.
			amount.setText(value.replace(".", decimalSeparator));

		}
	}

	/*
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on every prepare so the menu reflects the current mode.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.type_options_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list. In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, NotesList.class),
				null, intent, 0, null);

		// In add mode there is no account to act on, so every item, including the alternative
		// actions just added, is removed.
		if (!is_update)
			menu.clear();

		return super.onPrepareOptionsMenu(menu);

	}

	/*
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Selection from the options menu; the popup path in onItemClick does the same work.
		case R.id.menu_delete:
			// Delete selected account; the last account cannot be deleted
			Intent intent1 = getIntent();
			Cursor c = managedQuery(intent1.getData(), AccountsList.PROJECTION,
					null, null, Account.DEFAULT_SORT_ORDER);

			// The query counts every account with no filter, and deletion is refused while only
			// one remains.
			if (c.getCount() == 1) {
				Toast.makeText(context,
						R.string.delete_error_only_one_account,
						Toast.LENGTH_SHORT).show();
				return true;
			}
			
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView message = (TextView) dialog
					.findViewById(R.id.tvmessagedialogtext);
			title.setText(R.string.confirm);
			message.setText(R.string.delete_account_alert);
			Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
			Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);
			yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The delete URI is the intent data plus Id, and the widgets are refreshed
					// before the screen closes.
					Uri uri = ContentUris.withAppendedId(getIntent().getData(),
							Id);

					getContentResolver().delete(uri, null, null);

					updateWidget();
					dialog.dismiss();
					AddAccount.this.finish();
				}

			});
			no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}

			});

			dialog.show();
			return true;
		case R.id.menu_addexpenditure:
			// Opens AddPayment for this account. The only difference from the revenue item is the
			// payment type extra, Utils.DEBIT here and Utils.CREDIT below.
			Intent intent = new Intent(context, AddPayment.class);
			intent.putExtra(Payment.ACCOUNT_ID, "" + Id);
			intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
			startActivity(intent);
			return true;
		case R.id.menu_addrevenue:
			intent = new Intent(context, AddPayment.class);
			intent.putExtra(Payment.ACCOUNT_ID, "" + Id);
			intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
			startActivity(intent);
			return true;
		case R.id.menu_view_trans:
			intent = new Intent(context, ViewTransaction.class);
			intent.putExtra(Account.ACCOUNT_NAME, accountName.getText()
					.toString());
			intent.putExtra(Payment.ACCOUNT_ID, "" + Id);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inserts a new account after checking, in order, for a non-empty name, a name not already
	 * used and a non-empty amount that parses as a number. Any failure shows a toast and returns
	 * before anything is written.
	 */
	public void saveAccount() {

		String name = accountName.getText().toString().trim();

		if (name.length() == 0) {
			Toast.makeText(context,
					resources.getString(R.string.account_name_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is passed as an argument.
		String[] nameArg = { name };

		String[] projection = new String[] { "_id" };
		// The whole name is compared, ignoring ASCII case, so "Cash" blocks a new "cash".
		String selection = Account.ACCOUNT_NAME + " = ? COLLATE NOCASE";

		Cursor cursor = managedQuery(getIntent().getData(), projection,
				selection, nameArg, Account.DEFAULT_SORT_ORDER);

		if (cursor.getCount() > 0) {
			Toast.makeText(context,
					resources.getString(R.string.account_name_exists),
					Toast.LENGTH_SHORT).show();
			return;
		}

		DateSerializer dateobj = new DateSerializer();
		ContentValues values = new ContentValues();
		// The stored name is the trimmed text as typed.
		values.put(Account.ACCOUNT_NAME, accountName.getText().toString()
				.trim());
		values.put(Account.ACCOUNT_DESCRIPTION, accountDescription.getText()
				.toString());

		String s = amount.getText().toString();

		if (s.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// parseDouble only validates the text. The stored value is the string returned by
		// Preferences.getRoundOffAmount, and any parse failure ends in the invalid-amount toast.
		s = s.replace(decimalSeparator, ".");

		try {
			Double.parseDouble(s);
			values.put(Account.ACCOUNT_OPENING_BALANCE,
					Preferences.getRoundOffAmount(s));
		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		values.put(Account.CREATED_DATE, Long.valueOf(dateobj.getSerializedDate()));

		getContentResolver().insert(Account.CONTENT_URI, values);

		Toast
				.makeText(context,
						resources.getString(R.string.account_added),
						Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Runs the same checks as saveAccount, then updates row Id instead of inserting.
	 */
	public void updateAccount() {

		String name = accountName.getText().toString().trim();

		if (name.length() == 0) {
			Toast.makeText(context,
					resources.getString(R.string.account_name_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String[] nameArg = { name };

		String[] projection = new String[] { "_id" };
		// The current row is excluded, so keeping the account's own name, e.g. renaming "Cash" to
		// "cash", is not reported as a duplicate.
		String selection = Account.ACCOUNT_NAME + " = ? COLLATE NOCASE AND "
				+ "_id != " + Id;

		Cursor cursor = managedQuery(getIntent().getData(), projection,
				selection, nameArg, Account.DEFAULT_SORT_ORDER);

		if (cursor.getCount() > 0) {
			Toast.makeText(context,
					resources.getString(R.string.account_name_exists),
					Toast.LENGTH_SHORT).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Account.ACCOUNT_NAME, accountName.getText().toString()
				.trim());
		values.put(Account.ACCOUNT_DESCRIPTION, accountDescription.getText()
				.toString());
		// CREATED_DATE is left out, so the update keeps the account's creation date.

		String s = amount.getText().toString();

		if (s.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		s = s.replace(decimalSeparator, ".");

		try {
			Double.parseDouble(s);
			values.put(Account.ACCOUNT_OPENING_BALANCE,
					Preferences.getRoundOffAmount(s));
		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Targets only this account's row, e.g. the accounts URI with "/7" appended when Id is 7.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);

		getContentResolver().update(uri, values, null, null);

		Toast
				.makeText(context,
						resources.getString(R.string.account_updated),
						Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to both widget providers, each with its own current widget
	 * ids, so their displays reload after an account is deleted. It is called only from the two
	 * delete paths.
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

		Intent intent2 = new Intent(this, WidgetProvider2.class);
		intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids2 = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(),
								WidgetProvider2.class));
		intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
		sendBroadcast(intent2);
	}

	/**
	 * This method will create the pop up window
	 */
	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewDogs = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewDogs.setAdapter(dogsAdapter(popUpContents));

		// set the item click listener
		listViewDogs.setScrollingCacheEnabled(false);
		listViewDogs.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		// The width comes from 190 passed through Utils.GetDipsFromPixel, and the height follows
		// the list content.
		popupWindow.setWidth(Utils.GetDipsFromPixel(190, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}

	/**
	 * This will do the array adapter for pop up window list view.
	 * 
	 * @param dogsArray
	 *            entries in the form "label::id"
	 */
	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dogsArray) {
			// Each row is a new TextView built in code: the label is its text and the resource id
			// is kept as its tag for onItemClick. Every entry from onCreate contains "::", so
			// item[1] always exists.
			public View getView(int position, View convertView,
					ViewGroup parent) {

				// setting the ID and text for every items in the list
				String[] item = getItem(position).split("::");
				String text = item[0];
				String id = item[1];
				// visual settings for the list item
				TextView listItem = new TextView(AddAccount.this);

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

	// use this method for detect the item click - (item value and item Id will
	// be parsed)
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The cast holds because getView creates every row with AddAccount.this as its context.
		AddAccount activity = (AddAccount) v.getContext();

		// set the animation
		Animation anim = AnimationUtils.loadAnimation(v.getContext(),
				android.R.anim.fade_in);
		anim.setDuration(10);
		v.startAnimation(anim);

		// dismiss the pop
		activity.popupWindowDogs.dismiss();

		// The tag holds the string resource id as text, e.g. "" + R.string.menu_delete. It is
		// parsed back to an int so it can be matched against the R.string constants below.
		int intentId = Integer.parseInt(((TextView) v).getTag().toString());

		switch (intentId) {
		case R.string.menu_delete:
			// Delete selected account; the last account cannot be deleted
			Cursor c = managedQuery(getIntent().getData(),
					AccountsList.PROJECTION, null, null,
					Account.DEFAULT_SORT_ORDER);

			// Same last-account guard as the options menu. Break ends the click without showing a
			// dialog.
			if (c.getCount() == 1) {
				Toast.makeText(context,
						R.string.delete_error_only_one_account,
						Toast.LENGTH_SHORT).show();
				break;
			}

			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView message = (TextView) dialog
					.findViewById(R.id.tvmessagedialogtext);
			title.setText(R.string.confirm);
			message.setText(R.string.delete_account_alert);
			Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
			Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);
			yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = ContentUris.withAppendedId(getIntent().getData(),
							Id);

					getContentResolver().delete(uri, null, null);

					updateWidget();
					dialog.dismiss();
					AddAccount.this.finish();
				}

			});
			no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}

			});

			dialog.show();

			break;
		case R.string.menu_view_trans:

			// Passes the name currently in the field, which may be an unsaved edit, together with
			// the stored Id.
			Intent intent = new Intent(context, ViewTransaction.class);
			intent.putExtra(Account.ACCOUNT_NAME, accountName.getText()
					.toString());
			intent.putExtra(Payment.ACCOUNT_ID, "" + Id);
			startActivity(intent);

			break;

		}

	}

}
