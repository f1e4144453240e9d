package ads.vungle.impl;

import ad.status.AdStatus;

public class InterStartTask implements Runnable {
    public final InterPlayCallback callback;

    public InterStartTask(InterPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // On ad start both PLAY_IS_PLAYING and PLAY_COMPLETE are set, in that order, on the UI
        // thread.
        InterVungleService.notifyPlaying(callback.service, AdStatus.AD_STATUS_PLAY_IS_PLAYING);
        InterVungleService.notifyPlayComplete(callback.service, AdStatus.AD_STATUS_PLAY_COMPLETE);
    }
}
