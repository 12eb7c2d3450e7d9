/*
 * Sets up what every test shares: a StubServer started once per JVM on a free port, with the
 * haoting.server property pointed at it, and reset() to put the app's statics, player hooks,
 * sdcard folder and network back before each test. Activities and services are built through
 * Robolectric controllers and listed here. idleUntil runs the paused main looper and also pauses,
 * stops and destroys listed screens that finish. stopServices destroys the created services and
 * waits until no other thread runs app code.
 */
package com.bellerio.haoting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Window;
import android.widget.AbsListView;

import com.bellerio.haoting.activity.CompereActivity;
import com.bellerio.haoting.activity.LoadDataActivity;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.activity.SettingActivity;
import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.pojo.Setting;
import com.bellerio.haoting.util.MediaUtil;
import com.bellerio.haoting.util.NotificationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * What the tests share: the stand-in server that the app is pointed at, the app's static state
 * put back between tests, the host's network, and waits on the main looper.
 */
public final class Host {
	/**
	 * The server is created when Host first loads, which sets the property before SinaOAuth reads
	 * it, once, into WEIBO_URL.
	 */
	public static final StubServer server = startServer();
	/** Every MediaPlayer that the app made in this test, in order. */
	public static final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Controllers of the services that start() created, destroyed in order by stopServices.
	 */
	private static final List<ServiceController<?>> services = new ArrayList<>();
	/**
	 * Activities built here; endFinishedScreens takes each one out once it finishes.
	 */
	private static final List<Activity> screens = new ArrayList<>();

	private static StubServer startServer() {
		try {
			// Port 0 lets the system choose a free port, read back through port(). The data folder
			// is relative to the working directory.
			StubServer s = new StubServer(0, new File("../../stubs/data"));
			System.setProperty("haoting.server", "http://localhost:" + s.port());
			return s;
		} catch (Exception e) {
			// This is thrown from a static initialiser, so a failed start leaves Host unusable for
			// the whole run.
			throw new IllegalStateException(e);
		}
	}

	/** The state that a new process of the app starts with, and an empty sdcard/haoting/. */
	public static void reset() {
		// Fresh lists rather than cleared ones, so a list that an earlier test kept a reference to
		// is left alone.
		BaseData.curRepertoireList = new ArrayList<>();
		BaseData.lookRepertoireList = new ArrayList<>();
		BaseData.compereList = new ArrayList<>();
		BaseData.mPosition = 0;
		BaseData.lPosition = 0;
		BaseData.total = 0;
		BaseData.position = 0;
		BaseData.mPath = null;
		BaseData.openFlag = false;
		BaseData.clickFlag = false;
		MainActivity.list = new ArrayList<>();
		CompereActivity.page = 1;
		SettingActivity.settingList = new ArrayList<>();
		MediaUtil.repertoireDao = null;
		NotificationUtil.notification = null;
		NotificationUtil.isNotification = true;
		// Cleared so that a test which set it does not affect the next.
		server.down = false;
		players.clear();
		screens.clear();
		// Robolectric's MediaPlayer plays what the device's decoder would: the stand-in's tones
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		delete(new File("sdcard/haoting"));
		// Each test starts on wifi unless it calls network again.
		network(ConnectivityManager.TYPE_WIFI);
	}

	private static void delete(File file) {
		// listFiles is null for a plain file and for a missing path, so recursion stops there, and
		// delete on a missing path just returns false.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		// -1 leaves no active network, which IsNetworkUtil reads as -1. Any other type gets a
		// connected, available NetworkInfo.
		shadowOf(cm).setActiveNetworkInfo(type == -1 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Runs the main looper until the condition holds; fails after 30 seconds. As on a device,
	 * a screen that finishes is destroyed soon after, here after the task that finished it.
	 */
	public static void idleUntil(BooleanSupplier condition) {
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs one task at a time, so finished screens are ended right after the task that
			// finished them, before any later task.
			do {
				endFinishedScreens();
				if (!main.isIdle()) {
					main.runOneTask();
				}
			} while (!main.isIdle());
			endFinishedScreens();
			// The condition is checked only after the looper drains, never between tasks.
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The pause lets background threads, such as downloads, post their results before
				// the next drain.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// LoadDataActivity's handler interrupts the main thread, which is this one here
			}
		}
	}

