/*
 * Click handler that takes the trimmed text of its EditText as the new nickname. It saves the
 * nickname into the activity's profile, makes that profile the account in app state, shows the
 * profile together with the user's primary phone record, and then sends UpdateMyProfile to the
 * client. The request uses a freshly drawn cookie and tag, which are recorded in the app state's
 * command map before the call.
 */
package app.friends.listeners;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.util.DateTextUtil;

import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactQueryListener implements View.OnClickListener {

    public final SearchContactFriendActivity activity;
    public final EditText text;

    public SearchContactQueryListener(SearchContactFriendActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        String query = text.getText().toString().trim();
        // Input that DateTextUtil.isEmpty rejects after trimming skips every step below, so
        // nothing is saved, shown or sent.
        if (!DateTextUtil.isEmpty(query)) {

            // The profile is changed and saved locally before the network request, so the local
            // copy holds the new nickname even if UpdateMyProfile fails.
            SearchContactFriendActivity.getProfile(activity).nickName = query;
            SearchContactFriendActivity.getProfile(activity).save(activity);
            SearchContactFriendActivity.getAppState(activity).setAccount(SearchContactFriendActivity.getProfile(activity));

            long userId = AppState.getInstance().getUserId();
            String userIdStr = String.valueOf(userId);
            activity.showProfile(TelviVexTableOperation.getPrimaryPhoneBean(userIdStr));

            UserProfileInfo updateProfile = SearchContactFriendActivity.getProfile(activity).toProfileInfo();

            // Each click draws a new cookie and tag from CmdCookieAndTag, and the pair is stored
            // in the map before UpdateMyProfile is called with the same values.
            long cookie = CmdCookieAndTag.getIncCmdCookie();
            int tag = CmdCookieAndTag.getIncCmdTag();
            Map<Long, Integer> mapCookieAndTag = SearchContactFriendActivity.getAppState(activity).getCommandMap();
            mapCookieAndTag.put(cookie, tag);
            // setCommandMap receives the same map object that getCommandMap returned, now holding
            // the new entry.
            SearchContactFriendActivity.getAppState(activity).setCommandMap(mapCookieAndTag);

            SearchContactFriendActivity.getClient(activity).UpdateMyProfile(cookie, tag, updateProfile);
        }
    }
}
