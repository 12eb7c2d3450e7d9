/*
 * Lists locally stored programmes, each row with a title, a cover image, an ok button and a delete
 * button. Covers are cached on each Repertoire: a present bitmap is shown at once, otherwise a
 * thread decodes the file from sdcard/haoting/ and a UI-thread Handler shows it. The buttons do
 * not change the list themselves. Each one sends a broadcast carrying the row position, and
 * whatever receives BroadData.OkReceiver or BroadData.DeleteReceiver acts on it.
 */
package com.bellerio.haoting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.util.PhotoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 本地节目单adapter
  *
  */
public class LRepertoireListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	public List<Repertoire> mList;
	private LayoutInflater mInflater;
	public static Map<Integer,Bitmap> map = new HashMap<Integer, Bitmap>();
	
	public LRepertoireListAdapter(Context c, List<Repertoire> l) {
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
		v = mInflater.inflate(R.layout.repertoire_list_item_local, null);
		
		holder.textView = (TextView) v.findViewById(R.id.sort_name);
		holder.imageView = (ImageView) v.findViewById(R.id.sort_image);
		holder.deleteBtn = (ImageButton)v.findViewById(R.id.reper_delete);
		holder.okBtn = (ImageButton)v.findViewById(R.id.item_ok);
		holder.textView.setText(s.getTitle());
		holder.imageView.setBackgroundResource(R.drawable.base_main_img);
		holder.okBtn.setBackgroundResource(R.drawable.reper_list_item_ok);
		// Alpha 0 makes the button's own background fully transparent, so only the deletedown
		// image shows.
		holder.deleteBtn.getBackground().setAlpha(0);
		holder.deleteBtn.setImageResource(R.drawable.deletedown);
		
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Reads the current list, which setList may have replaced; an empty list leaves
				// the placeholder background.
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
						// The row's own item is loaded and shown, even if setList has replaced the
						// list since the row was drawn.
						if(mList.size() > 0){
							String fName = s.getPic();
							Bitmap bitmap = null;
							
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
		// position is the index when this row was drawn; after items are removed, rows drawn
		// earlier carry that old index until they are rebuilt.
		holder.okBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A plain broadcast whose only extra is the row index under the key "position".
				Intent i = new Intent(BroadData.OkReceiver);
				i.putExtra("position", position);
				mContext.sendBroadcast(i);
			}
		});
		
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Same shape as the ok broadcast but with a different action, so a receiver tells
				// the two apart by action alone.
				Intent i = new Intent(BroadData.DeleteReceiver);
				i.putExtra("position", position);
				mContext.sendBroadcast(i);
			}
		});
		
		return v;
	}
	
	public class SortListHolder {
		
		public ImageView imageView;
		public TextView textView;
		public ImageButton deleteBtn;
		public ImageButton okBtn;
	}

}
