/*
 * Click listener that opens the web view screen with the "type" extra set to "1", leaving the
 * not-allow screen open beneath it because it does not call finish.
 */
package app.friend.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.friends.NotAllowActivity;
import ws.cysano.im.ui.messages.WebViewActivity;

public class NotAllowWebViewListener implements View.OnClickListener {

    public final NotAllowActivity activity;

    public NotAllowWebViewListener(NotAllowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", "1");
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }
}
