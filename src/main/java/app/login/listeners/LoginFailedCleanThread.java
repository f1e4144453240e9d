/*
 * Deletes, on its own thread, the files whose paths are stored in the country field of each
 * failed-login record, then sends empty message 0 to the activity's handler.
 */
package app.login.listeners;

import java.io.File;
import java.util.ArrayList;

import app.net.task.LocationInfo;
import app.util.DateTextUtil;
import ws.cysano.im.ui.login_registe.LoginFailedListActivity;

public class LoginFailedCleanThread extends Thread {
    public final LoginFailedListActivity activity;

    public LoginFailedCleanThread(LoginFailedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null or empty list skips both the deleting and the message.
        if (LoginFailedListActivity.getFailedLogins(activity) != null && LoginFailedListActivity.getFailedLogins(activity).size() > 0) {
            for (LocationInfo log : (ArrayList<LocationInfo>) LoginFailedListActivity.getFailedLogins(activity)) {
                if (log != null) {
                    String path = log.country;
                    if (!DateTextUtil.isEmpty(path)) {
                        File fi = new File(path);
                        // Only existing regular files are deleted; missing paths and directories
                        // are skipped, and the result of delete is ignored.
                        if (fi.exists() && fi.isFile()) {
                            fi.delete();
                        }
                    }
                }
            }
            LoginFailedListActivity.getHandler(activity).sendEmptyMessage(0);
        }
    }
}
