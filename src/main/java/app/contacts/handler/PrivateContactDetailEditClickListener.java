/*
 * On a click that ClickGuard does not flag as fast, shows the detail screen's conversion dialog
 * with its DIALOG_CONVERT_TO_VISIBLE code. It forwards the hasMove and fromType values fixed when
 * the listener was built.
 */
package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

public class PrivateContactDetailEditClickListener implements View.OnClickListener
{
    public final PrivateContactDetailActivity activity;
    public final boolean hasMove;
    public final int fromType;

    public PrivateContactDetailEditClickListener(PrivateContactDetailActivity activity, boolean hasMove, int fromType) {
        this.activity = activity;
        this.hasMove = hasMove;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        activity.showConvertDialog(activity.DIALOG_CONVERT_TO_VISIBLE, hasMove, fromType);
    }
}
