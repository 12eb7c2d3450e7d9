/*
 * Lists comperes with a name, a description and a picture loaded from local storage. The decoded
 * bitmap is kept on the Compere itself, so later getView calls for that item show it without
 * reading the file again. On a miss a background thread decodes the file named by getPic from
 * sdcard/haoting/ through PhotoUtil and stores it on the item. It then sends an empty message to a
 * Handler that sets the image on the UI thread. The vip image view is looked up but left
 * unchanged.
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
import com.bellerio.haoting.data.pojo.Compere;
import com.bellerio.haoting.util.PhotoUtil;

import java.util.List;

/** adapter
 *
 */
public class CompereListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Compere> 		mList;
	private LayoutInflater mInflater;
	
	public CompereListAdapter(Context c, List<Compere> list) {
		mContext = c;
		mList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setList(List<Compere> l){
		this.mList = l;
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
		final CompereListHolder holder = new CompereListHolder();
		final Compere c = mList.get(position);
		View v;
		v = mInflater.inflate(R.layout.compere_list_item, null);
		
		holder.compereImage = (ImageView) v.findViewById(R.id.compere_image);
		holder.compereVip = (ImageView) v.findViewById(R.id.compere_vip);
		holder.compereName = (TextView) v.findViewById(R.id.compere_name);
		holder.compereContent = (TextView) v.findViewById(R.id.compere_content);
		
		holder.compereName.setText(c.getName());
		holder.compereContent.setText(c.getContent());
		// The placeholder is a background, so an image set later draws over it.
		holder.compereImage.setBackgroundResource(R.drawable.base_main_img);
		// Bound to the UI thread because getView runs there; a null bitmap clears the image and
		// leaves the placeholder background showing.
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				holder.compereImage.setImageBitmap(c.getBitmap());
			}
		};
		
		if(mList.get(position).getBitmap()!=null){
			// A cached bitmap with zero height is not shown, and the placeholder stays instead.
			if(mList.get(position).getBitmap().getHeight() > 0){
				holder.compereImage.setImageBitmap(mList.get(position).getBitmap());
			}else{
				holder.compereImage.setBackgroundResource(R.drawable.base_main_img);
			}
		}else{
			// load the picture from local storage in the background
			new Thread(){
				public void run() {
					try {
						// The row's own item is loaded, even if setList has replaced the list since.
						String fName = c.getPic();
						Bitmap bitmap = null;
						// Without a picture name the item keeps a null bitmap, so the next getView
						// for it starts another load.
						if(fName != null){
							bitmap = PhotoUtil.getBitmapByName(fName, "sdcard/haoting/");
						}
						c.setBitmap(bitmap);
						
						mHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		return v;
	}
	
	public class CompereListHolder {
		
		public ImageView compereImage;
		public ImageView compereVip;
		public TextView compereName;
		public TextView compereContent;
	}

}
