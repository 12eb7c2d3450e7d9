/*
 * Shows the contact screen as a list with no dividers. onCreate hands four parallel resource-id
 * arrays to CallusAdapter, and both navigation buttons close the activity.
 */
package com.bellerio.haoting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bellerio.haoting.R;
import com.bellerio.haoting.view.CallusAdapter;
import com.bellerio.haoting.view.Navigation;

/**
 * 联系我们页面
 * CallUsActivity
 *
 */
public class CallUsActivity extends Activity implements View.OnClickListener {
	private Navigation navigation;// 导航
	private ListView listView;
	private CallusAdapter callusAdapter;// listview 适配器
	protected ImageButton backImageButton, homeImageButton;
	// listview的图片
	private int images[] = { R.drawable.qq, R.drawable.mail,
			R.drawable.microblog };
	// listview的 标题
	private int[] titles = { R.string.menu_callus_qq,
			R.string.menu_callus_email, R.string.menu_callus_weibo };
	/**
	 * Each of the four arrays holds three entries in the same contact order. An entry added to one
	 * array belongs in all four at the same index.
	 */
	private int contents[] = { R.string.menu_callus_qq_content,
			R.string.menu_callus_email_content,
			R.string.menu_callus_weibo_content };
	private int contents2[] = { R.string.menu_callus_qq_content2,
			R.string.menu_callus_email_content2,
			R.string.menu_callus_weibo_content2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callus);
		navigation = (Navigation) findViewById(R.id.navigation);
		navigation.setTitle(getString(R.string.menu_callus));
		listView = (ListView) findViewById(R.id.listview);
		callusAdapter = new CallusAdapter(this, images, titles, contents,
				contents2);
		// A divider height of 0 removes the lines between rows.
		listView.setDividerHeight(0);
		listView.setAdapter(callusAdapter);
		backImageButton = navigation.getBackButton();
		homeImageButton = navigation.getHomeButton();
		backImageButton.setOnClickListener(this);
		homeImageButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back and home both just close this screen.
		finish();
	}
}
