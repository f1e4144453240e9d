/*
 * Changes the login password of the signed-in account. onCreate builds the views, loads the
 * session, account, bound email and client instance, restores strong mode, and registers a
 * receiver for the super-password rewrite broadcast that onDestroy removes. validatePasswordChange
 * checks the old password against the stored label and the new pair against the length, character
 * and match rules; showConfirmDialog then offers OK and cancel listeners carrying the entered
 * values. changePassword derives the new label and key, writes them through AccountApi and, only
 * on success, updates the in-memory record and the stored password type. updateSuperPassword
 * re-encrypts the stored secret under a device-name digest.
 */
package ws.cysano.im.ui.others;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import k.a.a.h.crypto.AesKeyCipher;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.core.callback.DigestUtil;
import app.profile.ProfileRecord;
import app.core.password.ChangePasswordTask;
import app.core.session.SessionState;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.PasswordClickListener;
import app.lock.listeners.PasswordModifyReceiver;
import app.lock.listeners.PasswordSetClickListener;
import app.lock.listeners.PasswordSkipListener;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class PasswordActivity extends BaseActivity {
    /**
     * Same key string as NewPasswordActivity uses, so the strong-mode choice saved on either
     * screen is the one both read.
     */
    private static final String StrongPassword = "StrongPassword";
    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public Button continueButton;
    public Button backButton;
    public TextView titleView;
    public CMCheckBox strongCheckBox;
    /**
     * Set by changePassword to "digit" or "mix" and written under loginPasswordTypeKey, which
     * initData reads to pick the mode.
     */
    public String passwordType;

    /**
     * Starts as the bound email setting loaded in initData and can be replaced through
     * setSavedEmail.
     */
    public String savedEmail;
    public int savedStatus;

    public AppState appSession;
    public DigestUtil passwordHelper;
    public IClientInstance clientInstance;
    public ProfileRecord accountInfo;
    public ChangePasswordTask securityParams;
    /**
     * The user type AppState resolves for the current account in initData, read from outside
     * through getUserStatus.
     */
    public int userStatus;
    public boolean strongPassword = false;

    /**
     * Both are built at field initialisation, so they exist before onCreate registers the receiver
     * and initViews attaches the listener.
     */
    public BroadcastReceiver modifyReceiver = new PasswordModifyReceiver(this);
    public View.OnClickListener clickListener = new PasswordClickListener(this);

    /**
     * Shows the network error dialog.
     */
    public final void showNetError() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.net_error_title2);
        dialog.showMessageResource(R.string.net_error3);
        // Both buttons are given a null listener.
        dialog.setNegativeButton(R.string.ok, null);
        dialog.setPositiveButton(R.string.report, null);
        dialog.show();
    }

    public final void showStrongWarning() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.Key_5249_strong_password_warning_title);
        dialog.showMessageResource(R.string.Key_5248_strong_password_warning_1_content);
        dialog.showSingleButton(R.string.activation_dialog_ok, null);
        dialog.show();
    }

    public final void showStrongError() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.error);
        dialog.showMessageResource(R.string.Key_5220_strong_password_warning);
        dialog.showSingleButton(R.string.yes, null);
        dialog.show();
    }

    public final void showStrongInfo() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.Key_5249_strong_password_warning_title);
        dialog.showMessageResource(R.string.Key_5247_strong_password_warning_2_content);
        dialog.showSingleButton(R.string.activation_dialog_ok, null);
        dialog.show();
    }

    /**
     * Unchecks the box, shows the first hint, persists false and gives all three fields a number
     * keypad; the mask is set again after each input type change because setInputType can replace
     * it.
     */
    public final void disableStrongMode() {
        strongCheckBox.setChecked(false);
        newPasswordEdit.setHint(R.string.password_new_hint);
        SettingDatabase.saveSetting(StrongPassword, false, this);
        strongPassword = false;
        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Checks the box, shows the second hint, persists true and switches all three fields, the old
     * one included, to masked plain text input.
     */
    public final void enableStrongMode() {
        strongCheckBox.setChecked(true);
        newPasswordEdit.setHint(R.string.password_new_hint2);
        SettingDatabase.saveSetting(StrongPassword, true, this);
        strongPassword = true;
        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature comes before setContentView as Android requires, and initViews must
        // run before initData, whose mode switch writes to the fields.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password);
        initViews();
        initData();
        // Registered last and paired with the unregisterReceiver call in onDestroy, which must get
        // this same receiver instance.
        registerModifyReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(modifyReceiver);
    }

    /**
     * Called on every failed validation, so all three fields are emptied together.
     */
    public final void clearFields() {
        oldPasswordEdit.setText("");
        newPasswordEdit.setText("");
        confirmPasswordEdit.setText("");
    }

    public final void clearFieldFocus() {
        oldPasswordEdit.clearFocus();
        newPasswordEdit.clearFocus();
        confirmPasswordEdit.clearFocus();
    }

    public final void initData() {
        appSession = AppState.getInstance(this);
        accountInfo = appSession.getCurrentUser();
        // The account record is read first because resolveUserType takes it.
        userStatus = appSession.resolveUserType(accountInfo, this);
        passwordHelper = new DigestUtil();

        savedEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
        // The client instance is kept for the MD5 digests in updateSuperPassword.
        clientInstance = Jucore.getInstance().getClientInstance();

        strongPassword = SettingDatabase.getBooleanSetting(StrongPassword, this);
        // A "mix" login password keeps strong mode, as the checkbox does.
        if (strongPassword || "mix".equals(SettingPrefs.getString2(SettingPrefs.loginPasswordTypeKey, this))) { enableStrongMode(); } else { disableStrongMode(); }
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.password_title_textview);
        titleView.setText(R.string.Key_5221_change_login_password_title);

        oldPasswordEdit = (EditText) findViewById(R.id.password_old_edittext);
        oldPasswordEdit.setTypeface(Typeface.SANS_SERIF);
        newPasswordEdit = (EditText) findViewById(R.id.password_new_edittext);
        newPasswordEdit.setTypeface(Typeface.SANS_SERIF);
        confirmPasswordEdit = (EditText) findViewById(R.id.password_confirm_edittext);
        confirmPasswordEdit.setTypeface(Typeface.SANS_SERIF);

        continueButton = (Button) findViewById(R.id.password_continue_btn);
        continueButton.setOnClickListener(clickListener);

        backButton = (Button) findViewById(R.id.password_back_btn);
        backButton.setOnClickListener(clickListener);
        backButton.setVisibility(View.VISIBLE);

        strongCheckBox = (CMCheckBox) findViewById(R.id.password_strong_checkbox);
        strongCheckBox.setOnClickListener(clickListener);
    }

    /**
     * Relies on validatePasswordChange having passed: the new label is hashed from the new field
     * while the key is computed from the confirm field, and only equal fields make both describe
     * one password.
     */
    public final void changePassword() {
        String oldpwd = oldPasswordEdit.getText().toString().trim();
        String newpwd = newPasswordEdit.getText().toString().trim();
        String confirmpwd = confirmPasswordEdit.getText().toString().trim();

        // The old label is recomputed by salting the old password with the stored label, the same
        // way validatePasswordChange checks it, and is sent to AccountApi with the new label and
        // key.
        String oldPasswordLabel = new AccountLookup().hashWithSalt(oldpwd, accountInfo.label);
        String newPasswordLabel = new AccountLookup().hash(newpwd);
        CryptoHelper encodeHelper = new CryptoHelper();
        // The new key is derived from the old password, the confirmed one, the current payload,
        // the new label and the record id, and becomes the account's payload once the update
        // succeeds.
        byte[] decodedKey = encodeHelper.computeKey(oldpwd, confirmpwd,
                accountInfo.payload, newPasswordLabel, accountInfo.recordId);

        boolean success = AccountApi.updatePassword(oldPasswordLabel, newPasswordLabel, decodedKey, this);
        // On a failed update nothing else changes: the in-memory record keeps its old label and
        // payload, and the activity stays open.
        if (!success) {
            return;
        }
        accountInfo.label = newPasswordLabel;
        accountInfo.payload = decodedKey;

        // The type follows the confirmed password: "1234" is stored as "digit" and "ab12" as
        // "mix", and "mix" makes both password screens start in strong mode.
        if (TelviVexUtils.isAllDigits(confirmpwd)) {
            passwordType = "digit";
        } else {
            passwordType = "mix";
        }
        SettingPrefs.putString2(SettingPrefs.loginPasswordTypeKey, passwordType, this);
        FileUtils.refreshDirectories(this);

        finish();
    }

    // send alert for confirming dialog
    public final void showConfirmDialog() {
        String oldpwd = oldPasswordEdit.getText().toString().trim();
        String newpwd = newPasswordEdit.getText().toString().trim();
        String confirmpwd = confirmPasswordEdit.getText().toString().trim();

        CustomDialog dialog = new CustomDialog(this);
        // A valid session shows one fixed title and message; otherwise the message embeds the new
        // password through the format resource.
        if (SessionState.isSessionValid()) {
            dialog.setTitle(R.string.Key_6748);
            dialog.showMessage(getString(R.string.Key_6749));

        } else { // not session
            dialog.setTitle(R.string.password_change_password);
            dialog.showMessage(getString(R.string.password_end_dialog, newpwd));

        }
        dialog.setPositiveButton(R.string.ok, new PasswordSetClickListener(this, confirmpwd, oldpwd));
        dialog.setNegativeButton(R.string.cancel, new PasswordSkipListener(this));
        dialog.show();
    }

    // update super password
    public final void updateSuperPassword() {
        // Decrypts the stored secret from Base64 with the current userTitle as key, then encrypts
        // the raw bytes again with the MD5 digest of the MD5 digest of deviceName and stores the
        // result in place of the old value.
        AesKeyCipher encodeHelper = new AesKeyCipher();
        String secret = AccountApi.loadSecret(this);
        byte[] raw = encodeHelper.decryptFromBase64(AppState.peekInstance().userTitle, secret);

        IClientInstance iclientInstance = this.clientInstance;
        AppState.peekInstance();
        String digestDevice = iclientInstance.MD5Digest(iclientInstance.MD5Digest(AppState.deviceName));
        String reencrypted = encodeHelper.encryptToBase64(digestDevice, raw);

        AccountApi.storeSecret(this, reencrypted);

        // Directories are refreshed after the new secret is stored, as changePassword does after
        // its update.
        FileUtils.refreshDirectories(this);
    }

    // register broadcast for super password changes
    public final void registerModifyReceiver() {
        // The receiver gets only broadcasts whose action equals this string exactly.
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD_REWRITE");
        registerReceiver(modifyReceiver, intentFilter);
    }

    /**
     * True when either string has a character outside ASCII letters and digits, e.g. "ab12" gives
     * false and "ab 12" gives true; empty strings pass, leaving them to the length check.
     */
    public final boolean hasNonAlphanumeric(String password, String confirmedPwd) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z]*$");
        // [0-9a-zA-Z]

        if (!pattern.matcher(password).matches()) {
            return true;
        }

        if (!pattern.matcher(confirmedPwd).matches()) {
            return true;
        }
        return false;
    }

    /**
     * Both strings must be 4 to 16 characters inclusive: "123" fails, "1234" passes and a
     * 17-character string fails; a null argument throws a NullPointerException.
     */
    public final boolean isPasswordLengthValid(String password, String confirmedPwd) {
        int passwordLength = password.length();
        int confirmedPwdLength = confirmedPwd.length();
        return passwordLength < 4 || passwordLength > 16 || confirmedPwdLength < 4 || confirmedPwdLength > 16 ? false : true;
    }

    /**
     * Checks in a fixed order and stops at the first failure, where it shows a dialog, clears all
     * three fields and returns false; only a full pass returns true, without a dialog. The order
     * is old password present, old password correct, new pair not both empty, mode rule, then
     * match.
     */
    public final boolean validatePasswordChange(String oldpwd, String newpwd, String confirmpwd) {
        if (DateTextUtil.isEmpty(oldpwd)) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.warning);
            dialog.showMessageResource(R.string.change_main_password_old_password_alert);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
            clearFields();
            return false;
        } else {

            // The old password counts as correct when salting it with the stored label reproduces
            // that label; a null hash takes the old-password error branch.
            String labelComputed = new AccountLookup().hashWithSalt(oldpwd, accountInfo.label);
            if (labelComputed != null
                    && labelComputed.equals(accountInfo.label)) {
                // Only both new fields empty gives the enter-password prompt; a single empty field
                // fails the length rule instead.
                if (DateTextUtil.isEmpty(newpwd) && DateTextUtil.isEmpty(confirmpwd)) {
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setTitle(R.string.warning);
                    dialog.showMessageResource(R.string.please_enter_the_new_password);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                    clearFields();
                    return false;
                } else {
                    if (strongPassword) {
                        // Strong mode needs 4 to 16 ASCII letters or digits in both fields, e.g.
                        // "abcd" with "abcd" returns true while "abcd" with "abce" reaches the
                        // mismatch dialog.
                        if (isPasswordLengthValid(newpwd, confirmpwd) && !hasNonAlphanumeric(newpwd, confirmpwd)) {
                            if (newpwd.equals(confirmpwd)) {
                                return true;
                            } else {
                                CustomDialog dialog = new CustomDialog(this);
                                dialog.setTitle(R.string.warning);
                                dialog.showMessageResource(R.string.password_not_match);
                                dialog.showSingleButton(R.string.ok, null);
                                dialog.show();
                                clearFields();
                                return false;

                            }
                        } else {
                            CustomDialog dialog = new CustomDialog(this);
                            dialog.setTitle(R.string.info);
                            dialog.showMessageResource(R.string.password_lenght_error_content2);
                            dialog.showSingleButton(R.string.ok, null);
                            dialog.show();
                            clearFields();
                            return false;
                        }
                    } else {
                        // Without strong mode only the length is checked, so "12-ab" with "12-ab"
                        // also passes here.
                        if (isPasswordLengthValid(newpwd, confirmpwd)) {
                            if (newpwd.equals(confirmpwd)) {
                                return true;
                            } else {
                                CustomDialog dialog = new CustomDialog(this);
                                dialog.setTitle(R.string.warning);
                                dialog.showMessageResource(R.string.password_not_match);
                                dialog.showSingleButton(R.string.ok, null);
                                dialog.show();
                                clearFields();
                                return false;
                            }
                        } else {
                            CustomDialog dialog = new CustomDialog(this);
                            dialog.setTitle(R.string.info);
                            dialog.showMessageResource(R.string.password_lenght_error_content1);
                            dialog.showSingleButton(R.string.ok, null);
                            dialog.show();
                            clearFields();
                            return false;
                        }
                    }
                }
            } else {
                // old password is not correct
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.password_acitivity_password_error_oldpassword);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                clearFields();
                return false;
            }

        }
    }

    /**
     * The static helpers below only read, write or forward to the instance's fields and methods
     * for callers holding the activity.
     */
    public static EditText getOldPasswordEdit(PasswordActivity activity) {
        return activity.oldPasswordEdit;
    }

    public static EditText getNewPasswordEdit(PasswordActivity activity) {
        return activity.newPasswordEdit;
    }

    public static EditText getConfirmPasswordEdit(PasswordActivity activity) {
        return activity.confirmPasswordEdit;
    }

    public static String getSavedEmail(PasswordActivity activity) {
        return activity.savedEmail;
    }

    public static void setSavedEmail(PasswordActivity activity, String email) {
        activity.savedEmail = email;
    }

    /** The hours to wait after too many wrong super passwords. */
    public static void setSavedStatus(PasswordActivity activity, int hours) {
        activity.savedStatus = hours;
    }

    public static int getUserStatus(PasswordActivity activity) {
        return activity.userStatus;
    }

    public static boolean isStrongPassword(PasswordActivity activity) {
        return activity.strongPassword;
    }

    /**
     * changePassword does no validation of its own, so it acts on whatever the three fields hold
     * when this is called.
     */
    public static void invokeChangePassword(PasswordActivity activity) {
        activity.changePassword();
    }

    public static void invokeClearFieldFocus(PasswordActivity activity) {
        activity.clearFieldFocus();
    }

    public static void invokeClearFields(PasswordActivity activity) {
        activity.clearFields();
    }

    public static void invokeDisableStrongMode(PasswordActivity activity) {
        activity.disableStrongMode();
    }

    public static void invokeEnableStrongMode(PasswordActivity activity) {
        activity.enableStrongMode();
    }

    public static void invokeShowConfirmDialog(PasswordActivity activity) {
        activity.showConfirmDialog();
    }

    public static void invokeShowNetError(PasswordActivity activity) {
        activity.showNetError();
    }

    public static void invokeShowStrongError(PasswordActivity activity) {
        activity.showStrongError();
    }

    public static void invokeShowStrongInfo(PasswordActivity activity) {
        activity.showStrongInfo();
    }

    public static void invokeShowStrongWarning(PasswordActivity activity) {
        activity.showStrongWarning();
    }

    public static void invokeUpdateSuperPassword(PasswordActivity activity) {
        activity.updateSuperPassword();
    }

    public static boolean invokeValidatePasswordChange(PasswordActivity activity, String oldpwd, String newpwd, String confirmpwd) {
        return activity.validatePasswordChange(oldpwd, newpwd, confirmpwd);
    }
}
