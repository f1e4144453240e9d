/*
 * Handles a redial tap on a call history entry by choosing which of the user's own numbers places
 * the call. With exactly one number it starts PrivateCallActivity at once. The target comes from
 * the HistoryBean and the local number from that single PhoneBean. With any other count it opens
 * PrivatePhoneNumberSelectToUseActivity, passing the list and the history entry, and waits for a
 * result.
 */
package app.call.listeners;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

/**
 * Redial: with a single phone, call directly; otherwise let the user pick one.
 */
public class CallRedialClickListener implements View.OnClickListener {
    public final CallHistoryManagerFragment fragment;
    /**
     * A raw list whose elements are cast to PhoneBean when read. They must be Parcelable to go
     * into the picker intent.
     */
    public final ArrayList phoneList;
    public final HistoryBean historyBean;

    public CallRedialClickListener(CallHistoryManagerFragment fragment, ArrayList phoneList, HistoryBean historyBean) {
        this.fragment = fragment;
        this.phoneList = phoneList;
        this.historyBean = historyBean;
    }

    @Override
    public void onClick(View v) {
        // An empty list also takes the picker branch, since only a size of exactly one skips it.
        if (phoneList.size() == 1) {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), PrivateCallActivity.class);
            intent.putExtra("phoneNumber", historyBean.alias);
            // Country codes are sent as strings; a numeric code 1 goes as "1".
            intent.putExtra("targetCountryCode", String.valueOf(historyBean.countryCode));
            // The single entry in the list supplies both the local number and its country code.
            intent.putExtra("localNumber", ((PhoneBean) phoneList.get(0)).phoneNumber);
            intent.putExtra("localCountryCode", String.valueOf(((PhoneBean) phoneList.get(0)).countryCode));
            fragment.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), PrivatePhoneNumberSelectToUseActivity.class);
            intent.putExtra("title", "query_min");
            intent.putParcelableArrayListExtra("phone_list", phoneList);
            intent.putExtra("extra_dest_type", 2);
            intent.putExtra("extra_dest_phone_number", historyBean.alias);
            intent.putExtra("historyBean", historyBean);
            // The picker's result comes back to the fragment under request code 201.
            fragment.startActivityForResult(intent, 201);
        }
    }
}
