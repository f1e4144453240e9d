/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook): in the real SDK it routes an
 * activity's results to the login or share callbacks. The app registers none, so the one made
 * here holds nothing.
 */
package com.facebook;

public interface CallbackManager {

	final class Factory {

		private Factory() {
		}

		public static CallbackManager create() {
			return new CallbackManager() {
			};
		}
	}
}
