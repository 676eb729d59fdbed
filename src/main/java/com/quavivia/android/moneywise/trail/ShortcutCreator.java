/*
 * Builds a launcher install-shortcut broadcast that opens MainActivity, shows a confirmation toast
 * and finishes without displaying a layout. When the shortcut item name extra is present, it is
 * forwarded to MainActivity. The name becomes the shortcut label only if it equals the revenue,
 * expenditure, tools or notes string; otherwise the app name is used.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

public class ShortcutCreator extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        String name=res.getString(R.string.app_name);
        Intent shortcutIntent = new Intent(this, MainActivity.class);
        //Pick up shortcut name if exist
        if (getIntent().hasExtra(Utils.SHORTCUT_ITEM_NAME)){
        	// hasExtra can be true while the value is null, so the null check guards the equals
        	// calls below.
        	if (getIntent().getStringExtra(Utils.SHORTCUT_ITEM_NAME)!=null){
	        	String shortcutItemName=getIntent().getStringExtra(Utils.SHORTCUT_ITEM_NAME);
	        	shortcutIntent.putExtra(Utils.SHORTCUT_ITEM_NAME,shortcutItemName);
	        	if (shortcutItemName.equals(res.getString(R.string.revenue))
	        			|| shortcutItemName.equals(res.getString(R.string.expenditure))
	        			|| shortcutItemName.equals(res.getString(R.string.tools))
	        			|| shortcutItemName.equals(res.getString(R.string.notes))){
	        		name=shortcutItemName;
	        	}
        	}
        }
        
		// NEW_TASK is needed because the shortcut starts MainActivity from the launcher. CLEAR_TOP
		// brings an existing MainActivity instance to the top instead of stacking another one.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Marks the launch with the shortcut source extra so MainActivity can recognize shortcut
		// launches.
		shortcutIntent.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
		Intent.ShortcutIconResource iconResource =
         Intent.ShortcutIconResource.fromContext(
                         this, 
                         R.drawable.icon);
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// The broadcast returns no result, so the toast reports creation whether or not a launcher
		// handled it.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(intent);
		String message = res.getString(R.string.shortcut)+" \""+name+"\" "+res.getString(R.string.created);
	    Toast.makeText(this, message, Toast.LENGTH_LONG).show();  
	    finish();
        
    }
}
