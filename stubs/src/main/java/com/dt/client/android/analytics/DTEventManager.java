/*
 * Stand-in for the set-up of com.dt.client.android.analytics, a remote analytics service.
 * Accepts and drops: the builder takes its settings and start() sends nothing.
 */
package com.dt.client.android.analytics;

import android.content.Context;

public final class DTEventManager {

	private DTEventManager() {
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		public Builder setPushUrl(String url) {
			return this;
		}

		public Builder setDebug(boolean on) {
			return this;
		}

		public Builder setAppName(String name) {
			return this;
		}

		public Builder setCountryCode(String code) {
			return this;
		}

		public Builder setUserId(long id) {
			return this;
		}

		public Builder setDeviceId(String id) {
			return this;
		}

		public Builder setPushLimitNum(int num) {
			return this;
		}

		public Builder setPushTime(int time) {
			return this;
		}

		/** Nothing is collected or pushed. */
		public void start() {
		}
	}
}
