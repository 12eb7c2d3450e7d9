/*
 * Builds rows that show an icon and three text lines from four parallel arrays of resource ids.
 * Each getView call inflates a new callus_list_item row and fills every view from the arrays at
 * the same index. getCount uses the titles array length, so the other three arrays must be at
 * least that long. The arrays are fixed at construction, since no setter replaces them.
 */
package com.bellerio.haoting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerio.haoting.R;

/** 关于我们适配器
  *
  */
public class CallusAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private LayoutInflater mInflater;
	private int[] mImages;
	private int[] mTitles;
	private int[] mContents;
	private int[] mContents2;
	
	
	/**
	 * All four arrays are stored as given and are read by list position in getView.
	 */
	public CallusAdapter(Context c,int[] images,int[] titles,int[] contents, int[]contents2) {
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mImages = images;
		this.mTitles = titles;
		this.mContents = contents;
		this.mContents2 = contents2;
		
	}
	


	public int getCount() {
		return mTitles.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View v;
		v = mInflater.inflate(R.layout.callus_list_item, null);
		
		holder.imageView = (ImageView) v.findViewById(R.id.image);
		holder.itemTitle = (TextView) v.findViewById(R.id.title);
		holder.itemContent = (TextView) v.findViewById(R.id.content);
		holder.itemContent2 = (TextView) v.findViewById(R.id.content2);
		
		// For example, with three titles, positions 0 to 2 read indexes 0 to 2 of every array, and
		// a contents array of length two would throw at position 2.
		holder.imageView.setBackgroundResource(mImages[position]);
		holder.itemTitle.setText(mTitles[position]);
		holder.itemContent.setText(mContents[position]);
		holder.itemContent2.setText(mContents2[position]);
		
		return v;
	}
	
	public class Holder {
		
		public ImageView imageView;
		public TextView itemTitle;
		public TextView itemContent;
		public TextView itemContent2;
	}

}
