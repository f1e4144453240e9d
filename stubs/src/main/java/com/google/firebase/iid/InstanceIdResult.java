/*
 * Stand-in for Firebase's InstanceIdResult (com.google.firebase.iid): this app instance's push
 * token. See FirebaseInstanceId.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {

	private final String token;

	InstanceIdResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
