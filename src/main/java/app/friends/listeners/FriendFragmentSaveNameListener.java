/*
 * OK handler for the friend fragment's naming dialog. A non-blank trimmed name becomes the
 * selected friend's reserveName, its sortKey comes from CompatStringUtil.convertTextAlt of that
 * name, and the invite is then accepted for that friend's userId.
 */
package app.friends.listeners;

import android.view.View;
import android.widget.EditText;

import app.util.CompatStringUtil;
import app.util.DateTextUtil;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class FriendFragmentSaveNameListener implements View.OnClickListener {

    public final FriendFragmentClickListener2 parent;
    public final EditText nameInput;

    public FriendFragmentSaveNameListener(FriendFragmentClickListener2 parent, EditText nameInput) {
        this.parent = parent;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(View view) {
        String name = nameInput.getText().toString().trim();
        // A blank entry leaves the friend untouched and accepts nothing.
        if (!DateTextUtil.isEmpty(name)) {
            FriendFragment.getSelectedFriend(parent.fragment).reserveName = name;
            FriendFragment.getSelectedFriend(parent.fragment).sortKey = CompatStringUtil.convertTextAlt(name);
            FriendFragment.callAcceptInviteFriend(parent.fragment, FriendFragment.getSelectedFriend(parent.fragment).userId);
        }
    }
}
