/*
 * Starts the delete step of an import. It shows the activity's progress dialog and hands this
 * listener, with its activity and deleteOriginal flag, to a new DeleteMediaThread. That thread
 * later posts message 7 or 8, and the handler uses it to close the dialog.
 */
package app.album.ui;

import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.albums.ImportPhotosGridActivity;

public class ImportDeleteClickListener implements View.OnClickListener {
    public final ImportPhotosGridActivity activity;
    public final boolean deleteOriginal;

    public ImportDeleteClickListener(ImportPhotosGridActivity activity, boolean deleteOriginal) {
        this.activity = activity;
        this.deleteOriginal = deleteOriginal;
    }

    @Override
    public void onClick(View v) {
        ClickGuard.isFastClick();
        // The dialog is made non-cancelable so the user cannot dismiss it while deletion runs. The
        // handler dismisses it when message 7 or 8 arrives.
        ImportPhotosGridActivity.getProgressDialog(activity).setCancelable(false);
        ImportPhotosGridActivity.getProgressDialog(activity).show();
        new DeleteMediaThread(this).start();
    }
}
