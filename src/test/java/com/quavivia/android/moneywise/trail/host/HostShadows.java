// The host's part, not the app's: Robolectric is this app's host here, and its own shadows of
// TabHost, TabHost.TabSpec, TabActivity and ActivityGroup are simplified stand-ins that never fill
// the tab bar, while LocalActivityManager cannot start a child activity inside it. These shadows
// let the platform's own tab code run and start each intent tab's activity as the device would.
package com.quavivia.android.moneywise.trail.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class HostShadows {

	@Implements(TabHost.class)
	public static class HostTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpec {
	}

	@Implements(TabActivity.class)
	public static class HostTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class HostActivityGroup extends ShadowActivity {
	}

	/** Starts each tab's activity through Robolectric and keeps it by its tab id. */
	@Implements(LocalActivityManager.class)
	public static class HostLocalActivityManager {
		private final Map<String, Activity> activities = new HashMap<>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Activity activity = activities.get(id);
			if (activity == null) {
				try {
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null)
							.resume().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				activities.put(id, activity);
			}
			current = activity;
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}
}
