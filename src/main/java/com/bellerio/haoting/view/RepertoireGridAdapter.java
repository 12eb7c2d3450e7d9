/*
 * Supplies a grid with one image cell per Repertoire item, each showing a placeholder background
 * until its bitmap is ready. getView shows a bitmap already stored on the item. Otherwise it
 * starts a worker thread that loads the picture named by the item from "sdcard/haoting/", stores
 * it on the item and posts a message to a Handler made on the calling thread, which then sets the
 * image. The bitmap kept on each item is the only cache this adapter uses.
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
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.util.PhotoUtil;

import java.util.List;

public class RepertoireGridAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;

	private List<Repertoire> mList;
	private Context mContext;


	/**
	 * The list is kept by reference and must not be null, because getCount and getView call it
	 * directly.
	 */
	public RepertoireGridAdapter(Context context ,List list){
		this.mContext=context;
		this.mList=list;
		this.mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

	}

	public void setList(List list) {
		this.mList = list;
	}

	public List<Repertoire> getList() {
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
		RepertoireHolder holder=new RepertoireHolder();
		// A new cell and holder are inflated on every call; convertView is never reused.
		View v=mInflater.inflate(R.layout.repertoire_grid_item, null);
		holder.imageView=(ImageView)v.findViewById(R.id.imageView);
		holder.imageView.setMinimumHeight(500);
		holder.imageView.setBackgroundResource(R.drawable.base_main_img);
		// Created on the thread calling getView, so handleMessage runs there. It reads mList again
		// when the message arrives, so it follows any list installed by setList; a null bitmap
		// clears the image and leaves the placeholder background showing.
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
					// A null load result is stored as well, so the item stays uncached and the
					// next getView for it starts another load. If anything throws, the exception
					// is printed and no message is sent, so the cell keeps its placeholder.
					try {
						if(mList.size()>0){
							bitmap=PhotoUtil.getBitmapByName(mList.get(mPosition).getPic(), "sdcard/haoting/");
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
}
