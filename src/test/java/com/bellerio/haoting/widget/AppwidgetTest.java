/*
 * Drives Appwidget on Robolectric's widget host, with HomeScreen shadowing AppWidgetManager. setUp
 * creates one widget, shown reads the view the widget currently displays, and tap clicks a view
 * and lets Host deliver the resulting broadcast. The tests tell which layout is up by whether its
 * views exist. They follow the app through BaseData, started and stopped services and activities,
 * notifications and toasts: from the power button through playing, pausing, skipping and opening
 * the app, to closing it.
 */
package com.bellerio.haoting.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.activity.IsNetworkActivity;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.service.CustomMediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class AppwidgetTest {
	private Application app;
	private ShadowAppWidgetManager home;
	private int widget;

	@Before
	public void setUp() {
		Host.reset();
		app = RuntimeEnvironment.getApplication();
		home = shadowOf(AppWidgetManager.getInstance(app));
		// The widget starts on the appwidget_start layout, which is why widget_power is found
		// before the app opens.
		widget = home.createWidget(Appwidget.class, R.layout.appwidget_start);
	}

	/**
	 * Looks up the id in the view currently set for the widget. A null result shows that the
	 * present layout lacks that view, which the tests use to tell the layouts apart.
	 */
	private View shown(int id) {
		return home.getViewFor(widget).findViewById(id);
	}

	/** A tap on the widget's view, whose broadcast the host then delivers. */
	private void tap(int id) {
		shown(id).performClick();
		Host.idleUntil(() -> true);
	}

	private static Repertoire current() {
		return BaseData.curRepertoireList.get(BaseData.mPosition);
	}

	private void assertShowsWhatPlays() {
		assertEquals(current().getTitle(), ((TextView) shown(R.id.widget_title)).getText().toString());
		// The icon must hold a BitmapDrawable, that is, a picture set from a bitmap.
		assertTrue(((ImageView) shown(R.id.widget_icon)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void widgetShowsThePowerButtonBeforeTheAppIsOpenAndWhatPlaysAfter() {
		assertNotNull(shown(R.id.widget_power));
		Host.start();
		Host.idleUntil(() -> BaseData.openFlag);
		// After the app opens, this update names the widget's id explicitly. The wait then holds
		// until the layout with widget_title replaces the power layout.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widget }));
		Host.idleUntil(() -> shown(R.id.widget_title) != null);
		assertShowsWhatPlays();
	}

	@Test
	public void powerWithANetworkFetchesTheNewestStartsThePlayerAndShowsWhatPlays() {
		tap(R.id.widget_power);
		assertShowsWhatPlays();
		assertEquals(CustomMediaService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(sent -> BroadData.MediaService.equals(sent.getAction())));
		// Exactly one notification is posted by the time the tap is done.
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void powerWhenTheFetchFailsShowsThePowerButtonAgainAndTheErrorToast() {
		Host.server.down = true;
		// With every request answered 503, the fetch started by the power tap fails.
		tap(R.id.widget_power);
		assertNotNull(shown(R.id.widget_power));
		assertNull(shown(R.id.widget_title));
		assertEquals(app.getString(R.string.toast_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void powerWithNoNetworkOpensThePromptThatOffersTheSettingsOrToSkip() {
		Host.network(-1);
		// The prompt is opened twice, once for each button. The settings screen opened by the
		// positive button and the toast from the neutral one are both checked after the loop.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL }) {
			tap(R.id.widget_power);
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(IsNetworkActivity.class.getName(), opened.getComponent().getClassName());
			// Robolectric only records the started intent, so the prompt is built from that intent
			// to show its dialog.
			IsNetworkActivity prompt = Robolectric.buildActivity(IsNetworkActivity.class, opened).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.noNetWork), shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			Host.idleUntil(prompt::isFinishing);
		}
		assertEquals("com.android.settings.WirelessSettings",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.toast_noNetWork_getMessageFailure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playPauseNextAndTheBigButtonAndIconDriveTheOpenApp() {
		MainActivity main = Host.start().get();
		Host.idleUntil(() -> BaseData.openFlag);
		app.sendBroadcast(new Intent(BroadData.WidgetBroad));
		Host.idleUntil(() -> shown(R.id.widget_title) != null);
		ImageButton start = (ImageButton) shown(R.id.widget_start);
		// While playing, the start button carries widget_stop. One tap clears BaseData.clickFlag
		// and the redrawn button carries widget_start, so the view is fetched again.
		assertEquals(R.drawable.widget_stop, shadowOf(start.getDrawable()).getCreatedFromResId());
		tap(R.id.widget_start);
		assertEquals(false, BaseData.clickFlag);
		start = (ImageButton) shown(R.id.widget_start);
		assertEquals(R.drawable.widget_start, shadowOf(start.getDrawable()).getCreatedFromResId());

		// From the last position, next wraps to 0 and sets clickFlag again.
		BaseData.mPosition = BaseData.curRepertoireList.size() - 1;
		tap(R.id.widget_next);
		assertEquals(0, BaseData.mPosition);
		assertEquals(true, BaseData.clickFlag);
		assertShowsWhatPlays();

		for (int id : new int[] { R.id.widget_big, R.id.widget_icon }) {
			tap(id);
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
			// The widget starts MainActivity from outside any activity, and in that case Android
			// requires FLAG_ACTIVITY_NEW_TASK.
			assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
	}

	@Test
	public void closeEndsTheAppAndShowsThePowerButtonAndTheBroadcastsRedrawTheWidget() {
		ActivityController<MainActivity> screen = Host.start();
		Host.idleUntil(() -> BaseData.openFlag);
		// Putting the main screen in the background leaves one notification, which the close tap
		// must remove.
		screen.pause().stop();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(notifications).size());
		app.sendBroadcast(new Intent(BroadData.WidgetBroad));
		Host.idleUntil(() -> shown(R.id.widget_close) != null);

		tap(R.id.widget_close);
		assertNotNull(shown(R.id.widget_power));
		Host.idleUntil(() -> screen.get().isFinishing());
		assertEquals(CustomMediaService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(notifications).size());

		// Once closed, WidgetBroad brings the playing layout back and BaseFinish returns the
		// widget to the power button.
		app.sendBroadcast(new Intent(BroadData.WidgetBroad));
		Host.idleUntil(() -> shown(R.id.widget_title) != null);
		app.sendBroadcast(new Intent(BroadData.BaseFinish));
		Host.idleUntil(() -> shown(R.id.widget_power) != null);
	}
}
