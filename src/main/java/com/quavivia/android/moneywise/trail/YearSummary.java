/*
 * Shows a per-month income and expense table in a WebView, one row for each month index from 0 up
 * to the month a no-argument DateSerializer reports, within its year. onCreate sets up the title
 * and an optional back button. For each month it asks DBProvider for revenue and expenditure
 * between the month's first and last day and appends one HTML row with amounts formatted by
 * Preferences. The finished page is loaded once.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.db.DBProvider;
import com.quavivia.android.moneywise.trail.db.DateSerializer;

import java.util.Calendar;

public class YearSummary extends Activity {

    /**
     * Set to the activity itself in onCreate and passed to Preferences for the back-button check
     * and currency formatting.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);
        TextView title_text = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title_text, getBaseContext());
        title_text.setText(R.string.summary);
        // context must be assigned here, before the back-button check below reads it; otherwise
        // Preferences would receive null.
        context = this;

        Button back = (Button) findViewById(R.id.style);
        if (Preferences.getIsShownBackButton(context)) {
            back.setBackgroundResource(R.drawable.back);
            back.setVisibility(View.VISIBLE);

            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    YearSummary.this.finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }

        Resources res = getResources();

        WebView view = (WebView) findViewById(R.id.summary);
        DateSerializer currentdate = new DateSerializer();
        int current_year = currentdate.getYear();
        int current_month = currentdate.getMonth();

        // The markup opens the table and its header row here; the loop appends rows and the
        // closing tags come after it, so the page is only complete once the loop ends.
        String data = "<html><head><style>table{margin: 1px;font-size:14px;}"
                + "\t.heading{font-weight: normal;color: #039;border-bottom: 2px solid #6678b1;padding: 10px 8px;}"
                + ".col{border-bottom: 1px solid #ccc;color: #669;padding: 6px 8px;}</style></head><body> <center><div style='color:#039;'><b></b></div><table cellpadding='3' cellspacing='0'><tr><td class='heading'><b>Month</b></td><td class='heading'><b>Income</b></td><td class='heading'><b>Expense</b></td></tr>";

        // The loop runs current_month + 1 times from index 0; each index goes to Calendar.set,
        // which counts January as 0, and to Utils.getMonthName for the row label.
        for (int i = 0; i <= current_month; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(current_year, i, 1);
            int maximumDayOfMonth = calendar
                    .getActualMaximum(Calendar.DAY_OF_MONTH);

            // Each month's range is queried afresh, so the page costs two DBProvider calls per
            // month shown; six months shown make twelve calls.
            DateSerializer greaterdate = new DateSerializer(current_year, i, 1,
                    0, 0);

            // The upper bound runs to 23:59 on the last day, as in the widget.
            DateSerializer lessdate = new DateSerializer(current_year, i,
                    maximumDayOfMonth, 23, 59);

            // total debit
            double total_debit = DBProvider.getTotalExpenditureFromDateToDate(
                    getBaseContext(), greaterdate.getSerializedDate(),
                    lessdate.getSerializedDate());

            // total credit
            double total_credit = DBProvider.getTotalRevenueFromDateToDate(
                    getBaseContext(), greaterdate.getSerializedDate(),
                    lessdate.getSerializedDate());

            // Each formatted amount is parsed by Html.fromHtml and written back with Html.toHtml,
            // so it enters the cell as HTML produced by Android's Html class rather than as raw
            // text.
            data += "<tr >" + "<td class='col'>" + res.getString(Utils.getMonthName(i)) + "</td>"
                    + "<td class='col'>"
                    + Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, "" + total_credit)))
                    + "</td>" + "<td class='col'>"
                    + Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, "" + total_debit)))
                    + "</td>" + "</tr>";
        }

        data += "</table></center></body></html>";

        // Before loading, the markup is built fully in memory with string concatenation, one row
        // per month. It is loaded as content, not as a data: URL, so the style's '#' colours do
        // not end the page.
        view.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

        view.setFocusable(false);

    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
