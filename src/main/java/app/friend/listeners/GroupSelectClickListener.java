/*
 * Opens the group selection screen from the choose-friend screen, passing in the from extra which
 * screen started the flow.
 */
package app.friend.listeners;

import android.content.Intent;
import android.view.View;

import app.util.ClickGuard;

import ws.cysano.im.ui.friends.ChooseFriendActivity;
import ws.cysano.im.ui.group.GroupSelectActivity;

public class GroupSelectClickListener implements View.OnClickListener {
    public final ChooseFriendActivity activity;

    public GroupSelectClickListener(ChooseFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard reports as fast repeats, checked with 1000L, are dropped so that
        // one tap opens one screen.
        if (ClickGuard.isFastClick(1000L)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("from", ChooseFriendActivity.getFrom(activity));
        intent.setClass(activity, GroupSelectActivity.class);
        // For the seven listed source screens, the group screen is started for a result with
        // request code 1, so the choice can come back to this activity. For null or any other
        // source it is started plainly. For example, "ChatActivity" expects a result and null does
        // not.
        if (ChooseFriendActivity.getFrom(activity) != null && (ChooseFriendActivity.getFrom(activity).equals("ShareActivity")
                || ChooseFriendActivity.getFrom(activity).equals("AlbumCameraActivity")
                || ChooseFriendActivity.getFrom(activity).equals("ChatListViewActivity")
                || ChooseFriendActivity.getFrom(activity).equals("NewNoteActivity")
                || ChooseFriendActivity.getFrom(activity).equals("PasswordDetalisActivity")
                || ChooseFriendActivity.getFrom(activity).equals("SyveViaShareActivity")
                || ChooseFriendActivity.getFrom(activity).equals("ChatActivity")
                )) {
            activity.startActivityForResult(intent, 1);
        } else {
            activity.startActivity(intent);
        }
    }
}
