/*
 * Builds a hellocharts pie chart and a matching category list from the "chart_data" extra. Each
 * entry is a label, a newline and an amount. onCreate parses each entry into a coloured SliceValue
 * and a CategoryData row with the same label and colour, sums the amounts, and hands the list
 * adapter the series and its sum. The boolean display flags are shared by onCreate, generateData
 * and the toggle methods. Each toggle flips flags, keeps label-for-selected mode exclusive with
 * the other label modes, and rebuilds the chart through generateData. Touching a slice shows a
 * toast with its label and formatted amount.
 */
package com.quavivia.android.moneywise.trail.charts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

public class PieChartActivity extends Activity {

    private PieChartView chart;
    private PieChartData data;

    /**
     * Inside onCreate a local String[] of the same name shadows this field, which is why it is
     * assigned through this.chartData.
     */
    CategorySeries chartData;
    
    TextView chartTitle, chartDetails, chartDescription;
    ListView listView;
     
    /**
     * All flags start false, so onCreate draws no labels, no centre circle, no spacing and no
     * centre text; only the toggle methods change them.
     */
    private boolean hasLabels = false;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean hasCenterText1 = false;
    private boolean hasCenterText2 = false;
    private boolean isExploded = false;
    private boolean hasLabelForSelected = false;
    
