/*
 * Goes through the current user's trade numbers that are not yet valid in the database and, for
 * each one, skips it, expires it, or sends a receipt query. It shares the fragment's set of
 * queried numbers and its first-seen time map with FriendActionReceiver, which removes a number
 * from the set when its result arrives, and with DelayedTimeoutRunnable, which stamps a time and
 * rechecks.
 */
package app.friends.listeners;

import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.newfriends.FriendFragment;

public class PollOrderRunnable implements Runnable {
    public final FriendFragment fragment;

    public PollOrderRunnable(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String userId = String.valueOf(AppState.getInstance().getUserId());
        List<Long> notValidTradeNoList = TelviVexTableOperation.queryNotValidTradeNos(userId);
        for (Long tradeNO : notValidTradeNoList) {
            // A number that was already queried and still awaits its result is skipped.
            if (FriendFragment.getFriendIdSet(fragment).contains(tradeNO)) {
                continue;
            }
            // Give up on an order that has had no result for 15 minutes
            if (FriendFragment.getContactRecordMap(fragment).containsKey(tradeNO)
                    && SystemClock.elapsedRealtime() - FriendFragment.getContactRecordMap(fragment).get(tradeNO) >= 900000L) {
                // Expiry deletes the number, writes status 3 and broadcasts a package-details
                // result limited to this app's package.
                TelviVexTableOperation.deleteTradeNo(tradeNO.longValue());
                TelviVexTableOperation.updatePhoneNumberStatus(userId, tradeNO.longValue(), 3, -1, null, null, null, 1);
                Intent intentKD = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
                intentKD.setPackage(fragment.getActivity().getPackageName());
                intentKD.putExtra("result", true);
                fragment.getActivity().sendBroadcast(intentKD);
                continue;
            }
            // When AppState.isBusy is false, the pass stops at this number, and a thread stamps it
            // and rechecks after 60 seconds; later numbers wait for that recheck.
            if (!AppState.getInstance().isBusy) {
                new Thread(new DelayedTimeoutRunnable(this, tradeNO)).start();
                return;
            }
            // The first-seen time is set only once, so the expiry counts from the first query.
            if (!FriendFragment.getContactRecordMap(fragment).containsKey(tradeNO)) {
                FriendFragment.getContactRecordMap(fragment).put(tradeNO, SystemClock.elapsedRealtime());
            }
            FriendFragment.getFriendIdSet(fragment).add(tradeNO);
            // Query errors are only printed; the number stays in the set until a result broadcast
            // removes it.
            try {
                Jucore.getInstance().getClientInstance().QueryAlixpayReceipt(0L, 1, tradeNO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
