/*
 * Activity screen that creates a new category record or edits an existing one through the content
 * provider at the intent's data URI. onCreate picks the mode: if the intent carries a Category._ID
 * extra and the query finds that row, the form is filled from it, is_update is set, and Id, type
 * and iconFileName take the row's values. Those fields then drive the save button (update or
 * insert), the options menu, the popup "more" menu and deletion. An icon grid dialog, opened by
 * tapping the icon, writes the chosen drawable name into iconFileName, which both save paths
 * store. Delete and view transactions are reachable from both the options menu and the popup list,
 * whose rows carry a string resource id after a "::" separator that onItemClick parses back.
 */
package com.quavivia.android.moneywise.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.moneywise.trail.CategoryList;
import com.quavivia.android.moneywise.trail.NotesList;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.ViewTransaction;
import com.quavivia.android.moneywise.trail.adapter.IconsGridListAdapter;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.util.ArrayList;
import java.util.List;

public class AddCategory extends Activity implements
		android.widget.AdapterView.OnItemClickListener {
	EditText categoryName;
	EditText categoryDescription;
	Spinner categoryType;
	Button save;
	Button cancel;
	TextView title;
	ImageView icon;
	AlertDialog.Builder builder;
	/**
	 * Drawable resource name, not an id; it is resolved with getIdentifier whenever it is shown,
	 * and this default stays when no row is loaded and no icon is picked.
	 */
	String iconFileName = "cat_no_category";
	/**
	 * Set only when onCreate finds the requested row; it picks the save path, the menu items and
	 * whether the popup is built.
	 */
	boolean is_update = false;
	/**
	 * Row id of the edited category; it stays 0 for a new category.
	 */
	long Id = 0;
	/**
	 * Stored integer type of the loaded row; only assigned in update mode and read by
	 * onPrepareOptionsMenu.
	 */
	int type;
	Context mContext;
	private Resources resources;
	PopupWindow popupMenu;
	/**
	 * Each entry has the form label + "::" + string resource id, split again in the popup adapter.
	 */
	String popUpContents[];
	String packageName;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_category);
		mContext = this;
		final Intent intent = getIntent();
		// A default base URI is needed because every later query and withAppendedId call reads
		// getIntent().getData().
		if (intent.getData() == null)
			intent.setData(Category.CONTENT_URI);

		title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.category);
		
		Button btn = (Button) findViewById(R.id.style);
		final boolean isShownBackButton = Preferences
				.getIsShownBackButton(mContext);
		if (isShownBackButton) {
			btn.setBackgroundResource(R.drawable.back);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddCategory.this.finish();
				}
			});
		}else{
			btn.setVisibility(View.GONE);
		}

		resources = getResources();
		packageName = getPackageName();
		categoryName = (EditText) findViewById(R.id.category_name);
		categoryDescription = (EditText) findViewById(R.id.category_description);
		categoryType = (Spinner) findViewById(R.id.category_type);
		icon = (ImageView) findViewById(R.id.category_icon);

		// Entry order matters: index 0 is revenue, 1 expenditure, 2 global, matching the
		// setSelection calls; the save paths map back by comparing label text, not index.
		ArrayList<String> typesList = new ArrayList<String>();
		typesList.add(resources.getString(R.string.revenue));
		typesList.add(resources.getString(R.string.expenditure));
		typesList.add(resources.getString(R.string.global));

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, typesList);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		categoryType.setAdapter(spinnerArrayAdapter);
		// New categories start as global.
		categoryType.setSelection(2);

		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		// The id is read as a String and passed as a selection argument; if no row matches, the
		// screen stays in add mode with default values.
		if (intent.hasExtra(Category._ID)) {
			String id = getIntent().getStringExtra(Category._ID);
			String[] projection = new String[] { Category._ID, Category.CATERGORY_NAME,
					Category.CATERGORY_TYPE, Category.CATERGORY_DESCRIPTION, Category.ICON };
			String selection = Category._ID + " = ?";
			Cursor cursor = managedQuery(getIntent().getData(), projection, selection,
					new String[] { id }, Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				categoryName.setText(cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)));
				categoryDescription.setText(cursor.getString(cursor
						.getColumnIndex(Category.CATERGORY_DESCRIPTION)));
				type = cursor.getInt(cursor.getColumnIndex(Category.CATERGORY_TYPE));
				// Any stored type other than revenue or expenditure is shown as global.
				if (type == Utils.CATEGORY_TYPE_REVENUE)
					categoryType.setSelection(0);
				else if (type == Utils.CATEGORY_TYPE_EXPENDITURE)
					categoryType.setSelection(1);
				else
					categoryType.setSelection(2);

				iconFileName = cursor.getString(cursor.getColumnIndex(Category.ICON));

				Id = cursor.getLong(cursor.getColumnIndex(Category._ID));

				save.setText(resources.getString(R.string.update));

			}
		}

		// getIdentifier returns 0 when no drawable has that name.
		int id = resources.getIdentifier(iconFileName, "drawable", packageName);
		icon.setImageResource(id);

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// is_update is read at click time, so the mode fixed in onCreate decides insert or
				// update.
				if (is_update)
					updateCategory();
				else
					saveCategory();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// The icon dialog is built once here and reused on every icon tap; a grid click dismisses
		// it.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.grid_layout,
				(ViewGroup) findViewById(R.id.layout_root));

		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(R.string.icon);

		builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		final AlertDialog dialog = builder.create();

		final GridView gridView = (GridView) layout.findViewById(R.id.gridview);

		// fileName holds resolved drawable ids in the same order as the icon names, so a grid
		// position maps back to its name.
		ArrayList<Integer> fileName = new ArrayList<Integer>();
		ArrayList<Integer> anyThing = new ArrayList<Integer>();
		String[] icons = Utils.getCategriesIcon();
		for (int i = 0; i < icons.length; i++) {
			anyThing.add(0);
			fileName.add(resources.getIdentifier(icons[i], "drawable", packageName));
		}

		gridView.setPadding(0, 0, 0, 0);
		// 43 dp is converted to pixels for the current density; at density 2.0 that gives 86 px.
		gridView.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43,
				getResources().getDisplayMetrics()));
		gridView.setAdapter(new IconsGridListAdapter(mContext, fileName));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Reads the icon name array again by position, which relies on it having the same
				// order as the array used to fill the grid.
				iconFileName = Utils.getCategriesIcon()[position];
				icon.setImageResource(resources.getIdentifier(iconFileName, "drawable", packageName));
				dialog.dismiss();
			}
		});
		
		icon.setOnClickListener(new View.OnClickListener() {


			
			@Override
			public void onClick(View arg0) {
				dialog.show();
			}
		});
		
		// The popup is built only in update mode, because both of its actions need a stored Id.
		if (is_update) {
			List<String> popUps = new ArrayList<String>();
			// The resource id is appended as decimal text so onItemClick can parse it back and
			// compare it with R.string values.
			popUps.add(getString(R.string.menu_view_trans)+"::"+R.string.menu_view_trans);

			popUps.add(getString(R.string.menu_delete)+"::"+R.string.menu_delete);
			popUpContents = new String[popUps.size()];
			popUpContents = popUps.toArray(popUpContents);
			
			// Create popup menu
			popupMenu = popupWindowDogs();

			Button more = (Button) findViewById(R.id.more);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Drops the popup below the button, offset -1 px horizontally and 5 px down.
					popupMenu.showAsDropDown(v, -1, 5);
				}
			});
			
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps items from piling up, since this runs before each showing of the
		// menu.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.type_options_menu, menu);
		// Append to the
		// menu items for any other activities that can do stuff with it
		// as well.  This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, NotesList.class), null, intent, 0,
				null);
		/*
		 * If not updating remove the all the options
		 */
		if (!is_update)
			menu.clear();
		/*
		 * If it is updating then chck if it refer to a revenue, then you need to remove the ADD revenue
		 * option and if it refers to an expenditure you need to remove the ADD expenditure option
		 */
		if (is_update) {
			// A revenue category hides add-expenditure and an expenditure category hides
			// add-revenue; a global category keeps both.
			if (type == Utils.CATEGORY_TYPE_REVENUE) {
				MenuItem item = menu.findItem(R.id.menu_addexpenditure);
				item.setEnabled(false);
				item.setVisible(false);
			} else if (type == Utils.CATEGORY_TYPE_EXPENDITURE) {
				MenuItem item = menu.findItem(R.id.menu_addrevenue);
				item.setEnabled(false);
				item.setVisible(false);
			}
			
		}
		return super.onPrepareOptionsMenu(menu);
	}

