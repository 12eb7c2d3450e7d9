/*
 * Checks the notification shown while the app plays in the background. Stopping the main screen
 * posts one ongoing notification naming the programme now playing, with its picture and an intent
 * back to MainActivity; resuming removes it, and quitting through the confirm dialog raised by the
 * back key removes it too. The screen's lifecycle is driven by hand through the
 * ActivityController.
 */
package com.bellerio.haoting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.data.BaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void aStoppedScreenShowsWhatPlaysUntilAScreenReturnsOrTheMainScreenQuits() {
		ActivityController<MainActivity> screen = Host.start();
		MainActivity main = screen.get();
		Host.idleUntil(() -> BaseData.openFlag);
		ShadowNotificationManager notifications = shadowOf(main.getSystemService(NotificationManager.class));

		screen.pause().stop();
		// Stopping the screen posts the notification at once, with no wait.
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The RemoteViews are inflated against the screen so that their title and icon can be read
		// as ordinary views.
		View view = shown.contentView.apply(main, null);
		// The title is that of the programme at mPosition in the current list.
		assertEquals(BaseData.curRepertoireList.get(BaseData.mPosition).getTitle(),
				((TextView) view.findViewById(R.id.notification_title)).getText().toString());
		assertTrue(((ImageView) view.findViewById(R.id.notification_icon)).getDrawable() instanceof BitmapDrawable);
		// The content intent's saved intent targets MainActivity, so tapping the notification
		// returns to the main screen.
		assertEquals(MainActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Coming back to the foreground clears the notification at once.
		screen.restart().resume();
		assertEquals(0, notifications.size());

		screen.pause().stop();
		assertEquals(1, notifications.size());
		// Back on the main screen asks to confirm quitting, and the positive button confirms.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The notification may be removed only after quitting completes, so the test polls for it.
		Host.idleUntil(() -> notifications.size() == 0);
	}
}
