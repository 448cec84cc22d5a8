package com.jalvedex.minemap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app through its launcher intent against the local Parse server, and runs the main
 * looper while the app's threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	interface Check {
		boolean done() throws Exception;
	}

	static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!check.done()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	static SplashActivity splash() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalvedex.minemap");
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/**
	 * Launches the app and follows it into SecondActivity with the list shown.
	 */
	static ActivityController<SecondActivity> launch() throws Exception {
		final SplashActivity splash = splash();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		ActivityController<SecondActivity> controller = Robolectric.buildActivity(SecondActivity.class, next[0]).setup();
		shadowOf(getMainLooper()).idle();
		return controller;
	}

	/**
	 * The list of the pager page that is shown.
	 */
	static ListView shownPage(SecondActivity activity) {
		ViewPager pager = activity.menuFragment.viewPager;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return (ListView) page;
		}
		throw new AssertionError("no page shown");
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((MyParseObject) list.getAdapter().getItem(i)).Name);
		}
		return names;
	}

	static void selectTab(SecondActivity activity, int position) throws Exception {
		activity.getActionBar().getTabAt(position).select();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
