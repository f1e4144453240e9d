/*
 * Turns the pending call state held by the shared app context into a saved call history entry,
 * then broadcasts a history update within the app's own package. refreshCallHistory reads that
 * state and passes it to recordCallLog. recordCallLog looks up a user id from the label, maps
 * height and count to a numeric type, and saves the entry only when createdAt differs from the
 * context's lastSeen.
 */
package app.pstn.call;

import android.content.Intent;

import app.core.AppContext;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.notify.CallLogNotifier;
import app.trial.model.ClientState;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.telvivex.bean.HistoryBean;

public class CallLogUpdater {
    /**
     * Static one-shot flag shared by every instance: the next refresh is skipped and the flag is
     * cleared.
     */
    public static boolean suppressRefresh;

    public void refreshCallHistory() {
        if (suppressRefresh) {
            suppressRefresh = false;
            return;
        }
        ClientState pstnCallEnv = AppContext.getInstance().pendingAction;
        // Without pending state, nothing is recorded or broadcast.
        if (pstnCallEnv == null) return;
        recordCallLog(pstnCallEnv);
        Intent broadcastIntent = new Intent("ws.cysano.im.model.constant.ACTION_UPDATE_PSTN_CALL_HISTORY");
        broadcastIntent.setPackage(AppContext.getInstance().getContext().getPackageName());
        AppContext.getInstance().getContext().sendBroadcast(broadcastIntent);
    }

    public void recordCallLog(ClientState pstnCallEnv) {
        // This broadcast goes out before the user id check, so it is sent even when recording
        // aborts.
        if (pstnCallEnv.count == 1) {
            Intent broadcastIntent = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
            broadcastIntent.setPackage(AppContext.getInstance().getContext().getPackageName());
            AppContext.getInstance().getContext().sendBroadcast(broadcastIntent);
        }
        String userId = TelviVexTableOperation.getUserIdByPhone(pstnCallEnv.label);
        if (DateTextUtil.isEmpty(userId)) {
            Logger.info("PSTNCallLog", "abort -- uiserId empty");
            return;
        }
        // Type stays -1 for any height other than 1 or 2, and for height 2 with a count outside 0
        // to 2. For example, height 1 with count 0 gives type 2.
        int type = -1;
        if (pstnCallEnv.height == 1) {
            if (pstnCallEnv.count == 1) {
                type = 3;
                app.log.Logger.log("pstncall");
            } else {
                type = 2;
            }
        } else if (pstnCallEnv.height == 2) {
            if (pstnCallEnv.count == 0) {
                type = 0;
            } else if (pstnCallEnv.count == 1) {
                app.log.Logger.log("pstncall");
                type = 1;
            } else if (pstnCallEnv.count == 2) {
                type = 4;
            }
        }
        HistoryBean historyBean = new HistoryBean();
        historyBean.areaCode = pstnCallEnv.shortCode;
        historyBean.number = pstnCallEnv.label;
        historyBean.countryCode = pstnCallEnv.flags;
        historyBean.alias = pstnCallEnv.token;
        historyBean.sortOrder = type;
        historyBean.startTime = System.currentTimeMillis() - pstnCallEnv.createdAt;
        historyBean.endTime = pstnCallEnv.createdAt;
        // Repeat calls with the same createdAt are not saved again.
        if (pstnCallEnv.createdAt != AppContext.getInstance().lastSeen) {
            AppContext.getInstance().lastSeen = pstnCallEnv.createdAt;
            Logger.info("PSTNCallLog", "insert call log,userId:" + userId + ", type:" + type + ", countryCode:" + historyBean.countryCode + ", startTime:" + historyBean.endTime);
            HistoryDao.saveHistory(userId, historyBean);
        }
        // The notifier still runs when the save was skipped as a repeat.
        if (type == 0) {
            CallLogNotifier.notifyMissedCall(historyBean.alias, historyBean.number, userId);
        }
    }
}
