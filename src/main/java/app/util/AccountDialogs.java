/*
 * Builds and shows modal dialogs for login problems, premium and upgrade prompts, warnings and the
 * choice of how to start a chat. Each method creates a new CustomDialog (one branch uses
 * MessageDialog), sets the title, message and buttons, attaches small listener objects that carry
 * the activity and sometimes the dialog or extra strings they need, and calls show last.
 * showLoginStatusDialog turns an integer status into one dialog and reads counts from the Bundle
 * for statuses 7, 8 and 9. When SessionState.isRewriteEnabled() is true, the master-password
 * dialogs switch to the rewrite_ string resources. No state is kept between calls.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;

import app.core.AppState;
import app.guide.ConsentText;
import app.core.session.SessionState;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.MessageDialog;
import ws.cysano.sentry.R;

/**
 * Dialog factory helpers for reusable modal dialogs, including the login
 * status dialogs.
 */
public class AccountDialogs {

    /**
     * Shows a warning whose content template is filled with the fixed string "60". With payAccount
     * true the user gets a cancel button that dismisses and a link button that hands account to
     * ForgotPasswordClickListener; otherwise there is one OK button that dismisses.
     */
    static public void showLoginFailedDialog(final Activity context, boolean payAccount, String account) {
        {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);
            dialog.showMessage(
                    context.getString(R.string.Key_5212_login_page_warning_3_content, "60"));
            // Only this branch uses account, so the else branch never touches it, even when it is
            // null.
            if (payAccount) {
                dialog.setNegativeButton(R.string.loginfailedlist_activity_dialog_clean_cancel, new DismissDialogListenerAlt(dialog));
                dialog.setPositiveButton(R.string.Key_5210_login_page_warning_2_link, new ForgotPasswordClickListener(context, account));
            } else {
                dialog.showSingleButton(R.string.more_activity_rate_ok, new DismissDialogListenerThird(dialog));
            }
            dialog.show();
        }
    }

    /**
     * Of the dialogs in this class, only this one and the master-password dialog call
     * setCancelable(false); the cancel button here has no listener attached.
     */
    public static void showPremiumDialog(Activity context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.premium_feature);
        dialog.showMessageResource(R.string.private_premium_tip);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.secretary_learn_more, new AdvancedVersionClickListener(context));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * The positive button gets VaultAdvancedVersionClickListener with the activity; cancel has no
     * listener, and the dialog keeps its default cancelable setting.
     */
    public static void showVaultUpgradeDialog(Activity context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.premium_feature);
        dialog.showMessageResource(R.string.cmn_use_vault_upgrade);
        dialog.setPositiveButton(R.string.advan_ver_title, new VaultAdvancedVersionClickListener(context));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Warning with a single confirm button whose listener is handed this dialog instance.
     */
    public static void showDeleteAppDialog(Activity context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.warning);
        dialog.showMessageResource(R.string.Key_6150_3_app_delete_one);
        dialog.showSingleButton(R.string.main_sure, new DismissDialogListener(dialog));
        dialog.show();
    }

    public static void showRecommendDialog(Activity context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.warning);
        dialog.showMessageResource(R.string.Key_6551_us_recommend);
        dialog.showSingleButton(R.string.main_sure, new DismissDialogListenerSecond(dialog));
        dialog.show();
    }

    /**
     * Shows nothing for a null or finishing activity, for status 1, or for any status without a
     * case (2, 3, 12 to 15, 17 and above, negatives). data must be non-null for statuses 7, 8 and
     * 9; a missing key there gives 0, as Bundle.getInt does.
     */
    public static void showLoginStatusDialog(int loginStatus, final Activity context, Bundle data) {
        int superpasswordTryLoginleftTimes;
        CustomDialog dialog;

        if (context == null || context.isFinishing()) {
            return;
        }
        int leftSuperpasswordLoginHours;
        int resetLinkRes;
        switch (loginStatus) {
            case 0:// network err
                dialog = new CustomDialog(context);
                dialog.setTitle(R.string.net_error_title);
                dialog.showMessageResource(R.string.net_error);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case 1:
                break;

            case 4:
                dialog = new CustomDialog(context);
                // falls through to the master password dialog
            case 5:
            case 16:// Super password error
                // Statuses 4, 5 and 16 all end here and get the same master-password entry dialog,
                // built on this instance.
                dialog = new CustomDialog(context);
                // The flag only swaps the title and link text resources; the password field and
                // buttons are the same either way.
                if (SessionState.isRewriteEnabled()) {
                    dialog.setSpannedTitle(Html.fromHtml(context.getString(R.string.rewrite_Key_5107_master_password_login_box_title)));
                    dialog.showLinkMessage(context.getString(R.string.rewrite_Key_5216_forget_master_password));
                } else {
                    dialog.setSpannedTitle(Html.fromHtml(context.getString(R.string.Key_5107_master_password_login_box_title)));
                    dialog.showLinkMessage(context.getString(R.string.Key_5216_forget_master_password));
                }
                // showPasswordEdit returns the field it adds, and that same reference goes to
                // EmailVerifyClickListener, so the OK handler can read the field.
                final EditText editText = dialog.showPasswordEdit();
                // A tap on the message area, which holds the forgot-password link text, goes to
                // ResetPasswordClickListener along with this dialog.
                dialog.messageLayout.setOnClickListener(new ResetPasswordClickListener(context, dialog));
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.ok, new EmailVerifyClickListener(editText, context));
                dialog.setNegativeButton(R.string.cancel, new DismissDialogListenerFourth(dialog));
                dialog.show();
                break;

            case 6:
                // Status 6 offers to continue through SetSuperPasswordAlertClickListener, which
                // starts its activity with request code 1.
                dialog = new CustomDialog(context);
                dialog.setTitle(R.string.attention);
                dialog.showMessageResource(R.string.Key_5265_choose_password);
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.setPositiveButton(R.string.setup_continue, new SetSuperPasswordAlertClickListener(context));
                dialog.show();
                break;

            case 7:
                // The remaining attempt count comes from the Bundle. For example, a stored 2 is
                // formatted into the warning content as 2, and a missing key yields 0.
                superpasswordTryLoginleftTimes = data.getInt("superpasswordTryLoginleftTimes");

                dialog = new CustomDialog(context);
                if (SessionState.isRewriteEnabled()) {
                    dialog.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
                    dialog.showMessage(context.getString(R.string.rewrite_Key_5102_master_password_login_box_warning_1_content, superpasswordTryLoginleftTimes));
                } else {
                    dialog.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
                    dialog.showMessage(context.getString(R.string.Key_5102_master_password_login_box_warning_1_content, superpasswordTryLoginleftTimes));
                }
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case 8:
                superpasswordTryLoginleftTimes = data.getInt("superpasswordTryLoginleftTimes");

                dialog = new CustomDialog(context);
                if (SessionState.isRewriteEnabled()) {
                    dialog.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
                    dialog.showMessage(context.getString(R.string.rewrite_Key_5103_master_password_login_box_warning_2_content, superpasswordTryLoginleftTimes));
                    // The button label follows the same flag as the text, so the rewrite text
                    // never sits beside the plain link label.
                    resetLinkRes = R.string.rewrite_Key_5104_master_password_login_box_warning_2_link;
                } else {
                    dialog.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
                    dialog.showMessage(context.getString(R.string.Key_5103_master_password_login_box_warning_2_content, superpasswordTryLoginleftTimes));
                    resetLinkRes = R.string.Key_5104_master_password_login_box_warning_2_link;
                }
                // ResetSuperPasswordClickListener2 starts the reset screen with request code 2, so
                // the result comes back to context.
                dialog.setPositiveButton(resetLinkRes, new ResetSuperPasswordClickListener2(context));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;
            case 9:// super password account has been locked
                // The hours value is concatenated with "" so the template receives a String; for
                // example, 3 becomes "3".
                leftSuperpasswordLoginHours = data.getInt("leftSuperpasswordLoginHours");

                dialog = new CustomDialog(context);
                dialog.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);
                dialog.showMessage(context.getString(R.string.Key_5106_master_password_login_box_warning_3_content, leftSuperpasswordLoginHours + ""));
                // Here only the button label depends on the rewrite flag; the title and message
                // always use the plain resources. The listener is ResetSuperPasswordClickListener,
                // not the 2 variant used for status 8.
                dialog.setPositiveButton(
                        SessionState.isRewriteEnabled()?R.string.rewrite_Key_5104_master_password_login_box_warning_2_link:R.string.Key_5104_master_password_login_box_warning_2_link
                        , new ResetSuperPasswordClickListener(context));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;

            case 10:
                dialog = new CustomDialog(context);
                dialog.setTitle(R.string.my_account_first_login_fail);
                dialog.showMessageResource(R.string.my_account_first_login_email_error);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;

            case 11:
                dialog = new CustomDialog(context);
                dialog.setTitle(R.string.tip);
                dialog.showMessageResource(R.string.Key_5100_please_set_master_password_warning);
                dialog.setNegativeButton(R.string.cancel, null);
                // Status 11 hands both the activity and this dialog to
                // SetSuperPasswordClickListener.
                dialog.setPositiveButton(R.string.secretary_button_enable_now, new SetSuperPasswordClickListener(context, dialog));
                dialog.show();
                break;
        }
    }

    /**
     * Chooses a dialog from two checks: whether the current user id, as a string, has an active
     * private number, and whether the SIM is ready. Private number with SIM gives check-number or
     * SIM chat; private number alone gives a single check button; SIM alone gives a three-button
     * MessageDialog; neither gives cancel and learn more. where goes only to the chat listeners.
     */
    public static void showChooseFriendDialog(Activity context, String where) {
        boolean hasActiveNumber = TelviVexTableOperation.hasActivePhoneNumber(AppState.getInstance().getUserId() + "");
        boolean isReady = PhoneCallUtil.isSimReady(context);
        CustomDialog dialog;

        if (hasActiveNumber) {// Private Number
            dialog = new CustomDialog(context);
            dialog.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
            dialog.showMessageResource(R.string.choose_friend_tip_buy_dialog_content);
            if (isReady) {
                dialog.setPositiveButton(R.string.private_number_check, new PhoneNumberManagerClickListener(context));
                dialog.setNegativeButton(R.string.choose_friend_use_sim_phone_number, new ChatClickListener(context, where));
            } else {
                // Without a ready SIM, PrivatePhoneManagerClickListener is used where the branch
                // above uses PhoneNumberManagerClickListener.
                dialog.showSingleButton(R.string.private_number_check, new PrivatePhoneManagerClickListener(context));
            }
            dialog.show();
        } else {// sim card
            if (isReady) {
                // This is the only branch in the class that uses MessageDialog; its cancel button
                // has no listener.
                final MessageDialog messageDialog = new MessageDialog(context);
                messageDialog.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
                messageDialog.showMessage(ConsentText.friendTipNoBuyDialog(context));
                messageDialog.setOneButton(R.string.cancel, null);
                messageDialog.setTwoButton(R.string.choose_friend_learn_more, new SelectPhoneNumberClickListener(context));
                messageDialog.setThreeButton(R.string.choose_friend_use_sim_phone_number, new SimPhoneChatClickListener(context, where));
                messageDialog.show();
            } else {
                dialog = new CustomDialog(context);
                dialog.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
                dialog.showMessage(ConsentText.friendTipNoBuyDialog(context));
                // Here cancel is the positive button and learn more is the negative one, the
                // reverse of the placement used by the other dialogs in this class.
                dialog.setPositiveButton(R.string.cancel, null);
                dialog.setNegativeButton(R.string.choose_friend_learn_more, new SelectPhoneNumberClickListenerAlt(context));
                dialog.show();
            }
        }
    }

    /**
     * Same layout as showVaultUpgradeDialog, but the upgrade button goes to
     * AdvancedVersionClickListener2.
     */
    public static void showLockLevelUpgradeDialog(Activity context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.premium_feature);
        dialog.showMessageResource(R.string.cmn_use_lock_level_upgrade);
        dialog.setPositiveButton(R.string.upgrade, new AdvancedVersionClickListener2(context));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

}
