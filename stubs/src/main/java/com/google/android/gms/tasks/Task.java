/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks): the result of an
 * asynchronous call to Google's services. The stand-ins answer on the device, so a Task here is
 * made finished, with its result; listeners hear of it on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

	private final TResult result;

	public Task(TResult result) {
		this.result = result;
	}

	public boolean isSuccessful() {
		return true;
	}

	/** The failure of a failed task; a task made from its result has none. */
	public Exception getException() {
		return null;
	}

	public TResult getResult() {
		return result;
	}

	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}
}
