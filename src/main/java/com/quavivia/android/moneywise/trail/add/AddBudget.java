/*
 * Shows a form that creates or edits one budget row through the Budget content provider. A budget
 * is tied to an account, a category or a contact and carries an amount, a period code, optional
 * custom start and end dates, a notify flag and a description. onCreate wires the widgets and,
 * when the intent carries an _ID extra that matches a row, loads that row and sets is_update.
 * is_update later decides whether the save button calls saveBudget (insert) or updateBudget
 * (update by budgetId), and whether the options menu and the more popup are offered. The type
 * spinner, the three picker dialogs and the save methods all share budgetType and the accountId,
 * categoryId and contactId fields.
 */
package com.quavivia.android.moneywise.trail.add;

import static android.provider.BaseColumns._ID;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.AccountsList;
import com.quavivia.android.moneywise.trail.CategoryList;
import com.quavivia.android.moneywise.trail.ContactsList;
import com.quavivia.android.moneywise.trail.NotesList;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.ViewTransaction;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterAccountList;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterCategoryList;
import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterContactList;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Budget;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.Contact;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;
import com.quavivia.android.moneywise.trail.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnItemClickListener so that onItemClick can serve the list view inside the popup
 * built by popupWindowDogs, which registers this activity as its click listener.
 */
public class AddBudget extends Activity implements OnItemClickListener {

    private Resources	resources;
    EditText			typeName;
    EditText			amount;
    ImageView			amountIcon;
    EditText			budget_description;
    ImageView			typeListIcon;
    Button				save;
    Button				cancel;
    Context				context;
    Spinner				budgetTypeSpinner;
    Spinner				budgetDurationSpinner;
    /**
     * Becomes true only when onCreate finds the row named by the _ID extra. It relabels the save
     * button, routes saving to updateBudget, and enables both the options menu and the more popup.
     */
    boolean				is_update	= false;
    // ignores the type selection event fired while an existing budget is loaded
    boolean				isFirstUpdate	= false;
    /**
     * These ids use 0 to mean nothing is picked yet. saveBudget and updateBudget refuse to save
     * when the id for the current budgetType is still 0, and only that one id is written as
     * TYPE_ID.
     */
    long				accountId		= 0;
    long				contactId		= 0;
    long				categoryId		= 0;
    long				budgetId		= 0;
    // 1 for account, 2 for category and 3 for contact
    int					budgetType		= Utils.BUDGET_TYPE_ACCOUNT;
    // 1 for daily, 2 for weekly and 3 for monthly 4 for yearly 5 for custom
    int					budgetDuration	= Utils.BUDGET_DURATION_MONTHLY;
    /**
     * Months in these fields are zero-based, as Calendar and DatePicker report them, and
     * updateStartDate adds 1 only for display. When startYear is 0, showStartDate opens the picker
     * at the end date instead.
     */
    int					startYear		= 0;
    int					startMonth		= 0;
    int					startDay		= 0;
    /**
     * onCreate sets these to today's date, and the end date picker always opens at them.
     */
    int					endYear;
    int					endMonth;
    int					endDay;
    /**
     * Each list dialog replaces its cursor field with a fresh query. The dialog's click handler
     * rescans whichever cursor the field holds at click time.
     */
    Cursor				allAccountsCursor;
    Cursor				allCategoriesCursor;
    Cursor				allContactsCursor;
    TextView			typeNameTextview;
    CheckBox			notify;
    TextView			notifyTextView;
    TableRow			startDateRow;
    TableRow			endDateRow;
    EditText			startDate;
    ImageView			startDateIcon;
    EditText			endDate;
    ImageView			endDateIcon;

    /**
     * Holds the default locale's decimal separator as a one-character string. It converts between
     * the text shown to the user and the dot form that Double.parseDouble accepts. For example,
     * with a comma locale "12,50" is saved as "12.50", and a stored 12.5 is shown with a comma.
     */
    String				decimalSeparator	= "";

