/*
 * Tests the programmes screen and its list adapters. It covers paging of all programmes from the
 * server, and the chooser under the title that switches to the local or collection list. It also
 * covers removing local programmes with their files, removing favourites, no double loading, and
 * pictures that arrive after a list shrank. RepertoireDao is used with type 1 for local and 0 for
 * collection entries, and files live under sdcard/haoting, named after the mp3 URL's last segment.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.service.CustomMediaService;
import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.RepertoireDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.view.CRepertoireListAdapter;
import com.bellerio.haoting.view.LRepertoireListAdapter;
import com.bellerio.haoting.view.RepertoireListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RepertoireActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@After
	public void tearDown() {
		Host.stopServices();
	}

	private RepertoireActivity openProgrammes() {
		MainActivity main = Host.start().get();
		main.findViewById(R.id.base_top_btn02).performClick();
		return Host.next(main, RepertoireActivity.class).get();
	}

	@Test
	public void allProgrammesArePagedFromTheServerAndARowOpensTheDetailScreen() {
		RepertoireActivity programmes = openProgrammes();
		ListView all = programmes.findViewById(R.id.listView);
		// The first page gives 7 programmes and the next scroll brings the list to 12, so the
		// second page adds 5.
		Host.idleUntil(() -> BaseData.lookRepertoireList.size() == 7);
		Host.scrollToEnd(all);
		Host.idleUntil(() -> BaseData.lookRepertoireList.size() == 12);
		// past the last page the server has no list: the end is told and the footer goes
		Host.scrollToEnd(all);
		Host.idleUntil(() -> programmes.getString(R.string.toast_nopage)
				.equals(ShadowToast.getTextOfLatestToast()));
		// With the footer gone, position 8 is a real row, the ninth programme, which came from the
		// second page.
		assertEquals(0, all.getFooterViewsCount());

		all.performItemClick(null, 8, 0);
		Host.next(programmes, RepertoireInfoActivity.class);
		assertEquals("新歌推荐", BaseData.lookRepertoireList.get(BaseData.lPosition).getTitle());
	}

	/** The list that the title's chooser shows for the given row: 1 local, 2 collection. */
	private static ListView choose(RepertoireActivity programmes, int row) {
		programmes.findViewById(R.id.title).performClick();
		// After the title click, the chooser is the first child of mLayout. Row 0 picks the all
		// list again, as the double-loading test uses it.
		ListView chooser = (ListView) ((ViewGroup) programmes.findViewById(R.id.mLayout)).getChildAt(0);
		chooser.performItemClick(null, row, 0);
		// Local and collection entries both show in listView2, so callers tell which list they got
		// by its count.
		return programmes.findViewById(R.id.listView2);
	}

	private static void longPressAndConfirm(ListView list, int position) {
		// The listener is called directly with a null view and id 0, so it must work from the
		// position alone. The latest dialog is taken to be the confirmation it opened.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String fileOf(Repertoire r) {
		// For an mp3 URL ending in /media/kept.mp3 this gives sdcard/haoting/kept.mp3. A URL with
		// no slash keeps the whole string, since lastIndexOf gives -1 and substring starts at 0.
		return "sdcard/haoting/" + r.getMp3().substring(r.getMp3().lastIndexOf('/') + 1);
	}

	@Test
	public void aKeptProgrammeOpensFromTheLocalListAndPlaysFromItsFile() {
		MainActivity main = Host.start(CustomMediaService.class).get();
		// The expected data source is built only after playback has begun and the app threads are
		// done, from the path the current programme's file is kept at.
		Host.idleUntil(Host::playing);
		Host.idleUntilAppThreadsDone();
		DataSource kept = DataSource.toDataSource(fileOf(BaseData.curRepertoireList.get(BaseData.mPosition)));
		main.findViewById(R.id.base_top_btn02).performClick();
		RepertoireActivity programmes = Host.next(main, RepertoireActivity.class).get();
		ListView local = choose(programmes, 1);
		Host.idleUntil(() -> local.getAdapter() != null && local.getAdapter().getCount() == 1);

		// The row is built from the adapter and its item_ok button clicked directly, without the
		// list laying the row out.
		local.getAdapter().getView(0, null, local).findViewById(R.id.item_ok).performClick();
		RepertoireInfoActivity info = Host.next(programmes, RepertoireInfoActivity.class).get();
		info.findViewById(R.id.reper_info_start).performClick();
		Host.idleUntil(() -> Host.players.stream()
				.anyMatch(p -> p.isPlaying() && kept.equals(shadowOf(p).getDataSource())));
	}

	@Test
	public void theDeleteButtonAndALongPressRemoveALocalProgrammeAndItsFile() throws Exception {
		MainActivity main = Host.start().get();
		RepertoireDao dao = new RepertoireDao(main);
		for (Repertoire r : MainActivity.list.subList(0, 2)) {
			dao.save(r, 1);
			// Each saved programme gets a one-byte file at its mp3 path, so its removal shows
			// through exists().
			Files.write(new File(fileOf(r)).toPath(), new byte[] { 1 });
		}
		main.findViewById(R.id.base_top_btn02).performClick();
		RepertoireActivity programmes = Host.next(main, RepertoireActivity.class).get();
		ListView local = choose(programmes, 1);
		Host.idleUntil(() -> local.getAdapter() != null && local.getAdapter().getCount() == 2);

		// The delete button removes the first row. The former second row then sits at position 0,
		// which the long press removes next.
		local.getAdapter().getView(0, null, local).findViewById(R.id.reper_delete).performClick();
		Host.idleUntil(() -> local.getAdapter().getCount() == 1);
		assertFalse(new File(fileOf(MainActivity.list.get(0))).exists());
		longPressAndConfirm(local, 0);
		Host.idleUntil(() -> local.getAdapter().getCount() == 0);
		assertFalse(new File(fileOf(MainActivity.list.get(1))).exists());
		// Type 1 must also be empty in the database, not only in the adapter.
		assertEquals(0, dao.getList(1).size());
	}

	@Test
	public void aLongPressRemovesAFavouriteFromTheCollection() {
		MainActivity main = Host.start().get();
		RepertoireDao dao = new RepertoireDao(main);
		dao.save(MainActivity.list.get(0), 0);
		main.findViewById(R.id.base_top_btn02).performClick();
		RepertoireActivity programmes = Host.next(main, RepertoireActivity.class).get();
		ListView collection = choose(programmes, 2);
		Host.idleUntil(() -> collection.getAdapter() != null && collection.getAdapter().getCount() == 1);

		longPressAndConfirm(collection, 0);
		Host.idleUntil(() -> collection.getAdapter().getCount() == 0);
		// The favourite must be gone from the type-0 rows in the database as well as from the
		// list.
		assertEquals(0, dao.getList(0).size());
	}

	@Test
	public void aScrollWhileAPageLoadsAndPickingAllAgainAddNothingTwice() {
		RepertoireActivity programmes = openProgrammes();
		ListView all = programmes.findViewById(R.id.listView);
		Host.idleUntil(() -> BaseData.lookRepertoireList.size() == 7);
		Host.scrollToEnd(all);
		// Two scrolls back to back must fetch only one page, so the list reaches 12 and not 17.
		Host.scrollToEnd(all);
		Host.idleUntil(() -> BaseData.lookRepertoireList.size() == 12);
		Host.idleUntilAppThreadsDone();
		// The footer stays because no scroll came after the second page; picking all again must
		// not add a second one.
		assertEquals(1, all.getFooterViewsCount());
		choose(programmes, 0);
		assertEquals(1, all.getFooterViewsCount());
	}

	@Test
	public void aPictureThatArrivesAfterTheListShrankIsShownOnItsRow() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		List<List<Repertoire>> lists = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Repertoire a = new Repertoire(), b = new Repertoire();
			a.setPic("/pic/p1.png");
			b.setPic("/pic/p2.png");
			lists.add(new ArrayList<>(List.of(a, b)));
		}
		RepertoireListAdapter all = new RepertoireListAdapter(c, lists.get(0));
		LRepertoireListAdapter local = new LRepertoireListAdapter(c, lists.get(1));
		CRepertoireListAdapter kept = new CRepertoireListAdapter(c, lists.get(2));
		// Each row is built for position 1, which starts that item's picture load. The loop below
		// sleeps until every list's second entry has its bitmap.
		View[] rows = { all.getView(1, null, null), local.getView(1, null, null), kept.getView(1, null, null) };
		for (List<Repertoire> l : lists) {
			while (l.get(1).getBitmap() == null) {
				Thread.sleep(20);
			}
		}
		// Each list shrinks to one entry before the queued picture updates run, so those updates
		// refer to a position past the list's end.
		all.setList(lists.get(0).subList(0, 1));
		local.setList(lists.get(1).subList(0, 1));
		kept.setList(lists.get(2).subList(0, 1));
		// An always-true condition, used to let main-looper work queued by the loaders run before
		// the checks.
		Host.idleUntil(() -> true);
		for (int i = 0; i < 3; i++) {
			ImageView shown = rows[i].findViewById(R.id.sort_image);
			// assertSame requires the very Bitmap set on the row's own item, not merely an equal
			// one.
			assertSame(lists.get(i).get(1).getBitmap(), ((BitmapDrawable) shown.getDrawable()).getBitmap());
		}
	}
}
