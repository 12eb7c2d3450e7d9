/*
 * Provides a title bar with back and home buttons, built by inflating the navigation layout into
 * this LinearLayout. Clicks on both buttons reach onClick, which clears
 * NotificationUtil.isNotification. For home only, it then sends three end broadcasts in a fixed
 * order. Callers set the text through setTitle and can attach their own listeners through the
 * button getters.
 */
package com.bellerio.haoting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.util.NotificationUtil;

import java.util.Map;

public class Navigation extends LinearLayout implements View.OnClickListener {
	
	private Context mContext;
	private ImageButton homeBtn;
	private TextView titleTextView;
	private ImageButton backBtn;
	
	private Map<Integer,String> mMap;
	public void setTitle(String mTitle){
		this.titleTextView.setText(mTitle);
	}
	
	
	public Navigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// Inflated with a null parent and then added through addView, so the inflated root's
		// layout parameters are not taken from this view.
		View view = LayoutInflater.from(context).inflate(R.layout.navigation, null);
		
		homeBtn = (ImageButton)view.findViewById(R.id.home);
		backBtn = (ImageButton) view.findViewById(R.id.back); 
		titleTextView = (TextView) view.findViewById(R.id.title);
		// This listener is a default. A caller that fetches backBtn through getBackButton and
		// sets its own listener replaces it.
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		// Alpha 0 hides the button background so only the image set next shows.
		homeBtn.getBackground().setAlpha(0);
		homeBtn.setImageResource(R.drawable.homedown); 
		backBtn.getBackground().setAlpha(0);
		backBtn.setImageResource(R.drawable.backdown);
		this.addView(view);
	}
	
	public ImageButton getBackButton() {
		return backBtn; 
	}

	public ImageButton getHomeButton() {
		return homeBtn;
	}
	
	
	public void onClick(View v) {
		// Cleared on every click, back included, before the id is checked.
		NotificationUtil.isNotification = false;
		switch(v.getId()){
			// Back has no case, so its default listener only clears the flag.
			case R.id.home: 
				firstEnd(); 
				secondEnd();
				thirdEnd();
				break;
		}
		
	}

	
	/**
	 * Each end method sends one broadcast through the view's context, with a fixed action and no
	 * extras.
	 */
	private void  firstEnd(){
		Intent i = new Intent(BroadData.FirstEndReceiver);
		mContext.sendBroadcast(i);
	}
	
	private void  secondEnd(){
		Intent i = new Intent(BroadData.SecondEndReceiver);
		mContext.sendBroadcast(i);
	}
	
	private void  thirdEnd(){
		Intent i = new Intent(BroadData.ThirdEndReceiver);
		mContext.sendBroadcast(i);
	}
	
	
	/**
	 * Its onReceive does nothing.
	 */
	public class FirstReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		}
 		
	}
}
