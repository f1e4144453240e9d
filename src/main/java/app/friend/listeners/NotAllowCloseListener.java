/*
 * Click listener that just closes the not-allow screen; since no setResult is called, the caller
 * receives the default canceled result.
 */
package app.friend.listeners;

import android.view.View;

import ws.cysano.im.ui.friends.NotAllowActivity;

public class NotAllowCloseListener implements View.OnClickListener {

    public final NotAllowActivity activity;

    public NotAllowCloseListener(NotAllowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
