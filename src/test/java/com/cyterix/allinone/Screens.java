/*
 * Draws an activity's decor view offscreen at a fixed 480 by 800 pixels into an ARGB bitmap,
 * writes it as a PNG and returns the file, so a test run leaves pictures of its screens behind.
 */
package com.cyterix.allinone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Renders an activity's window into target/screens/NAME.png, for a person to look at. */
public class Screens {

	public static File save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int width = 480, height = 800;
		// Measuring and laying out with EXACTLY specs before drawing forces the 480 by 800 size,
		// whatever size the test environment gave the window.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		// The screens.dir system property, when set, replaces the default folder, which is
		// relative to the working directory; mkdirs leaves an existing folder as it is.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		File out = new File(dir, name + ".png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		return out;
	}
}
