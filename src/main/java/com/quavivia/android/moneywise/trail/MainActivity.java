/*
 * Decides how the app starts. When Preferences holds no password, loadContent runs at once.
 * Otherwise a non-cancelable password dialog must be passed first. loadContent reschedules both
 * reminder alarms and lets shortcutCheck send shortcut launches to their own screen. If no
 * shortcut matched, it forwards to MainTabs, passing on any "message" extra, and finishes. The
 * flags isPasswordDialogVisible and isIncorrectPassword are shared by onCreate, onResume,
 * onNewIntent and the dialog's listeners. A wrong entry re-runs onCreate(null), which rebuilds the
 * dialog with the error text and the stored hint.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.reminder.AlarmScheduler;

import java.util.Calendar;

public class MainActivity extends Activity {


    /**
     * Built anew on each onCreate pass that needs a password; the Back key listener dismisses it
     * through this field.
     */
    android.app.Dialog passwordDialog;
    EditText passwordText;
    Context context;
    AlertDialog.Builder builder;
    /**
     * Set after a wrong entry so the rebuilt dialog shows incorrect_password and the hint toast;
     * cleared on success and in onResume's catch block.
     */
    boolean isIncorrectPassword = false;
    /**
     * True from show() until a dialog button is clicked; onResume and onNewIntent check it so they
     * cannot call loadContent and skip the prompt.
     */
    boolean isPasswordDialogVisible = false;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        context = this;

        TextView tv = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(tv, getBaseContext());

        // A null password means the lock is off, so the content loads without a dialog.
        if (Preferences.getPassword(getBaseContext()) == null) {
            loadContent();
        }
        else {
            // Keeps a repeated onCreate pass from stacking a second dialog over one that is still
            // open.
            if (isPasswordDialogVisible == false) {
                passwordDialog = new Dialog(context, R.style.FullHeightDialog);
                passwordDialog.setContentView(R.layout.password_dialog);
                // Back and outside touches cannot dismiss the dialog; Back is instead handled by
                // the key listener below, which closes the activity.
                passwordDialog.setCancelable(false);


                TextView title = (TextView) passwordDialog.findViewById(R.id.title);
                title.setText(R.string.security);

                TextView messageDialogText = (TextView) passwordDialog.findViewById(R.id.tvmessagedialogtext);
                passwordText = (EditText) passwordDialog.findViewById(R.id.passwordtext);

                Button dialogButtonYes = (Button) passwordDialog.findViewById(R.id.bmessageDialogYes);

                if (isIncorrectPassword == true) {
                    messageDialogText.setText(R.string.incorrect_password);
                } else {
                    messageDialogText.setText(R.string.enter_password);
                }

                passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Back closes the dialog if it is up and finishes the activity, so leaving the
                // prompt never reveals the content; returning false leaves the event unconsumed.
                passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (isPasswordDialogVisible == true) {
                                passwordDialog.dismiss();
                            }
                            finish();
                        }
                        return false;
                    }
                });

                dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The typed text is compared exactly, case included, with the stored
                        // password read again at click time.
                        if (passwordText.getText().toString().equals(Preferences.getPassword(getBaseContext()))) {
                            passwordDialog.dismiss();
                            loadContent();
                            isIncorrectPassword = false;
                            isPasswordDialogVisible = false;
                        } else {
                            passwordDialog.dismiss();
                            isIncorrectPassword = true;
                            isPasswordDialogVisible = false;
                            // visible was cleared just above so the guard in onCreate lets a new
                            // dialog be built; with isIncorrectPassword now true, that dialog
                            // reads incorrect_password and may show the hint.
                            onCreate(null);
                        }
                    }
                });

                passwordDialog.show();
                // onCreate finishes before onResume, so setting this here stops onResume from
                // calling loadContent behind the open dialog.
                isPasswordDialogVisible = true;

                // The hint appears only on a retry, and only when the stored hint is non-null and
                // non-empty.
                if (isIncorrectPassword) {
                    String hint = Preferences.getPasswordHint(context);
                    if ((hint!=null) && (hint.length()>0)) {
                        Toast.makeText(context, getResources().getString(R.string.hint) + " : " + hint,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Alarms are rescheduled each time content loads, once with false and once with true, both at
     * the stored hours and minutes.
     */
    void loadContent() {
        int hours = Preferences.getAlarmHours(context);
        int minutes = Preferences.getAlarmMinutes(context);
        AlarmScheduler.SetAlarm(context, false, hours, minutes);
        AlarmScheduler.SetAlarm(context, true, hours, minutes);
        shortcutCheck();
        // shortcutCheck finishes this activity when it launched a shortcut target; returning here
        // avoids also opening MainTabs.
        if (isFinishing()) return;

        Intent i = new Intent(context, MainTabs.class);
        Intent in = getIntent();
        // MainTabs opens the budget tab and shows this text in a dialog when the extra is present.
        if (in.hasExtra("message")) {
            i.putExtra("message", in.getStringExtra("message"));
        }
        startActivity(i);
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs every time the menu is shown, so clearing first keeps items
        // from piling up on each opening.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_options_menu, menu);
        
        
        // Adds entries for activities that offer CATEGORY_ALTERNATIVE actions on this intent's
        // data, with NotesList given as the calling component.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, NotesList.class), null, intent, 0, null);
        
        // The lock item is shown and enabled only while a password is stored.
        if (Preferences.getPassword(getBaseContext()) == null) {
        	MenuItem item = menu.findItem(R.id.menu_lock);
            item.setEnabled(false);
            item.setVisible(false);
        }
        else {
        	MenuItem item = menu.findItem(R.id.menu_lock);
            item.setEnabled(true);
            item.setVisible(true);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
                break;
            case R.id.menu_help:
                Intent i = new Intent(this,Help.class);
                startActivity(i);
                break;

            // Only finishes this activity; a new launch of it asks for the password again in
            // onCreate.
            case R.id.menu_lock:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    protected void onResume(){
        super.onResume();
        try {
            // An exception from loadContent resets the error flag and rebuilds the screen through
            // onCreate(null).
            if (isPasswordDialogVisible == false) {
                loadContent();
            }
        }
        catch(Exception e){
            isIncorrectPassword = false;
            onCreate(null);
        }
    }

    /**
     * Revenue and expense are totals for the current month, but the balance is all-time revenue
     * minus all-time expense. For example, totals of 500 and 650 give -150, shown in the debit
     * color. A zero balance keeps the default color.
     */
    void updateSummary(){
        double total_credit = DBProvider.getTotalRevenue(getBaseContext());
        double total_debit = DBProvider.getTotalExpense(getBaseContext());

        DateSerializer today = new DateSerializer();
        int year = today.getYear();
        int month = today.getMonth();
        Calendar mycal = Calendar.getInstance();
        // Day 1 is set so that getActualMaximum reads the length of this month. For a 30-day
        // month, the range runs from day 1 00:00 to day 30 23:59.
        mycal.set(year, month, 1);
        // Get the number of days in that month
        int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

        DateSerializer from = new DateSerializer(year, month, 1,0,0);
        DateSerializer to = new DateSerializer(year, month, daysInMonth, 23, 59);

        double revenue_for_month = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), from.getSerializedDate(), to.getSerializedDate());
        double expenditure_for_month = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), from.getSerializedDate(), to.getSerializedDate());

        TextView ci = (TextView)findViewById(R.id.revenue_amount);
        TextView di = (TextView)findViewById(R.id.expenditure_amount);
        TextView bi = (TextView)findViewById(R.id.balance_amount);
        double balance = total_credit - total_debit;
        ci.setText(Preferences.getFormattedCurrency(getBaseContext(),"" + revenue_for_month));
        if (revenue_for_month > 0){
            ci.setTextColor(context.getResources().getColor(R.color.credit));
        }
        di.setText(Preferences.getFormattedCurrency(getBaseContext(),"" + expenditure_for_month));
        if (expenditure_for_month > 0){
            di.setTextColor(context.getResources().getColor(R.color.debit));
        }
        bi.setText(Preferences.getFormattedCurrency(getBaseContext(),"" + balance));
        if (balance > 0){
            bi.setTextColor(context.getResources().getColor(R.color.credit));
        }
        else if (balance < 0){
            bi.setTextColor(context.getResources().getColor(R.color.debit));
        }
    }

    /**
     * Both shortcut extras must be present and non-null. The item name is matched against the
     * localized revenue, expenditure, tools and notes strings. On a match the target opens with
     * the shortcut source marker and this activity finishes. An unknown name opens nothing.
     */
    void shortcutCheck(){
        Intent i = getIntent();
        Resources res = getResources();
        if (i.hasExtra(Utils.SHORTCUT_SOURCE_NAME) && i.getStringExtra(Utils.SHORTCUT_SOURCE_NAME) != null){
            if (i.hasExtra(Utils.SHORTCUT_ITEM_NAME) && i.getStringExtra(Utils.SHORTCUT_ITEM_NAME) != null){
                String name = i.getStringExtra(Utils.SHORTCUT_ITEM_NAME);

                if (name.equals(res.getString(R.string.revenue))){
                    Intent startPaymentsList = new Intent(context, PaymentsList.class);
                    // The payment type travels as the string form of Utils.CREDIT; the expenditure
                    // branch passes Utils.DEBIT the same way.
                    startPaymentsList.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
                    startPaymentsList.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
                    startActivity(startPaymentsList);
                    finish();
                }
                else if (name.equals(res.getString(R.string.expenditure))){
                    Intent startPaymentsList = new Intent(context, PaymentsList.class);
                    startPaymentsList.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
                    startPaymentsList.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
                    startActivity(startPaymentsList);
                    finish();
                }
                else if (name.equals(res.getString(R.string.tools))){
                    Intent startTools = new Intent(context, Tools.class);
                    startTools.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
                    startActivity(startTools);
                    finish();

                }
                else if (name.equals(res.getString(R.string.notes))){
                    Intent startNotes = new Intent(context, NotesList.class);
                    startNotes.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
                    startActivity(startNotes);
                    finish();
                }
            }
            // The extras are removed whether or not a name matched, so later loadContent calls
            // from onResume or onNewIntent do not route the same shortcut again.
            i.removeExtra(Utils.SHORTCUT_SOURCE_NAME);
            i.removeExtra(Utils.SHORTCUT_ITEM_NAME);
        }
    }

    protected void onNewIntent (Intent intent){
        super.onNewIntent(intent);

        // getIntent must return the new intent so loadContent and shortcutCheck read its extras;
        // the load is skipped while the password dialog is up.
        setIntent(intent);

        if (isPasswordDialogVisible == false) {
            loadContent();
        }
    }

}
