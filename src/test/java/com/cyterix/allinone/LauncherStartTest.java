/*
 * Checks that the package's launcher intent resolves to MainActivity, that starting the class
 * named in that intent shows the three home items, and that a non-empty picture of the screen is
 * saved.
 */
package com.cyterix.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher intent of the package opens the home screen, whose picture is written
 * to target/screens/start.png (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherIntentOpensTheHomeScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyterix.allinone");
		// If the package had no launcher entry, launch would be null and this line would fail with
		// a NullPointerException before any activity is built.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		// The class is loaded from the name the intent carries, so the activity built is the one
		// the launcher would start. The cast is the unchecked one that the SuppressWarnings
		// covers.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start, resume and visible, so the views exist and are laid out
		// before the lookups below.
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(View.VISIBLE, home.findViewById(com.cyterix.allinonemain.R.id.homeItemNotes).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(com.cyterix.allinonemain.R.id.homeItemCL).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(com.cyterix.allinonemain.R.id.homeItemPl).getVisibility());
		assertTrue(Screens.save(home, "start").length() > 0);
	}
}
