/*
 * Tests the work done from map rows and map pages against the local Parse server: toggling
 * favorites, opening a map's page, voting, downloading and extracting its zip, running the game,
 * and ad rows that open the store. Counters the app changes are checked twice, first on the
 * in-memory MyParseObject once the background save lands, then on the server through a fresh
 * query. Helpers read a server value, the title of the latest dialog, and the names of the rows
 * the list has actually laid out.
 */
package com.jalvedex.minemap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MapJobsTest extends AppTest {

	static int serverValue(String id, String key) throws Exception {
		// Queries by object id, so the value comes from the server rather than from the app's own
		// copy.
		return ParseQuery.getQuery(Utils.MAP_CLASS_NAME).get(id).getInt(key);
	}

	static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static List<String> shownRows(ListView page) {
		// Idling first lets the list lay out its rows; only laid-out children are read, unlike
		// names(), which reads the adapter.
		shadowOf(getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < page.getChildCount(); i++) {
			names.add(((TextView) page.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
		}
		return names;
	}

	@Test
	public void starTogglesFavoriteAndTheFavoritePageFollows() throws Exception {
		ActivityController<SecondActivity> controller = launch();
		SecondActivity activity = controller.get();
		selectTab(activity, 1);
		ListView newPage = shownPage(activity);
		// Called for its layout side effect, so that row 0 exists before the star is looked up.
		shownRows(newPage);
		// Row 0 of the New page is the newest map, Lost Mines.
		ImageButton star = (ImageButton) newPage.getChildAt(0).findViewById(R.id.imgButtonFav);
		star.performClick();
		String id = map("Lost Mines").Id;
		assertTrue(SecondActivity.sharedPreferences.getBoolean("Fav_" + id, false));
		assertEquals(R.drawable.fav_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals("This map is already in favorite!", ShadowToast.getTextOfLatestToast());
		selectTab(activity, 0);
		// The Favorite page is refreshed as it shows, so the new favorite appears.
		assertEquals(Arrays.asList("Lost Mines"), shownRows(shownPage(activity)));

		// The choice holds after a relaunch; unset on the Favorite page, the map leaves it
		controller.pause().stop().destroy();
		activity = launch().get();
		selectTab(activity, 0);
		ListView favorites = shownPage(activity);
		assertEquals(Arrays.asList("Lost Mines"), shownRows(favorites));
		star = (ImageButton) favorites.getChildAt(0).findViewById(R.id.imgButtonFav);
		star.performClick();
		assertEquals(R.drawable.fav_off, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertFalse(SecondActivity.sharedPreferences.getBoolean("Fav_" + id, true));
		// Clearing a favorite on the Favorite page refreshes that page at once; idling lets the
		// refresh lay out.
		shadowOf(getMainLooper()).idle();
		assertEquals(Collections.emptyList(), shownRows(shownPage(activity)));
	}

	@Test
	public void tappingAMapOpensItsPageAndBackReturnsToTheList() throws Exception {
		SecondActivity activity = launch().get();
		MyParseObject map = map("Castle Run");
		openMap(activity, "Castle Run");
		assertEquals("Castle Run", activity.getActionBar().getTitle());
		assertEquals("Castle Run", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		// The detail text comes from the map's HTML, so only one phrase is checked.
		assertTrue(((TextView) activity.findViewById(R.id.txtDetail)).getText().toString().contains("walls of a huge castle"));
		assertEquals("Download: " + map.Download, ((TextView) activity.findViewById(R.id.txtDownload)).getText());
		assertEquals("Vote: " + map.Vote, ((TextView) activity.findViewById(R.id.txtVote)).getText());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDownloadZip).getVisibility());

		activity.onBackPressed();
		idle();
		// Back pops the map page, and the list sets the title and tabs again.
		assertEquals("MineMap", activity.getActionBar().getTitle());
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getActionBar().getNavigationMode());
		assertEquals(4, activity.getActionBar().getTabCount());
		assertTrue(activity.menuFragment.isFragmentUIActive());

		// With images hidden the page still fills
		Utils.HideImage = true;
		try {
			openMap(activity, "Castle Run");
			assertEquals("Vote: " + map.Vote, ((TextView) activity.findViewById(R.id.txtVote)).getText());
		} finally {
			Utils.HideImage = false;
		}
	}

	@Test
	public void voteThanksAndAddsOneOnTheServer() throws Exception {
		SecondActivity activity = launch().get();
		final MyParseObject map = map("Desert Temple");
		// Read before the vote, since voting changes this same object.
		final int votes = map.Vote;
		openMap(activity, "Desert Temple");
		tapItem(activity);
		assertEquals("Thank you", dialogTitle());
		// The vote is saved on a background thread; waitFor runs the looper until the in-memory
		// count goes up.
		waitFor(() -> map.Vote == votes + 1);
		assertEquals(votes + 1, serverValue(map.Id, "Vote"));
		assertEquals("Vote: " + (votes + 1), ((TextView) activity.findViewById(R.id.txtVote)).getText().toString());
	}

	@Test
	public void downloadFetchesExtractsAndShowsRun() throws Exception {
		SecondActivity activity = launch().get();
		final MyParseObject map = map("Sky Island");
		final int downloads = map.Download;
		// This is the folder the map's world is extracted into. Removing levelname.txt and the
		// download flag makes the page start as not downloaded.
		File world = new File("/sdcard/games/com.mojang/minecraftWorlds/SkyIsland");
		new File(world, "levelname.txt").delete();
		SecondActivity.sharedPreferences.edit().remove("download_" + map.Id).commit();
		DetailFragment page = openMap(activity, "Sky Island");
		// A file that is no zip is not taken for a finished download
		File dir = Files.createTempDirectory("worlds").toFile();
		File broken = new File(dir, "broken.zip");
		Files.write(broken.toPath(), "no zip".getBytes("UTF-8"));
		// UnzipFile is an inner class of the page, so it is built from the page instance and then
		// executed.
		page.new UnzipFile(broken.getPath(), dir.getPath()).execute();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Can not extract this map!", ShadowToast.getTextOfLatestToast());
		// A failed extract leaves the download flag unset, so the map still offers Download.
		assertFalse(SecondActivity.sharedPreferences.getBoolean("download_" + map.Id, false));

		final Button download = (Button) activity.findViewById(R.id.btnDownloadZip);
		final Button run = (Button) activity.findViewById(R.id.btnRunGame);
		final List<String> texts = new ArrayList<String>();
		// Records every text the button shows, because the progress passes through it too fast to
		// sample afterwards.
		download.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { texts.add(s.toString()); }
		});
		download.performClick();
		waitFor(() -> run.getVisibility() == View.VISIBLE);
		assertTrue(texts.contains("Downloading...100%"));
		// Sky Island's zip holds three entries, so the last progress text ends at 3/3.
		assertEquals("Extracting file...3/3", texts.get(texts.size() - 1));
		assertEquals(View.INVISIBLE, download.getVisibility());
		// The extracted levelname.txt holds the map's name, which shows the files landed in the
		// worlds folder.
		assertEquals("Sky Island", new String(Files.readAllBytes(new File(world, "levelname.txt").toPath()), "UTF-8"));
		assertTrue(SecondActivity.sharedPreferences.getBoolean("download_" + map.Id, false));
		waitFor(() -> map.Download == downloads + 1);
		assertEquals(downloads + 1, serverValue(map.Id, "Download"));

		// An entry that escapes the worlds folder is skipped, the rest extracted, into folders the
		// zip does not list
		File zip = new File(dir, "bad.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"../escaped.txt", "inside.txt", "sub/nested.txt"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes("UTF-8"));
			}
		}
		File target = new File(dir, "target");
		target.mkdir();
		page.new UnzipFile(zip.getPath(), target.getPath()).execute();
		// Waits for the nested file and for the progress text to reach 3/3; all three entries are
		// counted, the skipped one included.
		waitFor(() -> new File(target, "sub/nested.txt").exists() && texts.get(texts.size() - 1).endsWith("3/3"));
		assertTrue(new File(target, "inside.txt").exists());
		// escaped.txt would land in dir, one level above target, if the ../ were followed.
		assertFalse(new File(dir, "escaped.txt").exists());

		// Reopened, the page shows Run
		activity.onBackPressed();
		openMap(activity, "Sky Island");
		// The download flag set by the earlier download makes the reopened page show Run.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRunGame).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnDownloadZip).getVisibility());
	}

	@Test
	public void mapWithoutZipShowsError() throws Exception {
		SecondActivity activity = launch().get();
		openMap(activity, "Parkour Tower");
		// Parkour Tower has no zip, so Download ends in an Error dialog.
		activity.findViewById(R.id.btnDownloadZip).performClick();
		assertEquals("Error", dialogTitle());
	}

	@Test
	public void runStartsTheGameOrAsksToInstallIt() throws Exception {
		SecondActivity activity = launch().get();
		// Marks Castle Run as downloaded so that its page offers Run without a real download.
		SecondActivity.sharedPreferences.edit().putBoolean("download_" + map("Castle Run").Id, true).commit();
		openMap(activity, "Castle Run");
		View run = activity.findViewById(R.id.btnRunGame);
		run.performClick();
		assertEquals("You must download Minecraft PE app before run!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With no game installed, nothing is started and only the dialog shows.
		assertNull(shadowOf(activity).getNextStartedActivity());

		ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
		// Registers a launcher activity for the game package so that its launch intent resolves.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, filter);
		run.performClick();
		assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void adRowOpensStoreAndCountsTheClick() throws Exception {
		SecondActivity activity = launch().get();
		final MyParseObject ad = map("Block Builder");
		final int clicks = ad.AdsClick;
		selectTab(activity, 1);
		row(shownPage(activity), "Block Builder").performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Matches the market link form that Utils.OpenStoreLink builds from the ad's package.
		assertEquals("market://details?id=com.example.blockbuilder", store.getDataString());
		waitFor(() -> ad.AdsClick == clicks + 1);
		assertEquals(clicks + 1, serverValue(ad.Id, "AdsClick"));

		// An ad without a package opens the map page
		openMap(activity, "Lost Mines");
		assertEquals("Lost Mines", activity.getActionBar().getTitle());
	}
}
