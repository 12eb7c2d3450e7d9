/*
 * Shows a static about screen: onCreate loads the layout, sets the title on the shared navigation
 * bar, and sends clicks on both its back and home buttons to this activity's onClick.
 */
package com.bellerio.haoting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bellerio.haoting.R;
import com.bellerio.haoting.view.Navigation;

/**
 * 关于页面
 * AboutActivity
 *
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	private Navigation navigation;// 导航
	protected ImageButton backImageButton, homeImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		navigation = (Navigation) findViewById(R.id.navigation);
		navigation.setTitle(getString(R.string.menu_about));
		backImageButton = navigation.getBackButton();
		homeImageButton = navigation.getHomeButton();
		backImageButton.setOnClickListener(this);
		homeImageButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back and home both land here, so home acts like back and only closes this screen.
		finish();
	}
}
