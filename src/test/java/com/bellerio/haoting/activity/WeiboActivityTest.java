/*
 * Covers sharing to Weibo from the main screen's footer when no account is bound: the share opens
 * the bind screen, bind plays the OAuth round trip against the local test server and returns the
 * callback to that same screen, after which SinaDao keeps one account. A second share then posts
 * at once, under that account's user id.
 */
package com.bellerio.haoting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellerio.haoting.BaseActivity;
import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SinaDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.pojo.UserInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeiboActivityTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/** The footer's more list, opened, and its row tapped: 0 collect, 1 share, 2 comment. */
	public static void more(BaseActivity screen, int row) {
		screen.findViewById(R.id.base_dialog_setting).performClick();
		// The more list is the first child of the dialog's button container, present once the tap
		// has added it.
		ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.base_dialog_btn)).getChildAt(0);
		list.performItemClick(null, row, 0);
		// Waiting until the list has no parent means the dialog has closed before the caller goes
		// on.
		Host.idleUntil(() -> list.getParent() == null);
	}

	/**
	 * The bind screen's button, then the browser's part as the host plays it: the user approves
	 * on Weibo's page, which sends the browser back to the app's callback.
	 */
	public static void bind(ActivityController<WeiboActivity> weibo) throws Exception {
		weibo.get().findViewById(R.id.sina_btn).performClick();
		// The button is expected to open a browser, seen here as the next activity the screen
		// started.
		Intent browser = shadowOf(weibo.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the Location header of the approval response can be read
		// instead of the request going on to the callback.
		page.setInstanceFollowRedirects(false);
		String back = page.getHeaderField("Location");
		assertTrue(back, back.startsWith(WeiboActivity.CALLBACK));
		// The callback reaches the running bind screen as a new intent, as a browser returning to
		// the app would deliver it.
		weibo.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
	}

	@Test
	public void shareWithNoAccountBindsOneThroughOAuthAndThenGoesStraightOn() throws Exception {
		MainActivity main = Host.start().get();
		Host.idleUntil(() -> BaseData.openFlag);
		more(main, 1);
		ActivityController<WeiboActivity> weibo = Host.next(main, WeiboActivity.class);
		bind(weibo);
		// Completing the bind alone finishes the bind screen.
		assertTrue(weibo.get().isFinishing());
		List<UserInfo> accounts = new SinaDao(main).getList();
		assertEquals(1, accounts.size());

		// The post count is taken first so only the post from the second share is checked.
		int posted = Host.server.posts.size();
		more(main, 1);
		Host.idleUntil(() -> Host.server.posts.size() == posted + 1);
		// A post is recorded as an array whose first element is the user id it was made under.
		assertEquals(accounts.get(0).getUserId(), Host.server.posts.get(posted)[0]);
	}
}
