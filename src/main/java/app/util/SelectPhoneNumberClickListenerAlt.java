/*
 * Click handler that opens the private phone number selection screen from the held activity;
 * nothing is passed to that screen and no result comes back here.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public final class SelectPhoneNumberClickListenerAlt implements View.OnClickListener {
    public final Activity activity;

    public SelectPhoneNumberClickListenerAlt(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PrivateSelectPhoneNumberActivity.class);
        activity.startActivity(intent);
    }
}
