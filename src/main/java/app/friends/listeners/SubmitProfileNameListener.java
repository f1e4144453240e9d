/*
 * Renames the user from a text field. A trimmed, non-empty entry becomes the profile's nickname,
 * the profile is saved and set as the app state's account, and the profile view is refreshed with
 * the user's primary phone. The profile is then sent through the client's UpdateMyProfile command.
 */
package app.friends.listeners;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.util.DateTextUtil;

import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.ui.newfriends.FriendActivity;

/**
 * Saves a user-entered profile name and sends the updated profile.
 */
public class SubmitProfileNameListener implements View.OnClickListener {
    public final FriendActivity activity;
    public final EditText nameInput;

    public SubmitProfileNameListener(FriendActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(View view) {
        String nickname = nameInput.getText().toString().trim();
        // Trimming comes first, so whitespace-only input such as "  " is empty and ignored.
        if (DateTextUtil.isEmpty(nickname)) {
            return;
        }

        FriendActivity.getUserProfile(activity).nickName = nickname;
        FriendActivity.getUserProfile(activity).save(activity);
        FriendActivity.getAppState(activity).setAccount(FriendActivity.getUserProfile(activity));
        FriendActivity.invokeShowProfile(activity, TelviVexTableOperation.getPrimaryPhoneBean(String.valueOf(AppState.getInstance().getUserId())));

        UserProfileInfo myProfile = (FriendActivity.getUserProfile(activity)).toProfileInfo();
        long cookie = CmdCookieAndTag.getIncCmdCookie();
        int tag = CmdCookieAndTag.getIncCmdTag();
        Map<Long, Integer> pending = FriendActivity.getAppState(activity).getCommandMap();
        // The new cookie and tag are put into the command map, and the map is written back, before
        // UpdateMyProfile is called with the same pair.
        pending.put(cookie, tag);
        FriendActivity.getAppState(activity).setCommandMap(pending);
        FriendActivity.getClientInstance(activity).UpdateMyProfile(cookie, tag, myProfile);
    }
}
