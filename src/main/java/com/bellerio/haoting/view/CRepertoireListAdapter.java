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

/** 全部节目
 *
 */
public class CRepertoireListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	public List<Repertoire> mList;
	private LayoutInflater mInflater;
	public static Map<Integer,Bitmap> map = new HashMap<Integer, Bitmap>();
	
	public CRepertoireListAdapter(Context c, List<Repertoire> l) {
		mContext = c;
		this.mList = l;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setList(List<Repertoire> l){
		this.mList = l;
	}
	
	public List getList(){
		return this.mList;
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
		final SortListHolder holder = new SortListHolder();
		final Repertoire s = mList.get(position);
		View v;
		v = mInflater.inflate(R.layout.repertoire_list_item, null);
		
		holder.textView = (TextView) v.findViewById(R.id.sort_name);
		holder.imageView = (ImageView) v.findViewById(R.id.sort_image);
		
		holder.textView.setText(s.getTitle());
		holder.imageView.setBackgroundResource(R.drawable.base_main_img);
		// The Handler is built on the thread calling getView, which is the UI thread, so
		// handleMessage may touch the row's views. It shows whatever bitmap the row's item now holds,
		// or the placeholder if the list has been emptied.
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(mList.size() > 0){
					holder.imageView.setImageBitmap(s.getBitmap());
				}else{
					holder.imageView.setBackgroundResource(R.drawable.base_main_img);
				}
			}
		};
		
		// A bitmap cached on the item skips loading. While it is null, every redraw of the row
		// starts another load thread.
		if(mList.get(position).getBitmap()!=null){
			holder.imageView.setImageBitmap(mList.get(position).getBitmap());
		}else{
			// load the cover image from local storage in the background
			new Thread(){
				public void run() {
					try {
						// The row's own item is loaded, even if setList has swapped the list since
						// the row was drawn.
						if(mList.size() > 0){
							String fName = s.getPic();
							Bitmap bitmap = null;
							if(fName != null){
								bitmap = PhotoUtil.getBitmapByName(fName, "sdcard/haoting/");
							}
							
							// The result is stored even when null, so a missing picture is retried
							// on the next getView.
							s.setBitmap(bitmap);
						}
						// The message is sent even when nothing was loaded, so the handler runs
						// once per finished load.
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
	
	public class SortListHolder {
		
		public ImageView imageView;
		public TextView textView;
	}

}
