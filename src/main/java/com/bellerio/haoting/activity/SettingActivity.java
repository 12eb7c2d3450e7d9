/*
 * Lists three fixed setting rows, built from parallel resource arrays together with the static
 * settingList that other screens load and change. Leaving the screen, by back button or by the
 * BroadData.FirstEndReceiver broadcast, triggers onDestroy. onDestroy writes settingList back
 * through SettingDao, closes it and broadcasts TimeService.SETTIME.
 */
package com.bellerio.haoting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Setting;
import com.bellerio.haoting.service.TimeService;
import com.bellerio.haoting.view.Navigation;
import com.bellerio.haoting.view.SettingAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener {

	/**
	 * icons, titles and contents are indexed together, so they must keep the same length and
	 * order. Index 2 is the time row, whose flag SettingTimeActivity changes.
	 */
	public static final int[] icons = { R.drawable.set_icon_wifi,
			R.drawable.set_icon_down, R.drawable.setting_icon_time };

	public static final int[] titles = { R.string.setting_wifi,
			R.string.setting_down, R.string.setting_time };

	public static final int[] contents = { R.string.setting_wifi_content,
			R.string.setting_down_content, R.string.setting_time_content };

	/**
	 * Static and shared across activities; the adapter receives this list reference at creation
	 * and again on restart.
	 */
	public static List<Setting> settingList = new ArrayList<Setting>();
	
	public static String SETTIME = "com.bellerio.haoting.activity.SettingActivity";

	protected ImageButton backImageButton;
	protected ImageButton homeImageButton;
	private Navigation navigation;
	private ListView listView;
	private SettingAdapter settingAdapter;

	protected EndReceiver endReceiver;
	
	private SettingDao settingDao;
	
	private String TAG="SettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		listView = (ListView) findViewById(R.id.settingListView);
		settingAdapter = new SettingAdapter(this, icons, titles, contents,
				settingList);
		listView.setDividerHeight(0);
		listView.setAdapter(settingAdapter);
		settingDao = new SettingDao(this);

		navigation = (Navigation) findViewById(R.id.navigation);
		navigation.setTitle(getString(R.string.setting));
		backImageButton = navigation.getBackButton();
		homeImageButton = navigation.getHomeButton();
		backImageButton.setOnClickListener(this);
		endReceiver = new EndReceiver();
		registerReceiver(endReceiver, new IntentFilter(
				BroadData.FirstEndReceiver));
	}

	/**
	 * Any broadcast on the registered action finishes this activity.
	 */
	public class EndReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterReceiver(endReceiver);
		// This runs on every destroy, so the settings rows are written back and the DAO closed
		// before the broadcast goes out.
		settingDao.update(settingList);
		settingDao.close();
		Intent intent = new Intent(TimeService.SETTIME);
		sendBroadcast(intent);
		super.onDestroy();
	}

	/**
	 * Only the back button is given this listener, so any click here finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onRestart() {
		// Re-hands the static list to the adapter and refreshes it, so flag changes made on other
		// screens, such as the time row, appear on return.
		settingAdapter.setList(settingList);
		settingAdapter.notifyDataSetChanged();
		super.onRestart();
	}
}
