/*
 * Opens the settings screen from the main screen's menu and checks that its three rows show the
 * flags SettingDao holds, that changes made by clicking the rows are stored after the back button,
 * and that the third row opens the timer screen and a TimeService.SETTIME broadcast goes out. The
 * static check helper is shared with the timer-screen tests, which use it to switch the timer row.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.data.pojo.Setting;
import com.bellerio.haoting.service.TimeService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/** The checkbox of the settings row, as the list shows it now. */
	static CheckBox check(SettingActivity settings, int row) {
		ListView list = settings.findViewById(R.id.settingListView);
		// The row view is built anew with no view to reuse, so each call reflects the adapter's
		// state at that moment; a call made after a click sees what the click changed.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.item_check);
	}

	@Test
	public void settingsShowTheStoredFlagsSaveChangesOnLeavingAndTheTimerRowOpensTheTimer() {
		// The launcher screen is set up first so a flag can be stored before the main screen
		// starts.
		LoadDataActivity launcher = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		// Row 1's flag is set to 1 here, and the settings screen is later expected to show row 1
		// ticked and row 0 not.
		Host.setting(launcher, 1, 1);
		SettingDao settingDao = new SettingDao(launcher);
		MainActivity main = Host.next(launcher, MainActivity.class).get();
		Host.menu(main, R.id.menu_img01);
		SettingActivity settings = Host.next(main, SettingActivity.class).get();
		assertEquals(3, ((ListView) settings.findViewById(R.id.settingListView)).getAdapter().getCount());
		assertEquals(false, check(settings, 0).isChecked());
		assertEquals(true, check(settings, 1).isChecked());

		// Each click flips one row: row 0 from off to on, row 1 from on to off, and row 2, the
		// timer row, also opens the timer screen, which Host.next expects next.
		check(settings, 0).performClick();
		check(settings, 1).performClick();
		check(settings, 2).performClick();
		Host.next(settings, SettingTimeActivity.class);

		settings.findViewById(R.id.back).performClick();
		// Storing follows the back click, so the test waits until row 0's stored flag reads 1
		// before reading the others.
		Host.idleUntil(() -> settingDao.getList().get(0).getFlag() == 1);
		List<Setting> stored = settingDao.getList();
		assertEquals(0, stored.get(1).getFlag());
		assertEquals(1, stored.get(2).getFlag());
		// A broadcast with the SETTIME action has to have gone out, which is how the timer service
		// is told of the change.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.map(Intent::getAction).anyMatch(TimeService.SETTIME::equals));
	}
}
