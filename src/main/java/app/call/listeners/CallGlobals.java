package app.call.listeners;

import app.countrycode.CallStateFlags;

/**
 * The call in progress, as the call screens share it: callState holds its flags while a VoIP call
 * is up, and is null when there is none.
 */
public final class CallGlobals {

	public static volatile CallStateFlags callState;

	private CallGlobals() {
	}
}
