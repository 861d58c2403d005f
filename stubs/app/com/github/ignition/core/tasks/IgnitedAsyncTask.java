/*
 * Stand-in for the ignition library's IgnitedAsyncTask, which no registry serves: a small working
 * replacement written from this app's calls. An AsyncTask connected to a context, which it hands
 * to onSuccess, onError and onProgress; run() does the work in the background.
 */
package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
		extends AsyncTask<ParameterT, ProgressT, ReturnT> {

	private ContextT context;
	private Exception error;

	public void connect(ContextT context) {
		this.context = context;
	}

	public ContextT getContext() {
		return context;
	}

	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}

	protected abstract ReturnT run(ParameterT... params) throws Exception;

	@Override
	protected final ReturnT doInBackground(ParameterT... params) {
		try {
			return run(params);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(ProgressT... values) {
		if (context != null) {
			onProgress(context, values);
		}
	}

	@Override
	protected void onPostExecute(ReturnT result) {
		if (context == null) {
			return;
		}
		if (error != null) {
			onError(context, error);
		} else {
			onSuccess(context, result);
		}
	}

	protected void onSuccess(ContextT context, ReturnT result) {
	}

	protected void onError(ContextT context, Exception error) {
	}

	protected void onProgress(ContextT context, ProgressT... values) {
	}
}