    private CategoryStatsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pie_chart);
        
        // index advances with i, so categories get 1-based positions: the first entry is 1.
        int index = 0;
		
		Intent intent = getIntent();
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}
		
		intent.getStringExtra("title");
		
		if(!intent.hasExtra("chart_data"))
			finish();
		listView = (ListView) findViewById(R.id.listview);
		chartTitle = (TextView) findViewById(R.id.txt_heading);
		// The list stays hidden until its adapter is set below, and the heading is not shown at
		// all.
		listView.setVisibility(View.INVISIBLE);
		chartTitle.setVisibility(View.GONE);
		
		
        chart =  (PieChartView) findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());

        
        ArrayList<CategoryData> categories = new ArrayList<CategoryData>();
        
		double total = 0;
		// Generate data for the pie chart
        List<SliceValue> values = new ArrayList<SliceValue>();
        String[] chartData = null;
		int	colour;
		
        if(intent.hasExtra("chart_data")) {
				ArrayList<String> data_list = intent.getStringArrayListExtra("chart_data");
				for(int i = 0; i < data_list.size(); i++, index++) {
					chartData = data_list.get(i).split("\n");
					
					double myNum = Double.parseDouble(chartData[1].trim());
					chartData[0] = chartData[0].replace("'", "\'");
					total += myNum;
					// Entry i takes colour i modulo the palette length, so colours repeat once the
					// palette runs out.
					colour = ChartUtils.COLORS[i % ChartUtils.COLORS.length];
					
					// The amount goes through its string form to a float, so the slice holds float
					// precision, not the full double.
					SliceValue sliceValue = new SliceValue(Float.parseFloat(myNum + ""), colour);
					sliceValue.setLabel(chartData[0]);
					
					values.add(sliceValue);
					
					// Same label and colour as the slice, so each list row matches its wedge.
					categories.add(new CategoryData(index + 1, chartData[0], colour, myNum));
				}			
				
			
		} else {
			finish();
		}
		
		// total is the sum of every parsed amount; with no entries it stays 0.
		this.chartData = new CategorySeries(total, categories);
        
        adapter = new CategoryStatsAdapter(this, 0, 0, this.chartData.items);
        // The adapter gets the same total as the series holds.
        adapter.setSum(this.chartData.sum);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        // The no_data view appears in place of the list when the adapter has no items.
        listView.setEmptyView(findViewById(R.id.no_data));
        listView.setVisibility(View.VISIBLE);

        data = new PieChartData(values);
        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);
        data.setHasCenterCircle(hasCenterCircle);

        // Exploded mode separates slices by 24 in the library's spacing units.
        if(isExploded) {
            data.setSlicesSpacing(24);
        }

        if(hasCenterText1) {
            data.setCenterText1("Hello!");

            // Get roboto-italic font.
            try {
            	// If the font asset is missing, the exception is swallowed and the default
            	// typeface stays.
            	Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "Roboto-Italic.ttf");
            	data.setCenterText1Typeface(tf);
            } catch(Exception e) {
            	
            }

            // Get font size from dimens.xml and convert it to sp(library uses sp values).
            data.setCenterText1FontSize(ChartUtils.px2sp(this.getResources().getDisplayMetrics().scaledDensity,
                    (int) this.getResources().getDimension(R.dimen.pie_chart_text1_size)));
        }

        if(hasCenterText2) {
            data.setCenterText2("Charts (Roboto Italic)");

            // Get roboto-italic font.
            try {
            	Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "Roboto-Italic.ttf");
            	data.setCenterText2Typeface(tf);
            } catch(Exception e) {
            	
            }
            
            data.setCenterText2FontSize(ChartUtils.px2sp(this.getResources().getDisplayMetrics().scaledDensity,
                    (int) this.getResources().getDimension(R.dimen.pie_chart_text2_size)));
        }

        chart.setPieChartData(data);
    }

    /**
     * Clears every flag and restores the full circle, but draws nothing; the next generateData
     * call applies the flags.
     */
    private void reset() {
        chart.setCircleFillRatio(1.0f);
        hasLabels = false;
        hasLabelsOutside = false;
        hasCenterCircle = false;
        hasCenterText1 = false;
        hasCenterText2 = false;
        isExploded = false;
        hasLabelForSelected = false;
    }

    /**
     * Replaces the current data with six unlabeled slices of random size, each in [15, 45) since
     * Math.random() is in [0, 1), drawn with the current flags.
     */
    private void generateData() {
       
        // Prepare data for chart
        int colour;
        List<SliceValue> values = new ArrayList<SliceValue>();
        for (int i = 0; i < 6; ++i) {
            colour = ChartUtils.COLORS[i % ChartUtils.COLORS.length]; 
            SliceValue sliceValue = new SliceValue((float) Math.random() * 30 + 15, colour);
            
            values.add(sliceValue);
        }

        data = new PieChartData(values);
        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);
        data.setHasCenterCircle(hasCenterCircle);

        if(isExploded) {
            data.setSlicesSpacing(24);
        }

        if(hasCenterText1) {
            data.setCenterText1("Hello!");

            // Get roboto-italic font.
            try {
            	Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "Roboto-Italic.ttf");
            	data.setCenterText1Typeface(tf);
            } catch(Exception e) {
            	
            }
            // Get font size from dimens.xml and convert it to sp(library uses sp values).
            data.setCenterText1FontSize(ChartUtils.px2sp(this.getResources().getDisplayMetrics().scaledDensity,
                    (int) this.getResources().getDimension(R.dimen.pie_chart_text1_size)));
        }

        if(hasCenterText2) {
            data.setCenterText2("Charts (Roboto Italic)");

            // Get roboto-italic font.
            try {
            	Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "Roboto-Italic.ttf");
            	data.setCenterText2Typeface(tf);
            } catch(Exception e) {
            	
            }
            data.setCenterText2FontSize(ChartUtils.px2sp(this.getResources().getDisplayMetrics().scaledDensity,
                    (int) this.getResources().getDimension(R.dimen.pie_chart_text2_size)));
        }

        chart.setPieChartData(data);
    }


    private void explodeChart() {
        // Flips the 24-unit spacing on or off and redraws.
        isExploded = !isExploded;
        generateData();
    }

    private void toggleLabelsOutside() {
        // labels outside also need labels enabled
        hasLabelsOutside = !hasLabelsOutside;
        // Outside labels force labels on and label-for-selected off, and turn off value selection
        // on the chart.
        if(hasLabelsOutside) {
            hasLabels = true;
            hasLabelForSelected = false;
            chart.setValueSelectionEnabled(hasLabelForSelected);
        }

        // The pie takes 70% of the available circle with outside labels and 100% otherwise.
        if(hasLabelsOutside) {
            chart.setCircleFillRatio(0.7f);
        } else {
            chart.setCircleFillRatio(1.0f);
        }

        generateData();
    }

    private void toggleLabels() {
        hasLabels = !hasLabels;
        // Turning labels on turns off selected-only labels and value selection; turning them off
        // leaves the other flags as they are.
        if(hasLabels) {
            hasLabelForSelected = false;
            chart.setValueSelectionEnabled(hasLabelForSelected);

            if(hasLabelsOutside) {
                chart.setCircleFillRatio(0.7f);
            } else {
                chart.setCircleFillRatio(1.0f);
            }
        }
        generateData();
    }

    private void toggleLabelForSelected() {
        hasLabelForSelected = !hasLabelForSelected;
        chart.setValueSelectionEnabled(hasLabelForSelected);
        // Selected-only labels clear both other label modes and restore the full circle; turning
        // it off leaves all labels off.
        if(hasLabelForSelected) {
            hasLabels = false;
            hasLabelsOutside = false;
            chart.setCircleFillRatio(1.0f);
        }
        generateData();
    }

    /**
     * Only the targets change here, each to a random value in [15, 45); the slices keep their
     * current values.
     */
    private void prepareDataAnimation() {
        for (SliceValue value : data.getValues()) {
            value.setTarget((float) Math.random() * 30 + 15);
        }
    }

    private class ValueTouchListener implements PieChartOnValueSelectListener {
        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            // Shows the slice label and its float value, run through the app's currency format.
            Toast.makeText(PieChartActivity.this.getBaseContext(), String.valueOf(value.getLabelAsChars()) + ": " + Preferences.getFormattedCurrency(PieChartActivity.this.getBaseContext(), value.getValue() + ""), Toast.LENGTH_SHORT).show();
        }

        /**
         * Deselection needs no response.
         */
        @Override
        public void onValueDeselected() {
            
        }

    }

}
