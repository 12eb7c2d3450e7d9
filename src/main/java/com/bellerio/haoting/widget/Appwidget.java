/*
 * Switches the home-screen widget between a closed layout with one power button and an open player
 * layout with close, enlarge, play/pause and next buttons. Each button fires a broadcast carrying
 * one of the action strings below, and onReceive dispatches on that action. State is kept in
 * static BaseData fields (openFlag, clickFlag, mPosition, curRepertoireList), playback goes
 * through MediaUtil and the media service, and the widget is then redrawn. Power checks
 * connectivity first, loads data, and only then starts the service, shows the open layout and
 * posts a notification.
 */
package com.bellerio.haoting.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bellerio.haoting.R;
import com.bellerio.haoting.activity.IsNetworkActivity;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.service.CustomMediaService;
import com.bellerio.haoting.util.MediaUtil;
import com.bellerio.haoting.util.NotificationUtil;
import com.bellerio.haoting.util.PhotoUtil;

/**
 * 
 * @description: 小挂件
 * 
 */
public class Appwidget extends AppWidgetProvider {

	/**
	 * Each action is set on a PendingIntent in changewidget or changewidget2 and matched again in
	 * onReceive, so renaming one changes both sides.
	 */
	public static final String power = "com.bellerio.widget.Appwidget.power";
	public static final String close = "com.bellerio.widget.Appwidget.close";
	public static final String big = "com.bellerio.widget.Appwidget.big";
	public static final String start = "com.bellerio.widget.Appwidget.start";
	public static final String next = "com.bellerio.widget.Appwidget.next";

	protected static boolean flag = true;
	/**
	 * Used by changewidget and rebuilt on every call.
	 */
	private AppWidgetManager mAppWidgetManager;
	private ComponentName mComponentName;
	private RemoteViews myRemoteViews;

	/**
	 * Used by changewidget2, where the manager and component are created on the first call and
	 * reused.
	 */
	private AppWidgetManager appWidgetManager;
	private ComponentName componentName;
	private RemoteViews remoteViews;

