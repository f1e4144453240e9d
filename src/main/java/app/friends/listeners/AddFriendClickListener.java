/*
 * Click handler that takes the trimmed text of an edit field as the user's new nickname, stores it
 * in the fragment's user profile, redraws the profile header, and sends the updated profile to the
 * server. The request's command cookie and tag are recorded in the shared app state's command map
 * before the request goes out.
 */
package app.friends.listeners;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

import app.util.DateTextUtil;

import app.telvivex.db.TelviVexTableOperation;

import app.core.AppState;

import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.ui.newfriends.FriendFragment;

public class AddFriendClickListener implements View.OnClickListener {
    public final FriendFragment fragment;
    public final EditText editText;

    public AddFriendClickListener(FriendFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // save the new nickName
        String inviteId = editText.getText().toString().trim();
        // When the trimmed text counts as empty, nothing is saved, redrawn or sent.
        if (!DateTextUtil.isEmpty(inviteId)) {
            FriendFragment.getUserProfile(fragment).nickName = inviteId;
            // The profile is saved locally and pushed into app state before the header is redrawn,
            // so both already hold the new nickname.
            FriendFragment.getUserProfile(fragment).save(fragment.getActivity());
            FriendFragment.getAppState(fragment).updateProfile(FriendFragment.getUserProfile(fragment));
            FriendFragment.callShowProfileHeader(fragment,
                    TelviVexTableOperation.getPrimaryPhoneBean(String.valueOf(AppState.getInstance().getUserId())));
            // updateMyProfile
            UserProfileInfo info = FriendFragment.getUserProfile(fragment).toProfileInfo();
            // Cookie and tag come from incrementing counters. The pair is put into the command map
            // and written back to app state before UpdateMyProfile is called, so the map already
            // holds this cookie when the request is sent.
            long cmdCookie = CmdCookieAndTag.getIncCmdCookie();
            int cmdTag = CmdCookieAndTag.getIncCmdTag();
            Map<Long, Integer> cmdCookieAndTag = FriendFragment.getAppState(fragment).getCommandMap();
            cmdCookieAndTag.put(cmdCookie, cmdTag);
            FriendFragment.getAppState(fragment).setCommandMap(cmdCookieAndTag);
            FriendFragment.getClientInstance(fragment).UpdateMyProfile(cmdCookie, cmdTag, info);
        }
    }
}
