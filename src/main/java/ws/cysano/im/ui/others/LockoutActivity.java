package ws.cysano.im.ui.others;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Timer;

import app.telvivex.db.AccountApi;
import app.telvivex.db.FailedLoginTable;
import app.telvivex.db.LockScreenTable;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.SuccessLoginTable;
import app.common.core.net.LocationUploader;
import app.core.ActivityStack;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.crypto.AesRsaCrypto;
import app.shared.lib.core.hidden.HiddenModeHelper;
import app.profile.ProfileRecord;
import k.a.a.h.timer.ReminderHelper;
import app.core.session.SessionState;
import app.settings.EasyTouchListener;
import app.settings.SecuritySettings;
import app.shake.ShakeListener;
import app.net.task.LocationInfo;
import app.net.task.UsageStats;
import app.perm.PermissionHelper;
import app.broadcast.BroadcastActions;
import app.broadcast.Lockouter;
import app.ui.adapters.DialPadAdapter;
import app.common.core.ui.adapters.LockScreenGalleryAdapter;
import app.util.device.ChannelUtils;
import app.ui.dialog2.CustomDialog;
import app.syvevia.ui.SyveViaUtils;
import app.chat.emoticon.LocationHelper;
import app.ui.chat.lock.AppLockController;
import app.lock.listeners.LockoutClearListener;
import app.lock.listeners.LockoutCountdownThread;
import app.lock.listeners.LockoutEditorActionListener;
import app.lock.listeners.LockoutExitReceiver;
import app.lock.listeners.LockoutInitThread;
import app.lock.listeners.LockoutItemClickListener;
import app.lock.listeners.LockoutKeypadListener;
import app.lock.listeners.LockoutPasswordWatcher;
import app.lock.listeners.LockoutRefreshTask;
import app.lock.listeners.LockoutResetTask;
import app.lock.listeners.LockoutResizeListener;
import app.lock.listeners.LockoutRetryClickListener;
import app.lock.listeners.LockoutSelectionCallback;
import app.lock.listeners.LockoutShakeListener;
import app.lock.listeners.LockoutShowTask;
import app.util.AccountDialogs;
import app.util.AccountInfoUtil;
import app.util.ActivityStateUtil;
import app.util.AppInstalledUtil;
import app.util.CameraCallbacks;
import app.util.ClickGuard;
import app.util.CookieStore;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.login_registe.ResizeLayout;
import ws.cysano.im.ui.login_registe.SignInFeedBackActivity;
import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.view.CMSurfaceView;
import ws.cysano.im.ui.view.NumberGridView;
import ws.cysano.sentry.R;

/**
 * Lock screen activity - handles password/login verification
 */
public class LockoutActivity extends Activity implements View.OnClickListener {
    public boolean showLogin;
    public boolean rememberLogin;
    public boolean strongPassword;
    public String loginType;
    public boolean pswVisible;
    public EditText passwordEditText;
    public Button switchButton;
    public RelativeLayout unlockLayout;
    public String inputPassword;
    public TextView forgetPasswordView;
    public AppState appConfig;
    public Jucore jucore;
    public IClientInstance clientInstance;
    public long lastLoginTime;
    public LockScreenGalleryAdapter galleryAdapter;
    public Gallery gallery;
    public boolean cameraOpened = false;
    public boolean storageMounted = false;
    public LoadingDialog loadingDialog;
    public EasyTouchListener gestureListener;
    public NumberGridView numberGrid;
    public DialPadAdapter numberAdapter;
    public boolean loginInProgress;
    public int pendingCount = 0;
    public ArrayList<LockScreenData> lockScreenList;
    public ShakeListener lockTask;
    public CMSurfaceView cameraView;
    public SurfaceView cameraPreview;
    public Handler handler = new LockoutHandler(this);
    public SecuritySettings loginInfo;
    public LocationUploader uploader;
    public String pendingPassword;
    public boolean needsSync = false;
    public int initialLoginValue;
    public View signinHelpView;
    public BroadcastReceiver receiver;
    public LocationHelper pendingRequest;
    public int[] photoResIds;
    public CameraCallbacks previewSize;
    public String[] photoPaths;
    public boolean unlockEnabled = true;
    public boolean permissionFlag = false;
    public boolean cameraPending = true;
    public int initialIndex = 0;

    public AdapterView.OnItemClickListener itemClickListener = new LockoutItemClickListener(this);
    public View.OnClickListener keypadListener = new LockoutKeypadListener(this);
    public View.OnLongClickListener longClickListener = new LockoutClearListener(this);

    // Accessors used by the lockout listeners and the handler
    public static EditText getPasswordEditText(LockoutActivity activity) {
        return activity.passwordEditText;
    }

    public static NumberGridView getNumberGrid(LockoutActivity activity) {
        return activity.numberGrid;
    }

    public static boolean isCameraOpened(LockoutActivity activity) {
        return activity.cameraOpened;
    }

    public static boolean isStorageMounted(LockoutActivity activity) {
        return activity.storageMounted;
    }

    public static Button getSwitchButton(LockoutActivity activity) {
        return activity.switchButton;
    }

    public static EasyTouchListener getGestureListener(LockoutActivity activity) {
        return activity.gestureListener;
    }

    public static LoadingDialog getLoadingDialog(LockoutActivity activity) {
        return activity.loadingDialog;
    }

    public static long getLastLoginTime(LockoutActivity activity) {
        return activity.lastLoginTime;
    }

