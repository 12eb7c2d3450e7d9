/*
 * Drives the programme detail screen through Robolectric, always reaching it as a user would, by
 * tapping a cell of the main grid once it holds six programmes. It then checks what the screen
 * shows and what its buttons do to playback, to the favourites and downloads kept by
 * RepertoireDao, and to the requests the local test server records. Host.reset() runs before each
 * test and Host.stopServices() after, and in between the tests read static state such as
 * MainActivity.list and the positions held in BaseData. Every wait is a polled condition through
 * Host.idleUntil rather than a fixed delay, since text, pictures, audio and toasts arrive from
 * other threads.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.service.CustomMediaService;
import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.RepertoireDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.pojo.Repertoire;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepertoireInfoActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@After
	public void tearDown() {
		Host.stopServices();
	}

	@Test
	public void detailShowsTitleComperePictureAndTheContentFetchedById() {
		MainActivity main = Host.start().get();
		GridView grid = main.findViewById(R.id.main_gridView);
		// Tapping before the grid's adapter holds all six programmes would hit an empty or partial
		// grid, so the test waits for the count first.
		Host.idleUntil(() -> grid.getAdapter().getCount() == 6);
		// Position 2 is the third cell; its programme is read back from MainActivity.list below to
		// name what the screen should show.
		grid.performItemClick(null, 2, 0);
		RepertoireInfoActivity info = Host.next(main, RepertoireInfoActivity.class).get();
		Repertoire shown = MainActivity.list.get(2);
		assertEquals("老歌回放", shown.getTitle());

		TextView content = info.findViewById(R.id.reper_content);
		// The content text is fetched after the screen opens, so the check waits until the view
		// holds any text before comparing it.
		Host.idleUntil(() -> content.getText().length() > 0);
		assertEquals("那些年的老歌。", content.getText().toString());
		assertEquals("老歌回放", ((TextView) info.findViewById(R.id.reper_info_title)).getText().toString());
		// The compere line is the localized compere label, a colon and the name, built from the
		// same string resource the screen uses.
		assertEquals(info.getString(R.string.compere) + ":小北",
				((TextView) info.findViewById(R.id.reper_info_name)).getText().toString());
		// The big picture is loaded onto the Repertoire itself; only once it is there does the
		// background have to be a bitmap.
		Host.idleUntil(() -> shown.getBigBitmap() != null);
		assertTrue(info.findViewById(R.id.reper_info_bg).getBackground() instanceof BitmapDrawable);
	}

	/** The detail screen of a programme on the main screen other than the one that plays. */
	private RepertoireInfoActivity openOther(MainActivity main) {
		GridView grid = main.findViewById(R.id.main_gridView);
		Host.idleUntil(() -> grid.getAdapter().getCount() == 6);
		// With six cells, mPosition 5 taps cell 0 and mPosition 2 taps cell 3, so the index wraps
		// at the end of the grid.
		grid.performItemClick(null, (BaseData.mPosition + 1) % 6, 0);
		return Host.next(main, RepertoireInfoActivity.class).get();
	}

	@Test
	public void startPlaysTheShownProgrammeAndCollectKeepsAndDropsItAsAFavourite() {
		RepertoireInfoActivity info = openOther(Host.start(CustomMediaService.class).get());
		// lookRepertoireList at lPosition is the programme the detail screen shows, as these tests
		// read it, kept to compare against after the buttons act.
		Repertoire shown = BaseData.lookRepertoireList.get(BaseData.lPosition);
		info.findViewById(R.id.reper_info_start).performClick();
		// assertSame checks identity: the start button has to put this very object into the
		// playing list at mPosition, not an equal copy.
		assertSame(shown, BaseData.curRepertoireList.get(BaseData.mPosition));
		// Only the part from "/media/" onward is kept, the form in which the test server's request
		// log is searched; a source ending in ".../media/a.mp3" gives "/media/a.mp3".
		String audio = shown.getMp3().substring(shown.getMp3().indexOf("/media/"));
		Host.idleUntil(() -> Host.server.requests.contains(audio));

		ImageButton collect = info.findViewById(R.id.reper_info_collection);
		// The second argument to getListByName picks the kind of kept programme: 0 finds
		// favourites here, while the download test finds its entry with 1.
		RepertoireDao favourites = new RepertoireDao(info);
		// Each click toggles: the first adds the programme and switches to the "on" drawable, the
		// second removes it and switches back, so two clicks leave no favourite behind.
		collect.performClick();
		assertEquals(R.drawable.compereinfocollectionon, shadowOf(collect.getDrawable()).getCreatedFromResId());
		assertEquals(1, favourites.getListByName(shown.getTitle(), 0).size());
		collect.performClick();
		assertEquals(R.drawable.compereinfocollectiondown, shadowOf(collect.getDrawable()).getCreatedFromResId());
		assertEquals(0, favourites.getListByName(shown.getTitle(), 0).size());
	}

	@Test
	public void downloadOnWifiKeepsTheAudioAndTheProgrammeAndHidesTheButton() throws Exception {
		RepertoireInfoActivity info = openOther(Host.start().get());
		Repertoire shown = BaseData.lookRepertoireList.get(BaseData.lPosition);
		View down = info.findViewById(R.id.reper_info_down);
		assertEquals(View.VISIBLE, down.getVisibility());
		// The local file name is everything after the last slash of the audio source.
		String file = shown.getMp3().substring(shown.getMp3().lastIndexOf('/') + 1);
		// The folder is made first because Files.write does not create missing parent directories.
		new File("sdcard/haoting").mkdirs();
		Files.write(new File("sdcard/haoting/" + file).toPath(), new byte[200000]); // an older, longer file
		down.performClick();
		// The button is hidden on the click itself, before the download ends.
		assertEquals(View.GONE, down.getVisibility());
		// Success is known from the latest toast, so the test polls that rather than the file.
		Host.idleUntil(() -> info.getString(R.string.toast_down_success).equals(ShadowToast.getTextOfLatestToast()));
		// 10 * 16000 + 44 is 160044 bytes, below the 200000 written before, so this equality holds
		// only if the download replaced the older file rather than keeping it or appending to it.
		assertEquals(10 * 16000 + 44, new File("sdcard/haoting/" + file).length());
		// The kept programme is found with kind 1, one entry for its title.
		assertEquals(1, new RepertoireDao(info).getListByName(shown.getTitle(), 1).size());
	}

	@Test
	public void aDownloadOffWifiIsNotReportedAsDone() {
		RepertoireInfoActivity info = openOther(Host.start().get());
		// Loads started while opening the screens finish first, so the switch to a mobile network
		// only meets the click below.
		Host.idleUntilAppThreadsDone();
		Host.network(ConnectivityManager.TYPE_MOBILE);
		info.findViewById(R.id.reper_info_down).performClick();
		// The error toast is read straight after the click, with no wait, so it has to be shown on
		// the click itself.
		assertEquals(info.getString(R.string.toast_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBigPictureThatCannotBeHadIsAskedForOnce() {
		MainActivity main = Host.start().get();
		GridView grid = main.findViewById(R.id.main_gridView);
		Host.idleUntil(() -> grid.getAdapter().getCount() == 6);
		// Every app thread finishes and then the log is cleared, so only requests made after this
		// point are counted.
		Host.idleUntilAppThreadsDone();
		Host.server.requests.clear();
		// With the server down, the big picture of the tapped programme cannot be fetched.
		Host.server.down = true;
		grid.performItemClick(null, 2, 0);
		Host.next(main, RepertoireInfoActivity.class);
		Host.idleUntilAppThreadsDone();
		// Requests are matched by how they end, against the big-picture path of the programme in
		// cell 2.
		String big = MainActivity.list.get(2).getBigPic();
		// one load, which tries twice at most
		assertTrue(Host.server.requests.stream().filter(r -> r.endsWith(big)).count() <= 2);
	}
}
