/*
 * Runs on a Timer thread and only posts what 5 to the activity's update handler, so the keyboard
 * is raised on the handler's thread instead.
 */
package app.syvevia.ui;

import java.util.TimerTask;

import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxRefreshTask extends TimerTask {

    public final DropboxListActivity activity;

    public DropboxRefreshTask(DropboxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 5: show the soft keyboard
        DropboxListActivity.getUpdateHandler(activity).
                obtainMessage(5).sendToTarget();
    }

}
