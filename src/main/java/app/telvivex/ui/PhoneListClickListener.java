/*
 * Starts a conversation from the history screen with one of the user's private numbers. With
 * exactly one number it opens the virtual chat right away. Otherwise it opens the number picker
 * and passes the history's alias and display name, the list of numbers, and the title and source
 * markers.
 */
package app.telvivex.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.List;

import app.util.PhoneCallUtil;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.getHistory;
import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.getPendingIntent;
import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.setPendingIntent;

public class PhoneListClickListener implements OnClickListener {

    public final PrivateHistoryActivity activity;
    public final List phoneList;

    public PhoneListClickListener(PrivateHistoryActivity activity, List phoneList) {
        this.activity = activity;
        this.phoneList = phoneList;
    }

    @Override
    public void onClick(View v) {
        // An empty list also takes the picker path, since only a size of exactly one skips it.
        if (phoneList.size() == 1) {
            PhoneCallUtil.openVirtualChatWithName(activity, getHistory(activity).alias,
                    ((PhoneBean) phoneList.get(0)).phoneNumber,
                    getHistory(activity).displayName);
        } else {
            // The intent is stored on the activity and read back for each extra, so every putExtra
            // lands on that same stored intent, which is then started.
            setPendingIntent(activity, new Intent(activity, PrivatePhoneNumberSelectToUseActivity.class));
            // The picker gets the keys title, phone_number, friendName, from and phone_list;
            // anything reading them has to use these exact names.
            getPendingIntent(activity).putExtra("title", "query_text");
            getPendingIntent(activity).putExtra("phone_number", getHistory(activity).alias);
            getPendingIntent(activity).putExtra("friendName", getHistory(activity).displayName);
            getPendingIntent(activity).putExtra("from", "PrivateHistoryActivity");
            // The raw list is cast to ArrayList, so the list given to the constructor has to be an
            // ArrayList of parcelable items or the cast fails here.
            getPendingIntent(activity).putParcelableArrayListExtra("phone_list",
                    (ArrayList) phoneList);
            activity.startActivity(getPendingIntent(activity));
        }
    }

}