    public static boolean isLoginInProgress(LockoutActivity activity) {
        return activity.loginInProgress;
    }

    public static void runUnlockThread(LockoutActivity activity) {
        activity.startUnlockThreadInstance();
    }

    public static Handler getHandler(LockoutActivity activity) {
        return activity.handler;
    }

    public static String getInputPassword(LockoutActivity activity) {
        return activity.inputPassword;
    }

    public static ShakeListener getLockTask(LockoutActivity activity) {
        return activity.lockTask;
    }

    public static RelativeLayout getUnlockLayout(LockoutActivity activity) {
        return activity.unlockLayout;
    }

    public static boolean isStrongPassword(LockoutActivity activity) {
        return activity.strongPassword;
    }

    public static void runReleaseCameraView(LockoutActivity activity) {
        activity.releaseCameraView();
    }

    public static boolean isShowLogin(LockoutActivity activity) {
        return activity.showLogin;
    }

    public static void runShowPasswordLayout(LockoutActivity activity) {
        activity.showPasswordLayoutInstance();
    }

    public static boolean isNeedsSync(LockoutActivity activity) {
        return activity.needsSync;
    }

    public static AppState getAppConfig(LockoutActivity activity) {
        return activity.appConfig;
    }

    public static void runHandleWrongPassword(LockoutActivity activity) {
        activity.handleWrongPassword();
    }

    /**
     * Setters return the value just assigned.
     */
    public static boolean setCameraOpened(LockoutActivity activity, boolean opened) {
        activity.cameraOpened = opened;
        return opened;
    }

    public static boolean setUnlockEnabled(LockoutActivity activity, boolean enabled) {
        activity.unlockEnabled = enabled;
        return enabled;
    }

    public static boolean setPermissionFlag(LockoutActivity activity, boolean flag) {
        activity.permissionFlag = flag;
        return flag;
    }

    public static String setPendingPassword(LockoutActivity activity, String value) {
        activity.pendingPassword = value;
        return value;
    }

    public static void runRequestLogin(LockoutActivity activity, boolean isSuccess, String password) {
        activity.requestLogin(isSuccess, password);
    }

    public static ShakeListener setLockTask(LockoutActivity activity, ShakeListener task) {
        activity.lockTask = task;
        return task;
    }

