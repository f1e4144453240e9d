/*
 * Stand-in for the Facebook SDK's ShareButton (com.facebook.share.widget): a button that, when
 * clicked, shares its content through a ShareDialog (which, with no network, ends it cancelled).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {

	private ShareLinkContent shareContent;

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = activityOf(getContext());
				if (activity != null && shareContent != null) {
					new ShareDialog(activity).show(shareContent);
				}
			}
		});
	}

	public void setShareContent(ShareLinkContent content) {
		shareContent = content;
	}

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) (context instanceof Activity ? context : null);
	}
}
