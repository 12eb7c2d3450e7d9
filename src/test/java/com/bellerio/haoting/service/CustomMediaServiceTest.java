/*
 * Exercises CustomMediaService and its players. Phone calls pause and then resume playback, a
 * pause the user made survives a network change and a call, and a pause or call with nothing
 * loaded throws nothing and leaves playback stopped. A played download leaves one playing snapshot
 * in the cache and releases every other MediaPlayer before the kept file replays, and a
 * CustomPlayer2 closed before or after a download still plays the next one. Private fields are
 * read through ReflectionHelpers, and playback is watched through Host.playing and the players
 * Host records.
 */
package com.bellerio.haoting.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.util.MediaUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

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
		// Playback is running and every app thread has finished before the call state changes, so
		// the pause below comes from the call and not from loading.
		Host.idleUntilAppThreadsDone();
		ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication()
				.getSystemService(TelephonyManager.class));
		// Ringing pauses and idle resumes; off-hook, an answered call, pauses just as ringing
		// does.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.idleUntil(() -> !Host.playing());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idleUntil(Host::playing);
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.idleUntil(() -> !Host.playing());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idleUntil(Host::playing);
	}

	@Test
	public void aPauseTheUserMadeHoldsWhenTheNetworkChangesAndAfterACall() {
		MainActivity main = Host.start(CustomMediaService.class).get();
		Host.idleUntil(Host::playing);
		Host.idleUntilAppThreadsDone();
		// The switch to a mobile network comes while playing, before the user pauses.
		Host.network(ConnectivityManager.TYPE_MOBILE);
		main.findViewById(R.id.base_footer_play).performClick();
		Host.idleUntil(() -> !Host.playing());
		ShadowTelephonyManager phone = shadowOf(main.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// A condition that is already true lets queued main-looper work run once before the check.
		Host.idleUntil(() -> true);
		// The end of the call resumes only a pause the call made; the user's own pause stays.
		assertFalse(Host.playing());
	}

	@Test
	public void aPauseOrACallBeforeAnythingHasLoadedLeavesTheServiceRunning() {
		MainActivity main = Host.start(CustomMediaService.class).get();
		Host.idleUntil(Host::playing);
		Host.idleUntilAppThreadsDone();
		// With the server down, the press of next below leaves nothing loaded.
		Host.server.down = true;
		main.findViewById(R.id.base_footer_next).performClick();
		Host.idleUntilAppThreadsDone();
		// Pause and the ringing call both come while nothing is loaded; the test passes only if
		// neither throws and playback stays stopped.
		main.findViewById(R.id.base_footer_play).performClick();
		Host.idleUntil(() -> true);
		shadowOf(main.getSystemService(TelephonyManager.class))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(Host.playing());
	}

	@Test
	public void aPlayedDownloadKeepsOnlyItsPlayingSnapshotAndPlayerAndIsComparedWithItsKeptFile() {
		MainActivity main = Host.start(CustomMediaService.class).get();
		Host.idleUntil(Host::playing);
		Host.idleUntilAppThreadsDone();
		// the last swap, to the whole file, is posted to the main looper
		Host.idleUntil(() -> true);
		// mCustomPlayer2 plays the download, and its mCounter counts the playing snapshots written
		// so far.
		CustomPlayer2 player = ReflectionHelpers.getField(Host.service(0), "mCustomPlayer2");
		int snapshots = ReflectionHelpers.<Integer>getField(player, "mCounter");
		// Only the last snapshot remains: with mCounter at 3, the cache holds just
		// playingMedia2.dat.
		assertEquals(Arrays.asList("playingMedia" + (snapshots - 1) + ".dat"), Arrays.asList(
				main.getCacheDir().list((dir, name) -> name.startsWith("playingMedia"))));
		// Host keeps every MediaPlayer made in the test; all but the one still playing have to
		// have reached END, that is, been released.
		for (MediaPlayer made : Host.players) {
			if (made != player.getMediaPlayer()) {
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(made).getState());
			}
		}
		// the programme is now kept: played again, it is compared with its source, on players
		// that take no call in a state where a device refuses it, and the kept file plays
		ShadowMediaPlayer.setCreateListener((made, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		// The replay goes to mCustomPlayer, which the test waits for and then expects to be
		// playing.
		MediaUtil.plays(main, -1);
		Host.idleUntil(() -> ReflectionHelpers.getField(Host.service(0), "mCustomPlayer") != null);
		CustomPlayer kept = ReflectionHelpers.getField(Host.service(0), "mCustomPlayer");
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(kept, "mMediaPlayer").isPlaying());
	}

	@Test
	public void aPlayerClosedBeforeOrAfterADownloadPlaysTheNextOne() throws Exception {
		MainActivity main = Host.start().get();
		// The player is closed before anything is set on it, the first case the test's name
		// covers.
		CustomPlayer2 player = new CustomPlayer2(main);
		player.close();
		// One path, taken from the first programme in the current list, and five strings to fill
		// its list.
		player.setPath(new ArrayList<>(Arrays.asList(BaseData.curRepertoireList.get(0).getMp3())));
		player.setList(new ArrayList<>(Arrays.asList("name", "title", "pic", "bigPic", "content")));
		// Two passes: the second download starts on a player that was closed after the first one
		// played.
		for (int i = 0; i < 2; i++) {
			player.startDownloading(CustomMediaService.MEDIA_LENGTH_IN_SECONDS);
			Host.idleUntil(Host::playing);
			Host.idleUntilAppThreadsDone();
			player.close();
		}
	}
}
