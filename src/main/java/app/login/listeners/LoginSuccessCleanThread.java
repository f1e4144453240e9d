/*
 * Deletes, on its own thread, the files whose paths are stored in the userName field of each
 * successful-login record. Unlike the failed-login cleanup, it sends no message afterwards.
 */
package app.login.listeners;

import java.io.File;
import java.util.ArrayList;

import app.core.AppState;
import app.net.task.UsageStats;
import app.util.DateTextUtil;
import ws.cysano.im.ui.login_registe.LoginSuccessListActivity;

public class LoginSuccessCleanThread extends Thread {
    public final LoginSuccessListActivity activity;

    public LoginSuccessCleanThread(LoginSuccessListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The handler returned here is not used.
        AppState.getInstance().getNetworkHandler();

        if (LoginSuccessListActivity.getRecords(activity) != null && LoginSuccessListActivity.getRecords(activity).size() > 0) {
            for (UsageStats log : (ArrayList<UsageStats>) LoginSuccessListActivity.getRecords(activity)) {
                if (log != null) {
                    String path = log.userName;
                    if (!DateTextUtil.isEmpty(path)) {
                        File fi = new File(path);
                        // Only existing regular files are deleted; the result of delete is
                        // ignored.
                        if (fi.exists() && fi.isFile()) {
                            fi.delete();
                        }
                    }
                }
            }
        }
    }
}
