package ads.vungle.impl;

import ad.status.AdStatus;

public class InterEndTask implements Runnable {
    public final InterPlayCallback callback;
    public final boolean completed;

    public InterEndTask(InterPlayCallback callback, boolean completed) {
        this.callback = callback;
        this.completed = completed;
    }

    @Override
    public void run() {
        // Runs on the UI thread once the SDK reports the ad ended. An ad watched to its end is
        // reported complete before it is closed.
        if (completed) {
            InterVungleService.notifyPlayComplete(callback.service, AdStatus.AD_STATUS_PLAY_COMPLETE);
        }
        InterVungleService.notifyPlayClosed(callback.service, AdStatus.AD_STATUS_PLAY_CLOSED);
    }
}
