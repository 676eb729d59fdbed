/*
 * Robolectric tests that drive the Export, Import, SearchResult and Preferences screens against
 * the app's real content provider and check the files they write or read. Payments are seeded
 * straight through the content resolver with pay. The screen is then tapped, and the document
 * picker it starts is answered with a local file via answerPicker or created. Each test finishes
 * by reading that file back or querying the provider with rows. The picker must be answered before
 * the file is inspected, and the main looper is idled after the answer so the screen's result
 * handler has finished writing or importing.
 */
package com.quavivia.android.moneywise.trail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Export (CSV, HTML, a search's results), Import from .xls and its sample, and Backup. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

	/**
	 * The Robolectric application, used for string resources, shared preferences, the content
	 * resolver and the database path.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Short form for the tests' fixed month: only the day varies, the time is always 10:00 and the
	 * reference is "R" plus the day, so day 15 gives reference "R15".
	 */
	static Uri pay(int type, long account, long category, String contact, double amount, int day, String description) {
		return pay(type, account, category, contact, amount, new DateSerializer(2024, 5, day, 10, 0), "R" + day, description);
	}

	static Uri pay(int type, long account, long category, String contact, double amount, DateSerializer date, String ref, String description) {
		ContentValues v = new ContentValues();
		v.put(Payment.TYPE, type);
		// For a transfer the account argument becomes the source account and the category argument
		// the destination account id, and contact, mode, status and reference are left unset; that
		// is why the exported transfer row has those columns empty.
		if (type == Utils.ACCOUNT_TRANSFER) {
			v.put(Payment.SOURCE_ACCOUNT_ID, account);
			v.put(Payment.DESTINATION_ACCOUNT_ID, category);
		} else {
			v.put(Payment.ACCOUNT_ID, account);
			v.put(Payment.CATERGORY_ID, category);
			v.put(Payment.CONTACT_NAME, contact);
			v.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
			v.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
			v.put(Payment.REFERENCE_NUMBER, ref);
		}
		v.put(Payment.AMOUNT, amount);
		v.put(Payment.DESCRIPTION, description);
		v.put(Payment.PAYMENT_DATE, date.getSerializedDate());
		// Returns the URI of the inserted payment row.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Payment.CONTENT_URI, v);
	}

	/** Answers the document picker the screen started last with the given file of this machine. */
	static File answerPicker(Activity screen, String action, File file) {
		// Taking the next result-started intent consumes it, so each call answers the most recent
		// unanswered picker; the action check makes the test fail if the screen asked for the
		// wrong kind of picker.
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(action, picker.intent.getAction());
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Runs the work the result handler posted so the file has been written or read before the
		// caller looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return file;
	}

	static File created(Activity screen) throws Exception {
		// A fresh empty temp file for the screen to write into when it asks to create a document.
		return answerPicker(screen, Intent.ACTION_CREATE_DOCUMENT, File.createTempFile("picked", ".out"));
	}

	private Export openExport(Intent intent) {
		// setup drives the activity through create, start and resume, so its grid is populated
		// before it is tapped.
		return Robolectric.buildActivity(Export.class, intent).setup().get();
	}

	private String export(Export export, int position) throws Exception {
		GridView grid = export.findViewById(R.id.gridview);
		// Grid position 0 exports CSV and position 1 HTML; the tap starts the create-document
		// picker, which created answers before the output is read back as UTF-8.
		grid.performItemClick(null, position, position);
		return new String(Files.readAllBytes(created(export).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void exportAllAsCsvAndHtmlFromMoreOrSayNothingToExport() throws Exception {
		Activity more = Robolectric.buildActivity(More.class).setup().get();
		ListView items = more.findViewById(R.id.list);
		// Item 10 of the More list is Export, started for a result; the same intent is reused to
		// open a new Export for each format.
		items.performItemClick(null, 10, 10);
		Intent opened = shadowOf(more).getNextStartedActivityForResult().intent;
		assertEquals(Export.class.getName(), opened.getComponent().getClassName());

		// No payments exist yet, so tapping CSV only toasts the empty-content message and never
		// starts a picker.
		Export empty = openExport(opened);
		((GridView) empty.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.empty_file_content), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivityForResult());

		// One payment of each type; in the seeded data account 1, 2 and 3 are Personal, Master
		// Card and Visa Card and categories 13 and 1 are Salary and Food, as the expected CSV
		// shows.
		pay(Utils.CREDIT, 1, 13, "Employer", 100, 15, "June pay");
		pay(Utils.DEBIT, 2, 1, "Grocer", 12.5, 14, "Bread");
		pay(Utils.ACCOUNT_TRANSFER, 1, 3, null, 50, 13, null);
		// The totals leave the transfer out: income is the 100 credit and expense the 12.5 debit,
		// while the 50 transfer only appears as a "Personal -> Visa Card" row.
		String csv = export(openExport(opened), 0);
		assertEquals("Accounts,PaymentType,Category,Contact,Amount,Date,Mode,Status,Reference no.,Description\n"
				+ "Personal,Income,Salary,Employer,$ 100,15 - 6 - 2024,Cash,Cleared,R15,June pay\n"
				+ "Master Card,Expense,Food,Grocer,$ 12.5,14 - 6 - 2024,Cash,Cleared,R14,Bread\n"
				+ "Personal -> Visa Card,Account transfer,,,$ 50,13 - 6 - 2024,,,,\n"
				+ "Total income , $ 100\nTotal expense , $ 12.5\n", csv);

		String html = export(openExport(opened), 1);
		// Splitting on "<tr" yields one more piece than there are rows, so 4 means a header row
		// plus the three payments.
		assertEquals(4, html.split("<tr").length - 1);
		assertTrue(html.contains(">Employer</td>") && html.contains(">Personal -> Visa Card</td>"));
		assertTrue(html.contains("Total income : <b> $ 100</b>") && html.contains("Total expense : <b>$ 12.5</b>"));
	}

	@Test
	public void csvQuotesValuesHoldingCommasOrQuotes() throws Exception {
		// Currency grouping option "2" adds a thousands separator, so 1234.5 is shown as
		// "1,234.5", which then has to be quoted in CSV.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.preference_currency_group), "2").commit();
		pay(Utils.DEBIT, 1, 1, "Smith, Jo", 1234.5, 14, "the \"big\" shop");
		String csv = export(openExport(new Intent()), 0);
		// A field holding a comma is wrapped in double quotes and inner quotes are doubled; even
		// the total-expense amount is quoted because its grouped value contains a comma.
		assertTrue(csv.endsWith("\nPersonal,Expense,Food,\"Smith, Jo\",\"$ 1,234.5\",14 - 6 - 2024,Cash,Cleared,R14,\"the \"\"big\"\" shop\"\n"
				+ "Total income , $ 0\nTotal expense ,\" $ 1,234.5\"\n"));
	}

	@Test
	public void searchResultsExportHoldsJustThoseRowsAndClosesAfterThePicker() throws Exception {
		// Only this payment's description contains "rent"; the second one must be left out of the
		// export.
		pay(Utils.DEBIT, 1, 6, "Landlord", 700, 1, "rent June");
		pay(Utils.DEBIT, 1, 18, "Cafe", 3, 2, "coffee");
		// The clause Search builds for the keyword "rent".
		String where = "(" + Payment.REFERENCE_NUMBER + " LIKE '%rent%' OR " + Payment.DESCRIPTION + " LIKE '%rent%' )";
		// SearchResult takes the SQL where clause and the title as intent extras and exports only
		// the rows matching that clause.
		Activity results = Robolectric.buildActivity(SearchResult.class,
				new Intent().putExtra("where", where).putExtra("title", "Search")).setup().get();
		results.findViewById(R.id.export).performClick();
		Export export = openExport(shadowOf(results).getNextStartedActivityForResult().intent);

		GridView grid = export.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		// Export stays open while its picker is pending and finishes only once the chosen file has
		// been written.
		assertFalse(export.isFinishing());
		String csv = new String(Files.readAllBytes(created(export).toPath()), StandardCharsets.UTF_8);
		assertTrue(csv.contains("Landlord") && !csv.contains("Cafe,"));
		assertTrue(csv.contains("Total expense , $ 700\n"));
		assertTrue(export.isFinishing());
	}

	@Test
	public void createSampleWritesTheXlsWithItsHeader() throws Exception {
		Import screen = Robolectric.buildActivity(Import.class).setup().get();
		// The sample button asks for a created document and writes a workbook to it.
		screen.findViewById(R.id.csv_icon).performClick();
		File sample = created(screen);
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(sample))) {
			// The sample sheet is named "Transactions"; only three header cells are checked, at
			// columns 0, 4 and 6.
			Row header = book.getSheet("Transactions").getRow(0);
			assertEquals("Accounts", header.getCell(0).getStringCellValue());
			assertEquals("Amount ($)", header.getCell(4).getStringCellValue());
			assertEquals("Description", header.getCell(6).getStringCellValue());
		}
	}

	@Test
	public void importAddsRowsCreatesWhatIsMissingAndSkipsBadRows() throws Exception {
		File xls = File.createTempFile("import", ".xls");
		try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			Sheet sheet = book.createSheet();
			// A header row and five data rows. The fourth data row has a non-numeric amount and
			// the fifth an unparseable date, so both are skipped. Errors count the header as row
			// 1, which makes them "Row No. 5" and "Row No. 6".
			String[][] rows = { { "Accounts", "Payment Type", "Category", "Contact", "Amount", "Date", "Description" },
					{ "Personal", "Income", "Salary", "Employer", "100", "06-15-2024 09:30", "June pay" },
					{ "Wallet", "Expense", "Pets", "Vet", "40.5", "06-16-2024", "dog" },
					{ "Personal->Savings", "Account transfer", null, null, "25", "06-17-2024", null },
					{ "Personal", "Expense", "Food", "Grocer", "abc", "06-18-2024", null },
					{ "Personal", "Expense", "Food", "Grocer", "5", "2024/06/18", null } };
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					// Null entries leave the cell absent, so the transfer row has no category,
					// contact or description cells at all.
					if (rows[r][c] != null) {
						row.createCell(c).setCellValue(rows[r][c]);
					}
				}
			}
			book.write(out);
		}
		Import screen = Robolectric.buildActivity(Import.class).setup().get();
		// The import button starts a get-content picker, answered with the workbook just written.
		screen.findViewById(R.id.html_icon).performClick();
		answerPicker(screen, Intent.ACTION_GET_CONTENT, xls);

		assertEquals("Completed Reading File", ((TextView) screen.findViewById(R.id.status_message)).getText().toString());
		String errors = ((TextView) screen.findViewById(R.id.error_message)).getText().toString();
		// The message shows that a date given without a time has " 00:00" appended before it is
		// parsed.
		assertEquals(" \n Row No. 5: Invalid Amount \n Row No. 6: Invalid Date - Unparseable date: \"2024/06/18 00:00\"", errors);

		// Only the three valid rows are stored, with types 1, 2 and 3; the transfer's contact
		// comes back as an empty string, not as null.
		assertArrayEquals(new String[] { "1|100|Employer", "2|40.5|Vet", "3|25|" },
				rows(Payment.CONTENT_URI, null, Payment.TYPE, Payment.AMOUNT, Payment.CONTACT_NAME));
		// The seed data holds three accounts, so ids above 3 are the ones the import created:
		// Wallet from the expense row and Savings from the transfer's destination.
		assertArrayEquals(new String[] { "Wallet", "Savings" }, rows(Account.CONTENT_URI, "_id > 3", Account.ACCOUNT_NAME));
		// Twenty categories are seeded, so only Pets is new; Salary and Food already existed.
		assertArrayEquals(new String[] { "Pets" }, rows(Category.CONTENT_URI, "_id > 20", Category.CATERGORY_NAME));
		assertEquals(1, rows(Contact.CONTENT_URI, Contact.CONTACT_NAME + " = 'Vet'", Contact.CONTACT_NAME).length);
	}

	@Test
	public void importReadsDateCellsAndSpacedTransferNamesAndKeepsNoCursorsOpen() throws Exception {
		File xls = File.createTempFile("dates", ".xls");
		try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			Sheet sheet = book.createSheet();
			// Only the header's first cell is written; the import still starts reading data from
			// the second row.
			sheet.createRow(0).createCell(0).setCellValue("Accounts");
			CellStyle dateStyle = book.createCellStyle();
			// A date format turns the numeric cell into a spreadsheet date, which the import must
			// read as a date rather than as text.
			dateStyle.setDataFormat(book.createDataFormat().getFormat("d-mmm-yyyy h:mm"));
			// The transfer name has spaces around the arrow and must still resolve to the existing
			// Personal and Visa Card accounts.
			String[][] rows = { { "Personal", "Expense", "Food", "Grocer", "12" }, { "Personal -> Visa Card", "Account transfer", "", "", "30" } };
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r + 1);
				for (int c = 0; c < rows[r].length; c++) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
				Cell date = row.createCell(5);
				// GregorianCalendar months are zero-based like the DateSerializer arguments below,
				// so both describe the same day and minute.
				date.setCellValue(new GregorianCalendar(2024, 5, 20 + r, 8, 15).getTime());
				date.setCellStyle(dateStyle);
			}
			book.write(out);
		}
		Import screen = Robolectric.buildActivity(Import.class).setup().get();
		screen.findViewById(R.id.html_icon).performClick();
		answerPicker(screen, Intent.ACTION_GET_CONTENT, xls);

		// The expense has no source or destination account (null), while the transfer stores
		// source 1 and destination 3.
		assertArrayEquals(new String[] { new DateSerializer(2024, 5, 20, 8, 15).getSerializedDate() + "|null|null",
				new DateSerializer(2024, 5, 21, 8, 15).getSerializedDate() + "|1|3" },
				rows(Payment.CONTENT_URI, null, Payment.PAYMENT_DATE, Payment.SOURCE_ACCOUNT_ID, Payment.DESTINATION_ACCOUNT_ID));
		// Still only the three seeded accounts, so the spaced names were matched rather than added
		// as new accounts.
		assertEquals(3, rows(Account.CONTENT_URI, null, Account.ACCOUNT_NAME).length);
		// The import must close every cursor it used, so none remain registered with the activity.
		assertTrue(shadowOf(screen).getManagedCursors().isEmpty());
	}

	@Test
	public void backupCopiesTheDatabaseToTheChosenFile() throws Exception {
		pay(Utils.CREDIT, 1, 13, "Employer", 100, 15, "June pay");
		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		// Tapping the backup preference starts a create-document picker, which created answers on
		// the next line.
		PreferencesTest.click(prefs, R.string.preference_backup);
		File backup = created(prefs);
		// The backup must equal the live database file byte for byte.
		assertArrayEquals(Files.readAllBytes(app.getDatabasePath("moneywise.db").toPath()), Files.readAllBytes(backup.toPath()));
	}

	private String[] rows(Uri uri, String where, String... columns) {
		// Rows are sorted by _id, and column i of the cursor is the i-th requested column.
		try (Cursor c = app.getContentResolver().query(uri, columns, where, null, "_id")) {
			// The array is sized by the row count and filled at each cursor position, so row order
			// follows _id.
			String[] out = new String[c.getCount()];
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < columns.length; i++) {
					// A null column value is appended as the text "null", which is what the date
					// test expects for absent account ids.
					row.append(i == 0 ? "" : "|").append(c.getString(i));
				}
				out[c.getPosition()] = row.toString();
			}
			return out;
		}
	}
}
