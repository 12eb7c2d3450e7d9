/*
 * Covers the compere screens: the compere list paged from the server and a compere's own paged
 * programme list. It also checks that a programme row opens the detail screen, that a failed page
 * is asked for again, and that a tap on the loading footer opens nothing. The last test checks
 * that three adapters keep each row's picture tied to its own item. openComperes reaches
 * CompereActivity through the first top button and waits for BaseData.compereList, which the tests
 * then read directly alongside BaseData.compereReperList and lookRepertoireList.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.pojo.Compere;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.view.CompereGridAdapter;
import com.bellerio.haoting.view.CompereListAdapter;
import com.bellerio.haoting.view.CompereReperAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompereActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	private CompereActivity openComperes() {
		MainActivity main = Host.start().get();
		main.findViewById(R.id.base_top_btn01).performClick();
		CompereActivity comperes = Host.next(main, CompereActivity.class).get();
		// The list fills after the screen starts, so callers get the screen with the first page
		// already in BaseData.compereList.
		Host.idleUntil(() -> BaseData.compereList.size() > 0);
		return comperes;
	}

	@Test
	public void compereListLoadsTheNextPageAtItsEndAndStopsAfterAShortPage() {
		CompereActivity comperes = openComperes();
		ListView list = comperes.findViewById(R.id.compere_list);
		// The first page gives 7 comperes and the second only 2, so the total is 9. The short
		// second page ends paging, which is why the footer count is then 0.
		assertEquals(7, BaseData.compereList.size());

		Host.scrollToEnd(list);
		Host.idleUntil(() -> BaseData.compereList.size() > 7);
		assertEquals(9, BaseData.compereList.size());
		assertEquals("七七", BaseData.compereList.get(8).getName());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void aCompereShowsItsPagedProgrammesAndARowOpensTheDetailScreen() {
		CompereActivity comperes = openComperes();
		ListView list = comperes.findViewById(R.id.compere_list);
		// A null view and id 0 are enough here because the listener is expected to work from the
		// position alone; position 0 is the first compere.
		list.performItemClick(null, 0, 0);
		CompereReperActivity compere = Host.next(comperes, CompereReperActivity.class).get();
		assertEquals("林夕", ((TextView) compere.findViewById(R.id.compere_reper_name)).getText().toString());
		assertEquals("深夜情感节目主播，陪你聊心事。",
				((TextView) compere.findViewById(R.id.compere_reper_content)).getText().toString());
		Host.idleUntil(() -> BaseData.compereList.get(0).getBitmap() != null);

		ListView programmes = compere.findViewById(R.id.compere_reper_list);
		// The programme list pages like the compere list: 7 entries, then 1 more from a short page
		// that removes the footer.
		Host.idleUntil(() -> BaseData.compereReperList.size() == 7);
		Host.scrollToEnd(programmes);
		Host.idleUntil(() -> BaseData.compereReperList.size() == 8);
		assertEquals(0, programmes.getFooterViewsCount());

		// Position 7 is the eighth programme, the one from the second page. The detail screen
		// reads lookRepertoireList at lPosition, so the click must leave both pointing at that
		// programme.
		programmes.performItemClick(null, 7, 0);
		Host.next(compere, RepertoireInfoActivity.class);
		assertEquals("星期天的早晨", BaseData.lookRepertoireList.get(BaseData.lPosition).getTitle());
	}

	@Test
	public void aFailedPageIsAskedForAgainAndAScrollWhileAPageLoadsAsksForNoOther() {
		CompereActivity comperes = openComperes();
		ListView list = comperes.findViewById(R.id.compere_list);
		// Requests are cleared so the closing page=3 check sees only the requests made by this
		// test's scrolls.
		Host.server.requests.clear();
		Host.server.down = true;
		// With the server down, this scroll's page request fails. Waiting for the app threads
		// before bringing the server back lets the failure finish first, so the next scroll must
		// ask for the same page again.
		Host.scrollToEnd(list);
		Host.idleUntilAppThreadsDone();
		Host.server.down = false;
		Host.scrollToEnd(list);
		// The second scroll arrives while the retried page is loading and must not start a second
		// request.
		Host.scrollToEnd(list);
		Host.idleUntil(() -> BaseData.compereList.size() > 7);
		assertEquals("七七", BaseData.compereList.get(8).getName());

		list.performItemClick(null, 0, 0);
		CompereReperActivity compere = Host.next(comperes, CompereReperActivity.class).get();
		ListView programmes = compere.findViewById(R.id.compere_reper_list);
		Host.idleUntil(() -> BaseData.compereReperList.size() == 7);
		Host.scrollToEnd(programmes);
		Host.scrollToEnd(programmes);
		Host.idleUntil(() -> BaseData.compereReperList.size() == 8);
		Host.idleUntilAppThreadsDone();
		// Both lists stop after a short second page, so no request may end in page=3; one would
		// mean a scroll during loading asked again.
		assertFalse(Host.server.requests.stream().anyMatch(r -> r.endsWith("page=3")));
	}

	@Test
	public void aTapOnTheLoadingFooterOpensNothing() {
		CompereActivity comperes = openComperes();
		ListView list = comperes.findViewById(R.id.compere_list);
		// Selecting position 6 brings position 7, the loading footer after the seven rows, on
		// screen; the touch goes 5 pixels below the footer's top.
		list.setSelection(6);
		Host.idleUntil(() -> list.getLastVisiblePosition() == 7);
		View footer = list.getChildAt(7 - list.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, footer.getTop() + 5, 0));
		}
		// One second of main-looper time lets any click handling run before checking that no
		// activity was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(comperes).getNextStartedActivity());
	}

	/**
	 * Sets only a picture path, distinct per n, so each row's loader fetches a different image.
	 */
	private static Compere compere(int n) {
		Compere c = new Compere();
		c.setPic("/pic/c" + n + ".png");
		return c;
	}

	private static Repertoire programme(int n) {
		Repertoire r = new Repertoire();
		r.setPic("/pic/p" + n + ".png");
		return r;
	}

	/**
	 * Returns null while the ImageView has no drawable; any drawable other than a BitmapDrawable
	 * fails the cast.
	 */
	private static Object shown(View row, int image) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	@Test
	public void compereRowsShowTheirOwnItemsWhenTheListChanges() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		List<Compere> comperes = new ArrayList<>(List.of(compere(1), compere(2)));
		CompereListAdapter list = new CompereListAdapter(c, comperes);
		View compereRow = list.getView(1, null, null);
		List<Repertoire> programmes = new ArrayList<>(List.of(programme(1), programme(2)));
		CompereReperAdapter first = new CompereReperAdapter(c, programmes);
		View programmeRow = first.getView(1, null, null);
		CompereGridAdapter grid = new CompereGridAdapter(c, List.of(compere(3)));
		View gridRow = grid.getView(0, null, null);
		// Sleeps until the loaders started by getView have set both items' bitmaps. For the grid
		// adapter it waits on its static map being non-empty instead of an item bitmap.
		while (comperes.get(1).getBitmap() == null || programmes.get(1).getBitmap() == null
				|| CompereGridAdapter.map.isEmpty()) {
			Thread.sleep(20);
		}
		// A second adapter built with an empty list must leave the first one's count at 2, so the
		// list must be held per instance.
		new CompereReperAdapter(c, new ArrayList<>());
		assertEquals(2, first.getCount());
		// Both lists drop position 1 before the queued picture updates run; the rows built for
		// position 1 must still show those items' bitmaps.
		list.setList(comperes.subList(0, 1));
		first.setList(programmes.subList(0, 1));
		Host.idleUntil(() -> true);
		assertEquals(comperes.get(1).getBitmap(), shown(compereRow, R.id.compere_image));
		assertEquals(programmes.get(1).getBitmap(), shown(programmeRow, R.id.sort_image));

		grid.setList(List.of(compere(4)));
		View otherRow = grid.getView(0, null, null);
		Host.idleUntil(() -> shown(otherRow, R.id.imageView) != null);
		// After setList, the row for the new compere must show a different Bitmap object from the
		// first row's, so a picture loaded for an earlier item is not reused for it.
		assertNotSame(shown(gridRow, R.id.imageView), shown(otherRow, R.id.imageView));
	}
}
