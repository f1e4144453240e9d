/*
 * Stand-in for the Dropbox SDK v1's DropboxException (com.dropbox.client2.exception): why a call
 * on the account failed (not linked, no such path, a file error...). See DropboxAPI.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(String message, Throwable cause) {
		super(message, cause);
	}
}
