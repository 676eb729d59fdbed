package com.quavivia.android.moneywise.trail;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterAccountList;
import com.quavivia.android.moneywise.trail.add.AddAccount;
import com.quavivia.android.moneywise.trail.db.Account;

/**
 * Accounts tab: every account with its balance. A tap opens the account for editing.
 */
public class AccountsList extends EditableList {
	public static final String[] PROJECTION = new String[] { "_id", Account.ACCOUNT_NAME, Account.ACCOUNT_DESCRIPTION };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList(R.string.accounts, R.string.add_account, false, Account.CONTENT_URI, PROJECTION, Account.DEFAULT_SORT_ORDER,
				AddAccount.class);
	}

	@Override
	SimpleCursorAdapter createAdapter(Cursor cursor) {
		return new SimpleCursorAdapterAccountList(this, R.layout.list_item, cursor, new String[] { PROJECTION[1] },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Balances come from the payments table, whose changes notify no account cursor.
		adapter.notifyDataSetChanged();
	}
}
