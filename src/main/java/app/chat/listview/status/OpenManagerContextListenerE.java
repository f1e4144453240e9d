/*
 * Opens the number manager screen from the positive button of
 * TelviVexDialogs.showOutOfBalanceDialog, shown when no bean matches the number.
 */
package app.chat.listview.status;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public final class OpenManagerContextListenerE implements View.OnClickListener {
    public final Context context;

    public OpenManagerContextListenerE(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not used; the stored context starts the screen.
        Intent intent = new Intent(context, PrivatePhoneNumberManagerActivity.class);
        context.startActivity(intent);
    }
}
