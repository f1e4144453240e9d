/*
 * Test-screen VideoAdListener that WatchVideoClickListener passes to startVideo, and
 * WatchVideoListener forwards AdManager events to it. It shows a short toast on the host activity
 * for exhaustion, close, load failure, load success, show and completion, naming the provider type
 * where an AdConfig is given. Play start, load start and play failure do nothing.
 */
package app.ads.video;

import android.widget.Toast;

import adkit.mediation.sdk.config.data.AdConfig;

public class ToastAdCallback implements VideoAdListener {

    /**
     * Click listener that created this callback; only its activity is used, as the toast context.
     */
    public final WatchVideoClickListener host;

    public ToastAdCallback(WatchVideoClickListener host) {
        this.host = host;
    }

    @Override
    public void onPlayStart(AdConfig instance) {

    }

    @Override
    public void onAdsExhausted() {
        Toast.makeText(host.activity, "onAdAllFailed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayClosed(AdConfig adInstance) {
        Toast.makeText(host.activity, "onAdClosed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadFailed(AdConfig instance) {
        Toast.makeText(host.activity, "onAdLoadError ad = " + instance.providerType, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadSucceeded(AdConfig instance) {
        Toast.makeText(host.activity, "onAdCached ad = " + instance.providerType, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaySucceeded(AdConfig instance) {
        Toast.makeText(host.activity, "onAdShowingad = " + instance.providerType, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayEnded(AdConfig instance) {
        Toast.makeText(host.activity, "onAdCompletead = " + instance.providerType, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadStarted(AdConfig instance) {

    }

    @Override
    public void onPlayFailed(AdConfig instance) {

    }
}