	private static void endFinishedScreens() {
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// Removing through the iterator ends each screen only once.
		for (Iterator<Activity> it = screens.iterator(); it.hasNext();) {
			Activity screen = it.next();
			if (screen.isFinishing()) {
				it.remove();
				// A screen that is already stopped is only destroyed, as on a device
				if (!ReflectionHelpers.<Boolean>getField(screen, "mStopped")) {
					host.callActivityOnPause(screen);
					host.callActivityOnStop(screen);
				}
				host.callActivityOnDestroy(screen);
			}
		}
	}

	/** Stores the flag of a settings row (0 wifi only, 1 update check, 2 timer), as Settings does. */
	public static void setting(Context context, int row, int flag) {
		SettingDao settingDao = new SettingDao(context);
		// Reads every row, changes one, and writes them all back; row is an index into that list.
		List<Setting> settings = settingDao.getList();
		settings.get(row).setFlag(flag);
		settingDao.update(settings);
	}

	/** Whether any MediaPlayer of the app plays. */
	public static boolean playing() {
		return players.stream().anyMatch(MediaPlayer::isPlaying);
	}

	/** Runs the main looper until no other thread is running the app's code. */
	public static void idleUntilAppThreadsDone() {
		idleUntil(() -> {
			// Looks at every thread but the caller's. A frame in the app's package, test classes
			// included, means work is still running, so the wait goes on.
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : t.getValue()) {
					if (t.getKey() != Thread.currentThread()
							&& frame.getClassName().startsWith("com.bellerio.haoting.")) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/** The menu key on a screen with the footer, then the given button of its menu. */
	public static void menu(BaseActivity screen, int button) {
		screen.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		screen.tabMenu.getContentView().findViewById(button).performClick();
	}

	/** The list scrolled by the user to its last row, footer included, and let go. */
	public static void scrollToEnd(AbsListView list) {
		// Calls the list's own scroll listener with the first row at the top and every row
		// visible, so the last one counts as shown, then reports the scroll as idle.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int rows = list.getAdapter().getCount();
		listener.onScroll(list, 0, rows, rows);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The activity that the given one starts next, as the host starts it. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// A one-element array lets the lambda hand out the intent it found.
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// The failure message is the intent itself, so a wrong start shows what was started.
		assertTrue(started[0].toString(), started[0].getComponent().getClassName().equals(type.getName()));
		// setup() takes the screen through create, start and resume with the intent the app sent.
		ActivityController<T> screen = Robolectric.buildActivity(type, started[0]).setup();
		screens.add(screen.get());
		return screen;
	}

	/**
	 * The launcher as the host starts it, followed to the main screen; of the services that it
	 * starts, those given are created as the host creates them, and stopServices() ends them.
	 */
	@SafeVarargs
	public static ActivityController<MainActivity> start(Class<? extends Service>... create) {
		LoadDataActivity launcher = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		screens.add(launcher);
		// Each started service is taken off the queue. Only classes listed in create are built,
		// and only their onCreate runs, not onStartCommand.
		for (Intent started; (started = shadowOf(launcher).getNextStartedService()) != null;) {
			for (Class<? extends Service> type : create) {
				if (type.getName().equals(started.getComponent().getClassName())) {
					services.add(Robolectric.buildService(type, started).create());
				}
			}
		}
		return next(launcher, MainActivity.class);
	}

	/** The services that the tests created from the launcher's starts, in order. */
	public static Service service(int index) {
		return services.get(index).get();
	}

	public static void stopServices() {
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		services.clear();
		// Waiting for the app's threads after destroying the services keeps their work from
		// running into the next test.
		idleUntilAppThreadsDone();
	}
}
