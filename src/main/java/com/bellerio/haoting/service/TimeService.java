/*
 * Runs a sleep timer: a background thread counts seconds and, when the stored setting's flag is 1
 * and the count equals the target, sends four end broadcasts and stops counting. A SETTIME
 * broadcast reloads the target and restarts the count from zero. Stopping the service ends the
 * thread and stores flag 0.
 */
package com.bellerio.haoting.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.dao.SettingTimeDao;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Setting;
import com.bellerio.haoting.data.pojo.SettingTime;

import java.util.ArrayList;
import java.util.List;

public class TimeService extends Service implements Runnable {

	public static final String SETTIME = "com.bellerio.haoting.service.TimeService.SETTIME";

	private ServiceReceiver serviceReceiver;

	private SettingDao settingDao;

	private SettingTimeDao settingTimeDao;

	private Setting setting = new Setting();

	private SettingTime settingTime = new SettingTime();

	/**
	 * Seconds since start or since the last SETTIME; changed under the service's lock by both the
	 * counting thread and the receiver.
	 */
	private int count = 0;

	/**
	 * Target in seconds; 216000 is 60 hours, used when no time is set.
	 */
	private int setCount = 0;

	private List<SettingTime> list = null;

	/**
	 * Cleared in onDestroy on the main thread and read by the counting thread.
	 */
	private volatile boolean isRun = true;
	
	private String TAG = "TimeService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		isRun = true;
		serviceReceiver = new ServiceReceiver();
		registerReceiver(serviceReceiver, new IntentFilter(SETTIME));
		settingDao = new SettingDao(this);
		settingTimeDao = new SettingTimeDao(this);
		getList();
		Thread thread = new Thread(this);
		thread.start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Flag 0 is stored so the timer reads as off after the service stops, and the counting
		// thread ends.
		isRun = false;
		unregisterReceiver(serviceReceiver);
		List<Setting> list = new ArrayList<Setting>();
		setting.setFlag(0L);
		list.add(setting);
		settingDao.update(list);
		settingDao.close();
		settingTimeDao.close();
		super.onDestroy();
	}

	public void run() {
		// Counts seconds and sends the end broadcasts once the set time is reached
		while (isRun) {
			try {
				Thread.sleep(1000);
				synchronized (this) {
					count++;
				}
				Log.d(TAG, "time"+count);
				Log.d(TAG, "setCount"+setCount);
				// Equality is tested once per second, so the end broadcasts are sent once and the
				// loop then exits.
				if (setting.getFlag() == 1 && count == setCount) {
					end();
					isRun = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sleeps one second on the receiving thread after reloading, then zeroes the count.
	 */
	public class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getList();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (TimeService.this) {
				count = 0;
			}
		}
	}

	/**
	 * Takes the Setting at index 2 and the first SettingTime, e.g. 1 hour 30 minutes gives 5400
	 * seconds; a zero result falls back to 216000.
	 */
	public void getList() {
		List<Setting> settingList = settingDao.getList();
		if (settingList.size() > 0) {
			setting = settingList.get(2);
		}
		list = settingTimeDao.getList();
		Log.d(TAG, list.size()+"");
		if (list.size() == 0) {
			setCount = 216000;
		} else {
			settingTime = list.get(0);
		}
		// Replaces the value set when the list is empty, using the previous settingTime, which
		// starts as a new SettingTime.
		setCount = settingTime.getHours() * 60 * 60 + settingTime.getMins() * 60;
		Log.d(TAG, settingTime.getHours()+":Hours");
		Log.d(TAG, settingTime.getMins()+":Mins");
		Log.d(TAG, setCount+"");
		if (setCount == 0) {
			setCount = 216000;
		}
	}

	private void end() {
		Intent i = new Intent(BroadData.FirstEndReceiver);
		sendBroadcast(i);
		Intent i2 = new Intent(BroadData.SecondEndReceiver);
		sendBroadcast(i2);
		Intent i3 = new Intent(BroadData.ThirdEndReceiver);
		sendBroadcast(i3);
		Intent i4 = new Intent(BroadData.BaseFinish);
		sendBroadcast(i4);		
	}
}
