/*
 * Hosts the main five-tab screen, where each tab is an activity started by intent. onCreate first
 * starts ad consent gathering and builds the tabs. If a "message" extra is present, it opens the
 * budget tab with a dialog showing that text; otherwise it opens the tab set by the default home
 * screen preference. It ends by possibly asking for notification permission on Android 13 or
 * later. Ads are initialized either from the consent callback or from a direct canRequestAds
 * check; an AtomicBoolean limits initialization to one run. The banner stays hidden until an ad
 * has loaded.
 */
package com.quavivia.android.moneywise.trail;

import android.Manifest;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainTabs extends TabActivity implements TabHost.OnTabChangeListener {
    private TabHost tabHost;

    AdView mAdView;
    /**
     * Request code that onRequestPermissionsResult matches to recognize the notification
     * permission answer.
     */
    private static final int NOTIFICATION_PERMISSION_CONSTANT = 100;
    /**
     * Request code used when opening the app's details settings screen.
     */
    private static final int REQUEST_PERMISSION_SETTING = 1011;
    private ConsentInformation consentInformation;
    /**
     * Both consent paths can reach initializeMobileAdsSdk; getAndSet on this flag lets only the
     * first call proceed.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Makes CheckNotificationPermissions act at most once per instance of this activity.
     */
    boolean isNotificationPermissionCheck = false;
    /**
     * Ensures the consent info update is requested at most once per instance.
     */
    boolean isConsentFormShown = false;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);

//        ads impl
        requestConsentForm();