	// 此处调用一次appwidget

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// openFlag chooses the layout to redraw on a system update: the open player with the
		// current play state, or the closed layout.
		if (BaseData.openFlag) {
			changewidget2(context, BaseData.clickFlag);
		} else {
			changewidget(context, true);
		}
	}

	// 事件监听
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Appwidget.power)) {
			isNetwork(context);
		} else if (intent.getAction().equals(Appwidget.close)) {
			// Close resets to the closed layout, broadcasts BaseFinish, stops the media service
			// and cancels the notification only if one exists.
			changewidget(context, true);
			Intent intent2 = new Intent(BroadData.BaseFinish);
			context.sendBroadcast(intent2);

			context.stopService(new Intent(context, CustomMediaService.class));

			if (NotificationUtil.notification != null) {
				NotificationUtil.cancelNotification();
			}
		} else if (intent.getAction().equals(Appwidget.big)) {
			Intent intent2 = new Intent();
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setClass(context, MainActivity.class);
			context.startActivity(intent2);
		} else if (intent.getAction().equals(Appwidget.start)) {
			// The play state is toggled before the redraw so the layout matches the new state.
			BaseData.clickFlag = !BaseData.clickFlag;
			changewidget2(context, BaseData.clickFlag);
			MediaUtil.plays(context, 1);
		} else if (intent.getAction().equals(Appwidget.next)) {
			// Advances the position and restarts playback first, then forces clickFlag true so the
			// redraw shows the playing layout.
			resetMediaService(context);

			BaseData.clickFlag = true;
			changewidget2(context, BaseData.clickFlag);
		} else if (intent.getAction().equals(BroadData.WidgetBroad)) {
			changewidget2(context, BaseData.clickFlag);
		} else if (intent.getAction().equals(BroadData.BaseFinish)) {
			changewidget(context, true);
		}
		// Passes standard widget broadcasts such as updates on, which is how onUpdate gets called.
		super.onReceive(context, intent);
	}

	/**
	 * 更新桌面小部件 打开前
	 */
	private void changewidget(Context context, boolean flag) {
		Intent intent = new Intent();
		intent.setAction(power);
		// Every PendingIntent here uses request code 0 and flags 0; they stay distinct only
		// because their actions differ.
		PendingIntent intent2 = PendingIntent.getBroadcast(context, 0, intent,
				0);

		// isNetwork passes false to show the second start layout while loading, and true to fall
		// back if loading fails.
		if (flag) {
			myRemoteViews = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_start);
		} else {
			myRemoteViews = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_start2);
		}

		myRemoteViews.setOnClickPendingIntent(R.id.widget_power, intent2);

		mComponentName = new ComponentName(context, Appwidget.class);
		mAppWidgetManager = AppWidgetManager.getInstance(context);
		// Updating by ComponentName replaces the views on every placed instance of this widget.
		mAppWidgetManager.updateAppWidget(mComponentName, myRemoteViews);
	}

	/**
	 * 更新桌面小部件 打开后
	 */
	private void changewidget2(Context context, boolean flag) {
		Intent intent_close = new Intent();
		intent_close.setAction(close);
		PendingIntent pendingintent_close = PendingIntent.getBroadcast(context,
				0, intent_close, 0);

		Intent intent_widget_big = new Intent();
		intent_widget_big.setAction(big);
		PendingIntent pendingintent_big = PendingIntent.getBroadcast(context,
				0, intent_widget_big, 0);

		Intent intent_widget_start = new Intent();
		intent_widget_start.setAction(start);
		PendingIntent pendingintent_start = PendingIntent.getBroadcast(context,
				0, intent_widget_start, 0);

		Intent intent_widget_next = new Intent();
		intent_widget_next.setAction(next);
		PendingIntent pendingintent_next = PendingIntent.getBroadcast(context,
				0, intent_widget_next, 0);

		// flag follows BaseData.clickFlag: true selects the run_stop layout, false the run layout.
		if (flag) {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_run_stop);
		} else {
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_run);
		}

		remoteViews.setOnClickPendingIntent(R.id.widget_close,
				pendingintent_close);

		// The enlarge button and the cover icon both open MainActivity.
		remoteViews.setOnClickPendingIntent(R.id.widget_big, pendingintent_big);
		remoteViews.setOnClickPendingIntent(R.id.widget_icon, pendingintent_big);

		remoteViews
				.setOnClickPendingIntent(R.id.widget_start, pendingintent_start);
		remoteViews.setOnClickPendingIntent(R.id.widget_next, pendingintent_next);

		// 更新数据
		if (BaseData.curRepertoireList.size() != 0) {
			remoteViews.setTextViewText(R.id.widget_title,
					BaseData.curRepertoireList.get(BaseData.mPosition)
							.getTitle());
			if (BaseData.curRepertoireList.get(BaseData.mPosition).getBitmap() == null) {
				// 小挂件不会动态下载数据，只读取本地图片
				BaseData.curRepertoireList.get(BaseData.mPosition).setBitmap(
						PhotoUtil.getBitmapByName(BaseData.curRepertoireList
								.get(BaseData.mPosition).getPic(),
								"sdcard/haoting/"));
			}
			remoteViews.setImageViewBitmap(
					R.id.widget_icon,
					BaseData.curRepertoireList.get(BaseData.mPosition)
							.getBitmap());

		}

		// AppWidgetManager 只获取一次，每次都更新小部件
		Log.d("changewidget2", "changewidget2");
		if (appWidgetManager == null) {
			appWidgetManager = AppWidgetManager.getInstance(context);
			componentName = new ComponentName(context, Appwidget.class);
		}
		// Failures are printed rather than allowed to escape the receiver.
		try {
			appWidgetManager.updateAppWidget(componentName, remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Service 的初始化
	public void initMediaService(Context context) {
		context.startService(new Intent(context, CustomMediaService.class));
		// clickFlag is set true so the following changewidget2 call draws the playing layout.
		MediaUtil.plays(context, -1);
		BaseData.clickFlag = true;
	}

	// 下一首
	public void resetMediaService(Context context) {
		// Wraps to the start: with 3 items, position 1 gives 3 > 2, so it moves to 2, and position
		// 2 gives 3 > 3 false, so it resets to 0.
		if (BaseData.curRepertoireList.size() > BaseData.mPosition + 1) {
			BaseData.mPosition++;
		} else {
			BaseData.mPosition = 0;
		}
		MediaUtil.plays(context, -1);
	}

	public void isNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); // 获取网络的连接情况
		// A missing network and an unavailable one both open IsNetworkActivity. NEW_TASK is
		// required because the context here is not an activity.
		if (activeNetInfo != null) {
			if (activeNetInfo.isAvailable()) {
				// The loading layout is shown and openFlag set before loadData runs. On success
				// the order is: start the service, redraw the open layout, then build the
				// notification.
				changewidget(context, false);
				BaseData.openFlag = true;
				if (!MediaUtil.loadData()) {
					changewidget(context, true);
					Toast.makeText(context, R.string.toast_err,
							Toast.LENGTH_SHORT).show();
				} else {
					initMediaService(context);
					changewidget2(context, BaseData.clickFlag);
					NotificationUtil.buildNotification(context);
				}
			} else {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, IsNetworkActivity.class);
				context.startActivity(intent);
			}
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, IsNetworkActivity.class);
			context.startActivity(intent);
		}
	}
}
