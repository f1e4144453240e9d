package app.common.base.util;

import android.content.Context;

import app.util.LoadingDialog;

/**
 * The "please wait" spinner shown while a friend request goes out: LoadingDialog under the name
 * AddFriendActivity uses.
 */
public class WaitDialog extends LoadingDialog {

	public WaitDialog(Context context) {
		super(context);
	}
}
