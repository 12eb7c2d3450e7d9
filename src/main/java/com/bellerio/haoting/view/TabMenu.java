/*
 * Builds a popup menu of four image buttons that all report clicks to the one listener passed in,
 * which has to tell them apart by the clicked view. The popup spans the full width, takes its
 * content's height, and uses the given background color and animation style.
 */
package com.bellerio.haoting.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bellerio.haoting.R;

public class TabMenu extends PopupWindow {
	private LayoutInflater mInflater;
	private ImageButton img1,img2,img3,img4;

	public TabMenu(Context context,View.OnClickListener titleClick,int colorBgTabMenu,int aniTabMenu ) {
		super(context);
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v=mInflater.inflate(R.layout.tab_menu, null);
		img1=(ImageButton)v.findViewById(R.id.menu_img01);
		img2=(ImageButton)v.findViewById(R.id.menu_img02);
		img3=(ImageButton)v.findViewById(R.id.menu_img03);
		img4=(ImageButton)v.findViewById(R.id.menu_img04);
		img1.setOnClickListener(titleClick);
		img2.setOnClickListener(titleClick);
		img3.setOnClickListener(titleClick);
		img4.setOnClickListener(titleClick);
		this.setContentView(v);
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// colorBgTabMenu is a color value given to ColorDrawable, not a resource id. Focusable
		// lets the popup take focus and key input while it is shown.
		this.setBackgroundDrawable(new ColorDrawable(colorBgTabMenu));
		this.setAnimationStyle(aniTabMenu);		
		this.setFocusable(true);
	}

}
