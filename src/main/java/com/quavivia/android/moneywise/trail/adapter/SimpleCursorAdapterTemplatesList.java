/*
 * Renders each template row in the payment_list_item layout: name, optional description, formatted
 * amount, date plus category name, and an optional category icon. getView reads template columns
 * from the held cursor, then queries the category table through the content resolver for the row's
 * category id. When no category row matches, it falls back to the no_category name and icon. Icon
 * visibility preference, package name and resources are fixed when the adapter is built.
 * changeCursor keeps the field used by getView equal to the base adapter's cursor.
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
import com.quavivia.android.moneywise.trail.db.Template;

public class SimpleCursorAdapterTemplatesList extends SimpleCursorAdapter
{
    private Context context;
    private Cursor cursor;
    /**
     * Read from preferences once in the constructor; it is not re-read while this adapter lives.
     */
    boolean showCategoryIcon;
    String packageName;
    Resources resources;

    public SimpleCursorAdapterTemplatesList(Context context, int layout,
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

        // The shared cursor is moved for every row, so it must be positioned before the column
        // reads below.
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor
                .getColumnIndex(Template.CONTACT_NAME));

        double amount = cursor
                .getDouble(cursor.getColumnIndex(Template.AMOUNT));

        String description = cursor.getString(cursor
                .getColumnIndex(Template.DESCRIPTION));

        // Empty and null descriptions both hide the view; both branches set visibility, which
        // keeps recycled rows correct.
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
        // The amount is turned into a string by concatenation first, so 7.25 reaches the formatter
        // as "7.25".
        tvAmount.setText(Preferences.getFormattedCurrency(context, ""+amount));

        long paymentDateInMili = cursor.getLong(cursor
                .getColumnIndex(Template.PAYMENT_DATE));
        DateSerializer paymentDateData = new DateSerializer(paymentDateInMili);

        int year = paymentDateData.getYear();
        int month = paymentDateData.getMonth();
        int day = paymentDateData.getDay();

        // getMonth is passed plus one, so a value of 0 reaches getFormattedDate as 1.
        String currentDate = Preferences.getFormattedDate(context, year, month + 1, day);

        Long category_ID = cursor
                .getLong(cursor.getColumnIndex(Payment.CATERGORY_ID));

        Cursor categoryCursor = null;
        String categoryName = null;
        String icon_name = null;

        // For category id 3 the selection reads "_id=3"; since it comes from a long, only digits
        // and a minus sign can appear.
        String whereCategoryClause = "_id=" + category_ID;
        categoryCursor = context.getContentResolver().query(
                Category.CONTENT_URI,
                CategoryList.PROJECTION,
                whereCategoryClause,
                null,
                Category.DEFAULT_SORT_ORDER);

        // When no category row matches, the name and icon fall back to the no_category string and
        // cat_no_category.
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
            // getIdentifier looks up the icon name among this package's drawables and returns 0
            // when none matches.
            icon.setImageResource(resources.getIdentifier(icon_name,
                    "drawable", packageName));
        }

        // A new category cursor is opened for each rendered row and is closed here after its
        // values are read.
        if (categoryCursor != null)
        {
            categoryCursor.close();
        }

        // The formatted date and category name share one text view, so the dedicated category view
        // is hidden.
        tvPaymentDate.setText(currentDate + " | " + categoryName);
        tvPaymentCategory.setVisibility(View.GONE);

        row.setBackgroundResource(R.drawable.list_selector);


        return row;
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        // After the base class swaps cursors, the field is updated to match so getView reads the
        // new rows.
        super.changeCursor(cursor);
        this.cursor = cursor;
    }

}
