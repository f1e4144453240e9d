/*
 * Settings screen for the pattern lock. Here the user turns the lock on or off, changes it, and
 * picks with seven check boxes which vault areas it guards; the same screen can also remove a
 * linked Dropbox account. Each step opens a child activity with startActivityForResult, and
 * onActivityResult sorts the answers by the REQUEST_ codes. Turning the lock on ends in
 * encryptMasterPassword, which stores the pattern and the area flags. When a super password
 * exists, the actions first pass a password dialog. Its listener classes work on this activity's
 * state through the static accessors at the end. verifyPassword sends a digest through the client
 * instance whose callback carries the handler.
 */
package ws.cysano.im.ui.graphical_psw;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.Toast;

import app.core.AppState;
import app.core.session.SessionState;
import app.settings.SecuritySettings;
import app.perm.PermissionHelper;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.chat.emoticon.NetworkErrorHelper;
import app.dropbox.transfer.DownloadHelper;
import app.ui.graphicalpsw.DialogDismissListener;
import app.ui.graphicalpsw.LinkEmailClickListener;
import app.ui.graphicalpsw.LockCheckedChangeListener;
import app.ui.graphicalpsw.ResetPasswordFirstClickListener;
import app.ui.graphicalpsw.SetLockCallback;
import app.ui.graphicalpsw.SetLockConfirmListener;
import app.ui.graphicalpsw.SetLockHandler;
import app.ui.graphicalpsw.SetLockReceiver;
import app.ui.graphicalpsw.SetSuperPasswordAlertClickListener;
import app.ui.graphicalpsw.SetupAccountClickListener;
import app.ui.lock.dotlock.DotLockUtils;
import app.ui.lock.dotlock.DotLockUtils.DotLockState;
import app.util.AccountInfoUtil;
import app.util.CameraCallbacks;
import app.util.ClickGuard;
import app.util.CookieStore;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.LoadingDialog;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.contacts.EditHiddenContactsPopActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class SetLockActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout turnOnLayout;
    public RelativeLayout changeLayout;
    public RelativeLayout removeDropboxLayout;
    public CMCheckBox photoCheckBox;
    public CMCheckBox videoCheckBox;
    public CMCheckBox notepadCheckBox;
    public CMCheckBox docCheckBox;
    public CMCheckBox pwCheckBox;
    public CMCheckBox recCheckBox;
    public CMCheckBox appLockCheckBox;
    public Button backButton;
    /**
     * True once the stored settings have a non-empty fifth entry, or after encryptMasterPassword.
     * It decides whether a tap on the turn-on row starts turning the lock off or setting it up.
     */
    public boolean lockEnabled = false;
    /**
     * The REQUEST_ codes tell onActivityResult which child activity answered. showVerifyDialog
     * also uses REQUEST_VERIFY_LOGIN and REQUEST_RECOVER_ACCOUNT to pick which dialog to build.
     */
    public final int REQUEST_SET_DOT_LOCK = 1;
    public final int REQUEST_TURN_OFF = 2;
    public final int REQUEST_DRAW_DOT_LOCK = 3;
    public final int REQUEST_CREATE_DOT_LOCK = 4;
    public final int REQUEST_VERIFY_LOGIN = 5;
    /**
     * verifyPassword sets this to true before the verification request goes out. Other classes
     * read and reset it through isAwaitingVerify and setAwaitingVerify.
     */
    public boolean awaitingVerify = false;
    public final int REQUEST_CHANGE_LOCK = 7;
    public final int REQUEST_CHECK_PWD = 8;
    public final int REQUEST_RECOVER_PWD = 9;
    public final int REQUEST_RECOVER_ACCOUNT = 10;
    public SurfaceView cameraPreview;
    public MyClientInstCallback clientInstCallback;
    public IClientInstance clientInstance;
    public Jucore jucore;
    public String accountEmail;
    public boolean cameraAvailable;
    /**
     * Must be true for handleLoginFail to take a photo. The surface callback sets it to false on
     * create and on destroy; only setSurfaceReady sets it to true.
     */
    public boolean surfaceReady = false;
    public ImageView coverImage;
    /**
     * Read again in every onResume, because the child screens opened from here can set the super
     * password.
     */
    public boolean masterPasswordSet;
    public CameraCallbacks cameraParams;
    /**
     * Set to true when the change row opens the password dialog, so later code can tell a change
     * from a first setup.
     */
    public boolean changingLock = false;
    public int lastFailCount;
    public int verifyErrorCode;
    public String verifyMessage;
    /**
     * Sent with the failed-login notice in handleLoginFail.
     */
    public String dotLockValue;
    public AppState userSettings;
    public SecuritySettings loginFlags;
    public LoadingDialog dialog;
    /**
     * Passed to the client callback and to the camera opener, so their results arrive on this
     * activity's thread.
     */
    public Handler handler = new SetLockHandler(this);
    public DotLockState lockSettings = new DotLockState();
    public CMCheckBox.OnCheckedChangeListener checkedChangeListener = new LockCheckedChangeListener(this);
    public String pendingDotLockValue = null;
    /**
     * Holds the pattern returned under REQUEST_SET_DOT_LOCK until encryptMasterPassword stores it
     * and sets it back to null. enableLock uses a non-empty value as its sign that a pattern is
     * waiting.
     */
    public String newDotLockValue = null;
    public BroadcastReceiver pinReceiver = new SetLockReceiver(this);
    /**
     * A single instance, so the remove-then-add in onResume can find and drop the earlier
     * registration.
     */
    private final CameraSurfaceCallback cameraSurfaceCallback = new CameraSurfaceCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vault_setting_layout);

        // initViews must run first, because initData sets the check boxes and rows that it finds.
        // initData must also run before onResume, which uses the callback object that initData
        // creates.
        initViews();
        initData();
        // Paired with unregisterReceiver in onDestroy.
        initReceiver();

        // onActivityResult ignores any result that comes back under request code 255.
        DotLockUtils.checkDotLock(this, 255, 15);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Together with the registration in onResume, this keeps the client callback active only
        // while the screen is in front.
        Jucore.getInstance().unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        masterPasswordSet = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);
        clientInstCallback.registHandler(handler);
        Jucore.getInstance().registInstCallback(clientInstCallback);

        // The camera surface is prepared only when storage is mounted, the device reports a camera
        // and camera permission has not been denied.
        if (cameraAvailable && AccountInfoUtil.isCameraSupported()
                && !PermissionHelper.isPermissionDenied(this, Manifest.permission.CAMERA)) {
            SurfaceHolder surfaceHolder = cameraPreview.getHolder();
            // Removing before adding means repeated resumes leave one registration, not several.
            surfaceHolder.removeCallback(cameraSurfaceCallback);
            surfaceHolder.addCallback(cameraSurfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(pinReceiver);
        // The dialog is set to null after dismissing, so a later check of this field sees no open
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 255 is the request code given to DotLockUtils.checkDotLock in onCreate.
        if (requestCode == 255) {
            return;
        }
        switch (requestCode) {
            // TurnOffGraphicalPswActivity returns RESULT_OK only after a correctly drawn pattern.
            case REQUEST_TURN_OFF:
                if (resultCode == Activity.RESULT_OK) {
                    turnOffGraphicalPsw();
                }
                break;
            // Cases when the pattern is correct: with "forget" set, the lock is turned off whether
            // or not a super password exists. Without a super password and without "forget",
            // SecurityQuestionActivity opens, and its answer comes back as REQUEST_SET_DOT_LOCK.
            // With a super password and without "forget", nothing happens.
            case REQUEST_DRAW_DOT_LOCK:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        boolean isRight = data.getBooleanExtra("input_correct", false);
                        boolean forget = data.getBooleanExtra("forget", false);
                        if (isRight) {
                            if (!masterPasswordSet) {
                                if (forget) {
                                    turnOffGraphicalPsw();
                                } else {
                                    Intent showSecQuestionIntent = new Intent(this, SecurityQuestionActivity.class);
                                    startActivityForResult(showSecQuestionIntent, REQUEST_SET_DOT_LOCK);
                                }
                            } else {
                                if (forget) {
                                    turnOffGraphicalPsw();
                                }
                            }
                        }
                    }
                }
                break;
            case REQUEST_SET_DOT_LOCK:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String value = data.getStringExtra("dot_lock_value");
                        // An empty or missing pattern returns at once, and the stored lock stays
                        // as it was.
                        if (DateTextUtil.isEmpty(value)) {
                            return;
                        }
                        newDotLockValue = value;
                        encryptMasterPassword();
                    }
                }
                break;
            // The answer from EditHiddenContactsPopActivity, which the Dropbox row opens with type
            // 3. Only RESULT_OK removes the account and hides the row.
            case REQUEST_VERIFY_LOGIN:
                if (resultCode == RESULT_OK) {
                    DownloadHelper.removeDropboxAccount(SetLockActivity.this);
                    removeDropboxLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again at each start, because the email can be linked on other screens in the
        // meantime.
        accountEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly in a row are dropped, so one action cannot open two child
        // screens.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_button:
                this.finish();
                break;
            case R.id.remove_dropbox_layout:
                Intent hiddenContactsIntent = new Intent(this, EditHiddenContactsPopActivity.class);
                hiddenContactsIntent.putExtra("type", 3);
                startActivityForResult(hiddenContactsIntent, REQUEST_VERIFY_LOGIN);
                break;
            case R.id.turn_on_layout:
                // Lock on: ask for the current pattern and turn the lock off. Lock off with a
                // super password: check the network first. Then, if a bound email is required and
                // none is set, show the recovery dialog; in every other case show the password
                // dialog. Lock off without a super password: createDotLock, which asks the user to
                // set the super password.
                if (lockEnabled) {
                    turnOffLock();
                } else {
                    if (masterPasswordSet) {
                        if (!NetworkErrorHelper.checkNetwork(this)) {
                            return;
                        }
                        if (SessionState.needsBoundEmail()) {
                            if (DateTextUtil.isEmpty(accountEmail)) {
                                showVerifyDialog(REQUEST_RECOVER_ACCOUNT);
                                return;
                            } else {
                                showVerifyDialog(REQUEST_VERIFY_LOGIN);
                            }
                        } else {
                            showVerifyDialog(REQUEST_VERIFY_LOGIN);
                        }
                    } else {
                        createDotLock();
                    }
                }
                break;
            case R.id.change_layout:
                // With a super password, the change goes through the password dialog and is
                // flagged in changingLock. Without one, setLock starts the pattern flow directly.
                if (masterPasswordSet) {
                    if (!NetworkErrorHelper.checkNetwork(this)) {
                        return;
                    }
                    showVerifyDialog(REQUEST_VERIFY_LOGIN);
                    changingLock = true;
                } else {
                    setLock();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the views and wires the click listeners. cameraAvailable stays false unless
     * external storage is mounted.
     */
    public final void initViews() {
        backButton = (Button) this.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        photoCheckBox = (CMCheckBox) this.findViewById(R.id.photo_checkbox);
        videoCheckBox = (CMCheckBox) this.findViewById(R.id.video_checkbox);
        notepadCheckBox = (CMCheckBox) this.findViewById(R.id.notepad_checkbox);
        docCheckBox = (CMCheckBox) this.findViewById(R.id.doc_checkbox);
        pwCheckBox = (CMCheckBox) this.findViewById(R.id.pw_checkbox);
        recCheckBox = (CMCheckBox) this.findViewById(R.id.rec_checkbox);
        appLockCheckBox = (CMCheckBox) this.findViewById(R.id.applock_checkbox);
        dialog = new LoadingDialog(this);
        removeDropboxLayout = (RelativeLayout) this.findViewById(R.id.remove_dropbox_layout);
        removeDropboxLayout.setOnClickListener(this);
        turnOnLayout = (RelativeLayout) this.findViewById(R.id.turn_on_layout);
        turnOnLayout.setOnClickListener(this);
        // The change row gets no click listener here. bindChkboxEvent adds it only while the lock
        // is on.
        changeLayout = (RelativeLayout) this.findViewById(R.id.change_layout);
        coverImage = (ImageView) this.findViewById(R.id.cover_imageview);
        cameraParams = new CameraCallbacks();
        cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);
        String sdStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            cameraAvailable = true;
        }
    }

    /**
     * Loads the singletons and the stored lock settings, then updates the screen. In the settings
     * array, entry 1 holds the area flags as a decimal string, and a non-empty entry 4 means the
     * lock is on.
     */
    public final void initData() {
        userSettings = AppState.getInstance();
        jucore = Jucore.getInstance();
        loginFlags = userSettings.getSecuritySettings();
        clientInstance = jucore.getClientInstance();

        boolean showDropboxLayout = DownloadHelper.hasDropboxAccount(this, AppState.getInstance()
                .getUserId());
        int flags = 0;
        if (showDropboxLayout) {
            removeDropboxLayout.setVisibility(View.VISIBLE);
        }

        String settings[] = AccountApi.getDotLockSettings(AppState.getInstance().getUserId(), this);

        if (settings != null) {
            if (!DateTextUtil.isEmpty(settings[1])) {
                try {
                    // If parsing fails, flags stays 0 and is decoded as 0.
                    flags = Integer.valueOf(settings[1]);
                } catch (Throwable e) {
                    Logger.error("initData", "setlockactivity error");
                }
                DotLockUtils.decodeFlags(flags, lockSettings);
                // The boxes are restored before bindChkboxEvent runs, so restoring them does not
                // fire LockCheckedChangeListener.
                photoCheckBox.setChecked(lockSettings.photoFlag);
                videoCheckBox.setChecked(lockSettings.videoFlag);
                notepadCheckBox.setChecked(lockSettings.notepadFlag);
                docCheckBox.setChecked(lockSettings.docFlag);
                pwCheckBox.setChecked(lockSettings.passwordFlag);
                recCheckBox.setChecked(lockSettings.recordingFlag);
                appLockCheckBox.setChecked(lockSettings.applockFlag);
            }
            if (!DateTextUtil.isEmpty(settings[4])) {
                lockEnabled = true;
                TextView textView = (TextView) turnOnLayout.findViewById(R.id.turn_on_tv);
                textView.setText(R.string.shape_psw_off);
            }
            if (lockEnabled) {
                bindChkboxEvent();
                // The cover image shows only while the lock is off.
                coverImage.setVisibility(View.GONE);
            }
        }

        // Created here, and registered with the handler again in each onResume.
        clientInstCallback = new MyClientInstCallback(this);
        clientInstCallback.registHandler(handler);
    }

    public final void initReceiver() {
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_PIN");
        filter.addAction("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
        // From Android 13 (TIRAMISU) on, the receiver is registered as not exported, so only
        // broadcasts from within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(pinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(pinReceiver, filter);
        }
    }

    /**
     * Turns on editing: each area box gets the shared listener, and the change row becomes
     * clickable.
     */
    public final void bindChkboxEvent() {
        this.notepadCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.videoCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.photoCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.docCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.pwCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.recCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.appLockCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        changeLayout.setOnClickListener(this);
    }

    /**
     * The result comes back under REQUEST_TURN_OFF.
     */
    public final void turnOffLock() {
        Intent turnOffIntent = new Intent(this, TurnOffGraphicalPswActivity.class);
        startActivityForResult(turnOffIntent, REQUEST_TURN_OFF);
    }

    /**
     * Turns the lock on. It stores the key and the new pattern for the current user and switches
     * the screen to its "on" state. The password area is forced on, the flags are encoded and
     * saved as a decimal string (the form initData parses back), and both pending values are
     * cleared.
     */
    public void encryptMasterPassword() {
        AccountApi.saveDotLockKey(AppState.getInstance().getUserId(), this, pendingDotLockValue);
        AccountApi.saveDotLockValue(AppState.getInstance().getUserId(), this, newDotLockValue);

        TextView textView = (TextView) turnOnLayout.findViewById(R.id.turn_on_tv);
        textView.setText(R.string.shape_psw_off);
        bindChkboxEvent();
        coverImage.setVisibility(View.GONE);

        pwCheckBox.setChecked(true);
        lockSettings.passwordFlag = true;
        int flags = DotLockUtils.encodeFlags(lockSettings);

        AccountApi.saveLockFlags(AppState.getInstance().getUserId(), this, "" + flags);
        Toast.makeText(this, R.string.shape_psw_lock_set_ok, Toast.LENGTH_SHORT).show();
        lockEnabled = true;
        newDotLockValue = null;
        pendingDotLockValue = null;
    }

    public final void setLock() {
        // No pattern can be set until an email is linked. Without one, a dialog offers the account
        // setup instead.
        if (DateTextUtil.isEmpty(SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this))) {
            CustomDialog alert = new CustomDialog(this);
            alert.setTitle(R.string.tip);
            alert.showMessageResource(R.string.my_account_setup_tip);
            alert.setNegativeButton(R.string.cancel, null);
            alert.setPositiveButton(R.string.ok, new SetupAccountClickListener(this));
            alert.show();
            return;
        }
        Intent createDotLockIntent = null;
        // With a super password, CreateDotLockActivity opens; otherwise DrawDotLockActivity opens.
        // Both answer under REQUEST_DRAW_DOT_LOCK.
        if (masterPasswordSet) {
            createDotLockIntent = new Intent(this, CreateDotLockActivity.class);
        } else {
            createDotLockIntent = new Intent(this, DrawDotLockActivity.class);
        }
        createDotLockIntent.putExtra("need_open_door", false);
        startActivityForResult(createDotLockIntent, REQUEST_DRAW_DOT_LOCK);
    }

    /**
     * Each listener is removed before its box is unchecked, so clearing the boxes fires no change
     * events. The change row also stops taking clicks.
     */
    public final void clearChkboxEvent() {
        notepadCheckBox.setOnCheckedChangeListener(null);
        notepadCheckBox.setChecked(false);
        videoCheckBox.setOnCheckedChangeListener(null);
        videoCheckBox.setChecked(false);
        photoCheckBox.setOnCheckedChangeListener(null);
        photoCheckBox.setChecked(false);
        docCheckBox.setOnCheckedChangeListener(null);
        docCheckBox.setChecked(false);
        pwCheckBox.setOnCheckedChangeListener(null);
        pwCheckBox.setChecked(false);
        recCheckBox.setOnCheckedChangeListener(null);
        recCheckBox.setChecked(false);
        appLockCheckBox.setOnCheckedChangeListener(null);
        appLockCheckBox.setChecked(false);
        changeLayout.setOnClickListener(null);
    }

    /**
     * Deletes the stored lock for the current user and resets the flags and the screen, then
     * closes the activity.
     */
    public final void turnOffGraphicalPsw() {
        AccountApi.clearDotLock(AppState.getInstance().getUserId(), this);
        lockSettings.clear();
        TextView textView = (TextView) turnOnLayout.findViewById(R.id.turn_on_tv);
        textView.setText(R.string.shape_psw_turn_on_lock);
        clearChkboxEvent();

        coverImage.setVisibility(View.VISIBLE);
        lockEnabled = false;
        this.finish();
    }

    /**
     * Without a super password, a dialog offers to set one. With one, CreateDotLockActivity opens,
     * and its pattern returns under REQUEST_SET_DOT_LOCK.
     */
    public final void createDotLock() {
        if (!masterPasswordSet) {
            CustomDialog alert = new CustomDialog(this);
            alert.setTitle(R.string.tip);
            alert.showMessageResource(R.string.Key_5100_please_set_master_password_warning);
            alert.setNegativeButton(R.string.cancel, null);
            alert.setPositiveButton(R.string.secretary_button_enable_now, new SetSuperPasswordAlertClickListener(this, alert));
            alert.show();
        } else {
            Intent intent = new Intent(this, CreateDotLockActivity.class);
            startActivityForResult(intent, REQUEST_SET_DOT_LOCK);
        }
    }

    public void showVerifyDialog(int requestCode) {
        // No dialog is shown on an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        // Request codes other than these two show nothing.
        if (requestCode == REQUEST_VERIFY_LOGIN) {
            CustomDialog alert = new CustomDialog(this);
            if (SessionState.useRewriteStrings()) {
                alert.setSpannedTitle(Html.fromHtml(getString(R.string.rewrite_Key_5107_master_password_login_box_title)));
                alert.showLinkMessage(getString(R.string.rewrite_Key_5216_forget_master_password));
            } else {
                alert.setSpannedTitle(Html.fromHtml(getString(R.string.Key_5107_master_password_login_box_title)));
                alert.showLinkMessage(getString(R.string.Key_5216_forget_master_password));
            }

            EditText pwdEditText = alert.showPasswordEdit();
            // Tapping the link message starts the reset flow. setCancelable(false) means only the
            // buttons close the dialog.
            alert.messageLayout.setOnClickListener(new ResetPasswordFirstClickListener(this, alert));
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.ok, new SetLockConfirmListener(this, pwdEditText, alert));
            alert.setNegativeButton(R.string.cancel, new DialogDismissListener(this, alert));
            alert.show();
        } else if (requestCode == REQUEST_RECOVER_ACCOUNT) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitleText(getString(R.string.info));
            dialog.showMessage(getString(R.string.Key_5112_account_recover_warning_1));
            dialog.setPositiveButton(R.string.ok, new LinkEmailClickListener(this));
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * Handles a failed login. When intruder photos are enabled and the camera surface is ready, it
     * first needs camera permission: if requestPermission returns false, nothing more happens
     * here; otherwise a picture is taken. In every other case the failure is recorded, and a
     * notice is sent if email alerts are enabled.
     */
    public void handleLoginFail(String failType, String account) {
        if (loginFlags.photoIntruder && cameraAvailable && AccountInfoUtil.isCameraSupported() && surfaceReady) {
            if (!requestPermission("SetLockActivityFailLoginLog", "camera", true, new String[]{Manifest.permission.CAMERA},
                    new SetLockCallback(this))) {
                return;
            }
            AccountInfoUtil.takePicture(cameraParams.shutterCallback, cameraParams.pictureCallback);
        } else {
            CookieStore.recordFailedLogin(false, failType, account, this, null);
            if (loginFlags.emailIntruder) {
                CookieStore.sendFailedLoginNotice(this, dotLockValue, null);
            }
        }
    }

    /**
     * Flags the screen as waiting for a verification answer, then sends the request. The account
     * name is the digest of the bound email read fresh from settings.
     */
    public void verifyPassword(String password) {
        awaitingVerify = true;
        accountEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
        String userName = clientInstance.MD5Digest(accountEmail);
        // The double digest is kept locally, the triple digest is sent for verification.
        String passwordDigest2 = clientInstance.MD5Digest(clientInstance.MD5Digest(password));
        String vodePwdDigest = clientInstance.MD5Digest(clientInstance.MD5Digest(clientInstance.MD5Digest(password)));
        // userTitle keeps the double digest of the password.
        userSettings.userTitle = passwordDigest2;
        clientInstance.VeryfyEmailAccount(0L, 10, userName, vodePwdDigest, 0L);
    }

    /**
     * Opens the camera when the preview surface appears and releases it when the surface goes
     * away.
     */
    public class CameraSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.info("Camera", "camera----------------surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info("SetLockActivity", "surfaceCallback====");
            // Stays false until the camera side reports readiness through setSurfaceReady.
            surfaceReady = false;
            AccountInfoUtil.openCamera(holder, handler, cameraAvailable);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // If the camera never opened, there is nothing to release.
            if (!surfaceReady && AccountInfoUtil.camera == null) {
                return;
            }
            Logger.info("Camera", "camera----------------surfaceDestroyed");
            // The callback is removed here, and onResume adds it again.
            holder.removeCallback(this);
            AccountInfoUtil.releaseCamera();
            surfaceReady = false;
        }
    }

    /** The e-mail account was verified: the pending pattern, if one was drawn, is stored and the lock turned on. */
    public void enableLock() {
        // Without a pending pattern, a successful verification changes nothing here.
        if (!DateTextUtil.isEmpty(newDotLockValue)) {
            encryptMasterPassword();
        }
    }

    public void verifyEmailAccount(String password) {
        verifyPassword(password);
    }

    /**
     * These static accessors let the listener, receiver and handler classes in app.ui.graphicalpsw
     * read and change this activity's state.
     */
    public static LoadingDialog getDialog(SetLockActivity activity) {
        return activity.dialog;
    }

    public static void setDialog(SetLockActivity activity, LoadingDialog dialog) {
        activity.dialog = dialog;
    }

    public static String getDotLockValue(SetLockActivity activity) {
        return activity.dotLockValue;
    }

    public static void setDotLockValue(SetLockActivity activity, String value) {
        activity.dotLockValue = value;
    }

    public static int getLastFailCount(SetLockActivity activity) {
        return activity.lastFailCount;
    }

    public static void setLastFailCount(SetLockActivity activity, int count) {
        activity.lastFailCount = count;
    }

    public static DotLockState getLockSettings(SetLockActivity activity) {
        return activity.lockSettings;
    }

    /** The path of the intruder photo the camera handler reported last. */
    public static String getPendingDotLockKey(SetLockActivity activity) {
        return activity.verifyMessage;
    }

    public static void setPendingDotLockKey(SetLockActivity activity, String photoPath) {
        activity.verifyMessage = photoPath;
    }

    /** The hours to wait after too many wrong super passwords (setChangeCount stores them). */
    public static int getPendingLockType(SetLockActivity activity) {
        return activity.verifyErrorCode;
    }

    /**
     * The value lands in verifyErrorCode, which getPendingLockType returns.
     */
    public static void setChangeCount(SetLockActivity activity, int hours) {
        activity.verifyErrorCode = hours;
    }

    public static boolean isAwaitingVerify(SetLockActivity activity) {
        return activity.awaitingVerify;
    }

    public static void setAwaitingVerify(SetLockActivity activity, boolean awaiting) {
        activity.awaitingVerify = awaiting;
    }

    public static boolean isChangingLock(SetLockActivity activity) {
        return activity.changingLock;
    }

    public static void setChangingLock(SetLockActivity activity, boolean changing) {
        activity.changingLock = changing;
    }

    public static boolean isSurfaceReady(SetLockActivity activity) {
        return activity.surfaceReady;
    }

    public static void setSurfaceReady(SetLockActivity activity, boolean ready) {
        activity.surfaceReady = ready;
    }

    /** The super password is right: the new pattern is drawn (a change of the lock). */
    public static void startDotLockSetupStatic(SetLockActivity activity) {
        // When a super password is set, createDotLock opens CreateDotLockActivity; otherwise it
        // shows the prompt to set one.
        activity.createDotLock();
    }

    /** The super password is right: the lock is set up for the first time. */
    public static void setupMasterPasswordStatic(SetLockActivity activity) {
        activity.createDotLock();
    }
}
