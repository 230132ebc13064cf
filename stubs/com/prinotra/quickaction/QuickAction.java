/*
 * Stand-in for the quick action popup library: a popup of actions shown at a view; a tap on one
 * reports its position and id. Here the popup is an AlertDialog list of the actions' icons and
 * titles.
 */
package com.prinotra.quickaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	Context mContext;
	ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	OnActionItemClickListener mListener;

	public QuickAction(Context context, int orientation) {
		mContext = context;
	}

	public void addActionItem(ActionItem action) {
		mActionItems.add(action);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		ArrayAdapter<ActionItem> adapter = new ArrayAdapter<ActionItem>(mContext, android.R.layout.select_dialog_item, android.R.id.text1, mActionItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(mActionItems.get(position).title);
				row.setCompoundDrawablesWithIntrinsicBounds(mActionItems.get(position).icon, null, null, null);
				return row;
			}
		};
		new AlertDialog.Builder(mContext).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null)
					mListener.onItemClick(QuickAction.this, which, mActionItems.get(which).actionId);
			}
		}).show();
	}
}
