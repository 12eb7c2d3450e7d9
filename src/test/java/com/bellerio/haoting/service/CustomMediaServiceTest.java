package com.bellerio.haoting.service;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.bellerio.haoting.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CustomMediaServiceTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@After
	public void tearDown() {
		Host.stopServices();
	}

	private static boolean playing() {
		return Host.players.stream().anyMatch(MediaPlayer::isPlaying);
	}

	@Test
	public void aRingingOrAnsweredCallPausesPlaybackAndTheCallsEndResumesIt() {
		Host.start(CustomMediaService.class);
		Host.idleUntil(CustomMediaServiceTest::playing);
		Host.idleUntilAppThreadsDone();
		ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication()
				.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.idleUntil(() -> !playing());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idleUntil(CustomMediaServiceTest::playing);
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.idleUntil(() -> !playing());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idleUntil(CustomMediaServiceTest::playing);
	}
}
