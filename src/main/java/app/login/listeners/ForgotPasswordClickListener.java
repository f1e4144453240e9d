/*
 * Handles clicks on the second forgot-password screen: the back button, the continue button and
 * the strong-password checkbox. On continue it copies the trimmed entries into the activity,
 * validates them, rejects a decoy password, and encrypts the in-memory key bytes with the
 * confirmed password. It then saves that key under a digest of the password, records whether the
 * password is digits only, logs in, and branches on which screen opened this one. All working
 * state lives in the activity and is read and written through its static accessors, so each later
 * step sees values set by earlier ones.
 */
package app.login.listeners;

import android.view.View;

import app.ui.chat.lock.AppLockController;
import ws.cysano.im.ui.login_registe.ForgotMainPasswordStep2Activity;
import ws.cysano.sentry.R;

public class ForgotPasswordClickListener
        implements android.view.View.OnClickListener {
    public final ForgotMainPasswordStep2Activity activity;

    public ForgotPasswordClickListener(ForgotMainPasswordStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The view id picks the action, and any other id is ignored.
        switch (v.getId()) {
            case R.id.password_back_btn:
                activity.finish();
                break;
            case R.id.password_continue_tv:
                // The whole continue path is skipped when the click guard reports a fast click, so
                // a rapid second tap does nothing.
                if (!app.util.ClickGuard.isFastClick()) {

                    // Later steps read these trimmed copies back through the getters rather than
                    // the edit texts, so surrounding spaces never reach the key; " 1234 " is used
                    // as "1234".
                    ForgotMainPasswordStep2Activity.setSavedPassword(activity,
                            ForgotMainPasswordStep2Activity.getPasswordEdit(activity).getText()
                                    .toString().trim());
                    ForgotMainPasswordStep2Activity.setSavedPasswordConfirm(activity,
                            ForgotMainPasswordStep2Activity.getPasswordConfirmEdit(activity)
                                    .getText().toString().trim());

                    // When validation fails, both fields are emptied by the else branch at the
                    // end, and nothing is saved.
                    if (ForgotMainPasswordStep2Activity.validateNewPasswordFor(
                            activity, ForgotMainPasswordStep2Activity.getSavedPassword(activity),
                            ForgotMainPasswordStep2Activity.getSavedPasswordConfirm(activity)
                    )) {
                        // The decoy check runs before any key is written or login tried, so a
                        // decoy match leaves stored data untouched.
                        if (ForgotMainPasswordStep2Activity.isDecoyPasswordFor(
                                activity, ForgotMainPasswordStep2Activity.getSavedPasswordConfirm(activity))
                                ) {
                            ForgotMainPasswordStep2Activity.showInvalidPasswordDialogFor(
                                    activity
                            );
                            return;
                        }

                        app.core.callback.CryptoHelper cryptoHelper = new app.core.callback.CryptoHelper();

                        // Without key bytes there is nothing to encrypt, so this only logs and
                        // returns: no key is saved and no login happens.
                        if (app.core.AppState.getInstance().keyBytes == null) {
                            app.util.Logger.info("NewPasswordActivity",
                                    "mainKey null");
                            return;
                        }
                        // The key is encrypted with the confirmed entry, and that same entry is
                        // later used for login.
                        byte[] aesRsaKey = cryptoHelper.encryptKey(
                                app.core.AppState.getInstance().keyBytes,
                                ForgotMainPasswordStep2Activity.getSavedPasswordConfirm(activity)
                        );
                        app.core.callback.AccountLookup accountLookup = new app.core.callback.AccountLookup();
                        // The account id under which the key is saved is a digest of the first
                        // field's value.
                        String toUserId = accountLookup.digest(
                                ForgotMainPasswordStep2Activity.getSavedPassword(activity)
                        );
                        app.telvivex.db.AccountApi.saveKey(
                                activity, toUserId, aesRsaKey
                        );

                        // "digit" is chosen only when the whole confirmed entry is digits, so
                        // "123456" gives "digit" and "abc123" gives "mix"; the result is stored in
                        // preferences below and read back by the checkbox case.
                        if (app.util.TelviVexUtils.isAllDigits(ForgotMainPasswordStep2Activity
                                .getSavedPasswordConfirm(activity))) {
                            ForgotMainPasswordStep2Activity.setPasswordType(
                                    activity, "digit"
                            );
                        } else {
                            ForgotMainPasswordStep2Activity.setPasswordType(
                                    activity, "mix"
                            );
                        }

                        app.telvivex.db.SettingPrefs.putString2(
                                app.telvivex.db.SettingPrefs.loginPasswordTypeKey,
                                ForgotMainPasswordStep2Activity.getPasswordType(activity), activity);

                        // Everything after this runs only if login with the confirmed password
                        // returns true; on false the handler simply ends.
                        if (ForgotMainPasswordStep2Activity.loginWithPassword(
                                activity,
                                ForgotMainPasswordStep2Activity.getSavedPasswordConfirm(activity)
                        )) {
                            ForgotMainPasswordStep2Activity.getAppSettings(activity).hasNetwork = false;

                            // wrong login times clear
                            app.telvivex.db.SettingDatabase.saveSetting(
                                    "wrongLoginTime", 0, activity
                            );
                            // The password-checked flag set here is read by NewPasswordInitThread
                            // and ForgotPasswordHandler. When the ids differ, the flag is true:
                            // records for that level are reset, and those classes then clear and
                            // reinitialize all data, reset the key store and open the main screen.
                            if (ForgotMainPasswordStep2Activity.getAppSettings(activity)
                                    .getUserId() == ForgotMainPasswordStep2Activity
                                    .getUserLevel(activity)) {
                                ForgotMainPasswordStep2Activity.setPasswordChecked(activity, false);
                            } else {
                                app.syvevia.ui.SyveViaUtils.resetRecords(
                                        ForgotMainPasswordStep2Activity.getUserLevel(activity)
                                );
                                ForgotMainPasswordStep2Activity.setPasswordChecked(activity, true);
                            }
                            // Only these two source screens lead to further work; any other source
                            // stops after login.
                            if ("LockoutActivity".equals(
                                    ForgotMainPasswordStep2Activity.getFromSource(activity))) {
                                // The loading dialog is made non-cancelable before it is shown, so
                                // the user cannot dismiss it; ForgotPasswordHandler dismisses it
                                // when message 0 arrives.
                                ForgotMainPasswordStep2Activity.getLoadingDialog(activity)
                                        .setCancelable(false);
                                ForgotMainPasswordStep2Activity.getLoadingDialog(activity).show();
                                ForgotMainPasswordStep2Activity.restartLoading(activity);
                                AppLockController.unlock();
                            } else if ("SignInActivity".equals(
                                    ForgotMainPasswordStep2Activity.getFromSource(activity))) {
                                ForgotMainPasswordStep2Activity.getLoadingDialog(activity)
                                        .setCancelable(false);
                                ForgotMainPasswordStep2Activity.getLoadingDialog(activity).show();

                                app.log.Logger.log("signup");

                                activity.finishPasswordSetup();
                                // The dispatcher is told to start everything and is then paused,
                                // in that order.
                                app.upload.MessageDispatcher.postStartAll();
                                app.upload.MessageDispatcher.pause();
                            }
                        }
                    } else {
                        ForgotMainPasswordStep2Activity.getPasswordEdit(activity).setText("");
                        ForgotMainPasswordStep2Activity.getPasswordConfirmEdit(activity).setText("");
                    }
                }
                break;
            case R.id.new_password_strong_checkbox:
                // The stored password type is read before the toggle, and a missing value is
                // treated like "digit", since "mix".equals(null) is false.
                String t = app.telvivex.db.SettingPrefs.getString2(
                        app.telvivex.db.SettingPrefs.loginPasswordTypeKey, activity
                );
                // Turning the option on always works. Turning it off is refused with a dialog when
                // the stored type is "mix"; for any other type the detail is shown and the option
                // is disabled.
                if (!ForgotMainPasswordStep2Activity.isStrongPasswordEnabled(activity)) {
                    ForgotMainPasswordStep2Activity.enableStrongPasswordFor(activity);
                    ForgotMainPasswordStep2Activity.showStrongPasswordHintFor(activity);
                } else {
                    if ("mix".equals(t)) {
                        ForgotMainPasswordStep2Activity.showWrongPasswordDialogFor(
                                activity
                        );
                    } else {
                        ForgotMainPasswordStep2Activity.showStrongPasswordDetailFor(
                                activity
                        );
                        ForgotMainPasswordStep2Activity.disableStrongPasswordFor(activity);
                    }
                }
                break;
            default:
                break;
        }
    }
}
