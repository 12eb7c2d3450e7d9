/*
 * Supplies list rows for Repertoire items, each with a title, a line built from the compere string
 * and the item's name, and a picture. getView fills the text at once and sets a placeholder
 * background. It then either shows the bitmap stored on the item, or loads it on a worker thread
 * from "sdcard/haoting/" and leaves the display update to a Handler created on the calling thread.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepertoireListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;

	public List<Repertoire> mList;
	private Context mContext;
	public static Map<Integer, Bitmap> map=new HashMap<Integer, Bitmap>();


	public RepertoireListAdapter(Context context ,List <Repertoire>list){
		this.mContext=context;
		this.mList=list;
		this.mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setList(List <Repertoire> list) {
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
		// The item is captured once here, and the loader thread and the handler both use this
		// object rather than looking the position up again.
		Repertoire s=mList.get(position);
		View v=mInflater.inflate(R.layout.repertoire_list_item, null);
		holder.textView=(TextView)v.findViewById(R.id.sort_name);
		holder.imageView=(ImageView)v.findViewById(R.id.sort_image);
		holder.nameTextView=(TextView)v.findViewById(R.id.name);
		
		// The text is the compere string resource, a colon, then the item name, so a resource
		// value R and a name N give "R:N".
		holder.nameTextView.setText(mContext.getString(R.string.compere)+":"+s.getName());
		holder.textView.setText(s.getTitle());
			holder.imageView.setBackgroundResource(R.drawable.base_main_img);
		
		// Runs on the thread that called getView. It shows s's bitmap only while mList is
		// non-empty. A null bitmap clears the image so the placeholder background shows.
		Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(mList.size()>0){
					holder.imageView.setImageBitmap(s.getBitmap());
				}else{
					holder.imageView.setBackgroundResource(R.drawable.base_main_img);
				}
				
			}
		};
		// A bitmap cached on the item skips the load. Otherwise the thread stores its result on
		// the item, which the handler shows even if setList has replaced the list since.
		if(mList.get(mPosition).getBitmap()!=null){
			holder.imageView.setImageBitmap(mList.get(mPosition).getBitmap());
		}else{
			// load the picture off the UI thread, then refresh through the handler
			new Thread(){
				public void run(){
					Bitmap bitmap=null;
					try {
						// A null picture name skips loading but still stores null, so the item
						// stays uncached and later getView calls retry. An exception is printed
						// and sends no message, leaving the placeholder.
						if(mList.size()>0){
							String fName=s.getPic();
							if(fName!=null){
								bitmap=PhotoUtil.getBitmapByName(fName, "sdcard/haoting/");
							}
							s.setBitmap(bitmap);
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
	 * Caches the three child views of one row while getView fills them; a new holder is made on
	 * each call.
	 */
	public class SortListHolder{
		public TextView textView;
		public ImageView imageView;
		public TextView nameTextView;
	}
}
