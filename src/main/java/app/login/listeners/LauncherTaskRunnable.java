/*
 * Decides where the launcher goes, acting only when the activity is the root of its task. If the
 * package check and the multiple-apps check both pass, it opens WelcomeActivity and finishes.
 * Otherwise AppLauncher takes over.
 */
package app.login.listeners;

import android.content.Intent;

import app.rss.launcher.RssState;
import app.util.AppInstalledUtil;
import app.util.AppLauncher;
import app.util.Logger;
import ws.cysano.im.ui.login_registe.LauncherActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

public class LauncherTaskRunnable implements Runnable {
    public final LauncherActivity activity;

    public LauncherTaskRunnable(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When the activity is not the task root, the runnable does nothing.
        if (activity.isTaskRoot()) {
            if (AppInstalledUtil.isCmnPackage(activity) && AppInstalledUtil.hasMultipleApps(activity)) {
                Intent intent = new Intent(activity, WelcomeActivity.class);
                // The extra is keyed by RssState.currentUrl and handed to WelcomeActivity
                // unchanged.
                intent.putExtra(RssState.currentUrl, 65292);
                Logger.info("LauncherActivity", "You have install multiple examplechat app");
                activity.startActivity(intent);
                activity.finish();
            } else {
                AppLauncher.launch(activity);
            }
        }
    }
}
