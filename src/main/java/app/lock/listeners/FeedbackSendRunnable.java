/*
 * Builds and sends a feedback email for FeedbackActivity as a Runnable, so it can run off the UI
 * thread. The subject joins the account id, the current date-time and a label chosen by which
 * package this build is. A second package check chooses the recipient, and the body is the
 * activity's input text. After the send call it posts an empty message with what 1 to the
 * activity's handler, so the result is picked up on the handler's thread.
 */
package app.lock.listeners;

import app.core.AppState;
import app.util.AppInstalledUtil;
import app.util.DateFormats;
import ws.cysano.im.ui.others.FeedbackActivity;

public class FeedbackSendRunnable implements Runnable {
    public final FeedbackActivity activity;

    public FeedbackSendRunnable(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String accountLabel = "ID:" + AppState.getInstance().getAccount().accountId;
        String subject = accountLabel + " " + DateFormats.nowDateTime();

        // The checks run in order and the first match wins, so a build that passes more than one
        // check gets only the earliest label.
        if (AppInstalledUtil.isCmnPackage(activity)) {
            subject += " CMN";
        } else if (AppInstalledUtil.isVaultPackage(activity)) {
            subject += " Vault";
        } else if (AppInstalledUtil.isSentryPackage(activity)) {
            subject += " Sentry";
        } else if (AppInstalledUtil.isSafetexPackage(activity)) {
            subject += " Safetex";
        } else {
            subject += " CysaNo";
        }

        if (AppInstalledUtil.isSentryPackage(activity)) {
            FeedbackActivity.delegateSendFeedbackEmail(activity,
                    new String[]{"support@app-one.example"},
                    subject,
                    FeedbackActivity.getInputEditText(activity).getText().toString());
        } else if (AppInstalledUtil.isSafetexPackage(activity)) {
            FeedbackActivity.delegateSendFeedbackEmail(activity,
                    new String[]{"support@app-two.example"},
                    subject,
                    FeedbackActivity.getInputEditText(activity).getText().toString());
        } else {
            FeedbackActivity.delegateSendFeedbackEmail(activity,
                    new String[]{"support@app-three.example"},
                    subject,
                    FeedbackActivity.getInputEditText(activity).getText().toString());
        }

        FeedbackActivity.getHandler(activity).sendEmptyMessage(1);
    }
}
