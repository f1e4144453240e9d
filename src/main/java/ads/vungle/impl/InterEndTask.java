package ads.vungle.impl;

import ad.status.AdStatus;

public class InterEndTask implements Runnable {
    public final InterPlayCallback callback;

    public InterEndTask(InterPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs on the UI thread once the SDK reports the ad ended.
        InterVungleService.notifyPlayClosed(callback.service, AdStatus.AD_STATUS_PLAY_CLOSED);
    }
}
