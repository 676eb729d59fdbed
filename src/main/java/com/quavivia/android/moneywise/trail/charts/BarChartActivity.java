/*
 * Reads the "chart_data" string list from the intent and builds one single-value column per entry,
 * coloured by its index, with the entry's label on the X axis. A touch on a column shows its label
 * and amount as a toast. Without the extra, the activity finishes at once.
 */
package com.quavivia.android.moneywise.trail.charts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Shows "chart_data" entries ("label\namount") as a column chart, one column per entry, coloured
 * as the same entry is in the pie tab.
 */
public class BarChartActivity extends Activity {

	private ColumnChartView chart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_chart);

		Intent intent = getIntent();
		// The return stops setup, so chart stays null when there is no data.
		if(!intent.hasExtra("chart_data")) {
			finish();
			return;
		}
		chart = (ColumnChartView) findViewById(R.id.chart);
		chart.setOnValueTouchListener(new ValueTouchListener());

		ArrayList<String> data_list = intent.getStringArrayListExtra("chart_data");
		List<Column> columns = new ArrayList<Column>();
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for(int i = 0; i < data_list.size(); i++) {
			// An entry must hold at least "label\namount". Without a newline, chartData[1] throws
			// ArrayIndexOutOfBoundsException. A non-numeric amount throws NumberFormatException
			// from parseDouble.
			String[] chartData = data_list.get(i).split("\n");
			double amount = Double.parseDouble(chartData[1].trim());
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			// Colours cycle through ChartUtils.COLORS by index. Once the palette runs out, later
			// entries reuse it from the start. The label is kept on the value so the touch
			// listener can show it.
			values.add(new SubcolumnValue((float) amount, ChartUtils.COLORS[i % ChartUtils.COLORS.length]).setLabel(chartData[0]));
			columns.add(new Column(values));
			// Axis value i lines up with column i, so each label sits under its own column.
			axisValues.add(new AxisValue(i).setLabel(chartData[0]));
		}

		ColumnChartData data = new ColumnChartData(columns);
		data.setAxisXBottom(new Axis(axisValues));
		// The Y axis gets horizontal grid lines and automatic values.
		data.setAxisYLeft(new Axis().setHasLines(true));
		chart.setColumnChartData(data);
	}

	private class ValueTouchListener implements ColumnChartOnValueSelectListener {
		@Override
		public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
			// Shows the touched column's label and its amount in the user's currency format.
			Toast.makeText(BarChartActivity.this.getBaseContext(), String.valueOf(value.getLabelAsChars()) + ": " + Preferences.getFormattedCurrency(BarChartActivity.this.getBaseContext(), value.getValue() + ""), Toast.LENGTH_SHORT).show();
		}

		/**
		 * Deselecting needs no action, because the toast closes by itself.
		 */
		@Override
		public void onValueDeselected() {

		}
	}
}
