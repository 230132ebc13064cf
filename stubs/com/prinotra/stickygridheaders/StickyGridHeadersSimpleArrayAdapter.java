/*
 * Stand-in for the sticky grid headers library: an adapter of items, each under the header of
 * its group (the item's toString up to the first "/"; the item shows the part after it, up to
 * the next "/"). The header is drawn above the first item of each group, so adapter positions
 * stay the list's positions.
 */
package com.prinotra.stickygridheaders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class StickyGridHeadersSimpleArrayAdapter<T> extends BaseAdapter {
	private final List<T> mItems;
	private final LayoutInflater mInflater;
	private final int mHeaderResId, mItemResId;

	public StickyGridHeadersSimpleArrayAdapter(Context context, List<T> items, int headerResId, int itemResId) {
		mItems = items;
		mInflater = LayoutInflater.from(context);
		mHeaderResId = headerResId;
		mItemResId = itemResId;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String header(int position) {
		return String.valueOf(getItem(position)).split("/")[0];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String[] parts = String.valueOf(getItem(position)).split("/");
		View item = mInflater.inflate(mItemResId, parent, false);
		((TextView) item.findViewById(android.R.id.text1)).setText(parts.length > 1 ? parts[1] : parts[0]);
		if (position > 0 && header(position).equals(header(position - 1))) return item;

		// The header shares the first item's one-column cell here, while the library gives each
		// header its own full-width row.
		LinearLayout cell = new LinearLayout(parent.getContext());
		cell.setOrientation(LinearLayout.VERTICAL);
		View header = mInflater.inflate(mHeaderResId, cell, false);
		((TextView) header.findViewById(android.R.id.text1)).setText(parts[0]);
		cell.addView(header);
		cell.addView(item);
		return cell;
	}
}
