/*
 * Decides how to call back a tapped history entry. With exactly one local phone in phoneList, it
 * starts PrivateCallActivity directly with the entry's alias and country code and that phone's
 * number and country code. With any other count, including zero, it opens the phone picker for a
 * result under request code 201, passing the list, the destination number and the whole history
 * bean.
 */
package app.call.listeners;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

/**
 * Calls the history entry's number directly when there is only one local phone;
 * otherwise opens the phone picker.
 */
public class CallHistoryItemClickListener2 implements View.OnClickListener {

    public final CallHistoryManagerActivity activity;
    /**
     * A raw list whose items are cast to PhoneBean and also sent as a parcelable list extra.
     */
    public final ArrayList phoneList;
    public final HistoryBean historyBean;

    public CallHistoryItemClickListener2(CallHistoryManagerActivity activity,
                                          ArrayList phoneList,
                                          HistoryBean historyBean) {
        this.activity = activity;
        this.phoneList = phoneList;
        this.historyBean = historyBean;
    }

    @Override
    public void onClick(View v) {
        if (phoneList.size() == 1) {
            Intent intent = new Intent();
            intent.setClass(activity, PrivateCallActivity.class);
            intent.putExtra("phoneNumber", historyBean.alias);
            // Country codes are sent as strings built with String.valueOf.
            intent.putExtra("targetCountryCode", String.valueOf(historyBean.countryCode));
            intent.putExtra("localNumber", ((PhoneBean) phoneList.get(0)).phoneNumber);
            intent.putExtra("localCountryCode",
                    String.valueOf(((PhoneBean) phoneList.get(0)).countryCode));
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, PrivatePhoneNumberSelectToUseActivity.class);
            intent.putExtra("title", "query_min");
            intent.putParcelableArrayListExtra("phone_list", phoneList);
            intent.putExtra("extra_dest_type", 2);
            intent.putExtra("extra_dest_phone_number", historyBean.alias);
            intent.putExtra("historyBean", historyBean);
            // Request code 201 lets the activity's onActivityResult recognise the picker's reply.
            activity.startActivityForResult(intent, 201);
        }
    }
}
