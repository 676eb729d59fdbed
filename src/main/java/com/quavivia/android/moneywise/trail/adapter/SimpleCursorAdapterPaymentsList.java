/*
 * Renders each payment row with name, description, formatted amount coloured by type, formatted
 * date, category name and, if enabled, a category icon. getView reads the row's columns from the
 * held cursor, then runs a separate content-resolver query on the category table for the row's
 * category id. When no category row matches, it falls back to the no_category text and the
 * cat_no_category drawable name. The icon preference, package name and resources are captured once
 * in the constructor, so a later preference change shows only in a new adapter. Rows alternate
 * between two background selectors by position.
 */
package com.quavivia.android.moneywise.trail.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.CategoryList;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

public class SimpleCursorAdapterPaymentsList extends SimpleCursorAdapter
{
    private Context context;
    private Cursor cursor;
    /**
     * Read from preferences only at construction; getView checks it for every row to decide
     * whether to show and set the icon.
     */
    boolean showCategoryIcon;
    /**
     * Together with resources, used to turn a category's stored icon name into a drawable id at
     * runtime.
     */
    String packageName;
    Resources resources;

    public SimpleCursorAdapterPaymentsList(Context context, int layout,
                                           Cursor c, String[] from, int[] to)
    {
        super(context, layout, c, from, to);
        this.context = context;
        cursor = c;
        showCategoryIcon = Preferences.getIsShowCategoryIcon(context);
        packageName = context.getPackageName();
        resources = context.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.payment_list_item, parent, false);
        }

        ImageView icon = (ImageView) row.findViewById(R.id.icon);

        TextView tvName = (TextView) row.findViewById(R.id.item_title);
        TextView tvDescription = (TextView) row.findViewById(R.id.description);

        TextView tvAmount = (TextView) row.findViewById(R.id.amount);
        TextView tvPaymentDate = (TextView) row.findViewById(R.id.payment_date);
        TextView tvPaymentCategory = (TextView) row
                .findViewById(R.id.payment_category);

        // The cursor is shared across calls, so it must be positioned before each column read; a
        // position past the end makes the reads below fail.
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor
                .getColumnIndex(Payment.CONTACT_NAME));

        double amount = cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));

        String description = cursor.getString(cursor
                .getColumnIndex(Payment.DESCRIPTION));
        if (description != null)
        {
            tvDescription.setText(description);
        } else
        {
            tvDescription.setText("");
        }

        tvName.setText(name);
        // The double goes through string concatenation before formatting, so 12.5 arrives as
        // "12.5" and 1000.0 as "1000.0".
        tvAmount.setText(Preferences.getFormattedCurrency(context, ""+amount));

        int type = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));

        // Only the CREDIT and DEBIT type values set a colour; any other value leaves the text
        // colour as it is.
        if (type == Utils.CREDIT)
        {
            tvAmount
                    .setTextColor(context.getResources().getColor(R.color.credit));
        } else if (type == Utils.DEBIT)
        {
            tvAmount
                    .setTextColor(context.getResources().getColor(R.color.debit));
        }

        long paymentDateInMili = cursor.getLong(cursor
                .getColumnIndex(Payment.PAYMENT_DATE));
        DateSerializer paymentDateData = new DateSerializer(paymentDateInMili);

        int year = paymentDateData.getYear();
        int month = paymentDateData.getMonth();
        int day = paymentDateData.getDay();

        // The month from DateSerializer is passed on plus one, so a getMonth of 0 reaches
        // getFormattedDate as 1.
        String currentDate = Preferences.getFormattedDate(context, year,
                month + 1, day);

        Long category_ID = cursor
                .getLong(cursor.getColumnIndex(Payment.CATERGORY_ID));

        Cursor categoryCursor = null;
        String categoryName = null;
        String icon_name = null;

        // The id is concatenated into the selection, so category id 7 gives "_id=7"; it comes from
        // a long, so only digits and a minus sign can appear.
        String whereCategoryClause = "_id=" + category_ID;
        categoryCursor = context.getContentResolver().query(
                Category.CONTENT_URI,
                CategoryList.PROJECTION,
                whereCategoryClause,
                null,
                Category.DEFAULT_SORT_ORDER);

        // If no category row matches, the row still shows a name and an icon, taken from the
        // no_category string and the cat_no_category drawable name.
        if (categoryCursor.getCount() > 0)
        {
            categoryCursor.moveToFirst();
            categoryName = categoryCursor.getString(categoryCursor
                    .getColumnIndex(Category.CATERGORY_NAME));

            icon_name = categoryCursor
                    .getString(categoryCursor.getColumnIndex(Category.ICON));
        } else
        {
            categoryName = context.getResources().getString(
                    R.string.no_category);
            icon_name = "cat_no_category";
        }

        // set the icon
        if(showCategoryIcon) {
            icon.setVisibility(View.VISIBLE);
            // getIdentifier finds the drawable by name in this package and returns 0 when no
            // drawable has that name.
            icon.setImageResource(resources.getIdentifier(icon_name,
                    "drawable", packageName));
        }

        // Date and category share one text view, for example "<date> | Food", so the separate
        // category view is hidden.
        tvPaymentDate.setText(currentDate + " | " + categoryName);
        tvPaymentCategory.setVisibility(View.GONE);

        // Every rendered row opens its own category cursor; it is closed here once its values have
        // been copied into strings.
        if (categoryCursor != null)
            categoryCursor.close();

        // Even positions (0, 2, 4...) get list_selector_even and odd positions get list_selector,
        // so row backgrounds alternate.
        if (position % 2 == 0)
        {
            row.setBackgroundResource(R.drawable.list_selector_even);
        } else
        {
            row.setBackgroundResource(R.drawable.list_selector);
        }

        return row;
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        // Keeps the field in step with the base adapter's cursor so getView reads the new rows.
        super.changeCursor(cursor);
        this.cursor = cursor;
    }

    String previousValue;

}
