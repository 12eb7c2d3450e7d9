/*
 * Supplies list rows for Sort items, each showing the item's name and a picture. getView shows a
 * bitmap already stored on the item, or a placeholder background if that bitmap's height is not
 * positive. Otherwise it loads the picture from "sdcard/haoting/" on a worker thread and stores it
 * on the item. It then posts to a Handler created on the calling thread, which sets the image.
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
import com.bellerio.haoting.data.pojo.Sort;
import com.bellerio.haoting.util.PhotoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;

	public List<Sort> mList;
	private Context mContext;
	public static Map<Integer, Bitmap> map=new HashMap<Integer, Bitmap>();


	public SortListAdapter(Context context ,List<Sort> list){
		this.mContext=context;
		this.mList=list;
		this.mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setList(List<Sort> list) {
		this.mList = list;
	}

	public List  getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int mPosition=position;
		SortListHolder holder=new SortListHolder();
		Sort s=mList.get(position);
		View v=mInflater.inflate(R.layout.sort_list_item, null);
		holder.sortName=(TextView)v.findViewById(R.id.sort_name);
		holder.sortImg=(ImageView)v.findViewById(R.id.sort_image);
		holder.sortName.setText(s.getName());
		// Sets whatever bitmap mList holds at this position when the message arrives, with no
		// empty-list check; a null bitmap clears the image.
		Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
					holder.sortImg.setImageBitmap(mList.get(mPosition).getBitmap());
			}
		};
		if(mList.get(mPosition).getBitmap()!=null){
			// A stored bitmap with a height of 0 or less is not shown, and the row gets the
			// placeholder background instead.
			if(mList.get(mPosition).getBitmap().getHeight()>0){
				holder.sortImg.setImageBitmap(mList.get(mPosition).getBitmap());
			}else{
				holder.sortImg.setBackgroundResource(R.drawable.base_main_img);
			}
		}else{
			// load the picture off the UI thread, then refresh through the handler
			new Thread(){
				public void run(){
					Bitmap bitmap=null;
					try {
						// The thread reads this position without a size check. A missing picture
						// name stores null, so the item stays uncached and later calls start
						// another load. An exception is printed and sends no message.
						String fName=mList.get(mPosition).getPic();
						if(fName!=null){
							bitmap=PhotoUtil.getBitmapByName(fName, "sdcard/haoting/");
						}
						mList.get(mPosition).setBitmap(bitmap);
						mHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		return v;
	}
	/**
	 * Caches the name and image views of one row while getView fills them; a new holder is made on
	 * each call.
	 */
	public class SortListHolder{
		public TextView sortName;
		public ImageView sortImg;
	}
}
