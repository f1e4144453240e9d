/*
 * Click handler that hands the stored activity and number to PhoneCallUtil.openSmsChat, which
 * picks the system SMS app or the in-app chat by API level.
 */
package app.util;

import android.app.Activity;
import android.view.View;

public final class ChatClickListenerAlt implements View.OnClickListener {
    public final Activity activity;
    public final String phoneNumber;

    public ChatClickListenerAlt(Activity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        PhoneCallUtil.openSmsChat(activity, phoneNumber);
    }
}
