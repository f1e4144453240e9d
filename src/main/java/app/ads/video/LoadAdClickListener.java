/*
 * Click handler on the test ad screen that sets the activity's adLoader to placement 0 and then
 * calls loadAd on it.
 */
package app.ads.video;

import android.view.View;

import ws.cysano.im.ad.TestAdActivity;

public class LoadAdClickListener implements View.OnClickListener {

    public final TestAdActivity activity;

    public LoadAdClickListener(TestAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.adLoader.setPlacement(0);
        activity.adLoader.loadAd();
    }
}
