/*
 * Lets the user export stored payments as a CSV or HTML file, either all of them or only those
 * matching a selection passed in by the launching screen. onCreate queries the payments once and
 * shows a two-item grid; a tap records which format was chosen and goes through a
 * storage-permission check before proceedAfterPermission builds the file. On Android R and above
 * the built text is parked in the fileContent field, a system create-document picker is opened,
 * and onActivityResult hands the chosen URI to createExportFile, which writes it. On older
 * versions the text is saved at once through Utils.SaveToFile, after the runtime permission,
 * rationale dialog or app-settings round trip has granted storage access.
 */
package com.quavivia.android.moneywise.trail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.moneywise.trail.adapter.GridListAdapter;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Export extends Activity {

	/**
	 * Request code passed to requestPermissions, both on the first request and from the rationale
	 * dialog; onRequestPermissionsResult acts only on this code.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
	/**
	 * Request code for the app-details settings screen; when it returns, onActivityResult checks
	 * the storage permission again and exports if it is now granted.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;
	/**
	 * Request code for the create-document picker started by SaveToFile_API30; onActivityResult
	 * writes the export file only for this code.
	 */
	private static final int REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE = 2296;

	/**
	 * Set to this activity in onCreate and used for preferences, permission checks, the dialog and
	 * the toasts in createExportFile.
	 */
	Context context;

	/**
	 * Payment rows from onCreate, reused by every export; managedQuery leaves its lifecycle to the
	 * activity, and the export methods reposition it with moveToFirst each time.
	 */
	Cursor cursor;
	Resources resources;
	/**
	 * Base name of the export file, without extension: the app name, or the "title" extra when the
	 * screen is filtered.
	 */
	String fileName = "";
	/**
	 * Export text waiting for the picker's answer. Only the R-and-above branches set it, and
	 * createExportFile writes whatever the last export stored here.
	 */
	String fileContent = "";
	/**
	 * True when launched with a "where" extra; such a screen closes itself after one export.
	 */
	boolean hasWhereCondition = false;
	/**
	 * Grid index of the chosen format: 0 is CSV, 1 is HTML. It stays -1 until a tap, and any other
	 * value makes proceedAfterPermission export nothing.
	 */
	int gridClickedPosition = -1;

	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.grid_layout);

		// Starts the mobile ads SDK; the completion listener is empty, so nothing below waits for
		// it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// The banner stays hidden until an ad loads. Any exception while setting it up is only
		// printed, so the export screen still works without the banner.
		try {
			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int i) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = getIntent();
		resources = getResources();
		context = this;

		TextView t1;
		Button b1 = findViewById(R.id.style);
		// The "style" button doubles as a back button only when that preference is on; otherwise
		// it is hidden.
		if (Preferences.getIsShownBackButton(context)) {
			b1.setBackgroundResource(R.drawable.back);
			b1.setVisibility(View.VISIBLE);
			b1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Export.this.finish();
				}
			});
		} else {
			b1.setVisibility(View.GONE);
		}
		// Default file name; a filtered launch replaces it with its title below.
		fileName = resources.getString(R.string.app_name);

		t1 = findViewById(R.id.title);
		Utils.setTitleFont(t1, getBaseContext());
		Utils.setTitleFont(t1, getBaseContext());
		t1.setText(R.string.export);
		// The two lists are parallel and their order is the contract with proceedAfterPermission:
		// index 0 is CSV, index 1 is HTML.
		ArrayList<Integer> title = new ArrayList<>();
		ArrayList<Integer> icons = new ArrayList<>();

		title.add(R.string.export_csv);
		title.add(R.string.export_html);

		icons.add(R.drawable.csv_icon);
		icons.add(R.drawable.html_icon);

		// Every column read by name in exportCSV and exportHTML must be listed here, since
		// getColumnIndex on a column the query did not return gives -1.
		String[] projection = new String[] {
				BaseColumns._ID,
				Payment.TYPE,
				Payment.ACCOUNT_ID,
				Payment.CATERGORY_ID,
				Payment.CONTACT_ID,
				Payment.CONTACT_NAME,
				Payment.AMOUNT,
				Payment.PAYMENT_MODE,
				Payment.REFERENCE_NUMBER,
				Payment.BILL_IMAGE,
				Payment.DESCRIPTION,
				Payment.STATUS,
				Payment.PAYMENT_DATE,
				Payment.SOURCE_ACCOUNT_ID,
				Payment.DESTINATION_ACCOUNT_ID
		};

		// The "where" extra is a raw selection handed to the provider with no arguments, and
		// "title" names both the heading and the file. For example, title "March" yields the
		// heading of the export string plus " March" and files "March.csv" or "March.html".
		String selection = null;
		if (intent.hasExtra("where")) {
			selection = intent.getStringExtra("where");
			t1.setText(resources.getString(R.string.export) + " " + intent.getStringExtra("title"));
			fileName = intent.getStringExtra("title");
			hasWhereCondition = true;
		}
		// Rows arrive in the provider's default payment order, which is the row order of both
		// exports.
		cursor = managedQuery(Payment.CONTENT_URI, projection, selection, null, Payment.DEFAULT_SORT_ORDER);

		final GridView gridview = findViewById(R.id.gridview);

		gridview.setAdapter(new GridListAdapter(this, title, icons));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {

				// Kept in a field because the export may start in a later callback
				// (onRequestPermissionsResult or onActivityResult) rather than in this tap.
				gridClickedPosition = position;
				CheckPermissions();
			}
		});
	}

	/**
	 * Builds the CSV: account and category names are loaded into maps, a ten-column header is
	 * written, then one line per payment and two total lines. The result is saved or handed to the
	 * picker. An empty cursor only shows a toast.
	 */
	void exportCSV(Cursor cursor) {
		HashMap<Long, String> accountHashMap = new HashMap<>();
		HashMap<Long, String> categoryHashMap = new HashMap<>();

		// Get the results and insert them into the hashmap

		Cursor accountsCursor = getContentResolver().query(Account.CONTENT_URI,
				AccountsList.PROJECTION, null, null,
				Account.DEFAULT_SORT_ORDER);
		// Each account's _ID is mapped to its name so every payment row can be resolved without
		// another query; the loop runs getCount times, stepping with moveToNext.
		accountsCursor.moveToFirst();
		for (int i = 0; i < accountsCursor.getCount(); i++) {
			long id = accountsCursor.getLong(accountsCursor
					.getColumnIndex(BaseColumns._ID));
			String accountName = accountsCursor
					.getString(accountsCursor
							.getColumnIndex(Account.ACCOUNT_NAME));
			accountHashMap.put(id, accountName);
			accountsCursor.moveToNext();
		}
		if (accountsCursor != null) {
			accountsCursor.close();
		}

		// Same id-to-name map for categories; payments whose category id is absent get an empty
		// category below.
		Cursor categoryCursor = getContentResolver().query(Category.CONTENT_URI,
				CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);
		categoryCursor.moveToFirst();
		for (int i = 0; i < categoryCursor.getCount(); i++) {
			long id = categoryCursor.getLong(categoryCursor
					.getColumnIndex(BaseColumns._ID));
			String categoryName = categoryCursor
					.getString(categoryCursor
							.getColumnIndex(Category.CATERGORY_NAME));
			categoryHashMap.put(id, categoryName);
			categoryCursor.moveToNext();
		}
		if (categoryCursor != null) {
			categoryCursor.close();
		}
		// The header is not passed through csvField, and "PaymentType" is a fixed English label
		// while the other headings are localized. Column order here must match the row built
		// below.
		String fileContent = resources.getString(R.string.accounts)+","+"PaymentType"+","
				+ resources.getString(R.string.category)
				+ ","
				+ resources.getString(R.string.contact)
				+ ","
				+ resources.getString(R.string.amount)
				+ ","
				+ resources.getString(R.string.date)
				+ ","
				+ resources.getString(R.string.mode)
				+ ","
				+ resources.getString(R.string.status)
				+ ","
				+ resources.getString(R.string.reference_no)
				+ ","
				+ resources.getString(R.string.description) + "\n";
		// With no payments nothing is saved, and the else branch only shows the empty-content
		// toast.
		if (cursor.getCount()>0) {
			cursor.moveToFirst();

			double totalrevenue = 0.0;
			double totalExpenditure = 0.0;

			for (int i = 0; i < cursor.getCount(); i++) {
				int type = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
				String paymenttype = "";

				// A type outside these three values leaves the type column empty but still writes
				// the row.
				if (type == Utils.CREDIT) {
					paymenttype = resources.getString(R.string.revenue);
				} else if (type == Utils.DEBIT) {
					paymenttype = resources
							.getString(R.string.expenditure);
				} else if (type == Utils.ACCOUNT_TRANSFER) {
					paymenttype = resources
							.getString(R.string.account_transfer);
				}

				long accountId = cursor.getLong(cursor
						.getColumnIndex(Payment.ACCOUNT_ID));
				String accountName = accountHashMap.get(accountId);
				// Transfers start with a blank account; the block further down replaces it with
				// the source and destination names.
				if (type == Utils.ACCOUNT_TRANSFER)
					accountName = "";

				long categoryId = cursor.getLong(cursor
						.getColumnIndex(Payment.CATERGORY_ID));
				String categoryName = categoryHashMap.get(categoryId);
				if (categoryName == null) {
					categoryName = "";
				}
				if (type == Utils.ACCOUNT_TRANSFER) {
					categoryName = "";
				}

				String contact = cursor.getString(cursor
						.getColumnIndex(Payment.CONTACT_NAME));

				if (type == Utils.ACCOUNT_TRANSFER) {
					contact = "";
				}

				double amount = cursor.getDouble(cursor
						.getColumnIndex(Payment.AMOUNT));
				// The amount is turned into text by string concatenation before formatting; for
				// example 12.5 becomes "12.5" and is then formatted by
				// Preferences.getFormattedCurrency.
				String cursorAmount = Preferences.getFormattedCurrency(
						getBaseContext(), "" + amount);

				// Unknown payment modes and statuses leave their columns empty, and transfers
				// blank them anyway.
				int mode = cursor.getInt(cursor.getColumnIndex(Payment.PAYMENT_MODE));
				String paymentMode = "";
				if (mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode = resources.getString(R.string.cash);
				} else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode = resources
							.getString(R.string.credit_card);
				} else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode = resources
							.getString(R.string.debit_card);
				} else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode = resources.getString(R.string.cheque);
				} else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode = resources
							.getString(R.string.online_transfer);
				}

				if (type == Utils.ACCOUNT_TRANSFER) {
					paymentMode = "";
				}

				int status = cursor.getInt(cursor.getColumnIndex(Payment.STATUS));

				String paymentStatus = "";
				if (status == Utils.PAYMENT_STATUS_CLEARED) {
					paymentStatus = resources.getString(R.string.cleared_status);
				} else if (status == Utils.PAYMENT_STATUS_UNCLEARED) {
					paymentStatus = resources
							.getString(R.string.uncleared_status);
				} else if (status == Utils.PAYMENT_STATUS_RECONCILED) {
					paymentStatus = resources
							.getString(R.string.reconciled_status);
				} else if (status == Utils.PAYMENT_STATUS_VOID) {
					paymentStatus = resources.getString(R.string.void_status);
				}

				if (type == Utils.ACCOUNT_TRANSFER) {
					paymentStatus = "";
				}

				String refNo = cursor.getString(cursor.getColumnIndex(Payment.REFERENCE_NUMBER));
				if (type == Utils.ACCOUNT_TRANSFER) {
					refNo = "";
				}

				String description = cursor.getString(cursor.getColumnIndex(Payment.DESCRIPTION));
				if (type == Utils.ACCOUNT_TRANSFER) {
					description = "";
				}

				// DateSerializer splits the stored long into year, month and day. getFormattedDate
				// receives month + 1, so a month value of 0 is passed as 1.
				long date = cursor.getLong(cursor.getColumnIndex(Payment.PAYMENT_DATE));

				DateSerializer ser = new DateSerializer(date);
				int year = ser.getYear();
				int month = ser.getMonth();
				int day = ser.getDay();

				String dateVal = Preferences.getFormattedDate(
						getBaseContext(), year, month + 1, day);

				// For a transfer the account column reads "source -> destination", e.g. "Cash ->
				// Bank". csvField quotes it only if a name holds a comma, quote or line break.
				if (type == Utils.ACCOUNT_TRANSFER) {
					long sourceAcc = cursor.getLong(cursor.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
					long destAcc = cursor.getLong(cursor.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));
					accountName = accountHashMap.get(sourceAcc)
							+ " -> "
							+ accountHashMap.get(destAcc);
				}

				// Every field goes through csvField, so a contact such as "Smith, Jo" stays in one
				// column instead of shifting the nine after it.
				fileContent = fileContent + csvField(accountName) + ","
						+ csvField(paymenttype) + "," + csvField(categoryName)
						+ "," + csvField(contact) + "," + csvField(cursorAmount)
						+ "," + csvField(dateVal) + "," + csvField(paymentMode)
						+ "," + csvField(paymentStatus) + "," + csvField(refNo)
						+ "," + csvField(description) + "\n";

				// Only revenue and expenditure rows enter the totals; transfers do not. Example:
				// rows of 100 revenue, 40 expenditure and a 25 transfer give totals of 100 and 40.
				if (type == Utils.CREDIT) {
					totalrevenue = totalrevenue + amount;
				} else if (type == Utils.DEBIT) {
					totalExpenditure = totalExpenditure + amount;
				}

				cursor.moveToNext();
			}

			// Each total is a two-cell line: the localized label with a trailing space, then the
			// formatted sum with a leading space.
			fileContent = fileContent + resources.getString(R.string.total_revenue)
					+ " ," + csvField(" " + Preferences.getFormattedCurrency(getBaseContext(), "" + totalrevenue)) + "\n";

			fileContent = fileContent
					+ resources.getString(R.string.total_expenditure)
					+ " ,"
					+ csvField(" " + Preferences.getFormattedCurrency(getBaseContext(), ""
					+ totalExpenditure)) + "\n";
			// The text is kept in the field before the picker opens, because createExportFile runs
			// later from onActivityResult. The local variable shadows that field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				// Kept for createExportFile once the user has picked the target document
				this.fileContent = fileContent;
				SaveToFile_API30(fileName+".csv","text/csv");
			} else {
				// Below R the file is written at once, and the field is never set on this path.
				Utils.SaveToFile(getBaseContext(), resources, fileName+".csv", fileContent);
			}
		} else {
			Toast.makeText(getBaseContext(),
					R.string.empty_file_content, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * A value as one CSV field: in double quotes, with its own quotes doubled, when it holds a
	 * comma, a quote or a line break, so that "Smith, Jo" stays one column.
	 */
	static String csvField(String value) {
		// A null value is returned unchanged. For example, plain stays plain, while a"b becomes
		// "a""b" and 1,5 becomes "1,5".
		if (value == null || !(value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")))
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Builds an HTML page holding the same ten columns as the CSV: a heading with the app name, a
	 * bordered table with striped rows, and the two totals beneath it. The result is saved or
	 * handed to the picker, and an empty cursor shows a toast instead.
	 */
	void exportHTML(Cursor cursor) {

		HashMap<Long, String> accountHashMap = new HashMap<>();
		HashMap<Long, String> categoryHashMap = new HashMap<>();

		// Get the results and insert them into the hashmap

		Cursor accountsCursor = getContentResolver().query(Account.CONTENT_URI,
				AccountsList.PROJECTION, null, null,
				Account.DEFAULT_SORT_ORDER);
		accountsCursor.moveToFirst();
		for (int i = 0; i < accountsCursor.getCount(); i++) {
			long id = accountsCursor.getLong(accountsCursor.getColumnIndex(BaseColumns._ID));
			String accountName = accountsCursor
					.getString(accountsCursor
							.getColumnIndex(Account.ACCOUNT_NAME));
			accountHashMap.put(id, accountName);
			accountsCursor.moveToNext();
		}

		Cursor categoryCursor = getContentResolver().query(Category.CONTENT_URI,
				CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);
		categoryCursor.moveToFirst();
		for (int i = 0; i < categoryCursor.getCount(); i++) {
			long id = categoryCursor.getLong(categoryCursor
					.getColumnIndex(BaseColumns._ID));
			String categoryName = categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME));
			categoryHashMap.put(id, categoryName);
			categoryCursor.moveToNext();
		}
		// Both lookup cursors are closed only after both maps are filled.
		accountsCursor.close();
		categoryCursor.close();
		// The page header is built before the row count is checked, but it is dropped unsaved when
		// there are no rows.
		String fileContent = "<html><body><center><h1 style='color:#168da5;'>"
				+ resources.getString(R.string.app_name)
				+ "</h1><br/><br/>";
		fileContent = fileContent
				+ "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
		fileContent = fileContent
				+ "<tr  bgcolor='#168da5' style='color: white;'>";
		fileContent = fileContent
				+ "<td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.accounts)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ "PaymentType"
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.category)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.contact)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.amount)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.date)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.mode)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.status)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.reference_no)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.description) + "</b></td>";
		fileContent = fileContent + "</tr>";

		if (cursor.getCount()>0) {
			cursor.moveToFirst();

			double totalrevenue = 0.0;
			double totalExpenditure = 0.0;

			for (int i = 0; i < cursor.getCount(); i++) {
				int type = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
				String paymenttype = "";

				if (type == Utils.CREDIT) {
					paymenttype = resources.getString(R.string.revenue);
				} else if (type == Utils.DEBIT) {
					paymenttype = resources
							.getString(R.string.expenditure);
				} else if (type == Utils.ACCOUNT_TRANSFER) {
					paymenttype = resources
							.getString(R.string.account_transfer);
				}

				long accountId = cursor.getLong(cursor
						.getColumnIndex(Payment.ACCOUNT_ID));
				String accountName = accountHashMap.get(accountId);

				long categoryId = cursor.getLong(cursor
						.getColumnIndex(Payment.CATERGORY_ID));
				String categoryName = categoryHashMap.get(categoryId);
				if (categoryName == null) {
					categoryName = "";
				}

				String contact = cursor.getString(cursor.getColumnIndex(Payment.CONTACT_NAME));

				double amount = cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
				String cursorAmount = Preferences.getFormattedCurrency(getBaseContext(), "" + amount);
				// The formatted amount is parsed as HTML and serialized back by Android's Html
				// class, so special characters in the currency text come out as HTML markup rather
				// than raw text.
				String cursorHtmlAmount = Html.toHtml(Html
						.fromHtml(cursorAmount));

				int mode = cursor.getInt(cursor.getColumnIndex(Payment.PAYMENT_MODE));
				String paymentMode = "";
				if (mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode = resources.getString(R.string.cash);
				} else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode = resources.getString(R.string.credit_card);
				} else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode = resources.getString(R.string.debit_card);
				} else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode = resources.getString(R.string.cheque);
				} else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode = resources
							.getString(R.string.online_transfer);
				}

				// Statuses outside the four known values leave the status cell empty.
				int status = cursor.getInt(cursor.getColumnIndex(Payment.STATUS));

				String paymentStatus = "";
				if (status == Utils.PAYMENT_STATUS_CLEARED) {
					paymentStatus = resources.getString(R.string.cleared_status);
				} else if (status == Utils.PAYMENT_STATUS_UNCLEARED) {
					paymentStatus = resources.getString(R.string.uncleared_status);
				} else if (status == Utils.PAYMENT_STATUS_RECONCILED) {
					paymentStatus = resources.getString(R.string.reconciled_status);
				} else if (status == Utils.PAYMENT_STATUS_VOID) {
					paymentStatus = resources.getString(R.string.void_status);
				}

				String refNo = cursor.getString(cursor.getColumnIndex(Payment.REFERENCE_NUMBER));

				String description = cursor.getString(cursor.getColumnIndex(Payment.DESCRIPTION));

				long date = cursor.getLong(cursor.getColumnIndex(Payment.PAYMENT_DATE));

				DateSerializer ser = new DateSerializer(date);
				int year = ser.getYear();
				int month = ser.getMonth();
				int day = ser.getDay();

				String dateVal = Preferences.getFormattedDate(getBaseContext(), year, month + 1, day);

				// Unlike the CSV path, all six fields a transfer hides are blanked together here,
				// and the account cell becomes "source -> destination".
				if (type == Utils.ACCOUNT_TRANSFER) {
					long sourceAcc = cursor.getLong(cursor.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
					long destAcc = cursor.getLong(cursor.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));
					accountName = accountHashMap.get(sourceAcc)
							+ " -> "
							+ accountHashMap.get(destAcc);
					paymentStatus = "";
					paymentMode = "";
					categoryName = "";
					refNo = "";
					description = "";
					contact = "";
				}

				// Rows alternate colour from a zero-based index: the first, third and fifth rows
				// are white, and the second and fourth are light grey.
				if (i % 2 == 0)
					fileContent = fileContent + "<tr bgcolor='#ffffff'>";
				else
					fileContent = fileContent + "<tr bgcolor='#f6f6f6'>";

				fileContent = fileContent
						+ "<td style='border:1px solid #e3e3e3;'>"
						+ accountName
						+ "</td><td style='border:1px solid #e3e3e3;'>"
						+ paymenttype
						+ "</td><td style='border:1px solid #e3e3e3;'>"
						+ categoryName
						+ "</td><td style='border:1px solid #e3e3e3;'>"
						+ contact
						+ "</td><td style='border:1px solid #e3e3e3;'>"
						+ cursorHtmlAmount
						+ "</td><td style='border:1px solid #e3e3e3;'>"
						+ dateVal
						+ "</td><td style='border:1px solid #e3e3e3;'>"
						+ paymentMode
						+ "</td><td style='border:1px solid #e3e3e3;'>"
						+ paymentStatus
						+ "</td><td style='border:1px solid #e3e3e3;'>"
						+ refNo
						+ "</td><td style='border:1px solid #e3e3e3;'>"
						+ description + "</td>";
				fileContent = fileContent + "</tr>";

				if (type == Utils.CREDIT) {
					totalrevenue = totalrevenue + amount;
				} else if (type == Utils.DEBIT) {
					totalExpenditure = totalExpenditure + amount;
				}

				cursor.moveToNext();
			}

			// The table is closed only in this non-empty branch, the only branch whose text is
			// saved.
			fileContent = fileContent + "</table>";

			// The totals follow the table in bold, counting revenue and expenditure rows only.
			fileContent = fileContent
					+ "<br/>"
					+ resources.getString(R.string.total_revenue)
					+ " : <b> "
					+ Preferences.getFormattedCurrency(getBaseContext(),
					"" + totalrevenue) + "</b><br/>";
			fileContent = fileContent
					+ resources.getString(R.string.total_expenditure)
					+ " : <b>"
					+ Preferences.getFormattedCurrency(getBaseContext(),
					"" + totalExpenditure) + "</b> <br/>";
			fileContent = fileContent + "</center></body></html>";

			// Stored in the field for createExportFile, which runs after the user picks the target
			// document.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				// Kept for createExportFile once the user has picked the target document
				this.fileContent = fileContent;
				SaveToFile_API30(fileName+".html","text/html");
			} else {
				Utils.SaveToFile(getBaseContext(), resources, fileName+".html", fileContent);
			}

		} else {
			Toast.makeText(getBaseContext(),
					R.string.empty_file_content, Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Handles two returns: the document picker's answer, and coming back from the app's settings
	 * screen after being sent there for the storage permission.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE) {
			// The result code is tested first, so a cancelled picker, whose data may be null, is
			// never dereferenced. Cancelling writes nothing, but a filtered screen still closes.
			if (resultCode == Activity.RESULT_OK && data.getData() != null) {
				createExportFile(data.getData());
			}
			if (hasWhereCondition)
				finish();
			return;
		}
		if (requestCode == REQUEST_PERMISSION_SETTING) {
			// Returning from settings exports only if storage access was granted there; otherwise
			// the user stays on the grid.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}
		}
	}
	void exportPDF(Cursor cursor) {
	}

	/**
	 * On R and above the write goes through the document picker, which needs no storage
	 * permission, so the export starts at once. Older versions check the permission first.
	 */
	void CheckPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			proceedAfterPermission();
		} else {
			if (isPermissionGranted()) {
				proceedAfterPermission();
			} else {
				requestPermission();
			}
		}
	}

	private boolean isPermissionGranted() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestPermission() {
		CheckPermissionsForOldVersions();
	}

	/**
	 * Below Marshmallow permissions are granted at install, so the export proceeds directly. On
	 * newer versions a missing permission leads to one of three paths: a rationale dialog that
	 * requests again, a dialog pointing to settings once the stored flag shows an earlier ask, or
	 * the first system request. Any exception is shown as a toast.
	 */
	void CheckPermissionsForOldVersions() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						showPermissionsDialog(true);
					} else {
						// The flag is saved just below on every pass where the permission is
						// missing. A later pass with no rationale (for example after "don't ask
						// again") therefore sends the user to settings.
						if (Preferences.getWritePermission(context)) {
							//User has denied from requesting permission
							showPermissionsDialog(false);
						} else {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
						}
					}
					Preferences.saveWritePermission(context, true);
				} else {
					proceedAfterPermission();
				}
			} else {
				proceedAfterPermission();
			}
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * ForRequest true makes the grant button ask the system again; false opens this app's details
	 * page in Settings, whose return is handled in onActivityResult under
	 * REQUEST_PERMISSION_SETTING. Cancel only dismisses, and nothing is exported.
	 */
	void showPermissionsDialog(final boolean ForRequest){
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);

		final Resources resources = context.getResources();
		TextView titleTV = (TextView)dialog.findViewById(R.id.title);
		TextView messageTV = (TextView)dialog.findViewById(R.id.tvmessagedialogtext);
		Button positiveBtn = (Button)dialog.findViewById(R.id.bmessageDialogYes);
		Button negativeBtn = (Button)dialog.findViewById(R.id.bmessageDialogNo);

		titleTV.setText(R.string.perms_title);
		messageTV.setText(resources.getString(R.string.perms_content));
		positiveBtn.setText(resources.getString(R.string.grant));
		negativeBtn.setText(resources.getString(R.string.cancel));

		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (ForRequest) {
					ActivityCompat.requestPermissions(Export.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				} else {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}

			}
		});

		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Runs only once storage access is available, or not needed on R and above. It dispatches on
	 * the stored grid position.
	 */
	private void proceedAfterPermission() {
		Toast.makeText(getBaseContext(), R.string.reading_data,
				Toast.LENGTH_LONG).show();
		switch (gridClickedPosition) {
			case 0:
				exportCSV(cursor);
				// When the screen was opened for a filtered set of payments, it closes once the
				// export is done: here before R, else after the picker's answer (onActivityResult).
				if (hasWhereCondition && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
					finish();
				break;
			case 1:
				exportHTML(cursor);
				if (hasWhereCondition && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
					finish();
				break;
		}
	}

	/**
	 * Only the first grant result is read, since each request asks for this one permission. A
	 * denial that still allows a rationale shows the dialog again; otherwise it ends with a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case EXTERNAL_STORAGE_PERMISSION_CONSTANT: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					proceedAfterPermission();
				} else {
					// permission denied
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						showPermissionsDialog(true);
					} else {
						Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	}
	/**
	 * Opens the system create-document screen with a suggested file name and MIME type; the chosen
	 * URI comes back through onActivityResult. The initial-location extra is added only on Oreo
	 * and above, where it exists.
	 */
	private void SaveToFile_API30(String filename,String mimeType) {
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_TITLE, filename);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
		}
		startActivityForResult(intent,REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE);
	}

	/**
	 * Called from onActivityResult with the URI of the document the user picked or created.
	 */
	private void createExportFile(Uri uri) {
		// Mode "w" opens the picked document for writing, and the content written is the field
		// set by the last export call, not a local copy. The descriptor is closed however the
		// write ends.
		try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w")) {
			if (pfd != null) {
				// The text goes out through the platform default charset, and only when the
				// provider returned a descriptor; an IOException shows its message instead of
				// "Saved".
				FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
				fileOutputStream.write(fileContent.getBytes());
				fileOutputStream.close();
				pfd.close();
				Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
