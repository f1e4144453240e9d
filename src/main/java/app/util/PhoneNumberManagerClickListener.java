/*
 * Click handler that opens the private phone number manager screen from the stored activity as a
 * plain startActivity, with no extras and no result expected; the clicked view is ignored.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public final class PhoneNumberManagerClickListener implements View.OnClickListener {
    public final Activity activity;

    public PhoneNumberManagerClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PrivatePhoneNumberManagerActivity.class);
        activity.startActivity(intent);
    }
}
