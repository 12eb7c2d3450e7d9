/*
 * Drives the app's footer, menu and quit flows under Robolectric against the local StubServer that
 * Host starts, each test reaching MainActivity through the launcher. Waits go through
 * Host.idleUntil, which runs the main looper until players, broadcasts, toasts or BaseData
 * positions reach the expected state. setUp restores the app's static state, and tearDown destroys
 * the services created from the launcher and waits for the app's threads, so no download from one
 * test writes into the next.
 */
package com.bellerio.haoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellerio.haoting.activity.AboutActivity;
import com.bellerio.haoting.activity.CallUsActivity;
import com.bellerio.haoting.activity.LoadDataActivity;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.activity.RepertoireActivity;
import com.bellerio.haoting.activity.RepertoireInfoActivity;
import com.bellerio.haoting.activity.SettingActivity;
import com.bellerio.haoting.dao.RepertoireDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.service.CustomMediaService;
import com.bellerio.haoting.service.TimeService;
import com.bellerio.haoting.util.MediaUtil;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@After
	public void tearDown() {
		Host.stopServices();
	}

	/**
	 * The programme the footer refers to: the entry at BaseData.mPosition in the list being
	 * played.
	 */
	private static Repertoire current() {
		return BaseData.curRepertoireList.get(BaseData.mPosition);
	}

	/**
	 * The drawable resource the button's image was created from, comparable with R.drawable ids.
	 */
	private static int image(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/**
	 * With the media service created, the first programme must play while its audio downloads, and
	 * afterwards be found both on disk and in the local list.
	 */
	@Test
	public void mainScreenPlaysTheCurrentProgrammeWhileItDownloadsAndKeepsIt() {
		MainActivity main = Host.start(CustomMediaService.class).get();
		View loading = main.findViewById(R.id.loading_rela);
		Host.idleUntil(() -> Host.playing() && loading.getVisibility() == View.GONE);
		// the indicator was told to show while the player buffered, then to hide
		assertEquals(Arrays.asList(1, 0), shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().stream()
				.filter(sent -> BroadData.MediaServiceLoading.equals(sent.getAction()))
				.map(sent -> sent.getIntExtra("loading", -1)).collect(Collectors.toList()));
		assertEquals(current().getName(),
				((TextView) main.findViewById(R.id.base_footer_title)).getText().toString());
		ImageButton icon = main.findViewById(R.id.base_footer_icon);
		// Compared by identity: the footer must show the very Bitmap held by the current
		// programme.
		Host.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap() == current().getBitmap());
		ProgressBar progress = main.findViewById(R.id.base_footer_downloadbar);
		Host.idleUntil(() -> progress.getMax() == 10000);

		// Waits for the download thread to finish before its file and database row are checked.
		Host.idleUntilAppThreadsDone();
		// The kept file is named by the link's last segment, so a link ending in /media/a.mp3
		// gives sdcard/haoting/a.mp3, relative to the working directory.
		String file = current().getMp3().substring(current().getMp3().lastIndexOf('/') + 1);
		assertTrue(new File("sdcard/haoting/" + file).isFile());
		assertEquals(1, new RepertoireDao(main).getListByName(current().getTitle(), 1).size());

		// played again, the kept programme's one file is all that is given to the player
		MediaUtil.plays(main, -1);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent must carry a PATHS2 extra listing just the local file.
		assertEquals(Arrays.asList("sdcard/haoting/" + file), sent.get(sent.size() - 1).getStringArrayListExtra("PATHS2"));
	}

	/**
	 * Play toggles pause and resume, with the button's image following. Next from the last
	 * position wraps to 0 and requests that programme's audio, and the icon opens the details of
	 * what plays.
	 */
	@Test
	public void footerPlayPausesAndResumesNextMovesOnAndTheIconOpensWhatPlays() {
		MainActivity main = Host.start(CustomMediaService.class).get();
		Host.idleUntil(Host::playing);
		// Waiting out the download thread keeps its work from overlapping the clicks below.
		Host.idleUntilAppThreadsDone();
		ImageButton play = main.findViewById(R.id.base_footer_play);
		play.performClick();
		Host.idleUntil(() -> !Host.playing());
		assertEquals(R.drawable.startdown, image(play));
		play.performClick();
		Host.idleUntil(Host::playing);
		assertEquals(R.drawable.stopdown, image(play));

		// From the last index, next wraps round: with five programmes, 4 goes to 0.
		BaseData.mPosition = BaseData.curRepertoireList.size() - 1;
		main.findViewById(R.id.base_footer_next).performClick();
		assertEquals(0, BaseData.mPosition);
		String next = current().getMp3();
		// The server records request paths, so the part of the link from /media/ on identifies the
		// next programme's audio.
		Host.idleUntil(() -> Host.server.requests.contains(next.substring(next.indexOf("/media/"))));

		main.findViewById(R.id.base_footer_icon).performClick();
		Host.next(main, RepertoireInfoActivity.class);
		// The details screen must share the playing list itself, not a copy, and open at the same
		// position.
		assertSame(BaseData.curRepertoireList, BaseData.lookRepertoireList);
		assertEquals(0, BaseData.lPosition);
	}

	/**
	 * Simulating the end of a player must move mPosition on by one, wrapping at the end of the
	 * list.
	 */
	@Test
	public void whenAProgrammeEndsTheNextOneStarts() {
		MainActivity main = Host.start(CustomMediaService.class).get();
		Host.idleUntil(Host::playing);
		Host.idleUntilAppThreadsDone();
		int position = BaseData.mPosition;
		MediaPlayer last = Host.players.get(Host.players.size() - 1);
		shadowOf(last).invokeCompletionListener();
		Host.idleUntil(() -> BaseData.mPosition != position);
		assertEquals((position + 1) % BaseData.curRepertoireList.size(), BaseData.mPosition);
		String next = current().getMp3();
		Host.idleUntil(() -> Host.server.requests.contains(next.substring(next.indexOf("/media/"))));
	}

	/**
	 * On a mobile network with the wifi-only row switched on, the main screen must show toast_wifi
	 * and send no MediaService broadcast.
	 */
	@Test
	public void withWifiOnlyPlayAndNoWifiTheToastShowsInsteadOfPlaying() {
		Host.network(ConnectivityManager.TYPE_MOBILE);
		LoadDataActivity launcher = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		// The setting is stored before the main screen starts, so it is already in place when that
		// screen begins.
		Host.setting(launcher, 0, 1);
		MainActivity main = Host.next(launcher, MainActivity.class).get();
		Host.idleUntil(() -> main.getString(R.string.toast_wifi).equals(ShadowToast.getTextOfLatestToast()));
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse(BroadData.MediaService.equals(sent.getAction()));
		}
	}

	/**
	 * A programme saved locally with an empty mp3 link must give toast_err when next reaches it,
	 * rather than being played.
	 */
	@Test
	public void aStoredProgrammeWithAnEmptyAudioLinkIsNotPlayed() {
		MainActivity main = Host.start().get();
		Host.idleUntil(() -> BaseData.openFlag);
		Repertoire kept = new Repertoire();
		kept.setTitle("kept");
		kept.setPic("/pic/p1.png");
		kept.setMp3("");
		RepertoireDao local = new RepertoireDao(main);
		local.save(kept, 1);
		BaseData.curRepertoireList = local.getList(1); // as the main screen plays the local list
		main.findViewById(R.id.base_footer_next).performClick();
		assertEquals(main.getString(R.string.toast_err), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The loop runs twice. With collected 1, the first tap saves the programme to favourites list
	 * 0 and the row reads collectioned; with 0, the second tap removes it and the row reads
	 * collection2.
	 */
	@Test
	public void theMoreListKeepsAndDropsWhatPlaysAsAFavouriteAndRetitlesItsRow() {
		MainActivity main = Host.start().get();
		Host.idleUntil(() -> BaseData.openFlag);
		RepertoireDao favourites = new RepertoireDao(main);
		ViewGroup more = main.findViewById(R.id.base_dialog_btn);
		for (int collected = 1; collected >= 0; collected--) {
			main.findViewById(R.id.base_dialog_setting).performClick();
			// The more list opened by base_dialog_setting is the first child of base_dialog_btn.
			ListView list = (ListView) more.getChildAt(0);
			list.performItemClick(null, 0, 0);
			assertEquals(collected, favourites.getListByName(current().getTitle(), 0).size());
			TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
			assertEquals(main.getString(collected == 1 ? R.string.collectioned : R.string.collection2),
					row.getText().toString());
			// Advances the main looper's clock by a second, so delayed tasks run before the list
			// is opened again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/**
	 * onMenuOpened is called as the menu key would call it. Each of the first three buttons must
	 * hide the menu and start its screen, and the fourth must show the quit_confirm dialog.
	 */
	@Test
	public void theMenuKeyShowsTheMenuWhoseButtonsOpenSettingsCallUsAboutAndTheQuitPrompt() {
		MainActivity main = Host.start().get();
		int[] buttons = { R.id.menu_img01, R.id.menu_img02, R.id.menu_img03 };
		Class<?>[] screens = { SettingActivity.class, CallUsActivity.class, AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
			assertTrue(main.tabMenu.isShowing());
			main.tabMenu.getContentView().findViewById(buttons[i]).performClick();
			assertFalse(main.tabMenu.isShowing());
			// getNextStartedActivity also takes the intent off the queue, so each round sees only
			// its own start.
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		main.tabMenu.getContentView().findViewById(R.id.menu_img04).performClick();
		assertEquals(main.getString(R.string.quit_confirm),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Back on the main screen raises the quit prompt. Cancel must leave both screens open and stop
	 * no service; confirm must finish both and stop the media and timer services.
	 */
	@Test
	public void quitEndsEveryScreenAndStopsTheServicesUnlessCancelled() {
		MainActivity main = Host.start().get();
		main.findViewById(R.id.base_top_btn02).performClick();
		RepertoireActivity programmes = Host.next(main, RepertoireActivity.class).get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idleUntil(() -> true);
		assertFalse(main.isFinishing() || programmes.isFinishing());
		assertEquals(null, app.getNextStoppedService());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> main.isFinishing() && programmes.isFinishing());
		Set<String> stopped = new HashSet<>();
		// Drains every recorded stop into a set, so order does not matter and a repeated stop
		// counts once.
		for (Intent service; (service = app.getNextStoppedService()) != null;) {
			stopped.add(service.getComponent().getClassName());
		}
		assertEquals(new HashSet<>(Arrays.asList(CustomMediaService.class.getName(),
				TimeService.class.getName())), stopped);
	}
}
