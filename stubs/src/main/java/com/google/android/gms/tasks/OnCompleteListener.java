/*
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks): told when
 * a Task has finished. See Task.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

	void onComplete(Task<TResult> task);
}
