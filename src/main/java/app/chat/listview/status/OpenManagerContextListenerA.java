/*
 * Opens the number manager screen from the first button of the picker-path dialog in
 * BriveToDialogs.showSendOtherDialog (ArrayList overload).
 */
package app.chat.listview.status;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public final class OpenManagerContextListenerA implements View.OnClickListener {
    public final Context context;

    public OpenManagerContextListenerA(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not used; the stored context starts the screen.
        Intent intent = new Intent(context, PrivatePhoneNumberManagerActivity.class);
        context.startActivity(intent);
    }
}
