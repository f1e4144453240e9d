/*
 * Click listener that copies the current user profile's kID, as a decimal string, to the system
 * clipboard.
 */
package app.friends.listeners;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class CopyIdClickListener implements View.OnClickListener {

    public final FriendActivity activity;

    public CopyIdClickListener(FriendActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // With no profile loaded the click does nothing; the second getUserProfile call relies on
        // the profile still being set.
        if (FriendActivity.getUserProfile(activity) != null) {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(FriendActivity.getUserProfile(activity).kID + "");
        }
    }
}
