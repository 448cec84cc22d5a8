/*
 * Checks what the launch leaves behind: the tab names in order, the maps newest first with Index
 * equal to position, each map's Id matching the ParseObject at the same position, and the list
 * screen active.
 */
package com.jalvedex.minemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void loadsTabsAndMapsNewestFirstWithoutOwnRowAndOpensSecondActivity() throws Exception {
		SecondActivity activity = launch().get();
		String[] tabs = new String[Utils.TabList.size()];
		for (int i = 0; i < tabs.length; i++) tabs[i] = Utils.TabList.get(i).Name;
		assertArrayEquals(new String[] {"Favorite", "New", "Survival", "Adventure"}, tabs);
		String[] maps = new String[Utils.MyParseObjectList.size()];
		for (int i = 0; i < maps.length; i++) {
			MyParseObject map = Utils.MyParseObjectList.get(i);
			maps[i] = map.Name;
			// The two lists run in parallel: entry i in one matches entry i in the other.
			assertEquals(i, map.Index);
			assertEquals(map.Id, Utils.ParseObjectList.get(i).getObjectId());
		}
		assertArrayEquals(new String[] {"Lost Mines", "Parkour Tower", "Castle Run", "Block Builder",
				"Desert Temple", "Sky Island"}, maps);
		assertTrue(activity.menuFragment.isFragmentUIActive());
	}
}
