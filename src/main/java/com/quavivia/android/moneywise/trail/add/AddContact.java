/*
 * Shows a form for adding or editing one contact and writes it through the content resolver.
 * onCreate takes its base URI from the intent, defaulting to Contact.CONTENT_URI. When an "_id"
 * extra matches a row, it loads that row into the fields and switches into edit mode through
 * is_update and contactId. Save then routes to updateContact or saveContact. Both check the name
 * and email, refuse a name another contact already has (ignoring case), write the row and finish.
 * In edit mode, a popup list and the options menu offer viewing transactions and deleting, and the
 * menu also starts AddPayment for credit or debit.
 */
package com.quavivia.android.moneywise.trail.add;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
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
import android.view.WindowManager;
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

import com.quavivia.android.moneywise.trail.NotesList;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.ViewTransaction;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddContact extends Activity implements
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * Form fields read by saveContact and updateContact; in edit mode they are filled from the
	 * loaded row in onCreate.
	 */
	EditText contactName, phoneNumber, email, address;
	ImageView emailIcon;
	Button save, cancel;
	TextView title;
	/**
	 * Set only when the "_id" lookup returns a row; it chooses update over insert on save and
	 * enables the edit-only controls.
	 */
	boolean is_update = false;
	private Resources resources;
	/**
	 * Row id of the contact being edited. It stays 0 in add mode and is appended to the intent URI
	 * for update, delete and the transaction and payment screens.
	 */
	long contactId = 0;
	/**
	 * Entries of the form label::string-resource-id. The array must be filled before
	 * popupWindowDogs() builds its adapter from it.
	 */
	String[] popUpContents;
	PopupWindow popupWindowDogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_contact);

		final Intent intent = getIntent();

		// Every later query, update and delete is built on this URI, so a bare start falls back to
		// the contacts table.
		if (intent.getData() == null) {
			intent.setData(Contact.CONTENT_URI);
		}
		title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.contact);

		final Button back = (Button) findViewById(R.id.style);

		if (Preferences.getIsShownBackButton(getBaseContext())) {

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

		resources = getResources();

		contactName = (EditText) findViewById(R.id.contact_name);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		email = (EditText) findViewById(R.id.email);
		address = (EditText) findViewById(R.id.address);
		emailIcon = (ImageView) findViewById(R.id.email_icon);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		// The "_id" extra is read as a String and bound as a query argument. If no row matches,
		// the form stays in add mode with empty fields.
		if (intent.hasExtra("_id")) {
			String id = getIntent().getStringExtra("_id");
			String columns[] = new String[] { "_id", Contact.CONTACT_NAME,
					Contact.PHONE_NUMBER, Contact.EMAIL, Contact.ADDRESS };
			String where = "_id = ?";
			String orderBy = Contact.DEFAULT_SORT_ORDER;
			// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
			Cursor c = managedQuery(getIntent().getData(), columns, where,
					new String[] { id }, orderBy);
			if (c.getCount() > 0) {
				c.moveToFirst();
				contactName.setText(c.getString(c
						.getColumnIndex(Contact.CONTACT_NAME)));
				phoneNumber.setText(c.getString(c
						.getColumnIndex(Contact.PHONE_NUMBER)));
				email.setText(c.getString(c
						.getColumnIndex(Contact.EMAIL)));
				address.setText(c.getString(c
						.getColumnIndex(Contact.ADDRESS)));
				contactId = c.getLong(c
						.getColumnIndex("_id"));
				is_update = true;
			}

		}

		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (is_update) {
					updateContact();
				} else {
					saveContact();
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		// Mail is sent only for a non-empty address matching the same pattern that save enforces;
		// any other tap does nothing.
		emailIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String emailId = email.getText().toString().trim();
				if (emailId.equals("")) {

				} else if (!Pattern
						.compile(".+@.+\\.[a-z]+")
						.matcher(emailId).matches()) {

				} else {

					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { emailId });
					// The chooser lists the apps that accept the message/rfc822 type, with the
					// address prefilled as the recipient.
					emailIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(emailIntent,
							"Sending email..."));
				}
			}
		});

		// In add mode there is no saved contact yet, so the icon is hidden until a row has been
		// loaded.
		if (is_update == false) {
			emailIcon.setVisibility(View.INVISIBLE);
		}

		if (is_update) {
			save.setText(R.string.update);
		}

		if (is_update) {

			List<String> dogs = new ArrayList<String>();
			// Each entry packs the visible label and its resource id, joined by "::". The adapter
			// shows the part before the separator, and onItemClick compares the part after it with
			// R.string ids.
			dogs.add(getString(R.string.menu_view_trans) + "::"
					+ R.string.menu_view_trans);
			dogs.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			// toArray fills the array assigned to popUpContents in the same expression, so the
			// field is set before popupWindowDogs() reads it.
			dogs.toArray(popUpContents = new String[dogs.size()]);

			popupWindowDogs = popupWindowDogs();

			Button btnDelete = (Button) findViewById(R.id.more);
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The list drops down from the tapped button, shifted 1 pixel left and 5
					// pixels down.
					popupWindowDogs.showAsDropDown(arg0, -1, 5);

				}
			});
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// This runs each time the menu is shown, so clearing first keeps items from stacking up.
		menu.clear();

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.type_options_menu, menu);

		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Adds activities that declare the alternative category for this contact URI, excluding
		// NotesList.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, NotesList.class), null, intent, 0, null);
		// Emptying the menu in add mode means the cases below only run when contactId holds a
		// loaded row.
		if (!is_update) {
			menu.clear();
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Uri uri = ContentUris.withAppendedId(getIntent().getData(),
				contactId);

		switch (item.getItemId()) {

		case R.id.menu_delete:
			getContentResolver().delete(uri, null, null);
			finish();
			return true;
		case R.id.menu_addrevenue:
			Intent newIntent = new Intent(getBaseContext(), AddPayment.class);
			// Ids go out as Strings through concatenation, so contactId 7 becomes "7". The type
			// extra marks the payment as credit or debit.
			newIntent.putExtra(Payment.CONTACT_ID, "" + contactId);
			newIntent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
			startActivity(newIntent);

			return true;
		case R.id.menu_addexpenditure:
			Intent newIntent2 = new Intent(getBaseContext(), AddPayment.class);
			newIntent2.putExtra(Payment.CONTACT_ID, "" + contactId);
			newIntent2.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
			startActivity(newIntent2);

			return true;

		case R.id.menu_view_trans:
			Intent viewTrans = new Intent(getBaseContext(),
					ViewTransaction.class);
			viewTrans.putExtra(Payment.CONTACT_NAME, contactName
					.getText().toString());
			viewTrans.putExtra(Payment.CONTACT_ID, "" + contactId);
			startActivity(viewTrans);

			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validates the form and inserts a new contact row; every failed check shows a toast and
	 * returns, leaving the activity open.
	 */
	void saveContact() {

		String contact = contactName.getText().toString().trim();
		if (contact.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.contact_name_empty,
					Toast.LENGTH_SHORT).show();

			return;
		} else if (email.getText().toString() != null
				&& email.getText().toString().length() > 0
				&& !Pattern
						.compile(".+@.+\\.[a-z]+")
						.matcher(email.getText().toString()).matches()) {

			Toast.makeText(getBaseContext(), R.string.invalid_email,
					Toast.LENGTH_SHORT).show();
			return;

		}
		// The name is passed as an argument and compared whole, ignoring ASCII case, so "Ann"
		// matches "ann".
		String[] checkCategoryName = { contact };
		String where = Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
		// Any existing row with that name blocks the insert, whatever its id.
		Cursor c = managedQuery(getIntent().getData(), new String[] { "_id" },
				where, checkCategoryName, Contact.DEFAULT_SORT_ORDER);

		if (c.getCount() > 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.contact_name_exists),
					Toast.LENGTH_SHORT).show();

			return;
		}

		final DateSerializer d = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Contact.CONTACT_NAME, contact);
		values.put(Contact.PHONE_NUMBER, phoneNumber.getText().toString());
		values.put(Contact.EMAIL, email.getText().toString());
		values.put(Contact.ADDRESS, address.getText().toString());
		// The creation date is stamped only here, on insert.
		values.put(Contact.CREATED_DATE, d.getSerializedDate());

		// The insert goes to Contact.CONTENT_URI itself rather than to the intent's URI.
		getContentResolver().insert(Contact.CONTENT_URI, values);

		Toast.makeText(getBaseContext(),
				resources.getString(R.string.contact_added), Toast.LENGTH_SHORT)
				.show();

		finish();
	}

	void updateContact() {

		String contact = contactName.getText().toString().trim();
		if (contact.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.contact_name_empty,
					Toast.LENGTH_SHORT).show();

			return;
		} else if (email.getText().toString() != null
				&& email.getText().toString().length() > 0
				&& !Pattern
						.compile(".+@.+\\.[a-z]+")
						.matcher(email.getText().toString()).matches()) {

			Toast.makeText(getBaseContext(), R.string.invalid_email,
					Toast.LENGTH_SHORT).show();
			return;

		}
		String[] checkCategoryName = { contact };

		// The contact's own row is excluded, so keeping its name or only changing its case, such
		// as "ann" to "Ann", is allowed, while another contact's name is refused. contactId is a
		// long, so it is appended to the SQL text as a plain number.
		String where = Contact.CONTACT_NAME + " = ? COLLATE NOCASE"
				+ " AND " + "_id" + " != " + contactId;

		Cursor c = managedQuery(getIntent().getData(), new String[] { "_id" },
				where, checkCategoryName, Contact.DEFAULT_SORT_ORDER);

		if (c.getCount() > 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.contact_name_exists),
					Toast.LENGTH_SHORT).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Contact.CONTACT_NAME, contact);
		values.put(Contact.PHONE_NUMBER, phoneNumber.getText().toString());
		values.put(Contact.EMAIL, email.getText().toString());
		values.put(Contact.ADDRESS, address.getText().toString());
		// CREATED_DATE is left out, so the update keeps the contact's creation date.

		final Uri uri = ContentUris.withAppendedId(getIntent().getData(),
				contactId);
		// No selection is passed; the id appended to the URI picks the single row.
		getContentResolver().update(uri, values, null, null);

		Toast.makeText(getBaseContext(),
				resources.getString(R.string.contact_updated),
				Toast.LENGTH_SHORT).show();

		finish();
	}

	/**
	 * Builds the drop-down shown by the "more" button: a ListView over popUpContents whose taps go
	 * to this activity's onItemClick.
	 */
	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listView = new ListView(this);

		// set our adapter and pass our pop up window contents
		listView.setAdapter(dogsAdapter(popUpContents));

		// set the item click listener
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		
		// some other visual settings
		popupWindow.setFocusable(true);
		// The width is derived from 190 by Utils.GetDipsFromPixel using the current resources.
		popupWindow.setWidth(Utils.GetDipsFromPixel(190,
				getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listView);

		return popupWindow;
	}

	/*
	 * adapter where the list values will be set
	 */
	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

		// Each call builds a fresh TextView instead of reusing convertView, which is acceptable
		// for the two-entry list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dogsArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String item = getItem(position);
				// Every entry contains exactly one "::", so index 0 is the label and index 1 is
				// the resource id.
				String[] itemArr = item.split("::");
				String text = itemArr[0];
				String id = itemArr[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddContact.this);

				listItem.setText(text);
				// onItemClick reads this tag back to learn which action was chosen.
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapter;
	}

	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		// The tapped view was created with AddContact.this in getView, so its context is this
		// activity.
		AddContact activity = (AddContact) view.getContext();

		// the view will be a text view
		TextView clickedView = (TextView) view;
		Animation alpha = AnimationUtils.loadAnimation(clickedView.getContext(),
				android.R.anim.fade_in);
		alpha.setDuration(10);
		clickedView.startAnimation(alpha);

		// The popup is dismissed before the action runs, so it does not stay open over the next
		// screen.
		activity.popupWindowDogs.dismiss();

		// the tag holds the string resource id of the chosen action
		int is = Integer.parseInt(clickedView.getTag().toString());

		if (is == R.string.menu_delete) {

			final Uri uri = ContentUris.withAppendedId(getIntent().getData(),
					contactId);
			getContentResolver().delete(uri, null, null);
			// After deleting, the form closes, because its row no longer exists.
			finish();

		} else if (is == R.string.menu_view_trans) {

			Intent viewTrans = new Intent(getBaseContext(),
					ViewTransaction.class);
			viewTrans.putExtra(Payment.CONTACT_NAME,
					contactName.getText().toString());
			viewTrans.putExtra(Payment.CONTACT_ID, "" + contactId);
			startActivity(viewTrans);
		}
	}

}
