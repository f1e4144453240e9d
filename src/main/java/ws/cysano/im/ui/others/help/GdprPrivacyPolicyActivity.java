/*
 * A privacy settings screen that lets the user turn off info collection, open the privacy policy,
 * and start account deactivation behind a password check. initViews loads the account, client
 * instance and stored settings, wires the checkbox and deactivate row, and builds the policy link
 * text. Most dialog buttons are handled by listener classes from other packages that call back in
 * through the static accessors and setters here. SuperPasswordReceiver handles broadcasts
 * registered in onResume and unregistered in onPause. Wrong passwords are counted in
 * SettingDatabase under deactivewrongLoginTime, and in the local check path entry is locked for an
 * hour after the fifth failure.
 */
package ws.cysano.im.ui.others.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import app.telvivex.db.RecordDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ContactStore;
import app.core.session.SessionState;
import app.core.AppState;
import app.core.callback.AccountLookup;
import app.model.net.AppPaths;
import app.profile.ProfileRecord;
import app.broadcast.BroadcastActions;
import app.ui.dialog2.CustomDialog;
import app.privacy.ResetSuperPasswordAltClickListener;
import app.privacy.EmptyClickListener;
import app.privacy.SuperPasswordReceiver;
import app.privacy.FirstActionClickListener;
import app.privacy.SecondActionClickListener;
import app.privacy.ThirdActionClickListener;
import app.privacy.CancelDialogClickListener;
import app.ui.others.help.PasswordTextWatcher;
import app.privacy.ConfirmPasswordClickListener;
import app.privacy.DismissClickListener;
import app.privacy.ResetPasswordDismissClickListener;
import app.privacy.PasswordSubmitClickListener;
import app.privacy.ResetSuperPasswordClickListener;
import app.privacy.WebViewClickListener;
import app.util.DateTextUtil;
import app.util.AccountDialogs;
import app.util.LoadingDialog;
import app.util.ClickGuard;
import app.util.FileUtils;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.my_account.DestroyAccountActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class GdprPrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = "GdprPrivacyPolicyActivity";

    /**
     * Starts true, and loadAccountData only ever sets it to false, so once any data is found the
     * with-data dialog is used for the rest of this activity's life.
     */
    public boolean noPhoneNumber = true;
    public ArrayList<AlbumData> albums;
    public int albumCount;
    public Jucore jucore;
    public IClientInstance clientInstance;
    public int accountLevel;
    public AppState account;

    public RelativeLayout deactivateLayout;
    public CMCheckBox collectInfoCheckBox;
    public TextView collectInfoTextView;

    public LoadingDialog dialogHelper = null;
    /**
     * Read from the bindedEmailKey setting. When it is empty and local verify is on,
     * onPasswordEntered checks the password locally instead of sending it through the client
     * instance.
     */
    public String savedPassword;
    public boolean superPasswordVerified = false;
    /**
     * Set by listeners through setRetryCount and shown in the warningThree dialog.
     */
    public int retryCount;
    /**
     * Set through setPasswordLength and inserted into the warningOne and warningTwo dialog
     * messages.
     */
    public int passwordLength;
    public String lastPassword;
    public String currentPassword;

    /**
     * These final fields have literal initializers, which makes them constant expressions usable
     * as case labels in showWarningDialog; without final that switch would not compile.
     */
    public final int warningOne = 7;
    public final int warningTwo = 8;
    public final int warningThree = 9;
    /**
     * Cached once in initViews and passed to showLoginFailedDialog. checkSuperPassword reads the
     * setting again instead of using this field.
     */
    public boolean hasSuperPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr_privacy_policy);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what happens in onResume. The receiver is registered on every resume, so each
        // pause must unregister it to keep the pair balanced.
        jucore.unRegistInstCallback();
        unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void initViews() {
        account = AppState.getInstance();
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        ProfileRecord profileRecord = account.getCurrentUser();
        accountLevel = account.resolveUserType(profileRecord, this);
        savedPassword = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
        dialogHelper = new LoadingDialog(this);
        hasSuperPassword = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);

        collectInfoCheckBox = (CMCheckBox) findViewById(R.id.gdpr_pp_collect_info_checkbox);
        deactivateLayout = (RelativeLayout) findViewById(R.id.gdpr_pp_deactivate_relativelayout);
        collectInfoCheckBox.setOnClickListener(this);
        // The checkbox starts checked on each creation. A tap on it opens
        // showCloseCollectInfoDialog, whose OK button is handled by FirstActionClickListener.
        collectInfoCheckBox.setChecked(true);
        deactivateLayout.setOnClickListener(this);

        setupPolicyText();
    }

    public final void setupPolicyText() {
        collectInfoTextView = (TextView) findViewById(R.id.gdpr_pp_collect_info_textview);
        // Builds "<tip> <policy>." with only the policy part clickable. For example, tip "We
        // collect X" and policy "Privacy Policy" give "We collect X Privacy Policy.", where the
        // span covers "Privacy Policy" but not the space or the period.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String text = getString(R.string.gdpr_info_collect_tip);
        stringBuilder.append(text);
        stringBuilder.append(" ");
        String privacyPolicyText = getResources().getString(R.string.gdpr_dialog_privacy_policy);
        SpannableString privacyPolicySpannable = new SpannableString(privacyPolicyText);
        int length = privacyPolicySpannable.length();
        privacyPolicySpannable.setSpan(new ListenerSpan(new WebViewClickListener(this)), 0, length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(privacyPolicySpannable);
        stringBuilder.append(".");
        collectInfoTextView.setText(stringBuilder);
        // Needed for the ListenerSpan to receive taps at all.
        collectInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adapts a plain View.OnClickListener into a ClickableSpan, so listener classes such as
     * WebViewClickListener can act as text links.
     */
    class ListenerSpan extends ClickableSpan implements View.OnClickListener {
        public final View.OnClickListener listener;

        public ListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            this.listener.onClick(v);
        }
    }

    public final void registerReceivers() {
        // Register the receiver for super password and deactivation broadcasts.
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD");
        filter.addAction("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
        filter.addAction(BroadcastActions.actionBeDeactivated);
        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps other apps from delivering these
        // actions. Older versions use the two-argument call without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

    }

    /**
     * Created with the activity, so the same instance is registered in onResume and unregistered
     * in onPause.
     */
    public BroadcastReceiver receiver = new SuperPasswordReceiver(this);

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.gdpr_pp_deactivate_relativelayout:
                showDeactivateDialog();
                break;
            case R.id.gdpr_pp_collect_info_checkbox:
                showCloseCollectInfoDialog();
                break;
        }
    }

    public final void showCloseCollectInfoDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitleText(getString(R.string.gdpr_close_collect_info_dialog_title));
        customDialog.showMessage(getString(R.string.gdpr_close_collect_info_content));
        customDialog.setPositiveButton(R.string.ok, new FirstActionClickListener(this));
        customDialog.setNegativeButton(R.string.cancel, null);
        customDialog.show();
    }

    public final void showDeactivateDialog() {
        // Must run before the dialog is built, because it sets noPhoneNumber, which picks both the
        // message and the positive listener.
        loadAccountData();
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitleText(getString(R.string.gdpr_deactivate_dialog_title));
        // True means no albums, no record manifests and no active number were found.
        // SecondActionClickListener handles that case and ThirdActionClickListener handles the
        // other.
        if (noPhoneNumber) {
            customDialog.showMessage(getString(R.string.gdpr_deactivate_dialog_content_no_number));
            customDialog.setPositiveButton(R.string.ok, new SecondActionClickListener(this));
            customDialog.setNegativeButton(R.string.cancel, null);
            customDialog.show();
        } else {
            customDialog.showMessage(getString(R.string.gdpr_deactivate_dialog_content));
            customDialog.setPositiveButton(R.string.ok, new ThirdActionClickListener(this));
            customDialog.setNegativeButton(R.string.cancel, null);
            customDialog.show();

        }
    }

    // Accessors used by the dialog listeners and the receiver.
    public static LoadingDialog getDialogHelper(GdprPrivacyPolicyActivity activity) {
        return activity.dialogHelper;
    }

    public static boolean isSuperPasswordVerified(GdprPrivacyPolicyActivity activity) {
        return activity.superPasswordVerified;
    }

    public static int getPasswordLength(GdprPrivacyPolicyActivity activity) {
        return activity.passwordLength;
    }

    public static void openDeactivateDialog(GdprPrivacyPolicyActivity activity) {
        activity.showDeactivateDialog();
    }

    public static void openSuperPasswordCheck(GdprPrivacyPolicyActivity activity) {
        activity.checkSuperPassword();
    }

    public final void checkSuperPassword() {
        // Reads the setting fresh, so a super password set after initViews is seen here. If one
        // exists, type 0 (the master password prompt) is shown; otherwise type 1 (the login
        // password prompt).
        if (SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this)) {
            showWarningDialog(0);
        } else {
            showWarningDialog(1);
        }
    }

    public final void loadAccountData() {
        int userId = account.getUserId();
        account.getGroupManager().size();
        ContactStore.loadContacts(this, userId);
        // Albums of the two type codes "1" and "4" are merged into one list, and albumCount is its
        // total size.
        albums = AlbumDataTableOperation.queryAlbums("" + userId, "1", this);
        albums.addAll(AlbumDataTableOperation.queryAlbums("" + userId, "4", this));
        albumCount = albums.size();
        // The path is AppPaths.recordPath with the user ID appended directly, with no separator
        // added here. Only files ending in .manifest count as records.
        File recordDirectory = new File((AppPaths.recordPath + userId));
        int recordCount = FileUtils.countFilesWithSuffix(recordDirectory, ".manifest");
        RecordDao.queryRecords("" + userId, this);
        boolean activePhone = TelviVexTableOperation.hasActiveNumber("" + userId);
        // Any one of the three is enough. For example, 0 albums, 2 manifest files and no active
        // number still sets noPhoneNumber to false.
        if (albumCount > 0 || recordCount > 0 || activePhone) {
            noPhoneNumber = false;
        }
    }

    public final void dismissDialogHelper() {
        if (dialogHelper != null && dialogHelper.isShowing()) {
            dialogHelper.dismiss();
        }
    }

    public final void verifyPassword(String password) {
        // Both lookups must succeed; a null from either counts as a wrong password.
        ProfileRecord hide = new AccountLookup().findProfile(password);
        ProfileRecord currentUser = account.getCurrentUser();
        String userTitle = new AccountLookup().resolveUserTitle(password, currentUser.label);
        if (hide == null || userTitle == null) {
            handleWrongPassword(password);
        } else {
            // With user type 0 and a matching title, the wrong-attempt counter is reset and
            // DestroyAccountActivity opens directly. Other types with a match reset the counter
            // and call showWarningDialog(3). A title that differs from the current user's label
            // counts as wrong.
            if (account.resolveUserType(hide, this) == 0) {
                if (userTitle.equals(currentUser.label)) {// 相同级别
                    SettingDatabase.saveSetting("deactivewrongLoginTime", 0, this);
                    Intent intent = new Intent();
                    intent.setClass(GdprPrivacyPolicyActivity.this, DestroyAccountActivity.class);
                    startActivity(intent);
                } else {// 不同级别
                    handleWrongPassword(password);
                }
            } else {
                if (userTitle.equals(currentUser.label)) {// 相同级别
                    SettingDatabase.saveSetting("deactivewrongLoginTime", 0, this);
                    showWarningDialog(3);
                } else {// 不同级别
                    handleWrongPassword(password);
                }
            }
        }
        // Closes the loading dialog, if it is showing, on every path through this method.
        dismissDialogHelper();
    }

    /**
     * True when the password resolves to a title for the current user's label. It neither checks
     * the lockout nor updates the counter.
     */
    public boolean isPasswordMatched(String password) {
        return new AccountLookup().resolveUserTitle(password, AppState.getInstance().getCurrentUser().label) != null;
    }

    public final void handleWrongPassword(String password) {
        // The counter persists in settings, so it survives leaving the screen. After the first
        // failure the stored value is 1 and the dialog reports 5 - 1 = 4 tries left.
        int wrongLoginTimes = SettingDatabase.getIntSetting("deactivewrongLoginTime", this);
        wrongLoginTimes++;
        SettingDatabase.saveSetting("deactivewrongLoginTime", wrongLoginTimes, this);
        currentPassword = "super";
        // Failures 1 to 4 report 4 down to 1 remaining tries. The fifth stores the lock time and
        // shows the login-failed dialog.
        if (wrongLoginTimes <= 4) {
            CustomDialog builder = new CustomDialog(GdprPrivacyPolicyActivity.this);
            builder.setTitle(R.string.Key_5207_login_page_warning_1_title);
            String content = getString(R.string.Key_5208_login_page_warning_1_content, (5 - wrongLoginTimes) + "");
            builder.showMessage(content);
            builder.showSingleButton(R.string.ok, new EmptyClickListener(this));
            builder.show();
        } else if (wrongLoginTimes > 4) {
            long lockTime = System.currentTimeMillis();
            SettingDatabase.saveSetting(SettingPrefs.lockTimeKey, lockTime, this);
            AccountDialogs.showLoginFailedDialog(GdprPrivacyPolicyActivity.this, hasSuperPassword, TAG);
        }
    }

    public static boolean setSuperPasswordVerified(GdprPrivacyPolicyActivity activity, boolean verified) {
        activity.superPasswordVerified = verified;
        return verified;
    }

    public static int setRetryCount(GdprPrivacyPolicyActivity activity, int retryCount) {
        activity.retryCount = retryCount;
        return retryCount;
    }

    public static String setLastPassword(GdprPrivacyPolicyActivity gdprPrivacyPolicyActivity, String password) {
        gdprPrivacyPolicyActivity.lastPassword = password;
        return password;
    }

    public static String setCurrentPassword(GdprPrivacyPolicyActivity gdprPrivacyPolicyActivity, String password) {
        gdprPrivacyPolicyActivity.currentPassword = password;
        return password;

    }

    public static int setPasswordLength(GdprPrivacyPolicyActivity gdprPrivacyPolicyActivity, int passwordLength) {
        gdprPrivacyPolicyActivity.passwordLength = passwordLength;
        return passwordLength;
    }

    public void onPasswordEntered(String typedPassword) {
        // The local path is used only when local verify is on and no saved value exists. An empty
        // typed password does nothing there.
        if (SessionState.isLocalVerifyEnabled() && DateTextUtil.isEmpty(savedPassword)) {// no save password
            {
                if (!DateTextUtil.isEmpty(typedPassword)) {

                    int wrongLoginTimes = SettingDatabase.getIntSetting("deactivewrongLoginTime", this);
                    // After five failures, timeDuration is the hours since lockTime. At 90 minutes
                    // it is 1.5, so the counter resets and verification runs; at exactly 60
                    // minutes it is 1.0, and entry stays locked.
                    if (wrongLoginTimes > 4) {
                        long lockTime = SettingDatabase.getLongSetting(SettingPrefs.lockTimeKey, this);

                        double timeDuration = (1.0 * (System.currentTimeMillis() - lockTime)) / (1000 * 60 * 60);
                        if (timeDuration > 1) {
                            SettingDatabase.saveSetting("deactivewrongLoginTime", 0, this);
                            verifyPassword(typedPassword);
                        } else {
                            AccountDialogs.showLoginFailedDialog(GdprPrivacyPolicyActivity.this, hasSuperPassword,
                                    TAG);
                        }
                    } else {
                        verifyPassword(typedPassword);
                    }
                }
            }
        } else {
            // Remote path: the saved value is hashed once, the typed password twice for authCode
            // and three times for the value sent. This method does not wait for a result.
            String prevEmailPwd = clientInstance.MD5Digest(savedPassword);
            String authCode = clientInstance.MD5Digest(clientInstance.MD5Digest(typedPassword));
            String userTitle = clientInstance.MD5Digest(clientInstance.MD5Digest(clientInstance
                    .MD5Digest(typedPassword)));

            // The twice-hashed value goes into account.userTitle and the raw typed password into
            // account.host before the request is sent.
            account.userTitle = authCode;
            account.host = typedPassword;
            clientInstance.VeryfyEmailAccount(0L, 10, prevEmailPwd, userTitle, 0L);
        }
    }

    public void showWarningDialog(int warningType) {
        // Showing a dialog on a finishing activity can fail with a window token error, so nothing
        // is shown in that case.
        if (isFinishing()) {
            return;
        }
        CustomDialog builder;
        switch (warningType) {

            case 0:
                builder = new CustomDialog(GdprPrivacyPolicyActivity.this);
                int masterPasswordTitle = 0;
                if (SessionState.isRewriteVariant()) {
                    masterPasswordTitle = R.string.rewrite_Key_5107_master_password_login_box_title;
                    builder.setSpannedTitle(Html.fromHtml(getString(masterPasswordTitle)));
                    builder.showLinkMessage(getString(R.string.rewrite_Key_5216_forget_master_password));
                } else {
                    masterPasswordTitle = R.string.Key_5107_master_password_login_box_title;
                    builder.setSpannedTitle(Html.fromHtml(getString(masterPasswordTitle)));
                    builder.showLinkMessage(getString(R.string.Key_5216_forget_master_password));
                }

                // Tapping the link message area runs ResetPasswordDismissClickListener. The dialog
                // is not cancelable, so only its buttons close it.
                final EditText etPassword = builder.showPasswordEdit();
                builder.messageLayout.setOnClickListener(new ResetPasswordDismissClickListener(this, builder));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, new PasswordSubmitClickListener(this, etPassword, builder));
                builder.setNegativeButton(R.string.no, new CancelDialogClickListener(this, builder));
                builder.show();
                break;
            case 1:
                final CustomDialog builderCheckSuperPassword = new CustomDialog(
                        GdprPrivacyPolicyActivity.this);
                builderCheckSuperPassword.setTitle(R.string.Key_5173_login_password_box_title);
                final EditText et = builderCheckSuperPassword.showPasswordEdit();
                et.addTextChangedListener(new PasswordTextWatcher(this, builderCheckSuperPassword));
                builderCheckSuperPassword.setCancelable(false);
                // Keeps the dialog open after Yes, so ConfirmPasswordClickListener decides whether
                // to close it.
                builderCheckSuperPassword.dismissOnPositive = false;
                builderCheckSuperPassword.setPositiveButton(R.string.yes, new ConfirmPasswordClickListener(this, et, builderCheckSuperPassword));
                builderCheckSuperPassword.setNegativeButton(R.string.no, new DismissClickListener(this, builderCheckSuperPassword));
                builderCheckSuperPassword.show();
                break;
            case warningOne:
                builder = new CustomDialog(GdprPrivacyPolicyActivity.this);
                if (SessionState.isRewriteVariant()) {
                    builder.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
                    String warn1Content = getString(R.string.rewrite_Key_5102_master_password_login_box_warning_1_content,
                            "" + passwordLength);
                    builder.showMessage(warn1Content);
                } else {
                    builder.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
                    String warn2Content = getString(R.string.Key_5102_master_password_login_box_warning_1_content,
                            "" + passwordLength);
                    builder.showMessage(warn2Content);
                }
                builder.showSingleButton(R.string.ok, null);
                builder.show();
                break;
            case warningTwo:
                builder = new CustomDialog(GdprPrivacyPolicyActivity.this);
                int superPasswordWarningContent2 = 0;
                int superPasswordWarning2Title = 0;
                if (SessionState.isRewriteVariant()) {
                    superPasswordWarning2Title = R.string.rewrite_Key_5101_master_password_login_box_warning_1_title;
                    superPasswordWarningContent2 = R.string.rewrite_Key_5103_master_password_login_box_warning_2_content;
                    int superPasswordWarningLink = R.string.rewrite_Key_5104_master_password_login_box_warning_2_link;
                    builder.setTitle(superPasswordWarning2Title);
                    String warn2Content = getString(superPasswordWarningContent2, "" + passwordLength);
                    builder.showMessage(warn2Content);
                    // The positive button shows the reset link text and runs
                    // ResetSuperPasswordClickListener. The two branches differ only in resource
                    // keys.
                    builder.setPositiveButton(superPasswordWarningLink,
                            new ResetSuperPasswordClickListener(this));
                } else {
                    superPasswordWarning2Title = R.string.Key_5101_master_password_login_box_warning_1_title;
                    superPasswordWarningContent2 = R.string.Key_5103_master_password_login_box_warning_2_content;
                    int superPasswordWarningLink = R.string.Key_5104_master_password_login_box_warning_2_link;
                    builder.setTitle(superPasswordWarning2Title);
                    String warn2Content = getString(superPasswordWarningContent2, "" + passwordLength);
                    builder.showMessage(warn2Content);
                    builder.setPositiveButton(superPasswordWarningLink,
                            new ResetSuperPasswordClickListener(this));
                }
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;

            case warningThree:
                builder = new CustomDialog(GdprPrivacyPolicyActivity.this);
                builder.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);

                // retryCount fills the message placeholder. The rewrite variant changes only the
                // link button text here, not the title or the message.
                String warnMessage = getString(R.string.Key_5106_master_password_login_box_warning_3_content,
                        "" + retryCount);
                builder.showMessage(warnMessage);
                int superPasswordWarning3Link = R.string.Key_5104_master_password_login_box_warning_2_link;
                if (SessionState.isRewriteVariant()) {
                    superPasswordWarning3Link = R.string.rewrite_Key_5104_master_password_login_box_warning_2_link;
                }
                // Uses ResetSuperPasswordAltClickListener rather than the listener used by
                // warningTwo.
                builder.setPositiveButton(superPasswordWarning3Link,
                        new ResetSuperPasswordAltClickListener(this));
                builder.setNegativeButton(R.string.cancel, null);

                builder.show();
                break;
            // Types without a case show no dialog.
            default:
                break;
        }
    }
}
