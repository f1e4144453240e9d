/*
 * Screen where the user enters and confirms a new main password. onCreate looks up the views and
 * then reads user state; clicks on the continue text, back button and strong-password checkbox all
 * go to one ForgotPasswordClickListener. Validation uses either a numeric mode or a strong
 * alphanumeric mode, persisted under "StrongPassword", and an accepted password sets passwordType.
 * finishPasswordSetup resets login state and starts NewPasswordInitThread. Local login and the
 * decoy check both look up a ProfileRecord by password through AccountLookup, and static
 * forwarders at the end give outside code access to members.
 */
package ws.cysano.im.ui.login_registe;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppState;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.profile.ProfileRecord;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.login.listeners.ForgotPasswordClickListener;
import app.login.listeners.ForgotPasswordDismissListener;
import app.login.listeners.ForgotPasswordHandler;
import app.login.listeners.NewPasswordInitThread;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.graphical_psw.GrapicalTouchView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class ForgotMainPasswordStep2Activity extends BaseActivity {

    public CMCheckBox strongCheckBox;

    public LoadingDialog loadingDialog = null;

    /**
     * Holds "digit" when the accepted password is all digits and "mix" otherwise; it is set by
     * validateNewPassword and loginLocally.
     */
    public String passwordType;
    public ProfileRecord userRecord = null;
    /**
     * Held here for the static getters and setters; no instance method reads them.
     */
    public String savedPassword;
    public String savedPasswordConfirm;
    public EditText passwordEdit;
    public EditText passwordConfirmEdit;
    public int userLevel;
    public String fromSource;
    public TextView continueText;
    public Button backButton;
    /**
     * Set true by finishPasswordSetup once Jucore.myUserId has been assigned.
     */
    public boolean userIdInitialized;
    public boolean passwordChecked = false;
    public AppState appSettings = null;
    /**
     * Mirrors the "StrongPassword" setting. initData reads it, enable/disableStrongPassword
     * rewrite it, and it selects which rules validateNewPassword applies.
     */
    public boolean strongPasswordEnabled = false;
    /**
     * Both are created at field initialisation, so they exist before initViews attaches the click
     * listener.
     */
    public Handler uiHandler = new ForgotPasswordHandler(this);
    public View.OnClickListener clickListener = new ForgotPasswordClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgot_main_password_step2);

        // initViews must run first, because initData sets input types on the EditTexts that
        // initViews looks up.
        initViews();
        initData();
    }

    public final void initData() {
        appSettings = AppState.getInstance(this);
        userRecord = appSettings.getCurrentUser();
        userLevel = appSettings.getUserId();

        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");

        strongPasswordEnabled = SettingDatabase.getBooleanSetting("StrongPassword", this);
        // Both fields start as masked number input; enableStrongPassword later switches them to
        // text.
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordConfirmEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public final void initViews() {
        passwordEdit = (EditText)findViewById(R.id.password_edittext);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        passwordConfirmEdit = (EditText)findViewById(R.id.password_confirm_edit);
        passwordConfirmEdit.setTypeface(Typeface.SANS_SERIF);
        continueText = (TextView)findViewById(R.id.password_continue_tv);
        continueText.setOnClickListener(clickListener);
        backButton = (Button)findViewById(R.id.password_back_btn);
        backButton.setOnClickListener(clickListener);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));

        // strong password
        strongCheckBox = (CMCheckBox) this.findViewById(R.id.new_password_strong_checkbox);
        strongCheckBox.setOnClickListener(clickListener);
    }

    /**
     * Resets the graphic-pattern chances to 5, takes the account record id as Jucore.myUserId and
     * resets the AppState mode before background loading begins.
     */
    public void finishPasswordSetup() {
        GrapicalTouchView.chancesLeft = 5;
        Jucore.myUserId = appSettings.getAccount().recordId;
        userIdInitialized = true;
        AppState.resetMode();

        // 开始local加载数据
        startLoadingTask();
    }

    /**
     * Starts the background initialization thread.
     */
    public final void startLoadingTask() {
        // A new thread is built on every call because a Java Thread cannot be started twice;
        // retryLoading depends on this.
        NewPasswordInitThread keyTask = new NewPasswordInitThread(this);
        keyTask.start();
    }

    public final void retryLoading() {
        startLoadingTask();
    }

    public final boolean validateNewPassword(String password, String confirm) {
        // The empty warning appears only when both fields are empty. If just one is empty, the
        // length check below rejects it instead.
        if (DateTextUtil.isEmpty(password) && DateTextUtil.isEmpty(confirm)) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.warning);
            dialog.showMessageResource(R.string.please_enter_the_new_password);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
            return false;
        }

        // Strong mode needs 4–16 characters made only of letters and digits, while numeric mode
        // checks length alone. For example, "abcd!" passes the length check but fails the format
        // check in strong mode.
        if (strongPasswordEnabled) {
            if (!isPasswordLengthValid(password, confirm) || isPasswordFormatInvalid(password, confirm)) {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.info);
                dialog.showMessageResource(R.string.password_lenght_error_content2);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                return false;
            }
        } else {
            if (!isPasswordLengthValid(password, confirm)) {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.info);
                dialog.showMessageResource(R.string.password_lenght_error_content1);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                return false;
            }
        }

        // This is reached only after both lengths are in range, so "1234" against "12345" gets the
        // mismatch warning rather than the length one.
        if (!password.equals(confirm)) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.warning);
            dialog.showMessageResource(R.string.password_not_match);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
            return false;
        }

        // The type comes from the first field alone; the equality check above makes the second
        // field identical.
        if (TelviVexUtils.isAllDigits(password)) {
            passwordType = "digit";
        } else {
            passwordType = "mix";
        }

        return true;
    }

    public final void enableStrongPassword() {
        strongCheckBox.setChecked(true);
        passwordEdit.setHint(R.string.password_new_hint2);

        // 保存设置
        SettingDatabase.saveSetting("StrongPassword", true, this);
        strongPasswordEnabled = true;

        // With TYPE_TEXT_VARIATION_PASSWORD the input type itself masks the text, so no
        // transformation is set here.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public final void disableStrongPassword() {
        strongCheckBox.setChecked(false);
        passwordEdit.setHint(R.string.password_new_hint);

        // 保存设置
        SettingDatabase.saveSetting("StrongPassword", false, this);
        strongPasswordEnabled = false;

        // A plain number input type is not a password type, so setting it drops the masking; the
        // transformation is applied again right after.
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordConfirmEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public final boolean isPasswordFormatInvalid(String password, String confirm) {
        // 检查输入的格式是否有效（只包含字母和数字)
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z]*$");
        Matcher matcher = pattern.matcher(password);
        if (!matcher.matches()) {
            return true;
        }

        Matcher confirmMatcher = pattern.matcher(confirm);
        if (!confirmMatcher.matches()) {
            return true;
        }

        return false;
    }

    public final boolean isPasswordLengthValid(String password, String confirm) {
        // 检查输入的长度
        int length = password.length();
        int confirmLength = confirm.length();
        // Both bounds are inclusive for each field: a 4-character or 16-character value passes,
        // while "123" or a 17-character value fails.
        return confirmLength >= 4 && confirmLength <= 16 && length >= 4 && length <= 16;
    }

    public final void showStrongPasswordHint() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.Key_5249_strong_password_warning_title);
        dialog.showMessageResource(R.string.Key_5248_strong_password_warning_1_content);
        dialog.showSingleButton(R.string.activation_dialog_ok, null);
        dialog.show();
    }

    public final void showWrongPasswordDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.error);
        dialog.showMessageResource(R.string.Key_5220_strong_password_warning);
        dialog.showSingleButton(R.string.yes, null);
        dialog.show();
    }

    public final void showStrongPasswordDetail() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.Key_5249_strong_password_warning_title);
        dialog.showMessageResource(R.string.Key_5247_strong_password_warning_2_content);
        dialog.showSingleButton(R.string.activation_dialog_ok, null);
        dialog.show();
    }

    public final void showInvalidPasswordDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.info);
        dialog.showMessageResource(R.string.Key_5250_Invalid_password);
        // The OK button dismisses through ForgotPasswordDismissListener, which receives this
        // dialog.
        dialog.showSingleButton(R.string.ok, new ForgotPasswordDismissListener(this, dialog));
        dialog.show();
    }

    public final boolean isDecoyAccount(String password) {
        boolean isDecoy = false;
        // Returns true only when a record matches the password and its url equals "decoy". The
        // constant-first equals keeps a null url false.
        ProfileRecord record = new AccountLookup().findRecordByPassword(password);

        if (record != null) {
            if ("decoy".equals(record.url)) {
                isDecoy = true;
            }
        }

        return isDecoy;
    }

    public final boolean loginLocally(String password) {
        // Succeeds only when a record is found and CryptoHelper.verifyPassword accepts the
        // password against its payload. The record id then becomes the current user in
        // CryptoHelper and in prefs under "currentUserId", appSettings is marked ready and the
        // password type is stored. Any other case returns false and changes nothing.
        ProfileRecord record = new AccountLookup().findRecordByPassword(password);

        if (record != null) {
            CryptoHelper crypto = new CryptoHelper();
            if (crypto.verifyPassword(password, record.payload)) {
                Logger.info("NewPasswordActivity", "localLogin success");
                crypto.setCurrentUserId(record.recordId);
                SettingPrefs.putInt2("currentUserId", record.recordId, this);
                appSettings.isReady = true;

                if (TelviVexUtils.isAllDigits(password)) {
                    passwordType = "digit";
                } else {
                    passwordType = "mix";
                }
                SettingPrefs.putString2(SettingPrefs.loginPasswordTypeKey, passwordType, this);
                return true;
            }
        }

        return false;
    }

    /**
     * These static forwarders and field accessors pass straight through to instance members and
     * add no logic.
     */
    public static void enableStrongPasswordFor(ForgotMainPasswordStep2Activity activity) {
        activity.enableStrongPassword();
    }

    public static void disableStrongPasswordFor(ForgotMainPasswordStep2Activity activity) {
        activity.disableStrongPassword();
    }

    public static boolean isStrongPasswordEnabled(ForgotMainPasswordStep2Activity activity) {
        return activity.strongPasswordEnabled;
    }

    public static void showInvalidPasswordDialogFor(ForgotMainPasswordStep2Activity activity) {
        activity.showInvalidPasswordDialog();
    }

    public static void showStrongPasswordDetailFor(ForgotMainPasswordStep2Activity activity) {
        activity.showStrongPasswordDetail();
    }

    public static void showStrongPasswordHintFor(ForgotMainPasswordStep2Activity activity) {
        activity.showStrongPasswordHint();
    }

    public static void showWrongPasswordDialogFor(ForgotMainPasswordStep2Activity activity) {
        activity.showWrongPasswordDialog();
    }

    public static boolean validateNewPasswordFor(ForgotMainPasswordStep2Activity activity, String password, String confirm) {
        return activity.validateNewPassword(password, confirm);
    }

    public static boolean isDecoyPasswordFor(ForgotMainPasswordStep2Activity activity, String password) {
        return activity.isDecoyAccount(password);
    }

    public static boolean loginWithPassword(ForgotMainPasswordStep2Activity activity, String password) {
        return activity.loginLocally(password);
    }

    public static void restartLoading(ForgotMainPasswordStep2Activity activity) {
        activity.retryLoading();
    }

    public static AppState getAppSettings(ForgotMainPasswordStep2Activity activity) {
        return activity.appSettings;
    }

    public static String getFromSource(ForgotMainPasswordStep2Activity activity) {
        return activity.fromSource;
    }

    public static LoadingDialog getLoadingDialog(ForgotMainPasswordStep2Activity activity) {
        return activity.loadingDialog;
    }

    public static EditText getPasswordEdit(ForgotMainPasswordStep2Activity activity) {
        return activity.passwordEdit;
    }

    public static EditText getPasswordConfirmEdit(ForgotMainPasswordStep2Activity activity) {
        return activity.passwordConfirmEdit;
    }

    public static String getPasswordType(ForgotMainPasswordStep2Activity activity) {
        return activity.passwordType;
    }

    public static void setPasswordType(ForgotMainPasswordStep2Activity activity, String passwordType) {
        activity.passwordType = passwordType;
    }

    public static String getSavedPassword(ForgotMainPasswordStep2Activity activity) {
        return activity.savedPassword;
    }

    public static void setSavedPassword(ForgotMainPasswordStep2Activity activity, String password) {
        activity.savedPassword = password;
    }

    public static String getSavedPasswordConfirm(ForgotMainPasswordStep2Activity activity) {
        return activity.savedPasswordConfirm;
    }

    public static void setSavedPasswordConfirm(ForgotMainPasswordStep2Activity activity, String password) {
        activity.savedPasswordConfirm = password;
    }

    public static Handler getUiHandler(ForgotMainPasswordStep2Activity activity) {
        return activity.uiHandler;
    }

    public static int getUserLevel(ForgotMainPasswordStep2Activity activity) {
        return activity.userLevel;
    }

    public static boolean isPasswordChecked(ForgotMainPasswordStep2Activity activity) {
        return activity.passwordChecked;
    }

    public static void setPasswordChecked(ForgotMainPasswordStep2Activity activity, boolean checked) {
        activity.passwordChecked = checked;
    }
}
