/*
 * Opens the about screen from the main screen's menu entry and checks its title string, then
 * checks that the back button and the home button each finish it.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void aboutShowsItsTitleAndBackOrHomeClosesIt() {
		MainActivity main = Host.start().get();
		// Each pass reopens the screen from the same main activity, because the click on the
		// previous pass finished the earlier instance.
		for (int button : new int[] { R.id.back, R.id.home }) {
			Host.menu(main, R.id.menu_img03);
			AboutActivity about = Host.next(main, AboutActivity.class).get();
			assertEquals(about.getString(R.string.menu_about),
					((TextView) about.findViewById(R.id.title)).getText().toString());
			about.findViewById(button).performClick();
			assertTrue(about.isFinishing());
		}
	}
}
