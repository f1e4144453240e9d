/*
 * Permission result callback for the security question screen. onComplete submits the answer
 * whatever the result holds, while onCompleteFlagged does nothing.
 */
package app.account.listeners.bindemail;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.my_account.bindEmail.NewSuperPasswordSecurityQuestionActivity;

public class NewSuperPasswordQuestionCallback implements PermissionHelper.ResultCallback {

    public final NewSuperPasswordSecurityQuestionActivity activity;

    public NewSuperPasswordQuestionCallback(NewSuperPasswordSecurityQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        NewSuperPasswordSecurityQuestionActivity.submitAnswerFor(activity);
    }

    /**
     * Left empty: a flagged result, with or without neverAskAgain, neither submits nor reports
     * anything here.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean neverAskAgain) {

    }
}
