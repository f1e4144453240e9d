/*
 * Handles three broadcast actions for the vault fragment: closing its right menu, recording access
 * and hiding the guide page, and checking for a cloud restore. Each action is tested
 * independently, but the action strings all differ, so one intent runs at most one branch.
 */
package app.vault.safebox.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentReceiver extends BroadcastReceiver {

    public final SafeboxFragment fragment;

    public SafeboxFragmentReceiver(SafeboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_ALBUM_MOVE_SLIDE_MENU".equals(intent
                .getAction())) {
            fragment.toggleRightMenu(false);
        }
        if ("action_guide_page_vault_view_change".equals(intent.getAction())) {
            // Access is recorded before the guide page is hidden, and guidePage may be null, in
            // which case only the view reset is skipped.
            SafeboxFragment.runRecordAccess(fragment);
            SafeboxFragment.runHideGuidePage(fragment);
            if (fragment.guidePage != null)
                fragment.guidePage.resetViews();
        }
        if ("ws.cysano.im.model.constant.ACTION_CLOUD_RESTORE_ALERT_IN_SAFEBOX"
                .equals(intent.getAction()))
            SafeboxFragment.runCheckCloudRestore(fragment);
    }
}
