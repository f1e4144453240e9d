/*
 * Click handler used by the dialog in PhoneCallUtil.selectPhoneToUse; its yes action opens the SMS
 * chat for the stored number via openSmsChat.
 */
package app.util;

import android.app.Activity;
import android.view.View;

public final class SmsChatClickListener implements View.OnClickListener {
    public final Activity activity;
    public final String phoneNumber;

    public SmsChatClickListener(Activity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(final View v) {
        PhoneCallUtil.openSmsChat(activity, phoneNumber);
    }
}
