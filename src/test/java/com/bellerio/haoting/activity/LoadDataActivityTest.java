package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.data.pojo.Setting;
import com.bellerio.haoting.service.CustomMediaService;
import com.bellerio.haoting.service.TimeService;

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
		assertEquals(CustomMediaService.class.getName(),
				app.getNextStartedService().getComponent().getClassName());
		assertEquals(TimeService.class.getName(),
				app.getNextStartedService().getComponent().getClassName());
		Host.next(launcher, MainActivity.class);
	}
}
