/*
 * Builds the More tab as an icon-and-label list and starts the matching screen on a tap. Three
 * parallel sequences are kept: the label ids, the icon ids and the SCREENS classes. A tap's
 * position indexes SCREENS directly. So a row's label, icon and target come from the same index.
 */
package com.quavivia.android.moneywise.trail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.adapter.ListImageAdapter;
import com.quavivia.android.moneywise.trail.tools.LocationFinder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The More tab: the entry point of every screen that no other tab starts.
 */
public class More extends Activity {
	// Labels, icons and screens are matched by index.
	private static final Class<?>[] SCREENS = { ContactsList.class, CategoryList.class,
			NotesList.class, TemplateList.class, ReminderList.class, Search.class, Statistics.class,
			YearSummary.class, UncategorizedList.class, Tools.class, Export.class, Preferences.class,
			LocationFinder.class, Help.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.more);

		// texts, images and SCREENS must keep the same order and length. Index 0, for example,
		// gives the contact label, the contact icon and ContactsList. Adding a screen means adding
		// one entry at the same index in all three.
		ArrayList<Integer> texts = new ArrayList<Integer>(Arrays.asList(R.string.contact,
				R.string.category, R.string.notes, R.string.templates, R.string.reminder,
				R.string.search, R.string.statistics, R.string.summary, R.string.uncategory,
				R.string.tools, R.string.export, R.string.menu_preferences, R.string.nearby_bank,
				R.string.help));
		ArrayList<Integer> images = new ArrayList<Integer>(Arrays.asList(R.drawable.contact_icon,
				R.drawable.category_icon, R.drawable.cat_booklet, R.drawable.cat_clipboard,
				R.drawable.cat_clock, R.drawable.cat_browser, R.drawable.cat_barchart,
				R.drawable.cat_calendar, R.drawable.cat_no_category, R.drawable.calc_icon,
				R.drawable.csv_icon, R.drawable.cat_check, R.drawable.cat_maps,
				R.drawable.cat_chat));

		// The divider colour and height match the list screens built by EditableList.
		ListView list = (ListView) findViewById(R.id.list);
		list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		list.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));
		list.setAdapter(new ListImageAdapter(this, texts, images));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position ranges over the adapter's count, which is the size of texts. If texts
				// ever grew longer than SCREENS, a tap on an extra row would throw
				// ArrayIndexOutOfBoundsException.
				startActivity(new Intent(getBaseContext(), SCREENS[position]));
			}
		});
	}
}
