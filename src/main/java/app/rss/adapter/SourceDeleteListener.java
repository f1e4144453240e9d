/*
 * Handles a tap on a slide-menu delete icon. It copies the bound source's url and name into a new
 * RssSource, asks RssSourceManager to remove it using the adapter's context and, on success, sends
 * 0xff00 to the adapter's handler. RssNewsListHandler answers that code by refreshing the sources.
 */
package app.rss.adapter;

import android.os.Handler;
import android.view.View;

import app.telvivex.db.RssSourceManager;
import app.rss.model.RssSource;

public class SourceDeleteListener implements View.OnClickListener {
    public final LeftSlideMenuAdapter adapter;
    public final RssSource source;

    public SourceDeleteListener(LeftSlideMenuAdapter adapter, RssSource source) {
        this.adapter = adapter;
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        // Only url and name are copied; the other fields of the new object keep their defaults.
        RssSource s = new RssSource();
        s.url = source.url;
        s.name = source.name;
        boolean isSuccess = RssSourceManager.removeSource(s, LeftSlideMenuAdapter.getContext(adapter));
        // On failure nothing is sent, so the menu stays as it was.
        if (isSuccess) {
            Handler mhandler = LeftSlideMenuAdapter.getHandler(adapter);
            mhandler.sendEmptyMessage(0xff00);
        }

    }

}
