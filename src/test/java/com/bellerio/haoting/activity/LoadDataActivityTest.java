/*
 * Builds the launcher activity and checks what a first start leaves behind: three setting rows in
 * the database, the media service and then the time service started, and MainActivity started
 * next. The second test waits for the app's background threads, checks that three background
 * pictures are written under sdcard/haoting/bg and that one is set on load_img. It then launches
 * again at once and checks that no /apk/bg/ request goes out.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.data.pojo.Setting;
import com.bellerio.haoting.service.CustomMediaService;
import com.bellerio.haoting.service.TimeService;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LoadDataActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void firstStartInstallsTheDatabaseStartsTheServicesAndOpensTheMainScreen() {
		LoadDataActivity launcher = Robolectric.buildActivity(LoadDataActivity.class).setup().get();

		List<Setting> settings = new SettingDao(launcher).getList();
		assertEquals(3, settings.size());
		assertEquals(3, settings.get(2).getId());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedService returns started services in start order, so the media service must
		// be started before the time service.
		assertEquals(CustomMediaService.class.getName(),
				app.getNextStartedService().getComponent().getClassName());
		assertEquals(TimeService.class.getName(),
				app.getNextStartedService().getComponent().getClassName());
		Host.next(launcher, MainActivity.class);
	}

	@Test
	public void onWifiTheLauncherFetchesTheBackgroundPicturesOnceInThreeDaysAndShowsOne() {
		LoadDataActivity launcher = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		// The pictures are fetched on app threads, so the files and the background are checked
		// only after those threads are done.
		Host.idleUntilAppThreadsDone();
		for (String name : new String[] { "1.png", "2.png", "3.png" }) {
			assertTrue(name, new File("sdcard/haoting/bg/" + name).isFile());
		}
		ImageView picture = launcher.findViewById(R.id.load_img);
		assertTrue(picture.getBackground() instanceof BitmapDrawable);

		// asked marks how many requests the first launch made, so only the second launch's
		// requests are inspected.
		int asked = Host.server.requests.size();
		// Launching again right away falls inside the three-day interval in the test's name, so
		// none of the requests may fetch a background picture.
		Robolectric.buildActivity(LoadDataActivity.class).setup();
		Host.idleUntilAppThreadsDone();
		for (String request : Host.server.requests.subList(asked, Host.server.requests.size())) {
			assertFalse(request, request.startsWith("/apk/bg/"));
		}
	}
}
