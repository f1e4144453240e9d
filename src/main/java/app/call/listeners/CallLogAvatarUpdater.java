/*
 * Runnable that puts a prepared bitmap on the activity's head icon view; because it changes a
 * view, it has to run on the UI thread.
 */
package app.call.listeners;

import android.graphics.Bitmap;

import ws.cysano.im.ui.call.CallLogActivity;

public class CallLogAvatarUpdater implements Runnable {
    public final CallLogActivity activity;
    public final Bitmap bitmap;

    public CallLogAvatarUpdater(CallLogActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        CallLogActivity.getHeadIcon(activity).setImageBitmap(bitmap);
    }
}
