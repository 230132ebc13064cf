/*
 * Lists three fixed shapes (circle, rectangle, triangle) and opens PreViewActivity for the tapped
 * one, passing "type" = SHAPE_TYPE and the shape's type string under SHAPE_TYPE. initList fills
 * mShapeList once in onCreate before the adapter is set. The adapter then draws each row from that
 * list with the media item layout, its thumbnail hidden.
 */
package com.prinotra.smart3;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.prinotra.smart3.util.CustomTitleBar;

import java.util.ArrayList;

public class ShapeListActivity extends ListActivity {
	
	public static String SHAPE_TYPE = "shape";
	public static String SHAPE_TYPE_CIRCLE = "circle";
	public static String SHAPE_TYPE_RECTANGLE = "rectangle";
	public static String SHAPE_TYPE_TRIANGLE = "triangle";
	
	/**
	 * Index 0 is null, so indexes 1..3 line up with the itemNo values 1..3 given in initList.
	 */
	public static String[] SHAPE_TYPE_ARRAY = { 
		null,
		SHAPE_TYPE_CIRCLE,
		SHAPE_TYPE_RECTANGLE,
		SHAPE_TYPE_TRIANGLE
	};
	
	Activity mAactivity;
	CustomTitleBar mTitleBar;
	private ArrayList<ShapeRowModel> mShapeList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		mTitleBar = new CustomTitleBar(this, R.layout.list_view);
		mTitleBar.setTitle(R.string.shape);
		
		mShapeList = new ArrayList<ShapeRowModel>();

		// Must run before setListAdapter, because getCount and getView read mShapeList.
		initList();
		
		setListAdapter(new ShapeViewAdapter(this));
		mAactivity = this;
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent intent = new Intent(getApplicationContext(), PreViewActivity.class);
		intent.putExtra("type", SHAPE_TYPE);
		// The list position indexes mShapeList directly, because the rows are drawn from it in the
		// same order.
		intent.putExtra(SHAPE_TYPE, mShapeList.get(position).type);
		
		startActivity(intent);
	}
	
	/**
	 * Numbers the rows 1..3, and that number is shown in each row's item number field.
	 */
	public void initList() {
		ShapeRowModel item;
		
			item = new ShapeRowModel(1, 
					getString(R.string.shape_circle),
					SHAPE_TYPE_CIRCLE);
			mShapeList.add(item);
		
			item = new ShapeRowModel(2,
					getString(R.string.shape_rectangle),
					SHAPE_TYPE_RECTANGLE);
			mShapeList.add(item);
			
			item = new ShapeRowModel(3,
					getString(R.string.shape_triangle),
					SHAPE_TYPE_TRIANGLE);
			mShapeList.add(item);
	}
	
	private class ShapeViewAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;
		
		public ShapeViewAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(
					Activity.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mShapeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row model.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View listItem;
			// Inflates and tags a wrapper only for new views. Recycled views reuse the wrapper
			// already stored in their tag.
			if (convertView == null) {
				listItem = (LinearLayout) mInflater.inflate(R.layout.list_view_media_item, parent, false);
				
				MediaRowWrapper wrapper = new MediaRowWrapper(listItem);
				listItem.setTag(wrapper);

			} else {
				listItem = convertView;
			}
		
			MediaRowWrapper wrapper = (MediaRowWrapper) listItem.getTag();

			ShapeRowModel item = mShapeList.get(position);
			
			wrapper.getItemNo().setText(
					Integer.toString(item.itemNo));
			// Tapping the number shows a toast saying the item cannot be edited, through onClick
			// below.
			wrapper.getItemNo().setOnClickListener(this);
			
			// Shape rows have no image, so the thumbnail view is hidden.
			wrapper.getThumnailImage().setVisibility(View.GONE);
			
			wrapper.getFileName().setText(item.text);
			
			return listItem;
		}

		@Override
		public void onClick(View v) {
			
			// default items can not be edited
			Toast.makeText(getApplicationContext(),
					getString(R.string.can_not_edit_item),
						Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Immutable row data: the shown number, the label text and the type string sent to
	 * PreViewActivity.
	 */
	private class ShapeRowModel {
		int itemNo;
		String text;
		String type;
		
		public ShapeRowModel(int itemNo, String text, String type) {
			this.itemNo = itemNo;
			this.text = text;
			this.type = type;
		}
	}
}
