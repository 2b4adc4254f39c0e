/*
 * Logs milliseconds elapsed since the last Start call, using one static start time shared by every
 * caller.
 */
package com.cyterix.allinone.base.utils;

public class TaskAnalyser {
	private final static String TAG = "task_analyser";

	private static double startTime;

	public static void Start(String message) {
		startTime = System.currentTimeMillis();
	}

	public static void ShowDiff(String message) {
		// startTime is not reset here, so later calls still measure from the same Start.
		double endTime = System.currentTimeMillis();
		double current = (endTime - startTime);
		Logging.d(TAG, TAG + " the difference is :" + current + "ms : message :" + message);
	}

	public static void End(String message) {
		double endTime = System.currentTimeMillis();
		double current = (endTime - startTime);
		Logging.d(TAG, TAG + " the time taken for task is :" + current + "ms : message :" + message);
	}
}
