package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

public class PrivateContactDetailShowClickListener implements View.OnClickListener
{
    public final PrivateContactDetailActivity activity;
    public final boolean hasMove;
    public final int fromType;

    public PrivateContactDetailShowClickListener(PrivateContactDetailActivity activity, boolean hasMove, int fromType) {
        this.activity = activity;
        this.hasMove = hasMove;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Unlike the sibling listeners, this does not create the dialog. A progress dialog must
        // already be set when this is clicked.
        PrivateContactDetailActivity.getProgressDialog(activity).show();
        activity.new MoveContactTask(hasMove, fromType, false).start();
    }
}
