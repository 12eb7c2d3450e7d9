/*
 * Resets Host's shared state, builds and sets up the launcher, and follows the activity it starts
 * to the main screen. It then waits until the main grid has at least one child and prints both
 * screens. print hands the decor view to collect, which walks the tree depth-first, so texts come
 * out in layout order.
 */
package com.bellerio.haoting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellerio.haoting.activity.LoadDataActivity;
import com.bellerio.haoting.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: the launcher as the host calls it, against
 * the stand-in server, followed to the main screen, printing each screen with the texts it shows.
 * Not part of the test suite: run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// Called before any activity is built, so the launch begins from Host's reset state rather
		// than whatever an earlier run in the same process left behind.
		Host.reset();
		System.out.println("stand-in server: " + System.getProperty("haoting.server"));
		LoadDataActivity launcher = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		print(launcher);
		MainActivity main = Host.next(launcher, MainActivity.class).get();
		// The grid fills after the main screen appears, so printing without this wait could show
		// the screen with no programme texts at all.
		Host.idleUntil(() -> main.findViewById(R.id.main_gridView) != null
				&& ((ViewGroup) main.findViewById(R.id.main_gridView)).getChildCount() > 0);
		print(main);
	}

	private static void print(Activity screen) {
		List<String> texts = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println(screen.getClass().getSimpleName() + ": " + texts);
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view cuts off its whole subtree, so texts under an invisible parent
		// never print even when the children themselves are visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews, including Buttons with no label since Button extends TextView, are left
		// out so the printed list holds only shown text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
