/*
 * Supplies list rows for Repertoire items that show only the title and a picture. Each getView
 * inflates a new row with a placeholder background. It then sets the bitmap stored on the item,
 * or, when there is none, loads it on a worker thread from "sdcard/haoting/", stores it on the
 * item and posts to a Handler on the calling thread to show it.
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
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.util.PhotoUtil;

import java.util.List;

public class SortReperAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;

	private List<Repertoire> mList;
	private Context mContext;


	public SortReperAdapter(Context context ,List list){
		this.mContext=context;
		this.mList=list;
		this.mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setList(List list) {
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
		Holder holder=new Holder();
		// s is used only for the title. The image steps look the item up again through mList and
		// mPosition, so they follow a list installed by setList.
		Repertoire s=mList.get(position);
		View v=mInflater.inflate(R.layout.sort_reper_list_item, null);
		holder.textView=(TextView)v.findViewById(R.id.sort_name);
		holder.imageView=(ImageView)v.findViewById(R.id.sort_image);
		holder.textView.setText(s.getTitle());
			holder.imageView.setBackgroundResource(R.drawable.base_main_img);
		
		// Runs on the thread that called getView. With an empty list it sets the placeholder
		// again; otherwise a null stored bitmap clears the image and leaves the background
		// showing.
		Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if(mList.size()>0){
					holder.imageView.setImageBitmap(mList.get(mPosition).getBitmap());
				}else{
					holder.imageView.setBackgroundResource(R.drawable.base_main_img);
				}
			}
		};
		if(mList.get(mPosition).getBitmap()!=null){
			holder.imageView.setImageBitmap(mList.get(mPosition).getBitmap());
		}else{
			// load the picture off the UI thread, then refresh through the handler
			new Thread(){
				public void run(){
					Bitmap bitmap=null;
					try {
						// An empty list skips loading but still sends the message. A null picture
						// name stores null, so later calls load again. An exception is printed and
						// sends nothing.
						if(mList.size()>0){
							String fName=mList.get(mPosition).getPic();
							if(fName!=null){
								bitmap=PhotoUtil.getBitmapByName(fName, "sdcard/haoting/");
							}
							mList.get(mPosition).setBitmap(bitmap);
						}
						Message msg=new Message();
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		return v;
	}
	/**
	 * Caches the title and image views of one row; a new holder is made on each getView call.
	 */
	public class Holder{
		public TextView textView;
		public ImageView imageView;
	}
}
