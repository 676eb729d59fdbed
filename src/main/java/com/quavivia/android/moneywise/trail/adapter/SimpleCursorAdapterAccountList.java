/*
 * Binds an account cursor to list rows that show each account's name, description and current
 * balance. getView inflates or reuses a payment_list_item row and moves the shared cursor to the
 * row's position. It then asks DBProvider for the account's total revenue and expense to derive
 * the balance. changeCursor keeps the private cursor reference in step with the adapter's own.
 */
package com.quavivia.android.moneywise.trail.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.DBProvider;

public class SimpleCursorAdapterAccountList extends SimpleCursorAdapter {

    private Context context;
    /**
     * getView reads rows through this reference rather than the adapter's own cursor, so it has to
     * follow every cursor change.
     */
    private Cursor cursor;

    public SimpleCursorAdapterAccountList(Context context, int layout,
            Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
        cursor = c;
    }

    /**
     * Rows are filled here by hand, so the from/to mapping given to the superclass does not drive
     * their content; each call runs two DBProvider queries for the row's account.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.payment_list_item, parent, false);
        }

        TextView title = (TextView) v.findViewById(R.id.item_title);
        TextView descripion = (TextView) v.findViewById(R.id.description);
        TextView amount = (TextView) v.findViewById(R.id.amount);
        TextView date = (TextView) v.findViewById(R.id.payment_date);
        TextView category = (TextView) v.findViewById(R.id.payment_category);

        // The cursor is shared by all rows, so it is repositioned before every read.
        this.cursor.moveToPosition(position);

        String string_account_name = this.cursor.getString(cursor
                .getColumnIndex(Account.ACCOUNT_NAME));

        String string_account_description = this.cursor.getString(cursor
                .getColumnIndex(Account.ACCOUNT_DESCRIPTION));

        long account_id = this.cursor.getLong(cursor
                .getColumnIndex("_id"));

        // total balance
        double total_revenue = 0.0;
        double total_expense = 0.0;
        total_revenue = DBProvider.getAccountTotalRevenue(context, account_id);
        total_expense = DBProvider.getAccountTotalExpense(context, account_id);

        // Example: revenue 120.0 and expense 150.0 give -30.0, shown as 30.0 in the debit colour;
        // a zero balance takes the credit colour.
        double total_balance = total_revenue - total_expense;

        if (total_balance < 0.0) {
            amount.setTextColor(context.getResources().getColor(R.color.debit));
        } else {
            amount.setTextColor(context.getResources().getColor(R.color.credit));
        }

        // The leading minus sign is removed from the balance's text, so the amount shows as
        // positive and only its colour marks a negative balance; an exponent's minus, as in a
        // near-zero "-5.5E-17", stays.
        String tmpAmount = ("" + total_balance);
        tmpAmount = tmpAmount.replaceFirst("^-", "");
        amount.setText(""
                + Preferences.getFormattedCurrency(context, tmpAmount));
        date.setText(context.getResources()
                .getString(R.string.revenue)
                + " : "
                + Preferences.getFormattedCurrency(context, ""
                        + total_revenue));
        category.setText(context.getResources().getString(
                R.string.expenditure)
                + " : "
                + Preferences.getFormattedCurrency(context, ""
                        + total_expense));

        title.setText(string_account_name);
        // A recycled row can still carry an earlier description, so both branches set text and
        // visibility; a null or empty description hides the field.
        if (string_account_description == null
                || string_account_description.length() == 0) {
            descripion.setText("");
            descripion.setVisibility(View.GONE);
        } else {
            descripion.setText(string_account_description);
            descripion.setVisibility(View.VISIBLE);
        }

        v.setBackgroundResource(R.drawable.list_selector);
        return v;
    }

    @Override
    public void changeCursor(Cursor c) {
        // The superclass closes the old cursor when swapping, so the stored reference must move to
        // the new one or later reads would hit a closed cursor.
        super.changeCursor(c);
        this.cursor = c;
    }

}
