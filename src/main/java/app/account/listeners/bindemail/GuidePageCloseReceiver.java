/*
 * Finishes the guide page activity it was built with when a broadcast with action
 * action_new_link_email_activity_close_btn arrives; any other action is ignored.
 */
package app.account.listeners.bindemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;

public class GuidePageCloseReceiver extends BroadcastReceiver{

    public final GuidePageLinkEmailActivity activity;

    public GuidePageCloseReceiver(GuidePageLinkEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if("action_new_link_email_activity_close_btn".equals(intent.getAction())){
            activity.finish();
        }
    }
}
