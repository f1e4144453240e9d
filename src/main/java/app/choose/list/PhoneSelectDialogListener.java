/*
 * Dialog click handler for a list of phone options on ChooseFriendAdapter2. Any choice other than
 * the last stores its index on the owner. If the owner's sim type is 0, it then starts
 * PrivateSelectPhoneNumberActivity and finishes the current activity. Otherwise it opens the
 * number picker for a result with request code 2, passing showSim and the owner's group id.
 */
package app.choose.list;

import android.content.DialogInterface;
import android.content.Intent;

import app.telvivex.db.TelviVexTableOperation;

import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class PhoneSelectDialogListener implements DialogInterface.OnClickListener {
    public final ChooseFriendAdapter2 owner;
    public final boolean showSim;
    /**
     * Number of options in the dialog; with 4 options, index 3 is the one ignored.
     */
    public final int optionCount;

    public PhoneSelectDialogListener(ChooseFriendAdapter2 chooseFriendAdapter2, int itemCount , boolean showSim) {
        this.owner = chooseFriendAdapter2;
        this.optionCount = itemCount;
        this.showSim = showSim;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // the last option does nothing
        if (i == optionCount - 1) {
            return;
        }
        // Recorded for every choice but the last, whichever branch follows.
        ChooseFriendAdapter2.setPhonePosition(owner, i);

        if (ChooseFriendAdapter2.getSimType(owner) == 0) {
            Intent intent = new Intent(ChooseFriendAdapter2.getActivity(owner), PrivateSelectPhoneNumberActivity.class);
            ChooseFriendAdapter2.getActivity(owner).startActivity(intent);
            ChooseFriendAdapter2.getActivity(owner).finish();
        } else {
            Intent pickerIntent = new Intent(ChooseFriendAdapter2.getActivity(owner), PrivatePhoneNumberSelectToUseForRestActivity.class);
            pickerIntent.putExtra("from", "ChooseFriendActivity");
            pickerIntent.putExtra("is_show_sim", showSim);
            pickerIntent.putExtra("title", "query_text");
            // The group id is turned into a string to serve as the getPhoneBeans key.
            pickerIntent.putParcelableArrayListExtra("phone_list", TelviVexTableOperation.getPhoneBeans(ChooseFriendAdapter2.getGroupId(owner) + "", "query_text"));
            ChooseFriendAdapter2.getActivity(owner).startActivityForResult(pickerIntent, 2);
        }

    }
}
