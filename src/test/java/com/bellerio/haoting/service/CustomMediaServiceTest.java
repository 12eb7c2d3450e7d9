package com.bellerio.haoting.service;

import static org.robolectric.Shadows.shadowOf;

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

	@Test
	public void aRingingOrAnsweredCallPausesPlaybackAndTheCallsEndResumesIt() {
		Host.start(CustomMediaService.class);
		Host.idleUntil(Host::playing);
		Host.idleUntilAppThreadsDone();
		ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication()
				.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.idleUntil(() -> !Host.playing());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idleUntil(Host::playing);
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.idleUntil(() -> !Host.playing());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idleUntil(Host::playing);
	}
}
