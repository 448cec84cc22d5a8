/*
 * Points the app at a port where nothing listens, then checks that the splash screen shows the
 * network toast, starts no activity and does not finish.
 */
package com.jalvedex.minemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServerDownTest extends AppTest {

	@Test
	public void unreachableServerToastsAndStays() throws Exception {
		// Nothing listens on the discard port
		Utils.SERVER_URL = "http://localhost:9/parse/";
		SplashActivity splash = splash();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Can not load database! Please check your network!", ShadowToast.getTextOfLatestToast());
		// Without data, the splash screen never moves on.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}
