/*
 * On click, clears login records and missed-call counters. It then deletes call history on a new
 * thread running ClearHistoryRunnable, which signals the activity's handler when it is done.
 */
package app.lock.listeners;

import android.view.View;

import java.util.List;

import app.core.AppState;
import app.telvivex.db.FailedLoginTable;
import app.telvivex.db.SuccessLoginTable;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.others.MoreActivity;

public class ClearUnreadClickListener implements View.OnClickListener {

	public final MoreActivity activity;

	public ClearUnreadClickListener(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 清除登录失败记录
        FailedLoginTable.deleteAllFailedLogins(activity);
        // 清空最近登录记录
        SuccessLoginTable.deleteSuccessLoginsByAuthority(
                AppState.getInstance().getUserId(), activity);
        // 处理来电未接
        List<Friend> friends = MoreActivity.getFriendsManager(activity).getFriends();
        // Counters are zeroed in place on the friend objects the manager returns. Friends with a
        // count of zero or less are left untouched.
        for (Friend friend : friends) {
            if (friend.unConCall > 0) {
                friend.unConCall = 0;
            }
        }

        // Deletion runs off the click thread; the runnable reaches the activity through this
        // listener's field.
        Thread delete = new Thread(new ClearHistoryRunnable(this));
        delete.start();
	}

}
