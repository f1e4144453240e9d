/*
 * Click listener that opens WebViewActivity from the stored activity with the extra "type" set to
 * "3". The value is a String, so it must be read as a string extra, not an int.
 */
package app.privacy;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.messages.WebViewActivity;
import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

public class WebViewClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;

    public WebViewClickListener(GdprPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", "3");
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }
}
