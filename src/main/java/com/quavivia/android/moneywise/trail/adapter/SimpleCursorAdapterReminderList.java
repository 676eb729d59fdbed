/*
 * Renders each reminder row with the payment_list_item layout: name, optional description,
 * formatted amount, date plus category name, and an optional category icon. getView reads reminder
 * columns from the held cursor, then queries the category table through the content resolver for
 * the row's category id. When no category row matches, it falls back to the no_category text and
 * icon. The icon preference, package name and resources are read once in the constructor.
 * changeCursor keeps the cursor field and the base adapter's cursor in step.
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
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.db.Reminder;

public class SimpleCursorAdapterReminderList extends SimpleCursorAdapter
{
    private Context context;
    private Cursor cursor;
    /**
     * Captured once at construction; changing the preference later has no effect on this adapter
     * instance.
     */
    boolean showCategoryIcon;
    String packageName;
    Resources resources;

    public SimpleCursorAdapterReminderList(Context context, int layout,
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

        // Moved on every call because the cursor is shared between rows; all reads below depend on
        // this position.
        cursor.moveToPosition(position);
        String name = cursor
                .getString(cursor.getColumnIndex(Reminder.CONTACT_NAME));

        double amount = cursor.getDouble(cursor.getColumnIndex(Reminder.AMOUNT));

        // The column name comes from Payment's constant, so the reminder cursor must contain a
        // column with that name.
        String description = cursor.getString(cursor
                .getColumnIndex(Payment.DESCRIPTION));

        // Null and empty descriptions both hide the view; both branches set visibility, so a
        // recycled row shows or hides it correctly.
        if (description == null || description.length() == 0)
        {
            tvDescription.setText("");
            tvDescription.setVisibility(View.GONE);
        } else
        {

            tvDescription.setText(description);
            tvDescription.setVisibility(View.VISIBLE);
        }

        tvName.setText(name);
        // The amount becomes a string by concatenation before formatting, so 20.0 arrives as
        // "20.0".
        tvAmount.setText(Preferences.getFormattedCurrency(context, ""+amount));

        long paymentDateInMili = cursor.getLong(cursor
                .getColumnIndex(Reminder.PAYMENT_DATE));
        DateSerializer paymentDateData = new DateSerializer(paymentDateInMili);

        int year = paymentDateData.getYear();
        int month = paymentDateData.getMonth();
        int day = paymentDateData.getDay();

        tvPaymentDate.setText(context.getResources().getString(R.string.date)
                + ": " + day + " - " + (month + 1) + " - " + year);

        // getMonth is passed plus one, so a value of 2 reaches getFormattedDate as 3.
        String currentDate = Preferences.getFormattedDate(context, year, month + 1, day);

        Long category_ID = cursor
                .getLong(cursor.getColumnIndex(Payment.CATERGORY_ID));

        Cursor categoryCursor = null;
        String categoryName = null;
        String icon_name = null;

        // For category id 4 the selection is "_id=4"; the value is a long, so only digits and a
        // minus sign can appear.
        String whereCategoryClause = "_id=" + category_ID;
        categoryCursor = context.getContentResolver().query(
                Category.CONTENT_URI,
                CategoryList.PROJECTION,
                whereCategoryClause,
                null,
                Category.DEFAULT_SORT_ORDER);

        // When the query returns no row, the no_category string and the cat_no_category drawable
        // name are used instead.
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
            // Resolves the drawable id by name within this package; getIdentifier yields 0 when no
            // drawable has that name.
            icon.setImageResource(resources.getIdentifier(icon_name,
                    "drawable", packageName));
        }

        // Each rendered row opens a new category cursor, so it is closed once its values have been
        // copied out.
        if (categoryCursor != null)
        {
            categoryCursor.close();
        }
        // Date and category share one text view, so the separate category view is hidden.
        tvPaymentDate.setText(currentDate + " | " + categoryName);
        tvPaymentCategory.setVisibility(View.GONE);

        row.setBackgroundResource(R.drawable.list_selector);


        return row;
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        // The base adapter swaps cursors first, then the field follows, so getView reads the new
        // rows.
        super.changeCursor(cursor);
        this.cursor = cursor;
    }

}
