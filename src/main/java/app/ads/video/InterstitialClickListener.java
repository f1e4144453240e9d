/*
 * Click handler on the test ad screen that asks the shared WatchVideoManager to show an
 * interstitial at position 0.
 */
package app.ads.video;

import android.view.View;

import ws.cysano.im.ad.TestAdActivity;

public class InterstitialClickListener implements View.OnClickListener {

    public final TestAdActivity activity;

    public InterstitialClickListener(TestAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WatchVideoManager.getInstance().showInterstitial(activity, 0);
    }
}
