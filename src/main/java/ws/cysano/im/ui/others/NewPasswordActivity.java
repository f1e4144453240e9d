/*
 * Sets a second login password that opens a separate decoy profile beside the current account.
 * onCreate builds the views, then initData restores the strong-mode choice, which decides whether
 * the fields take digits or text and which rule validateNewPassword applies. The click listener
 * built with this activity is attached to the continue, back and checkbox views, and the static
 * get, set and invoke helpers at the end expose the activity's fields and steps to such outside
 * objects. makeDecoyAppProfile does the final work: it saves a new ProfileRecord, registers it
 * with the session, prepares its key, creates its albums, folders and chat settings, and emails
 * the password.
 */
package ws.cysano.im.ui.others;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.regex.Pattern;

import app.telvivex.db.AccountApi;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.ActivityStack;
import app.core.AppState;
import app.main.core.model.album.AlbumInfo;
import app.core.AlertHelper;
import app.im.lib.core.state.SessionCleaner;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.profile.ProfileRecord;
import app.model.net.AppPaths;
import app.chat.secretary.ui.SecretaryReminder;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.DecoyConfirmListener;
import app.lock.listeners.NewPasswordClickListener2;
import app.lock.listeners.NewPasswordDismissClickListener;
import app.lock.listeners.NewPasswordDismissListener;
import app.premium.analytics.PremiumFeatureTypes;
import app.syvevia.ui.SyveViaUtils;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class NewPasswordActivity extends BaseActivity {
    /**
     * Key of the persisted strong-mode flag in SettingDatabase; initData reads it and both mode
     * switches write it, so the choice carries over to the next time the screen opens.
     */
    private static final String StrongPassword = "StrongPassword";
    public EditText passwordEdit; 
    public EditText confirmPasswordEdit;
    public CMCheckBox strongCheckBox;
    public Button continuButton;
    public Button backButton;
    /**
     * The signed-in account from AppState, loaded in initData; its recordId is copied into the
     * decoy record's sortOrder.
     */
    public ProfileRecord accountInfo = null;
    /**
     * Filled and read only through the static setPassword and getPassword helpers, as is
     * confirmPassword below.
     */
    public String password; 
    public String confirmPassword ;
    public LoadingDialog loadingDialog = null;
    /**
     * Mirrors the checkbox state; validateNewPassword reads it to choose between the plain length
     * rule and the stricter letters-and-digits rule.
     */
    public boolean strongPassword = false;

    public AppState appSession = null;
    
    /**
     * Builds userRoot followed by the decimal id, so id 7 gives userRoot + "7" and userRoot +
     * "7/temp"; mkdirs also creates missing parents, and each folder is skipped when it already
     * exists.
     */
    public void createUserDirs(int userId) {
        String userDataDir = AppPaths.userRoot + String.valueOf(userId);
        File file = new File(userDataDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File tmpdir = new File(userDataDir + "/temp");
        if (!tmpdir.exists()) {
            tmpdir.mkdirs();
        }
    }

    /**
     * Creates "My Document" and "temp" under documentRoot plus the id; the id folder itself comes
     * into being through mkdirs of its children, e.g. id 7 yields documentRoot + "7/My Document".
     */
    public void createDocumentDirs(int userId) {
        String userDataDir = AppPaths.documentRoot + String.valueOf(userId);
        File file = new File(userDataDir + "/My Document");
        if (!file.exists()) {
            file.mkdirs();
        }
        File tmpdir = new File(userDataDir + "/temp");
        if (!tmpdir.exists()) {
            tmpdir.mkdirs();
        }
    }

    /**
     * Adds two albums owned by ownerId, both with status 1: the default album with type 1, then
     * the video album with type 4, each saved through AlbumManager.
     */
    public void createDefaultAlbums(int ownerId) {
        AlbumInfo album = new AlbumInfo();
        album.name = "Default Album";
        album.type = 1;
        album.ownerId = ownerId;
        album.status = 1;
        AlbumManager.addAlbum(album, this);

        AlbumInfo videoAlbum = new AlbumInfo();
        videoAlbum.name = "Default Video Album";
        videoAlbum.type = 4;
        videoAlbum.ownerId = ownerId;
        videoAlbum.status = 1;
        AlbumManager.addAlbum(videoAlbum, this);
    }

    // Creates the decoy profile with its albums, folders and chat settings, then mails the password.
    public final boolean makeDecoyAppProfile(String pwd, String confirmedPwd) {
        SecretaryReminder.markAddDecoy(this);
        CryptoHelper encodeHelper = new CryptoHelper();
        // The payload holds the key that CryptoHelper encodes from the password, and the label
        // holds the AccountLookup hash of the same password.
        byte[] key = encodeHelper.encode(pwd);
        String pwdLabel = new AccountLookup().hash(pwd);
        ProfileRecord record = new ProfileRecord();
        record.kind = 0;
        record.url = "decoy";
        record.flags = 0;
        record.label = pwdLabel;
        record.payload = key;
        record.url = "decoy";
        record.sortOrder = accountInfo.recordId;
        // The result of the save is what the method returns, yet the setup below runs whatever it
        // is; every later step uses record.recordId after the save.
        boolean flag = AccountApi.saveProfile(record, this);
        // Adds the record to the session's group manager only when no entry with the same recordId
        // is there yet, so this call never adds it twice.
        if (appSession.getGroupManager().findByRecordId(record.recordId) == null) {
            appSession.getGroupManager().add(record);
        }

        // The key is prepared for the new record's id before its albums, folders and chat settings
        // are created.
        encodeHelper.prepareUserKey(record.recordId);

        createDefaultAlbums(record.recordId);
        createDocumentDirs(record.recordId);
        createUserDirs(record.recordId);
        ChatSettingDao.insertDefaultSetting(this, record.recordId);
        // The mail goes out last, and its outcome does not change the returned value.
        sendPasswordEmail(pwd);
        return flag;
    }

    // Send email to user.
    public final void sendPasswordEmail(String decoypwd) {
        // The message body is the resource text with the decoy password formatted into it.
        String content = getString(R.string.new_password_sendemail_text, decoypwd);
        IClientInstanceBase iClientInstanceBase = Jucore.getInstance().getClientInstance();
        String email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
        // Sends only when a bound email address is stored; with an empty or missing setting
        // nothing is sent and no error is shown.
        if (!DateTextUtil.isEmpty(email)) {
            // Each call takes a fresh cookie and tag from CmdCookieAndTag; the three trailing
            // arguments are passed as null.
            iClientInstanceBase.SendEmail(CmdCookieAndTag.getIncCmdCookie(),
                    CmdCookieAndTag.getIncCmdTag(), email,
                    getString(R.string.setup_password_email_title), content,
                    null, null, null);
        }
    }

    /**
     * Built when the field initialises, before onCreate runs, so initView can attach the same
     * listener to the continue button, the back button and the strong checkbox.
     */
    public View.OnClickListener clickListener = new NewPasswordClickListener2(this);

    /**
     * Signs the user out: cancels notifications when the service's manager exists, clears session
     * data, disconnects the client, resets the AppState flags and data, stores 0 as the current
     * user id, finishes the activities held by ActivityStack and opens the sign-in screen.
     */
    private void logout() {
        Logger.info("appStatus", "logout");
        NotificationManager notificationManager = GenericService.notificationManager;
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        SyveViaUtils.decodeName(appSession.getUserId());
        new SessionCleaner().clear();

        // logout
        Jucore jucore = Jucore.getInstance();
        Crashlytics.log("NewPasswordActivity " + "Disconnect");
        jucore.getClientInstance().Disconnect();
        appSession.state = 0;
        appSession.isBusy = false;
        appSession.isReady = false;
        appSession.isInitialized = false;
        appSession.isVerified = false;
        appSession.cleanAllData(false);
        SettingPrefs.putInt2("currentUserId", 0, this);
        ActivityStack.getInstance().finishAll();
        Intent show_main = new Intent(this, SignInActivity.class);
        startActivity(show_main);
    }

    /**
     * Checks the box, shows the second hint, persists true under StrongPassword and switches both
     * fields to masked plain text input.
     */
    public final void enableStrongMode() {
        strongCheckBox.setChecked(true);
        passwordEdit.setHint(R.string.password_new_hint2);
        SettingDatabase.saveSetting(StrongPassword, true, this);
        strongPassword = true;
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // setInputType can replace the transformation method, so masking is set again after each
        // input type change.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView; initView then runs before
        // initData because the mode switch in initData writes to the views it finds.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_password);

        initView();
        initData();

        // The premium check runs after setup, so when the feature is unavailable the alert "B2" is
        // shown and the activity finishes right after being built.
        if (!PremiumFeatureTypes.isAvailable()) {
            AlertHelper.showAlert("B2", this);
            finish();
        }
    }

    // load password rule from setting database
    public final void initData() {
        // Because both mode switches also persist the flag, a "mix" login type with a stored false
        // ends with true saved under StrongPassword.
        appSession = AppState.getInstance(this);
        accountInfo = appSession.getCurrentUser();
        strongPassword = SettingDatabase.getBooleanSetting(StrongPassword, this);
        // A "mix" login password keeps strong mode, as the checkbox does.
        if (strongPassword || "mix".equals(SettingPrefs.readString(SettingPrefs.loginPasswordTypeKey, this))) {
            enableStrongMode();
        } else {
            disableStrongMode();
        }
    }

    /**
     * Finds each view by id; the casts assume the layout holds an EditText, Button or CMCheckBox
     * for each id, and the loading dialog gets its message here.
     */
    public final void initView() {
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        confirmPasswordEdit = (EditText) findViewById(R.id.password_confirm_edit);
        confirmPasswordEdit.setTypeface(Typeface.SANS_SERIF);
        continuButton = (Button) findViewById(R.id.password_continue_btn);
        continuButton.setOnClickListener(clickListener);
        backButton = (Button) findViewById(R.id.password_back_btn);
        backButton.setOnClickListener(clickListener);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        strongCheckBox = (CMCheckBox) findViewById(R.id.new_password_strong_checkbox);
        strongCheckBox.setOnClickListener(clickListener);
    }

    /* dialog action */
    public final void showInvalidPasswordDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.info);
        dialog.showMessageResource(R.string.Key_5250_Invalid_password);
        dialog.showSingleButton(R.string.ok, new NewPasswordDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * Cancel dismisses through NewPasswordDismissClickListener, while the confirm button hands
     * control to DecoyConfirmListener built with this activity.
     */
    public final void showDecoyWarning() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.Key_5223_new_decoy_password_warning_title);
        dialog.showMessageResource(R.string.Key_5224_new_decoy_password_warning_content);
        dialog.setNegativeButton(R.string.main_cancle, new NewPasswordDismissClickListener(this, dialog));
        dialog.setPositiveButton(R.string.Key_5225_new_decoy_password_warning_button, new DecoyConfirmListener(this));
        dialog.show();
    }

    /**
     * This and the two strong-password dialogs below have one button with a null listener.
     */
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
     * Mirror of enableStrongMode: unchecks the box, shows the first hint, persists false and
     * switches both fields to a number keypad with masking kept.
     */
    public final void disableStrongMode() {
        strongCheckBox.setChecked(false);
        passwordEdit.setHint(R.string.password_new_hint);
        SettingDatabase.saveSetting(StrongPassword, false, this);
        strongPassword = false;
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * True when AccountLookup.lookup returns a non-null result for the password, false when it
     * returns null.
     */
    public final boolean isPasswordUsable(String password) {
        return new AccountLookup().lookup(password) != null;
    }

    /**
     * Both lengths must lie in 4 to 16 inclusive: "123" gives false, a 16-character password gives
     * true and 17 characters give false; an empty string has length 0 and fails, and a null
     * argument throws a NullPointerException.
     */
    public final boolean isPasswordLengthValid(String password, String confirmedPwd) {
        int passwordLength = password.length();
        int confirmedPwdLength = confirmedPwd.length();
        return passwordLength < 4 || passwordLength > 16 || confirmedPwdLength < 4 || confirmedPwdLength > 16 ? false : true;
    }

    /**
     * True when either string holds any character outside ASCII letters and digits, e.g. "abc1"
     * gives false and "ab_1" gives true; the pattern accepts an empty string, so emptiness is left
     * to the length check.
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
     * Runs the checks in order and stops at the first failure, showing a dialog and returning
     * false; a true result shows nothing. Only when both fields are empty is the enter-password
     * prompt shown; a single empty field fails the length rule instead.
     */
    public final boolean validateNewPassword(String password, String confirmPassword) {
        if (DateTextUtil.isEmpty(password) && DateTextUtil.isEmpty(confirmPassword)) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.warning);
            dialog.showMessageResource(R.string.please_enter_the_new_password);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
            return false;
        } else {
            if (strongPassword) {
                // Strong mode requires 4 to 16 letters or digits in both fields; e.g. "abcd" and
                // "abce" pass here and fail the match check below.
                if (!isPasswordLengthValid(password, confirmPassword) || hasNonAlphanumeric(password, confirmPassword)) {
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setTitle(R.string.info);
                    dialog.showMessageResource(R.string.password_lenght_error_content2);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                    return false;
                }
            } else {
                if (!isPasswordLengthValid(password, confirmPassword)) {
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setTitle(R.string.info);
                    dialog.showMessageResource(R.string.password_lenght_error_content1);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                    return false;
                }
            }
            // Equality is checked after the rules, so a short mismatched pair gets the length
            // message rather than the mismatch message.
            if (!password.equals(confirmPassword)) {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.password_not_match);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The static helpers below only read, write or forward to the instance's fields and methods
     * for callers holding the activity.
     */
    public static EditText getPasswordEdit(NewPasswordActivity activity) {
        return activity.passwordEdit;
    }

    public static EditText getConfirmPasswordEdit(NewPasswordActivity activity) {
        return activity.confirmPasswordEdit;
    }

    public static String getPassword(NewPasswordActivity activity) {
        return activity.password;
    }

    public static void setPassword(NewPasswordActivity activity, String password) {
        activity.password = password;
    }

    public static String getConfirmPassword(NewPasswordActivity activity) {
        return activity.confirmPassword;
    }

    public static void setConfirmPassword(NewPasswordActivity activity, String confirmPassword) {
        activity.confirmPassword = confirmPassword;
    }

    public static boolean isStrongPassword(NewPasswordActivity activity) {
        return activity.strongPassword;
    }

    public static void invokeEnableStrongMode(NewPasswordActivity activity) {
        activity.enableStrongMode();
    }

    public static void invokeDisableStrongMode(NewPasswordActivity activity) {
        activity.disableStrongMode();
    }

    public static void invokeShowDecoyWarning(NewPasswordActivity activity) {
        activity.showDecoyWarning();
    }

    public static void invokeShowInvalidPasswordDialog(NewPasswordActivity activity) {
        activity.showInvalidPasswordDialog();
    }

    public static void invokeShowStrongError(NewPasswordActivity activity) {
        activity.showStrongError();
    }

    public static void invokeShowStrongInfo(NewPasswordActivity activity) {
        activity.showStrongInfo();
    }

    public static void invokeShowStrongWarning(NewPasswordActivity activity) {
        activity.showStrongWarning();
    }

    public static boolean invokeValidateNewPassword(NewPasswordActivity activity, String password, String confirmPassword) {
        return activity.validateNewPassword(password, confirmPassword);
    }

    public static boolean invokeIsPasswordUsable(NewPasswordActivity activity, String password) {
        return activity.isPasswordUsable(password);
    }

    /**
     * Returns the save result from makeDecoyAppProfile, so a true value reflects only
     * AccountApi.saveProfile, not the folder setup or the email.
     */
    public static boolean invokeSaveDecoyPassword(NewPasswordActivity activity, String password, String confirmPassword) {
        return activity.makeDecoyAppProfile(password, confirmPassword);
    }
}
