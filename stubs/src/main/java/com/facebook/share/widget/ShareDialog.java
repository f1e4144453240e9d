/*
 * Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget), which posts through
 * Facebook's app or web dialog. With no network the share can't go out: show() ends it as
 * cancelled at once, without a screen (the app registers no share callback to hear the result).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

	public ShareDialog(Activity activity) {
	}

	/** Link content is the kind the (web) dialog can always show. */
	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.equals(contentType);
	}

	/** Nothing goes out: the share ends as cancelled. */
	public void show(ShareLinkContent content) {
	}
}
