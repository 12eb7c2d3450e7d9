/*
 * Checks the timer screen: recreating it, as a rotation does, leaves one receiver for
 * BroadData.SecondEndReceiver; its hour and minute wheels start at the stored SettingTime; the
 * sure button stores what was dragged and turns the timer row on; and cancel turns the row off
 * while the stored time stays as it was. The screen is always reached from the settings screen
 * through openTimer, and wheels are turned with synthetic touch events from drag.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.dao.SettingTimeDao;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.SettingTime;
import com.bellerio.haoting.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTimeActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/** A finger put on the wheel, moved by the given number of items (up is positive), let go. */
	private static void drag(WheelView wheel, int items) {
		float y = wheel.getHeight() / 2f;
		// One item is taken as a fifth of the wheel height plus one pixel: on a 500-pixel wheel,
		// dragging 2 items moves the finger from 250 to 250 - 2 * 101 = 48, and -1 item moves it
		// down to 351.
		float to = y - items * (wheel.getHeight() / 5f + 1);
		// All three events share one timestamp, so there is no elapsed time between press and
		// release.
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private static SettingTimeActivity openTimer(SettingActivity settings) {
		// A ticked row is first clicked off, so the click after it turns the row on, which is the
		// click that opens the timer screen in these tests.
		if (SettingActivityTest.check(settings, 2).isChecked()) {
			SettingActivityTest.check(settings, 2).performClick();
		}
		SettingActivityTest.check(settings, 2).performClick();
		return Host.next(settings, SettingTimeActivity.class).get();
	}

	@Test
	public void aTimerScreenRecreatedOnRotationLeavesOneReceiverRegistered() {
		// The launcher is set up first, before the timer screen is built on its own.
		Robolectric.buildActivity(LoadDataActivity.class).setup();
		// recreate() destroys the screen and builds a new one; the count stays one only if the
		// destroyed screen's receiver is gone when the new one registers.
		Robolectric.buildActivity(SettingTimeActivity.class).setup().recreate();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.getIntentFilter().hasAction(BroadData.SecondEndReceiver)).count());
	}

	@Test
	public void wheelsStartAtTheStoredTimeSureStoresTheDraggedTimeAndCancelTurnsTheTimerOff() {
		MainActivity main = Host.start().get();
		Host.menu(main, R.id.menu_img01);
		SettingActivity settings = Host.next(main, SettingActivity.class).get();
		SettingDao settingDao = new SettingDao(main);
		SettingTimeDao times = new SettingTimeDao(main);

		SettingTimeActivity timer = openTimer(settings);
		WheelView hours = timer.findViewById(R.id.hour);
		WheelView mins = timer.findViewById(R.id.mins);
		assertEquals(1, hours.getCurrentItem());
		assertEquals(0, mins.getCurrentItem());
		// Dragging two items up moves the minute wheel from 0 to 2.
		drag(mins, 2);
		assertEquals(2, mins.getCurrentItem());
		// Sure stores 1:02, sets the timer row's flag to 1 and closes the screen, all before the
		// click returns, since nothing is awaited here.
		timer.findViewById(R.id.setting_time_sure).performClick();
		assertTrue(timer.isFinishing());
		SettingTime stored = times.getList().get(0);
		assertEquals(1, stored.getHours());
		assertEquals(2, stored.getMins());
		assertEquals(1, settingDao.getList().get(2).getFlag());

		// A new screen instance starts its wheels from the stored 1:02.
		timer = openTimer(settings);
		hours = timer.findViewById(R.id.hour);
		mins = timer.findViewById(R.id.mins);
		assertEquals(1, hours.getCurrentItem());
		assertEquals(2, mins.getCurrentItem());
		// A negative count drags down, taking the hour from 1 to 0.
		drag(hours, -1);
		assertEquals(0, hours.getCurrentItem());
		// Cancel turns the timer row off but stores nothing, so the stored hour is still 1 though
		// the wheel showed 0.
		timer.findViewById(R.id.setting_time_cancel).performClick();
		assertEquals(0, settingDao.getList().get(2).getFlag());
		assertEquals(1, times.getList().get(0).getHours());
	}
}
