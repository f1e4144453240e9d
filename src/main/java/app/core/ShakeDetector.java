package app.core;

import android.content.Context;

import app.shake.ShakeListener;

/**
 * The accelerometer's shake detection: ShakeListener under another name, with the callback type
 * its users implement.
 */
public class ShakeDetector extends ShakeListener {

	/** Told of each shake; the same callback ShakeListener calls. */
	public interface ShakeCallback extends app.shake.ShakeCallback {
	}

	public ShakeDetector(Context context, app.shake.ShakeCallback callback) {
		super(context, callback);
	}
}
