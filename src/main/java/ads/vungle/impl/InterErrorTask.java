/*
 * Runnable posted to the UI thread when interstitial playback fails; it sets the owning service's
 * status to LOAD_FAIL.
 */
package ads.vungle.impl;

import ad.status.AdStatus;

public class InterErrorTask implements Runnable {
    public final InterPlayCallback callback;

    public InterErrorTask(InterPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        InterVungleService.notifyLoadFailedTask(callback.service, AdStatus.AD_STATUS_LOAD_FAIL);
    }
}
