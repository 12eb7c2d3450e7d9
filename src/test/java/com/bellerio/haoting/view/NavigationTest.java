/*
 * Checks that the home button on RepertoireInfoActivity finishes every screen opened above
 * MainActivity and leaves the main screen running. The test reaches that screen through the
 * compere list and then one compere's programmes.
 */
package com.bellerio.haoting.view;

import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.activity.CompereActivity;
import com.bellerio.haoting.activity.CompereReperActivity;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.activity.RepertoireInfoActivity;
import com.bellerio.haoting.data.BaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void homeClosesTheScreensStackedOverTheMainScreen() {
		MainActivity main = Host.start().get();
		main.findViewById(R.id.base_top_btn01).performClick();
		CompereActivity comperes = Host.next(main, CompereActivity.class).get();
		// Item 0 exists only once the compere list has loaded into BaseData; the next wait does
		// the same for the compere's programmes.
		Host.idleUntil(() -> BaseData.compereList.size() > 0);
		((ListView) comperes.findViewById(R.id.compere_list)).performItemClick(null, 0, 0);
		CompereReperActivity compere = Host.next(comperes, CompereReperActivity.class).get();
		Host.idleUntil(() -> BaseData.compereReperList.size() > 0);
		((ListView) compere.findViewById(R.id.compere_reper_list)).performItemClick(null, 0, 0);
		RepertoireInfoActivity info = Host.next(compere, RepertoireInfoActivity.class).get();

		info.findViewById(R.id.home).performClick();
		// The wait ends only when all three stacked screens are finishing; main, below them, must
		// not be finishing.
		Host.idleUntil(() -> comperes.isFinishing() && compere.isFinishing() && info.isFinishing());
		assertFalse(main.isFinishing());
	}
}
