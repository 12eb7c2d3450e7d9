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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 主持人grid adapter
  *
  */
public class CompereGridAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private LayoutInflater mInflater;
	private List mList;
	/**
	 * This static map is shared by every instance and keyed by row position, not by compere. A
	 * cached entry is shown for whatever item later sits at that position, even after setList.
	 */
	public static Map<Integer,Bitmap> map = new HashMap<Integer, Bitmap>();
	
	public CompereGridAdapter(Context c,List list) {
		mContext = c;
		mList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	
	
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
		
		// The Handler runs on the UI thread that built it. If the fetch stored null,
		// setImageBitmap(null) clears the image and the placeholder background shows.
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				holder.imageView.setImageBitmap(map.get(position));
			}
		};
		
		// A non-null entry skips the network fetch. A null entry fetches again on every redraw.
		if(map.get(position)!=null){
			holder.imageView.setImageBitmap(map.get(position));
		}else{
			// fetch the picture in the background and cache it by position
			new Thread(){
				public void run() {
					try {
						Bitmap bitmap = Api.getBitMap(c.getPic());
						map.put(position, bitmap);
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
