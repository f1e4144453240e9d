/*
 * Returns an intent for the RSS news list only when the package check passes and at least one feed
 * is counted; otherwise it returns null.
 */
package app.rss.launcher;

import android.content.Context;
import android.content.Intent;

import app.telvivex.db.AccountApi;
import app.util.AppInstalledUtil;

import ws.cysano.im.ui.cmn.RssNewsListActivity;

public class RssNewsIntents {

    public static Intent getNewsIntent(Context context) {
        Intent intent = null;
        int rssFeedCount = AccountApi.countRssFeeds(context);
        if (AppInstalledUtil.isCmnPackage(context) && (rssFeedCount > 0)) {
            //启动rss-news
            intent = new Intent(context, RssNewsListActivity.class);
            // NEW_TASK lets the intent be started from a non-Activity context such as an
            // application or service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
