/*
 * Shows the app's settings screen and also acts as the shared settings store: its static getters
 * and setters read and write the default SharedPreferences under keys taken from string resources,
 * so other screens call them with any Context. onCreate loads the preference layout, fills each
 * list preference's summary from its current entry and routes clicks to dialogs, share intents or
 * other activities. Backup and import clicks store the chosen action in the operation field and
 * call CheckPermissions, which either runs proceedAfterPermission at once or first obtains storage
 * permission through the permission and activity-result callbacks. On Android 11 and above a
 * backup goes through a create-document picker, and createBackup copies the database file into the
 * picked document. The currency and date helpers turn stored list values into formatted amounts
 * and date strings.
 */
package com.quavivia.android.moneywise.trail;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavivia.android.moneywise.trail.db.DBExportImport;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.reminder.AlarmScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

/**
 * Serves as the change listener for every list preference wired in onCreate, so onPreferenceChange
 * must handle each of their keys; the other preferences get their own anonymous listeners.
 */
public class Preferences extends PreferenceActivity implements OnPreferenceChangeListener {

    /**
     * Request code passed to requestPermissions for storage access and matched in
     * onRequestPermissionsResult.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Store page opened by the yes button of the full-version dialog; unlike APP_PLAY_URL it is
     * fixed rather than built from the running package name.
     */
    protected static final String PRO_APP_PLAY_URL = "https://play.google.com/store/apps/details?id=com.quavivia.android.moneywise";
    /**
     * Activity-result code for the create-document picker; onActivityResult uses it to hand the
     * chosen Uri to createBackup.
     */
    private static final int REQUEST_PERMISSION_FILE_BACKUP_CREATE = 1248;
    /**
     * Activity-result code for the app details settings screen opened from showPermissionsDialog;
     * on return onActivityResult checks the storage permission again.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Set to this activity in onCreate and used by the listeners and helpers below; it is null
     * until onCreate runs.
     */
    private Context context;
    private Resources resources;
    /**
     * Store link for this package, built in onCreate and used by the rate entry and by
     * tellAFriend.
     */
    private String APP_PLAY_URL;
    /**
     * Title-bar button whose visibility follows the back-button setting at start and is flipped by
     * that preference's change listener.
     */
    Button backButton;

    private static final int REQUEST_PERMISSION_FILE_RESTORE_READ = 1244;
    /**
     * Handles a time picked in the reminder dialog: both parts are committed before AlarmScheduler
     * is started, so it can read the new values, and the summary is rebuilt with the same
     * Utils.buildTimeString call as in onCreate, e.g. hours 18 and minutes 5 give
     * buildTimeString(18, 5).
     */
    private TimePickerDialog.OnTimeSetListener reminderTimeListener =
            new OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                    saveAlarmHours(context, hours);
                    saveAlarmMinutes(context, minutes);
                    reminderTime.setSummary(Utils.buildTimeString(hours, minutes));

