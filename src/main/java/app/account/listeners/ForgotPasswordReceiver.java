/*
 * Handles the super password verification broadcast for the forgot-main-password screen. After
 * closing the wait dialog it branches on errCode. Success derives key bytes and opens step 2,
 * while the other handled codes show an attempts-left, warning or wait dialog.
 */
package app.account.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import k.a.a.h.crypto.AesKeyCipher;
import app.core.session.SessionState;
import app.telvivex.db.AccountApi;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.login_registe.ForgotMainPasswordStep2Activity;
import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;
import ws.cysano.sentry.R;

/**
 * BroadcastReceiver for super password verification responses
 */
public class ForgotPasswordReceiver extends BroadcastReceiver {
    public final ForgotMainPasswordActivity activity;

    public ForgotPasswordReceiver(ForgotMainPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored. A missing errCode reads as -1, which
        // matches no case, so then only the wait dialog is closed.
        if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(intent.getAction())) {
            if (ForgotMainPasswordActivity.getWaitDialog(activity) != null && ForgotMainPasswordActivity.getWaitDialog(activity).isShowing()) {
                ForgotMainPasswordActivity.getWaitDialog(activity).dismiss();
            }

            switch (intent.getIntExtra("errCode", -1)) {
                case 0:
                    AesKeyCipher cipher = new AesKeyCipher();
                    Intent mainPwdIntent = new Intent(activity, ForgotMainPasswordStep2Activity.class);
                    String email = AccountApi.getAccountEmail(activity);
                    // The super password is MD5-digested twice by the client, and that digest is
                    // passed with the account email to decryptFromBase64. The result is kept in
                    // AppState.keyBytes for the next step.
                    String encryptedKey = ForgotMainPasswordActivity.getClientInstance(activity).MD5Digest(ForgotMainPasswordActivity.getClientInstance(activity).MD5Digest(ForgotMainPasswordActivity.getSuperPassword(activity)));
                    AppState.getInstance().keyBytes = cipher.decryptFromBase64(encryptedKey, email);
                    mainPwdIntent.putExtra("from", ForgotMainPasswordActivity.getFrom(activity));
                    // Step 2 receives the same "from" value this screen was given, with request
                    // code 0.
                    activity.startActivityForResult(mainPwdIntent, 0);
                    break;
                case 80853:
                    ForgotMainPasswordActivity.setAttemptsLeft(activity, intent.getIntExtra("extra_left_time", -1));
                    // Three or more attempts left show mode 7, and one or two show mode 8. Zero,
                    // or a missing extra (-1), shows nothing.
                    if (ForgotMainPasswordActivity.getAttemptsLeft(activity) >= 3) {
                        activity.showDialogByMode(7);
                    } else if (ForgotMainPasswordActivity.getAttemptsLeft(activity) >= 1) {
                        activity.showDialogByMode(8);
                    }
                    break;
                case 80854:
                    activity.dialog = new CustomDialog(activity);
                    activity.dialog.setTitle(R.string.warning);
                    // The warning text depends on whether the session is in rewrite-key mode.
                    if (SessionState.isRewriteKey()) {
                        activity.dialog.showMessageResource(R.string.rewrite_Key_5234_restore_account_warning_2);
                    } else {
                        activity.dialog.showMessageResource(R.string.Key_5234_restore_account_warning_2);
                    }
                    activity.dialog.showSingleButton(R.string.ok, null);
                    activity.dialog.show();
                    break;
                case 80866:
                    // The extra is divided by 3600 and rounded up, so 5400 gives 2 and 3600 gives
                    // 1. A missing extra (-1) gives 0.
                    ForgotMainPasswordActivity.setSavedCount(activity, (int) Math.ceil(intent.getIntExtra("extra_left_hour", -1) / 3600.0d));
                    activity.showDialogByMode(9);
                    break;
            }
        }
    }
}
