/*
 * On click, passes the URL given at construction to ServerSecretaryActivity.dispatchAction with an
 * empty second argument. The reload listener, by contrast, passes the activity's link URL there.
 */
package app.chat.secretary.ui;

import android.view.View;

import ws.cysano.im.ui.chat.secretary.ServerSecretaryActivity;

public class ServerOpenClickListener implements View.OnClickListener {
    public final ServerSecretaryActivity activity;
    public final String url;

    public ServerOpenClickListener(ServerSecretaryActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        ServerSecretaryActivity.dispatchAction(activity, url, "");
    }
}