                    final Intent intent = new Intent(context, AlarmScheduler.class);
                    startActivity(intent);
                }
            };
    /**
     * Kept as fields because reminderTimeListener updates reminderTime's summary and onResume
     * refreshes password's summary.
     */
    Preference reminderTime;
    Preference password;

    /**
     * Action codes stored in operation, so proceedAfterPermission, which may run later from a
     * permission or settings callback, knows what the user asked for.
     */
    final int OPERATION_BACKUP_SD = 1;
    final int OPERATION_RESTORE_SD = 2;
    final int OPERATION_BACKUP_DROPBOX = 3;
    final int OPERATION_RESTORE_DROPBOX = 4;
    final int OPERATION_IMPORT = 5;
    /**
     * Last requested action; 0 matches no code, so proceedAfterPermission does nothing until a
     * backup or import click sets it. It is never cleared, so a later callback acts on the most
     * recent click.
     */
    int operation = 0;

    public Preferences() {
    }

    /**
     * Order matters here: context is assigned before getIsShownBackButton and the listeners use
     * it, and resources before every findPreference lookup by key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.preferences_layout);

        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, getBaseContext());

        title.setText(R.string.menu_preferences);
        context = this;

        // The layout's view with id style serves as the back button; clicking it only finishes
        // this screen.
        backButton = (Button) findViewById(R.id.style);
        backButton.setBackgroundResource(R.drawable.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Initial visibility mirrors the stored back-button setting, which defaults to hidden.
        if (getIsShownBackButton(context)) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        resources = getResources();

        APP_PLAY_URL = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // Each list preference shows its current entry text as summary; the currency one also
        // appends the symbol that getCurrencySymbol derives from the stored entry, e.g. an entry
        // ending in [USD] gets the default locale's symbol for USD.
        final ListPreference currency = (ListPreference) findPreference(resources.getString(R.string.preference_currency));
        currency.setSummary(currency.getEntry() + "  " + getCurrencySymbol(context));
        // Registering this activity lets onPreferenceChange keep the summary in step when the user
        // picks a new value.
        currency.setOnPreferenceChangeListener(this);

        final ListPreference currencyFormat = (ListPreference) findPreference(resources.getString(R.string.preference_currency_format));
        currencyFormat.setSummary(currencyFormat.getEntry());
        currencyFormat.setOnPreferenceChangeListener(this);

        final ListPreference currencyGroup = (ListPreference) findPreference(resources.getString(R.string.preference_currency_group));
        currencyGroup.setSummary(currencyGroup.getEntry());
        currencyGroup.setOnPreferenceChangeListener(this);

        final ListPreference dateFormat = (ListPreference) findPreference(resources.getString(R.string.preference_date_format));
        dateFormat.setSummary(dateFormat.getEntry());
        dateFormat.setOnPreferenceChangeListener(this);

        final ListPreference groupBy = (ListPreference) findPreference(resources.getString(R.string.preference_group_by));
        groupBy.setSummary(groupBy.getEntry());
        groupBy.setOnPreferenceChangeListener(this);

        final ListPreference defaultHomeScreen = (ListPreference) findPreference(resources.getString(R.string.preference_default_home_screen));
        defaultHomeScreen.setSummary(defaultHomeScreen.getEntry());
        defaultHomeScreen.setOnPreferenceChangeListener(this);

        // Import, like backup, goes through CheckPermissions so that on versions below Android 11
        // storage permission is settled before the Import activity starts.
        final Preference importPreference = findPreference(resources.getString(R.string.preference_import));
        importPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                operation = OPERATION_IMPORT;
                CheckPermissions();
                return true;
            }
        });

        reminderTime = findPreference(resources.getString(R.string.preference_remind_time));
        // Unset alarm values fall back to 10 and 0, so a new install shows the time 10 hours 0
        // minutes here.
        reminderTime.setSummary(Utils.buildTimeString(getAlarmHours(context),
                getAlarmMinutes(context)));
        reminderTime.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The picker opens at the stored time; false selects the 12-hour view, and
                // reminderTimeListener receives the chosen values.
                final Dialog dialog = new TimePickerDialog(context, reminderTimeListener,
                        getAlarmHours(context), getAlarmMinutes(context), false);
                dialog.show();
                return true;
            }
        });

        CheckBoxPreference checkBackButtonPreference = (CheckBoxPreference) findPreference(resources.getString(R.string.preference_back_button));
        // Flips the back button's current visibility; returning true lets the checkbox persist the
        // new value, which getIsShownBackButton reads on the next onCreate.
        checkBackButtonPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (backButton.getVisibility() == View.VISIBLE) {
                    backButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        password = findPreference(resources.getString(R.string.preference_password));
        // The password entry only offers the full-version dialog here; its summary merely reports
        // whether a password is stored.
        password.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                showDownloadFullVersionDialog();
                return true;
            }
        });
        // getPassword returns null when nothing is stored, which selects the not-set summary;
        // onResume repeats this check.
        if (getPassword(context) == null) {
            password.setSummary(R.string.password_set_false);
        } else {
            password.setSummary(R.string.password_set_true);
        }
        final Preference backup = findPreference(resources.getString(R.string.preference_backup));
        // operation is set before CheckPermissions because the permission flow may finish in a
        // later callback, and proceedAfterPermission reads the field then.
        backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                operation = OPERATION_BACKUP_SD;
                CheckPermissions();
                return true;
            }
        });

        final Preference restore = findPreference(resources.getString(R.string.preference_restore));
        // Restore and the two storage-service entries below lead only to the full-version dialog.
        restore.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDownloadFullVersionDialog();
                return true;
            }
        });

        final Preference dropboxBackup = findPreference(resources.getString(R.string.preference_dropbox_backup));
        dropboxBackup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDownloadFullVersionDialog();
                return true;
            }
        });

        final Preference dropboxRestore = findPreference(resources.getString(R.string.preference_dropbox_restore));
        dropboxRestore.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDownloadFullVersionDialog();
                return true;
            }
        });

        final Preference help = findPreference(resources.getString(R.string.preference_help));
        help.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Both help entries open Help and differ only in the type extra.
                final Intent intent = new Intent(context, Help.class);
                intent.putExtra("type", Help.HELP);
                startActivity(intent);
                return true;
            }
        });

        final Preference faq = findPreference(resources.getString(R.string.preference_faq));
        faq.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Intent intent = new Intent(context, Help.class);
                intent.putExtra("type", Help.FAQ);
                startActivity(intent);
                return true;
            }
        });

        final Preference tellAfriend = findPreference(resources.getString(R.string.preference_tell_a_friend));
        tellAfriend.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                tellAFriend();
                return true;
            }
        });

        final Preference rateApp = findPreference(resources.getString(R.string.preference_rate));
        rateApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The link is opened with ACTION_VIEW, so whichever app handles store links shows
                // this package's page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_PLAY_URL)));
                return true;
            }
        });

        final Preference feedback = findPreference(resources.getString(R.string.preference_feedback));
        feedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                sendFeedback();
                return true;
            }
        });

        final Preference about = findPreference(resources.getString(R.string.preference_about));
        // About stays visible in the list but cannot be clicked.
        about.setEnabled(false);
    }

    /**
     * Builds the shared dialog layout by hand; it is not cancelable, so only the yes or no button
     * closes it, and yes dismisses it before opening PRO_APP_PLAY_URL.
     */
    void showDownloadFullVersionDialog() {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(false);
        Resources resources = context.getResources();

        TextView title = (TextView) dialog.findViewById(R.id.title);
        Utils.setTitleFont(title, context);

        TextView text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button yesBtn = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button noBtn = (Button) dialog.findViewById(R.id.bmessageDialogNo);

        title.setText(R.string.download_pro);
        text.setText(resources.getString(R.string.download_pro_message));
        yesBtn.setText(resources.getString(R.string.yes));
        noBtn.setText(resources.getString(R.string.no));

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRO_APP_PLAY_URL)));
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle email; the recipient comes
     * from the email_addr string resource and the subject is the app name followed by Feedback.
     */
    public void sendFeedback() {
        String subject = resources.getString(R.string.app_name) + " Feedback";
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { resources.getString(R.string.email_addr) });

        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Sending Feedback..."));
    }

    /**
     * Shares plain text ending with this package's store link through a chooser, so any app that
     * accepts text/plain can send it.
     */
    public void tellAFriend() {
        String tellafriend = "Hey,\n  I've been using " + resources.getString(R.string.app_name)
                + " on my Android and I think you might like it. Check it out from your android phone : \n"
                + APP_PLAY_URL;

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " App");
        intent.putExtra(Intent.EXTRA_TEXT, tellafriend);
        intent.setType("text/plain");

        startActivity(Intent.createChooser(intent, "Tell A Friend..."));
    }

    /**
     * Stores the selected account id under the account key; commit writes synchronously, and its
     * boolean result is ignored here and in every other setter in this class.
     */
    public static void saveActiveAccount(Context context, long id) {
        final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(context.getResources().getString(R.string.preference_account), id);
        editor.commit();
    }

    /**
     * Stores the given string as is under the same key that getPassword and the summary checks in
     * onCreate and onResume read.
     */
    public static void savePassword(Context context, String password) {
        final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getResources().getString(R.string.preference_password), password);
        editor.commit();
    }

    /**
     * Returns null when no password has been stored; onCreate and onResume use that to choose the
     * summary.
     */
    public static String getPassword(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String password = settings.getString(
                context.getResources().getString(R.string.preference_password), null);
        return password;
    }

    /**
     * Stored under its own key, separate from the password, and read back by getPasswordHint.
     */
    public static void savePasswordHint(Context context, String hint) {
        final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getResources().getString(R.string.preference_password_hint), hint);
        editor.commit();
    }

    /**
     * Returns null when no hint has been stored.
     */
    public static String getPasswordHint(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String hint = settings.getString(
                context.getResources().getString(R.string.preference_password_hint), null);
        return hint;
    }

    /**
     * Hours and minutes are stored as two separate ints; reminderTimeListener writes both, with
     * hours as the picker reports them in 0 to 23.
     */
    public static void saveAlarmHours(Context context, int hours) {
        final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getResources().getString(R.string.preference_alarm_hours), hours);
        editor.commit();
    }

    public static void saveAlarmMinutes(Context context, int min) {
        final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getResources().getString(R.string.preference_alarm_minutes), min);
        editor.commit();
    }

    /**
     * Defaults to 10 when unset, and getAlarmMinutes defaults to 0, so an unset reminder reads as
     * 10 hours 0 minutes.
     */
    public static int getAlarmHours(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final int value = settings.getInt(
                context.getResources().getString(R.string.preference_alarm_hours), 10);
        return value;
    }

    public static int getAlarmMinutes(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final int value = settings.getInt(
                context.getResources().getString(R.string.preference_alarm_minutes), 0);

        return value;
    }

    /**
     * Normalises a locale-formatted amount to at most three decimals with a period separator: the
     * locale separator is swapped for a period so Double.parseDouble accepts it, DecimalFormat
     * then applies the locale symbols again, and the swap is repeated. With a comma separator,
     * 12,34567 becomes 12.34567, formats as 12,346 and is returned as 12.346. On any exception the
     * string is returned in whatever state it had reached, e.g. with only the first swap done.
     */
    public static String getRoundOffAmount(String amt) {
        try {
            //Format will change from device to device, replace according to device settings
            DecimalFormatSymbols sym = new DecimalFormatSymbols();
            String decimalSep = "" + sym.getDecimalSeparator();
            amt = amt.replace(decimalSep, ".");
            // parse the string
            double saldo = Double.parseDouble(amt);
            // The pattern keeps at least one integer digit, has no grouping and drops trailing
            // zeros, so 5.0 formats as 5.
            DecimalFormat frmt = new DecimalFormat("##0.###");
            amt = "" + frmt.format(saldo);
            amt = amt.replace(decimalSep, ".");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return amt;

    }

    /**
     * The stored list value must contain a code in brackets, as in the default US Dollar [USD];
     * the substring is taken outside the try, so a value lacking either bracket throws.
     * Currency.getSymbol gives the symbol for the default locale, and an unknown code makes
     * getInstance throw, leaving the fallback $.
     */
    public static String getCurrencySymbol(Context context) {

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String text = settings.getString(
                context.getResources().getString(R.string.preference_currency), "US Dollar [USD]");
        final String symbol = text.substring(text.indexOf('[') + 1, text.indexOf(']'));
        String currency = "$";
        try {
            Currency cur = Currency.getInstance(symbol);
            currency = cur.getSymbol();
        } catch (Exception e) {
        }
        return currency;

    }

    /**
     * List preferences store strings, so the value is parsed, and a non-numeric value would throw
     * NumberFormatException; an unset key yields 2, which getFormattedCurrency renders as symbol,
     * space, amount.
     */
    public static int getCurrencyFormat(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String text = settings.getString(
                context.getResources().getString(R.string.preference_currency_format), null);
        int symbol = 2;
        if (text != null) {
            symbol = Integer.valueOf(text);
        }
        return symbol;
    }

    /**
     * Unset yields 1, which getFormattedCurrency treats as no grouping; 2 and 3 select its grouped
     * patterns.
     */
    public static int getCurrencyGroupValue(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String currencyGroup = settings.getString(
                context.getResources().getString(R.string.preference_currency_group), null);
        int val = 1;
        if (currencyGroup != null) {
            val = Integer.valueOf(currencyGroup);
        }
        return val;
    }

    /**
     * Parses amt after swapping the locale decimal separator for a period, formats it with a
     * pattern chosen by the group setting and the always-show-decimal flag, then places the symbol
     * according to the currency format. In a locale using period and comma, with symbol $, group
     * 2, the flag off and format 1, 1234567.5 becomes $1,234,567.5; with the flag on it becomes
     * $1,234,567.50.
     */
    public static String getFormattedCurrency(Context context, String amt) {
        String currency = getCurrencySymbol(context);
        int format = getCurrencyFormat(context);

        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        String decimalSep = "" + sym.getDecimalSeparator();
        sym.getGroupingSeparator();

        String newAmt;
        try {
            amt = amt.replace(decimalSep, ".");
            // parse the string
            double aBalance = Double.parseDouble(amt);
            int currencyGroupVal = getCurrencyGroupValue(context);
            DecimalFormat frmt;
            // With the flag on, each pattern forces two to three fraction digits, so 5 becomes
            // 5.00; with it off, trailing zeros are dropped and at most three fraction digits are
            // kept.
            if (getIsAlwaysShowDecimal(context)) {
                if (currencyGroupVal == 2) {
                    frmt = new DecimalFormat("###,###,###,###,##0.00#");
                } else if (currencyGroupVal == 3) {
                    frmt = new DecimalFormat("#,##,##,##0.00#");
                } else {
                    frmt = new DecimalFormat("##0.00#");
                }
            } else {
                if (currencyGroupVal == 2) {
                    frmt = new DecimalFormat("###,###,###,###,###.###");
                } else if (currencyGroupVal == 3) {
                    frmt = new DecimalFormat("#,##,##,###.###");
                } else {
                    frmt = new DecimalFormat("##0.###");
                }
            }
            newAmt = "" + frmt.format(aBalance);
        } catch (Exception ex) {
            ex.printStackTrace();
            newAmt = amt;
        }

        // Format codes: 1 is symbol then amount, 2 symbol, space, amount, 3 amount then symbol, 4
        // amount, space, symbol; any other value falls back to the layout of 2.
        if (format == 1) {
            newAmt = currency + newAmt;
        } else if (format == 2) {
            newAmt = currency + " " + newAmt;
        } else if (format == 3) {
            newAmt = newAmt + currency;
        } else if (format == 4) {
            newAmt = newAmt + " " + currency;
        } else if (format == 5) {
            if (newAmt.contains("-")) {
                newAmt = newAmt.replace("-", "");
                newAmt = "- " + currency + newAmt;
            } else {
                newAmt = currency + newAmt;
            }
        } else {
            newAmt = currency + " " + newAmt;
        }

        return newAmt;
    }

    /**
     * Unset yields 1, the day-month-year layout in getFormattedDate; a stored value is parsed from
     * its string.
     */
    public static int getDateFormat(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String text = settings.getString(
                context.getResources().getString(R.string.preference_date_format), null);
        int format = 1;
        if (text != null) {
            format = Integer.valueOf(text);
        }
        return format;
    }

    /**
     * m is taken as 1-based, since formats 7 and 8 pass m - 1 to Utils.getMonthShortName. Numbers
     * are not zero-padded, so day 5 of month 3 in format 4 begins 5/3/. A format outside 1 to 8
     * keeps the day-month-year layout set before the checks.
     */
    public static String getFormattedDate(Context context, int y, int m, int d) {
        int format = getDateFormat(context);

        String date = "" + d + " - " + m + " - " + y;
        if (format == 1) {
            date = "" + d + " - " + m + " - " + y;
        } else if (format == 2) {
            date = "" + m + " - " + d + " - " + y;
        } else if (format == 3) {
            date = "" + y + " - " + m + " - " + d;
        } else if (format == 4) {
            date = "" + d + "/" + m + "/" + y;
        } else if (format == 5) {
            date = "" + m + "/" + d + "/" + y;
        } else if (format == 6) {
            date = "" + y + "/" + m + "/" + d;
        } else if (format == 7) {
            date = "" + d + " " + Utils.getMonthShortName(m - 1, context) + " " + y;
        } else if (format == 8) {
            date = "" + Utils.getMonthShortName(m - 1, context) + " " + d + " " + y;
        }

        return date;
    }

    /**
     * Defaults to Utils.GROUPBY_DATE when unset; otherwise the stored string is parsed as the
     * grouping code.
     */
    public static int getGroupBy(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String text = settings.getString(
                context.getResources().getString(R.string.preference_group_by), null);
        int format = Utils.GROUPBY_DATE;
        if (text != null) {
            format = Integer.valueOf(text);
        }
        return format;
    }

    /**
     * Read by getFormattedCurrency to pick the patterns with fixed fraction digits; defaults to
     * false.
     */
    public static boolean getIsAlwaysShowDecimal(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean text = settings.getBoolean(
                context.getResources().getString(R.string.preference_decimal_value), false);
        return text;
    }

    /**
     * Defaults to true, so category icons count as shown until the setting is changed.
     */
    public static boolean getIsShowCategoryIcon(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean text = settings.getBoolean(
                context.getResources().getString(R.string.preference_show_category_icon), true);
        return text;
    }

    /**
     * Unset yields 1; otherwise the stored list value is parsed as the home-screen code.
     */
    public static int getDefaultHomeScreen(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String text = settings.getString(
                context.getResources().getString(R.string.preference_default_home_screen), null);
        int format = 1;
        if (text != null) {
            format = Integer.valueOf(text);
        }
        return format;
    }

    /**
     * Read in onCreate for the back button's initial visibility; defaults to false.
     */
    public static boolean getIsShownBackButton(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean text = settings.getBoolean(
                context.getResources().getString(R.string.preference_back_button), false);
        return text;
    }

    /**
     * Defaults to false until the notes setting is turned on.
     */
    public static boolean getIsShownNotesinPaymentList(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean text = settings.getBoolean(
                context.getResources().getString(R.string.preference_show_notes), false);
        return text;
    }

    /**
     * Defaults to true until saveIsAskNotificationPermission stores a value under this key.
     */
    public static boolean getIsAskNotificationPermission(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getResources().getString(
                        R.string.preference_is_ask_notification_perms), true);
    }

    public static void saveIsAskNotificationPermission(Context context, boolean value) {
        final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(
                context.getResources().getString(R.string.preference_is_ask_notification_perms)
                , value);
        editor.commit();
    }

    /**
     * Defaults to false until saveNotificationPermission stores a value.
     */
    public static boolean getNotificationPermission(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getResources().getString(R.string.preference_notification_perms), false);
    }

    public static void saveNotificationPermission(Context context, boolean value) {
        final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getResources().getString(R.string.preference_notification_perms)
                , value);
        editor.commit();
    }

    /**
     * Updates the summary of the list preference that changed and returns true so the new value is
     * saved. newValue must be one of the list's values, because findIndexOfValue returns -1
     * otherwise and the entries lookup would throw. For the currency key the symbol comes from the
     * bracketed code in the new entry, the same way as in getCurrencySymbol, so the summary reads
     * the entry followed by that symbol.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            final ListPreference listPref = (ListPreference) preference;

            if (listPref.getKey().equals(resources.getString(R.string.preference_currency))) {
                final int index = listPref.findIndexOfValue(newValue.toString());
                final String entry = (String) listPref.getEntries()[index];
                final String symbol = entry.substring(entry.indexOf('[') + 1, entry.indexOf(']'));
                String currency = "$";
                try {
                    Currency cur = Currency.getInstance(symbol);
                    currency = cur.getSymbol();
                } catch (Exception e) {
                }
                preference.setSummary(entry + "  " + currency);
            } else {
                // The summary is looked up from newValue rather than getEntry because this
                // listener runs before the new value is stored.
                final int index = listPref.findIndexOfValue(newValue.toString());
                preference.setSummary(listPref.getEntries()[index]);
            }

            //Notify payment observers so amounts are shown in the new currency format
            if (listPref.getKey().equals(resources.getString(R.string.preference_currency_format))) {
                Uri uri = Payment.CONTENT_URI;
                getBaseContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return true;
    }

    /**
     * Checks the stored password again each time the screen comes back to the foreground, so the
     * summary matches any change made while it was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getPassword(context) == null) {
            password.setSummary(R.string.password_set_false);
        } else {
            password.setSummary(R.string.password_set_true);
        }
    }

    /**
     * Handles two results: return from the app details screen, where work resumes only if storage
     * permission is now held, and the create-document picker, whose Uri reaches createBackup only
     * when the user confirmed a location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        } else if (requestCode == REQUEST_PERMISSION_FILE_BACKUP_CREATE) {
            if (resultCode == RESULT_OK && data.getData() != null) {
                Uri uri = data.getData();
                createBackup(uri);
            }
        }

    }

    /**
     * Records that storage permission has already been requested once;
     * CheckPermissionsForOldVersions sets it and uses it to tell a first request from a later one.
     * Defaults to false.
     */
    public static boolean getWritePermission(Context context){
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean text = settings.getBoolean(
                context.getResources().getString(R.string.preference_write_perms), false);
        return text;
    }

    public static void saveWritePermission(Context context, boolean value) {
        final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(
                context.getResources().getString(R.string.preference_write_perms)
                , value);
        editor.commit();
    }

    /**
     * Entry point for the backup and import clicks. Below Android 11, a granted permission
     * proceeds at once and anything else goes through requestPermission.
     */
    void CheckPermissions() {
       //Android 11 (R) and above saves through the document picker, no runtime permission needed
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
           proceedAfterPermission();
       }else {
           if (isPermissionGranted()) {
               proceedAfterPermission(); //Checking runtime permission
           } else {
               requestPermission();
           }
       }

    }

    private boolean isPermissionGranted(){
        //Check if Permission Granted for runtime permission for WRITE_EXTERNAL_STORAGE
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Delegates to CheckPermissionsForOldVersions, which checks the grant again before choosing
     * between a dialog and a system request.
     */
    private void requestPermission(){
        CheckPermissionsForOldVersions();
    }

    /**
     * Chooses how to ask for storage permission on Android 6 and above when it is not held. A
     * pending rationale means the user has denied before, so the explanatory dialog requests
     * again. Without a rationale, the stored flag separates a first request, which goes to the
     * system prompt, from a later one, where the system no longer prompts, so the dialog sends the
     * user to settings. The flag is set after either path. Below Android 6 or when granted, work
     * proceeds directly; any exception is shown as a toast.
     */
    void CheckPermissionsForOldVersions() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionsDialog(true);
                } else {
                    if (getWritePermission(context)) {
                        //User is clicking Block Alert
                        showPermissionsDialog(false);
                    } else {
                        //User is seeing Permission Alert
                        ActivityCompat.requestPermissions(this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                }
                //Save the Flag to identify when the user clicks on Block Alert
                saveWritePermission(context, true);
            } else {
                proceedAfterPermission();
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * isFirst true makes the grant button request the permission again; false opens this app's
     * details settings for a result, so onActivityResult can resume the pending operation if
     * storage is granted there. Cancel, back or a touch outside only closes the dialog.
     */
    void showPermissionsDialog(final boolean isFirst) {

        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources resources = context.getResources();

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button yesBtn = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button noBtn = (Button) dialog.findViewById(R.id.bmessageDialogNo);

        title.setText(R.string.perms_title);
        text.setText(resources.getString(R.string.perms_content));
        yesBtn.setText(resources.getString(R.string.grant));
        noBtn.setText(resources.getString(R.string.cancel));

        yesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                if (isFirst) {
                    //Request Permission once agained after denial
                    ActivityCompat.requestPermissions(Preferences.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                } else {
                    //Show Permission in Settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                }
            }
        });

        noBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs the action saved in operation once storage access is settled. A backup on Android 11
     * and above opens the create-document picker and finishes in createBackup, while older
     * versions export straight through DBExportImport.exportDb. Import starts the Import activity.
     */
    private void proceedAfterPermission() {
        //We've got the permission, now we can proceed further
        if(operation == OPERATION_BACKUP_SD) {
            //Backup SD
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                backupFileRequest();
            } else {
                DBExportImport.exportDb(context);
            }

        } else if(operation == OPERATION_RESTORE_SD) {
            //Restore SD
        } else if(operation == OPERATION_BACKUP_DROPBOX) {
            //Backup Dropbox
        } else if(operation == OPERATION_RESTORE_DROPBOX) {
            //RESTORE Dropbox
        } else if(operation == OPERATION_IMPORT) {
            startActivity(new Intent(context, Import.class));
        }
    }

    /**
     * Only the storage request code is handled. An empty grantResults, as from an interrupted
     * request, counts as a denial. A denial that still allows a rationale shows the re-request
     * dialog; otherwise a toast reports the failure and nothing further runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Proceed to Next Step of Backup to Storage
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionsDialog(true);
            } else {
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the system picker to create a document for the backup; the sqlite MIME type and the
     * suggested title are hints the picker shows, and the chosen Uri comes back to
     * onActivityResult under REQUEST_PERMISSION_FILE_BACKUP_CREATE.
     */
    private void backupFileRequest() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Create a file with the requested MIME type.
        intent.setType("application/x-sqlite3");
        intent.putExtra(Intent.EXTRA_TITLE, "MoneyWise Free.db");

        // Optionally, specify a URI for the file that should appear in the
        // system file picker when it loads.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
    }
        startActivityForResult(intent, REQUEST_PERMISSION_FILE_BACKUP_CREATE);

    }

    /**
     * Copies the app's database file into the picked document. The descriptor is opened in write
     * mode, and a null descriptor skips the copy with no message. transferTo is asked for the
     * whole file from position 0, and the Saved toast appears only after both channels close
     * without an IOException; any IOException is printed and no toast is shown.
     */
    private void createBackup(Uri uri){

        // The descriptor, and with it the stream over it, is closed however the copy ends.
        try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri,"w")) {
            if(parcelFileDescriptor != null){
                // DBExportImport.DATABASE_NAME is resolved through getDatabasePath to the file in
                // this app's database directory.
                final File CURRENT_DATABASE =getDatabasePath(DBExportImport.DATABASE_NAME);
                FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                FileChannel src = new FileInputStream(CURRENT_DATABASE).getChannel();
                FileChannel dest  = fileOutputStream.getChannel();

                try {
                    src.transferTo(0,src.size(),dest);
                }catch (IOException e){
                    // Rethrowing after the finally block has closed both channels sends the error
                    // to the outer catch, which skips the Saved toast.
                    throw e;
                }
                finally {
                    if(src!=null) {
                        src.close();
                    }
                    if(dest !=null){
                        dest.close();
                    }
                }
                fileOutputStream.close();
                parcelFileDescriptor.close();
                Toast.makeText(context,"Saved", Toast.LENGTH_SHORT).show();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
