/*
 * Click listener that closes the CheckSuccessActivity it was built with, so the button it is
 * attached to ends that screen.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.CheckSuccessActivity;

public class CheckSuccessFinishListener implements View.OnClickListener {
    public final CheckSuccessActivity activity;

    public CheckSuccessFinishListener(CheckSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
