/*
 * Shows one picture per compere in a grid. getView draws a placeholder, then looks up the
 * compere's picture key in the static map. On a hit the bitmap is shown at once. On a miss a new
 * thread fetches it through Api.getBitMap, stores it in the map and posts a message to a Handler
 * that sets the image on the UI thread.
 */
package com.bellerio.haoting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellerio.haoting.R;
import com.bellerio.haoting.data.pojo.Compere;
import com.bellerio.haoting.data.store.Api;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 主持人grid adapter
  *
  */
public class CompereGridAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private LayoutInflater mInflater;
	/**
	 * Raw list whose items getView casts to Compere.
	 */
	private List mList;
	/**
	 * This static map is shared by every instance and keyed by the compere's picture, so a
	 * cached entry is shown only for a compere with that picture, even after setList.
	 */
	public static Map<String,Bitmap> map = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	
	public CompereGridAdapter(Context c,List list) {
		mContext = c;
		mList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	
	
	/**
	 * Only swaps the reference; the caller decides when to refresh the grid.
	 */
	public void setList(List list){
		mList = list;
	}
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final RepertoireHolder holder = new RepertoireHolder();
		final Compere c = (Compere)mList.get(position);
		View v;
		v = mInflater.inflate(R.layout.grid_item, null);
		holder.imageView = (ImageView) v.findViewById(R.id.imageView);
		holder.imageView.setBackgroundResource(R.drawable.base_main_img);
		
		// Created while getView runs on the UI thread, so handleMessage runs there and may touch
		// the view; it reads the bitmap from the map again instead of from the message.
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				holder.imageView.setImageBitmap(map.get(c.getPic()));
			}
		};
		
		// Two comperes with the same picture value share one map entry.
		if(map.get(c.getPic())!=null){
			holder.imageView.setImageBitmap(map.get(c.getPic()));
		}else{
			// fetch the picture in the background and cache it by picture
			new Thread(){
				public void run() {
					try {
						Bitmap bitmap = Api.getBitMap(c.getPic());
						// A null result is stored too, and since only a non-null entry counts as a
						// hit, the next getView for this picture starts another fetch.
						map.put(c.getPic(), bitmap);
						Message msg = new Message();
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		return v;
	}

}
