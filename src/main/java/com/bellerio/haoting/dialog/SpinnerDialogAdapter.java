/*
 * Builds rows from two parallel arrays of resource ids, taking the count from names, so images
 * must be at least as long. Each getView call inflates a new row and sets its image background and
 * text from the same position. Items carry no object or id (getItem is null and getItemId is 0),
 * so a row is known only by its position.
 */
package com.bellerio.haoting.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerio.haoting.R;

/**
 * Rows of the spinner list: names and images are string and drawable ids read at the same
 * position.
 */
public class SpinnerDialogAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int[] mNames;
	private int[] mImages;

	public SpinnerDialogAdapter(Context c, int[] names, int[] images) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mNames = names;
		this.mImages = images;
	}

	public int getCount() {
		return mNames.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.dialog_spinner_list_item, null);
		((ImageView) v.findViewById(R.id.item_image)).setBackgroundResource(mImages[position]);
		((TextView) v.findViewById(R.id.item_text)).setText(mNames[position]);
		return v;
	}
}
