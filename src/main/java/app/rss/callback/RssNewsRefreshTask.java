/*
 * A TimerTask that calls the activity's onRefreshTimer on each run, on the Timer's own thread
 * rather than the UI thread.
 */
package app.rss.callback;

import java.util.TimerTask;

import ws.cysano.im.ui.cmn.RssNewsListActivity;

public class RssNewsRefreshTask extends TimerTask {
    public final RssNewsListActivity activity;

    public RssNewsRefreshTask(RssNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RssNewsListActivity.onRefreshTimer(activity);

    }

}
