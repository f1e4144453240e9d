/*
 * On click, sets the exit-lock flag through FileUtils.setLockOnExit(true) and then finishes the
 * server secretary activity, so the flag is in place before the activity closes.
 */
package app.chat.secretary.ui;

import android.view.View;

import app.util.FileUtils;

import ws.cysano.im.ui.chat.secretary.ServerSecretaryActivity;

public class ServerCloseClickListener implements View.OnClickListener {
    public final ServerSecretaryActivity activity;

    public ServerCloseClickListener(ServerSecretaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FileUtils.setLockOnExit(true);
        activity.finish();
    }
}
