/*
 * Opens the GDPR web page activity when the policy link in a consent dialog is tapped.
 */
package app.guide;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.messages.WebViewGdprActivity;

public class PolicyClickListener implements View.OnClickListener {
    public final ConsentDialog dialog;

    public PolicyClickListener(ConsentDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The type extra is passed as the string "3", not an int, for the web activity to read.
        intent.putExtra("type", "3");
        intent.setClass(ConsentDialog.getActivity(dialog), WebViewGdprActivity.class);
        ConsentDialog.getActivity(dialog).startActivity(intent);
    }
}
