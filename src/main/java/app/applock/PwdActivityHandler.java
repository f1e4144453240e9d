/*
 * Runs on the looper of the thread that created it and drives the password screen through message
 * codes sent by the gesture listeners, the timeout task and the dialog dismiss thread. Code 1
 * shows the blocking dialog and starts its dismiss timer, 2 reveals the password input for the
 * current theme, 3 restores the talk prompt after the dialog closes, 4 handles a tap on the body
 * image and 5 a tap on the talk text. The input-locked flag, read and set through
 * AppLockPwdActivity, decides whether body-theme taps advance the talk or check the password.
 */
package app.applock;

import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;

import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;
import ws.cysano.im.ui.applockmanager.AppLockScreenActivity;
import ws.cysano.sentry.R;

public class PwdActivityHandler extends Handler {
    public final AppLockPwdActivity activity;

    public PwdActivityHandler(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Show the blocking dialog and dismiss it after the wait time
                if (AppLockPwdActivity.getDialog(activity) != null) {
                    AppLockPwdActivity.getDialog(activity).show();
                    // Not cancelable, so back presses cannot close the dialog before the dismiss
                    // thread does.
                    AppLockPwdActivity.getDialog(activity).setCancelable(false);
                }
                // The thread starts even with no dialog; it then only waits and sends nothing.
                new DialogDismissThread(this).start();
                break;
            case 2:
                // Reveal the password input matching the current screen type
                if (activity.theme == AppLockScreenActivity.screenTypeCodeBlack
                        || activity.theme == AppLockScreenActivity.screenTypeCodeWhite) {
                    activity.codePasswordView.setVisibility(View.VISIBLE);
                    activity.codeOkButton.setVisibility(View.VISIBLE);
                    activity.codeText.setVisibility(View.GONE);
                    // Focus and keyboard are requested 500 ms later on this thread's looper
                    // through FocusNameFieldRunnable.
                    Handler handler = new Handler();
                    handler.postDelayed(new FocusNameFieldRunnable(this), 500);
                } else if (activity.theme == AppLockScreenActivity.screenTypeBodyBlack
                        || activity.theme == AppLockScreenActivity.screenTypeBodyWhite) {
                    activity.talkText.setVisibility(View.VISIBLE);
                    // The flag is set only on the first reveal, so later reveals leave the talk
                    // text as it is.
                    if (!AppLockPwdActivity.isInputLocked(activity)) {
                        AppLockPwdActivity.setInputLocked(activity, true);
                        activity.talkText.setEnabled(true);
                        final String talkStr = activity.getString(R.string.applock_pwd_body_talk_passwd);
                        activity.talkText.setText(talkStr);
                    }
                } else if (activity.theme < AppLockScreenActivity.screenTypeBodyBlack) {
                    activity.pictureOkButton.setVisibility(View.VISIBLE);
                    activity.picturePasswordView.setVisibility(View.VISIBLE);
                    Handler emailHandler = new Handler();
                    emailHandler.postDelayed(new FocusEmailFieldRunnable(this), 500);
                }
                break;
            case 3:
                // Only body themes with the input flag set get their prompt text reset.
                if (activity.theme == AppLockScreenActivity.screenTypeBodyBlack
                        || activity.theme == AppLockScreenActivity.screenTypeBodyWhite) {
                    if (AppLockPwdActivity.isInputLocked(activity)) {
                        String initialTalk = activity.getString(R.string.applock_pwd_body_talk_passwd);
                        activity.talkText.setText(initialTalk);
                    }
                }
                break;

            case 4:
                activity.talkText.setVisibility(View.VISIBLE);
                // Before the flag is set a body tap moves to the next talk line; afterwards it
                // hides the keyboard, returns the field to plain text and checks the password.
                if (!AppLockPwdActivity.isInputLocked(activity)) {
                    activity.showNextTalk();
                } else {
                    SoftKeyboardUtil.hideSoftKeyboard(activity);
                    activity.talkText.setInputType(InputType.TYPE_CLASS_TEXT);
                    AppLockPwdActivity.invokeCheckPassword(activity);
                }
                break;
            case 5:
                // Once input is unlocked, a tap on the talk text clears it and switches it to
                // password input so typed characters are masked.
                if (AppLockPwdActivity.isInputLocked(activity)) {
                    activity.talkText.setText("");
                    activity.talkText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                break;
            default:
                break;
        }
    }
}
