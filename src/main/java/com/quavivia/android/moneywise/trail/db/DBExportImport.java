/*
 * Copies the app's SQLite database file between its private data directory and external storage,
 * as backup and restore. Exports copy at once, while restores first open the candidate file
 * read-only through checkDbIsValid, then show a yes/no dialog and overwrite the live database only
 * on yes. Two backup places are used: a fixed folder at the storage root, handled by exportDb and
 * restoreDb, and the app's own external files folder, handled by exportDbToAppDataDirectory and
 * restoreDBFromAppDataDirectory. Outcomes are reported with toasts, and copyFile does the byte
 * copy for all four.
 */
package com.quavivia.android.moneywise.trail.db;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBExportImport {
    public static final String TAG = DBExportImport.class.getName();
    public static final String APP_NAME = "MoneyWise Free";
    public static final String DATABASE_NAME = "moneywise.db";
    /**
     * The table checkDbIsValid requires a file to contain before it may be restored.
     */
    public static final String DATABASE_TABLE = "payments";
    public static final String IMPORT_FILE_NAME = "MoneyWise";
    public static final String PACKAGE_NAME = "com.quavivia.android.moneywise.trail";
    /**
     * Folder named after APP_NAME at the root of external storage, resolved once when the class
     * loads.
     */
    protected static final File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), APP_NAME);
    /**
     * The file restoreDb reads; exportDb writes the same folder and name, so a restore picks up
     * the latest export.
     */
    protected static final File IMPORT_FILE = new File(DATABASE_DIRECTORY, "MoneyWise.db");
    /**
     * Path of the live database in the app's private data directory; both export methods read it
     * and both restore methods overwrite it.
     */
    public static final File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory() + "/data/" + "com.quavivia.android.moneywise.trail" + "/databases/moneywise.db");

    /**
     * Copies the app database to DATABASE_DIRECTORY on the SD card, creating the directory if necessary.
     */
    public static boolean exportDb(Context context) {
        // Without mounted external storage the backup folder cannot be written, so the method
        // stops before touching any file.
        if (!SdIsPresent()) {
            Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }

        File exportFile = DATA_DIRECTORY_DATABASE;
        File exportDir = DATABASE_DIRECTORY;
        File fileToCreate = new File(exportDir, "MoneyWise.db");

        // mkdirs also creates missing parents; a folder that could not be made surfaces later as
        // an IOException from createNewFile or the copy, which the catch below turns into false.
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        try {
            // Returns false without error when the file already exists; copyFile then replaces its
            // contents.
            fileToCreate.createNewFile();
            copyFile(exportFile, fileToCreate);
            Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Restores from IMPORT_FILE after the storage, existence and validity checks. A true result
     * means only that the confirmation dialog was shown; the copy happens later in the yes
     * handler, which reports its own result by toast.
     */
    public static boolean restoreDb(Context context) {
        if (!SdIsPresent()) {
            Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }

        final File exportFile = DATA_DIRECTORY_DATABASE;
        final File importFile = IMPORT_FILE;

        if (!importFile.exists()) {
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            return false;
        }

        // checkDbIsValid shows its own toast on failure, so none is needed here.
        if (!checkDbIsValid(importFile, context))
            return false;

        final Context currentContext = context;
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

        Resources res = context.getResources();

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
        TextView dialogtext = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button ok = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button cancel = (Button) dialog.findViewById(R.id.bmessageDialogNo);

        dialogTitle.setText(R.string.restore_title);
        dialogtext.setText(res.getString(R.string.restore_alert));
        ok.setText(res.getString(R.string.yes));
        cancel.setText(res.getString(R.string.no));

        ok.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // createNewFile matters only when no live database file exists yet; otherwise
                    // copyFile overwrites the existing one.
                    exportFile.createNewFile();
                    copyFile(importFile, exportFile);
                    Toast.makeText(currentContext, R.string.restore_success, Toast.LENGTH_LONG).show();
                } catch (IOException e) {

                    Toast.makeText(currentContext, R.string.restore_error, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return true;
    }

    /**
     * Returns true when dbFile opens as a read-only SQLite database and a DISTINCT query over all
     * columns of DATABASE_TABLE runs; any exception while opening or querying shows the
     * no_restore_file toast and yields false.
     */
    protected static boolean checkDbIsValid(File dbFile, Context context) {
        SQLiteDatabase db_test = null;
        Cursor c_test;
        boolean returnVal = true;
        try {
            db_test = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // Requires the file to contain a table named by DATABASE_TABLE; no rows are read.
            c_test = db_test.query(true, DATABASE_TABLE, null, null, null, null, null, null, null);
            db_test.close();
            c_test.close();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Database valid but not the right type");
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            returnVal = false;
        } catch (SQLiteException e) {
            Log.d(TAG, "Database file is invalid.");
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            returnVal = false;
        } catch (Exception e) {
            Log.d(TAG, "checkDbIsValid encountered an exception");
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            returnVal = false;
        } finally {
            if (db_test != null && db_test.isOpen())
                db_test.close();
        }
        return returnVal;
    }

    /**
     * Copies src onto dst in one channel transfer; FileOutputStream truncates dst first, so an
     * existing file is replaced, and any IOException reaches the caller after the open channels
     * are closed.
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        catch (IOException e) {
            throw e;
        }
        finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /*
    to check if SD card is present
     */
    public static boolean SdIsPresent() {
        // True only for MEDIA_MOUNTED; a read-only mount and every other state count as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /*
    get the database file path for moneywise db from app data directory
     */
    public static File getAppDataDirectoryDBFile(Context context) {
        // App-specific folder on external storage; the result is that folder plus APP_NAME and
        // ".db", giving "MoneyWise Free.db".
        File exportDir = context.getExternalFilesDir(null);
        File fileToCreate;
        fileToCreate = new File(exportDir.getPath() + File.separator + APP_NAME + ".db");
        return fileToCreate;
    }

    /*
    @param toExportAlart - if false, no success message is shown
     */
    public static boolean exportDbToAppDataDirectory(Context context, boolean toExportAlart) {
        // Copies the live database to the file from getAppDataDirectoryDBFile, overwriting any
        // earlier copy; the error toast appears regardless of toExportAlart.
        if (!SdIsPresent()) {
            Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }

        File exportFile = DATA_DIRECTORY_DATABASE;
        File fileToCreate = getAppDataDirectoryDBFile(context);

        try {
            if (!fileToCreate.exists()) {
                fileToCreate.createNewFile();
            }
            copyFile(exportFile, fileToCreate);
            if (toExportAlart) {
                Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Restores from a caller-chosen file without the storage or existence checks restoreDb makes;
     * a file that cannot be opened still fails checkDbIsValid. Returns before the user answers.
     */
    public static void restoreDBFromAppDataDirectory(final File fileToRestore, final Context context) {
        if (!checkDbIsValid(fileToRestore, context)) {
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            return;
        }

        final File exportFile = DATA_DIRECTORY_DATABASE;
        final File importFile = fileToRestore;

        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

        Resources res = context.getResources();

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
        TextView dialogtext = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button ok = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button cancel = (Button) dialog.findViewById(R.id.bmessageDialogNo);

        dialogTitle.setText(R.string.restore_title);
        dialogtext.setText(res.getString(R.string.restore_alert));
        ok.setText(res.getString(R.string.yes));
        cancel.setText(res.getString(R.string.no));

        // Same step as in restoreDb: the live database is overwritten only on yes, and both
        // outcomes are reported by toast.
        ok.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                try {
                    exportFile.createNewFile();
                    copyFile(importFile, exportFile);
                    Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
                } catch (IOException e) {

                    Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
