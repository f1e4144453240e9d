/*
 * Click listener that closes the not-allow screen with result code 5.
 */
package app.friend.listeners;

import android.view.View;

import ws.cysano.im.ui.friends.NotAllowActivity;

public class NotAllowCancelListener implements View.OnClickListener {

    public final NotAllowActivity activity;

    public NotAllowCancelListener(NotAllowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The result has to be set before finish to reach the caller.
        activity.setResult(5);
        activity.finish();
    }
}
