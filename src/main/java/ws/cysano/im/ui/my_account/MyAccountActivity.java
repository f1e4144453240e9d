/*
 * Runs the account settings screen: it shows the profile summary, phone, email and password rows,
 * picks which rows appear from stored settings and the account type, and sends taps on to other
 * screens or to password dialogs. onCreate binds the views once. Each onResume reloads state
 * through initAccountState, registers a core-library callback and the broadcast receiver (onPause
 * undoes both), and attaches a surface callback that opens the camera. Destroying the account or
 * deleting a decoy goes through showWarningDialog and checkSuperPassword, with failures counted in
 * a stored setting by recordWrongLogin. Static accessors take the activity as an argument so
 * outside listener objects can read and write its fields.
 */
package ws.cysano.im.ui.my_account;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import app.analytics.ActivityTracker;
import app.broadcast.AccountReset;
import app.broadcast.BroadcastActions;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ContactStore;
import app.telvivex.db.FailedLoginTable;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.RecordDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.SuccessLoginTable;
import app.location.LocationHelper;
import app.core.ActivityStack;
import app.core.AppState;
import app.core.callback.AccountLookup;
import app.core.AlertHelper;
import msg.cache.MsgCache;
import app.model.net.AppPaths;
import app.profile.ProfileRecord;
import app.profile.UserProfile;
import app.core.session.SessionState;
import app.settings.SecuritySettings;
import app.net.task.LocationInfo;
import app.net.task.UsageStats;
import app.upload.MessageDispatcher;
import app.perm.PermissionHelper;
import app.account.listeners.AccountDialogCallbackListener;
import app.account.listeners.AccountDialogCancelListener;
import app.account.listeners.AccountDialogConfirmListener;
import app.account.listeners.AccountDialogDismissListener;
import app.account.listeners.AccountDialogResetListener;
import app.account.listeners.AccountLocalPasswordListener;
import app.account.listeners.AccountPasswordSubmitListener;
import app.account.listeners.AccountVerifyBroadcastReceiver;
import app.account.listeners.ConfirmEmailClickListener;
import app.account.listeners.DismissDialogClick;
import app.account.listeners.NoOpAccountClickListener;
import app.account.listeners.OldPasswordCheckClick;
import app.account.listeners.OpenResetSuperPasswordListener;
import app.ui.others.help.PasswordTextWatcher;
import app.account.listeners.ResetSuperPasswordClick;
import app.account.listeners.ResetSuperPasswordFirstClick;
import app.account.listeners.SetSuperPasswordAlertClick;
import app.util.device.ChannelUtils;
import app.chat.secretary.ui.SecretaryReminder;
import app.ui.dialog2.CustomDialog;
import app.util.AccountDialogs;
import app.util.AccountInfoUtil;
import app.util.AppInstalledUtil;
import app.util.BitmapUtils;
import app.util.CameraCallbacks;
import app.util.ClickGuard;
import app.util.CookieStore;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.friends.ManageNumberActivity;
import ws.cysano.im.ui.login_registe.SetupActivity;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.others.NewPasswordActivity;
import ws.cysano.im.ui.others.PasswordActivity;
import ws.cysano.im.ui.superaccount.SetSuperAccountAlertActivity;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Implements View.OnClickListener itself, so one onClick switch on the view id handles every row
 * that bindViews wires with setOnClickListener(this).
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These three are final and set from constant expressions, so Java treats them as constants
     * and showWarningDialog can use them as case labels. The values overlap with MessageHandler's
     * codes: 8 is also the logout message, and 9 is also the start-move message posted by
     * showLogoutProgress.
     */
    public final int warningOneCode = 7;
    public final int warningTwoCode = 8;
    public final int msgStartMove = 9;

    /**
     * Hidden for accountType 1, together with createSubpasswordLayout.
     */
    public RelativeLayout mainPasswordLayout;// Main password
    public RelativeLayout emailAlertLayout, superPasswordLayout, emailLayout, superPasswordAlertLayout,
            modifySuperPasswordLayout, createSubpasswordLayout;
    public RelativeLayout profileLayout;
    public RelativeLayout mobileLayout;// mobile number
    public Button logoutButton;
    public TextView userNameText, publicIdText, linkPhoneText;
    public TextView superPasswordTipText, emailTipText;
    public ImageView avatarImage, dividerImage, emailUnbindImage;
    public TextView logoutTipText, superPasswordModifyTipText, emailText;
    public AppState appState;

    //camera
    public SurfaceView cameraPreview;
    /**
     * Set once in bindViews from the external storage state. Together with camera availability it
     * gates the preview setup in onResume and the picture path in verifyPassword.
     */
    public boolean sdCardMounted = false;
    /**
     * Becomes true only when MessageHandler binds the preview display successfully. It is cleared
     * when the surface is created and again when it is destroyed, so it reflects the current
     * surface only.
     */
    public boolean cameraReady = false;
    /**
     * Written only through the static setCameraFailed.
     */
    public boolean cameraFailed = false;
    public CameraCallbacks cameraHolder;

    public SecuritySettings settings;
    public Bitmap avatarBitmap;

    public IClientInstance clientInstance;
    public String emailAddress;
    public boolean hasSuperPassword;
    public ArrayList<AlbumData> albumList;
    public int albumCount;
    /**
     * Created lazily in initAccountState and kept across resumes; checkSuperPassword dismisses it
     * at the end of each check through dismissWaitDialog.
     */
    public LoadingDialog waitDialog = null;
    /**
     * Created in onCreate and stopped in onDestroy; sendVerification cancels any pending request
     * before starting a new one.
     */
    public LocationHelper syncHelper;
    /**
     * 0 is the owner, per the comment in initAccountState. 1 and 2 get the delete-decoy labels,
     * and 1 also loses the main-password and sub-password rows.
     */
    public int accountType;
    public Jucore jucore;
    /**
     * Mirrors the stored isSettingSuperPasswordKey flag, which marks an unfinished super-password
     * setup. It changes both the alert row text and what the super-password row opens.
     */
    public boolean isSettingSuperPassword;
    public boolean emailVerifyPrompted = false;
    public String fromSource;
    /**
     * Starts true and is only ever set to false, by loadUserData. Once albums, manifest files or a
     * phone number have been seen, it stays false for this activity instance.
     */
    public boolean accountEmpty = true;
    /**
     * Together with logoutRequested it forms the step value that getLogoutStep returns for the
     * move service.
     */
    public boolean loginRequested;
    public boolean logoutRequested;
    public LoadingDialog progressDialog;
    public String savedPassword;
    /**
     * Filled from the string carried by handler message 2. sendVerification then uses it as the
     * user name in success records and as the country field in failed records.
     */
    public String pendingPassword;
    public UserProfile userProfile;
    public boolean deactivated = false;
    /**
     * Shown as the minutes figure in the dialog that showWarningDialog opens for msgStartMove.
     */
    public int waitMinutes;
    /**
     * Substituted into the first- and second-failure warning texts in showWarningDialog.
     */
    public int warningCount;
    /**
     * recordWrongLogin sets it to "super" before calling verifyPassword; handler message 2 passes
     * it on to sendVerification.
     */
    public String verifyType;

    /**
     * Handed to the core-library callback in onResume and to the move service through
     * startMoveService, so their results come back to the main thread through MessageHandler.
     */
    public Handler handler = new MessageHandler(this);
    /**
     * Static nested class holding only a SoftReference, so a queued message does not keep the
     * activity strongly reachable. Every message is dropped once the reference is cleared or the
     * activity is finishing.
     */
    private static class MessageHandler extends Handler {
        public SoftReference<MyAccountActivity> activityRef;
        public MessageHandler(MyAccountActivity activity){
            activityRef = new SoftReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MyAccountActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Each case ends with break, including the two block cases whose break follows the
            // closing brace, so no case falls through.
            switch (msg.what) {
                // Only changes the text of a progress dialog that already exists; it never creates
                // or shows one.
                case 5: {
                    if (getProgressDialog(activity) != null) {
                        getProgressDialog(activity).setMessage(activity.getString(R.string.more_activity_deactivateing));
                    }
                }

                break;
                case 8:
                    doLogout(activity);
                    break;
                // Resumes message dispatch and clears the message cache for the current user id,
                // then starts the move service with the step from getLogoutStep. That step is
                // evaluated when this message runs, not when it was posted.
                case 9:
                    MessageDispatcher.resumeAndNotify(getAppState(activity).getUserId());
                    MsgCache.clearAll(getAppState(activity).getUserId());
                    activity.startMoveService(getLogoutStepValue(activity));
                    break;
                // The message object must be a String. It becomes pendingPassword before
                // sendVerification(false, ...) writes a failed-login record, so that record
                // includes it. Afterwards, if the emailIntruder setting is on, the cookie sync
                // receives both the saved and the pending value.
                case 2: {
                    setPendingPassword(activity, (String) msg.obj);
                    doSendVerification(activity, false, getSavedPassword(activity), getVerifyType(activity));
                    if (getAppState(activity).getHelper().emailIntruder) {
                        CookieStore.syncCookie(activity, getSavedPassword(activity), getPendingPassword(activity));
                    }
                }
                break;
                // The message object must be the SurfaceHolder. The preview is bound both on the
                // camera directly and through AccountInfoUtil, and cameraReady takes the result of
                // the second call. An exception forces it to false. When no camera is open,
                // cameraReady keeps whatever value it had.
                case 65312:
                    Camera camera = AccountInfoUtil.camera;
                    if (camera != null) {
                        SurfaceHolder surfaceHolder = (SurfaceHolder) msg.obj;
                        try {
                            camera.setPreviewDisplay(surfaceHolder);
                            boolean previewResult = AccountInfoUtil.bindPreviewDisplay(surfaceHolder);
                            setCameraReady(activity, previewResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setCameraReady(activity, false);
                        }
                    }
                    Logger.info("MyAccountActivity", "open camera resulst " + isCameraReady(activity));
                    break;
            }
        }
    }

    /**
     * The static setters return the value they store, so callers can assign and use it in one
     * expression; the getters below just read the matching field.
     */
    public static boolean setCameraFailed(MyAccountActivity activity, boolean x) {
        activity.cameraFailed = x;
        return x;
    }

    public static AppState getAppState(MyAccountActivity activity) {
        return activity.appState;
    }

    public static CameraCallbacks getCameraHolder(MyAccountActivity activity) {
        return activity.cameraHolder;
    }

    public static boolean isCameraReady(MyAccountActivity activity) {
        return activity.cameraReady;
    }

    public static Handler getHandler(MyAccountActivity activity) {
        return activity.handler;
    }

    public static boolean isSdCardMounted(MyAccountActivity activity) {
        return activity.sdCardMounted;
    }

    public static String getPendingPassword(MyAccountActivity activity) {
        return activity.pendingPassword;
    }

    public static int getLogoutStepValue(MyAccountActivity activity) {
        return activity.getLogoutStep();
    }

    public static void doLogout(MyAccountActivity activity) {
        activity.performLogout();
    }

    public static LoadingDialog getProgressDialog(MyAccountActivity activity) {
        return activity.progressDialog;
    }

    public static int getAccountType(MyAccountActivity activity) {
        return activity.accountType;
    }

    public static int getWarningCount(MyAccountActivity activity) {
        return activity.warningCount;
    }

    public static String getVerifyType(MyAccountActivity activity) {
        return activity.verifyType;
    }

    public static String getSavedPassword(MyAccountActivity activity) {
        return activity.savedPassword;
    }

    public static UserProfile getUserProfile(MyAccountActivity activity) {
        return activity.userProfile;
    }

    public static Button getLogoutButton(MyAccountActivity activity) {
        return activity.logoutButton;
    }

    public static LoadingDialog getWaitDialog(MyAccountActivity activity) {
        return activity.waitDialog;
    }

    public static boolean isCameraFailed(MyAccountActivity activity) {
        return activity.cameraFailed;
    }

    /**
     * Created with the activity, registered in onResume through registerReceivers and unregistered
     * in onPause. The two calls must stay paired, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public BroadcastReceiver accountVerifyBroadcastReceiver = new AccountVerifyBroadcastReceiver(this);
    /**
     * Listens for a cancel and a verify action given as literal strings, plus the deactivation
     * action from BroadcastActions.
     */
    public final void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD");
        intentFilter.addAction("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
        intentFilter.addAction(BroadcastActions.actionBeDeactivated);
        // On Android 13 and later the flag overload is used; RECEIVER_NOT_EXPORTED keeps
        // broadcasts sent by other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(accountVerifyBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(accountVerifyBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Stops location updates before the activity is torn down; syncHelper always exists here
        // because onCreate creates it.
        syncHelper.stopLocation();
        super.onDestroy();
    }

    // Loads the avatar, phone number, email address, public id and name into the screen; runs on every resume
    public final void initAccountState() {
        // Reads the shared AppState singleton and the core-library instance every time, so onPause
        // and onResume can rely on jucore once this method has run.
        appState = AppState.getInstance();
        userProfile = appState.getAccount();
        accountType = appState.resolveUserType(appState.getCurrentUser(), this);
        settings = appState.getHelper();

        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(MyAccountActivity.this);
        }
        deactivated = userProfile.getDeactivated(this);
        Intent intent = getIntent();
        // Kept for the back button: when this screen was opened from the super-account alert
        // screen, going back starts MainActivity first.
        fromSource = intent.getStringExtra("from");

        hasSuperPassword = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);
        emailAddress = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);

        loadAvatar();

        String phoneNumber = userProfile.phone;

        // The phone text is only overwritten when a number exists, so an empty number leaves the
        // layout's default text in place.
        if (!DateTextUtil.isEmpty(phoneNumber)) {
            linkPhoneText.setText(phoneNumber);
        }
        long publicId = userProfile.publicUserId;
        // A public id of 0 counts as none; the id text keeps its layout default in that case.
        if (0 != publicId) {
            publicIdText.setText(getString(R.string.cysano_id, String.valueOf(publicId)));
        }

        String userName = userProfile.fullName;
        userNameText.setText(userName);

        // Three layouts follow. With no super password the alert row shows. With a super password
        // and an active session, the email row shows and its content depends on the email-bound
        // state. Otherwise both the email and the super-password rows are hidden.
        if (!hasSuperPassword) {//if the super password does not exist
            superPasswordModifyTipText.setVisibility(View.GONE);

            // Hidden first, but updateEmailVisibility at the end of this branch shows the row
            // again whenever a bound email address is stored.
            emailLayout.setVisibility(View.GONE);

            superPasswordAlertLayout.setVisibility(View.VISIBLE);
            superPasswordModifyTipText.setVisibility(View.GONE);
            superPasswordLayout.setVisibility(View.GONE);

            updateEmailVisibility();
        } else if (SessionState.isAccountActive()) {
            // With a super password but no bound email, the masked address is written first;
            // updateEmailVisibility then hides the row and divider if no address is stored.
            if (!SessionState.isEmailBound()) {
                superPasswordModifyTipText.setVisibility(View.VISIBLE);

                emailLayout.setVisibility(View.VISIBLE);

                superPasswordAlertLayout.setVisibility(View.GONE);

                emailText.setText(maskEmail(emailAddress));

                updateEmailVisibility();
            } else {
                emailLayout.setVisibility(View.VISIBLE);
                superPasswordLayout.setVisibility(View.GONE);

                // With a stored address the row's click listener is removed, so tapping it does
                // nothing. Without one, the arrow, the not-set text and the unbind icon appear,
                // and onClick opens the link-email guide for that state.
                if (!DateTextUtil.isEmpty(emailAddress)) {
                    emailLayout.setOnClickListener(null);
                    emailText.setText(maskEmail(emailAddress));
                    emailUnbindImage.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.my_account_login_arrow_imageview).setVisibility(View.VISIBLE);
                    emailText.setText(getResources().getString(R.string.Key_6542_not_set));
                    emailUnbindImage.setVisibility(View.VISIBLE);
                }

                // if user type is owner, then set "Link phone number" below Sign-In password
                if (accountType == 0) {
                    setProfileBelowPassword();
                }
            }
        } else {
            Logger.info("MyAccountActivity", "eppp or");
            emailLayout.setVisibility(View.GONE);
            superPasswordLayout.setVisibility(View.GONE);
        }
        // The button label follows the account type. Type 1 also loses the main-password and
        // sub-password rows.
        if (accountType == 0) {
            logoutButton.setText(getString(R.string.Key_5119_destroy_account));
            logoutTipText.setText(getString(R.string.Key_5120_destroy_account_note));
        } else if (accountType == 1) {
            mainPasswordLayout.setVisibility(View.GONE);
            createSubpasswordLayout.setVisibility(View.GONE);
            logoutButton.setText(getString(R.string.Key_5121_delete_decoy));
            logoutTipText.setText(getString(R.string.Key_5122_delete_decoy_note));
        } else if (accountType == 2) {
            logoutButton.setText(getString(R.string.Key_5121_delete_decoy));
            logoutTipText.setText(getString(R.string.Key_5122_delete_decoy_note));
        }
        // Checked after the type labels so the reactivation label wins; onClick sends a
        // deactivated account to openReactivate instead of the destroy flow.
        if (deactivated) {
            logoutButton.setText(R.string.friend_deactivated_activation);
        }

        // An unfinished super-password setup replaces the alert tip with the email-uncompleted
        // text. The reminder message is sent only once, because the stored prompted flag is saved
        // right after it is sent.
        isSettingSuperPassword = SettingDatabase.getBooleanSetting(SettingPrefs.isSettingSuperPasswordKey, this);
        emailVerifyPrompted = SettingDatabase.getBooleanSetting(SettingPrefs.sendSuperPasswordSettingUnfinishedMsgKey, this);
        if (isSettingSuperPassword) {
            superPasswordAlertLayout.setVisibility(View.VISIBLE);
            superPasswordTipText.setText(getText(R.string.Key_5254_email_uncompleted));
            superPasswordModifyTipText.setVisibility(View.GONE);
            if (!emailVerifyPrompted) {
                SecretaryReminder.sendMasterPasswordReminder(this);
                SettingDatabase.saveSetting(SettingPrefs.sendSuperPasswordSettingUnfinishedMsgKey, true, this);
            }
        } else {
            superPasswordTipText.setText(getString(R.string.Key_6542_not_set));
        }

        // Runs last and decides accountEmpty, which the logout button checks.
        loadUserData();
    }

    /**
     * Must run from onCreate before anything reads the view fields; initAccountState and onResume
     * use them without null checks.
     */
    public final void bindViews() {

        profileLayout = (RelativeLayout) findViewById(R.id.my_account_profile_relativelayout);

        userNameText = (TextView) findViewById(R.id.my_account_ueser_name_tv);
        publicIdText = (TextView) findViewById(R.id.my_account_kexin_id_tv);
        avatarImage = (ImageView) findViewById(R.id.my_profile_edit_add_photo_img);

        emailLayout = (RelativeLayout) findViewById(R.id.my_account_email_relativelayout);
        emailLayout.setOnClickListener(this);

        superPasswordLayout = (RelativeLayout) findViewById(R.id.my_account_super_password_relativelayout);
        superPasswordLayout.setOnClickListener(this);

        superPasswordAlertLayout = (RelativeLayout) findViewById(R.id.my_account_super_password_alert_rl);
        emailAlertLayout = (RelativeLayout) findViewById(R.id.my_account_email_alert_rl);

        superPasswordTipText = (TextView) findViewById(R.id.my_account_super_password_tip_tv);
        emailTipText = (TextView) findViewById(R.id.my_account_email_tip_tv);

        modifySuperPasswordLayout = (RelativeLayout) findViewById(R.id.my_account_modify_super_password_relativelayout);
        createSubpasswordLayout = (RelativeLayout) findViewById(R.id.my_account_create_subpassword_relativelayout);
        createSubpasswordLayout.setOnClickListener(this);
        modifySuperPasswordLayout.setOnClickListener(this);

        logoutButton = (Button) findViewById(R.id.setting_logout_button);
        logoutButton.setOnClickListener(this);
        mainPasswordLayout = (RelativeLayout) findViewById(R.id.my_account_main_password_rl);
        logoutTipText = (TextView) findViewById(R.id.my_account_logout_tip);
        superPasswordModifyTipText = (TextView) findViewById(R.id.my_account_super_password_modify_tip);
        emailText = (TextView) findViewById(R.id.my_account_email);
        dividerImage = (ImageView) findViewById(R.id.iv_line1);

        //camera
        cameraHolder = new CameraCallbacks();
        cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);
        // Checked once here; a later storage change is not seen until the activity is recreated.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdCardMounted = true;
        }

        //mobile number
        mobileLayout = (RelativeLayout) findViewById(R.id.my_profile_edit_mobile_layout);
        mobileLayout.setOnClickListener(this);
        linkPhoneText = (TextView) findViewById(R.id.my_profile_edit_link_text);

        emailUnbindImage = (ImageView) findViewById(R.id.my_account_login_email_unbind_iv);
    }

    // The account only counts as empty when it holds no albums, manifest files or active phone numbers
    public final void loadUserData() {
        int authorityId = appState.getUserId();
        appState.getGroupManager().size();
        // Caches this user's contacts as a side effect of every resume.
        ContactStore.cacheContacts(MyAccountActivity.this, authorityId);

        // Albums of types "1" and "4" are concatenated, so albumCount is their combined count.
        albumList = AlbumDataTableOperation.getAlbumDataListByAuthorityAndType(authorityId + "", "1", MyAccountActivity.this);
        albumList.addAll(AlbumDataTableOperation.getAlbumDataListByAuthorityAndType(authorityId + "", "4", MyAccountActivity.this));
        albumCount = albumList.size();

        // Counts files ending in .manifest in the user's folder under AppPaths.userRoot; any count
        // above zero makes the account non-empty.
        int fileNum = FileUtils.countFilesBySuffix(new File(AppPaths.userRoot + authorityId), ".manifest");
        // Clears this user's records on every resume.
        RecordDao.clearRecords(authorityId + "", MyAccountActivity.this);
        boolean hasPhoneNum = TelviVexTableOperation.hasActivePhoneNumber(authorityId + "");

        // Any one of the three is enough. For example, no albums and no manifest files but an
        // active phone number still makes accountEmpty false, and the logout button then shows
        // dialog 10.
        if (albumCount > 0 || fileNum > 0 || hasPhoneNum) {
            accountEmpty = false;
        }
    }

    /**
     * Shows the profile photo with rounded corners, or the default contact drawable when the
     * profile has no photo; the image view is made visible in both cases.
     */
    public final void loadAvatar() {
        avatarBitmap = userProfile.getPhotoBitmap();
        if (avatarBitmap != null) {
            avatarImage.setVisibility(View.VISIBLE);
            avatarImage.setImageBitmap(BitmapUtils.toRoundedCorners(avatarBitmap, 2000));
        } else {
            avatarImage.setVisibility(View.VISIBLE);
            avatarImage.setImageResource(R.drawable.contact_friend_bg);
        }
    }

    public static boolean setCameraReady(MyAccountActivity activity, boolean x) {
        activity.cameraReady = x;
        return x;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//super password setup
            if (null != data && resultCode == RESULT_OK) {
                String questionString = data.getStringExtra("question");
                DateTextUtil.isEmpty(questionString);
            }
        } else if (requestCode == 2) {//email linked, pass the result back
            // A successful email link is passed straight back to whoever started this activity,
            // and the activity closes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early when ClickGuard reports a fast click, so a double tap does not open two
        // screens or two dialogs.
        if (ClickGuard.isFastClick()) return;
        switch (v.getId()) {
            case R.id.my_account_profile_relativelayout:// profile
                Intent intent = new Intent();
                intent.setClass(MyAccountActivity.this, MyProfileEditActivity.class);
                intent.putExtra("fromMyAccount", true);
                startActivity(intent);
                break;
            case R.id.my_account_email_relativelayout:// link an email address
                // Acts only in the state where initAccountState shows the not-set arrow: a super
                // password exists, the email is bound, and no address is stored.
                if (hasSuperPassword && SessionState.isEmailBound()) {
                    if (DateTextUtil.isEmpty(emailAddress)) {
                        Intent intentBind = new Intent(MyAccountActivity.this, GuidePageLinkEmailActivity.class);
                        startActivityForResult(intentBind, 2);// open the binding email guide page
                    }
                }
                break;
            case R.id.my_account_super_password_relativelayout:// super password
                // With a finished super password, dialog 5 asks for the old one. During an
                // unfinished setup, the current user's label must equal the password stored when
                // setup began; on a match the confirm-email screen opens, otherwise dialog 4
                // shows. With no super password, dialog 6 shows when there is more than one group
                // entry and the user is not the owner; otherwise the setup alert opens.
                if (hasSuperPassword && !isSettingSuperPassword) {
                    showWarningDialog(5);
                } else if (isSettingSuperPassword) {
                    String passwordOnSettingSuperPassword = SettingDatabase.getSetting(SettingPrefs.passwordOnSettingSuperPasswordKey, MyAccountActivity.this);
                    if (appState.getCurrentUser().label.equals(passwordOnSettingSuperPassword)) {
                        Intent intentConfirmEmail = new Intent(MyAccountActivity.this, ConfirmEmailActivity.class);
                        startActivityForResult(intentConfirmEmail, 1);
                    } else {
                        showWarningDialog(4);
                    }
                } else {
                    int pwdTotal = appState.getGroupManager().size();//The number of user>1 and user is not the master account
                    if (pwdTotal > 1 && accountType != 0) {
                        showWarningDialog(6);
                    } else {
                        Intent intentPasswordAlert = new Intent(MyAccountActivity.this, SetSuperPasswordAlertActivity.class);
                        startActivityForResult(intentPasswordAlert, 1);
                    }
                }

                break;
            case R.id.my_account_modify_super_password_relativelayout:// modify master password
                Intent intentPasswordModify = new Intent();
                intentPasswordModify.setClass(MyAccountActivity.this, PasswordActivity.class);
                startActivity(intentPasswordModify);
                break;
            case R.id.my_account_create_subpassword_relativelayout:// Create a second password
                Intent intentSubPassword = new Intent();
                intentSubPassword.setClass(MyAccountActivity.this, NewPasswordActivity.class);
                startActivity(intentSubPassword);
                break;
            case R.id.setting_logout_button:// destroy the account or delete the decoy
                // Order matters: a deactivated account goes to reactivation first, and a non-empty
                // account stops at dialog 10 before any password is asked for.
                if (deactivated) {
                    openReactivate();
                    return;
                }
                if (!accountEmpty) {
                    showWarningDialog(10);
                    return;
                }


                // Both account-type branches select the same dialog: 1 when a super password
                // exists, 2 when it does not.
                if (accountType == 0) {
                    if (hasSuperPassword) {
                        showWarningDialog(1);
                    } else {
                        showWarningDialog(2);
                    }
                } else {
                    if (hasSuperPassword) {
                        showWarningDialog(1);
                    } else {
                        showWarningDialog(2);
                    }
                }

                break;
            case R.id.my_profile_edit_mobile_layout: // link or manage the phone number
                // With no phone number the setup screen opens with the linkPhone extra; otherwise
                // the number management screen opens.
                if (DateTextUtil.isEmpty(userProfile.phone)) {
                    Intent searchPwd = new Intent();
                    searchPwd.putExtra("linkPhone", "linkPhone");
                    searchPwd.setClass(MyAccountActivity.this, SetupActivity.class);
                    startActivity(searchPwd);
                } else {
                    Intent searchPwd = new Intent();
                    searchPwd.setClass(MyAccountActivity.this, ManageNumberActivity.class);
                    startActivity(searchPwd);
                }
                break;
            case R.id.my_account_back_btn:
                // Coming from the super-account alert screen, MainActivity is started before
                // finishing so the user lands on the main screen rather than on the alert.
                if (SetSuperAccountAlertActivity.TAG.equals(fromSource)) {
                    startActivity(new Intent(MyAccountActivity.this, MainActivity.class));// return to the main screen
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A single instance, so onResume can remove it and add it again without registering it twice.
     */
    private final SurfaceCallback surfaceCallback = new SurfaceCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, and syncHelper must exist before onDestroy or
        // sendVerification use it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_account);

        // start statistic
        ActivityTracker.setPagePrefix("ppnBuy_from_my_account");
        // Records that the account view has been opened.
        SettingDatabase.saveSetting(SettingPrefs.clickInAccountViewKey, true, this);

        bindViews();
        syncHelper = new LocationHelper();
        checkSuperPasswordAlert();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes both registrations made in onResume. jucore is set by initAccountState during
        // onResume, so it is non-null here.
        jucore.unRegistInstCallback();
        unregisterReceiver(accountVerifyBroadcastReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs first because it sets jucore and the view state that the rest of this method uses.
        initAccountState();

        // The vault and regular callback variants both receive this activity's handler, so results
        // from the core library reach MessageHandler.
        if (AppInstalledUtil.isVaultPackage(MyAccountActivity.this)) {
            MyVaultClientInstCallback myClientInstCallback = new MyVaultClientInstCallback(this);
            myClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myClientInstCallback);
        }
        else {
            MyClientInstCallback myClientInstCallback = new MyClientInstCallback(this);
            myClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myClientInstCallback);
        }

        // Hides the phone row when either package check matches.
        if (AppInstalledUtil.isSentryPackage(MyAccountActivity.this) ||
                AppInstalledUtil.isSafetexPackage(this)) {
            mobileLayout.setVisibility(View.GONE);
        }


        registerReceivers();
        // A one-shot flag on the shared AppState: it is cleared straight away, then the
        // confirm-email screen opens if a setup is unfinished, or the setup alert opens otherwise.
        if (AppState.getInstance().isDebug) {
            appState.isDebug = false;
            isSettingSuperPassword = SettingDatabase.getBooleanSetting(SettingPrefs.isSettingSuperPasswordKey, this);
            if (isSettingSuperPassword) {
                Intent i = new Intent(MyAccountActivity.this, ConfirmEmailActivity.class);
                startActivityForResult(i, 1);
            } else {
                startActivity(new Intent(MyAccountActivity.this, SetSuperPasswordAlertActivity.class));
            }
        }

        // The camera preview is set up only when storage is mounted, a camera is available and the
        // camera permission is not denied. Removing the callback before adding it keeps repeated
        // resumes from stacking registrations. The push-buffers type is ignored by Android 3.0 and
        // later.
        if (sdCardMounted && AccountInfoUtil.isCameraAvailable() && !PermissionHelper.isPermissionDenied(this, Manifest.permission.CAMERA)) {
            SurfaceHolder holder = cameraPreview.getHolder();
            holder.removeCallback(surfaceCallback);
            holder.addCallback(surfaceCallback);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Drives the camera from the preview surface's lifecycle; surfaceChanged needs no action.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Readiness is cleared before opening, and becomes true only once message 65312
            // reports that the preview display is bound.
            setCameraReady(MyAccountActivity.this, false);
            Logger.info("MyAccountActivity", "surfaceCallback====");
            AccountInfoUtil.openCamera(holder, getHandler(MyAccountActivity.this), isSdCardMounted(MyAccountActivity.this));
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Nothing to release when the preview never bound and no camera is open.
            if (!isCameraReady(MyAccountActivity.this) && AccountInfoUtil.camera == null) {
                return;
            }

            Logger.info(Camera.class.getSimpleName(), "camera----------------surfaceDestroyed");

            // The callback removes itself, which is why onResume adds it again on the next resume.
            holder.removeCallback(this);
            AccountInfoUtil.closeCamera();
            setCameraReady(MyAccountActivity.this, false);
        }
    }

    /**
     * Opens the first-login screen with ReActive set to true.
     */
    public final void openReactivate() {
        Intent intentFirstLogin = new Intent(MyAccountActivity.this, FirstLoginActivity.class);
        intentFirstLogin.putExtra("ReActive", true);
        startActivity(intentFirstLogin);
    }

    /**
     * Clears both flags and posts msgStartMove (9) before creating the new progress dialog. When
     * called on the main thread, the message runs afterwards, so startMoveService finds this
     * dialog and shows it instead of making another. With both flags false, the service gets step
     * 0 unless something sets them before the message runs.
     */
    public void showLogoutProgress() {
        loginRequested = false;
        logoutRequested = false;
        Message msg = handler.obtainMessage();
        msg.what = msgStartMove;
        handler.sendMessage(msg);

        progressDialog = new LoadingDialog(MyAccountActivity.this);
        progressDialog.setCancelable(false);
    }


    /**
     * Runs on handler message 8 and expects progressDialog to exist, since startMoveService
     * created or showed it earlier.
     */
    public final void performLogout() {
        progressDialog.dismiss();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification with id 0 and then stops the core service.
        notificationManager.cancel(0);

        Intent intent = new Intent();
        intent.setClass(MyAccountActivity.this, CMCoreService.class);
        stopService(intent);

        Intent nextIntent;
        // Read before any data is cleaned. With more than one group entry, only part of the data
        // is cleared and sign-in opens. Otherwise the session folder is deleted, all data is
        // cleared, the client disconnects and the welcome screen opens.
        int objectUserNum = appState.getGroupManager().size();
        appState.isInitialized = false;
        // Finishes every tracked activity first, so only the newly started screen remains.
        ActivityStack.getInstance().finishAll();


        if (objectUserNum > 1) {
            appState.cleanAllData(false);
            nextIntent = new Intent(MyAccountActivity.this, SignInActivity.class);
        } else {
            FileUtils.deleteRecursively(AppPaths.sessionRoot);
            appState.cleanAllData(true);
            Crashlytics.log("MyAccountActivity Disconnect");
            Jucore.getInstance().getClientInstance().Disconnect();
            nextIntent = new Intent(MyAccountActivity.this, WelcomeActivity.class);
        }


        startActivity(nextIntent);
    }


    /* Combines the login and logout flags into the move type passed to the service:
     * 0: neither, 1: logout only, 2: login only, 3: both */
    public final int getLogoutStep() {
        if (loginRequested && logoutRequested) {
            return 3;
        } else if (loginRequested) {
            return 2;
        } else if (logoutRequested) {
            return 1;
        }
        return 0;
    }

    public String maskEmail(String email) {
        String maskEmail = "*";
        if (DateTextUtil.isEmpty(email)) {
            return null;
        } else {
            if (!email.contains("@")) {
                return null;
            } else {
                int index = email.indexOf("@");
                double mid = Math.ceil(index / 2.0);
                for (int i = 0; i < mid - 1; i++) {
                    maskEmail = maskEmail + "*";
                }
                return email.substring(0, (int) Math.floor(index / 2.0)) + maskEmail + email.substring(index);
            }
        }
    }


    /**
     * The row and its divider are shown or hidden together, and the masked address is written only
     * when an address is stored.
     */
    public final void updateEmailVisibility() {
        if (!DateTextUtil.isEmpty(emailAddress)) {
            emailLayout.setVisibility(View.VISIBLE);
            dividerImage.setVisibility(View.VISIBLE);
            emailText.setText(maskEmail(emailAddress));
        } else {
            emailLayout.setVisibility(View.GONE);
            dividerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it can be called after any check.
     */
    public final void dismissWaitDialog() {

        if (null != waitDialog && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }


    /**
     * Replaces the mobile row's layout params entirely: full width, the space_46 height, placed
     * below the main-password row. Any rules or margins set in the layout are dropped.
     */
    public final void setProfileBelowPassword() {
        final int profileLayoutHeight = getResources().getDimensionPixelSize(R.dimen.space_46);
        RelativeLayout.LayoutParams profileLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, profileLayoutHeight);
        profileLayoutParams.addRule(RelativeLayout.BELOW, R.id.my_account_main_password_rl);
        mobileLayout.setLayoutParams(profileLayoutParams);
    }


    public static int setWarningCount(MyAccountActivity activity, int x) {
        activity.warningCount = x;
        return x;
    }

    public static int setWaitMinutes(MyAccountActivity activity, int x) {
        activity.waitMinutes = x;
        return x;
    }

    /**
     * Both lookups must succeed: a profile record for the typed text, and a password hash for the
     * text against the current user's label. Anything else counts as a wrong attempt. On a match
     * the failure counter is reset, then the owner (type 0) goes to DestroyAccountActivity and
     * other types get delete-confirm dialog 3. The wait dialog is dismissed on every path.
     */
    public final void checkSuperPassword(String passwordText) {
        AccountLookup accountLookup = new AccountLookup();
        ProfileRecord profileRecord = accountLookup.findAccountByName(passwordText);
        ProfileRecord currentUser = appState.getCurrentUser();
        AccountLookup hashLookup = new AccountLookup();
        String labelString = hashLookup.lookupPasswordHash(passwordText, currentUser.label);
        if (null != profileRecord && null != labelString) {
            int recordType = appState.resolveUserType(profileRecord, this);
            if (recordType == 0) {
                if (labelString.equals(currentUser.label))
                {
                    SettingDatabase.saveSetting("deactivewrongLoginTime", 0, MyAccountActivity.this);
                    Intent destoryActivity = new Intent();
                    destoryActivity.setClass(MyAccountActivity.this, DestroyAccountActivity.class);
                    startActivity(destoryActivity);
                } else {
                    recordWrongLogin(passwordText);
                }
            } else {
                if (labelString.equals(currentUser.label))
                {
                    SettingDatabase.saveSetting("deactivewrongLoginTime", 0, MyAccountActivity.this);
                    showWarningDialog(3);
                } else {
                    recordWrongLogin(passwordText);
                }
            }
        } else {
            recordWrongLogin(passwordText);
        }
        dismissWaitDialog();
    }

    /**
     * True whenever the hash lookup for the typed text and the current user's label returns a
     * value.
     */
    public boolean matchesPassword(String passwordText) {
        ProfileRecord currentUser = AppState.getInstance().getCurrentUser();
        AccountLookup accountLookup = new AccountLookup();
        String labelString = accountLookup.lookupPasswordHash(passwordText, currentUser.label);
        if (null != labelString) {
            return true;
        } else {
            return false;
        }

    }

    public static String setPendingPassword(MyAccountActivity activity, String string) {
        activity.pendingPassword = string;
        return string;
    }

    public static String setVerifyType(MyAccountActivity activity, String string) {
        activity.verifyType = string;
        return string;
    }

    public static String setSavedPassword(MyAccountActivity activity, String string) {
        activity.savedPassword = string;
        return string;
    }

    public static boolean setDeactivated(MyAccountActivity activity, boolean x) {
        activity.deactivated = x;
        return x;
    }

    /**
     * Static bridge so outside code such as MessageHandler can reach the instance method.
     */
    public static void doSendVerification(MyAccountActivity activity, boolean fromAccount, String blur, String evidence) {
        activity.sendVerification(fromAccount, blur, evidence);
    }

    public void showWarningDialog(int type) {
        // Returns when finishing so no dialog is attached to a window that is going away, which
        // would throw a BadTokenException.
        if (isFinishing()) {
            return;
        }

        // The default link text. Only case warningTwoCode swaps in the rewrite variant. The
        // msgStartMove case chooses the rewrite text directly instead, so there messageId is
        // always the default.
        int messageId = R.string.Key_5104_master_password_login_box_warning_2_link;

        switch (type) {
            case 0:
                CustomDialog netDialog = new CustomDialog(this);
                netDialog.setTitle(R.string.net_error_title);
                netDialog.showMessageResource(R.string.net_error);
                netDialog.showSingleButton(R.string.ok, null);

                netDialog.show();

                break;
            // Master-password entry that cannot be cancelled. Tapping the message area starts the
            // reset flow, and Yes hands the typed text to the submit listener.
            case 1:
                CustomDialog confirmDialog = new CustomDialog(this);
                if(SessionState.useRewriteText()){
                    confirmDialog.setSpannedTitle(Html.fromHtml(getString(R.string.rewrite_Key_5107_master_password_login_box_title)));
                    confirmDialog.showLinkMessage(getString(R.string.rewrite_Key_5216_forget_master_password));
                }else{
                    confirmDialog.setSpannedTitle(Html.fromHtml(getString(R.string.Key_5107_master_password_login_box_title)));
                    confirmDialog.showLinkMessage(getString(R.string.Key_5216_forget_master_password));
                }

                EditText verifyPasswordEdit = confirmDialog.showPasswordEdit();
                confirmDialog.messageLayout.setOnClickListener(new AccountDialogResetListener(this, confirmDialog));

                confirmDialog.setCancelable(false);
                confirmDialog.setPositiveButton(R.string.yes, new AccountPasswordSubmitListener(this, verifyPasswordEdit, confirmDialog));
                confirmDialog.setNegativeButton(R.string.no, new AccountDialogCancelListener(this, confirmDialog));
                confirmDialog.show();

                break;
            // Login-password entry. The positive button starts disabled, and the
            // PasswordTextWatcher on the field receives the dialog so it can change that as text
            // is typed.
            case 2:
                CustomDialog verifyDialog = new CustomDialog(this);
                verifyDialog.setTitle(R.string.Key_5173_login_password_box_title);
                EditText oldPasswordEdit = verifyDialog.showPasswordEdit();
                oldPasswordEdit.addTextChangedListener(new PasswordTextWatcher(this, verifyDialog));
                verifyDialog.setCancelable(false);
                verifyDialog.setPositiveEnabled(false);

                verifyDialog.setPositiveButton(R.string.yes, new AccountLocalPasswordListener(this, oldPasswordEdit, verifyDialog));
                verifyDialog.setNegativeButton(R.string.no, new AccountDialogDismissListener(this, verifyDialog));
                verifyDialog.show();

                break;
            case 3:
                CustomDialog deleteDialog = new CustomDialog(this);
                deleteDialog.setTitle(R.string.Key_5177_delete_decoy_confirm_title);
                deleteDialog.showMessageResource(R.string.Key_5178_delete_decoy_confirm_warning);
                deleteDialog.showSingleButton(R.string.pwd_confirm, new AccountDialogConfirmListener(this, deleteDialog));
                deleteDialog.show();
                break;
            // Asks for the old master password. Tapping the message area starts the super-password
            // reset, and OK passes the field to the old-password check.
            case 5:
                CustomDialog passwordDialog = new CustomDialog(this);

                EditText passwordEdit = passwordDialog.showPasswordEdit();
                if(SessionState.useRewriteText()){
                    passwordDialog.setSpannedTitle(Html.fromHtml(getString(R.string.rewrite_Key_5107_master_password_login_box_title)));
                    passwordDialog.showLinkMessage(getString(R.string.rewrite_Key_5216_forget_master_password));
                    passwordEdit.setHint(getResources().getString(R.string.rewrite_Key_6103_old_master_password));
                }else{
                    passwordDialog.setSpannedTitle(Html.fromHtml(getString(R.string.Key_5107_master_password_login_box_title)));
                    passwordDialog.showLinkMessage(getString(R.string.Key_5216_forget_master_password));
                    passwordEdit.setHint(getResources().getString(R.string.Key_6103_old_master_password));
                }

                passwordEdit.setHintTextColor(getResources().getColor(R.color.contact_text_color_light_gray));
                passwordEdit.setTextSize(15);
                passwordDialog.messageLayout.setOnClickListener(new ResetSuperPasswordClick(this, passwordDialog));
                passwordDialog.setCancelable(false);
                passwordDialog.setPositiveButton(R.string.ok, new OldPasswordCheckClick(this, passwordEdit, passwordDialog));
                passwordDialog.setNegativeButton(R.string.cancel, new DismissDialogClick(this, passwordDialog));
                passwordDialog.setCancelable(false);
                passwordDialog.show();
                break;
            // Shown instead of any password prompt when loadUserData found albums, manifest files
            // or a phone number.
            case 10:
                CustomDialog can_not_dea_pwd = new CustomDialog(this);
                can_not_dea_pwd.setTitle(R.string.Key_6094_deactivate_last_1);
                can_not_dea_pwd.showMessageResource(R.string.Key_6095_deactivate_last_2);
                can_not_dea_pwd.showSingleButton(R.string.password_confirm, null);
                can_not_dea_pwd.show();
                break;
            // Shown when the current password differs from the one stored at the start of an
            // unfinished setup; OK goes on to the confirm-email listener.
            case 4:
                CustomDialog passwordCurrentDialog = new CustomDialog(this);
                passwordCurrentDialog.setTitle(R.string.Key_5166_tips);
                passwordCurrentDialog.showMessageResource(R.string.Key_5255_different_password);
                passwordCurrentDialog.setPositiveButton(R.string.ok, new ConfirmEmailClickListener(this));
                passwordCurrentDialog.show();
                break;
            case 6:
                CustomDialog settingDialog = new CustomDialog(this);
                settingDialog.setTitle(R.string.attention);
                settingDialog.showMessageResource(R.string.Key_5265_choose_password);
                settingDialog.setNegativeButton(R.string.cancel, null);
                settingDialog.setPositiveButton(R.string.setup_continue, new SetSuperPasswordAlertClick(this));
                settingDialog.show();
                break;
            // Both failure warnings put warningCount into their message, so it must be set before
            // the dialog is requested.
            case warningOneCode://login failed once
                CustomDialog failOneDialog = new CustomDialog(this);
                if(SessionState.useRewriteText()){
                    failOneDialog.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
                    failOneDialog.showMessage(getString(R.string.rewrite_Key_5102_master_password_login_box_warning_1_content,
                            warningCount + ""));
                }else{
                    failOneDialog.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
                    failOneDialog.showMessage(getString(R.string.Key_5102_master_password_login_box_warning_1_content,
                            warningCount + ""));
                }

                failOneDialog.showSingleButton(R.string.ok, null);
                failOneDialog.show();

                break;
            case warningTwoCode://Failed to log in twice
                CustomDialog failTwoDialog = new CustomDialog(this);
                if(SessionState.useRewriteText()){
                    failTwoDialog.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
                    failTwoDialog.showMessage(getString(R.string.rewrite_Key_5103_master_password_login_box_warning_2_content,
                            warningCount + ""));
                    messageId =R.string.rewrite_Key_5104_master_password_login_box_warning_2_link;
                }else{
                    failTwoDialog.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
                    failTwoDialog.showMessage(getString(R.string.Key_5103_master_password_login_box_warning_2_content,
                            warningCount + ""));
                }

                failTwoDialog.setPositiveButton(messageId, new ResetSuperPasswordFirstClick(this));
                failTwoDialog.setNegativeButton(R.string.cancel, null);
                failTwoDialog.show();
                break;
            // The lockout notice shows waitMinutes, and its positive button opens the
            // super-password reset.
            case msgStartMove:
                CustomDialog failThreeDialog = new CustomDialog(this);
                failThreeDialog.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);
                failThreeDialog.showMessage(getString(R.string.Key_5106_master_password_login_box_warning_3_content,
                        waitMinutes + ""));


                if(SessionState.useRewriteText()){
                    failThreeDialog.setPositiveButton(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link, new OpenResetSuperPasswordListener(this));
                }else{
                    failThreeDialog.setPositiveButton(messageId, new OpenResetSuperPasswordListener(this));
                }

                failThreeDialog.setNegativeButton(R.string.cancel, null);
                failThreeDialog.show();

                break;
            default:
                break;
        }
    }

    /**
     * Increments the stored failure counter and records a failed attempt through verifyPassword
     * with type "super". For counts 1 to 4 it shows 5 minus the count as remaining tries: the
     * first failure shows 4. The fifth failure saves the current time as the lock time and shows
     * the login-failed dialog.
     */
    public final void recordWrongLogin(String textString) {
        int deactiveWriongLoginTimes = SettingDatabase.getIntSetting("deactivewrongLoginTime", MyAccountActivity.this);
        deactiveWriongLoginTimes++;
        SettingDatabase.saveSetting("deactivewrongLoginTime", deactiveWriongLoginTimes, MyAccountActivity.this);

        verifyType = "super";
        verifyPassword(savedPassword, verifyType);

        if (deactiveWriongLoginTimes <= 4) {
            CustomDialog warningDialog = new CustomDialog(this);
            warningDialog.setTitle(R.string.Key_5207_login_page_warning_1_title);
            warningDialog.showMessage(getString(R.string.Key_5208_login_page_warning_1_content,
                    (5 - deactiveWriongLoginTimes) + ""));
            warningDialog.showSingleButton(R.string.ok, new NoOpAccountClickListener(this));
            warningDialog.show();
        } else if (deactiveWriongLoginTimes > 4) {
            long lockTime = System.currentTimeMillis();
            SettingDatabase.saveSetting(SettingPrefs.lockTimeKey, lockTime, MyAccountActivity.this);
            AccountDialogs.showLoginFailedDialog(MyAccountActivity.this, hasSuperPassword, "MyAccountActivity");
        }
    }

    /**
     * In an email-bound session with no stored address, empty input does nothing. Five or more
     * failures lock checks for one hour from the saved lock time. For example, a retry 30 minutes
     * later gives 0.5 hours and still shows the failed dialog, while one 61 minutes later gives
     * about 1.02, resets the counter and checks the password. Otherwise the email is hashed once
     * and the password twice for userTitle and three times for the account verification call.
     */
    public void verifySuperPassword(String passwordText) {
        if (SessionState.isEmailBound() && DateTextUtil.isEmpty(emailAddress)) {
            if (!DateTextUtil.isEmpty(passwordText)) {
                int deactiveWriongLoginTimes = SettingDatabase.getIntSetting("deactivewrongLoginTime", MyAccountActivity.this);
                if (deactiveWriongLoginTimes > 4) {
                    long curTime = System.currentTimeMillis();
                    long lockTime = SettingDatabase.getLongSetting(SettingPrefs.lockTimeKey, MyAccountActivity.this);
                    double errorTime = (curTime - lockTime) * 1.0 / 3600000;
                    if (errorTime > 1) {
                        SettingDatabase.saveSetting("deactivewrongLoginTime", 0, MyAccountActivity.this);
                        checkSuperPassword(passwordText);
                    } else {

                        AccountDialogs.showLoginFailedDialog(MyAccountActivity.this, hasSuperPassword, "MyAccountActivity");
                    }
                } else {
                    checkSuperPassword(passwordText);
                }
            }
        } else {
            String loginNameMD5 = clientInstance.MD5Digest(emailAddress);
            String passwordMD5 = clientInstance.MD5Digest(clientInstance.MD5Digest(passwordText));
            String dataPassword = clientInstance.MD5Digest(clientInstance.MD5Digest(clientInstance.MD5Digest(passwordText)));
            appState.userTitle = passwordMD5;
            appState.host = passwordText;
            clientInstance.VeryfyEmailAccount(0L, 10, loginNameMD5, dataPassword, 0L);
        }

    }

    /**
     * Creates the progress dialog only when none exists, then shows it. The handler is published
     * through AccountReset.uiHandler before the service starts with the move step and a
     * service_access value of 2.
     */
    public void startMoveService(int moveStep) {
        if (null == progressDialog) {

            progressDialog = new LoadingDialog(MyAccountActivity.this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        AccountReset.uiHandler = handler;
        Intent serviceIntent = new Intent(MyAccountActivity.this, CMCoreService.class);
        serviceIntent.putExtra("moveType", moveStep);
        serviceIntent.putExtra("service_access", 2);

        startService(serviceIntent);
    }

    /**
     * Cancels any pending location request first. On success it builds usage stats with the
     * current time as token and zero counters, falling back to a login count of 1 when no current
     * user exists, saves a success row and requests location for that row id. On failure it saves
     * a failed-login row from the arguments and pendingPassword and requests location for it.
     */
    public final void sendVerification(boolean flag, String woeid, String country) {
        syncHelper.cancelLocation();
        if (flag) {
            UsageStats stats = new UsageStats();
            String token = DateFormats.nowDateTime();
            stats.deviceToken = token;
            stats.messageSendNum = 0;
            stats.photoSendNum = 0;
            stats.phoneCallTime = 0;
            stats.userName = pendingPassword;
            if (null != appState.getCurrentUser()) {
                stats.loginCount = appState.getCurrentUser().kind;
            } else {
                stats.loginCount = 1;
                Logger.error("MyAccountActivity", "Can't get userInfo");
            }
            stats.callCount = appState.getUserId();
            long insertId = SuccessLoginTable.saveSuccessLogin(stats, MyAccountActivity.this);
            syncHelper.requestLocation(insertId, true, ChannelUtils.getChannel(getApplicationContext()),
                    ChannelUtils.getCountryCode(getApplicationContext()), this);
            // Set only after the row is saved, because the row's insert id becomes the session
            // start stored on AppState.
            stats.sessionStart = insertId;
            appState.setNetworkHandler(stats);
            Logger.info("MyAccountActivity", "CurrentAuthorityId = " + stats.callCount);
        } else {
            LocationInfo info = new LocationInfo();
            info.city = DateFormats.nowDateTime();
            info.address = woeid;
            info.country = pendingPassword;
            info.name = country;
            long insertId = FailedLoginTable.saveFailedLogin(info, MyAccountActivity.this);
            syncHelper.requestLocation(insertId, false,
                    ChannelUtils.getChannel(getApplicationContext()),
                    ChannelUtils.getCountryCode(getApplicationContext()), this);
        }
    }

    /**
     * With photoIntruder on, storage mounted and the camera available and ready, a picture is
     * taken. If requestPermission returns false the method stops, leaving the rest to the callback
     * listener. In every other case a failed attempt is recorded, plus a cookie sync with the
     * saved value when emailIntruder is on.
     */
    public void verifyPassword(String woeid, String password) {
        if (settings.photoIntruder && sdCardMounted && AccountInfoUtil.isCameraAvailable() && cameraReady) {
            if (!requestPermission("MyAccountActivityFailedLogin", "camera", true, new String[] {Manifest.permission.CAMERA}, new AccountDialogCallbackListener(this))) {
                return;
            }
            AccountInfoUtil.takePicture(cameraHolder.pictureCallback, cameraHolder.shutterCallback);
        } else {
            sendVerification(false, woeid, password);
            if (settings.emailIntruder) {// Common users when email notification intruder
                CookieStore.syncCookie(this, savedPassword, null);
            }
        }
    }

    /**
     * Called once from onCreate; when AlertHelper asks for it, the super-password alert opens with
     * its close button shown.
     */
    public final void checkSuperPasswordAlert() {
        if (AlertHelper.shouldShowSuperPasswordAlert(this)) {
            Intent intent = new Intent(this, SetSuperPasswordAlertActivity.class);
            intent.putExtra("showCloseBtn", true);
            startActivity(intent);
        }
    }

}
