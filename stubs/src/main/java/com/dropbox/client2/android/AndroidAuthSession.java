/*
 * Stand-in for the Dropbox SDK v1's AndroidAuthSession (com.dropbox.client2.android), the link
 * between the app and a Dropbox account. Dropbox's servers can't be reached here: the linked
 * account is a local folder, "dropbox" under the app's files dir. Signing in needs no screen:
 * startOAuth2Authentication makes a token on the device, and the sign-in counts as successful
 * until finishAuthentication links the session with it (kept across sessions, as the SDK keeps
 * its result). A session is linked while it holds a token; unlinking leaves the files in place.
 */
package com.dropbox.client2.android;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class AndroidAuthSession {

	private static String pendingToken;

	private final File accountFolder;
	private String accessToken;

	public AndroidAuthSession(Context context) {
		accountFolder = new File(context.getFilesDir(), "dropbox");
	}

	public void startOAuth2Authentication(Context context) {
		synchronized (AndroidAuthSession.class) {
			pendingToken = "local-" + UUID.randomUUID();
		}
	}

	public boolean authenticationSuccessful() {
		synchronized (AndroidAuthSession.class) {
			return pendingToken != null;
		}
	}

	/** Links this session with the token of the sign-in just made; there must be one. */
	public void finishAuthentication() {
		synchronized (AndroidAuthSession.class) {
			if (pendingToken == null) {
				throw new IllegalStateException("No sign-in to finish");
			}
			accessToken = pendingToken;
			pendingToken = null;
		}
		accountFolder.mkdirs();
	}

	public String getOAuth2AccessToken() {
		return accessToken;
	}

	public void setOAuth2AccessToken(String token) {
		accessToken = token;
	}

	public boolean isLinked() {
		return accessToken != null;
	}

	public void unlink() {
		accessToken = null;
	}

	/** The local folder that stands for the account. */
	public File getAccountFolder() {
		return accountFolder;
	}
}
