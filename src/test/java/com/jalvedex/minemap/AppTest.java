/*
 * Base for the Robolectric tests. It launches the app from its launcher intent, follows
 * SplashActivity into SecondActivity, and adds helpers to find the shown pager page, read its map
 * names, pick tabs, tap the action item and open a map page. Work on other threads, such as Parse
 * calls and image loads, is awaited by polling a condition while the main looper advances. Back
 * presses go through DeviceBack so that fragment pages pop as they do on a device.
 */
package com.jalvedex.minemap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app through its launcher intent against the local Parse server, and runs the main
 * looper while the app's threads work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DeviceBack.class)
public abstract class AppTest {

	/**
	 * Robolectric's activity shadow finishes on back; this one keeps Activity's own back, which
	 * pops the fragment back stack first, as a device does.
	 */
	@Implements(Activity.class)
	public static class DeviceBack extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected void onBackPressed() {
			// Calls Activity's own onBackPressed, bypassing the shadow, so the back stack pops
			// before the activity would finish.
			reflector(Back.class, activity).onBackPressed();
		}
	}

	@ForType(Activity.class)
	interface Back {
		@Direct
		void onBackPressed();
	}

	interface Check {
		boolean done() throws Exception;
	}

	static void waitFor(Check check) throws Exception {
		// Polls for up to 90 seconds. Each round lets 100 ms of main-looper time pass so that
		// posted callbacks run, then sleeps 20 ms of real time for background threads.
		long end = System.currentTimeMillis() + 90000;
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
		// The lambda keeps the started intent in an array, because a lambda cannot assign to a
		// captured local variable.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(SecondActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Robolectric does not start the next activity itself, so it is built here from the
		// captured intent.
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
			// The shown page is the child whose left edge equals the current index times the pager
			// width; for example, index 1 in a 480-pixel pager sits at left 480.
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

	static void idle() {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void selectTab(SecondActivity activity, int position) {
		activity.getActionBar().getTabAt(position).select();
		idle();
	}

	/**
	 * Taps the action bar item with id 0: Help on the list, Vote on a map page.
	 */
	static void tapItem(SecondActivity activity) {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
		idle();
	}

	/**
	 * The row of a map on a page, bound as the list binds it.
	 */
	static View row(ListView page, String name) {
		// Binds a fresh row, with no view to reuse, at the map's position; indexOf gives -1 if the
		// name is absent.
		return page.getAdapter().getView(names(page).indexOf(name), null, page);
	}

	static MyParseObject map(String name) {
		for (MyParseObject map : Utils.MyParseObjectList) if (map.Name.equals(name)) return map;
		throw new AssertionError(name);
	}

	/**
	 * Taps a map on the New page and waits until its page has shown the icon and the HTML text.
	 */
	static DetailFragment openMap(final SecondActivity activity, String name) throws Exception {
		selectTab(activity, 1);
		row(shownPage(activity), name).performClick();
		// A title with text is taken as the sign that the page has finished loading.
		waitFor(() -> activity.findViewById(R.id.txtTitle) != null
				&& ((TextView) activity.findViewById(R.id.txtTitle)).length() > 0);
		// The page is looked up by the tag it was added under.
		return (DetailFragment) activity.getFragmentManager().findFragmentByTag("ImageViewFragment");
	}
}
