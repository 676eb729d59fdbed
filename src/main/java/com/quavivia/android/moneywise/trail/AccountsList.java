package com.quavivia.android.moneywise.trail;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.adapter.SimpleCursorAdapterAccountList;
import com.quavivia.android.moneywise.trail.add.AddAccount;
import com.quavivia.android.moneywise.trail.db.Account;

/**
 * Accounts tab: every account with its balance. A tap opens the account for editing.
 */
public class AccountsList extends ListActivity {
	public static final String[] PROJECTION = new String[] { "_id", Account.ACCOUNT_NAME, Account.ACCOUNT_DESCRIPTION };
	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		title.setText(R.string.accounts);

		Cursor cursor = managedQuery(Account.CONTENT_URI, PROJECTION, null, null, Account.DEFAULT_SORT_ORDER);
		adapter = new SimpleCursorAdapterAccountList(this, R.layout.list_item, cursor, new String[] { PROJECTION[1] },
				new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
		ListView listView = getListView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(Utils.getDipsFromPixel(8, getBaseContext()));

		Button add = (Button) findViewById(R.id.add_to_list);
		add.setText(R.string.add_account);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), AddAccount.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Balances come from the payments table, whose changes notify no account cursor.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The add screen reads "_id" as a String and offers update, delete and view transactions.
		Intent intent = new Intent(getBaseContext(), AddAccount.class);
		intent.putExtra("_id", "" + id);
		startActivity(intent);
	}
}
