/*
 * Checks the list screen end to end: the tab count and names, each page's maps, how rows bind
 * names and counts, how pager and tabs stay in step, row reuse with images hidden, and the 42-map
 * cap on the New page. A favorite is stored in preferences and the app is then launched again, so
 * the Favorite page must list it.
 */
package com.jalvedex.minemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActionBar;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class BrowseTest extends AppTest {

	@Test
	public void oneTabPerRowAndEachPageListsItsMaps() throws Exception {
		ActivityController<SecondActivity> first = launch();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("Fav_" + map("Castle Run").Id, true).commit();
		// Leaving the app and starting it again loads everything again
		first.pause().stop().destroy();
		SecondActivity activity = launch().get();
		ActionBar bar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(4, bar.getTabCount());
		assertEquals("Adventure", bar.getTabAt(3).getText());

		assertEquals(Arrays.asList("Castle Run"), names(shownPage(activity)));
		selectTab(activity, 1);
		assertEquals(1, PageFragment.Page);
		ListView page = shownPage(activity);
		assertEquals(Arrays.asList("Lost Mines", "Parkour Tower", "Castle Run", "Block Builder",
				"Desert Temple", "Sky Island"), names(page));
		// Block Builder is an ad row, so both its download and vote fields show AdsClick.
		View row = page.getAdapter().getView(3, null, page);
		assertEquals("Block Builder", ((TextView) row.findViewById(R.id.txtName)).getText());
		String clicks = Utils.MyParseObjectList.get(3).AdsClick + "";
		assertEquals(clicks, ((TextView) row.findViewById(R.id.txtDownload)).getText());
		assertEquals(clicks, ((TextView) row.findViewById(R.id.txtVote)).getText());
		// Index 5 is an ordinary map, so its vote field shows Vote.
		row = page.getAdapter().getView(5, null, page);
		assertEquals(Utils.MyParseObjectList.get(5).Vote + "", ((TextView) row.findViewById(R.id.txtVote)).getText());
		// A row used again for a map shown without images keeps no earlier icon
		final View spinner = row.findViewById(R.id.progressBar1);
		// Waits for the first icon load to end, so the check below sees the reuse clear the icon
		// rather than a load still running.
		waitFor(() -> spinner.getVisibility() == View.INVISIBLE);
		Utils.HideImage = true;
		page.getAdapter().getView(4, row, page);
		Utils.HideImage = false;
		assertNull(((ImageView) row.findViewById(R.id.imgView1)).getDrawable());
		assertEquals(View.VISIBLE, spinner.getVisibility());

		// A swipe of the pager, not a tab, must move the tab selection and PageFragment.Page too.
		activity.menuFragment.viewPager.setCurrentItem(2);
		idle();
		assertEquals(2, bar.getSelectedNavigationIndex());
		assertEquals(2, PageFragment.Page);
		assertEquals(Arrays.asList("Parkour Tower", "Block Builder", "Sky Island"), names(shownPage(activity)));
		selectTab(activity, 3);
		assertEquals(Arrays.asList("Lost Mines", "Castle Run", "Desert Temple"), names(shownPage(activity)));

		// The New page holds the newest 42 maps at most; the list is built again as it shows after Help
		for (int i = 0; i < 40; i++) Utils.MyParseObjectList.add(Utils.MyParseObjectList.get(5));
		// Help replaces the list, and coming back rebuilds the pager, so the New page reads the
		// longer list.
		tapItem(activity);
		activity.onBackPressed();
		selectTab(activity, 1);
		assertEquals(42, shownPage(activity).getAdapter().getCount());
	}
}
