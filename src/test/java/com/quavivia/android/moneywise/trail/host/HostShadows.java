// The host's part, not the app's: Robolectric is this app's host here, and its own shadows of
// TabHost, TabHost.TabSpec, TabActivity and ActivityGroup are simplified stand-ins that never fill
// the tab bar, while LocalActivityManager cannot start a child activity inside it. These shadows
// let the platform's own tab code run and start each intent tab's activity as the device would.
// Robolectric's AppWidgetManager shadow lacks updateAppWidget(ComponentName, RemoteViews), through
// which the summary widgets' providers update every widget of theirs.
package com.quavivia.android.moneywise.trail.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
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

	@Implements(AppWidgetManager.class)
	public static class HostAppWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Starts each tab's activity through Robolectric and keeps it by its tab id. As on a device, one
	 * activity is resumed at a time, and only while the group itself is resumed.
	 */
	@Implements(LocalActivityManager.class)
	public static class HostLocalActivityManager {
		private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
		private ActivityController<? extends Activity> current;
		private ActivityController<? extends Activity> resumed;
		private boolean groupResumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> controller = activities.get(id);
			if (controller == null) {
				try {
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				activities.put(id, controller);
			}
			current = controller;
			if (groupResumed) {
				resume(controller);
			}
			return controller.get().getWindow();
		}

		private void resume(ActivityController<? extends Activity> controller) {
			if (resumed != controller) {
				if (resumed != null) {
					resumed.pause();
				}
				controller.resume();
				resumed = controller;
			}
		}

		@Implementation
		protected void dispatchResume() {
			groupResumed = true;
			if (current != null) {
				resume(current);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			groupResumed = false;
			if (resumed != null) {
				resumed.pause();
				resumed = null;
			}
		}

		@Implementation
		protected void removeAllActivities() {
			if (resumed != null) {
				resumed.pause();
				resumed = null;
			}
			for (ActivityController<? extends Activity> controller : activities.values()) {
				controller.destroy();
			}
			activities.clear();
			current = null;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = activities.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}
}
