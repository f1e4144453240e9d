/*
 * Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model): a link to share,
 * with a title and description. See ShareDialog.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

	private final Uri contentUrl;
	private final String contentTitle;
	private final String contentDescription;

	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
		contentTitle = builder.contentTitle;
		contentDescription = builder.contentDescription;
	}

	public static final class Builder {
		private Uri contentUrl;
		private String contentTitle;
		private String contentDescription;

		public Builder setContentUrl(Uri url) {
			contentUrl = url;
			return this;
		}

		public Builder setContentTitle(String title) {
			contentTitle = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			contentDescription = description;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
