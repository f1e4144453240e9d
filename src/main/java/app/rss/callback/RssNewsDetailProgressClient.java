/*
 * Shows the detail activity's progress view while a web page loads and hides it at 100. Below 100
 * the view is made visible only when it is currently INVISIBLE, so a GONE state set elsewhere
 * stays as it is.
 */
package app.rss.callback;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ws.cysano.im.ui.cmn.RssNewsDetailActivity;

public class RssNewsDetailProgressClient extends WebChromeClient {

    public final RssNewsDetailActivity activity;

    public RssNewsDetailProgressClient(RssNewsDetailActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        // The super call comes first so that WebChromeClient's own handling still runs.
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            RssNewsDetailActivity.getProgressView(activity).setVisibility(View.INVISIBLE);
        } else {
            if (View.INVISIBLE == RssNewsDetailActivity.getProgressView(activity).getVisibility()) {
                RssNewsDetailActivity.getProgressView(activity).setVisibility(View.VISIBLE);
            }
        }

    }

}
