/*
 * Click listener on the search-friend screen that opens SetupActivity with a "linkPhone" extra
 * whose key and value are the same string, leaving the search screen open beneath it.
 */
package app.friend.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.friends.SearchFriendActivity;
import ws.cysano.im.ui.login_registe.SetupActivity;

public class SearchFriendSetupListener implements View.OnClickListener {

    public final SearchFriendActivity activity;

    public SearchFriendSetupListener(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("linkPhone", "linkPhone");
        intent.setClass(activity, SetupActivity.class);
        activity.startActivity(intent);
    }
}
