/*
 * Supplies the rows of a settings list, each with an icon, a title, a description and a check box.
 * Text and icons come from parallel arrays of resource ids. The checked state is read from, and
 * written back to, the Setting object at the same index in mList. Checking the third row also
 * opens the time settings screen.
 */
package com.bellerio.haoting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerio.haoting.ActivityManager;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.pojo.Setting;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Setting> mList=null;
	private int[] mTitles;
	private int[] mContents;
	private int[] mIcons;


	/**
	 * The row count comes from titles, so contents, icons and list must each have at least
	 * titles.length entries, or getView fails with an index error.
	 */
	public SettingAdapter(Context context,int[] icons,int[] titles ,int[] contents,List<Setting> list){
		this.mContext=context;
		this.mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mIcons=icons;
		this.mTitles=titles;
		this.mContents=contents;
		this.mList=list;
	}
	public void setList(List<Setting> list) {
		this.mList = list;
	}
	@Override
	public int getCount() {
		return mTitles.length;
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
		View v=mInflater.inflate(R.layout.setting_list_item, null);
		holder.itemTitle=(TextView)v.findViewById(R.id.item_title);
		holder.itemContent=(TextView)v.findViewById(R.id.item_conent);
		holder.itemCheck=(CheckBox)v.findViewById(R.id.item_check);
		holder.itemIcon=(ImageView)v.findViewById(R.id.item_icon);
		
		holder.itemTitle.setText(mTitles[mPosition]);
		holder.itemContent.setText(mContents[mPosition]);
		holder.itemIcon.setBackgroundResource(mIcons[mPosition]);
		// Only flag 1 ticks the box; any other value leaves the newly inflated box in its layout
		// default. The listener is attached after this step, so this first setChecked does not
		// fire it and does not open the time screen.
		if(mList.get(mPosition).getFlag()==1){
			holder.itemCheck.setChecked(true);
			
		}
		holder.itemCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is written to whichever list mList holds at click time: 1 when the box
				// is checked, 0 when it is cleared.
				if(isChecked){
					mList.get(mPosition).setFlag(1);
					switch (mPosition) {
					case 2:
						// the third item opens the time setting screen
						ActivityManager.toSettingTimeActivity(mContext);
						break;

					default:
						break;
					}
					
				}else{
					mList.get(mPosition).setFlag(0);
				}
				
			}
		});
		return v;
	}
	public class Holder{
		public TextView itemTitle;
		public TextView itemContent;
		public ImageView itemIcon;
		public CheckBox itemCheck;
	}
}
