/*
 * Turns a cursor of payments into the data for a two-level expandable list, grouping each payment
 * under a key chosen by the order type: payee, category, payment mode, status or formatted date,
 * with account transfers always under one shared transfer heading. The constructor does all of the
 * work up front. It resolves category and account names, packs each payment into one tab-delimited
 * row string and stores the groups in two arrays. Later list callbacks only read those arrays. Row
 * views split each string back into fields, and group headers sum the amounts of their rows.
 */
package com.quavivia.android.moneywise.trail.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.AccountsList;
import com.quavivia.android.moneywise.trail.CategoryList;
import com.quavivia.android.moneywise.trail.Preferences;
import com.quavivia.android.moneywise.trail.R;
import com.quavivia.android.moneywise.trail.Utils;
import com.quavivia.android.moneywise.trail.db.Account;
import com.quavivia.android.moneywise.trail.db.Category;
import com.quavivia.android.moneywise.trail.db.DateSerializer;
import com.quavivia.android.moneywise.trail.db.Payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter keeps no reference to the rows beyond the two arrays built in the constructor. A new
 * cursor or order type therefore needs a new adapter instance.
 */
public class SimpleCursorExpandableAdapterPaymentList extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Group keys in the order each key was first met while walking the payment cursor, so group
	 * order follows the cursor's sort order.
	 */
	String[] arrGroupelements;
	/**
	 * A rectangular array with one row per group and as many columns as the largest group has
	 * payments. Slots past a group's own payments stay null.
	 */
	String[][] arrChildelements;
	Cursor cursor;
	boolean showCategoryIcon;
	String packageName;
	Resources resources;
	int orderType;
	/**
	 * Joins a category name to its icon's drawable name inside one string, so a single group key
	 * or field carries both. Readers split on it to recover the two parts.
	 */
	String categoryNameIconSeparator = "#.,.,., ,.,.,.#";
	boolean showNotes;


	
	/**
	 * Reads the display preferences, then builds a category map and the grouped row strings in one
	 * pass over the cursor. The payment cursor is left positioned after its last row, while the
	 * category and account cursors it opens are closed here.
	 */
	public SimpleCursorExpandableAdapterPaymentList(Context context, Cursor cursor, int orderType){
		this.context = context;
		this.cursor = cursor;
		this.orderType = orderType;
		List<String> groupElements = new ArrayList<String>();
		int max = 0;
		showCategoryIcon = Preferences.getIsShowCategoryIcon(context);
		packageName = context.getPackageName();
		resources = context.getResources();
		showNotes = Preferences.getIsShownNotesinPaymentList(context);
		
		// Maps a category id to "name + separator + icon". Payments look up their category here
		// instead of querying once per row.
		HashMap<Long, String> item = new HashMap<Long, String>();
		Cursor catList = context.getContentResolver().query(Category.CONTENT_URI,
				CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);
		catList.moveToFirst();
		long catid = 0;
		String catname = null, caticon = null;
		// Walks by count from the first row, so an empty category table simply leaves the map
		// empty.
		for (int index = 0; index < catList.getCount(); index++) {
			catid = catList.getLong(catList.getColumnIndex(Category._ID));
			catname = catList.getString(catList.getColumnIndex(Category.CATERGORY_NAME));
			caticon = catList.getString(catList.getColumnIndex(Category.ICON));
			item.put(catid, catname+categoryNameIconSeparator+caticon);
			catList.moveToNext();
		}
		if (catList != null)
			catList.close();
		
		//get accounts list
		Cursor accList = context.getContentResolver().query(Account.CONTENT_URI,
				AccountsList.PROJECTION, null, null,
				Account.DEFAULT_SORT_ORDER);
		
		accList.moveToFirst();
		
		long accountId = 0;
		
		// Holds one growing string per group key, with rows joined by "\r\n". The key list beside
		// it keeps first-seen order, which the map does not.
		HashMap<String, String> groups = new HashMap<String, String>();
		
		if(cursor.getCount() >0 && cursor.moveToFirst()){
			do{
				long categoryId = cursor.getLong(cursor.getColumnIndex(Payment.CATERGORY_ID));
				String categoryString = item.get(categoryId);

				// Payments whose category id is not in the map get the no-category label with the
				// "cat_no_category" icon name.
				if(categoryString == null)
				{
					categoryString = context.getResources().getString(R.string.no_category)+ categoryNameIconSeparator + "cat_no_category";
				}
				long paymentDate = cursor.getLong(cursor.getColumnIndex(Payment.PAYMENT_DATE));

				DateSerializer pdate = new DateSerializer(paymentDate);
				String dateFormat = Preferences.getFormattedDate(context,
						pdate.getYear(), pdate.getMonth() + 1, pdate.getDay());

				double amount = cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
				String payee = cursor.getString(cursor.getColumnIndex(Payment.CONTACT_NAME));
				String pMode = null;
				// Any payment mode code not matched below is shown as cash. Likewise, an unknown
				// status code falls back to the cleared status.
				int paymode = cursor.getInt(cursor.getColumnIndex(Payment.PAYMENT_MODE));
				if(paymode == Utils.PAYMENT_MODE_CASH)
					pMode = resources.getString(R.string.cash);    
				else if(paymode == Utils.PAYMENT_MODE_CREDIT_CARD)
					pMode = resources.getString(R.string.credit_card);
				else if(paymode == Utils.PAYMENT_MODE_DEBIT_CARD)
					pMode = resources.getString(R.string.debit_card);
				else if(paymode == Utils.PAYMENT_MODE_CHEQUE)
					pMode = resources.getString(R.string.cheque);
				else if(paymode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER)
					pMode = resources.getString(R.string.online_transfer);
				else
					pMode = resources.getString(R.string.cash);

				String status = null;
				int statusType = cursor.getInt(cursor.getColumnIndex(Payment.STATUS)); 
				if(statusType == Utils.PAYMENT_STATUS_CLEARED)
					status = resources.getString(R.string.cleared_status);    
				else if(statusType == Utils.PAYMENT_STATUS_UNCLEARED)
					status = resources.getString(R.string.uncleared_status);
				else if(statusType == Utils.PAYMENT_STATUS_RECONCILED)
					status = resources.getString(R.string.reconciled_status);
				else if(statusType == Utils.PAYMENT_STATUS_VOID)
					status = resources.getString(R.string.void_status);
				else
					status = resources.getString(R.string.cleared_status);

				String description = null;
				int transType = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
				description = cursor.getString(cursor.getColumnIndex(Payment.DESCRIPTION));
				if (description == null)
					description="";

				// orderType picks the group: 1 payee, 2 category, 4 payment mode, 5 status, otherwise date
				String groupKey = null;
				// A transfer's group key ignores the order type, so every transfer lands in the
				// single account-transfer group, whichever grouping is chosen.
				if(transType == Utils.ACCOUNT_TRANSFER)
					groupKey = context.getResources().getString(R.string.account_transfer);
				else
				{
					if(orderType!=Utils.GROUPBY_DATE)
					{
						if(orderType==Utils.GROUPBY_CONTACT)
						{
							groupKey = payee;
						}
						else if(orderType==Utils.GROUPBY_CATEGORY)
						{
							groupKey = categoryString;
						}
						else if(orderType==Utils.GROUPBY_PAYMENT_MODE)
						{
							groupKey = pMode;
						}
						else if(orderType==Utils.GROUPBY_PAYMENT_STATUS)
						{
							groupKey = status;
						}
						else
						{
							groupKey = dateFormat;
						}
					}
					else
						groupKey = dateFormat;
				}
				String paymentRowData = null;
				
				if(transType == Utils.ACCOUNT_TRANSFER)
				{
					long sourceAccountId = cursor.getLong(cursor.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
					long destinationAccountId = cursor.getLong(cursor.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));
					// Rewinds the account cursor for each transfer and scans every account. A
					// source match replaces the payee with the source account's name, and a
					// destination match replaces the category with the destination account's name.
					// Because the test uses else-if, an id equal to both sets only the payee.
					accList.moveToFirst();
			
					for (int index = 0; index < accList.getCount(); index++) {

						accountId = accList.getLong(accList.getColumnIndex(Account._ID));
						if(sourceAccountId == accountId)
						{
							payee = accList.getString(accList.getColumnIndex(Account.ACCOUNT_NAME));
						}
						else if(destinationAccountId == accountId)
						{
							categoryString = accList.getString(accList.getColumnIndex(Account.ACCOUNT_NAME));
						}
						
						accList.moveToNext();
					}
					
					// Gives transfers the icon name "account_transfer". For example, destination
					// "Savings" becomes "Savings" + separator + "account_transfer".
					categoryString = categoryString + categoryNameIconSeparator + "account_transfer";
					// Tabs and newlines become spaces so that no field can contain the "\r\t"
					// field delimiter or the "\r\n" row delimiter and shift the fields when split.
					payee = payee.replace("\t", " ").trim();
					categoryString = categoryString.replace("\t", " ").trim();
					dateFormat = dateFormat.replace("\t", " ").trim();
					payee = payee.replace("\n", " ").trim();
					categoryString = categoryString.replace("\n", " ").trim();
					dateFormat= dateFormat.replace("\n", " ").trim();
					// Transfers carry fixed one-letter placeholders for description, mode and
					// status. That keeps the row at nine fields.
					description= "D";
					pMode= "M";
					status="S";
				}
				else
				{
					payee = payee.replace("\t", " ").trim();
					categoryString = categoryString.replace("\t", " ").trim();
					dateFormat = dateFormat.replace("\t", " ").trim();
					description= description.replace("\t", " ").trim();
					payee = payee.replace("\n", " ").trim();
					categoryString = categoryString.replace("\n", " ").trim();
					dateFormat= dateFormat.replace("\n", " ").trim();
					description= description.replace("\n", " ").trim();
					pMode= pMode.trim();
					status=status.trim();
				}
				// The field order is id, payee, category, date, amount, type, mode, status,
				// description, which is indices 0 to 8 after splitting on "\r\t". Every reader
				// below depends on this order.
				paymentRowData = cursor.getLong(cursor.getColumnIndex(Payment._ID)) +"\r\t"+ payee + "\r\t"+ categoryString + "\r\t"+ dateFormat + "\r\t"+ amount + "\r\t"+ transType + "\r\t"+ pMode + "\r\t"+status+"\r\t"+description;
				// The first payment for a key adds the key and starts its string. Later payments
				// are appended after "\r\n".
				if (!groupElements.contains(groupKey)) {
					groupElements.add(groupKey);
					groups.put(groupKey, paymentRowData);
				} else {
					groups.put(groupKey, groups.get(groupKey) + "\r\n"+ paymentRowData);
				}

			} while (cursor.moveToNext());
		}
		arrGroupelements = new String[groupElements.size()];
		groupElements.toArray(arrGroupelements);
		// Finds the largest group's row count, which becomes the column count of the child array.
		// For example, groups of 3 and 1 payments give max 3, and the second group keeps two null
		// slots.
		for (String g : arrGroupelements)
			max = Math.max(max, groups.get(g).split("\r\n").length);
		arrChildelements = new String[arrGroupelements.length][max];
		int i = 0;
		for (String g : arrGroupelements) {
			String[] tokens = groups.get(g).split("\r\n");
			for (int j = 0; j < tokens.length; j++){
				try{

					arrChildelements[i][j] = tokens[j];
				}catch(Exception e){

				}
			}
			i++;
		}
		
		// Closes the account cursor only after the transfer lookups in the loop above are
		// finished.
		try{
			if(accList!=null)
				accList.close();
		}
		catch(Exception e){

		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition){
		return arrChildelements[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition){
		long paymentId = 0;
		try {
			String paymentRowData = arrChildelements[groupPosition][childPosition];
			if (paymentRowData != null && paymentRowData != ""){
				String[] tokens = paymentRowData.split("\r\t");
				paymentId = Long.parseLong(tokens[0].trim());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return paymentId;
	}

	/**
	 * Reuses a recycled row view when the list passes one in, and inflates the item layout only
	 * when none is given.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View rowView, ViewGroup parent) {
		if (rowView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = layoutInflater.inflate(
					R.layout.payment_list_item_expandable, null);
		}

		ImageView nodeTypeIcon = (ImageView) rowView.findViewById(R.id.icon);
		TextView contactName = (TextView) rowView.findViewById(R.id.item_title);
		TextView desciptionRow = (TextView) rowView
				.findViewById(R.id.description);
		TextView amountPaid = (TextView) rowView.findViewById(R.id.amount);
		View topLine = (View) rowView.findViewById(R.id.top_line);
		View bottom_line = (View) rowView.findViewById(R.id.bottom_line);

		String paymentRowData = arrChildelements[groupPosition][childPosition];
		// Real rows are filled from their fields. The null padding slots take the else branch
		// below and are hidden, so shorter groups show only their own payments.
		if (paymentRowData != null && paymentRowData.length() != 0){

			// The limit -1 keeps an empty description as the last field.
			String[] tokens = paymentRowData.split("\r\t", -1);

			// Field 5 is the transaction type and decides the title, colour, description line and
			// tag.
			int transType = Integer.parseInt(tokens[5]);
			if (transType == Utils.ACCOUNT_TRANSFER) {
				// A transfer's title reads "source -> destination", with the separator and icon
				// name removed from the destination.
				contactName.setText(tokens[1] +" -> "+tokens[2].replace(categoryNameIconSeparator+"account_transfer",""));
			} else {
				contactName.setText(tokens[1]);
			}
			
			// Field 8 is the description, shown in the extra line only when notes are enabled in
			// preferences.
			if(tokens.length>8 && showNotes){
				TextView desc_more = ((TextView) rowView.findViewById(R.id.description_more));
				desc_more.setText(tokens[8]);
				desc_more.setVisibility(View.VISIBLE);
			}
			double amount = 0;
			try {
				amount = Double.parseDouble(tokens[4].trim());
			} catch (Exception e) {

			}

			amountPaid.setText(Preferences.getFormattedCurrency(context, ""
					+ amount));
			if (transType != Utils.ACCOUNT_TRANSFER) {
				if (transType == Utils.CREDIT) {
					amountPaid.setTextColor(context.getResources().getColor(
							R.color.credit));
				} else if (transType == Utils.DEBIT) {
					amountPaid.setTextColor(context.getResources().getColor(
							R.color.debit));
				}
			}
			// Splits field 2 into the category name and icon name. If the split fails, the name
			// keeps the whole field and the icon stays "cat_no_category".
			String catText=tokens[2];
			String caticonText = "cat_no_category";

			if(catText != null && tokens[2].length() >0)
			{
				try {
					String catData[] = tokens[2].split(categoryNameIconSeparator);
					Log.i("Tag", "cat data "+catData.length);
					catText = catData[0];
					caticonText = catData[1];
				} catch (Exception e) {
					Log.i("Tag", tokens[2]);
					e.printStackTrace();
				}
			}

			// Transfers show only the date, since their category field holds the destination
			// account, which is already in the title.
			if(transType == Utils.ACCOUNT_TRANSFER)
			{
				desciptionRow.setText(tokens[3]);
			}
			else
			{
				desciptionRow.setText(tokens[3] + " | "+catText);
			}
			// Resolves the icon name to a drawable id in this app's package at draw time, for
			// example "account_transfer" for transfers.
			if(showCategoryIcon)
			{
				nodeTypeIcon.setVisibility(View.VISIBLE);
				nodeTypeIcon.setImageResource(resources.getIdentifier(caticonText, "drawable", packageName));
			}

			if(transType == Utils.ACCOUNT_TRANSFER){
				contactName.setVisibility(View.VISIBLE);
				amountPaid.setVisibility(View.VISIBLE);
				desciptionRow.setVisibility(View.VISIBLE);
				bottom_line.setVisibility(View.VISIBLE);
			}else{
				contactName.setVisibility(View.VISIBLE);
				amountPaid.setVisibility(View.VISIBLE);
				desciptionRow.setVisibility(View.VISIBLE);
				bottom_line.setVisibility(View.VISIBLE);
			}

			rowView.setVisibility(View.VISIBLE);

			// Only the first row of a group shows the top divider line.
			if (childPosition == 0) {
				topLine.setVisibility(View.VISIBLE);

			} else {
				topLine.setVisibility(View.GONE);
			}
			// Transfer rows are tagged with their type as text, so code holding only the view can
			// recognise a transfer.
			if (transType == Utils.ACCOUNT_TRANSFER) {
				rowView.setTag(transType + "");
			}
		}else{
			// Padding slots collapse every part of the row and the row itself, so they take no
			// space in the list.
			contactName.setVisibility(View.GONE);
			desciptionRow.setVisibility(View.GONE);
			amountPaid.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
			bottom_line.setVisibility(View.GONE);
			rowView.setVisibility(View.GONE);
		}
		rowView.setBackgroundResource(R.drawable.list_selector_even);
		if (paymentRowData != null && paymentRowData.length() != 0){
			rowView.setPadding(5, 0, 5, 0);
		}
		return rowView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return arrChildelements[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return arrChildelements[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return arrGroupelements.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent){
		if (convertView == null){
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.payment_list_header,	null);
		}
		TextView desciptionRow = (TextView) convertView.findViewById(R.id.item_title);
		TextView amountPaid = (TextView) convertView.findViewById(R.id.amount);

		// Category keys carry the separator and icon name, so only the part before the separator
		// is shown. Other keys are shown as they are.
		if(arrGroupelements[groupPosition] != null &&  arrGroupelements[groupPosition].contains(categoryNameIconSeparator))
		{
			
			try {
				String name = arrGroupelements[groupPosition].split(categoryNameIconSeparator)[0];
				desciptionRow.setText(name);
			} catch (Exception e) {
				e.printStackTrace();
				desciptionRow.setText(""+ arrGroupelements[groupPosition]);
			}
		}
		else
		{
			desciptionRow.setText("" + arrGroupelements[groupPosition]);
		}
		
		for(int i=0;i<arrGroupelements.length;i++){
		
			
		}
		
		double amount = 0;
		String[] tokens=null;
		boolean transfer = false;
		// Adds credits and subtracts debits across the group's non-null rows. For example, a
		// credit of 100 and a debit of 30 give 70, shown in the credit colour.
		for(int i=0;i<arrChildelements[groupPosition].length;i++){
			
			if(arrChildelements[groupPosition][i] != null)
			{
				tokens = arrChildelements[groupPosition][i].split("\r\t");
				double currentAmount = 0;
				try {
					currentAmount = Double.parseDouble(tokens[4].trim());
				} catch (Exception e) {

				}
				int transType = Integer.parseInt(tokens[5]);
				if (transType == Utils.CREDIT) {
					amount = amount + currentAmount;
				} else if (transType == Utils.DEBIT) {
					amount = amount - currentAmount;
				} else if (transType == Utils.ACCOUNT_TRANSFER){
					transfer = true;
				}
			}
		}
		// A group that contains any transfer shows no total.
		if(transfer){
			amountPaid.setText("");
		}else{
			// The leading minus sign is stripped from the text, and the sign is shown through
			// colour instead. For example, a total of -12.5 appears as 12.5 in the debit colour;
			// an exponent's minus, as in a near-zero "-2.7E-17", stays.
			String amountValue = ("" + amount).replaceFirst("^-", "");
			amountPaid.setText(Preferences.getFormattedCurrency(context, ""+ amountValue));
			if (amount < 0){
				amountPaid.setTextColor(context.getResources().getColor(R.color.debit));
			}else{
				amountPaid.setTextColor(context.getResources().getColor(R.color.credit));
			}			
		}		

		// The indicator image is swapped by expansion state on every call, because the view may be
		// recycled from a group in the other state.
		ImageView groupIndicator = (ImageView) convertView.findViewById(R.id.group_indicator);

		if (isExpanded){
			groupIndicator.setImageResource(R.drawable.group_indicator_active);
		}else{
			groupIndicator.setImageResource(R.drawable.group_indicator_inactive);
		}
		convertView.setBackgroundResource(R.drawable.list_header);	
		
		return convertView;
	}	

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Returns the adapter's own array, so changes made through it are seen by later list
	 * callbacks.
	 */
	public String[] getGroupArray(){
		return arrGroupelements;
	}

	/**
	 * Returns the padded child array itself, nulls included. Callers must skip the null slots.
	 */
	public String[][] getChildArray(){
		return arrChildelements;
	}
}
