/*
 * On click, wipes the stored failed logins and this user's successful logins, and resets every
 * friend's positive unConCall counter to zero. It then starts a background thread running
 * MoreFragmentRefreshRunnable, which clears the fragment's data and posts message 12 to the
 * fragment's UI handler.
 */
package app.lock.listeners;

import android.view.View;

import app.telvivex.db.FailedLoginTable;
import app.telvivex.db.SuccessLoginTable;
import app.core.AppState;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.others.MoreFragment;

public class MoreFragmentClickListener implements View.OnClickListener {
    public final MoreFragment fragment;

    public MoreFragmentClickListener(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FailedLoginTable.deleteAllFailedLogins(fragment.getActivity());
        SuccessLoginTable.deleteSuccessLoginsByAuthority(
                AppState.getInstance().getUserId(), fragment.getActivity());
        for (Friend friend : MoreFragment.accessAccount(fragment).getFriends()) {
            if (friend.unConCall > 0) {
                friend.unConCall = 0;
            }
        }
        new Thread(new MoreFragmentRefreshRunnable(this)).start();
    }
}
