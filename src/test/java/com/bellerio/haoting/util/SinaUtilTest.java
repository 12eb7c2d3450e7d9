/*
 * Robolectric tests of sharing the playing programme to Weibo. Each test starts MainActivity
 * through Host, waits for BaseData.openFlag, shares with WeiboActivityTest.more(main, 1) and waits
 * for the toast, then reads what Host.server recorded in posts. The first test binds an account on
 * the WeiboActivity that its first more call opens; the second saves an unissued token instead.
 */
package com.bellerio.haoting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellerio.haoting.Host;
import com.bellerio.haoting.R;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.activity.WeiboActivity;
import com.bellerio.haoting.activity.WeiboActivityTest;
import com.bellerio.haoting.dao.SinaDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.pojo.UserInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinaUtilTest {
	private MainActivity main;

	@Before
	public void setUp() {
		Host.reset();
		main = Host.start().get();
		Host.idleUntil(() -> BaseData.openFlag);
	}

	private static Repertoire current() {
		return BaseData.curRepertoireList.get(BaseData.mPosition);
	}

	/**
	 * Returns only once the latest toast is the given string, so a share that ends with any other
	 * toast never satisfies the wait.
	 */
	private void shareAndSee(int toast) {
		WeiboActivityTest.more(main, 1);
		Host.idleUntil(() -> main.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareNamesTheCompereOrTheProgrammeAndTheTitleAndPostsTheBigPicture() throws Exception {
		WeiboActivityTest.more(main, 1);
		WeiboActivityTest.bind(Host.next(main, WeiboActivity.class));
		// Counting first makes posts.get(posted) the post from this share, however many posts the
		// server already held.
		int posted = Host.server.posts.size();
		shareAndSee(R.string.sina_share);
		String[] post = Host.server.posts.get(posted);
		assertEquals(main.getString(R.string.sina_statu01) + " @" + current().getWeibo() + " "
				+ main.getString(R.string.sina_statu02) + current().getTitle()
				+ main.getString(R.string.sina_statu03), post[1]);
		// post[2] is the uploaded picture's size in bytes, so a value above zero means a picture
		// was sent.
		assertTrue(Integer.parseInt(post[2]) > 0);

		// the same status again: Weibo refuses a repeat, and the app says it was shared before
		shareAndSee(R.string.sina_shared);
		assertEquals(posted + 1, Host.server.posts.size());

		// a kept programme has no Weibo name: its compere's name becomes a topic
		current().setWeibo(null);
		shareAndSee(R.string.sina_share);
		assertTrue(Host.server.posts.get(posted + 1)[1].contains(" #" + current().getName() + "# "));
	}

	@Test
	public void aTokenTheServiceDidNotIssueOrAMissingPictureShowsTheFailureAndPostsNothing() throws Exception {
		UserInfo stranger = new UserInfo();
		stranger.setUserId("1");
		stranger.setToken("not-issued");
		stranger.setTokenSecret("secret");
		// The stub server never issued this token, so it answers the upload with 401 and the share
		// fails.
		new SinaDao(main).save(stranger);
		int posted = Host.server.posts.size();
		shareAndSee(R.string.sina_share_false);

		// the picture can't be kept on the card: nothing to upload
		ShadowToast.reset();
		try (Stream<Path> kept = Files.walk(Paths.get("sdcard/haoting"))) {
			// Files.walk gives each folder before its contents, so reverse order removes the files
			// first and each folder is empty when its turn comes.
			kept.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		}
		shareAndSee(R.string.sina_share_false);

		// Resetting makes the wait need a fresh toast, not the one with the same text left by the
		// previous failure.
		ShadowToast.reset();
		current().setBigPic("/pic/missing.png");
		shareAndSee(R.string.sina_share_false);
		assertEquals(posted, Host.server.posts.size());
	}
}
