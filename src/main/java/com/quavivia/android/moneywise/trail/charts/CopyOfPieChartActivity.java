/*
 * Turns the "chart_data" extra into a pie chart drawn by an HTML template from the app assets.
 * Each entry in the extra is a label, a newline and an amount. onCreate turns the entries into
 * JavaScript array rows and works out the page height. getHTMLDataBuffer reads the template, and
 * the [[HEIGHT]], [[WIDTH]] and [[DATA]] placeholders are replaced before the page loads into a
 * WebView with JavaScript enabled. The progressDialog field is shown before loading and dismissed
 * either when the page finishes or when back is pressed.
 */
package com.quavivia.android.moneywise.trail.charts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class CopyOfPieChartActivity extends Activity {
	ProgressDialog progressDialog;
	public static final int TEXT_SIZE_LDPI = 12;
	public static final int TEXT_SIZE_MDPI = 14;
	public static final int TEXT_SIZE_HDPI = 18;
	public static final int TEXT_SIZE_XHDPI = 24;
	
	/**
	 * height goes into the page as pixels and width as a percent; height starts at 360 and grows
	 * in onCreate with the number of entries.
	 */
	int height = 360, width = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String data = "";
		intent.getStringExtra("title");
		String link = "";

		String[] chartData = null;
		String values = "";
		
		double myNum = 0;
		Context context = this.getBaseContext();

		if(intent.hasExtra("chart_data")) {
				ArrayList<String> data_list = intent.getStringArrayListExtra("chart_data");
				for(int i = 0; i < data_list.size(); i++) {
					chartData = data_list.get(i).split("\n");
					// The second line of each entry is the amount; an entry with no newline, or
					// with a non-numeric amount, throws here.
					myNum = Double.parseDouble(chartData[1].trim());
					// Escape quotes for the single-quoted JavaScript string below
					chartData[0] = chartData[0].replace("'", "\\'");
					data = Preferences.getFormattedCurrency(context, myNum + "");
					// Every row ends with a comma, so entry "Food\n12.5" adds "['Food : <formatted
					// amount>', 12.5]," and the finished list keeps a trailing comma.
					values += "['" + chartData[0] + " : " + data +"', " + myNum + "],";
					
					// Entries from the third one on add 22 px each, so four entries give 360 + 2 ×
					// 22 = 404 px.
					if(i > 1)
						height +=  22;
				}		
				
			
		} else {
			// finish() does not return from onCreate, so the layout and web view below are still
			// set up.
			finish();
		}

				
				setContentView(R.layout.chart_view);
				final WebView myWebView = (WebView) findViewById(R.id.chart);
				myWebView.setWebChromeClient(new WebChromeClient());

				link = getHTMLDataBuffer();
				myWebView.clearCache(true);
				myWebView.clearHistory();
				
				link = link.replace("[[HEIGHT]]", height + "px");
				link = link.replace("[[WIDTH]]", width + "%");
				link = link.replace("[[DATA]]", values);
				WebSettings webSettings = myWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				myWebView.setFocusable(false);
				// The dialog is indeterminate and cancelable, so the user can dismiss it before
				// the page finishes.
				progressDialog = ProgressDialog.show(this, "", "Loading...", true);
				progressDialog.setCancelable(true);
				
				myWebView.setWebViewClient(new WebViewClient() {
			        @Override
			        public void onPageFinished(WebView view, String url) {
			        	
			        	if (progressDialog != null && progressDialog.isShowing())
			        		progressDialog.dismiss();
			        	}
				});
				// The base URL makes relative references in the template resolve inside the assets
				// images folder.
				myWebView.loadDataWithBaseURL("file:///android_asset/images/", link, "text/html", "utf-8", null);
				
	
			
	}

	/**
	 * Returns the whole template as one string, read in 1024-char chunks, or null if the asset
	 * cannot be opened or read.
	 */
	private String getHTMLDataBuffer(){
		String url = "file:///android_asset/images/piechart.html";
		// AssetManager.open takes a path relative to the assets root, so the prefix is stripped,
		// leaving "images/piechart.html".
		final String urlSource = url.replace("file:///android_asset/", "");
		

		try {
		InputStream is = getApplicationContext().getAssets().open(urlSource);
		Reader r = null;
		
		try {
			r = new BufferedReader(new InputStreamReader(is, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		final char[] buffer = new char[1024];
		final StringBuilder out = new StringBuilder();
		int numRead = 0;
		// read returns -1 at end of stream, which ends the loop; a zero-length read appends
		// nothing and loops again. The asset stream under the reader is closed either way.
		try {
		do {
			numRead = r.read(buffer, 0, buffer.length);
			if(numRead > 0){
				out.append(buffer, 0, numRead);
			}
		        } while (numRead >= 0);
		} finally {
			is.close();
		}
		        
			return out.toString();
		} catch (final FileNotFoundException fNFE) {
			fNFE.printStackTrace();
			return null;
		} catch (final IOException ioEx2) {
			ioEx2.printStackTrace();
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		// While the page is still loading, back dismisses the dialog and finishes;
		// super.onBackPressed runs afterwards in both cases.
		if (progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.dismiss();
        	finish();
		}
		
        super.onBackPressed();
    }
}
