/*
 * Handler for the login-account screen that reacts to two result messages, 31 and 32, with arg1
 * carrying the result code. Each closes the progress dialog first. arg1 0 counts as success, 60320
 * shows error dialog 4, and any other value shows error dialog 1. Other message codes are ignored.
 */
package app.account.listeners;

import android.os.Handler;
import android.os.Message;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import k.a.a.h.timer.AccountTimer;
import ws.cysano.im.ui.my_account.MyLoginAccountActivity;

/**
 * Handler for the MyLogin account screen.
 */
public class MyLoginAccountHandler extends Handler {

    private final MyLoginAccountActivity activity;

    public MyLoginAccountHandler(MyLoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 31:
                // The dialog is checked for null and showing, so a result that arrives without a
                // visible dialog does not fail here.
                if (MyLoginAccountActivity.getProgressDialog(activity) != null && MyLoginAccountActivity.getProgressDialog(activity).isShowing())
                    MyLoginAccountActivity.getProgressDialog(activity).dismiss();
                if (msg.arg1 == 0) {
                    // Success on 31 confirms through the activity and then refreshes its views;
                    // the activity stays open.
                    MyLoginAccountActivity.onConfirmSuccess(activity);
                    MyLoginAccountActivity.updateViews(activity);
                } else if (msg.arg1 == 60320) {
                    MyLoginAccountActivity.showErrorDialog(activity, 4);
                } else {
                    MyLoginAccountActivity.showErrorDialog(activity, 1);
                }

                break;

            case 32:
                if (MyLoginAccountActivity.getProgressDialog(activity) != null && MyLoginAccountActivity.getProgressDialog(activity).isShowing())
                    MyLoginAccountActivity.getProgressDialog(activity).dismiss();
                if (msg.arg1 == 0) {
                    // Success on 32 stops the shared AccountTimer before the bound-email setting
                    // is overwritten with an empty string.
                    AccountTimer.getInstance().stop();
                    SettingDatabase.saveSetting(SettingPrefs.bindedEmailKey, "", activity);
                    // Both branches finish the activity; the only difference is whether
                    // runNextStep is called first.
                    if (!MyLoginAccountActivity.hasNextStep(activity)) {
                        activity.finish();
                    } else {
                        MyLoginAccountActivity.runNextStep(activity);
                        activity.finish();
                    }
                } else if (msg.arg1 == 60320) {
                    MyLoginAccountActivity.showErrorDialog(activity, 4);
                } else {
                    MyLoginAccountActivity.showErrorDialog(activity, 1);
                }
                break;

            default:
                break;
        }
    }
}