    /**
     * Load lock screen background photos from an album
     */
    public final String[] queryPhotoPaths(String albumId) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = ?", new String[]{String.valueOf(albumId)}, "_id desc");
        } catch (Exception e1) {
            Logger.info("LockoutActivity", "permission err:" + e1.getLocalizedMessage());
        }
        if (cursor != null) {
            int limit = 32;
            String[] list = new String[limit];
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                list[index] = path;
                index++;
                if (index >= limit) {
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
            if (index == 0) {
                list = new String[0];
            }
            return list;
        }
        return null;
    }

    /**
     * Only type-1 entries are built-in images, and their path holds a drawable name such as
     * "R.drawable.lockout_2". Unknown names and non-type-1 entries leave resource id 0 and, for
     * the latter, a null path. Every type-1 path must be non-null.
     */
    public final void loadPhotoResources() {
        photoResIds = new int[lockScreenList.size()];
        photoPaths = new String[lockScreenList.size()];
        for (int i = 0; i < lockScreenList.size(); i++) {
            if (lockScreenList.get(i).imageType == 1) {
                photoPaths[i] = lockScreenList.get(i).imagePath;
                if (photoPaths[i].equalsIgnoreCase("R.drawable.lockout_1")) {
                    photoResIds[i] = R.drawable.lockout_1;
                } else if (photoPaths[i].equalsIgnoreCase("R.drawable.lockout_2")) {
                    photoResIds[i] = R.drawable.lockout_2;
                } else if (photoPaths[i].equalsIgnoreCase("R.drawable.lockout_3")) {
                    photoResIds[i] = R.drawable.lockout_3;
                } else if (photoPaths[i].equalsIgnoreCase("R.drawable.lockout_4")) {
                    photoResIds[i] = R.drawable.lockout_4;
                } else if (photoPaths[i].equalsIgnoreCase("R.drawable.lockout_5")) {
                    photoResIds[i] = R.drawable.lockout_5;
                } else if (photoPaths[i].equalsIgnoreCase("R.drawable.lockout_6")) {
                    photoResIds[i] = R.drawable.lockout_6;
                }
            }
        }
    }

    /**
     * Drops entries whose path is empty or whose file no longer exists. A null list stays null.
     */
    public final void filterLockScreenList() {
        ArrayList<LockScreenData> filtered = new ArrayList<>();
        if (lockScreenList != null) {
            for (LockScreenData item : lockScreenList) {
                if (DateTextUtil.isEmpty(item.imagePath) || !TelviVexUtils.fileExists(item.imagePath)) {
                    continue;
                }
                filtered.add(item);
            }
            lockScreenList = filtered;
        }
    }

    public final void releaseCameraView() {
        cameraView.resume();
    }

    /**
     * The flag is saved before the dialog is shown, so it appears at most once even if it is never
     * dismissed.
     */
    public final void showFirstRunDialog() {
        if (!SettingDatabase.getBooleanSetting(AccountConstants.firstRunDialogKey, this)) {
            SettingDatabase.saveSetting(AccountConstants.firstRunDialogKey, true, this);
            CustomDialog dialog = new CustomDialog(LockoutActivity.this);
            dialog.setTitle(R.string.Key_6715);
            dialog.showMessage(getResources().getString(R.string.Key_6716));
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
        }
    }

    /**
     * A strong password defers LockoutRefreshTask by 100 ms on a Timer thread. Otherwise the
     * keypad is made visible.
     */
    public final void showPasswordLayoutInstance() {
        Logger.info("LockoutActivity", "showPswRelativeLayout----");
        unlockLayout.setVisibility(View.VISIBLE);
        strongPassword = SettingDatabase.getBooleanSetting("StrongPassword", this);
        if (strongPassword) {
            new Timer().schedule(new LockoutRefreshTask(this), 100);
        } else if (numberGrid.getVisibility() == View.GONE) {
            numberGrid.setVisibility(View.VISIBLE);
        }
        pswVisible = true;
    }

    /**
     * One receiver serves both filters, so the single unregisterReceiver in onDestroy removes both
     * registrations. Message 4 creates the shake listener 3000 ms later.
     */
    public void registerUnlockReceivers() {
        receiver = new LockoutExitReceiver(this);
        IntentFilter closeFilter = new IntentFilter(BroadcastActions.actionCloseLockouter);
        IntentFilter msgFilter = new IntentFilter(BroadcastActions.actionOnlineMsg);

        registerReceiver(receiver, closeFilter);
        registerReceiver(receiver, msgFilter);

        if (showLogin || AppInstalledUtil.isCmnPackage(LockoutActivity.this)) {
            handler.sendEmptyMessageDelayed(4, 3000);
        }
    }

    public final void initData() {
        appConfig = AppState.getInstance(LockoutActivity.this);
        // isReady stays true only for the Cmn package when it was already true. Every other case
        // forces it to false until localLogin succeeds.
        if (AppInstalledUtil.isCmnPackage(this) && appConfig.isReady) {
            appConfig.isReady = true;
        } else {
            appConfig.isReady = false;
        }
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        // User id at lock time. Compared after unlock to detect an account switch, which sets
        // needsSync.
        initialLoginValue = appConfig.getUserId();
        rememberLogin = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);

        if (LockoutActivity.this.getIntent() != null) {
            initialIndex = LockoutActivity.this.getIntent().getIntExtra("index", -1);
        }

        loginInProgress = false;
        appConfig.isConnected = true;
        // Show the forgot-password link after 4 wrong attempts when a super password is set
        int wrongTime = SettingDatabase.getIntSetting("wrongLoginTime", this);
        if (rememberLogin && wrongTime >= 4 && !AccountApi.isRecoveryEnabled(this)) {
            forgetPasswordView.setVisibility(View.VISIBLE);
        } else {
            forgetPasswordView.setVisibility(View.GONE);
        }

        DisplayMetrics screenInfo = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenInfo);
        int screenWidth = screenInfo.widthPixels;
        int screenHeight = screenInfo.heightPixels;

        lockScreenList = LockScreenTable.getLockScreenDataList(this);

        // Load image resources for lock screen gallery
        if (lockScreenList != null && lockScreenList.size() > 0 && lockScreenList.get(0).imageType == 1) {
            // If the first system photo name is missing, restore the default images
            if (lockScreenList.get(0).imagePath == null) {
                LockScreenTable.deleteAllLockScreenData(this);
                LockScreenTable.insertDefaultImages(this);
                lockScreenList = LockScreenTable.getLockScreenDataList(this);
            }
            loadPhotoResources();
        } else if (lockScreenList != null && lockScreenList.size() > 0 && (lockScreenList.get(0).imageType == 2 || lockScreenList.get(0).imageType == 4)) {
            filterLockScreenList();
            photoPaths = new String[lockScreenList.size()];
            for (int i = 0; i < lockScreenList.size(); i++) {
                if (lockScreenList.get(i).imageType == 2 || lockScreenList.get(i).imageType == 4) {
                    photoPaths[i] = lockScreenList.get(i).imagePath;
                }
            }
        } else {
            if (lockScreenList != null && lockScreenList.size() > 0) {
                photoPaths = queryPhotoPaths(String.valueOf(lockScreenList.get(0).albumId));
            }
            // Only an empty result resets to the defaults. A null result from a failed query
            // leaves photoPaths null.
            if (photoPaths != null && photoPaths.length == 0) {
                LockScreenTable.deleteAllLockScreenData(this);
                LockScreenTable.insertDefaultImages(this);
                lockScreenList = LockScreenTable.getLockScreenDataList(this);
                loadPhotoResources();
            }
        }

        // init lockscreen adapter for gallery
        if (lockScreenList != null && lockScreenList.size() > 0) {
            galleryAdapter = new LockScreenGalleryAdapter(photoResIds, photoPaths, this, lockScreenList.get(0).imageType, screenWidth, screenHeight);
        } else {
            // set default image
            photoResIds = new int[3];
            photoResIds[0] = R.drawable.lockout_2;
            photoResIds[1] = R.drawable.lockout_3;
            photoResIds[2] = R.drawable.lockout_6;
            galleryAdapter = new LockScreenGalleryAdapter(photoResIds, null, this, 1, screenWidth, screenHeight);
        }
        gallery.setAdapter(galleryAdapter);
        // The gallery starts at the "index" extra when the intent carried one (default -1),
        // otherwise at position 1. A single-item gallery is left at 0.
        if (galleryAdapter.getCount() > 1) {
            if (initialIndex >= 0) {
                gallery.setSelection(initialIndex);
            } else {
                gallery.setSelection(1);
            }
        }

        numberAdapter = new DialPadAdapter(this, keypadListener, longClickListener);
        numberGrid.setAdapter(numberAdapter);

        loadingDialog = new LoadingDialog(LockoutActivity.this);

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageMounted = true;
        }

        previewSize = new CameraCallbacks();
        cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);

        Logger.info("thread is", Thread.currentThread().getId() + "");

        showLogin = SettingDatabase.getBooleanSetting("isShowLogin", this);
        strongPassword = SettingDatabase.getBooleanSetting("StrongPassword", this);
        // Without a strong password, only the on-screen keypad is used: the soft keyboard is
        // disabled and the switch button is hidden. A strong password hides the keypad instead.
        if (!strongPassword) {
            //Disable the keyboard from entering
            SoftKeyboardUtil.disableSoftKeyboard(this, passwordEditText);
            switchButton.setVisibility(View.GONE);
        } else {
            numberGrid.setVisibility(View.GONE);
        }

        // With showLogin, the password layout is revealed only by gestures, which reach the
        // handler as messages. Otherwise a gallery item click is used.
        if (!showLogin) {
            gallery.setOnItemClickListener(itemClickListener);
        } else {
            gestureListener = new EasyTouchListener(handler, screenHeight, screenWidth, this);
            gestureListener.setLongPressDelay(5000L);
            gallery.setOnTouchListener(gestureListener);
        }
    }

    /**
     * Must run before initData, which uses passwordEditText, forgetPasswordView, gallery and
     * numberGrid.
     */
    public final void initViews() {
        passwordEditText = (EditText) findViewById(R.id.lockout_password_editview);
        switchButton = (Button) findViewById(R.id.switch_btn);
        forgetPasswordView = (TextView) findViewById(R.id.lockout_forget_password_tv);
        forgetPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordView.setOnClickListener(this);
        passwordEditText.setTypeface(Typeface.SANS_SERIF);
        forgetPasswordView.setTypeface(Typeface.SANS_SERIF);
        passwordEditText.requestFocus();
        passwordEditText.addTextChangedListener(new LockoutPasswordWatcher(this));
        passwordEditText.setOnEditorActionListener(new LockoutEditorActionListener(this));

        unlockLayout = (RelativeLayout) findViewById(R.id.lockout_unlock_relativelayout);
        unlockLayout.setOnClickListener(this);
        signinHelpView = findViewById(R.id.rl_signin_help);
        gallery = (Gallery) findViewById(R.id.lockout_gallery);
        cameraView = new CMSurfaceView(this);
        cameraView.setVisibility(View.GONE);
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_surface);
        container.addView(cameraView);

        numberGrid = (NumberGridView) findViewById(R.id.lockout_number_gridview);
        ResizeLayout content = (ResizeLayout) findViewById(R.id.main_relativelayout);
        content.setOnResizeListener(new LockoutResizeListener(this));
        if (AppInstalledUtil.isVaultPackage(this)) {
            signinHelpView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Kick off the login handshake thread
     */
    public final void startUnlockThreadInstance() {
        LockoutInitThread thread = new LockoutInitThread(this);
        thread.start();
    }

    /**
     * Start login transaction
     */
    public final void startLoginProcess() {
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        if (appConfig.getUserId() == initialLoginValue) {
            needsSync = false;
        } else {
            SyveViaUtils.resetRecords(initialLoginValue);
            needsSync = true;
        }

        String storedPassword = HiddenModeHelper.getStoredPassword(LockoutActivity.this);
        if (localLogin(storedPassword)) {
            finishLoginFlow();
        }
        AppLockController.resetLockState();
    }

    /**
     * Success path. It resets the wrong-attempt counter and sets loginInProgress so handler case 2
     * treats a later photo callback as a success.
     */
    public final void finishLoginFlow() {
        appConfig.hasNetwork = false;
        loginInProgress = true;
        //clear the error count to 0
        SettingDatabase.saveSetting("wrongLoginTime", 0, this);

        loginInfo = appConfig.getHelper();
        boolean captureSuccess = false;
        if (loginInfo.photoYou) {
            if (storageMounted && AccountInfoUtil.isCameraSupported() && cameraOpened) {
                Logger.info("LockoutActivity", "need take photo");
                captureSuccess = AccountInfoUtil.takePhoto(previewSize.pictureCallback, previewSize.shutterCallback);
            }
        }

        // If a photo is being taken, recording the login and starting the unlock thread are left
        // to handler case 2. Doing them here as well would record the attempt twice.
        if (!captureSuccess) {
            requestLogin(true, inputPassword);
            startUnlockThreadInstance();
        }
    }

    public final void handleWrongPassword() {
        loginInfo = appConfig.getHelper();
        boolean photoCaptured = false;
        // location permission
        if (!permissionFlag && !PermissionHelper.getInstance().requestIfNeeded(
                "Lockout",
                "location",
                true,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                new LockoutSelectionCallback(this), LockoutActivity.this)) {
            return;
        }
        // camera permission
        if (cameraPending) {
            if (!cameraOpened && loginInfo.photoIntruder && storageMounted && AccountInfoUtil.isCameraSupported() &&
                    !PermissionHelper.isPermissionDenied(this, Manifest.permission.CAMERA)) {
                cameraPending = false;
                if (cameraPreview != null) {
                    cameraOpened = false;
                    AccountInfoUtil.openCamera(cameraPreview.getHolder(), handler, storageMounted);
                }
            }
        }
        passwordEditText.setText("");
        // Count this wrong attempt
        int failures = SettingDatabase.getIntSetting("wrongLoginTime", LockoutActivity.this) + 1;
        SettingDatabase.saveSetting("wrongLoginTime", failures, LockoutActivity.this);
        if (failures <= 4) {
            CustomDialog dialog = new CustomDialog(LockoutActivity.this);
            dialog.setTitle(R.string.Key_5207_login_page_warning_1_title);
            dialog.showMessage(getString(R.string.Key_5208_login_page_warning_1_content, "" + (5 - failures)));
            dialog.showSingleButton(R.string.ok, new LockoutRetryClickListener(this));
            dialog.show();
        } else if (failures > 4) {
            long nowTime = System.currentTimeMillis();
            SettingDatabase.saveSetting(SettingPrefs.lockTimeKey, nowTime, LockoutActivity.this);
            AccountDialogs.showLoginFailedDialog(LockoutActivity.this, rememberLogin, "LockoutActivity");
        }

        // Same rule as in initData: the forgot-password link appears only from the 4th failure on,
        // with a super password set and recovery disabled.
        if (rememberLogin && failures >= 4 && !AccountApi.isRecoveryEnabled(this)) {
            forgetPasswordView.setVisibility(View.VISIBLE);
        } else {
            forgetPasswordView.setVisibility(View.GONE);
        }

        // Marks the failure path. Handler case 2 reads this flag to record the attempt as failed
        // and to skip the unlock thread.
        loginInProgress = false;
        if (loginInfo.photoIntruder && storageMounted && AccountInfoUtil.isCameraSupported()) {
            photoCaptured = AccountInfoUtil.takePhoto(previewSize.pictureCallback,
                previewSize.shutterCallback);
        }
        onCameraChecked(photoCaptured);
    }

    /**
     * A captured photo defers recording of the failed attempt to handler case 2. Only when no
     * photo was taken is it recorded here.
     */
    public final void onCameraChecked(boolean cameraCaptured) {
        if (!cameraCaptured) {
            //failed to capture photo
            requestLogin(false, inputPassword);
        }
    }

    /**
     * Record the login attempt and request its location
     */
    public final void requestLogin(boolean isSuccess, String channel) {
        if (pendingRequest != null) {
            pendingRequest.stopUpdates();
        }
        // Success rows reuse UsageStats fields: deviceToken holds the current date-time, userName
        // holds pendingPassword, loginCount holds the user type and callCount the user id. The
        // saved row id keys the location request and becomes sessionStart.
        if (isSuccess) {
            UsageStats stats = new UsageStats();
            stats.deviceToken = DateFormats.nowDateTime();
            stats.messageSendNum = 0;
            stats.photoSendNum = 0;
            stats.phoneCallTime = 0;
            stats.userName = pendingPassword;
            stats.loginCount = appConfig.getCurrentUser().kind;
            stats.callCount = appConfig.getUserId();
            // success log save
            long id = SuccessLoginTable.saveSuccessLogin(stats, this);
            // Outside CN or non-store channels, the LocationHelper is kept in pendingRequest so a
            // later attempt or onDestroy can stop it. The other branch hands the request to
            // uploader and keeps nothing.
            if (!ChannelUtils.isCnOrNonStoreChannel(this)) {
                pendingRequest = new LocationHelper(id, true);
                pendingRequest.requestLocation(this);
            } else {
                String channelInt = ChannelUtils.getChannel(getApplicationContext());
                String countryCode = ChannelUtils.getCountryCode(getApplicationContext());
                uploader.requestLocation(id, true, channelInt, countryCode, this);
            }
            stats.sessionStart = id;
            appConfig.setNetworkHandler(stats);
        } else {
            // Failed rows reuse LocationInfo fields: city holds the current date-time, address
            // holds the typed password, country holds pendingPassword.
            if (loginInfo.emailIntruder) {
                CookieStore.storeLoginCookie(LockoutActivity.this, inputPassword, pendingPassword);
            }
            LocationInfo loc = new LocationInfo();
            loc.city = DateFormats.nowDateTime();
            loc.address = channel;
            loc.country = pendingPassword;

            long id = FailedLoginTable.saveFailedLogin(loc, this);
            if (!ChannelUtils.isCnOrNonStoreChannel(this)) {
                pendingRequest = new LocationHelper(id, false);
                pendingRequest.requestLocation(this);
            } else {
                String channelInt = ChannelUtils.getChannel(getApplicationContext());
                String countryCode = ChannelUtils.getCountryCode(getApplicationContext());
                uploader.requestLocation(id, true, channelInt, countryCode, this);
            }
        }
    }

    /**
     * Verify credentials locally
     */
    public final boolean localLogin(String raw) {
        AccountLookup finder = new AccountLookup();
        ProfileRecord profile = finder.findProfile(raw);

        if (profile != null) {
            CryptoHelper authHelper = new CryptoHelper();
            if (authHelper.verifyPassword(raw, profile.payload)) {
                Logger.info("LockoutActivity", "localLogin success");

                authHelper.setActiveUser(profile.recordId);
                SettingPrefs.putInt2("currentUserId", profile.recordId, this);
                appConfig.isReady = true;
                if (TelviVexUtils.isAllDigits(raw)) {
                    loginType = "digit";
                } else {
                    loginType = "mix";
                }
                SettingPrefs.putString2(SettingPrefs.loginPasswordTypeKey, loginType, this);

                return true;
            }
        }
        return false;
    }

    /**
     * surfaceCreated only starts opening the camera. cameraOpened turns true when the handler's
     * open message reports a started preview. surfaceDestroyed releases the camera if it is held,
     * started or not, and detaches this callback.
     */
    public class CameraSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.info("LockoutActivity", "camera----------------surfaceChanged");

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info("LockoutActivity", "surfaceCallback====");
            cameraOpened = false;
            AccountInfoUtil.openCamera(holder, handler, storageMounted);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!cameraOpened && AccountInfoUtil.camera == null) {
                return;
            }
            Logger.info(" surfaceDestroyed thread is", "" + Thread.currentThread().getId());
            Logger.info("LockoutActivity", "camera----------------surfaceDestroyed");
            holder.removeCallback(this);
            AccountInfoUtil.releaseCamera();
            cameraOpened = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_signin_help:
                startActivityForResult(new Intent(LockoutActivity.this, SignInFeedBackActivity.class), 1);
                break;
            // Hides the IME, then runs LockoutResetTask after 200 ms and disables the soft
            // keyboard again.
            case R.id.switch_btn:
                switchButton.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                new Timer().schedule(new LockoutResetTask(this), 200);
                SoftKeyboardUtil.disableSoftKeyboard(this, passwordEditText);
                break;
            case R.id.lockout_unlock_relativelayout:
                // Hiding the password entry requires unlockEnabled, which the tap gesture clears
                // for 2000 ms. Hiding it also re-enables the gallery, clears the typed text, and
                // re-arms the shake listener when it is not listening.
                if (pswVisible && unlockEnabled) {
                    Logger.info("LockoutActivity", "hidePswRelativeLayout----");
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    unlockLayout.setVisibility(View.INVISIBLE);
                    pswVisible = false;
                    gallery.setEnabled(true);
                    passwordEditText.setText("");
                    if (!AppInstalledUtil.isCmnPackage(this)) {
                        if (showLogin && lockTask != null && !lockTask.listening) {
                            lockTask.register();
                            lockTask.listening = true;
                        }
                    }
                }
                break;
            case R.id.lockout_forget_password_tv:
                // Clicks within 3000 ms of the previous one are ignored.
                if (ClickGuard.isRapidClick(3000L)) {
                    return;
                }
                if (SessionState.isSuperPasswordSession()) {
                    startActivity(new Intent(LockoutActivity.this, ReSetSuperPasswordFirstActivity.class));
                } else {
                    Intent intent = new Intent(LockoutActivity.this, ForgotMainPasswordActivity.class);
                    intent.putExtra("from", "LockoutActivity");
                    // A RESULT_OK from this request (code 0) closes the lock screen in
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.lockout_ok_btn:
                if (ClickGuard.isRapidClick(3000L)) {
                    return;
                }
                inputPassword = passwordEditText.getText().toString().trim();
                // Empty or whitespace-only input is ignored and not counted as a wrong attempt.
                if (!DateTextUtil.isEmpty(inputPassword)) {
                    verifyAndLogin(inputPassword);
                }
                break;
        }
    }

    public final void verifyAndLogin(String pass) {
        int count = SettingDatabase.getIntSetting("wrongLoginTime", this);
        if (count > 4) {
            long nowTime = System.currentTimeMillis();
            long lastTime = SettingDatabase.getLongSetting(SettingPrefs.lockTimeKey, this);
            long time = nowTime - lastTime;
            Double hour = (1.0 * time) / (1000 * 60 * 60);
            if (hour > 1) {
                // count > 4 means the account is locked. The lock ends once more than one hour has
                // passed since lockTimeKey was stored. Example: 1,800,000 ms elapsed gives hour =
                // 0.5, which is refused. 3,660,000 ms gives about 1.017, so the counter resets and
                // this attempt goes ahead. Exactly 1.0 is still refused.
                SettingDatabase.saveSetting("wrongLoginTime", 0, this);
                loginWithPassword(pass);
            } else {
                AccountDialogs.showLoginFailedDialog(LockoutActivity.this, rememberLogin, "LockoutActivity");
            }
        } else {
            loginWithPassword(pass);
        }
    }

    public void loginWithPassword(String pass) {
        if (localLogin(pass)) {
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // Same account-switch check as in startLoginProcess.
            if (appConfig.getUserId() == initialLoginValue) {
                needsSync = false;
            } else {
                SyveViaUtils.resetRecords(initialLoginValue);
                needsSync = true;
            }
            finishLoginFlow();
            AppLockController.resetLockState();
        } else {
            handleWrongPassword();
        }
    }

    private final CameraSurfaceCallback cameraSurfaceCallback = new CameraSurfaceCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("#### UI SWITCH #### onCreate", this.getLocalClassName() + "," + this.getPackageName());
        //if Application is not ready, jump out lockout screen immediately
        KexinApp mApp = (KexinApp) getApplication();
        // When the client is not ready, the activity finishes before any view or field is set up.
        // onDestroy checks the same flag and skips its cleanup.
        if (!KexinApp.clientReady) {
            Logger.info("LockoutActivity", "onCreate - app not initialized, skip");
            this.finish();
            return;
        }

        ActivityStack.getInstance().add(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainActivity.sTabState = 1;
        this.setContentView(R.layout.lockout);

        uploader = new LocationUploader();
        initViews();
        initData();
        registerUnlockReceivers();
        showFirstRunDialog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("#### UI SWITCH #### onNewIntent", this.getLocalClassName() + "," + this.getPackageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("#### UI SWITCH #### onResume ", this.getLocalClassName() + "," + this.getPackageName());
        appConfig.isVerified = false;
        if (AppInstalledUtil.isVaultPackage(this)) {
            MyVaultClientInstCallback callback = new MyVaultClientInstCallback(this);
            // The instance callback is registered on every resume with this handler and removed in
            // onPause, so results arrive only while in front.
            callback.registHandler(handler);
            jucore.registInstCallback(callback);
        } else {
            MyClientInstCallback callback = new MyClientInstCallback(this);
            callback.registHandler(handler);
            jucore.registInstCallback(callback);
        }
        // lockPending is cleared whenever the lock screen is in front and set again in onStop.
        Lockouter.lockPending = false;
        if (AppState.getInstance().isScanning) {
            AppState.getInstance().isScanning = false;
        }

        // Consume the one-time direct login flag
        boolean isDirectLogin = SettingPrefs.getBoolean2("directLogin", LockoutActivity.this);
        if (isDirectLogin) {
            SettingPrefs.putBoolean2("directLogin", false, LockoutActivity.this);
            loginInfo = appConfig.getHelper();
            if (!loginInfo.autoLockInBackground) {
                startLoginProcess();
            }
        }

        // Prepare the camera preview surface
        if (storageMounted && AccountInfoUtil.isCameraSupported() && !PermissionHelper.isPermissionDenied(this, Manifest.permission.CAMERA)) {
            SurfaceHolder holder = cameraPreview.getHolder();
            holder.removeCallback(cameraSurfaceCallback);
            holder.addCallback(cameraSurfaceCallback);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("#### UI SWITCH #### onPause", this.getLocalClassName() + "," + this.getPackageName());
        if (jucore != null) {
            jucore.unRegistInstCallback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("#### UI SWITCH #### onStop", this.getLocalClassName() + "," + this.getPackageName());
        if (cameraView != null) {
            cameraView.setVisibility(View.GONE);
        }
        if (ActivityStateUtil.isAppProcessRunning(this, "LockoutActivity")) {
            Lockouter.lockPending = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("#### UI SWITCH #### onDestroy", this.getLocalClassName() + "," + this.getPackageName());
        if (!KexinApp.clientReady) {
            Logger.info("LockoutActivity", "onDestroy - app not initialized, skip");
            return;
        }
        if (pendingRequest != null) {
            pendingRequest.stopUpdates();
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
        appConfig = AppState.getInstance(this);
        photoResIds = null;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That is caught so the remaining cleanup still runs.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Drops a pending message 1 so releaseCameraView is not run after destruction.
        handler.removeMessages(1);
        appConfig.isConnected = false;

        ActivityStack.getInstance().remove(this);
        Logger.info("LockoutActivity", "LockoutActivity destroyed");
        AppState.getInstance().lastMessage = "";
        if (!AppInstalledUtil.isCmnPackage(this)) {
            Intent intent = new Intent("android.intent.action.SENSOR_START");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so the lock screen stays in
        // the task. Any failure to launch home is ignored.
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_HOME);
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launcher);
            AppState.getInstance().isAwaiting = false;
        } catch (Throwable t) {
            // do nothing
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().handleRequestResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the sign-in help screen. Its "type" extra picks password reset (1) or
        // feedback (2).
        if (requestCode == 1
            && resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("type", -1);
            // reset the super password
            if (type == 1) {
                if (SessionState.isSuperPasswordSession()) {
                    startActivity(new Intent(LockoutActivity.this, ReSetSuperPasswordFirstActivity.class));
                } else {
                    Intent intent = new Intent(LockoutActivity.this, ForgotMainPasswordActivity.class);
                    intent.putExtra("from", "LockoutActivity");
                    startActivity(intent);
                }
            } else if (type == 2) // feed back
            {
                Intent intent = new Intent(LockoutActivity.this, FeedbackActivity.class);
                intent.putExtra("feedback_issue_id", 0);
                startActivity(intent);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            LockoutActivity.this.finish();
        }
    }

    /**
     * Holds the activity through a SoftReference so queued or delayed messages do not keep a
     * destroyed activity strongly reachable. Every message is dropped once the reference has been
     * cleared.
     */
    public static class LockoutHandler extends Handler {
        public SoftReference<LockoutActivity> activityRef;

        public LockoutHandler(LockoutActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LockoutActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // successful login
                case 0:
                    if (LockoutActivity.getLoadingDialog(activity) != null && LockoutActivity.getLoadingDialog(activity).isShowing()) {
                        LockoutActivity.getLoadingDialog(activity).dismiss();
                    }
                    Logger.info("appStatus", "login from lockout success");
                    AppInstalledUtil.stopCmnServices(activity);
                    // needsSync means the account that unlocked is not the one active when the
                    // screen was locked. In that case the stored keys are cleared and rebuilt,
                    // every stacked activity is finished, and MainActivity is started fresh.
                    // Otherwise only the lock screen closes.
                    if (LockoutActivity.isNeedsSync(activity)) {
                        AesRsaCrypto keyCrypto = new AesRsaCrypto();
                        keyCrypto.clearStoredKeys(activity);
                        keyCrypto.initKeyStore(activity);
                        ActivityStack.getInstance().finishAll();
                        Intent intent = new Intent();
                        if (ReminderHelper.shouldShowReminder(activity)) {
                            if (AppInstalledUtil.isVaultPackage(activity)) {
                                intent.setClass(activity, MainActivity.class);
                            } else {
                                intent.setClass(activity, MainActivity.class);
                            }
                        } else {
                            intent.setClass(activity, MainActivity.class);
                        }
                        activity.startActivity(intent);
                    } else {
                        activity.finish();
                    }
                    break;
                case 1:
                    LockoutActivity.runReleaseCameraView(activity);
                    break;
                // Case 2 is the path logged as "take photo return back". finishLoginFlow and
                // onCameraChecked call requestLogin only when no photo was taken, so this case
                // records the attempt otherwise. loginInProgress is true only on the success path
                // (finishLoginFlow sets it, handleWrongPassword clears it), so it picks both the
                // success flag and whether the unlock thread starts. pendingPassword is set before
                // requestLogin reads it and cleared right after.
                case 2:
                    LockoutActivity.setPendingPassword(activity, (String) msg.obj);
                    Logger.info("LockoutActivity", "take photo return back, skip");
                    if (LockoutActivity.isLoginInProgress(activity)) {
                        LockoutActivity.runUnlockThread(activity);
                    }
                    LockoutActivity.runRequestLogin(activity, LockoutActivity.isLoginInProgress(activity), LockoutActivity.getInputPassword(activity));
                    LockoutActivity.setPendingPassword(activity, (String) null);
                    break;
                case 3:
                    if (LockoutActivity.getLoadingDialog(activity) != null) {
                        LockoutActivity.getLoadingDialog(activity).show();
                        LockoutActivity.getLoadingDialog(activity).setCancelable(false);
                    }
                    new LockoutCountdownThread(this, activity).start();
                    break;
                case 4:
                    LockoutActivity.setLockTask(activity, new ShakeListener(activity, new LockoutShakeListener(this, activity)));
                    break;
                // Cases 16, 17 and 20 are gesture triggers. Each one reveals the password layout
                // only when its own setting is on and the layout is not already showing.
                case 16:
                    boolean login_Pwd_hold = SettingDatabase.getBooleanSetting("login_Pwd_hold", activity);
                    if (!activity.pswVisible && login_Pwd_hold) {
                        LockoutActivity.runShowPasswordLayout(activity);
                    }
                    break;
                case 17:
                    boolean login_Pwd_pinch = SettingDatabase.getBooleanSetting("login_Pwd_pinch", activity);
                    if (!activity.pswVisible && login_Pwd_pinch) {
                        LockoutActivity.runShowPasswordLayout(activity);
                    }
                    break;
                case 20:
                    boolean login_Pwd_corner = SettingDatabase.getBooleanSetting("login_Pwd_corner", activity);
                    if (!activity.pswVisible && login_Pwd_corner) {
                        LockoutActivity.runShowPasswordLayout(activity);
                    }
                    if (LockoutActivity.getGestureListener(activity) != null) {
                        LockoutActivity.getGestureListener(activity).setTapCount(0);
                        LockoutActivity.getGestureListener(activity).resetButtonStates();
                    }
                    break;
                case 11:
                    if (LockoutActivity.getSwitchButton(activity) != null) {
                        LockoutActivity.getSwitchButton(activity).setVisibility(View.GONE);
                    }
                    break;
                case 12:
                    if (LockoutActivity.getSwitchButton(activity) != null) {
                        if (LockoutActivity.getNumberGrid(activity).getVisibility() == View.GONE) {
                            LockoutActivity.getSwitchButton(activity).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 18:
                    LockoutActivity.getSwitchButton(activity).setVisibility(View.VISIBLE);
                    LockoutActivity.getNumberGrid(activity).setVisibility(View.GONE);
                    break;
                // Tap gesture. After revealing the layout, unlockEnabled stays false until
                // LockoutShowTask runs 2000 ms later, so onClick will not hide the layout while it
                // is false.
                case 15:
                    boolean login2_Pwd_tap = SettingDatabase.getBooleanSetting("login_Pwd_tap", activity);
                    if (!activity.pswVisible && login2_Pwd_tap) {
                        LockoutActivity.runShowPasswordLayout(activity);
                        LockoutActivity.getGestureListener(activity).setTapCount(0);
                        LockoutActivity.setUnlockEnabled(activity, false);
                        new Timer().schedule(new LockoutShowTask(LockoutHandler.this, activity), 2000);
                    }
                    break;
                // The camera-open result arrives here with the SurfaceHolder in msg.obj.
                // cameraOpened follows startPreview's result, and any exception leaves it false,
                // so takePhoto on the success path is attempted only after a preview really
                // started.
                case 65312:
                    if (AccountInfoUtil.camera != null) {
                        SurfaceHolder holder = (SurfaceHolder) msg.obj;
                        try {
                            AccountInfoUtil.camera.setPreviewDisplay(holder);
                            LockoutActivity.setCameraOpened(activity, AccountInfoUtil.startPreview(holder));
                        } catch (Exception e) {
                            e.printStackTrace();
                            LockoutActivity.setCameraOpened(activity, false);
                        }
                    }
                    Logger.info("LockoutActivity", "open camera resulst " + LockoutActivity.isCameraOpened(activity));
                    break;
            }
        }
    }
}
