/*
 * Closes the payment activity when the bound view is clicked, whichever view it is.
 */
package app.pay.listener;

import android.view.View;

import ws.cysano.im.ui.pay.AndroidPayMainActivity;

public class CloseClickListener implements View.OnClickListener {
    public final AndroidPayMainActivity activity;

    public CloseClickListener(AndroidPayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
