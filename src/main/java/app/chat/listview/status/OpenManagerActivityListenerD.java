/*
 * Opens the number manager screen from the first button of the three-button dialog in
 * TelviVexDialogs.showCallDialog.
 */
package app.chat.listview.status;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public final class OpenManagerActivityListenerD implements View.OnClickListener {
    public final Activity activity;

    public OpenManagerActivityListenerD(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not used; the stored activity starts the screen.
        Intent intent = new Intent(activity, PrivatePhoneNumberManagerActivity.class);
        activity.startActivity(intent);
    }
}
