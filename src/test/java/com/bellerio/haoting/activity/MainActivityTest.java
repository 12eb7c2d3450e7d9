/*
 * Exercises the main screen. It checks the grid of newest programmes under its title, the fallback
 * to downloaded programmes with no network, and the three top buttons. It also checks the key kept
 * in the "key" shared preferences and uploaded with version, address and network type, the
 * replacement of a refused key, and the update offer whose unmatched archive is deleted. Tests
 * reach MainActivity through Host.start or through Host.next after building LoadDataActivity, and
 * read what Host.server recorded in requests and uploads.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.GridView;
import android.widget.TextView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.RepertoireDao;
import com.bellerio.haoting.data.pojo.Repertoire;

import java.io.File;
import java.net.InetAddress;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void mainScreenShowsTheNewestProgrammesUnderTheirTitle() {
		MainActivity main = Host.start().get();
		TextView title = main.findViewById(R.id.new_repertoire);
		GridView grid = main.findViewById(R.id.main_gridView);
		// The grid fills asynchronously, so the count of six is checked only once the adapter has
		// any entries.
		Host.idleUntil(() -> grid.getAdapter().getCount() > 0);
		assertEquals(main.getString(R.string.new_repertoire), title.getText().toString());
		assertEquals(6, grid.getAdapter().getCount());
	}

	@Test
	public void withNoNetworkTheMainScreenShowsTheDownloadedProgrammes() {
		// With Host.network(-1) and the server down, the only programme the main screen can list
		// is the one saved here with type 1 before MainActivity is reached.
		Host.network(-1);
		Host.server.down = true;
		LoadDataActivity launcher = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		Repertoire kept = new Repertoire();
		kept.setTitle("kept");
		kept.setPic("/pic/p1.png");
		kept.setMp3("http://host/media/kept.mp3");
		new RepertoireDao(launcher).save(kept, 1);
		MainActivity main = Host.next(launcher, MainActivity.class).get();
		TextView title = main.findViewById(R.id.new_repertoire);
		GridView grid = main.findViewById(R.id.main_gridView);
		// The title is set only once the screen has decided which list it shows, so the wait is on
		// the title text rather than the grid.
		Host.idleUntil(() -> title.getText().length() > 0);
		assertEquals(main.getString(R.string.local_repertoire), title.getText().toString());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void topButtonsOpenCompereProgrammesAndCategoryScreens() {
		MainActivity main = Host.start().get();
		main.findViewById(R.id.base_top_btn01).performClick();
		// getNextStartedActivity takes the started intents one at a time, so each assertion sees
		// only the click just before it.
		assertEquals(CompereActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.base_top_btn02).performClick();
		assertEquals(RepertoireActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.base_top_btn03).performClick();
		assertEquals(SortActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainScreenKeepsANewKeyAndUploadsItWithVersionAddressAndNetworkType() throws Exception {
		WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The wifi connection info gets a fixed address so the upload's addr field can be compared
		// with its dotted form.
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 1, 23 }));
		shadowOf(wifi).setConnectionInfo(info);
		MainActivity main = Host.start().get();
		String key = main.getSharedPreferences("key", 0).getString("key", null);
		// Only the last upload is checked, so any earlier uploads during start-up do not affect
		// the result.
		Map<String, String> upload = Host.server.uploads.get(Host.server.uploads.size() - 1);
		assertEquals(key, upload.get("key"));
		assertEquals("1", upload.get("ver"));
		assertEquals("192.168.1.23", upload.get("addr"));
		// ver and type are compared as strings because the upload map holds string values.
		assertEquals("1", upload.get("type"));
	}

	@Test
	public void aRefusedKeyIsReplacedByAFreshOneThatIsUploaded() {
		LoadDataActivity launcher = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		// The stale key is written after the launcher is set up but before the main screen is
		// built, so MainActivity finds it and sends it in the upstream request checked below.
		launcher.getSharedPreferences("key", 0).edit().putString("key", "stale").commit();
		MainActivity main = Host.next(launcher, MainActivity.class).get();
		String key = main.getSharedPreferences("key", 0).getString("key", null);
		assertNotEquals("stale", key);
		assertTrue(Host.server.requests.stream().anyMatch(r -> r.contains("p=upstream&key=stale&")));
		assertEquals(key, Host.server.uploads.get(Host.server.uploads.size() - 1).get("key"));
	}

	@Test
	public void aNewerVersionIsOfferedAndAnArchiveNotSignedLikeTheAppIsDeleted() {
		LoadDataActivity launcher = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		// Called before MainActivity is built so the version check on the main screen produces the
		// offer dialog.
		Host.setting(launcher, 1, 1);
		MainActivity main = Host.next(launcher, MainActivity.class).get();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.isversion), shadowOf(offer).getMessage().toString());

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits first for the archive request and then for the app threads, so the file check runs
		// after the download has been fetched and handled.
		Host.idleUntil(() -> Host.server.requests.contains("/media/Haoting.apk"));
		Host.idleUntilAppThreadsDone();
		assertFalse(new File("sdcard/haoting/Haoting.apk").exists());
		// Drains every started activity; none may use ACTION_VIEW, so no started intent opens the
		// archive.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null;) {
			assertNotEquals(Intent.ACTION_VIEW, started.getAction());
		}
	}
}
