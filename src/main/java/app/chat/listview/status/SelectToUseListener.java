/*
 * Handles the second button of the multi-number send dialog in BriveToDialogs.showSendOtherDialog:
 * it opens the number picker with every candidate number and the chat's destination number.
 */
package app.chat.listview.status;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

public final class SelectToUseListener implements View.OnClickListener {
    public final Context context;
    public final ArrayList phoneList;
    public final String phoneNumber;

    public SelectToUseListener(Context context, ArrayList phoneList, String phoneNumber) {
        this.context = context;
        this.phoneList = phoneList;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, PrivatePhoneNumberSelectToUseActivity.class);
        intent.putExtra("from", "ChatListViewActivity");
        intent.putExtra("title", "query_text");
        intent.putParcelableArrayListExtra("phone_list", phoneList);
        // The destination number goes under both phone_number and extra_dest_phone_number. The
        // picker is started without a result callback, unlike the call flow, which uses request
        // code 19.
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("extra_dest_phone_number", phoneNumber);
        context.startActivity(intent);
    }
}
