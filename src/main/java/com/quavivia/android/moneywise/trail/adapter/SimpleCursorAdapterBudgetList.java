/*
 * Binds budgets to list rows that show what each budget is for, how much is left, and a progress
 * bar of what has been spent. For each row getView reads the budget from the shared cursor and
 * looks up the name of its account, category or contact with a query by _id. It asks DBProvider
 * for spending in the budget's period relative to the year, month and date given at construction,
 * and derives the remaining amount and a percentage. changeCursor keeps the private cursor
 * reference in step with the adapter's own.
 */
package com.quavivia.android.moneywise.trail.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.AccountsList;
import com.quavivia.android.moneywise.trail.CategoryList;
import com.quavivia.android.moneywise.trail.ContactsList;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Budget;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;

public class SimpleCursorAdapterBudgetList extends SimpleCursorAdapter {

    private Context context;
    private Cursor cursor;
    /**
     * Reference date handed unchanged to DBProvider.getPeriodTotalExpenditure for every row, so
     * all rows measure spending against the same period anchor.
     */
    int year,month,date;
    
    public SimpleCursorAdapterBudgetList(Context context, int layout,
            Cursor c, String[] from, int[] to,int year,int month,int date) {
        super(context, layout, c, from, to);

        this.context = context;
        cursor = c;

        this.year=year;
        this.month=month;
        this.date=date;
        
    }

