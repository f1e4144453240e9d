/*
 * Click handler that only writes 0 to the comment-prompt time preference, the same reset the
 * open-link listener does before launching.
 */
package app.lock.listeners;

import android.content.Context;
import android.view.View;

import app.telvivex.db.SettingPrefs;

public final class CommentResetListener implements
		android.view.View.OnClickListener {
	public final Context context;

	public CommentResetListener(Context com) {
		this.context = com;
	}

	@Override
	public void onClick(View v) {
		SettingPrefs.putLong2("Show_Commentdialog_Time", 0L, context);
	}

}
