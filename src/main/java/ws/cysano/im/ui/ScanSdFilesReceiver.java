package ws.cysano.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the media scanner start and finish on the storage, so a screen that lists the device's
 * pictures knows whether the index it reads is complete (scanning).
 */
public class ScanSdFilesReceiver extends BroadcastReceiver {
	public boolean scanning;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())) {
			scanning = true;
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
			scanning = false;
		}
	}
}
