/*
 * Click handler that records the current wall-clock time in milliseconds under the comment-prompt
 * time key, where the other two comment listeners write 0 instead.
 */
package app.lock.listeners;

import android.content.Context;
import android.view.View;

import app.telvivex.db.SettingPrefs;

public final class CommentShowTimeListener implements
		android.view.View.OnClickListener {
	public final Context context;

	public CommentShowTimeListener(Context com) {
		this.context = com;
	}
	@Override
	public void onClick(View v) {
		long current_time = System.currentTimeMillis();
		SettingPrefs.putLong2("Show_Commentdialog_Time", current_time, context);
	}

}
