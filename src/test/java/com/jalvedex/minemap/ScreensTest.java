/*
 * Tests the screens around the list: the Help page, Up and Back navigation with the exit dialog,
 * when the ad networks show, and that the app still works with ads hidden. It also drives the
 * classes in the unuse package against the loaded maps. Interstitial and StartAppAd expose static
 * counters and an error field, which adsBack resets after each test so that one test's settings do
 * not carry into the next.
 */
package com.jalvedex.minemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.example.unzip.unuse.ListViewArrayFragment;
import com.example.unzip.unuse.PageStateAdapter;
import com.example.unzip.unuse.UnzipActivity;
import com.startapp.android.publish.StartAppAd;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class ScreensTest extends AppTest {

	@After
	public void adsBack() {
		// Restored so that a failed test cannot leave ads hidden or AppNext failing.
		Utils.HideAds = false;
		Interstitial.Error = null;
	}

	static void assertList(SecondActivity activity) {
		assertTrue(activity.menuFragment.isFragmentUIActive());
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getActionBar().getNavigationMode());
		assertEquals(4, activity.getActionBar().getTabCount());
	}

	@Test
	public void helpOpensItsPageAndBackReturnsToTheList() throws Exception {
		SecondActivity activity = launch().get();
		tapItem(activity);
		Fragment help = activity.getFragmentManager().findFragmentById(R.id.fragment);
		assertTrue(help instanceof HelpFragment);
		// HelpFragment's view is the TextView itself.
		assertEquals(activity.getString(R.string.help_text), ((TextView) help.getView()).getText().toString());
		activity.onBackPressed();
		idle();
		assertList(activity);
	}

	@Test
	public void backAsksBeforeExitAndUpReturnsFromPages() throws Exception {
		SecondActivity activity = launch().get();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit App!", shadowOf(exit).getTitle().toString());
		// Cancel keeps the app open.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());

		openMap(activity, "Castle Run");
		// Up from a map page returns to the list, and Up from Help below does the same.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertList(activity);
		tapItem(activity);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertList(activity);

		activity.onBackPressed();
		// OK on the exit dialog finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adsShowAtStartEvery28ChangesAndOnExit() throws Exception {
		Interstitial.Shown = 0;
		StartAppAd.Shown = 0;
		StartAppAd.ExitShown = 0;
		SecondActivity activity = launch().get();
		// Lets the start-up interstitial and the banner load.
		idle();
		assertTrue(activity.mAdView.Loaded);
		assertEquals(1, Interstitial.Shown);
		assertEquals(0, Utils.CountEvent);

		// Opening and closing Help counts two
		Utils.CountEvent = 26;
		// Starting from 26, opening Help makes 27 and shows no ad; Back to the list makes 28, an
		// ad shows, and the counter goes back to 0.
		tapItem(activity);
		assertEquals(1, Interstitial.Shown);
		activity.onBackPressed();
		idle();
		assertEquals(2, Interstitial.Shown);
		assertEquals(0, Utils.CountEvent);

		// AppNext failing, StartApp shows instead
		Interstitial.Error = "no fill";
		// 27 plus opening Help reaches 28, so an ad is due; with AppNext failing, StartApp shows
		// instead.
		Utils.CountEvent = 27;
		tapItem(activity);
		assertEquals(2, Interstitial.Shown);
		assertEquals(1, StartAppAd.Shown);
		activity.onBackPressed();
		idle();

		// With the counter at 19, Back shows no exit ad; at 20 it shows one and leaves the counter
		// at 5.
		Utils.CountEvent = 19;
		activity.onBackPressed();
		assertEquals(0, StartAppAd.ExitShown);
		Utils.CountEvent = 20;
		activity.onBackPressed();
		assertEquals(1, StartAppAd.ExitShown);
		assertEquals(5, Utils.CountEvent);
	}

	@Test
	public void hiddenAdsMakeNoAdObjectsAndScreensStillWork() throws Exception {
		Utils.HideAds = true;
		Interstitial.Shown = 0;
		SecondActivity activity = launch().get();
		// With ads hidden no ad objects are made, so every later screen must cope with null ad
		// fields.
		assertNull(activity.startAppAd);
		assertNull(activity.AppNextAd);
		assertNull(activity.mAdView);
		openMap(activity, "Castle Run");
		activity.onBackPressed();
		idle();
		tapItem(activity);
		activity.onBackPressed();
		idle();
		assertList(activity);
		activity.onBackPressed();
		assertEquals("Exit App!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(0, Interstitial.Shown);
	}

	@Test
	public void unusePiecesListEveryMapAndOpen() throws Exception {
		// The launch fills the Utils lists that the unuse classes read.
		launch();
		// ListViewArrayFragment is a support fragment, so it needs a FragmentActivity host holding
		// the main layout's fragment container.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.setContentView(R.layout.main);
		ListViewArrayFragment fragment = new ListViewArrayFragment();
		host.getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
		idle();
		ListView list = fragment.getListView();
		assertEquals(Utils.MyParseObjectList.size(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		String key = "Fav_" + Utils.MyParseObjectList.get(2).Id;
		boolean favorite = SecondActivity.sharedPreferences.getBoolean(key, false);
		row.findViewById(R.id.imgButtonFav).performClick();
		// The star flips the stored favorite, whatever its value was before.
		assertEquals(!favorite, SecondActivity.sharedPreferences.getBoolean(key, false));

		UnzipActivity unzip = Robolectric.buildActivity(UnzipActivity.class).setup().get();
		assertNotNull(unzip.findViewById(R.id.adView));

		// One page per tab, each given the fragment class name, the tab's title and an empty map
		// list.
		PageStateAdapter pages = new PageStateAdapter(host.getSupportFragmentManager(), host);
		for (TabItem tab : Utils.TabList) {
			pages.addFragmentInfo(ListViewArrayFragment.class.getName(), tab.Name, new ArrayList<MyParseObject>());
		}
		assertEquals(Utils.TabList.size(), pages.getCount());
		assertTrue(pages.getItem(1) instanceof ListViewArrayFragment);
	}
}
