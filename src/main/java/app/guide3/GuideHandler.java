package app.guide3;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.others.firstguide.FirstGuideActivity;

public class GuideHandler extends Handler {

    public final FirstGuideActivity activity;

    public GuideHandler(FirstGuideActivity activity) {
        this.activity = activity;
    }

    /**
     * Every message is discarded; the held activity is never read here.
     */
    @Override
    public void handleMessage(Message msg) {
    }
}
