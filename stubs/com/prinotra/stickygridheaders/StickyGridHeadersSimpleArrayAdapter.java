/*
 * Stand-in for the sticky grid headers library: an adapter of items, each under the header of
 * its group (the item's toString up to the first "/").
 */
package com.prinotra.stickygridheaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class StickyGridHeadersSimpleArrayAdapter<T> extends BaseAdapter {
	private final List<T> mItems;

	public StickyGridHeadersSimpleArrayAdapter(Context context, List<T> items, int headerResId, int itemResId) {
		mItems = items;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
