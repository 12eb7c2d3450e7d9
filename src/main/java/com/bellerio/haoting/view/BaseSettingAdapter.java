/*
 * Supplies list rows from two parallel arrays of resource ids, one icon and one title string per
 * row. getView inflates a fresh row layout on each call and fills it from both arrays at the given
 * position. getCount takes the row count from the titles array alone.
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

/** 自定义listView的简单实现方法
  *
  */
public class BaseSettingAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private LayoutInflater mInflater;
	private int[] mImages;
	/**
	 * The row count comes from this array, so mImages must be at least as long or getView throws
	 * at the extra positions.
	 */
	private int[] mTitles;
	
	public BaseSettingAdapter(Context c,int[] images,int[] titles) {
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mImages = images;
		this.mTitles = titles;
	}
	
	/**
	 * Replaces only the titles and keeps the images array, so the new array may not be longer than
	 * mImages.
	 */
	public void setList(int[] n){
		this.mTitles = n;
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
		v = mInflater.inflate(R.layout.base_setting_list_item, null);
		
		holder.imageView = (ImageView) v.findViewById(R.id.image);
		holder.itemTitle = (TextView) v.findViewById(R.id.title);
		
		// The icon is set as the view's background, not as its image content.
		holder.imageView.setBackgroundResource(mImages[position]);
		holder.itemTitle.setText(mTitles[position]);
		
		return v;
	}
	
	public class Holder {
		
		public ImageView imageView;
		public TextView itemTitle;
	}

}
