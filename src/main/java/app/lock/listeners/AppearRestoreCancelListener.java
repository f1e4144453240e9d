/*
 * Finishes the owning AppearRestoreActivity when the dialog this listener is attached to is
 * cancelled, so cancelling leaves the screen too.
 */
package app.lock.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.others.AppearRestoreActivity;

public class AppearRestoreCancelListener implements DialogInterface.OnCancelListener {

    public final AppearRestoreActivity activity;

    public AppearRestoreCancelListener(AppearRestoreActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
