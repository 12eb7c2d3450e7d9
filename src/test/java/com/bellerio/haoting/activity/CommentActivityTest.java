/*
 * Follows the share flow from the main screen. It waits for BaseData.openFlag, then uses
 * WeiboActivityTest's helpers to bind an account, opens the comment screen, and checks the hint,
 * the posts the server records and the toasts shown. The expected prefix state is built from the
 * programme at BaseData.mPosition in BaseData.curRepertoireList, the same entry the screen reads.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.pojo.Repertoire;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void commentShowsWhatIsLeftPostsTheTextWithThePictureAndItsButtonsCloseIt() throws Exception {
		MainActivity main = Host.start().get();
		Host.idleUntil(() -> BaseData.openFlag);
		WeiboActivityTest.more(main, 2);
		// Before binding, this menu step starts WeiboActivity; once bound, the next call of more
		// starts CommentActivity instead.
		WeiboActivityTest.bind(Host.next(main, WeiboActivity.class));
		Repertoire r = BaseData.curRepertoireList.get(BaseData.mPosition);
		String state = main.getString(R.string.sina_statu04) + " @" + r.getWeibo() + " "
				+ main.getString(R.string.sina_statu05) + r.getTitle() + main.getString(R.string.sina_statu06);

		WeiboActivityTest.more(main, 2);
		CommentActivity comment = Host.next(main, CommentActivity.class).get();
		EditText text = comment.findViewById(R.id.comment_text);
		// Half the prefix length counts against 140 with integer division. For example, a
		// 41-character prefix leaves 140 - 20 = 120.
		assertEquals("您还可以输入" + (140 - state.length() / 2) + "个字...", text.getHint().toString());
		text.setText("好听");
		// posted is the post count before sending, so this send's post and the next one are found
		// at posted and posted + 1 whatever came earlier.
		int posted = Host.server.posts.size();
		comment.findViewById(R.id.comment_sent).performClick();
		Host.idleUntil(() -> comment.getString(R.string.sina_share).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(state + "好听", Host.server.posts.get(posted)[1]);
		// The third field of the first post must parse as a positive integer; a non-number would
		// throw NumberFormatException and fail the test.
		assertTrue(Integer.parseInt(Host.server.posts.get(posted)[2]) > 0);
		// a second text is posted alone; sent again, Weibo refuses it and the failure shows
		text.setText("再听");
		comment.findViewById(R.id.comment_sent).performClick();
		// The wait is on the post count rather than a toast, because the same success toast is
		// already the latest one from the first send.
		Host.idleUntil(() -> Host.server.posts.size() == posted + 2);
		assertEquals(state + "再听", Host.server.posts.get(posted + 1)[1]);
		comment.findViewById(R.id.comment_sent).performClick();
		Host.idleUntil(() -> comment.getString(R.string.sina_share_false).equals(ShadowToast.getTextOfLatestToast()));

		// Each closing button gets a fresh comment screen, since the click finishes the one it is
		// on.
		for (int button : new int[] { R.id.comment_cancel, R.id.back, R.id.home }) {
			WeiboActivityTest.more(main, 2);
			CommentActivity screen = Host.next(main, CommentActivity.class).get();
			screen.findViewById(button).performClick();
			assertTrue(screen.isFinishing());
		}
	}
}