//        end of ads

        setTabs();

        Intent in = getIntent();
        if (in.hasExtra("message")){
            // Index 3 is the budget tab, the fourth one added in setTabs; the dialog offers only a
            // Close button because the No button is hidden.
            getTabHost().setCurrentTab(3);

            final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
            dialog.setContentView(R.layout.dialog);
            dialog.setCancelable(true);
            TextView title = (TextView)dialog.findViewById(R.id.title);
            TextView text = (TextView)dialog.findViewById(R.id.tvmessagedialogtext);

            Button dialogButtonYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
            Button dialogButtonNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

            title.setText(R.string.budget);
            text.setText(in.getStringExtra("message"));
            dialogButtonYes.setText(getResources().getString(R.string.close));
            dialogButtonNo.setVisibility(View.GONE);

            dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        else {
            // Values 1 to 4 select tabs 0 to 3; any other value, such as 0 or 5, falls back to the
            // overview tab. onTabChanged is also called directly. setCurrentTab does not notify
            // the listener when that tab is already current, which is the case for tab 0 right
            // after setup, so without the direct call no title would be highlighted.
            int defaulthomescreen = Preferences.getDefaultHomeScreen(getBaseContext());
            if (defaulthomescreen == 1) {
                getTabHost().setCurrentTab(0);
                onTabChanged(getResources().getString(R.string.overview));
            } else if (defaulthomescreen == 2) {
                getTabHost().setCurrentTab(1);
                onTabChanged(getResources().getString(R.string.account));
            } else if (defaulthomescreen == 3) {
                getTabHost().setCurrentTab(2);
                onTabChanged(getResources().getString(R.string.transactions));
            } else if (defaulthomescreen == 4) {
                getTabHost().setCurrentTab(3);
                onTabChanged(getResources().getString(R.string.budget));
            } else {
                getTabHost().setCurrentTab(0);
                onTabChanged(getResources().getString(R.string.overview));
            }
        }
        CheckNotificationPermissions();
    }

    private void setTabs() {
        tabHost = getTabHost();
        Resources res = getResources();
        // The order of these calls fixes the tab indices used elsewhere: 0 overview, 1 accounts, 2
        // transactions, 3 budget, 4 more.
        addTab(res.getString(R.string.overview), R.drawable.tab_home, Overview.class);
        addTab(res.getString(R.string.account), R.drawable.tab_accounts, AccountsList.class);
        addTab(res.getString(R.string.transactions), R.drawable.tab_trans, PaymentsListTab.class);
        addTab(res.getString(R.string.budget), R.drawable.tab_budget, BudgetListTab.class);
        addTab(res.getString(R.string.more), R.drawable.tab_more, More.class);
        // Set after all tabs are added, so adding them fires no tab change.
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * The tab tag is "tab" plus the display name. The indicator is inflated with the tab widget as
     * parent but not attached, so its layout params apply; tabHost.addTab attaches it.
     */
    private void addTab(String name, int drawable, Class<?> c) {
        TabHost tabHost = getTabHost();
        Intent tabIntent = new Intent(this, c);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + name);

        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(name);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawable);

        tabSpec.setIndicator(tabIndicator);
        tabSpec.setContent(tabIntent);
        tabHost.addTab(tabSpec);
    }

    /**
     * The tag argument is ignored. All titles are reset to the default color, then the current
     * tab's title is set to white. Each indicator must contain a view with id title.
     */
    public void onTabChanged(String arg0) {
        Resources res = getResources();
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // unselected
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
            tv.setTextColor(res.getColor(R.color.tabDefaultTextColor));
        }
        // selected
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.title);
        tv.setTextColor(res.getColor(R.color.white));
    }


    /**
     * Below TIRAMISU nothing is done. It also returns early if the user chose never (ask flag
     * false) or an earlier grant was recorded. When the rationale flag is true, the dialog sends
     * the user to app settings; otherwise it leads to the system prompt.
     */
    private void CheckNotificationPermissions() {
        if (isNotificationPermissionCheck) {
            return;
        }
        isNotificationPermissionCheck = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!Preferences.getIsAskNotificationPermission(getBaseContext())) {
                return;
            }

            if (Preferences.getNotificationPermission(getBaseContext())){
                return;
            }

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.POST_NOTIFICATIONS)) {
                    // Explain the permission; granting then goes through the app settings
                    showNotificationPermissionDialog(false);

                } else {
                    showNotificationPermissionDialog(true);
                }
            }
        }
    }

    /**
     * Three choices: grant acts according to showPrompt, later only dismisses so the check runs
     * again in a later MainTabs instance, and never stores false for the ask preference so future
     * checks stop.
     */
    void showNotificationPermissionDialog(final boolean showPrompt) {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

        Resources res = getBaseContext().getResources();
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button dialogButtonYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button dialogButtonNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);
        Button dialogButtonSnooze = (Button) dialog.findViewById(R.id.snooze);

        dialogButtonSnooze.setVisibility(View.VISIBLE);

        title.setText(R.string.perms_title);
        text.setText(res.getString(R.string.permission_alert_notification));
        dialogButtonYes.setText(res.getString(R.string.grant));
        dialogButtonSnooze.setText(res.getString(R.string.later));
        dialogButtonNo.setText(res.getString(R.string.never));

        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // True requests the permission through the system prompt with
                // NOTIFICATION_PERMISSION_CONSTANT; false opens this package's details settings
                // page and shows a toast pointing the user there.
                if (showPrompt) {
                    ActivityCompat.requestPermissions(MainTabs.this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            NOTIFICATION_PERMISSION_CONSTANT);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant Notifications", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogButtonSnooze.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Preferences.saveIsAskNotificationPermission(getBaseContext(), false);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant is stored; a denial leaves the preference unchanged, so the next check asks
        // again.
        if (requestCode == NOTIFICATION_PERMISSION_CONSTANT) {
            // Received permission result for notification permission.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Preferences.saveNotificationPermission(getBaseContext(), true);
            }
        }
    }

    /**
     * The banner is hidden first, and a missing or wrongly typed view is ignored by the empty
     * catch. Consent info is requested once. On success the consent form is loaded and shown if
     * required, and ads start if canRequestAds holds, even after a form error. Failures are only
     * logged.
     */
    private void requestConsentForm() {
        try {
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
        catch(Exception ex){
        }
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        if (isConsentFormShown == false) {
            isConsentFormShown = true;
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        loadAndShowError -> {
                            if (loadAndShowError != null) {
                                // Consent gathering failed.
                                Log.w("TAG", String.format("%s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                            }

                            // Consent has been gathered.
                            if (consentInformation.canRequestAds()) {
                                initializeMobileAdsSdk();
                            }
                        }
                ),
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("TAG", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });
        }

        // Checked right away using consent stored from an earlier session, so ads can start
        // without waiting for the update; the guard in initializeMobileAdsSdk prevents a second
        // initialization.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    /**
     * Returns at once if initialization already ran. The banner stays GONE until onAdLoaded makes
     * it visible, and it stays hidden on failure. Any exception while loading is printed and
     * otherwise ignored.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Banner ad
        //Initialize the Mobile Ads SDK
        MobileAds.initialize(this);

        // Load an ad.
        try {
            mAdView = (AdView) findViewById(R.id.adView);

            //Initially set adview as not visible
            mAdView.setVisibility(View.GONE);

            //Set the Adlistener
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    //when ad is loaded ,set the adview as visible
                    mAdView.setVisibility(View.VISIBLE);
                }

                public void onAdFailedToLoad(int errorCode) {
                    //when ad is failed to load,never show the ads
                    mAdView.setVisibility(View.GONE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }
}
