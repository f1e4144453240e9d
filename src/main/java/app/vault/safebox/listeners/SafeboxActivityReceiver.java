/*
 * Handles three broadcast actions for the vault activity: closing its right menu, switching from
 * the guide page to the main view and resetting the guide views, and checking for a cloud restore.
 * Each action is checked independently, but the action strings all differ, so one intent triggers
 * at most one branch.
 */
package app.vault.safebox.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.vault.SafeboxActivity;

public class SafeboxActivityReceiver extends BroadcastReceiver {

    public final SafeboxActivity activity;

    public SafeboxActivityReceiver(SafeboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_ALBUM_MOVE_SLIDE_MENU".equals(intent
                .getAction())) {
            activity.toggleRightMenu(false);
        }

        if ("action_guide_page_vault_view_change".equals(intent.getAction())) {
            SafeboxActivity.accessShowMainView(activity);
            activity.guidePageHelper.resetViews();
        }

        if ("ws.cysano.im.model.constant.ACTION_CLOUD_RESTORE_ALERT_IN_SAFEBOX"
                .equals(intent.getAction()))
            SafeboxActivity.accessCheckCloudRecover(activity);
    }
}
