package com.cyterix.allinone.base.main;

import android.os.AsyncTask;

public class AsyncTaskExecutor {

	/**
	 * Runs the task on the shared thread pool, so it does not queue behind other tasks as
	 * execute() does.
	 */
	@SafeVarargs
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeConcurrently(
			AsyncTask<Params, Progress, Result> task, Params... params) {
		// Tasks started this way may overlap and finish in any order, so they must not rely on one
		// another.
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
