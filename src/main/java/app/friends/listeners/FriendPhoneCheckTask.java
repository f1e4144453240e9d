/*
 * Walks the current user's trade numbers that TelviVexTableOperation reports as not valid, and
 * either expires each one or asks the server for its receipt. The task works on two collections
 * held by FriendActivity: a set of trade numbers already being queried, and a map of when each
 * query started, measured with SystemClock.elapsedRealtime.
 */
package app.friends.listeners;

import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.newfriends.FriendActivity;

public class FriendPhoneCheckTask implements Runnable {

    public final FriendActivity activity;

    public FriendPhoneCheckTask(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String currentUser = String.valueOf(AppState.getInstance().getUserId());
        List<Long> tradeNoNotValidList = TelviVexTableOperation.queryNotValidTradeNos(currentUser);
        for (Long tradeNo : tradeNoNotValidList) {
            // A trade number already being queried is skipped rather than queried again.
            if (FriendActivity.getQueryingTradeNos(activity).contains(tradeNo)) {
                continue;
            } else if (FriendActivity.getQueryStartTimes(activity).containsKey(tradeNo) && (SystemClock.elapsedRealtime() - FriendActivity.getQueryStartTimes(activity).get(tradeNo)) >= 900000L) {
                // still unconfirmed after 15 minutes: drop the trade and mark the number expired
                TelviVexTableOperation.deleteTradeNo(tradeNo);
                // Example: a query started at 1,000,000 ms of elapsed realtime expires once the
                // clock reads 1,900,000 or later; the broadcast below goes only to this app's
                // package.
                TelviVexTableOperation.updatePhoneNumberStatus(currentUser, tradeNo, 3, -1, null, null, null, 1);
                Intent intent = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("result", true);
                activity.sendBroadcast(intent);
                continue;
            }
            // With isBusy false the trade number is handed to a DelayedTimestampTask thread and
            // the loop stops, leaving the remaining trade numbers for a later run.
            if (!AppState.getInstance().isBusy) {
                Thread thread = new Thread(new DelayedTimestampTask(this, tradeNo));
                thread.start();
                break;
            } else if (!FriendActivity.getQueryStartTimes(activity).containsKey(tradeNo)) {
                FriendActivity.getQueryStartTimes(activity).put(tradeNo, SystemClock.elapsedRealtime());
            }

            FriendActivity.getQueryingTradeNos(activity).add(tradeNo);
            // A failing receipt query is printed and the loop moves on; the trade number stays in
            // the querying set.
            try {
                Jucore.getInstance().getClientInstance().QueryAlixpayReceipt(0L, 1, tradeNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
