/*
 * Runs or queues Runnables on the main thread through one shared Handler bound to the main Looper.
 */
package com.cyterix.allinone.base.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
	private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

	public static Handler get() {
		return UI_HANDLER;
	}

	public static void runOnUIThread(Runnable r) {
		// On the main thread the runnable runs at once, before anything already queued.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			r.run();
		} else {
			UI_HANDLER.post(r);
		}
	}

	public static boolean post(Runnable r) {
		return UI_HANDLER.post(r);
	}

	public static boolean postDelayed(Runnable r, long delayMillis) {
		return UI_HANDLER.postDelayed(r, delayMillis);
	}

	public static void removeCallbacks(Runnable r) {
		UI_HANDLER.removeCallbacks(r);
	}
}
