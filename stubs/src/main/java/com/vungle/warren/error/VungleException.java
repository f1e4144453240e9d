/*
 * Stand-in for Vungle's VungleException (com.vungle.warren.error): why an ad call failed. See
 * com.vungle.warren.Vungle.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {

	public VungleException(String message) {
		super(message);
	}
}
