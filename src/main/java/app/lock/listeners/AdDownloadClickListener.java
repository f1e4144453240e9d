/*
 * Opens an external download link in a viewer app when clicked. The link is picked by comparing
 * the shared channel value on AdActivity against fixed channel constants.
 */
package app.lock.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ws.cysano.im.ui.login_registe.AdActivity;
import ws.cysano.im.ui.others.MoreActivity;

public class AdDownloadClickListener implements View.OnClickListener {

	public final MoreActivity activity;

	public AdDownloadClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Both constants tested here lead to the same download. A channel that matches none of the
		// three constants makes the click do nothing.
		if (AdActivity.emptyChannel.equals(AdActivity.channel91) || AdActivity.emptyChannel.equals(AdActivity.channel91Android)) {
			Uri uri = Uri.parse("http://dl.sj.91.com/business/91soft/91assistant_Andphone181.apk");
			// ACTION_VIEW with a web address hands the link to whatever app handles it, usually a
			// browser.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} else if (AdActivity.emptyChannel.equals(AdActivity.channel360)) {
			Uri uri = Uri.parse("http://down.360safe.com/360mobilemgr/360box_web.apk");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}

	}

}
