/*
 * Runnable that scrolls the activity's middle scroll view back to its top-left corner at 0,0.
 * Being a view call, it belongs on the UI thread.
 */
package app.notify.listeners;

import ws.cysano.im.ui.notification_set.NotifyPersonalizeActivity;

// Anonymous Runnable for NotifyPersonalizeActivity.
public class NotifyPersonalizeScrollTask implements Runnable {

    public final NotifyPersonalizeActivity activity;

    public NotifyPersonalizeScrollTask(NotifyPersonalizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        NotifyPersonalizeActivity.getMidScrollView(activity).scrollTo(0, 0);
    }
}
