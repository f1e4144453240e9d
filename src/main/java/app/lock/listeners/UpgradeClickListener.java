/*
 * Click handler that calls UpgradeFormalVersionActivity.launchAppManager with the stored activity
 * and ignores which view was clicked.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;

/**
 * Used for {@link UpgradeFormalVersionActivity}
 */
public class UpgradeClickListener implements View.OnClickListener {
    public final UpgradeFormalVersionActivity activity;

    public UpgradeClickListener(UpgradeFormalVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UpgradeFormalVersionActivity.launchAppManager(activity);
    }
}
