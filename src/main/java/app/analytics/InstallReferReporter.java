/*
 * Sends the stored install referrer to the server on a background thread. run reads the referrer
 * string from SettingPrefs, returns if it is empty, and checks a one-time setting before calling
 * sendReportData. sendReportData builds a query string with buildRestParam and passes it to
 * CommonRestCall. The beforeRegister flag set in the constructor chooses the setting key, the user
 * id that is sent and the report type.
 */
package app.analytics;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;

public class InstallReferReporter extends Thread {
    /**
     * True when reporting before an account exists. In that case the user id is sent as "0" and
     * the report type as 4; otherwise the account id and type 5 are sent.
     */
    public boolean beforeRegister = false;

    public InstallReferReporter(boolean before) {
        beforeRegister = before;
    }

    public final void sendReportData(String referString) {
        String restParam = buildRestParam(Jucore.getInstance().getClientInstance(), referString);
        Jucore.getInstance().getClientInstance().CommonRestCall(0, 36,
                restParam, "/gwebsvr/searchAdReport", 0);
    }

    @Override
    public void run() {
        // Thread.run only calls a Runnable target, and this subclass is built without one, so this
        // call does nothing here.
        super.run();
        AppState appState = AppState.getInstance();
        String referString = SettingPrefs.getString2("installRefer", appState.getContext());
        if (DateTextUtil.isEmpty(referString)) {
            return;
        }
        if (beforeRegister) {
            // The flag is saved before the send, so a failed send is not tried again on later
            // runs.
            if (!SettingDatabase.getBooleanSetting("reportInstallReferBeforeRegister", appState.getContext())) {
                Logger.info("ReportInstallRefer", "reportInstallReferBeforeRegister");
                SettingDatabase.saveSetting("reportInstallReferBeforeRegister", true, AppState.getInstance().getContext());
                sendReportData(referString);
            }
        } else {
            // Unlike the branch above, this branch does not save its setting, so the report is
            // sent on each run until reportInstallRefer is set.
            if (!SettingDatabase.getBooleanSetting("reportInstallRefer", appState.getContext())) {
                Logger.info("ReportInstallRefer", "reportInstallRefer");
                sendReportData(referString);
            }
        }
    }

    public final String buildRestParam(IClientInstance clientInstance, String referString) {
        StringBuffer buffer = new StringBuffer();
        String userId = "";
        if (beforeRegister) {
            userId = "0";
        } else {
            userId = AppState.getInstance().getAccount().userId + "";
        }
        String activateType = "1";
        String deviceId = clientInstance.GetDeviceID(null, 0);
        String osType = "And";
        int reportType = 5;
        if (beforeRegister) {
            reportType = 4;
        }
        String reportContent = referString;
        String appId = "YOUR_APP_ID";
        String sourceType = "Google AdWords";

        // Every pair starts with "&", so the result also begins with one, as in
        // "&userId=0&activateType=1...". Values are appended without URL encoding, so the referrer
        // goes out exactly as stored.
        buffer.append("&userId=").append(userId)
                .append("&activateType=").append(activateType)
                .append("&deviceId=").append(deviceId)
                .append("&osType=").append(osType)
                .append("&reportType=").append(reportType)
                .append("&reportContent=").append(reportContent)
                .append("&appId=").append(appId)
                .append("&sourceType=").append(sourceType);

        return buffer.toString();
    }

}
