/*
 * Closes the held record-share activity when a dialog it listens to is cancelled, rather than
 * leaving the screen open behind that dialog.
 */
package app.ui.dialog.record;

import android.content.DialogInterface;

import ws.cysano.im.ui.record.RecordShareActivity;

/**
 * Handles dialog cancel event to finish an activity.
 */
public class RecordShareCancelListener implements DialogInterface.OnCancelListener {

    public final RecordShareActivity activity;

    public RecordShareCancelListener(RecordShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
