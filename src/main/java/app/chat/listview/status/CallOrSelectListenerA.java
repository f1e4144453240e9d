/*
 * Handles the second button of TelviVexDialogs.showUnusableDialog, which builds this listener only
 * from a non-empty list of the user's numbers filtered by country code. With exactly one number it
 * starts the call screen directly from that number. With more, it opens the number picker for a
 * result under request code 19, passing the destination number.
 */
package app.chat.listview.status;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

public final class CallOrSelectListenerA implements View.OnClickListener {
    /**
     * A raw list of PhoneBean entries; elements are cast to PhoneBean when read.
     */
    public final ArrayList phoneBeans;
    public final Activity activity;
    public final String phoneNumber;
    public final String targetCountryCode;

    public CallOrSelectListenerA(ArrayList phoneBeans, Activity activity, String phoneNumber, String targetCountryCode) {
        this.phoneBeans = phoneBeans;
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.targetCountryCode = targetCountryCode;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (this.phoneBeans.size() == 1) {
            intent = new Intent(this.activity, PrivateCallActivity.class);
            intent.putExtra("phoneNumber", this.phoneNumber);
            intent.putExtra("targetCountryCode", this.targetCountryCode);
            intent.putExtra("localNumber", ((PhoneBean) this.phoneBeans.get(0)).phoneNumber);
            // The country code becomes a string by appending an empty string to it.
            intent.putExtra("localCountryCode", ((PhoneBean) this.phoneBeans.get(0)).countryCode + "");
            this.activity.startActivity(intent);
        } else {
            intent = new Intent(this.activity, PrivatePhoneNumberSelectToUseActivity.class);
            intent.putExtra("title", "query_min");
            intent.putParcelableArrayListExtra("phone_list", this.phoneBeans);
            intent.putExtra("extra_dest_type", 2);
            intent.putExtra("extra_dest_phone_number", this.phoneNumber);
            this.activity.startActivityForResult(intent, 19);
        }
    }
}
