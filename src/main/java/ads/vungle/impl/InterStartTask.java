package ads.vungle.impl;

import ad.status.AdStatus;

public class InterStartTask implements Runnable {
    public final InterPlayCallback callback;

    public InterStartTask(InterPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // On ad start only PLAY_IS_PLAYING is set, on the UI thread. PLAY_COMPLETE comes from
        // InterEndTask once the SDK reports the ad watched to its end.
        InterVungleService.notifyPlaying(callback.service, AdStatus.AD_STATUS_PLAY_IS_PLAYING);
    }
}
