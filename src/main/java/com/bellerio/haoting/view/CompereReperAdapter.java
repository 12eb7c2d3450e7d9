/*
 * Lists a compere's programmes with a title and a cover image. Each Repertoire holds its own
 * decoded bitmap, and getView shows it when present. Otherwise getView starts a thread that
 * decodes the file named by getPic from sdcard/haoting/, stores it on the item and tells a
 * UI-thread Handler to show it. setList also publishes the new list to BaseData.compereReperList,
 * so that shared field and this adapter refer to the same list object.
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
import android.widget.TextView;

import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.util.PhotoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 主持人节目单
  *
  */
public class CompereReperAdapter extends BaseAdapter {
	
	private Context mContext = null;
	public List<Repertoire> mList;
	private LayoutInflater mInflater;
	public static Map<Integer,Bitmap> map = new HashMap<Integer, Bitmap>();
	
	public CompereReperAdapter(Context c, List<Repertoire> l) {
		mContext = c;
		mList = l;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * After this call both fields point at one list, so changes to its contents made through
	 * either one show in the other.
	 */
	public void setList(List<Repertoire> l){
		mList = l;
		BaseData.compereReperList = mList;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made through it change what the adapter
	 * shows.
	 */
	public List getList(){
		return mList;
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
		final Holder holder = new Holder();
		final Repertoire s = mList.get(position);
		View v;
		v = mInflater.inflate(R.layout.compere_reper_list_item, null);
		
		holder.textView = (TextView) v.findViewById(R.id.sort_name);
		holder.imageView = (ImageView) v.findViewById(R.id.sort_image);
		
		holder.textView.setText(s.getTitle());
		holder.imageView.setBackgroundResource(R.drawable.base_main_img);
		
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Checks the adapter's current list, not the item: if the list is empty by the
				// time the load ends, the placeholder background is set instead of the image.
				if(mList.size() > 0){
					holder.imageView.setImageBitmap(s.getBitmap());
				}else{
					holder.imageView.setBackgroundResource(R.drawable.base_main_img);
				}
			}
		};
		
		if(mList.get(position).getBitmap()!=null){
			holder.imageView.setImageBitmap(mList.get(position).getBitmap());
		}else{
			// load the cover image from local storage in the background
			new Thread(){
				public void run() {
					try {
						// The list may have been replaced or emptied since the row was drawn; the
						// row's own item is loaded.
						if(mList.size() > 0){
							String fName = s.getPic();
							Bitmap bitmap = null;
							
							// A null name leaves the bitmap null, so the item stays unloaded and
							// the next getView starts another load.
							if(fName != null){
								bitmap = PhotoUtil.getBitmapByName(fName, "sdcard/haoting/");
							} 
							s.setBitmap(bitmap);
						}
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
	
	public class Holder {
		
		public ImageView imageView;
		public TextView textView;
	}

}
