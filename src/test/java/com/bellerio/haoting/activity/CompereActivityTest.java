package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		Host.idleUntil(() -> BaseData.compereList.size() > 0);
		return comperes;
	}

	@Test
	public void compereListLoadsTheNextPageAtItsEndAndStopsAfterAShortPage() {
		CompereActivity comperes = openComperes();
		ListView list = comperes.findViewById(R.id.compere_list);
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
		list.performItemClick(null, 0, 0);
		CompereReperActivity compere = Host.next(comperes, CompereReperActivity.class).get();
		assertEquals("林夕", ((TextView) compere.findViewById(R.id.compere_reper_name)).getText().toString());
		assertEquals("深夜情感节目主播，陪你聊心事。",
				((TextView) compere.findViewById(R.id.compere_reper_content)).getText().toString());
		Host.idleUntil(() -> BaseData.compereList.get(0).getBitmap() != null);

		ListView programmes = compere.findViewById(R.id.compere_reper_list);
		Host.idleUntil(() -> BaseData.compereReperList.size() == 7);
		Host.scrollToEnd(programmes);
		Host.idleUntil(() -> BaseData.compereReperList.size() == 8);
		assertEquals(0, programmes.getFooterViewsCount());

		programmes.performItemClick(null, 7, 0);
		Host.next(compere, RepertoireInfoActivity.class);
		assertEquals("星期天的早晨", BaseData.lookRepertoireList.get(BaseData.lPosition).getTitle());
	}
}
