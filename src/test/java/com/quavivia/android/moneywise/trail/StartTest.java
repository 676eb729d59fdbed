/*
 * Robolectric tests of the app's start, replaying how the launcher opens MainActivity and how the
 * main tabs follow. startMainTabs() is the shared path: it launches MainActivity, asserts the next
 * activity it starts is MainTabs, and builds that, so later tests begin from the same screen. The
 * tests check the five tabs and the Overview figures and save a drawn picture of the window,
 * rebuild a version-1 database at start, and follow the notification prompt into either a
 * permission request or the app's settings page. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.quavivia.android.moneywise.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quavivia.android.moneywise.trail.db.Account;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, as README's start command runs it: MainActivity launched as the launcher launches it,
 * the activity it starts taken up as the host would, until the main tabs show. Prints what the
 * screen shows and writes a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** Launches MainActivity from the launcher and builds the MainTabs activity it starts. */
	public static MainTabs startMainTabs() {
		// Action MAIN with category LAUNCHER, the intent a home screen sends.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// The first activity MainActivity starts must be MainTabs; building from that intent keeps
		// its extras.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MainTabs.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(MainTabs.class, started).setup().get();
	}

	@Test
	public void launcherStartReachesTheMainTabsWithTheOverview() throws Exception {
		MainTabs tabs = startMainTabs();

		TabWidget widget = tabs.getTabHost().getTabWidget();
		assertEquals(5, widget.getTabCount());
		StringBuilder names = new StringBuilder();
		// Tab titles are joined with " | " for the printed line, the first without a separator.
		for (int i = 0; i < widget.getTabCount(); i++) {
			names.append(i == 0 ? "" : " | ")
					.append(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.title)).getText());
		}
		// Tab 0 is current at start, so the current local activity is Overview.
		Overview overview = (Overview) tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(View.GONE, ((AdView) tabs.findViewById(R.id.adView)).getVisibility()); // no ad loads
		assertTrue(text(overview, R.id.month_revenue_amount).length() > 0);
		System.out.println("Tabs: " + names);
		System.out.println("Overview: income " + text(overview, R.id.month_revenue_amount)
				+ ", expense " + text(overview, R.id.month_expenditure_amount)
				+ ", balance " + text(overview, R.id.balance_amount));
		System.out.println(text(overview, R.id.recentTextView));

		View root = tabs.getWindow().getDecorView();
		// No screen sizes the window, so the decor view is measured and laid out at exactly 480 ×
		// 800 before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// The bitmap matches the laid-out size so the whole window is drawn.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory of the test run.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window picture: " + png.getAbsolutePath());
	}

	@Test
	public void aVersionOneDatabaseIsRecreatedAtTheStart() {
		// The database file the app opens, written before the app starts so it finds the old
		// schema.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("moneywise.db");
		// The databases directory may not exist yet in a fresh test sandbox.
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Eight tables, each holding only an _id column.
		for (String table : new String[] { "accounts", "payments", "template", "categories", "contacts", "notes", "reminder", "budget" }) {
			old.execSQL("create table " + table + " (_id INTEGER PRIMARY KEY)");
		}
		// Marked as version 1 so the app's helper sees an old schema on open.
		old.setVersion(1);
		old.close();

		startMainTabs();
		try (Cursor accounts = RuntimeEnvironment.getApplication().getContentResolver().query(Account.CONTENT_URI, null, null, null, null)) {
			// The old accounts table was empty, so three account rows show the database was
			// rebuilt and filled.
			assertEquals(3, accounts.getCount());
		}
	}

	@Test
	public void notificationPromptAsksForThePermissionOrOpensTheAppSettingsNamingIt() {
		MainTabs tabs = startMainTabs();
		// The start shows a dialog asking about notifications; Yes must request
		// POST_NOTIFICATIONS.
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf((Activity) tabs).getLastRequestedPermission().requestedPermissions[0]);

		// When a rationale is due, a second start's Yes opens the app's details settings and
		// toasts which permission to grant.
		shadowOf(tabs.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
		tabs = startMainTabs();
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf((Activity) tabs).getNextStartedActivity().getAction());
		assertEquals("Go to Permissions to Grant Notifications", ShadowToast.getTextOfLatestToast());
	}

	private static CharSequence text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
