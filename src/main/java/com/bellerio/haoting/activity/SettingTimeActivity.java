/*
 * Lets the user pick an hour (0–23) and a minute (0–59) on two cyclic wheels, preset from the
 * first stored SettingTime row, which is seeded as 1:00 on first run. The sure and back buttons
 * store the wheel values and set the time row's flag in SettingActivity.settingList to 1. Cancel
 * sets that flag to 0 and leaves the stored time unchanged. Every click then saves the settings
 * list, broadcasts TimeService.SETTIME and finishes; a BroadData.SecondEndReceiver broadcast also
 * finishes the screen.
 */
package com.bellerio.haoting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.dao.SettingTimeDao;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.SettingTime;
import com.bellerio.haoting.service.TimeService;
import com.bellerio.haoting.view.Navigation;
import com.bellerio.haoting.view.NumericWheelAdapter;
import com.bellerio.haoting.view.OnWheelChangedListener;
import com.bellerio.haoting.view.OnWheelScrollListener;
import com.bellerio.haoting.view.WheelView;

import java.util.List;

public class SettingTimeActivity extends Activity implements View.OnClickListener {
	private ImageButton backImageButton;
	private Navigation navigation;
	private WheelView hours;
	private WheelView mins;
	private ImageButton sureImageButton;
	private ImageButton cancelImageButton;
	private SettingTimeDao settingTimeDao;
	private SettingDao settingDao;
	private boolean timeChanged = false;
	private boolean timeScrolled = false;
	/**
	 * Starts true and is cleared only by the cancel button; while true, a click stores the wheel
	 * time. The screen finishes right after, so the value is never reset.
	 */
	private boolean isCancel = true;
	/**
	 * Holds the id of the stored row, so settingTimeDao.update rewrites that row instead of adding
	 * one.
	 */
	private SettingTime settingTime = new SettingTime();
	protected EndReceiver endReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_layout);

		navigation = (Navigation) findViewById(R.id.navigation);
		navigation.setTitle(getString(R.string.menu_time));
		backImageButton = navigation.getBackButton();
		sureImageButton = (ImageButton) findViewById(R.id.setting_time_sure);
		cancelImageButton = (ImageButton) findViewById(R.id.setting_time_cancel);
		backImageButton.setOnClickListener(this);
		sureImageButton.setOnClickListener(this);
		cancelImageButton.setOnClickListener(this);

		hours = (WheelView) findViewById(R.id.hour);
		// The ranges start at 0, so a wheel's item index equals its value, and onClick reads
		// getCurrentItem directly as the hour or minute. The minute format pads, so 5 shows as
		// "05".
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setLabel(getString(R.string.hour));
		hours.setCyclic(true);

		mins = (WheelView) findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getString(R.string.min));
		mins.setCyclic(true);

		settingTimeDao = new SettingTimeDao(this);
		List<SettingTime> list = settingTimeDao.getList();
		// On first run, 1:00 is seeded and a row is saved; the seed takes the row's id, so that
		// later update calls change that row.
		if (list.size() == 0) {
			settingTime.setHours(1);
			settingTime.setMins(0);
			settingTimeDao.save(settingTime);
			settingTime.setId(settingTimeDao.getList().get(0).getId());
		} else {
			// Only the first stored row is used; the list is queried a second time here.
			settingTime = settingTimeDao.getList().get(0);
		}

		hours.setCurrentItem(settingTime.getHours());
		mins.setCurrentItem(settingTime.getMins());

		hours.setLabel(getString(R.string.hour));
		mins.setLabel(getString(R.string.min));
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		hours.addChangingListener(listener);
		mins.addChangingListener(listener);

		// 滚动监听
		OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
			// timeScrolled is true while either wheel is moving.
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				timeChanged = false;
			}
		};
		hours.addScrollingListener(scrolledListener);
		mins.addScrollingListener(scrolledListener);

		endReceiver = new EndReceiver();
		registerReceiver(endReceiver, new IntentFilter(
				BroadData.SecondEndReceiver));
	}

	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheel.setLabel(newValue + label);
			}
		});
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
		settingTimeDao.close();
		unregisterReceiver(endReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A new DAO is opened on each click and closed before finish.
		settingDao = new SettingDao(this);
		// SettingActivity.settingList must hold at least three rows, or get(2) throws.
		if (v.getId() == R.id.setting_time_cancel) {
			isCancel = false;
			SettingActivity.settingList.get(2).setFlag(0);
		}
		// Example: sure or back with the wheels at 7 and 30 stores 7:30 in the row and sets the
		// time flag to 1.
		if (isCancel) {
			settingTime.setHours(hours.getCurrentItem());
			settingTime.setMins(mins.getCurrentItem());
			settingTimeDao.update(settingTime);
			SettingActivity.settingList.get(2).setFlag(1);
		}
		settingDao.update(SettingActivity.settingList);
		settingDao.close();
		// Sent after both updates, whether the choice was saved or cancelled.
		Intent intent = new Intent(TimeService.SETTIME);
		sendBroadcast(intent);
		finish();
	}
}
