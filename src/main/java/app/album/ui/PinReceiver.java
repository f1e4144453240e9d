/*
 * Broadcast receiver for the albums screen that finishes the activity when the PIN action arrives
 * with an input_correct extra that is false or absent; other actions and correct input are
 * ignored.
 */
package app.album.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.albums.AlbumsActivity1;

public class PinReceiver extends BroadcastReceiver {
	public final AlbumsActivity1 activity;

	public PinReceiver(AlbumsActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("ws.cysano.im.model.constant.ACTION_PIN".equals(action)) {
			boolean correct = intent.getBooleanExtra("input_correct", false);
			if (!correct) {
				activity.finish();
			}
		}
	}
}
