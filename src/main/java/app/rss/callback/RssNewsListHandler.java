/*
 * Routes messages on the thread whose looper this Handler uses. Codes 16 and 17 both update the
 * news list, 0xff00 reloads the sources, and any other code is ignored.
 */
package app.rss.callback;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.cmn.RssNewsListActivity;

public class RssNewsListHandler extends Handler {
    public final RssNewsListActivity activity;

    public RssNewsListHandler(RssNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        switch (what) {
            case 16:
                RssNewsListActivity.updateNewsList(activity);
                break;
            case 17:
                RssNewsListActivity.updateNewsList(activity);
                break;
            // The same code that SourceDeleteListener sends after a successful delete.
            case 0xff00:
                activity.refreshSources();
                break;
        }

    }

}
