/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), which asks Google's push
 * service for a token. Here the token is made on the device, once per process: a random id that
 * no push service knows.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString().replace("-", "");

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<InstanceIdResult>(new InstanceIdResult(token));
	}
}
