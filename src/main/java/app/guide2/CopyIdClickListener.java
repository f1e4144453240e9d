/*
 * On click, copies the friend-request activity's own public user id to the clipboard through the
 * deprecated android.text.ClipboardManager. Nothing is copied while myContact is null, and the +
 * "" turns the id into a string.
 */
package app.guide2;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import ws.cysano.im.ui.guide_page.GuidePageFriendRequestActivity;

public class CopyIdClickListener implements View.OnClickListener {

    public final GuidePageFriendRequestActivity activity;

    public CopyIdClickListener(GuidePageFriendRequestActivity activity) {
        this.activity =  activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        if (activity.myContact != null) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(activity.myContact.publicUserId + "");
        }
    }
}
