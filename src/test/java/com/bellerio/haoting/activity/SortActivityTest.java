/*
 * Follows the category screen, opened from the main screen's third top button, into the programmes
 * of the first category. It checks that category pictures load, that a scroll to the end of the
 * list fetches the next page and leaves no footer once that page is in, and that a page that
 * failed is fetched again while a scroll made during a load starts no further request. The
 * programme list's adapter is a HeaderViewListAdapter, so both tests unwrap it to read
 * SortReperAdapter's own count.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.view.SortListAdapter;
import com.bellerio.haoting.view.SortReperAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void categoriesShowWithPicturesAndOneOpensItsPagedProgrammes() {
		MainActivity main = Host.start().get();
		main.findViewById(R.id.base_top_btn03).performClick();
		SortActivity sorts = Host.next(main, SortActivity.class).get();
		ListView list = sorts.findViewById(R.id.compere_list);
		SortListAdapter categories = (SortListAdapter) list.getAdapter();
		Host.idleUntil(() -> categories.getCount() == 3);
		// categories.mList is read directly: every category's bitmap has to arrive, not only the
		// count.
		Host.idleUntil(() -> categories.mList.stream().allMatch(s -> s.getBitmap() != null));

		list.performItemClick(null, 0, 0);
		SortReperActivity programmes = Host.next(sorts, SortReperActivity.class).get();
		ListView rows = programmes.findViewById(R.id.listView);
		// Counts are taken from the wrapped adapter so that header and footer views are not
		// counted as programmes.
		SortReperAdapter adapter = (SortReperAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// The first page gives seven rows; the scroll to the end brings the eighth.
		Host.idleUntil(() -> adapter.getCount() == 7);
		Host.scrollToEnd(rows);
		Host.idleUntil(() -> adapter.getCount() == 8);
		// After the eighth row arrives the list keeps no footer view.
		assertEquals(0, rows.getFooterViewsCount());
		// The added row is appended after the first page, at index 7.
		assertEquals("星期天的早晨", ((Repertoire) adapter.getList().get(7)).getTitle());
	}

	@Test
	public void aFailedPageIsAskedForAgainAndAScrollWhileAPageLoadsAsksForNoOther() {
		MainActivity main = Host.start().get();
		main.findViewById(R.id.base_top_btn03).performClick();
		SortActivity sorts = Host.next(main, SortActivity.class).get();
		ListView list = sorts.findViewById(R.id.compere_list);
		Host.idleUntil(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		ListView rows = Host.next(sorts, SortReperActivity.class).get().findViewById(R.id.listView);
		SortReperAdapter adapter = (SortReperAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		Host.idleUntil(() -> adapter.getCount() == 7);
		// All app threads finish and the request log is cleared, so only requests made from here
		// on are checked.
		Host.idleUntilAppThreadsDone();
		Host.server.requests.clear();
		Host.server.down = true;
		// With the server down, the page load this scroll starts fails.
		Host.scrollToEnd(rows);
		Host.idleUntilAppThreadsDone();
		Host.server.down = false;
		// The first scroll after the server returns asks for the failed page again; the second
		// comes while that load runs.
		Host.scrollToEnd(rows);
		Host.scrollToEnd(rows);
		Host.idleUntil(() -> adapter.getCount() == 8);
		Host.idleUntilAppThreadsDone();
		// No request ends with page=3, so the failed page was not skipped and the scroll during
		// its load asked for nothing further.
		assertFalse(Host.server.requests.stream().anyMatch(r -> r.endsWith("page=3")));
	}
}
