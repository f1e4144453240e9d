/*
 * Refreshes the secretary list when an "action_update_secretary" broadcast arrives and ignores
 * every other action. It empties the current list, loads a new one from ChatStore, hands it to the
 * adapter and scrolls to the end.
 */
package app.chat.secretary.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.telvivex.db.ChatStore;

import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;

public class UpdateReceiver extends BroadcastReceiver {
    public final SecretaryListViewActivity activity;

    public UpdateReceiver(SecretaryListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_update_secretary".equals(action)) {
            // The old list is cleared in place before its reference is replaced; the null check
            // covers the case where no list has been loaded yet.
            if (SecretaryListViewActivity.getSecretaries(activity) != null) {
                SecretaryListViewActivity.getSecretaries(activity).clear();
            }
            SecretaryListViewActivity.setSecretaries(activity, ChatStore.loadSecretaries(activity));
            SecretaryListViewActivity.getAdapter(activity).setItems(SecretaryListViewActivity.getSecretaries(activity));
            SecretaryListViewActivity.getListView(activity).setSelection(SecretaryListViewActivity.getListView(activity).getCount());

            // The soft keyboard is hidden and the bottom-count broadcast sent only when a view in
            // the activity has focus.
            if (activity.getCurrentFocus() != null) {
                ChatStore.hideSoftInput(activity);
                BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, activity);
            }
        }
    }
}
