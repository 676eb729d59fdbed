/*
 * Shows a menu of five calculator tools, each row with an icon and a label, and opens the matching
 * calculator activity when a row is tapped. All setup happens in onCreate: it starts the mobile
 * ads SDK, requests a banner that stays hidden until an ad loads, sets the title and an optional
 * back button controlled by a stored preference, then fills the list from two parallel resource-id
 * lists. onResume calls onCreate again, so all of this runs once more each time the screen returns
 * to the foreground.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.moneywise.trail.adapter.ListImageAdapter;
import com.quavivia.android.moneywise.trail.tools.EMICalculator;
import com.quavivia.android.moneywise.trail.tools.InterestCalculator;
import com.quavivia.android.moneywise.trail.tools.TaxCalculator;
import com.quavivia.android.moneywise.trail.tools.TipCalculator;
import com.quavivia.android.moneywise.trail.tools.calc.Calculator;

import java.util.ArrayList;

public class Tools extends Activity  {

	/**
	 * Banner view from the layout, kept as a field so the listener callbacks can change its
	 * visibility.
	 */
	AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools);

		/*
		Google Ads
		 */

		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});

		// Any exception from the ad setup is printed and swallowed, so the title, back button and
		// tool list below are still set up.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
			// Hidden before the request so an empty banner takes no space; only a successful load
			// makes it visible.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				// This method has no @Override, so if it does not match a method of the AdListener
				// in use it is never called; the banner then just stays hidden.
				public void onAdFailedToLoad(int error) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}


        TextView title = (TextView)findViewById(R.id.title);
        Utils.setTitleFont(title,getBaseContext());
        title.setText(R.string.tools);

        Button back = (Button)findViewById(R.id.style);
        // The back button is shown, and closes this screen, only when the stored preference
        // enables it; otherwise it is removed from the layout.
        if (com.quavivia.android.moneywise.trail.Preferences.getIsShownBackButton(getBaseContext())){
        	back.setBackgroundResource(R.drawable.back);
        	back.setVisibility(Button.VISIBLE);
	        back.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	finish();
	            }
	        });
        }
        else{
        	back.setVisibility(Button.GONE);
        }

        // texts and images are parallel lists: the entry at each index gives one row's label and
        // icon, and that index is also the row position the click switch below relies on.
        ArrayList<Integer> texts = new ArrayList<Integer>();
        ArrayList<Integer> images = new ArrayList<Integer>();

        texts.add(R.string.calc);
        texts.add(R.string.tip_calc);
        texts.add(R.string.interest_calc);
        texts.add(R.string.tax_calc);
        texts.add(R.string.emi_calc);

        images.add(R.drawable.calc_icon);
        images.add(R.drawable.tip_icon);
        images.add(R.drawable.interest_icon);
        images.add(R.drawable.tax_icon);
        images.add(R.drawable.emi_icon);

        ListView list = (ListView) findViewById(R.id.list);
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(Utils.getDipsFromPixel(8,getBaseContext()));

        list.setAdapter(new ListImageAdapter(this, texts, images));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
            	// Positions follow the order of the add calls above. For example, tapping the
            	// third row gives position 2 and opens InterestCalculator. A position outside 0 to
            	// 4 does nothing.
            	switch (position) {
            	case 0:
            		Intent intent = new Intent(getBaseContext(),Calculator.class);
            		startActivity(intent);
            		break;
            	case 1:
              		intent = new Intent(getBaseContext(),TipCalculator.class);
            		startActivity(intent);
            		break;
            	case 2:
            		intent = new Intent(getBaseContext(),InterestCalculator.class);
            		startActivity(intent);
            		break;
            	case 3:
            		intent = new Intent(getBaseContext(),TaxCalculator.class);
            		startActivity(intent);
            		break;
            	case 4:
            		intent = new Intent(getBaseContext(),EMICalculator.class);
            		startActivity(intent);
            		break;
            	}
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-running onCreate rebuilds the view, the ad request and the list on every resume; null
        // is passed because no saved state is reused.
        onCreate(null);
    }

}