    /**
     * Rows are built by hand, so the from/to mapping given to the superclass does not fill them;
     * each call may run one lookup query plus DBProvider's period total.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.budget_list_item, parent, false);
        }

        TextView title = (TextView) v.findViewById(R.id.item_title);
        TextView descripion = (TextView) v.findViewById(R.id.description);
        TextView amount = (TextView) v.findViewById(R.id.amount);
        TextView type = (TextView) v.findViewById(R.id.budget_type);
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
        TextView summary = (TextView) v.findViewById(R.id.summary);

        // The cursor is shared by all rows, so it must be moved to this row before any column is
        // read.
        this.cursor.moveToPosition(position);

        int int_budget_type = this.cursor.getInt(cursor
                .getColumnIndex(Budget.TYPE));

        ContentResolver con = context.getContentResolver();
        Cursor c = null;
        Cursor accounts = null;
        Cursor contacts = null;
        // The title keeps "Budget" when the type matches no branch or the lookup returns no row;
        // the type label stays empty only when no branch matches.
        String string_budget_of = "Budget";
        String string_budget_name = "";

        if (int_budget_type == Utils.BUDGET_TYPE_ACCOUNT) {

            // TYPE_ID holds the id of the owning row in the table chosen by TYPE, spliced here
            // into an _id equality selection.
            String filterAccount = "_id"
                    + " = "
                    + this.cursor.getLong(cursor
                            .getColumnIndex(Budget.TYPE_ID));

            accounts = con.query(Account.CONTENT_URI, AccountsList.PROJECTION,
                    filterAccount, null, Account.DEFAULT_SORT_ORDER);
            accounts.moveToFirst();
            if (accounts.getCount() > 0) {
                string_budget_of = accounts.getString(accounts
                        .getColumnIndex(Account.ACCOUNT_NAME));

            }
            string_budget_name = "" + context.getResources().getString(R.string.account);

        } else if (int_budget_type == Utils.BUDGET_TYPE_CATEGORY) {

            String filter = "_id"
                    + " = "
                    + this.cursor.getLong(cursor
                            .getColumnIndex(Budget.TYPE_ID));

            c = con.query(Category.CONTENT_URI, CategoryList.PROJECTION,
                    filter, null, Category.DEFAULT_SORT_ORDER);
            c.moveToFirst();
            if (c.getCount() > 0) {
                string_budget_of = c.getString(c
                        .getColumnIndex(Category.CATERGORY_NAME));
            }

            string_budget_name = "" + context.getResources().getString(R.string.category);

        } else if (int_budget_type == Utils.BUDGET_TYPE_CONTACT) {
            String filterContacts = "_id"
                    + " = "
                    + this.cursor.getLong(cursor
                            .getColumnIndex(Budget.TYPE_ID));

            contacts = con.query(Contact.CONTENT_URI, ContactsList.PROJECTION,
                    filterContacts, null, Contact.DEFAULT_SORT_ORDER);
            contacts.moveToFirst();
            if (contacts.getCount() > 0) {
                string_budget_of = contacts.getString(contacts
                        .getColumnIndex(Contact.CONTACT_NAME));

            }

            string_budget_name = "" + context.getResources().getString(R.string.contact);
        }

        // Whichever lookup cursor was opened is closed here, after its name has been copied out;
        // the other two remain null.
        if (c != null) {
            c.close();
        }

        if (accounts != null) {
            accounts.close();
        }
        if (contacts != null) {
            contacts.close();
        }
        String string_budget_description = this.cursor.getString(cursor
                .getColumnIndex(Budget.BUDGET_DESCRIPTION));

        double double_budget_amount = this.cursor.getDouble(cursor
                .getColumnIndex(Budget.AMOUNT));

        int int_budget_duration = this.cursor.getInt(this.cursor
                .getColumnIndex(Budget.DURATION));

        if (int_budget_duration == Utils.BUDGET_DURATION_CUSTOM) {
            long start_date = this.cursor.getLong(cursor
                    .getColumnIndex(Budget.START_DATE));

            DateSerializer startdateselected = new DateSerializer(start_date);
            startdateselected.getYear();
            startdateselected.getMonth();
            startdateselected.getDay();

            long end_date = this.cursor.getLong(cursor
                    .getColumnIndex(Budget.END_DATE));

            DateSerializer enddateselected = new DateSerializer(end_date);
            enddateselected.getYear();
            enddateselected.getMonth();
            enddateselected.getDay();
        }

        // for getting the progress
        long type_id = this.cursor
                .getLong(cursor.getColumnIndex(Budget.TYPE_ID));
        int budget_duration = this.cursor.getInt(cursor
                .getColumnIndex(Budget.DURATION));
        int budget_of_type = this.cursor.getInt(cursor
                .getColumnIndex(Budget.TYPE));
        // Spending is totalled for this budget's owner, type and duration relative to the
        // constructor's year, month and date; the budget amount itself plays no part in the query.
        double total_budget_expense = DBProvider.getPeriodTotalExpenditure(
                context, type_id, budget_duration, budget_of_type, year, month,
                date);

        // A negative remainder means overspending: a budget of 100.0 with 130.0 spent leaves
        // -30.0, shown as 30.0 in the debit colour.
        double remaining = double_budget_amount - total_budget_expense;

        // Percentages are rounded up, so 50.5 spent of 200.0 gives 25.25 and then 26. A budget of
        // zero or less makes the division yield an infinity or NaN, which the check below replaces
        // with 100.
        double percentage = total_budget_expense / double_budget_amount * 100;
        percentage = Math.ceil(percentage);
        if (double_budget_amount <= 0) {
            percentage = 100;
        }
        // The bar is capped at 100, so the 130.0-of-100.0 case above fills it rather than passing
        // 130 to setProgress.
        if (percentage > 100) {
            progress.setProgress(100);
        } else {
            progress.setProgress((int) percentage);
        }

        if (remaining < 0.0) {
            amount.setTextColor(context.getResources().getColor(R.color.debit));
        } else {
            amount.setTextColor(context.getResources().getColor(R.color.credit));
        }

        title.setText(string_budget_of);

        // Recycled rows may hold an earlier description, so both branches set the text and the
        // visibility.
        if (string_budget_description == null
                || string_budget_description.length() == 0) {
            descripion.setText("");
            descripion.setVisibility(View.GONE);
        } else {
            descripion.setText(string_budget_description);
            descripion.setVisibility(View.VISIBLE);
        }

        // The leading sign is removed, so an overspend shows as a positive amount in the debit
        // colour; an exponent's minus, as in a near-zero "-5.5E-17", stays.
        String tmpdiff = (""+remaining);
        tmpdiff = tmpdiff.replaceFirst("^-", "");
        amount.setText(""
                + Preferences.getFormattedCurrency(context,
                        tmpdiff));

        type.setText(string_budget_name);

        // The summary reads spent / budgeted, each built from the double's string form, for
        // example 130.0 / 100.0 before currency formatting.
        summary.setText(Preferences.getFormattedCurrency(context,
                total_budget_expense + "")
                + " / "
                + Preferences.getFormattedCurrency(context,
                        double_budget_amount + ""));

        v.setBackgroundResource(R.drawable.list_selector);
        return v;
    }

    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        // super.changeCursor closes the old cursor, so the stored reference must follow the new
        // one before the next getView.
        this.cursor = c;
    }

}
