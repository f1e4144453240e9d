/*
 * Timer callback that WatchVideoManager.startTimer attaches. When the timer expires, it sends the
 * "show ad time out" event unless a show-success callback already set adShown. It then cancels the
 * timer and clears the manager's reference to it.
 */
package app.ads.video;

import app.util.Logger;
import lib.common.events.NoBuyDialogOkListener;
import sdk.ad.base.tools.BlockCipher;

public class TimeoutListener implements BlockCipher.Callback {

    public final WatchVideoManager manager;

    public TimeoutListener(WatchVideoManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTimeout(BlockCipher timer) {
        Logger.info(WatchVideoManager.TAG, "onTimer time out");
        if (!manager.isAdShown()) {
            manager.setAdShown(true);
            NoBuyDialogOkListener.getInstance().sendEvent("show ad time out");
        }
        manager.cancelTimer();
    }

}
