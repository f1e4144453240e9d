/*
 * Click listener that saves a typed name onto FriendActivity's selected friend and then accepts
 * that friend's invite.
 */
package app.friends.listeners;

import android.view.View;
import android.widget.EditText;

import app.util.CompatStringUtil;
import app.util.DateTextUtil;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class NameSaveClickListener implements View.OnClickListener {

    public final FriendActivityClickListener2 holder;
    public final EditText nameInput;

    public NameSaveClickListener(FriendActivityClickListener2 holder, EditText text) {
        this.holder = holder;
        nameInput = text;
    }

    @Override
    public void onClick(View v) {
        String name = nameInput.getText().toString().trim();
        // Input is trimmed first, so blank or whitespace-only text leaves the friend unchanged and
        // sends nothing.
        if (!DateTextUtil.isEmpty(name)) {
            FriendActivity.getSelectedFriend(holder.activity).reserveName = name;
            // sortKey is derived from the same name with CompatStringUtil.convertTextAlt and set
            // before the accept call, so both fields are in place when invokeAcceptInviteFriend
            // runs.
            FriendActivity.getSelectedFriend(holder.activity).sortKey = CompatStringUtil.convertTextAlt(name);
            FriendActivity.invokeAcceptInviteFriend(holder.activity, FriendActivity.getSelectedFriend(holder.activity).userId);
        }
    }
}
