/*
 * Creates a sample .xls workbook with the expected header row and imports the rows of a user's
 * .xls workbook as payments through content providers. On Android R and later both actions go
 * through system document pickers: the button handlers start a picker, and onActivityResult sends
 * the chosen URI to createSampleWB or readFileContent. On older versions they use fixed files in a
 * "MoneyWise Free" folder on external storage. Both import paths end in readAndImportFile, which
 * resolves account, category and contact names to ids, creating any that are missing, and reports
 * rejected rows in the errors view. The sampleWB field carries the workbook from createSampleFile
 * to the later picker callback.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class Import extends Activity {

	/**
	 * Set to this activity in onCreate and used as the Toast context throughout.
	 */
	Context context;
	Resources resources;
	/**
	 * errors gets one appended line per rejected row during an import; status shows reading
	 * progress.
	 */
	TextView title, help, errors, status;
	/**
	 * Kept as a field because on R and later the workbook is built in createSampleFile but written
	 * only in createSampleWB, after the picker returns.
	 */
	Workbook sampleWB;
	Button importButton;
	Cursor cursor;
	/**
	 * ".xls" is appended to both names, so the legacy import looks only for import.xls and the
	 * sample is saved as sample.xls.
	 */
	String sampleFileName="sample",importFileName="import";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.import_excel);
		getIntent();
		
		resources = getResources();
		
		title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.import_title);
		
		context = this;
		Button backButtonView = (Button) findViewById(R.id.style);
		
		// The back button is shown and wired to finish() only when the preference asks for it.
		if(Preferences.getIsShownBackButton(context)){
			backButtonView.setBackgroundResource(R.drawable.back);
			backButtonView.setVisibility(View.VISIBLE);
			backButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});	
		}else{
			backButtonView.setVisibility(View.GONE);	
		}
		
		
		
		help = (TextView) findViewById(R.id.help);
		help.setVisibility(View.VISIBLE);
		String HelpText = "";
		try{
			// On R and later the help string's placeholder is filled with an empty string, because
			// files are then chosen in a picker rather than in a fixed folder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				HelpText = String.format(getResources().getString(R.string.import_help), "");
			}else{
				HelpText = String.format(getResources().getString(R.string.import_help), getString(R.string.import_help_location));
			}
	    	help.setText(HelpText);
    	}catch(Exception e){
    		help.setText(R.string.import_help_location);
        }
		
		errors = (TextView) findViewById(R.id.error_message);
		status = (TextView) findViewById(R.id.status_message);
		errors.setVisibility(View.VISIBLE);
		status.setVisibility(View.VISIBLE);
		
		// The layout's existing buttons are relabelled: html_icon becomes the import button and
		// csv_icon the sample button.
		importButton = (Button) findViewById(R.id.html_icon);
		Button SaveButton = (Button) findViewById(R.id.csv_icon); 
		
		importButton.setText(R.string.import_title);
		SaveButton.setText(R.string.create_sample);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) SaveButton.getLayoutParams();
		layoutParams.width = Utils.getDipsFromPixel(120, getBaseContext());
		SaveButton.setLayoutParams(layoutParams);
				
		
        importButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// R and later use the picker flow; older versions read the fixed import file
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					readFileRequest();
		        } else {
		        	importFile();
		        }
			}
		});
        
		SaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createSampleFile();
			}
		});
        
	}

	/**
	 * Builds a fresh workbook on each call, replacing any earlier one, with one header row whose
	 * seven titles follow the column order readAndImportFile reads. On R and later the method only
	 * opens the save picker, and the write happens later in createSampleWB.
	 */
	protected void createSampleFile() {
		sampleWB = null;
   		sampleWB = new HSSFWorkbook();

   		Sheet sheet = null;

   		// Header style: a solid fill with a bold font, applied to every header cell.
   		CellStyle cs = sampleWB.createCellStyle();
   		cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
   		cs.setFillForegroundColor((short) 50);
   		Font fontb = sampleWB.createFont();
   		fontb.setBoldweight(Font.BOLDWEIGHT_BOLD);
   		cs.setFont(fontb);

   		CellStyle csGreen = sampleWB.createCellStyle();
   		Font fontGreen = sampleWB.createFont();
   		fontGreen.setColor((short) 17);
   		csGreen.setFont(fontGreen);

   		CellStyle csRed = sampleWB.createCellStyle();
   		Font fontRed = sampleWB.createFont();
   		fontRed.setColor((short) 10);
   		csRed.setFont(fontRed);

   		// The sheet name is not checked on import; readAndImportFile always reads the sheet at
   		// index 0.
   		sheet = sampleWB.createSheet("Transactions");
   		Row row = sheet.createRow(0);
   		Cell cell1 = row.createCell(0);
   		cell1.setCellValue(resources.getString(R.string.accounts));
   		cell1.setCellStyle(cs);
   		Cell cell2 = row.createCell(1);
   		cell2.setCellValue("Payment Type");
   		cell2.setCellStyle(cs);
   		Cell cell3 = row.createCell(2);
   		cell3.setCellValue(resources.getString(R.string.category));
   		cell3.setCellStyle(cs);
   		Cell cell4 = row.createCell(3);
   		cell4.setCellValue(resources.getString(R.string.contact));
   		cell4.setCellStyle(cs);
   		Cell cell5 = row.createCell(4);
   		// The amount title has the current currency symbol appended in parentheses.
   		cell5.setCellValue(resources.getString(R.string.amount)+" ("+Preferences.getCurrencySymbol(getBaseContext())+")");
   		cell5.setCellStyle(cs);
   		Cell cell6 = row.createCell(5);
   		cell6.setCellValue(resources.getString(R.string.date));
   		cell6.setCellStyle(cs);
   		Cell cell7 = row.createCell(6);
   		cell7.setCellValue(resources.getString(R.string.description));
   		cell7.setCellStyle(cs);

   		// column width
   		sheet.setColumnWidth(0, 25 * 300);
   		sheet.setColumnWidth(1, 25 * 300);
   		sheet.setColumnWidth(2, 25 * 300);
   		sheet.setColumnWidth(3, 25 * 300);
   		sheet.setColumnWidth(4, 25 * 300);
   		sheet.setColumnWidth(5, 25 * 300);

   		String Fnamexls = sampleFileName+ ".xls";
   		// Replaces spaces and reserved path characters with underscores, so "my sample:1.xls"
   		// would become "my_sample_1.xls". The fixed name "sample.xls" passes through unchanged.
   		String filename = Fnamexls.trim().replace(" ", "_").replace("\\", "_")
   				.replace("/", "_").replace(":", "_").replace("*", "_").replace("?", "_")
   				.replace("\"", "_").replace("'", "_").replace("<", "_").replace(">", "_")
   				.replace("|", "_");
   		
   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
   			SaveTo_WBFile_API30(filename);
   		}else{
   			// The legacy path needs storage in the MEDIA_MOUNTED state; otherwise only a toast is
   			// shown.
   			Boolean issdPresent = Environment.getExternalStorageState().equals(
   					android.os.Environment.MEDIA_MOUNTED);
   			if (!issdPresent) {
   				Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
   			} else {

   				File file;
   				FileOutputStream os = null;
   				try {
   					Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT).show();
   					String path = Environment.getExternalStorageDirectory().getPath()
   							+ File.separator + "MoneyWise Free"
   							+ File.separator;
   					File dir = new File(path);
   					// mkdir creates only the final "MoneyWise Free" folder under the storage root.
   					if (!dir.exists())
   						dir.mkdir();
   					file = new File(path + filename);
   					if (!file.exists())
   						file.createNewFile();
   					// FileOutputStream truncates an existing sample.xls, so a second save
   					// overwrites the first.
   					os = new FileOutputStream(file);
   					sampleWB.write(os);
   					os.close();
   					Toast.makeText(
   							context,
   							resources.getString(R.string.saved_at)
   									+ file.getAbsolutePath(),
   							Toast.LENGTH_SHORT).show();
   				} catch (Exception e) {
   					// On any failure the exception message is shown and the stream, if it was
   					// opened, is closed, with close errors ignored.
   					Toast.makeText(
   							context,
   							e.getMessage(),
   							Toast.LENGTH_SHORT).show();
   					System.err.println(e.getStackTrace());
   					try {
   						if (os != null)
   							os.close();
   					} catch (IOException closeError) {
   					}
   				}
   			}
   		}
   		
	}

	/**
	 * Legacy import from the fixed external-storage file. The button is disabled while the import
	 * runs. Missing storage, a missing folder or a missing import.xls each end with a toast, and
	 * the button is re-enabled on every exit path.
	 */
	protected void importFile() {
		importButton.setFocusable(false);
		importButton.setEnabled(false);
		Boolean issdPresent = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!issdPresent) {
			Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
			importButton.setFocusableInTouchMode(true);
			importButton.setEnabled(true);
		} else {
			errors.setText("");
			status.setText("");
			FileInputStream fis;
			try {
				String dirPath = Environment.getExternalStorageDirectory()
						.getPath()
						+ File.separator
						+ "MoneyWise Free"
						+ File.separator;
				File dir = new File(dirPath);
				if (!dir.exists()) {
					Toast.makeText(
							context,
							"MoneyWise Free" + " directory doesn't exists",
							Toast.LENGTH_SHORT).show();
					importButton.setFocusableInTouchMode(true);
					importButton.setEnabled(true);
				} else {
					File file = new File(dir, importFileName + ".xls");
					if (!file.exists()) {
						Toast.makeText(
								context,
								"Import file doesn\'t exists",
								Toast.LENGTH_SHORT).show();
						importButton.setFocusableInTouchMode(true);
						importButton.setEnabled(true);
					} else {
						fis = new FileInputStream(file);
						// Runs synchronously on the UI thread from the click handler.
						readAndImportFile(fis);
					}
				}
			} catch (Exception e) {
				Toast.makeText(context, e.getMessage(),
						Toast.LENGTH_SHORT).show();
				System.err.println(e.getStackTrace());
			}
			// Re-enables the button after both success and exception, including branches that
			// already did so.
			importButton.setFocusableInTouchMode(true);
			importButton.setEnabled(true);
		}
	}
	
	/**
	 * Reads the first sheet of an HSSF (.xls) workbook and skips the first row the iterator
	 * returns as a header. Each later row is checked in this order: type, account, contact, date
	 * presence, then amount and date parsing. The first failure appends "Row No. n: reason" to
	 * errors and moves to the next row. Account, category and contact lookups happen before the
	 * amount and date are parsed, so a row rejected at those steps may already have created new
	 * entries. An exception from POI or a provider aborts the remaining rows and shows a toast.
	 */
	void readAndImportFile(FileInputStream fis) {
		try {
			ContentResolver contentResolver = getContentResolver();
			POIFSFileSystem myFileSystem = new POIFSFileSystem(fis);
			HSSFWorkbook workbook = new HSSFWorkbook(myFileSystem);
			HSSFSheet sheet = workbook.getSheetAt(0);
			Iterator<Row> rit = sheet.rowIterator();
			// Built once before the loop, so every payment from this import gets the same
			// CREATED_DATE value.
			DateSerializer CurrentDate = new DateSerializer();
			// Counts rows returned by the iterator, not sheet indices. If the sheet has no
			// physical rows for some blank lines, the reported row numbers can be lower than the
			// spreadsheet's own.
			int rowno = 0;
			status.setText("Started Reading File");
			while (rit.hasNext()) {
				rowno++;
				status.setText("Started Reading File : Row "
						+ rowno);
				HSSFRow nextrow = (HSSFRow) rit.next();
				Iterator<Cell> cit = nextrow.cellIterator();

				// The first returned row is skipped whatever it contains.
				if (rowno == 1)
					continue;
				int coloumn = 0;
				String account = "";
				String category = "";
				String description = "";
				String date = "";
				String contactName = "";
				String amount = "";
				String type = "";
				// Values are taken by column in the order the sample header lays out: account,
				// payment type, category, contact, amount, date, description. Cells past the
				// seventh are read but ignored; blank cells are absent from the iterator.
				while (cit.hasNext()) {
					HSSFCell nextCell = (HSSFCell) cit.next();
					switch (nextCell.getColumnIndex()) {
					case 0:
						account = nextCell.toString().trim();
						break;
					case 1:
						type = nextCell.toString().trim();
						break;
					case 2:
						category = nextCell.toString().trim();
						break;
					case 3:
						contactName = nextCell.toString().trim();
						break;
					case 4:
						// A numeric cell's toString gives decimal text, so a value of 25 arrives
						// as "25.0", which parseDouble later accepts.
						amount = nextCell.toString().trim();
						break;
					case 5:
						// A date-formatted cell gives its date value, written in the form parsed
						// below; a text cell gives its text.
						if (nextCell.getCellType() == Cell.CELL_TYPE_NUMERIC && DateUtil.isCellDateFormatted(nextCell))
							date = new SimpleDateFormat("MM-dd-yyyy HH:mm").format(nextCell.getDateCellValue());
						else
							date = nextCell.toString().trim();
						break;
					case 6:
						description = nextCell.toString().trim();
						break;
					}
					coloumn++;
				}
				Log.i("Tag", account + ", " + type + ", " + category + ", "+ contactName + ", " + amount + ", " + date + ", " + description);
				
				// Rows whose contact equals the total revenue or total expenditure label are
				// skipped silently, with no error line.
				if(contactName.trim().equalsIgnoreCase(getString(R.string.total_revenue)) || contactName.trim().equalsIgnoreCase(getString(R.string.total_expenditure))){
					continue;
				}
				// The type text is compared case-insensitively with the localized expenditure,
				// revenue and account transfer labels. Anything else, including a blank cell,
				// rejects the row.
				int intType=Utils.DEBIT;
				if(type.trim().equalsIgnoreCase(resources.getString(R.string.expenditure).trim())){
					intType=Utils.DEBIT;
				}else if(type.trim().equalsIgnoreCase(resources.getString(R.string.revenue).trim())){
					intType=Utils.CREDIT;
				}else if(type.trim().equalsIgnoreCase(resources.getString(R.string.account_transfer).trim())){
					intType=Utils.ACCOUNT_TRANSFER;
				}else{
					errors.setText(errors.getText()+ " \n Row No. " + rowno + ": Invalid Transaction Type");
					continue;
				}
				if(account.trim().length() == 0){
					errors.setText(errors.getText()+ " \n Row No. " + rowno + ": Account Name Missing");
					continue;
				}
				// Only non-transfer rows need a contact.
				if(intType!=Utils.ACCOUNT_TRANSFER && contactName.length() == 0){
					errors.setText(errors.getText()+ " \n Row No. " + rowno + ": Contact Name Missing");
					continue;
				}
				if(date.trim().length() == 0) {
					errors.setText(errors.getText()+ " \n Row No. " + rowno + ": Date Missing");
					continue;
				}
				// A blank amount becomes 0 rather than an error.
				if(amount.trim().length() == 0)
					amount="0";
				
				ContentValues values = new ContentValues();
				values.put(Payment.TYPE, intType+"");
				long id = 0;
				
				if(intType==Utils.ACCOUNT_TRANSFER){
					if(!account.contains("->")){
						errors.setText(errors.getText()+ " \n Row No. " + rowno + ": Invalid Data In Accounts Field For Accounts Transfer");
						continue;
					}
					// String.split drops trailing empty parts, so "A->" yields one part and
					// "A->B->C" yields three; both are rejected here.
					String[] accounts = account.split("->");
					if(accounts.length!=2){
						errors.setText(errors.getText()+ " \n Row No. " + rowno + ": Invalid Data In Accounts Field For Accounts Transfer");
						continue;
					}
					
					// Both names, without the spaces around "->", go through getAccountId, so a
					// transfer can create either account if no account of that name exists.
					long sourceId = getAccountId(accounts[0].trim());
					long destinationId = getAccountId(accounts[1].trim());
					values.put(Payment.SOURCE_ACCOUNT_ID, "" + sourceId);
					values.put(Payment.DESTINATION_ACCOUNT_ID, "" + destinationId);
				}else{
					long accountId = getAccountId(account);
					values.put(Payment.ACCOUNT_ID, "" + accountId);
					
					// A blank category gives id 0 without any query or insert.
					long catid = getCategoryId(category);
					values.put(Payment.CATERGORY_ID, "" + catid);
					
					String contactNamef=contactName.trim();
					// The name is passed as an argument and compared whole, ignoring ASCII case.
					String[] nameArg = { contactNamef };
					String selection = "( " + Contact.IS_DELETED + " IS NULL "
							+ " OR " + Contact.IS_DELETED + " != "
							+ Utils.IS_DELETED + " ) " + " AND "
							+ Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
					Cursor cur = contentResolver.query(Contact.CONTENT_URI,
							ContactsList.PROJECTION, selection, nameArg,
							Contact.DEFAULT_SORT_ORDER);
	
					// When the contact exists, its stored name replaces the typed one, so the
					// payment keeps the stored capitalization.
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						id = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
						contactNamef = cur.getString(cur
								.getColumnIndex(Contact.CONTACT_NAME));
					} else {
						// A new contact is inserted, then looked up again with the same selection
						// to get its generated id.
						ContentValues values1 = new ContentValues();
						values1.put(Contact.CONTACT_NAME, contactNamef);
						contentResolver.insert(Contact.CONTENT_URI, values1);
						Cursor cur1 = contentResolver.query(Contact.CONTENT_URI,
								ContactsList.PROJECTION, selection, nameArg,
								Contact.DEFAULT_SORT_ORDER);
						cur1.moveToFirst();
						id = cur1.getLong(cur1.getColumnIndex(BaseColumns._ID));
						cur1.close();
					}
					cur.close();
					values.put(Payment.CONTACT_ID, "" + id);
					values.put(Payment.CONTACT_NAME, contactNamef);
				}
				
				try {
					// parseDouble only validates the text; the stored value is whatever
					// Preferences.getRoundOffAmount returns for the original string.
					Double.parseDouble(amount);
					values.put(Payment.AMOUNT, Preferences.getRoundOffAmount(amount));
				} catch (Exception e) {
					errors.setText(errors.getText() + " \n Row No. "
							+ rowno + ": Invalid Amount");
					continue;
				}
				int year, month, day, hours, min;
				DateSerializer ser;
				try {
					// Removes spaces around "-" and ":" and shortens runs of spaces, so "MM - dd -
					// yyyy  HH : mm" becomes "MM-dd-yyyy HH:mm".
					date = date.trim().replace("   "," ").replace("  "," ").replace(" -","-").replace("- ","-").replace(" :",":").replace(": ",":");
					// Text without a time is treated as midnight.
					if(!date.contains(":"))
						date=date+" 00:00";
					// SimpleDateFormat is lenient by default, so out-of-range fields roll over
					// (month 13 becomes January of the next year) instead of failing.
					SimpleDateFormat DF = new SimpleDateFormat("MM-dd-yyyy HH:mm");
					Date dateu = DF.parse(date);
					Calendar cal = Calendar.getInstance();
					cal.setTime(dateu);
					year = cal.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based (January is 0), and it is passed to
					// DateSerializer unchanged.
					month = cal.get(Calendar.MONTH);
					day = cal.get(Calendar.DAY_OF_MONTH);
					hours = cal.get(Calendar.HOUR_OF_DAY);
					min = cal.get(Calendar.MINUTE);
				} catch (Exception e) {
					errors.setText(errors.getText()
							+ " \n Row No. " + rowno
							+ ": Invalid Date - "
							+ e.getMessage());
					e.printStackTrace();
					continue;
				}
				ser = new DateSerializer(year, month, day, hours,
						min);
				values.put(Payment.PAYMENT_DATE, "" + ser.getSerializedDate());
				values.put(Payment.DESCRIPTION, description);
				values.put(Payment.CREATED_DATE, CurrentDate.getSerializedDate());
				contentResolver.insert(Payment.CONTENT_URI, values);
			}
			// Widgets are refreshed once after the loop, and only if no exception ended the import
			// early.
			updateWidget();
			Log.i("Tag", "Read Last Row No. : " + rowno);
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(),
					Toast.LENGTH_SHORT).show();
			System.err.println(e.getStackTrace());
		}
		// Status and the button are reset even after an aborted import.
		status.setText("Completed Reading File");
		importButton.setFocusableInTouchMode(true);
		importButton.setEnabled(true);
	}

	/**
	 * True only for MEDIA_MOUNTED_READ_ONLY; a normal read-write mount returns false.
	 */
	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * True only in the MEDIA_MOUNTED state; a read-only mount returns false.
	 */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The account is matched by its whole name, ignoring ASCII case. If none matches, an account with
	 * opening balance 0 is created and its id is read back with the same query. Unlike contacts
	 * and categories, deleted accounts are not excluded.
	 */
	long getAccountId(String accountNameSelected) {
        long accountId = 0;
        String[] accountName = { accountNameSelected };
        String selection = Account.ACCOUNT_NAME
                + " = ? COLLATE NOCASE";
        Cursor cur = getContentResolver().query(Account.CONTENT_URI,
                AccountsList.PROJECTION, selection, accountName,
                Account.DEFAULT_SORT_ORDER);
        // If several accounts match, the first in the default sort order is used.
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            accountId = cur.getLong(cur
                    .getColumnIndex(BaseColumns._ID));
        } else {
            ContentValues values = new ContentValues();
            values.put(Account.ACCOUNT_NAME, accountNameSelected);
            values.put(Account.ACCOUNT_OPENING_BALANCE, 0);
            getContentResolver().insert(Account.CONTENT_URI, values);
            Cursor cur1 = getContentResolver().query(Account.CONTENT_URI,
                    AccountsList.PROJECTION, selection, accountName,
                    Account.DEFAULT_SORT_ORDER);
            cur1.moveToFirst();
            accountId = cur1.getLong(cur1
                    .getColumnIndex(BaseColumns._ID));
            cur1.close();
        }
        cur.close();
        return accountId;
    }
	
	/**
	 * Returns 0 for a blank name without touching the provider. Otherwise it matches a non-deleted
	 * category by whole name, ignoring ASCII case. If none matches, it inserts one and re-runs the
	 * same query to read the new id.
	 */
	long getCategoryId(String catName){
		long catid = 0;
		if(catName.trim().length() == 0)
			return catid;
		String[] categoryName = { catName };
		String selection = "( " + Category.IS_DELETED + " IS NULL "
				+ " OR " + Category.IS_DELETED + " != "
				+ Utils.IS_DELETED + " ) " + " AND "
				+ Category.CATERGORY_NAME + " = ? COLLATE NOCASE";
		Cursor cur = getContentResolver().query(
				Category.CONTENT_URI,
				CategoryList.PROJECTION, selection,
				categoryName, Category.DEFAULT_SORT_ORDER);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			catid = cur.getLong(cur
					.getColumnIndex(BaseColumns._ID));
		} else {
			ContentValues values = new ContentValues();
			values.put(Category.CATERGORY_NAME, catName);
			// New categories get the "cat_no_category" icon name.
			values.put(Category.ICON, "cat_no_category");
			getContentResolver().insert(Category.CONTENT_URI, values);
			Cursor cur1 = getContentResolver().query(Category.CONTENT_URI,
					CategoryList.PROJECTION, selection, categoryName,
					Category.DEFAULT_SORT_ORDER);
			cur1.moveToFirst();
			catid = cur1.getLong(cur1
					.getColumnIndex(BaseColumns._ID));
			cur1.close();
		}
		cur.close();
		return catid;
	}
	
	/**
	 * Sends an APPWIDGET_UPDATE broadcast to each of the two widget providers, carrying all ids
	 * currently placed for that provider. With no widgets placed, the id array is empty.
	 */
	void updateWidget(){
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
		intent = new Intent(this, WidgetProvider2.class);
		intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
		ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider2.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}
	
	/**
	 * Request codes that let onActivityResult tell the read picker from the write picker; they
	 * only need to differ from each other.
	 */
	private static final int REQUEST_PERMISSION_SETTING_ANDROID_R_READ = 2298;
	private static final int REQUEST_PERMISSION_SETTING_ANDROID_WB_R_WRITE = 2299;
	/**
	 * Opens the system create-document picker for an Excel-typed file with the sanitized name
	 * suggested. The chosen URI returns through onActivityResult with the write request code.
	 */
	private void SaveTo_WBFile_API30(String InPut_FileName) {
        Intent intent_create_file = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent_create_file.addCategory(Intent.CATEGORY_OPENABLE);
        intent_create_file.setType("application/vnd.ms-excel");
        
        intent_create_file.putExtra(Intent.EXTRA_TITLE, InPut_FileName);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	// EXTRA_INITIAL_URI is only a starting-location hint to the picker.
        	intent_create_file.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
		}
        
        startActivityForResult(intent_create_file, REQUEST_PERMISSION_SETTING_ANDROID_WB_R_WRITE);
    }
	/**
	 * A cancelled picker, or a result without a URI, does nothing for either request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PERMISSION_SETTING_ANDROID_WB_R_WRITE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                	Uri uri = data.getData();
                	createSampleWB(uri);
                }
            }
        }else if(requestCode == REQUEST_PERMISSION_SETTING_ANDROID_R_READ){
        	if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                	Uri uri = data.getData();
                	readFileContent(uri);
                }
            }
        }
	}
	/**
	 * Writes the workbook that createSampleFile stored in sampleWB before it launched the picker.
	 * A null descriptor ends silently, with no toast.
	 */
	private void createSampleWB(Uri FileUri) {
	    // The URI returned by ACTION_CREATE_DOCUMENT is opened for writing, and the workbook
	    // bytes are written straight to it; the descriptor is closed however the write ends.
	    try (ParcelFileDescriptor pFD = getContentResolver().openFileDescriptor(FileUri, "w")) {
	        if (pFD != null) {
	            FileOutputStream fileOutputStream = new FileOutputStream(pFD.getFileDescriptor());
	            sampleWB.write(fileOutputStream);
	            fileOutputStream.close();
	            pFD.close();
	            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
	    }
	}
	
	void readFileRequest(){
		Intent intent_read_file = new Intent(Intent.ACTION_GET_CONTENT);
		intent_read_file.addCategory(Intent.CATEGORY_OPENABLE);
		intent_read_file.setType("*/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent_read_file.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
		}
		startActivityForResult(intent_read_file, REQUEST_PERMISSION_SETTING_ANDROID_R_READ);
	}
	
	/**
	 * Opens the picked URI for reading and runs the whole import before the descriptor is closed.
	 * An IOException while opening is only printed, with no toast. On this path the button is not
	 * disabled beforehand, but readAndImportFile still re-enables it.
	 */
	void readFileContent(Uri FileUri){
	    ParcelFileDescriptor pFD;
	    try {
	        pFD = getContentResolver().openFileDescriptor(FileUri, "r");
	        if (pFD != null) {
			    FileInputStream fileInputStream = new FileInputStream(pFD.getFileDescriptor());
	            readAndImportFile(fileInputStream);
	            pFD.close();
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
}
