/*
 * Keeps a single ongoing status-bar notification for the current repertoire item in static fields.
 * buildNotification fills a custom layout with the item's bitmap and title and sets a tap action
 * that opens MainActivity. It must run before showNotification or cancelNotification, because
 * those use nm and notification.
 */
package com.bellerio.haoting.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bellerio.haoting.R;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.data.BaseData;

public class NotificationUtil {

	public static NotificationManager nm;
	public static Notification notification;
	public static PendingIntent contentIntent;
	/**
	 * All calls share one id, so each notify replaces the previous notification and cancel removes
	 * it.
	 */
	public static int notification_id = 19172432;
	public static boolean isNotification = true;

	public static void showNotification() {
		if (notification != null) {
			nm.notify(notification_id, notification);
		}
	}

	public static void buildNotification(Context context) {
		// A false flag skips only the next build, because the flag is reset to true after every
		// call.
		if (isNotification) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notification = new Notification(R.drawable.icon,
					context.getString(R.string.app_name),
					System.currentTimeMillis());

			notification.contentView = new RemoteViews(
					context.getPackageName(), R.layout.notification);

			notification.flags |= Notification.FLAG_ONGOING_EVENT; // 设置不能清除
			// The image and title are set only when the list is non-empty and the current item has
			// a bitmap; otherwise the layout keeps its defaults.
			if (BaseData.curRepertoireList.size() > 0
					&& BaseData.curRepertoireList.get(BaseData.mPosition).getBitmap() != null) {
				notification.contentView.setImageViewBitmap(
						R.id.notification_icon,
						BaseData.curRepertoireList.get(BaseData.mPosition).getBitmap());
				notification.contentView.setTextViewText(R.id.notification_title,
						BaseData.curRepertoireList.get(BaseData.mPosition).getTitle());
			}

			Intent intent = new Intent(context, MainActivity.class);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and flags 0, so repeated builds match and reuse the same
			// PendingIntent for MainActivity.
			contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			notification.contentIntent = contentIntent;
			NotificationUtil.showNotification();
		}
		isNotification = true;
	}

	public static void cancelNotification() {
		nm.cancel(notification_id);
	}

}
