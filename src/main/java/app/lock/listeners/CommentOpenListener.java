/*
 * On click, clears the stored comment-prompt time by writing 0 under the key the other comment
 * listeners share. It then opens a web link taken from a string resource with a VIEW intent.
 */
package app.lock.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.telvivex.db.SettingPrefs;
import ws.cysano.sentry.R;

public final class CommentOpenListener implements
		android.view.View.OnClickListener {
	public final Context context;

	public CommentOpenListener(Context com) {
		this.context = com;
	}
	
	@Override
	public void onClick(View v) {
		SettingPrefs.putLong2("Show_Commentdialog_Time", 0L, context);
		Intent it = new Intent();
		it.setAction("android.intent.action.VIEW");
		String url = context.getText(R.string.remindcomment_url).toString();
		if (url != null) {
			// The package name fixed in the resource URL is swapped for the running package's
			// name, so the link targets this build.
			url = url.replace("ws.cysano.im", context.getPackageName());
			Uri content_url = Uri.parse(url);
			it.setData(content_url);
			context.startActivity(it);
		}
	}

}
