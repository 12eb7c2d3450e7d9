package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepertoireActivityTest {

	@Before
	public void setUp() {
		Host.reset();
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
		Host.idleUntil(() -> BaseData.lookRepertoireList.size() == 7);
		Host.scrollToEnd(all);
		Host.idleUntil(() -> BaseData.lookRepertoireList.size() == 12);

		all.performItemClick(null, 8, 0);
		Host.next(programmes, RepertoireInfoActivity.class);
		assertEquals("新歌推荐", BaseData.lookRepertoireList.get(BaseData.lPosition).getTitle());
	}
}