@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Built before the switch but only used by the delete case; it appends Id to the base URI.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
		switch (item.getItemId()) {
		/*
		 * Add expenditure to a category
		 */
		case R.id.menu_addexpenditure: {
			Intent i = new Intent(getBaseContext(), AddPayment.class);
			// Id and the payment type are passed as strings through "" + value concatenation.
			i.putExtra(Payment.CATERGORY_ID,"" + Id);
			i.putExtra(Utils.PAYMENT_TYPE_KEY,"" + Utils.DEBIT);
			startActivity(i);
			return true;
		}
		/*
		 * Add revenue to category
		 */
		case R.id.menu_addrevenue: {
		Intent i = new Intent(getBaseContext(), AddPayment.class);
		i.putExtra(Payment.CATERGORY_ID,"" + Id);
		i.putExtra(Utils.PAYMENT_TYPE_KEY,"" + Utils.CREDIT);
		startActivity(i);
		return true;
		}
		/*
		 * Delete category 
		 */
		case R.id.menu_delete: {
			// All categories are queried with no selection just to count them, so deletion is
			// refused when this is the last one left.
			Cursor cursorDelete = managedQuery(getIntent().getData(),
					CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);

			if (cursorDelete.getCount() == 1) {
				Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category,
						Toast.LENGTH_SHORT).show();
				return true;
			} else {
				getContentResolver().delete(uri, null, null);
				finish();
				return true;
			}
		}
		/*
		 * View transactions of this category
		 */
		case R.id.menu_view_trans: {
			Intent i = new Intent(getBaseContext(), ViewTransaction.class);
			i.putExtra(Category.CATERGORY_NAME, categoryName.getText().toString());
			i.putExtra(Payment.CATERGORY_ID,"" + Id);
			startActivity(i);
			return true;
		}
		
		}
		
		
		// Items not handled above, such as the alternative-action entries, go to the superclass.
		return super.onOptionsItemSelected(item);

	}

	public void saveCategory() {

		// The name is trimmed before the empty check and before storing, so "  Food " is saved as
		// "Food" and a name of only spaces is rejected.
		String name = categoryName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.category_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		/*
		 * check if the category name is already exists, not allowed to add it.
		 */
		String[] Updatename = { name };
		// COLLATE NOCASE makes the match case-insensitive: "food" is refused when "Food" exists.
		String where = Category.CATERGORY_NAME + " = ? COLLATE NOCASE";
		Cursor cursor = managedQuery(getIntent().getData(), new String[] { Category._ID }, where,
				Updatename, Category.DEFAULT_SORT_ORDER);
		if (cursor.getCount() > 0) {
			Toast.makeText(getBaseContext(), R.string.category_name_exists, Toast.LENGTH_SHORT).show();
			return;
		}

		DateSerializer serializer = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, name);
		values.put(Category.CATERGORY_DESCRIPTION, categoryDescription.getText().toString());
		// save category type in the database as an integer value
		String typestr = categoryType.getSelectedItem().toString();
		if (typestr.equals(resources.getString(R.string.revenue)))
			values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_REVENUE);
		else if (typestr.equals(resources.getString(R.string.expenditure)))
			values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_EXPENDITURE);
		else
			values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_GLOBAL);
		// CREATED_DATE gets the current date from DateSerializer.
		values.put(Category.CREATED_DATE, serializer.getSerializedDate());
		values.put(Category.ICON, iconFileName);

		getContentResolver().insert(Category.CONTENT_URI, values);
		Toast.makeText(getBaseContext(), resources.getString(R.string.category_added), Toast.LENGTH_SHORT)
				.show();
		finish();
	}

	public void updateCategory() {

		String name = categoryName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.category_name_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		/*
		 * check if the category name already exists in another category.
		 */
		String[] Updatename = { name };
		// The current row is excluded by id, so keeping its own name or changing only its case is
		// allowed: row 7 renamed from "food" to "Food" passes.
		String where = Category.CATERGORY_NAME + " = ? COLLATE NOCASE AND " + Category._ID
				+ " != " + Id;
		Cursor cursor = managedQuery(getIntent().getData(), new String[] { Category._ID }, where,
				Updatename, Category.DEFAULT_SORT_ORDER);
		if (cursor.getCount() > 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.category_name_exists),
					Toast.LENGTH_SHORT).show();
			return;
		}

		DateSerializer serializer = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, name);
		values.put(Category.CATERGORY_DESCRIPTION, categoryDescription.getText().toString());

		// save category type in the database as an integer value
		String typestr = categoryType.getSelectedItem().toString();
		if (typestr.equals(resources.getString(R.string.revenue)))
			values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_REVENUE);
		else if (typestr.equals(resources.getString(R.string.expenditure)))
			values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_EXPENDITURE);
		else
			values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_GLOBAL);
		// Updating also writes the current date into CREATED_DATE, the same as an insert.
		values.put(Category.CREATED_DATE, serializer.getSerializedDate());
		values.put(Category.ICON, iconFileName);

		// Targets only this row: the base URI with Id appended as its last path segment.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
		getContentResolver().update(uri, values, null, null);
		Toast.makeText(getBaseContext(), resources.getString(R.string.category_updated),
				Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Reads popUpContents, so it must be filled before this call, as onCreate does.
	 */
	public PopupWindow popupWindowDogs() {
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewSort = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewSort.setAdapter(popupMenuAdapter(popUpContents));

		listViewSort.setScrollingCacheEnabled(false);
		// The activity itself listens, so clicks on these rows reach onItemClick below.
		listViewSort.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.GetDipsFromPixel(190, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewSort);

		return popupWindow;
	}

	private ArrayAdapter<String> popupMenuAdapter(String[] popUpContents) {

		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, popUpContents) {
			
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new TextView is built on every call; index 0 of the split is shown and index
				// 1, the resource id text, goes into the tag.
				String values[] = getItem(position).split("::");
				String  displayValue = values[0];
				String id= values[1];
				
				TextView sortOption = new TextView(AddCategory.this);
				sortOption.setText(displayValue);
				sortOption.setTag(id);
				sortOption.setTextSize(20);
				sortOption.setPadding(10, 10, 10, 10);
				sortOption.setTextColor(Color.WHITE);
				
				return sortOption;
			}
		};

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// get the context and main activity to access variables
		Context mContext = v.getContext();
		// The cast holds because the popup list was created with this activity as its context.
		AddCategory mainActivity = ((AddCategory) mContext);
		Uri uri;
		// add some animation when a list item was clicked
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		// A 10 ms fade gives brief feedback before the popup is dismissed.
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);

		// dismiss the pop up
		mainActivity.popupMenu.dismiss();
		// the tag holds the string resource id of the selected option
		TextView tv =(TextView) v;
		// Only the two ids put in popUpContents are matched; any other value does nothing.
		int selectedId = Integer.parseInt(tv.getTag().toString());
		if (selectedId == R.string.menu_delete) {

			uri = ContentUris.withAppendedId(getIntent().getData(), Id);
			Cursor cursorDelete = managedQuery(getIntent().getData(),
					CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);

			// The same last-category guard as the options menu delete.
			if (cursorDelete.getCount() == 1) {
				Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				getContentResolver().delete(uri, null, null);
				finish();
			}
		}else if (selectedId == R.string.menu_view_trans) {

			// Opens the transaction view with the name currently in the field, which may be edited
			// but not yet saved.
			Intent i = new Intent(getBaseContext(), ViewTransaction.class);
			i.putExtra(Category.CATERGORY_NAME, categoryName.getText().toString());
			i.putExtra(Payment.CATERGORY_ID,"" + Id);
			startActivity(i);
		}
		
	}
}
