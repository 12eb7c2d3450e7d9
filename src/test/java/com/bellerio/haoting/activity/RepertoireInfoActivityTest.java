package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.pojo.Repertoire;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepertoireInfoActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void detailShowsTitleComperePictureAndTheContentFetchedById() {
		MainActivity main = Host.start().get();
		GridView grid = main.findViewById(R.id.main_gridView);
		Host.idleUntil(() -> grid.getAdapter().getCount() == 6);
		grid.performItemClick(null, 2, 0);
		RepertoireInfoActivity info = Host.next(main, RepertoireInfoActivity.class).get();
		Repertoire shown = MainActivity.list.get(2);
		assertEquals("老歌回放", shown.getTitle());

		TextView content = info.findViewById(R.id.reper_content);
		Host.idleUntil(() -> content.getText().length() > 0);
		assertEquals("那些年的老歌。", content.getText().toString());
		assertEquals("老歌回放", ((TextView) info.findViewById(R.id.reper_info_title)).getText().toString());
		assertEquals(info.getString(R.string.compere) + ":小北",
				((TextView) info.findViewById(R.id.reper_info_name)).getText().toString());
		Host.idleUntil(() -> shown.getBgiBitmap() != null);
		assertTrue(info.findViewById(R.id.reper_info_bg).getBackground() instanceof BitmapDrawable);
	}
}
