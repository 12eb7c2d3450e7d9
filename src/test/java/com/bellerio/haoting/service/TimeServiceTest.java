/*
 * Checks TimeService: with one minute stored and the timer row on, a SETTIME broadcast makes the
 * service count from zero, and once the count nears sixty it sends the three end broadcasts and
 * BaseFinish, and the main screen finishes. A second test starts the service and stops it, relying
 * on Host.stopServices to wait for the counting thread. The private count field is read and set
 * through ReflectionHelpers so the test need not wait in real time.
 */
package com.bellerio.haoting.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.dao.SettingTimeDao;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.SettingTime;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@After
	public void tearDown() {
		Host.stopServices();
	}

	private static int count(TimeService timer) {
		// count is the service's seconds counter, read by reflection.
		return ReflectionHelpers.<Integer>getField(timer, "count");
	}

	@Test
	public void withTheTimerOnItEndsEveryScreenOnceTheTimeHasPassedAndCountsFromZeroWhenSetAgain() {
		MainActivity main = Host.start(TimeService.class).get();
		TimeService timer = (TimeService) Host.service(0);
		// A timer of one minute, set on, as the timer screen stores it and tells the service
		SettingTimeDao times = new SettingTimeDao(main);
		// A default SettingTime is saved first so there is a row to read back and update to one
		// minute.
		times.save(new SettingTime());
		SettingTime time = times.getList().get(0);
		time.setMins(1);
		times.update(time);
		// Setting the timer row's flag to 1 turns the timer on.
		Host.setting(main, 2, 1);

		// count is set to 50 before the broadcast, so a later value below 50 shows that SETTIME
		// started the count again from zero.
		ReflectionHelpers.setField(timer, "count", 50);
		main.sendBroadcast(new Intent(TimeService.SETTIME));
		Host.idleUntil(() -> count(timer) < 50);
		// 58 of the 60 seconds pass
		ReflectionHelpers.setField(timer, "count", 58);
		// From 58 the service needs about two more seconds; the main screen finishing shows the
		// timer ran out.
		Host.idleUntil(main::isFinishing);
		// Every end broadcast has to have gone out, not just the one that finished the main
		// screen.
		List<String> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().map(Intent::getAction).collect(Collectors.toList());
		assertTrue(sent.contains(BroadData.FirstEndReceiver));
		assertTrue(sent.contains(BroadData.SecondEndReceiver));
		assertTrue(sent.contains(BroadData.ThirdEndReceiver));
		assertTrue(sent.contains(BroadData.BaseFinish));
	}

	@Test
	public void stoppingTheServiceEndsItsCountingThread() {
		// The test has no assert; it passes when stopServices returns.
		Host.start(TimeService.class);
		// stopping waits until no thread of the app runs
		Host.stopServices();
	}
}
