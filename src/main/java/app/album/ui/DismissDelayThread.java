/*
 * Acts as a background timer that dismisses the single-photo activity's progress dialog after a
 * wait scaled from the document's size.
 */
package app.album.ui;

import ws.cysano.im.ui.albums.DropboxSinglePhotoActivity;

public class DismissDelayThread extends Thread {

    public final DropboxHandler handler;

    public DismissDelayThread(DropboxHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // The wait in minutes is size divided by 1048576, truncated and clamped to 1..5. For
        // example, size 3,500,000 gives 3, which is 180 one-second sleeps; size 0 is raised to 1.
        int time = (int) (DropboxSinglePhotoActivity.getDocData(handler.activity).size / 1048576L);

        if (time < 1) {
            time = 1;
        }

        if (time > 5) {
            time = 5;
        }

        for (int i = 0; i < time * 60; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (DropboxSinglePhotoActivity.getProgressDialog(handler.activity) != null
                && DropboxSinglePhotoActivity.getProgressDialog(handler.activity).isShowing()) {
            DropboxSinglePhotoActivity.getProgressDialog(handler.activity).dismiss();
        }
    }
}
