/*
 * Holds an ordered list of ActionItems. On show, it builds a popup ListView of their titles below
 * an anchor view. A tap passes the caller the row position and that item's action id. Closing the
 * popup calls the optional dismiss listener. Items and listeners should be set before show, since
 * show wires the popup from the current fields.
 */
package com.quavivia.android.moneywise.trail.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavivia.android.moneywise.trail.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of ActionItems shown under an anchor view. Only the vertical orientation (1) is
 * used, so the items are always shown one under another.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private Context context;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private PopupWindow popupWindow;
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/**
	 * The orientation argument is accepted but never stored or read.
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
	}

	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/**
	 * Each call builds a new ListView and PopupWindow. The field then refers to the newest one,
	 * which is the one dismiss closes.
	 */
	public void show(View anchor) {
		ListView listView = new ListView(context);
		// The adapter is built on the same actionItems list, so a row position is also an index
		// into actionItems.
		listView.setAdapter(new ArrayAdapter<ActionItem>(context,
				android.R.layout.simple_list_item_1, actionItems) {
			// Every row is a new white 20-size TextView with 10-pixel padding, and convertView is
			// ignored.
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView listItem = new TextView(context);
				listItem.setText(getItem(position).getTitle());
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);
				return listItem;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// With no listener set, taps do nothing and the popup stays open.
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickAction.this, pos,
							actionItems.get(pos).getActionId());
			}
		});

		popupWindow = new PopupWindow(context);
		// A focusable popup receives key events such as back.
		popupWindow.setFocusable(true);
		// The width is 160 converted through Utils.GetDipsFromPixel; the height wraps the list.
		popupWindow.setWidth(Utils.GetDipsFromPixel(160, context.getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listView);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});
		// The popup drops below the anchor, shifted 1 pixel left and 5 pixels down.
		popupWindow.showAsDropDown(anchor, -1, 5);
	}

	public void dismiss() {
		// Before the first show, popupWindow is null and dismiss does nothing.
		if (popupWindow != null)
			popupWindow.dismiss();
	}
}