    /**
     * Each entry has the form "label::resourceId". dogsAdapter splits it so that onItemClick can
     * identify the chosen action by its string resource id rather than by the translated label.
     */
    String[]			popUpContents;
    PopupWindow			popupWindowDogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_budget);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(titleTextView, getBaseContext());
        titleTextView.setText(R.string.budget);

        Intent intent = getIntent();

        // default to the budget content URI
        if (intent.getData() == null) {
            // getData later serves as the base URI for the lookup by id, for updateBudget and for
            // both delete paths, which append budgetId to it. Without this default those calls
            // would have no URI to work with.
            intent.setData(Budget.CONTENT_URI);
        }

        context = this;
        resources = getResources();

        Button style = (Button) findViewById(R.id.style);

        // When the preference shows the back button, tapping it calls finish and leaves the form
        // without saving anything.
        if (Preferences.getIsShownBackButton(context)) {
            style.setBackgroundResource(R.drawable.back);
            style.setVisibility(View.VISIBLE);
            style.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    finish();
                }
            });
        } else {
            style.setVisibility(View.GONE);
        }

        // The no-argument DecimalFormatSymbols constructor reflects the default locale, so the
        // separator follows the device language setting.
        DecimalFormatSymbols x = new DecimalFormatSymbols();

        decimalSeparator = "" + x.getDecimalSeparator();

        typeName = (EditText) findViewById(R.id.type_id);
        typeListIcon = (ImageView) findViewById(R.id.type_list_icon);

        typeName.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                showList();
            }
        });
        typeListIcon.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                showList();
            }
        });
        amount = (EditText) findViewById(R.id.amount);
        amountIcon = (ImageView) findViewById(R.id.amount_icon);
        amountIcon.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                showCalculator();
            }
        });
        startDateRow = (TableRow) findViewById(R.id.start_date_row);
        endDateRow = (TableRow) findViewById(R.id.end_date_row);
        startDate = (EditText) findViewById(R.id.start_date);
        endDate = (EditText) findViewById(R.id.end_date);
        startDateIcon = (ImageView) findViewById(R.id.start_date_icon);
        endDateIcon = (ImageView) findViewById(R.id.end_date_icon);

        startDate.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                showStartDate();
            }
        });

        startDateIcon.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                showStartDate();
            }
        });

        endDate.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                showEndDate();
            }
        });

        endDateIcon.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                showEndDate();
            }
        });
        // The defaults make a new budget's custom range run from the first day of the current
        // month to today. For example, on the 17th the end day is 17 and the start day is 1, with
        // the same month and year.
        Calendar cal = Calendar.getInstance();
        endYear = cal.get(java.util.Calendar.YEAR);
        endMonth = cal.get(java.util.Calendar.MONTH);
        endDay = cal.get(java.util.Calendar.DAY_OF_MONTH);

        startYear = cal.get(java.util.Calendar.YEAR);
        startMonth = cal.get(java.util.Calendar.MONTH);
        startDay = 1;

        budget_description = (EditText) findViewById(R.id.budget_description);

        // The spinner positions 0, 1 and 2 correspond to budgetType 1, 2 and 3. Both the loading
        // code and the selection listener rely on that order.
        budgetTypeSpinner = (Spinner) findViewById(R.id.type);
        List<String> typeSpinnerList = new ArrayList<String>();

        typeSpinnerList.add(resources.getString(R.string.account));
        typeSpinnerList.add(resources.getString(R.string.category));
        typeSpinnerList.add(resources.getString(R.string.contact));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, typeSpinnerList);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        budgetTypeSpinner.setAdapter(dataAdapter);

        typeNameTextview = (TextView) findViewById(R.id.type_id_textview);

        // Each position here equals the stored duration code minus one, so daily is 1 and yearly
        // is 4. The custom code 5 maps to position 4.
        budgetDurationSpinner = (Spinner) findViewById(R.id.budget_duration);
        List<String> budgetDurationSpinnerList = new ArrayList<String>();

        budgetDurationSpinnerList.add(resources.getString(R.string.budget_duration_daily));
        budgetDurationSpinnerList.add(resources.getString(R.string.budget_duration_weekly));
        budgetDurationSpinnerList.add(resources.getString(R.string.budget_duration_monthly));
        budgetDurationSpinnerList.add(resources.getString(R.string.budget_duration_yearly));
        budgetDurationSpinnerList.add(resources.getString(R.string.budget_duration_custom));

        ArrayAdapter<String> budgetDurationDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,
                budgetDurationSpinnerList);

        budgetDurationDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        budgetDurationSpinner.setAdapter(budgetDurationDataAdapter);

        // The listener compares the selected label text with the custom-duration string. The date
        // rows are shown only on that match, and every other selection hides them.
        budgetDurationSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedItemPosition, long id) {

                String budgetDurationSelected = budgetDurationSpinner.getSelectedItem().toString();

                if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_custom))) {
                    startDateRow.setVisibility(View.VISIBLE);
                    endDateRow.setVisibility(View.VISIBLE);
                } else {
                    startDateRow.setVisibility(View.GONE);
                    endDateRow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // Position 2 is monthly, which matches the default budgetDuration of 3. The loading code
        // and the DURATION extra below may change it afterwards.
        budgetDurationSpinner.setSelection(2);

        notify = (CheckBox) findViewById(R.id.notify);
        notifyTextView = (TextView) findViewById(R.id.notify_textview);
        // Tapping the label toggles the checkbox, so the text acts as part of the checkbox's touch
        // area.
        notifyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (notify.isChecked()) {
                    notify.setChecked(false);
                } else {
                    notify.setChecked(true);
                }

            }
        });

        save = (Button) findViewById(R.id.save);
        cancel = (Button) findViewById(R.id.cancel);

        // The id arrives as a String extra and is bound as a selection argument. The query uses
        // the intent data URI that was defaulted above.
        if (intent.hasExtra(_ID)) {
            String id = getIntent().getStringExtra(_ID);
            String[] projection = {
                    _ID, Budget.TYPE, Budget.TYPE_ID, Budget.AMOUNT, Budget.AMOUNT_LIMIT, Budget.DURATION,
                    Budget.CUSTOM_DATE, Budget.NOTIFY, Budget.BUDGET_DESCRIPTION, Budget.START_DATE, Budget.END_DATE
            };
            String query = _ID + " = ?";

            Cursor managedCursor = managedQuery(getIntent().getData(), projection, query,
                    new String[] { String.valueOf(id) }, Budget.DEFAULT_SORT_ORDER);

            // If no row matches, is_update stays false and all fields keep their defaults, so the
            // screen behaves as a form for a new budget.
            if (managedCursor.getCount() > 0) {
                managedCursor.moveToFirst();

                is_update = true;
                // This flag pairs with the type spinner setSelection calls below. The type
                // listener is registered later and will get one callback for that selection; the
                // flag makes it skip that callback so the loaded name and id survive.
                isFirstUpdate = true;

                budgetId = managedCursor.getLong(managedCursor.getColumnIndex(_ID));
                budgetType = managedCursor.getInt(managedCursor.getColumnIndex(Budget.TYPE));
                budgetDuration = managedCursor.getInt(managedCursor.getColumnIndex(Budget.DURATION));

                // The stored TYPE selects spinner index budgetType minus one. TYPE_ID is read into
                // the id field for that type only.
                if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                    budgetTypeSpinner.setSelection(0);

                    typeNameTextview.setText(R.string.account_name);

                    typeListIcon.setImageResource(R.drawable.accounts_icon);

                    accountId = managedCursor.getLong(managedCursor.getColumnIndex(Budget.TYPE_ID));

                    // to get account id and show name in the edittext
                    projection = AccountsList.PROJECTION;
                    // The id is inlined into the selection, and the loop re-checks it before
                    // copying the account name into typeName. If the account no longer exists the
                    // count is 0, typeName stays empty and accountId keeps the stored value.
                    query = _ID + " = " + accountId;
                    allAccountsCursor = managedQuery(Account.CONTENT_URI, projection, query, null,
                            Account.DEFAULT_SORT_ORDER);

                    allAccountsCursor.moveToFirst();

                    for (int i = 0; i < allAccountsCursor.getCount(); i++) {
                        long id_temp = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex(_ID));

                        if (accountId == id_temp) {
                            typeName.setText(allAccountsCursor.getString(allAccountsCursor
                                    .getColumnIndex(Account.ACCOUNT_NAME)));
                            accountId = id_temp;
                            break;
                        }
                        allAccountsCursor.moveToNext();
                    }

                } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                    budgetTypeSpinner.setSelection(1);

                    typeNameTextview.setText(R.string.category);

                    typeListIcon.setImageResource(R.drawable.category_icon);

                    categoryId = managedCursor.getLong(managedCursor.getColumnIndex(Budget.TYPE_ID));

                    // to get category id and show name in the edittext
                    projection = CategoryList.PROJECTION;
                    // The category lookup applies the same global-or-expenditure filter that
                    // showCategoriesList uses, plus the id. A category of another type returns no
                    // row, which leaves the name blank while categoryId keeps its stored value.
                    query = " ( " + Category.CATERGORY_TYPE + " = " + Utils.CATEGORY_TYPE_GLOBAL + "  OR  " + Category.CATERGORY_TYPE + " = " + Utils.CATEGORY_TYPE_EXPENDITURE + " ) AND " +
                            _ID + " = " + categoryId;
                    allCategoriesCursor = managedQuery(Category.CONTENT_URI, projection, query, null,
                            Category.DEFAULT_SORT_ORDER); // sortOrder

                    allCategoriesCursor.moveToFirst();

                    for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
                        long id_temp = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex(_ID));

                        if (categoryId == id_temp) {
                            typeName.setText(allCategoriesCursor.getString(allCategoriesCursor
                                    .getColumnIndex(Category.CATERGORY_NAME)));
                            break;
                        }
                        allCategoriesCursor.moveToNext();
                    }

                } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                    budgetTypeSpinner.setSelection(2);
                    typeNameTextview.setText(R.string.contact);
                    typeListIcon.setImageResource(R.drawable.contact_icon);

                    contactId = managedCursor.getLong(managedCursor.getColumnIndex(Budget.TYPE_ID));
                    // to get contact id and show name in the edittext
                    projection = ContactsList.PROJECTION;
                    query = _ID + " = " + contactId;

                    allContactsCursor = managedQuery(Contact.CONTENT_URI, projection, query, null,
                            Contact.DEFAULT_SORT_ORDER);

                    allContactsCursor.moveToFirst();

                    for (int i = 0; i < allContactsCursor.getCount(); i++) {
                        long id_temp = allContactsCursor.getLong(allContactsCursor.getColumnIndex(_ID));

                        if (contactId == id_temp) {
                            typeName.setText(allContactsCursor.getString(allContactsCursor
                                    .getColumnIndex(Contact.CONTACT_NAME)));
                            contactId = id_temp;
                            break;
                        }
                        allContactsCursor.moveToNext();
                    }
                }

                // Maps the stored duration code to spinner index code minus one. Only code 5 also
                // decodes the stored START_DATE and END_DATE into the date fields.
                if (budgetDuration == Utils.BUDGET_DURATION_DAILY) {
                    budgetDurationSpinner.setSelection(0);
                } else if (budgetDuration == Utils.BUDGET_DURATION_WEEKLY) {
                    budgetDurationSpinner.setSelection(1);
                } else if (budgetDuration == Utils.BUDGET_DURATION_MONTHLY) {
                    budgetDurationSpinner.setSelection(2);
                } else if (budgetDuration == Utils.BUDGET_DURATION_YEARLY) {
                    budgetDurationSpinner.setSelection(3);
                } else if (budgetDuration == Utils.BUDGET_DURATION_CUSTOM) {
                    budgetDurationSpinner.setSelection(4);

                    long start_date_serialized = managedCursor.getLong(managedCursor
                            .getColumnIndex(Budget.START_DATE));

                    // The save methods build DateSerializer from these same fields with the same
                    // month convention. Reading back through the getters therefore restores the
                    // values in the form the pickers and updateStartDate expect.
                    DateSerializer dateSerializer = new DateSerializer(start_date_serialized);
                    startYear = dateSerializer.getYear();
                    startMonth = dateSerializer.getMonth();
                    startDay = dateSerializer.getDay();

                    long end_date_serialized = managedCursor.getLong(managedCursor.getColumnIndex(Budget.END_DATE));

                    dateSerializer = new DateSerializer(end_date_serialized);
                    endYear = dateSerializer.getYear();
                    endMonth = dateSerializer.getMonth();
                    endDay = dateSerializer.getDay();
                }

                // The stored double is turned into text and rounded by
                // Preferences.getRoundOffAmount, and the dot is then swapped for the locale
                // separator. For example, if rounding yields "1250.50", a comma locale shows
                // "1250,50".
                String budAmount = "" + managedCursor.getDouble(managedCursor.getColumnIndex(Budget.AMOUNT));
                budAmount = Preferences.getRoundOffAmount(budAmount);

                budAmount = budAmount.replace(".", decimalSeparator);

                amount.setText(budAmount);

                budget_description.setText(managedCursor.getString(managedCursor.getColumnIndex(Budget.BUDGET_DESCRIPTION)));

                // NOTIFY is stored as 1 for on and 0 for off. Any other value leaves the box
                // unchecked.
                if (managedCursor.getInt(managedCursor.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                    notify.setChecked(true);
                } else {
                    notify.setChecked(false);
                }
            }

        } else {
            // A new budget starts as an account budget with an empty name and accountId 0, so
            // saving fails until an account is picked.
            budgetType = Utils.BUDGET_TYPE_ACCOUNT;
            budgetTypeSpinner.setSelection(0);
            typeNameTextview.setText(R.string.account_name);
            typeListIcon.setImageResource(R.drawable.accounts_icon);
            typeName.setText("");
        }

        // This listener is registered only after the loading code has run, and it maps labels
        // rather than positions back to budgetType. Choosing category or contact clears the name
        // and zeroes all three ids, so a stale id from another type cannot be saved.
        budgetTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedItemPosition, long id) {

                // skip the first event after loading an existing budget
                if (!isFirstUpdate) {
                    String budgetTypeStr = budgetTypeSpinner.getSelectedItem().toString();

                    if (budgetTypeStr.equals(resources.getString(R.string.account))) {
                        budgetType = Utils.BUDGET_TYPE_ACCOUNT;
                        typeNameTextview.setText(R.string.account_name);
                        typeListIcon.setImageResource(R.drawable.accounts_icon);
                        typeName.setText("");
                    } else if (budgetTypeStr.equals(resources.getString(R.string.category))) {
                        budgetType = Utils.BUDGET_TYPE_CATEGORY;
                        typeNameTextview.setText(R.string.category);
                        typeListIcon.setImageResource(R.drawable.category_icon);
                        typeName.setText("");

                        accountId = 0;
                        categoryId = 0;
                        contactId = 0;
                    } else if (budgetTypeStr.equals(resources.getString(R.string.contact))) {
                        budgetType = Utils.BUDGET_TYPE_CONTACT;
                        typeNameTextview.setText(R.string.contact);
                        typeListIcon.setImageResource(R.drawable.contact_icon);
                        typeName.setText("");

                        accountId = 0;
                        categoryId = 0;
                        contactId = 0;
                    } else {
                        // If the label matches no known type, the listener falls back to the
                        // account type and resets the spinner to position 0.
                        budgetTypeSpinner.setSelection(0);

                        budgetType = Utils.BUDGET_TYPE_ACCOUNT;
                        typeNameTextview.setText(R.string.account_name);

                        typeName.setText("");

                        accountId = 0;
                        categoryId = 0;
                        contactId = 0;
                    }

                } else {
                    // Clearing the flag here means that every later user selection is handled
                    // normally. For a new budget the flag is already false, so the first callback
                    // simply applies the account branch again.
                    isFirstUpdate = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // An optional DURATION extra, given as a numeric string, preselects the period. It runs
        // after loading, so it overrides a stored duration. Codes outside 1 to 5 are ignored, and
        // a missing or non-numeric value is caught without any effect.
        if (intent.hasExtra(Budget.DURATION)) {
            try {
                int durationTemp = Integer.parseInt(intent.getStringExtra(Budget.DURATION));
                if (durationTemp == Utils.BUDGET_DURATION_DAILY) {
                    budgetDurationSpinner.setSelection(0);
                } else if (durationTemp == Utils.BUDGET_DURATION_WEEKLY) {
                    budgetDurationSpinner.setSelection(1);
                } else if (durationTemp == Utils.BUDGET_DURATION_MONTHLY) {
                    budgetDurationSpinner.setSelection(2);
                } else if (durationTemp == Utils.BUDGET_DURATION_YEARLY) {
                    budgetDurationSpinner.setSelection(3);
                } else if (durationTemp == Utils.BUDGET_DURATION_CUSTOM) {
                    budgetDurationSpinner.setSelection(4);
                }
            } catch (Exception e) {
            }

        }

        // The same button serves both paths; only its label and the method called in the click
        // handler differ.
        if (is_update) {
            save.setText(R.string.update);
        }

        // The screen closes only when the save method returns true. On a validation failure the
        // method has already shown a toast and the form stays open for correction.
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (is_update) {
                    if (updateBudget()) {
                        finish();
                    }

                } else {
                    if (saveBudget()) {
                        finish();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();
            }
        });

        // Fills both date fields from the current values, whether defaults or loaded custom dates,
        // even while their rows are hidden. Opening the custom rows later therefore shows a valid
        // range.
        updateStartDate();
        updateEndDate();

        // The popup exists only for a saved budget, because deleting and viewing transactions both
        // need budgetId. Each entry appends its string resource id after "::" for onItemClick to
        // match.
        if (is_update) {
            List<String> popUpList = new ArrayList<String>();

            popUpList.add(getString(R.string.menu_view_trans) + "::" + R.string.menu_view_trans);
            popUpList.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);

            popUpContents = new String[popUpList.size()];
            popUpList.toArray(popUpContents);

            popupWindowDogs = popupWindowDogs();

            Button more = (Button) findViewById(R.id.more);
            more.setVisibility(View.VISIBLE);

            more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The popup drops below the pressed button, offset 1 pixel left and 5 pixels
                    // down.
                    popupWindowDogs.showAsDropDown(v, -1, 5);

                }
            });

        }

    }

    /**
     * The picker reports a zero-based month, which is stored as is. The text field is then
     * refreshed, and the value is read later by the save methods.
     */
    private DatePickerDialog.OnDateSetListener	startDateSetListener	= new DatePickerDialog.OnDateSetListener() {

                                                                         public void onDateSet(DatePicker view,
                                                                                 int year,
                                                                                 int monthOfYear,
                                                                                 int dayOfMonth) {

                                                                             startYear = year;
                                                                             startMonth = monthOfYear;
                                                                             startDay = dayOfMonth;

                                                                             updateStartDate();
                                                                         }
                                                                     };

    private DatePickerDialog.OnDateSetListener	endDateSetListener	= new DatePickerDialog.OnDateSetListener() {

                                                                       public void onDateSet(DatePicker view,
                                                                               int year,
                                                                               int monthOfYear,
                                                                               int dayOfMonth) {

                                                                           endYear = year;
                                                                           endMonth = monthOfYear;
                                                                           endDay = dayOfMonth;

                                                                           updateEndDate();
                                                                       }
                                                                   };

    /**
     * A startYear of 0 means no start date is set, so the picker opens at the end date. Otherwise
     * it reopens at the stored start date.
     */
    private void showStartDate() {

        if (startYear == 0) {
            new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay).show();
        } else {
            new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay).show();
        }
    }

    private void showEndDate() {

        new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();
    }

    /**
     * The month is zero-based, so it is passed to Preferences.getFormattedDate plus 1. For
     * example, a startMonth of 0 is passed as 1.
     */
    private void updateStartDate() {

        String dateTime = Preferences.getFormattedDate(context, startYear, startMonth + 1, startDay);

        startDate.setText(dateTime);
    }

    private void updateEndDate() {

        String dateTime = Preferences.getFormattedDate(context, endYear, endMonth + 1, endDay);
        endDate.setText(dateTime);
    }

    /**
     * The menu is rebuilt on every prepare call: it inflates the options, adds alternative actions
     * for the intent data, and then clears everything when is_update is false. As a result a new
     * budget shows no options menu at all.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.type_options_menu, menu);

        // Let other applications extend our menu with their own
        // alternative actions.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, NotesList.class),
                null, intent, 0, null);

        if (!is_update) {
            menu.clear();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles item selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Opens AddPayment prefilled with the budget's target. The id for the current
            // budgetType is passed as a string under the matching Payment key, together with the
            // CREDIT payment type. The expenditure case below differs only in using DEBIT.
            case R.id.menu_addrevenue: {

                Intent intent = new Intent(getBaseContext(), AddPayment.class);

                if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                    intent.putExtra(Payment.ACCOUNT_ID, "" + accountId);
                } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                    intent.putExtra(Payment.CATERGORY_ID, "" + categoryId);
                } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                    intent.putExtra(Payment.CONTACT_ID, "" + contactId);
                }

                intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.CREDIT);
                startActivity(intent);
                return true;
            }

            case R.id.menu_addexpenditure: {
                Intent intent = new Intent(getBaseContext(), AddPayment.class);

                if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
                    intent.putExtra(Payment.ACCOUNT_ID, "" + accountId);
                } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
                    intent.putExtra(Payment.CATERGORY_ID, "" + categoryId);
                } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
                    intent.putExtra(Payment.CONTACT_ID, "" + contactId);
                }

                intent.putExtra(Utils.PAYMENT_TYPE_KEY, "" + Utils.DEBIT);
                startActivity(intent);
                return true;
            }

            case R.id.menu_view_trans: {

                Intent intent = new Intent(getBaseContext(), ViewTransaction.class);

                // ViewTransaction receives the budget's row id, as a string, under the Budget.TYPE
                // key.
                intent.putExtra(Budget.TYPE, "" + budgetId);
                startActivity(intent);
                return true;
            }

            case R.id.menu_delete: {

                // Deletes the row at the intent data URI with budgetId appended, then closes the
                // screen. No confirmation is asked for.
                Uri uri = ContentUris.withAppendedId(getIntent().getData(), budgetId);
                getContentResolver().delete(uri, null, null);

                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the calculator with request code 1888, passing any current amount converted to dot
     * form, since the calculator's result is read back in dot form too. The CALC_FROM_PAYMENT
     * extra of 1 is always sent.
     */
    private void showCalculator() {

        Intent payCalci = new Intent(context, Calculator.class);

        if (amount.getText().toString().length() > 0) {

            payCalci.putExtra(Payment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
        }

        payCalci.putExtra(Utils.CALC_FROM_PAYMENT, 1);
        startActivityForResult(payCalci, Utils.CALC_REQUEST);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 1889 for request 1888 is accepted. Its "value" extra is a dot decimal
        // string that is converted to the locale separator; any other result, such as backing out
        // of the calculator, leaves the amount unchanged.
        if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
            Bundle b = data.getExtras();
            String amt = (String) b.get("value");

            amount.setText(amt.replace(".", decimalSeparator));
        }
    }

    /**
     * Opens the picker that matches budgetType. An unexpected type falls back to the account list
     * and resets the spinner, the field label and budgetType to match.
     */
    protected void showList() {

        if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
            showAccountsList();
        } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
            showCategoriesList();
        } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
            showContactsList();
        } else {
            budgetTypeSpinner.setSelection(0);
            budgetType = Utils.BUDGET_TYPE_ACCOUNT;
            typeNameTextview.setText(R.string.account_name);

            showAccountsList();
        }

    }

    /**
     * Builds a dialog from the shared list layout that shows every contact by name. Picking a row
     * writes the name into typeName and the id into contactId, which saveBudget then reads, and
     * closes the dialog.
     */
    protected void showContactsList() {

        Context mContext = this.context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);

        final Dialog dialog = builder.create();

        Button style = (Button) layout.findViewById(R.id.style);

        if (Preferences.getIsShownBackButton(this.context)) {
            style.setBackgroundResource(R.drawable.back);
            style.setVisibility(View.VISIBLE);

            style.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.cancel();
                }
            });
        } else {
            style.setVisibility(View.GONE);
        }

        ListView mlv_values_list = (ListView) layout.findViewById(android.R.id.list);

        String[] from_accounts_list = new String[] {
            Contact.CONTACT_NAME
        };
        String[] projection = ContactsList.PROJECTION;

        // This replaces the allContactsCursor field, so the click handler below scans the cursor
        // from this query.
        allContactsCursor = managedQuery(Contact.CONTENT_URI, projection, null, null,
                Contact.DEFAULT_SORT_ORDER);

        allContactsCursor.moveToFirst();

        SimpleCursorAdapter mtv_values_adapter = new SimpleCursorAdapterContactList(this, R.layout.list_item,
                allContactsCursor, from_accounts_list,
                new int[] {
                        android.R.id.text1, android.R.id.text2
                });

        mlv_values_list.setAdapter(mtv_values_adapter);

        mlv_values_list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        mlv_values_list.setDividerHeight(Utils.getDipsFromPixel(8, context));

        mlv_values_list.setOnItemClickListener(new OnItemClickListener() {

            // A cursor adapter reports each row's _id as the click id. The loop moves to the row
            // with that id to read its name, resetting to the first row so that every click scans
            // from the start.
            public void onItemClick(AdapterView ad, View view, int position, long id) {

                allContactsCursor.moveToFirst();

                for (int i = 0; i < allContactsCursor.getCount(); i++) {
                    long id_temp = allContactsCursor.getLong(allContactsCursor.getColumnIndex(_ID));

                    if (id == id_temp) {
                        typeName.setText(allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
                        contactId = id_temp;
                        break;
                    }
                    allContactsCursor.moveToNext();
                }
                dialog.dismiss();

            }
        });

        TextView titleTextView = (TextView) layout.findViewById(R.id.title);
        Utils.setTitleFont(titleTextView, getBaseContext());
        titleTextView.setText(R.string.contact);

        Button add = (Button) layout.findViewById(R.id.add_to_list);
        add.setText(R.string.add_contact);
        // Adding a contact opens AddContact on top of this screen while the dialog stays open
        // underneath it.
        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddBudget.this.context, AddContact.class);
                AddBudget.this.startActivity(intent);
            }
        });

        mtv_values_adapter.notifyDataSetChanged();

        dialog.show();

    }

    /**
     * Works the same way as showContactsList but lists categories, sets categoryId, and offers
     * AddCategory from the add button.
     */
    protected void showCategoriesList() {

        Context mContext = this.context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);

        final Dialog dialog = builder.create();

        Button style = (Button) layout.findViewById(R.id.style);

        if (Preferences.getIsShownBackButton(this.context)) {
            style.setBackgroundResource(R.drawable.back);
            style.setVisibility(View.VISIBLE);

            style.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.cancel();
                }
            });
        } else {
            style.setVisibility(View.GONE);
        }

        ListView mlv_values_list = (ListView) layout.findViewById(android.R.id.list);

        String[] from_accounts_list = new String[] {
            Category.CATERGORY_NAME
        };
        String[] projection = CategoryList.PROJECTION;
        // Only global and expenditure categories can be picked. The loading code in onCreate
        // applies the same condition when it resolves a stored categoryId.
        String query = Category.CATERGORY_TYPE + " = " + Utils.CATEGORY_TYPE_GLOBAL + "  OR  "
                + Category.CATERGORY_TYPE + " = " + Utils.CATEGORY_TYPE_EXPENDITURE;

        allCategoriesCursor = managedQuery(Category.CONTENT_URI, projection, query, null,
                Category.DEFAULT_SORT_ORDER); // sortOrder

        allCategoriesCursor.moveToFirst();

        SimpleCursorAdapter mtv_values_adapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item,
                allCategoriesCursor, from_accounts_list, new int[] {
                        android.R.id.text1, android.R.id.text2
                });

        mlv_values_list.setAdapter(mtv_values_adapter);

        mlv_values_list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        mlv_values_list.setDividerHeight(Utils.getDipsFromPixel(8, context));

        mlv_values_list.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView ad, View view, int position, long id) {

                allCategoriesCursor.moveToFirst();

                for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
                    long id_temp = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex(_ID));

                    if (id == id_temp) {
                        typeName.setText(allCategoriesCursor.getString(allCategoriesCursor
                                .getColumnIndex(Category.CATERGORY_NAME)));
                        categoryId = id_temp;
                        break;
                    }
                    allCategoriesCursor.moveToNext();
                }
                dialog.dismiss();

            }
        });

        TextView titleTextView = (TextView) layout.findViewById(R.id.title);
        Utils.setTitleFont(titleTextView, getBaseContext());
        titleTextView.setText(R.string.category);

        Button add = (Button) layout.findViewById(R.id.add_to_list);
        add.setText(R.string.add_category);
        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddBudget.this.context, AddCategory.class);
                AddBudget.this.startActivity(intent);
            }
        });

        mtv_values_adapter.notifyDataSetChanged();

        dialog.show();

    }

    /**
     * Works the same way as showContactsList but lists every account, sets accountId, and offers
     * AddAccount from the add button.
     */
    protected void showAccountsList() {

        Context mContext = this.context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list, (ViewGroup) findViewById(android.R.id.list));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);

        final Dialog dialog = builder.create();

        Button style = (Button) layout.findViewById(R.id.style);

        if (Preferences.getIsShownBackButton(this.context)) {
            style.setBackgroundResource(R.drawable.back);
            style.setVisibility(View.VISIBLE);

            style.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.cancel();
                }
            });
        } else {
            style.setVisibility(View.GONE);
        }

        ListView mlv_values_list = (ListView) layout.findViewById(android.R.id.list);

        String[] from_accounts_list = new String[] {
            Account.ACCOUNT_NAME
        };
        String[] projection = AccountsList.PROJECTION;

        allAccountsCursor = managedQuery(Account.CONTENT_URI, projection, null, null,
                Account.DEFAULT_SORT_ORDER); // sortOrder

        allAccountsCursor.moveToFirst();

        SimpleCursorAdapter mtv_values_adapter = new SimpleCursorAdapterAccountList(this, R.layout.list_item,
                allAccountsCursor, from_accounts_list,
                new int[] {
                        android.R.id.text1, android.R.id.text2
                });

        mlv_values_list.setAdapter(mtv_values_adapter);

        mlv_values_list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        mlv_values_list.setDividerHeight(Utils.getDipsFromPixel(8, context));

        mlv_values_list.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView ad, View view, int position, long id) {

                allAccountsCursor.moveToFirst();

                for (int i = 0; i < allAccountsCursor.getCount(); i++) {
                    long id_temp = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex(_ID));

                    if (id == id_temp) {
                        typeName.setText(allAccountsCursor.getString(allAccountsCursor
                                .getColumnIndex(Account.ACCOUNT_NAME)));
                        accountId = id_temp;
                        break;
                    }
                    allAccountsCursor.moveToNext();
                }
                dialog.dismiss();

            }
        });

        TextView titleTextView = (TextView) layout.findViewById(R.id.title);
        Utils.setTitleFont(titleTextView, getBaseContext());
        titleTextView.setText(R.string.accounts);

        Button add = (Button) layout.findViewById(R.id.add_to_list);
        add.setText(R.string.add_account);
        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddBudget.this.context, AddAccount.class);
                AddBudget.this.startActivity(intent);
            }
        });

        mtv_values_adapter.notifyDataSetChanged();

        dialog.show();

    }

    /**
     * Validates the input in this order: the id for the current type, a non-blank amount, and an
     * amount that parses to at least 1. It then builds the row and inserts it. Each failure shows
     * a toast and returns false, which keeps the screen open.
     */
    boolean saveBudget() {

        if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
            if (accountId == 0) {
                Toast.makeText(getBaseContext(), R.string.invalid_account,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
            if (categoryId == 0) {
                Toast.makeText(getBaseContext(), R.string.invalid_category,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
            if (contactId == 0) {
                Toast.makeText(getBaseContext(), R.string.invalid_contact,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // The serialized value of a no-argument DateSerializer is written below as CREATED_DATE.
        DateSerializer ds = new DateSerializer();

        ContentValues values = new ContentValues();

        // TYPE and TYPE_ID are stored as strings of the codes. TYPE_ID takes the id field that
        // matches budgetType.
        values.put(Budget.TYPE, budgetType + "");

        if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
            values.put(Budget.TYPE_ID, accountId + "");
        } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
            values.put(Budget.TYPE_ID, categoryId + "");
        } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
            values.put(Budget.TYPE_ID, contactId + "");
        }

        // The duration code is derived from the selected label text, and an unmatched label falls
        // back to 3 (monthly). Only the custom code 5 writes START_DATE and END_DATE, serialized
        // from the date fields with hour and minute set to 0.
        String budgetDurationSelected = budgetDurationSpinner.getSelectedItem().toString();

        if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_daily))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_DAILY);
        } else if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_weekly))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_WEEKLY);
        } else if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_monthly))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
        } else if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_yearly))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_YEARLY);
        } else if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_custom))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_CUSTOM);

            DateSerializer startDateSerializer = new DateSerializer(startYear, startMonth, startDay, 0, 0);

            values.put(Budget.START_DATE, startDateSerializer.getSerializedDate());

            DateSerializer endDateSerializer = new DateSerializer(endYear, endMonth, endDay, 0, 0);

            values.put(Budget.END_DATE, endDateSerializer.getSerializedDate());
        } else {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
        }

        String amountStr = amount.getText().toString();

        // A blank or whitespace-only amount is rejected before any parsing, with its own message.
        if (amountStr.trim().equals("")) {
            Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        // Converts to dot form before parsing. For example, "0,5" in a comma locale becomes "0.5",
        // parses to 0.5 and is rejected as less than 1, while "abc" throws and is caught, giving
        // the same invalid-amount toast.
        amountStr = amountStr.replace(decimalSeparator, ".");

        try {
            if (Double.parseDouble(amountStr) < 1) {
                Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            // The rounded string, not the raw input, is what gets stored. An exception thrown by
            // the rounding is caught like a parse failure.
            amountStr = Preferences.getRoundOffAmount(amountStr);
            values.put(Budget.AMOUNT, amountStr);
        } catch (Exception e) {
            Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (notify.isChecked()) {
            values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_TRUE);
        } else {
            values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_FALSE);
        }

        values.put(Payment.DESCRIPTION, budget_description.getText().toString());

        values.put(Payment.CREATED_DATE, ds.getSerializedDate());

        // The insert always targets Budget.CONTENT_URI directly, whatever the intent data holds.
        getContentResolver().insert(Budget.CONTENT_URI, values);
        Toast.makeText(getBaseContext(), R.string.budget_added, Toast.LENGTH_SHORT).show();

        return true;

    }

    /**
     * Repeats saveBudget's validation and value building step for step, so a change to either
     * method needs the same change in the other. It differs only in updating the row at the intent
     * data URI plus budgetId, and in the toast it shows.
     */
    boolean updateBudget() {

        if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
            if (accountId == 0) {
                Toast.makeText(getBaseContext(), R.string.invalid_account,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
            if (categoryId == 0) {
                Toast.makeText(getBaseContext(), R.string.invalid_category,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
            if (contactId == 0) {
                Toast.makeText(getBaseContext(), R.string.invalid_contact,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        DateSerializer ds = new DateSerializer();

        ContentValues values = new ContentValues();

        values.put(Budget.TYPE, budgetType + "");

        if (budgetType == Utils.BUDGET_TYPE_ACCOUNT) {
            values.put(Budget.TYPE_ID, accountId + "");
        } else if (budgetType == Utils.BUDGET_TYPE_CATEGORY) {
            values.put(Budget.TYPE_ID, categoryId + "");
        } else if (budgetType == Utils.BUDGET_TYPE_CONTACT) {
            values.put(Budget.TYPE_ID, contactId + "");
        }

        String budgetDurationSelected = budgetDurationSpinner.getSelectedItem().toString();

        if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_daily))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_DAILY);
        } else if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_weekly))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_WEEKLY);
        } else if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_monthly))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
        } else if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_yearly))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_YEARLY);
        } else if (budgetDurationSelected.equals(resources.getString(R.string.budget_duration_custom))) {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_CUSTOM);

            DateSerializer startDateSerializer = new DateSerializer(startYear, startMonth, startDay, 0, 0);

            values.put(Budget.START_DATE, startDateSerializer.getSerializedDate());

            DateSerializer endDateSerializer = new DateSerializer(endYear, endMonth, endDay, 0, 0);

            values.put(Budget.END_DATE, endDateSerializer.getSerializedDate());
        } else {
            values.put(Budget.DURATION, Utils.BUDGET_DURATION_MONTHLY);
        }

        String amountStr = amount.getText().toString();

        if (amountStr.trim().equals("")) {
            Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        amountStr = amountStr.replace(decimalSeparator, ".");

        try {
            if (Double.parseDouble(amountStr) < 1) {
                Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            amountStr = Preferences.getRoundOffAmount(amountStr);
            values.put(Budget.AMOUNT, amountStr);
        } catch (Exception e) {
            Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (notify.isChecked()) {
            values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_TRUE);
        } else {
            values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_FALSE);
        }

        values.put(Payment.DESCRIPTION, budget_description.getText().toString());

        // CREATED_DATE is rewritten with a fresh value on every update, not kept from the original
        // row.
        values.put(Payment.CREATED_DATE, ds.getSerializedDate());

        Uri uri = ContentUris.withAppendedId(getIntent().getData(), budgetId);
        getContentResolver().update(uri, values, null, null);
        Toast.makeText(getBaseContext(), R.string.budget_updated, Toast.LENGTH_SHORT).show();

        return true;

    }

    /**
     * Builds the popup behind the more button: a list view over popUpContents whose clicks go to
     * this activity's onItemClick. popUpContents must already be filled, which onCreate does just
     * before calling this method.
     */
    public PopupWindow popupWindowDogs() {

        // initialize a pop up window type
        final PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        final ListView listViewDogs = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewDogs.setAdapter(dogsAdapter(popUpContents));

        // set the item click listener
        listViewDogs.setScrollingCacheEnabled(false);
        listViewDogs.setOnItemClickListener(this);

        // some other visual settings for popup window
        popupWindow.setFocusable(true);

        // Sets the popup width to 190 after conversion through Utils.GetDipsFromPixel, and the
        // height to wrap its content.
        popupWindow.setWidth(Utils.GetDipsFromPixel(190, this.getResources()));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewDogs);

        return popupWindow;
    }

    /**
     * Each row is a new white TextView, and convertView is never reused. getView splits the
     * "label::id" entry, shows the label and stores the resource id string as the tag for
     * onItemClick to read back.
     */
    private ArrayAdapter<String> dogsAdapter(final String[] dogs) {

        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dogs) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                String[] splittedData = getItem(position).split("::");
                String text = splittedData[0];
                String id = splittedData[1];

                TextView item = new TextView(AddBudget.this);

                item.setText(text);
                item.setTag(id);

                item.setTextSize(20f);

                item.setPadding(10, 10, 10, 10);
                item.setTextColor(Color.WHITE);

                return item;

            }

        };
    }

    /**
     * Handles a popup row: it plays a 10 ms fade on the tapped row, dismisses the popup, and acts
     * on the string resource id held in the row's tag.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        final AddBudget context = (AddBudget) view.getContext();
        Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        fadeInAnimation.setDuration(10);
        view.startAnimation(fadeInAnimation);
        context.popupWindowDogs.dismiss();

        // The tag holds the resource id as a string, set in dogsAdapter, so it parses back to the
        // exact R.string value it was built from.
        int resourceID = Integer.parseInt(((TextView) view).getTag().toString());

        // Delete does the same as the options-menu delete: it removes the row at intent data plus
        // budgetId and closes the screen. View transactions passes budgetId to ViewTransaction as
        // the menu does.
        if (resourceID == R.string.menu_delete) {

            Uri uri = ContentUris.withAppendedId(getIntent().getData(), budgetId);
            getContentResolver().delete(uri, null, null);

            finish();

        } else if (resourceID == R.string.menu_view_trans) {

            Intent intent = new Intent(getBaseContext(), ViewTransaction.class);

            intent.putExtra(Budget.TYPE, "" + budgetId);
            startActivity(intent);

        }

    }

}
