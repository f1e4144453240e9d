/*
 * Listens for the save-approval broadcast. When the broadcast concerns the note shown on the
 * display screen, it re-reads that note's save status and shows the request button again, now
 * labelled as a save action.
 */
package app.note.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.telvivex.db.FileSaveStatus;

import ws.cysano.im.ui.note.DisplayNoteContentActivity;
import ws.cysano.sentry.R;

public class DisplayNoteApprovedReceiver extends BroadcastReceiver {
    public final DisplayNoteContentActivity activity;

    public DisplayNoteApprovedReceiver(DisplayNoteContentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("approve_save_request_bc".equals(intent.getAction())) {
            Bundle data = intent.getExtras();
            // A missing extra gives -1, which matches only if the shown message's fileObjectId is
            // also -1.
            long fileObjectId = data.getLong("fileObjectId", -1);

            // Broadcasts about other file objects are ignored, so only the message on screen has
            // its button changed.
            if (DisplayNoteContentActivity.getChatMessage(activity).fileObjectId == fileObjectId) {
                // The status is read again by fileObjectId rather than set to a fixed value, so
                // the button state matches what is stored.
                DisplayNoteContentActivity.setSaveStatus(activity, FileSaveStatus.getSaveStatusById(DisplayNoteContentActivity.getChatMessage(activity).fileObjectId, activity));

                DisplayNoteContentActivity.getRequestButton(activity).setVisibility(View.VISIBLE);
                DisplayNoteContentActivity.getRequestButton(activity).setText(R.string.save);
            }
        }
    }
}
