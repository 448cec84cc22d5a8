/*
 * Runs the app under Robolectric with native graphics so that views draw real pixels. It prints
 * each tab's map names, then renders the New tab's window into a bitmap and saves it as a PNG.
 */
package com.jalvedex.minemap;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app with Robolectric as the host (not part of the test run: mvn test -Dtest=StartApp).
 * Prints each tab with the maps it lists and saves a screenshot of the New tab.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		SecondActivity activity = launch().get();
		for (int i = 0; i < Utils.TabList.size(); i++) {
			selectTab(activity, i);
			System.out.println(Utils.TabList.get(i).Name + ": " + names(shownPage(activity)));
		}
		selectTab(activity, 1);
		// Picasso delivers the icons in batches
		for (int i = 0; i < 30; i++) {
			// Thirty rounds give 3 seconds of looper time and at least 1.5 seconds of real time
			// for the background fetches.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, with full ARGB colour.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
