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
     * Message 1, the guide's auto-scroll timer, turns its pager to the next page; on the last page
     * the pager stays where it is.
     */
    @Override
    public void handleMessage(Message msg) {
        activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
    }
}
