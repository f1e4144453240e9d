/*
 * Logs the vault menu's user out when the attached view is clicked, by calling
 * VaultMenuActivity.logout.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.VaultMenuActivity;

public class VaultOptionClickListener implements View.OnClickListener {
    private final VaultMenuActivity activity;

    public VaultOptionClickListener(VaultMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VaultMenuActivity.logout(activity);
    }
}
