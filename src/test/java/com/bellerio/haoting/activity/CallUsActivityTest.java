/*
 * Opens the contact screen from the main menu once per closing button. Each time it checks that
 * the list adapter yields exactly three rows whose title, content and content2 texts match the
 * string resources in the rows table, in the same order, and that the button finishes the screen.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallUsActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Reads a child TextView's text from a row view; a missing id gives null and a non-TextView
	 * fails the cast, either way failing the test.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void callUsShowsTheQqEmailAndWeiboRowsAndBackOrHomeClosesIt() {
		MainActivity main = Host.start().get();
		int[][] rows = {
				{ R.string.menu_callus_qq, R.string.menu_callus_qq_content, R.string.menu_callus_qq_content2 },
				{ R.string.menu_callus_email, R.string.menu_callus_email_content, R.string.menu_callus_email_content2 },
				{ R.string.menu_callus_weibo, R.string.menu_callus_weibo_content, R.string.menu_callus_weibo_content2 } };
		for (int button : new int[] { R.id.back, R.id.home }) {
			Host.menu(main, R.id.menu_img02);
			CallUsActivity callUs = Host.next(main, CallUsActivity.class).get();
			ListView list = callUs.findViewById(R.id.listview);
			assertEquals(3, list.getAdapter().getCount());
			for (int i = 0; i < rows.length; i++) {
				// Rows come straight from the adapter with no convertView, so the check does not
				// depend on the ListView having laid them out.
				View row = list.getAdapter().getView(i, null, list);
				assertEquals(callUs.getString(rows[i][0]), text(row, R.id.title));
				assertEquals(callUs.getString(rows[i][1]), text(row, R.id.content));
				assertEquals(callUs.getString(rows[i][2]), text(row, R.id.content2));
			}
			callUs.findViewById(button).performClick();
			assertTrue(callUs.isFinishing());
		}
	}
}
