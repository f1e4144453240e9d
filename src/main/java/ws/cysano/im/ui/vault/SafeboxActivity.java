/*
 * Runs the vault home screen. It has a grid of entry tiles and a right-hand menu for help, lock
 * and cloud backup. The menu slides in when the main view gets a negative left margin. onCreate
 * builds the views, dialogs and default albums. onStart registers the cloud receiver and the
 * Jucore callback, then binds CMCoreService, and onStop undoes those steps. A backup tap goes
 * through account, cookie, plan and state checks that end in a dialog code, a plan screen or a
 * download thread. Service progress goes through the handleStateChange and updateProgress methods
 * and is shown as a percentage that is clamped so it does not move back. Guide pages replace the
 * main view until the safebox is marked visited or the vault reports ready.
 */
package ws.cysano.im.ui.vault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.aeskey.AccountHelper;
import kit.app.core.data.cache.SafeboxCacheManager;
import app.aeskey.db.DbUtils;
import app.telvivex.db.AccountApi;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.main.core.model.album.AlbumInfo;
import app.cloud.transfer.CloudKeyTask;
import app.backup.info.BackupUtils;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.core.session.SessionState;
import app.ui.dialog2.CustomDialog;
import k.a.a.l.guide.VaultGuidePager;
import app.premium.analytics.PremiumFeatureTypes;
import app.vault.safebox.listeners.AlbumBackupClickListener;
import app.vault.safebox.listeners.AlbumBackupOperationClickListener;
import app.vault.safebox.listeners.CloudBackupExpiredClickListener;
import app.vault.safebox.listeners.SafeboxActivityHandler;
import app.vault.safebox.listeners.SafeboxActivityReceiver;
import app.vault.safebox.listeners.SafeboxActivityServiceConnection;
import app.vault.safebox.listeners.SubscribePlanClickListener;
import app.vault.safebox.listeners.VoidCallback;
import app.backup.BackupNotifier;
import app.backup.DbDownloadThread;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.CookieStore;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.CbImplement.ClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.albums.AlbumsActivity1;
import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;
import ws.cysano.im.ui.chat.view.ChatTalkSeekBar;
import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;
import ws.cysano.im.ui.cloud.CloudRestoreOperationActivity;
import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.guide_page.GuidePageCloudStorageActivity;
import ws.cysano.im.ui.login_registe.CloudRecoverPickupActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.note.NoteActivity;
import ws.cysano.im.ui.others.SafeBoxSettingActivity;
import ws.cysano.im.ui.others.VaultMenuActivity;
import ws.cysano.im.ui.others.help.TipsTricksActivity;
import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.im.ui.record.RecordListActivity;
import ws.cysano.im.ui.vault.receiver.CloudReceiver;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ClickRightMenuRelativelayout;
import ws.cysano.sentry.R;

/**
 * Main Activity of safebox module
 *
 */
public class SafeboxActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        GestureDetector.OnGestureListener, View.OnTouchListener, VoidCallback
{
    /**
     * Tag that is passed to Logger for each log line written by this activity.
     */
    public static String logTag = "SafeboxActivity";

    /**
     * Display width in pixels, read once in initViews. It becomes the main view's width, so the
     * main panel fills the screen and the right menu only appears once the main view is shifted
     * left.
     */
    public int screenWidth;
    /**
     * Right menu width, taken as-is from its layout params in initViews. toggleRightMenu uses the
     * negative of this value as the main view's left margin to open the menu.
     */
    public int rightMenuWidth;
    /**
     * Bound email, read from settings in onStart. When email linking applies, an empty value sends
     * the backup tap to the link-email guide. The value is also passed to CloudKeyTask and copied
     * into CookieKeys.cookieEmail.
     */
    public String userEmail;
    /**
     * Product id of the current plan, refreshed in onResume and on each backup tap. isVaultPlan
     * and the upgrade dialog read it, and an empty value is treated as having no plan.
     */
    public String vaultPlan;

    public Button menuButton;
    public Button settingsButton;

    public TextView photoText;
    public TextView videoText;
    public TextView documentText;
    public TextView audioText;
    public TextView noteText;
    public TextView passwordText;
    public TextView hideAppText;
    public ChatTalkSeekBar backupProgressBar;
    public ProgressBar backupPrepareProgress;
    public RelativeLayout backupLayout;
    public RelativeLayout backupProgressLayout;
    public RelativeLayout topLayout;
    public RelativeLayout guidePageLayout;
    public RelativeLayout masterPasswordLayout;
    public RelativeLayout lockLayout;
    public RelativeLayout helpLayout;
    public TextView backupNewBadge;
    public TextView backupText;
    public TextView backupProgressText;
    public ClickRightMenuRelativelayout topRightMenu;

    /**
     * AppState singleton, assigned in initDialogs. enableSync and disableSync flip its
     * isRefreshing flag, startBackup checks its state field, and checkCloudRecover clears
     * isVisible.
     */
    public AppState settings;

    /**
     * Loading dialog that execute shows and dismissProgressDialog hides. It is also handed to
     * DbDownloadThread.
     */
    public LoadingDialog progressDialog;

    /**
     * Jucore singleton and its callback, both set in onStart. The callback is given the shared
     * handler, and onStop unregisters it.
     */
    public Jucore jucore;
    public ClientInstCallback instCallback;

    public LinearLayout mainView;
    public LinearLayout rightMenu;
    public LinearLayout.LayoutParams mainLayoutParams;
    public LinearLayout.LayoutParams rightMenuLayoutParams;

    public VaultGuidePager guidePageHelper;
    public GestureDetector gestureDetector;

    /**
     * Set to true when the fifth account-info field is non-empty. Nothing here sets it back to
     * false, so once true it stays true for the life of the activity.
     */
    public boolean superPasswordSet = false;
    /**
     * Whether the right menu is open. toggleRightMenu flips it, and the touch, fling, restart and
     * guide-page paths read it to decide whether to close the menu.
     */
    public boolean menuOpened = false;

    /**
     * When a result arrives with this request code and RESULT_OK, onActivityResult opens
     * CloudOperationChooseActivity.
     */
    public final int cloudRequestCode = 101;
    public ImageView redDot;

    /**
     * Set from outside through accessSetMenuPendingClose. onRestart consumes it by clearing it and
     * closing the menu.
     */
    public boolean menuPendingClose = false;
    /**
     * Most recent dialog built by showBackupDialog. Only code 6 dismisses an earlier dialog before
     * replacing this reference; every other code simply overwrites it.
     */
    public CustomDialog alertDialog = null;
    /**
     * Bound service, assigned through accessSetService. It can be null before binding completes,
     * so updateBackupState, startBackup and the backup tap check it before reading backupState.
     */
    public CMCoreService cmService;
    public CMCoreService.ServiceBinder serviceCallback;
    /**
     * Handler built with this activity. The same instance goes to CloudReceiver, the Jucore
     * callback, CloudKeyTask and DbDownloadThread.
     */
    public Handler handler = new SafeboxActivityHandler(this);
    public Intent serviceIntent;
    /**
     * Part number from the latest readPartNo call. The service-driven updateProgress adds
     * partIndex times 5242880 bytes to the uploaded count, and backup state 2 in handleStateChange
     * resets it to 0.
     */
    public int partIndex = 0;
    /**
     * Highest progress value shown so far, in KiB. Both progress paths clamp to it so the shown
     * count does not fall below it, and startBackup resets it to 0 before a new run.
     */
    public long lastProgressSize = 0;
    /**
     * Cloud broadcast receiver built with this activity and the shared handler. It is registered
     * in onStart and unregistered in onStop, so it only gets broadcasts between those two calls.
     */
    public CloudReceiver cloudReceiver = new CloudReceiver(this, this, handler);
    public ServiceConnection serviceConnection;
    /**
     * Receiver for the slide-menu, guide-page and restore-alert actions. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver slideMenuReceiver = new SafeboxActivityReceiver(this);

    /**
     * This static helper and the ones below forward to instance members. They let code that holds
     * the activity reference, such as the handler, receivers and service connection built with it,
     * reach the backup, sync, view and service state.
     */
    public static void accessStartBackup(SafeboxActivity activity)
    {
        activity.startBackup();
    }

    public static void accessEnableSync(SafeboxActivity activity)
    {
        activity.enableSync();
    }

    public static CMCoreService accessService(SafeboxActivity activity)
    {
        return activity.cmService;
    }

    public static void accessShowMainView(SafeboxActivity activity)
    {
        activity.showMainView();
    }

    public static void accessCheckCloudRecover(SafeboxActivity activity)
    {
        activity.checkCloudRecover();
    }

    public static CMCoreService.ServiceBinder accessServiceBinder(SafeboxActivity activity)
    {
        return activity.serviceCallback;
    }

    public static Handler accessHandler(SafeboxActivity activity)
    {
        return activity.handler;
    }

    /**
     * Stores the service and returns the same instance, so the assignment can be used as an
     * expression. The binder and pending-close setters below work the same way.
     */
    public static CMCoreService accessSetService(SafeboxActivity activity, CMCoreService service)
    {
        activity.cmService = service;
        return service;
    }

    public static void accessHandleStateChange(SafeboxActivity activity, Bundle bundle)
    {
        activity.handleStateChange(bundle);
    }

    public static void accessReadPartNo(SafeboxActivity activity, CMCoreService service, Bundle bundle)
    {
        activity.readPartNo(service, bundle);
    }

    public static CMCoreService.ServiceBinder accessSetServiceBinder(SafeboxActivity activity,
            CMCoreService.ServiceBinder binder)
    {
        activity.serviceCallback = binder;
        return binder;
    }

    public static boolean accessSetMenuPendingClose(SafeboxActivity activity, boolean pendingClose)
    {
        activity.menuPendingClose = pendingClose;
        return pendingClose;
    }

    /**
     * Any event whose action index is above 0 comes from a second or later pointer. Returning true
     * consumes it before any view sees it, so only the first finger drives clicks, touches and
     * flings.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // disable muti_touch;
        if (ev.getActionIndex() > 0) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Request code 0 is the one checkCloudRecover uses for CloudRecoverPickupActivity. A type of 1
     * clears the cloud recover flag and opens the restore screen, and 3 only clears the flag. Any
     * other value, including the -1 default, leaves the flag set, so a later checkCloudRecover
     * prompts again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                int which = intent.getIntExtra("type", -1);

                if (which == 1) {
                    SettingDatabase.saveSetting(SettingPrefs.cloudRecoverKey, false, this);
                    Intent recoverIntent = new Intent(this, CloudRestoreOperationActivity.class);
                    startActivity(recoverIntent);
                } else if (which == 3) {
                    SettingDatabase.saveSetting(SettingPrefs.cloudRecoverKey, false, this);
                }
            }
        } else if (requestCode == cloudRequestCode) {
            if (resultCode == RESULT_OK) {
                // The product id is read fresh here rather than from vaultPlan. An empty id means
                // there is no plan to choose an operation for, so nothing opens.
                String productId = getCurrentProductId();
                if (StringUtil.isEmpty(productId)) {
                    return;
                }
                Intent chooseIntent = new Intent(this, CloudOperationChooseActivity.class);

                chooseIntent.putExtra("productId", productId);
                startActivity(chooseIntent);
            }
        }
    }

    /**
     * Reads the product id from AccountHelper on every call instead of returning the cached
     * vaultPlan field.
     */
    public final String getCurrentProductId()
    {
        return AccountHelper.getProductId(this);
    }

    @Override
    public void onClick(View view)
    {
        // Quick response protection
        if (ClickGuard.isFastClick()) {
            return;
        }

        // One Intent is created before the switch, and each branch sets its target. Branches that
        // return early never start it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.safebox_top_menu_btn:
                //top menu
                toggleRightMenu(true);
                // Runs after the toggle so the backup row in the menu reflects the service's
                // current backup state whenever the menu is toggled from the top button.
                updateBackupState();
                break;
            case R.id.safebox_rightmenu_help_relativelayout:
                toggleRightMenu(true);
                intent.setClass(this, TipsTricksActivity.class);
                startActivity(intent);
                break;
            case R.id.safebox_rightmenu_lock_relativelayout:
                // Enter lock screen
                toggleRightMenu(true);

                // Saving the guide-shown flag makes refreshContentView pick the main view on later
                // resumes instead of the guide pages. Most tile and menu taps do this before
                // navigating.
                markSafeboxVisited();
                // A non-empty fifth element of the account-info array sets superPasswordSet, which
                // decides which lock screen opens next.
                String[] value = AccountApi.getAccountInfo(AppState.getInstance().getUserId(),
                        SafeboxActivity.this);
                if (!StringUtil.isEmpty(value[4])) {
                    superPasswordSet = true;
                }

                // The click-in flag defaults to true. So the first lock tap without a super
                // password shows SetLockAlertActivity once and clears the flag. Later taps, and
                // any tap once a super password is known, go straight to SetLockActivity.
                if (SettingPrefs.getBooleanDefaultTrue(SettingPrefs.clickInDotLockViewKey, this) &&
                        !superPasswordSet) {
                    SettingPrefs.putBoolean2(SettingPrefs.clickInDotLockViewKey, false, this);
                    intent.setClass(SafeboxActivity.this, SetLockAlertActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(this, SetLockActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.safebox_rightmenu_backup_relativelayout:
                //update state variables
                markSafeboxVisited();
                // The first backup tap while the new badge shows hides both the badge and the red
                // dot. It also saves the key that refreshBackupBadge reads, so both stay hidden on
                // later launches.
                if (backupNewBadge.getVisibility() == View.VISIBLE) {
                    SettingDatabase.saveSetting("SafeBox_Right_Menu_Backup_New_Hide", true, this);
                    backupNewBadge.setVisibility(View.GONE);
                    redDot.setVisibility(View.GONE);
                }

                // If the super password alert has been shown but the restore alert has not, the
                // restore-not-finished dialog handles this tap and the backup checks are skipped.
                if (BackupUtils.isSuperPasswordAlertShown(this)
                        && !BackupUtils.isRestoreAlertShown(this)) {
                    BackupUtils.showRestoreNotFinishedDialog(this);
                    return;
                }

                boolean hasSuperPassword = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);
                vaultPlan = AccountHelper.getProductId(this);
                // When email linking is on, only an empty bound email stops the tap here, and the
                // super password and plan are not checked in this branch. Without linking, a
                // missing super password or an empty plan opens the cloud storage guide with
                // everyShow set.
                if (SessionState.isEmailLinked()) {
                    if (StringUtil.isEmpty(userEmail)) {
                        intent.setClass(SafeboxActivity.this, GuidePageLinkEmailActivity.class);
                        startActivity(intent);
                        return;
                    }
                } else if (!hasSuperPassword || StringUtil.isEmpty(vaultPlan)) {
                    intent.setClass(SafeboxActivity.this, GuidePageCloudStorageActivity.class);
                    intent.putExtra("everyShow", true);
                    startActivity(intent);
                    dismissProgressDialog();
                    return;
                }

                // Both stored cookie parts must be non-empty to go on. If either is empty, the key
                // is fetched from CookieStore and handed to CloudKeyTask with the loading dialog
                // up. The tap then ends without reaching the plan checks.
                String cookieKey = SettingDatabase.getSetting(CookieKeys.cookieKeyA, this);
                CookieKeys.cookieValueB = SettingDatabase.getSetting(CookieKeys.cookieKeyB, this);
                if (StringUtil.isEmpty(cookieKey) || StringUtil.isEmpty(CookieKeys.cookieValueB)) {

                    // A null key from CookieStore shows login-status dialog 16 and ends the tap.
                    if ((cookieKey = CookieStore.getCookieKey(this)) == null) {
                        AccountDialogs.showLoginStatusDialog(16, this, null);
                        return;
                    }

                    execute();
                    CloudKeyTask task = new CloudKeyTask(this, handler, userEmail);
                    // If CloudKeyTask rejects the key, the loading dialog is dropped and the same
                    // login-status dialog 16 is shown, so the user sets it again.
                    if (!task.processCloudKey(cookieKey)) {
                        Logger.info(logTag, "random key null . dialog again .Let user set again");
                        dismissProgressDialog();
                        AccountDialogs.showLoginStatusDialog(16, this, null);
                    }

                    return;
                }

                // Both cookie parts are stored. The key and the bound email are copied into the
                // CookieKeys statics before the plan checks run.
                CookieKeys.cookieValue = cookieKey;
                CookieKeys.cookieEmail = userEmail;
                // The checks run in order and the first match wins. No time left shows dialog 2. A
                // basic or standard plan shows dialog 1. Service state 6 shows dialog 3. Upload
                // state 2 to 4 shows dialog 7. Other restore or upload states show dialog 4. Only
                // otherwise does startBackupTask run. Example: premium plan, 10 units left,
                // service state 0, upload state 5, restore state 0 reaches startBackupTask.
                if (!StringUtil.isEmpty(vaultPlan)) {
                    long leftTime = AccountHelper.getAccountLongValue(this,
                            SettingPrefs.cloudPackageLeftTimeKey);
                    if (leftTime <= 0) {
                        showBackupDialog(2, "");
                    } else if ("ST_AND_IAP_BASIC_VAULT".equals(vaultPlan)
                            || "ST_AND_IAP_STANDARD_VAULT".equals(vaultPlan)) {
                        //if basic plan, should show update plan dialog
                        showBackupDialog(1, "");
                    } else if (cmService != null
                            && 6 == cmService.backupState) {
                        showBackupDialog(3, "");
                    } else if (hasPremiumVault()) {
                        showBackupDialog(7, "");
                    } else if (needsVaultUpgrade()) {
                        showBackupDialog(4, "");
                    } else {
                        startBackupTask();
                    }
                } else {
                    // An empty plan opens the plan subscription screen instead of any backup step.
                    Intent plan_intent = new Intent(SafeboxActivity.this,
                            CloudPlanSubscribeActivity.class);
                    startActivity(plan_intent);
                }
                break;

            // In the cmn package build, each content tile except hidden apps requires premium to
            // be available. Without it, the premium dialog shows, the tap ends and the visited
            // flag is not saved.
            case R.id.tv_safebox_video:
                //check premium service
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isPremiumAvailable())
                {
                    AccountDialogs.showPremiumDialog(this);
                    return;
                }
                markSafeboxVisited();
                // The video tile passes "visible" and the photo tile passes "hidden" as currentId.
                // Both pass dropbox 1 to the same albums activity.
                intent.putExtra("currentId", "visible");
                intent.putExtra("dropbox", 1);
                intent.setClass(this, ws.cysano.im.ui.albums.AlbumsActivity1.class);
                startActivity(intent);
                break;
            case R.id.tv_safebox_photo:
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isPremiumAvailable())
                {
                    AccountDialogs.showPremiumDialog(this);
                    return;
                }
                markSafeboxVisited();
                intent.putExtra("currentId", "hidden");
                intent.putExtra("dropbox", 1);
                intent.setClass(this, ws.cysano.im.ui.albums.AlbumsActivity1.class);
                startActivity(intent);
                break;
            case R.id.tv_safebox_document:
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isPremiumAvailable())
                {
                    AccountDialogs.showPremiumDialog(this);
                    return;
                }
                markSafeboxVisited();
                intent.setClass(this, PrivateDocumentActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_safebox_audio:
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isPremiumAvailable())
                {
                    AccountDialogs.showPremiumDialog(this);
                    return;
                }
                markSafeboxVisited();
                intent.setClass(this, RecordListActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_safebox_note:
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isPremiumAvailable())
                {
                    AccountDialogs.showPremiumDialog(this);
                    return;
                }
                markSafeboxVisited();
                intent.setClass(this, NoteActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_safebox_password:
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isPremiumAvailable())
                {
                    AccountDialogs.showPremiumDialog(this);
                    return;
                }
                markSafeboxVisited();
                intent.setClass(this, PasswordManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_safebox_lock_hide_app:
                // The hidden-app tile has no premium check, so it opens in every build.
                markSafeboxVisited();
                intent.setClass(this, AppLockManagerActivity.class);
                startActivity(intent);
                break;

            // jump to setting dialog
            case R.id.safebox_set_btn:
                intent.setClass(this, SafeBoxSettingActivity.class);
                startActivity(intent);
                break;

            // jump to set master password alert dialog
            case R.id.set_master_password_relative:
                // Opens the super password alert with its close button shown and logs the tap to
                // analytics.
                Intent alertIntent = new Intent(SafeboxActivity.this,
                        SetSuperPasswordAlertActivity.class);
                alertIntent.putExtra("showCloseBtn", true);
                startActivity(alertIntent);
                GaReporter.logEventIfNotNull(SafeboxActivity.this, "master password",
                        "click red text guide from safeboxactivity", null, 0L);
                break;

            // jump to open vault menu
            case R.id.safebox_menu_btn:
                intent.setClass(this, VaultMenuActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * When the base activity reports that the app is not ready, onCreate returns before the layout
     * is set, so none of the views or receivers below exist. initViews must come before
     * refreshBackupBadge, which uses the badge and red dot it finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!super.isAppReady()) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_main);

        initViews();
        refreshBackupBadge();
        initGestureDetector();
        initDialogs();
        checkPremiumPurchases();
        initDefaultAlbums();

        // The slide receiver is tied to onCreate and onDestroy, while the cloud receiver follows
        // onStart and onStop.
        registerSlideReceiver();
    }

    /**
     * This activity is the gesture listener. onTouch feeds the detector the events from the right
     * menu, the top bar and the tiles.
     */
    public final void initGestureDetector()
    {
        gestureDetector = new GestureDetector(this);
    }

    /**
     * Takes the AppState singleton that the sync and backup methods read, and creates the loading
     * dialog.
     */
    public final void initDialogs()
    {
        settings = AppState.getInstance();
        progressDialog = new LoadingDialog(this);
    }

    /**
     * Register cloud event receiver
     */
    public final void registerCloudReceiver()
    {
        // The four cloud actions share one filter. From API 33 the receiver is registered as not
        // exported, so other apps' broadcasts do not reach it. Earlier versions use the plain
        // registration.
        IntentFilter filter = new IntentFilter(
                "ws.cysano.im.model.constant.ACTION_SET_SECURE_COOKIE");
        filter.addAction("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
        filter.addAction("ws.cysano.im.model.constant.SET_SPACEURL");
        filter.addAction("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cloudReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cloudReceiver, filter);
        }
    }

    public final void registerSlideReceiver()
    {
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_ALBUM_MOVE_SLIDE_MENU");
        filter.addAction("action_guide_page_vault_view_change");
        filter.addAction("ws.cysano.im.model.constant.ACTION_CLOUD_RESTORE_ALERT_IN_SAFEBOX");
        registerReceiver(slideMenuReceiver, filter);
    }

    public final void initViews()
    {
        // get window's width,height
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The main view is later sized to this width, so the main panel covers the whole screen.
        screenWidth = metric.widthPixels;

        guidePageLayout = (RelativeLayout) findViewById(R.id.guide_page_3_views);

        // get the main view and initial top menu
        mainView = (LinearLayout) findViewById(R.id.safebox_main_view);
        topRightMenu = (ClickRightMenuRelativelayout) mainView
                .findViewById(R.id.safebox_top_right_menu_layout);
        // The custom top-right layout is given the menu button and takes the click itself. onClick
        // still switches on the button's id.
        topRightMenu.setBtn((Button) mainView.findViewById(R.id.safebox_top_menu_btn));
        topRightMenu.setOnClickListener(this);

        // Initialize right menu
        rightMenu = (LinearLayout) findViewById(R.id.safebox_right_menu);
        // Touches on the right menu go to the gesture detector, so a left-to-right fling over it
        // closes the menu.
        rightMenu.setOnTouchListener(this);

        // initialize right menu's children view's click function
        helpLayout = (RelativeLayout) rightMenu
                .findViewById(R.id.safebox_rightmenu_help_relativelayout);
        helpLayout.setOnClickListener(this);
        lockLayout = (RelativeLayout) rightMenu
                .findViewById(R.id.safebox_rightmenu_lock_relativelayout);
        lockLayout.setOnClickListener(this);
        backupLayout = (RelativeLayout) rightMenu
                .findViewById(R.id.safebox_rightmenu_backup_relativelayout);
        backupLayout.setOnClickListener(this);
        backupNewBadge = (TextView) rightMenu
                .findViewById(R.id.safebox_rightmenu_backup_new_imageview);
        backupText = (TextView) rightMenu.findViewById(R.id.safebox_rightmenu_backup_textview);
        backupProgressLayout = (RelativeLayout) rightMenu
                .findViewById(R.id.safebox_rightmenu_backup_progress_relativelayout);
        backupProgressText = (TextView) rightMenu
                .findViewById(R.id.safebox_rightmenu_backup_progress_nums_textview);
        backupProgressBar = (ChatTalkSeekBar) rightMenu
                .findViewById(R.id.safebox_rightmenu_backup_progressbar);
        // A max of 100 matches the whole-number percent that updateProgress computes.
        backupProgressBar.setMax(100);
        backupPrepareProgress = (ProgressBar) rightMenu
                .findViewById(R.id.safebox_rightmenu_backup_prepare_data_pb);

        photoText = (TextView) mainView.findViewById(R.id.tv_safebox_photo);
        photoText.setOnClickListener(this);
        videoText = (TextView) mainView.findViewById(R.id.tv_safebox_video);
        videoText.setOnClickListener(this);
        documentText = (TextView) mainView.findViewById(R.id.tv_safebox_document);
        documentText.setOnClickListener(this);
        audioText = (TextView) mainView.findViewById(R.id.tv_safebox_audio);
        audioText.setOnClickListener(this);
        noteText = (TextView) mainView.findViewById(R.id.tv_safebox_note);
        noteText.setOnClickListener(this);
        passwordText = (TextView) mainView.findViewById(R.id.tv_safebox_password);
        passwordText.setOnClickListener(this);

        hideAppText = (TextView) mainView.findViewById(R.id.tv_safebox_lock_hide_app);
        hideAppText.setOnClickListener(this);

        settingsButton = (Button) mainView.findViewById(R.id.safebox_set_btn);
        settingsButton.setOnClickListener(this);

        menuButton = (Button) mainView.findViewById(R.id.safebox_menu_btn);
        menuButton.setOnClickListener(this);

        // Only vault application shows the both two buttons
        if (AppInstalledUtil.isVaultPackage(this)) {
            settingsButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            topRightMenu.setVisibility(View.GONE);
        } else {
            settingsButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            topRightMenu.setVisibility(View.VISIBLE);
        }

        masterPasswordLayout = (RelativeLayout) mainView
                .findViewById(R.id.set_master_password_relative);
        masterPasswordLayout.setOnClickListener(this);

        // These layout params are kept and changed later by toggleRightMenu. The main width is
        // forced to the screen width, while the menu width is whatever the layout declares.
        mainLayoutParams = (LinearLayout.LayoutParams) mainView.getLayoutParams();
        rightMenuLayoutParams = (LinearLayout.LayoutParams) rightMenu.getLayoutParams();
        //set main view and right menu width
        mainLayoutParams.width = screenWidth;
        rightMenuWidth = rightMenuLayoutParams.width;

        // These four tiles also get touch listeners, so a tap-down on them closes an open menu.
        // The photo, document and note tiles only get click listeners.
        videoText.setOnTouchListener(this);
        audioText.setOnTouchListener(this);
        passwordText.setOnTouchListener(this);
        hideAppText.setOnTouchListener(this);

        redDot = (ImageView) mainView.findViewById(R.id.safebox_top_right_red_dot);

        topLayout = (RelativeLayout) mainView.findViewById(R.id.safebox_top_relativelayout);
        // Touches on the top bar go to the gesture detector so a fling there can close the menu.
        topLayout.setOnTouchListener(this);

        //-------------------init guide page---------------------------
        guidePageHelper = new VaultGuidePager(SafeboxActivity.this, guidePageLayout, 3);
    }

    /**
     * True only for upload states 2, 3 and 4 read from settings. On the backup tap this leads to
     * dialog 7.
     */
    public final boolean hasPremiumVault()
    {
        int state = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, this);
        return state == 2 || state == 3 || state == 4;
    }

    /**
     * True only for the premium and super vault product ids. updateBackupState and
     * handleStateChange do nothing for any other value of vaultPlan.
     */
    public final boolean isVaultPlan()
    {
        return "ST_AND_IAP_PREMIUM_VAULT".equals(vaultPlan) ||
                "ST_AND_IAP_SUPER_VAULT".equals(vaultPlan);
    }

    /**
     * Returns true when the restore state in kexin.db is anything other than 0, 6 or 9. Otherwise
     * it returns true when the upload state is anything other than 0, 5 or 7. Example: restore 9
     * and upload 7 give false, while restore 6 and upload 1 give true.
     */
    public final boolean needsVaultUpgrade()
    {
        int type = DbUtils.queryDbState(SettingPrefs.restoreStateKey, AppPaths.dataDir + "kexin.db");
        if (type != 0 && type != 6 && type != 9) {
            return true;
        }

        type = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, this);
        return type != 0 && type != 5 && type != 7;
    }

    /**
     * The unregister call is wrapped because onCreate may have returned before registering the
     * receiver, and unregistering an unknown receiver throws.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
            if (slideMenuReceiver != null) {
                unregisterReceiver(slideMenuReceiver);
            }
        } catch (Exception e) {
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Returning true for the down event lets gestureDetector.onTouchEvent report the touch as
     * handled. The view then keeps getting the following events, so a fling can be detected.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0)
    {
        return false;
    }

    /**
     * A fling counts only if it moves more than 60 px along x, less than 60 px along y, and has an
     * x speed above 60. Right-to-left does nothing, and left-to-right closes an open menu.
     * Example: x from 300 to 400, y change 20, speed 500 is left-to-right and closes the menu.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        if (event1 != null && event2 != null) {
            float y = Math.abs(event1.getY() - event2.getY());
            if ((event1.getX() - event2.getX()) > 60 && y < 60 && Math.abs(velocityX) > 60) {
                //right to left: no operation
            } else if ((event2.getX() - event1.getX()) > 60 && y < 60 && Math.abs(velocityX) > 60) {
                //left to right
                if (menuOpened) {
                    // open state will close the menu
                    toggleRightMenu(true);
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        //do nothing
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        //do nothing
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        //do nothing
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        //do nothing
    }

    /**
     * Clearing notified stops handleStateChange from showing the completion dialog while paused.
     * disableSync turns refreshing off and updates the lock timeout.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        BackupNotifier.notified = false;
        disableSync();
    }

    /**
     * Closes the menu here if another component asked for it through menuPendingClose while the
     * activity was stopped.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();

        if (menuPendingClose) {
            menuPendingClose = false;
            toggleRightMenu(true);
        }
    }

    /**
     * refreshContentView chooses between the guide and the main view, and the master password
     * banner is hidden once a password exists. vaultPlan is refreshed before updateBackupState
     * because isVaultPlan reads it. notified turns back on only after that.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        refreshContentView();

        if (AlertHelper.isMasterPasswordSet(this)) {
            if (masterPasswordLayout != null) {
                masterPasswordLayout.setVisibility(View.GONE);
            }
        }

        vaultPlan = AccountHelper.getProductId(this);
        updateBackupState();
        BackupNotifier.notified = true;
    }

    /**
     * The cloud receiver is registered first, then the Jucore callback with the shared handler,
     * then the service is bound. The bound email is read last.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        registerCloudReceiver();

        jucore = Jucore.getInstance();
        instCallback = new ClientInstCallback(this);
        instCallback.registHandler(handler);
        jucore.registInstCallback(instCallback);
        initServiceIntent();
        bindCmService();

        userEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
    }

    /**
     * Reverses onStart. The service's UI handler is set to null, then the cloud receiver is
     * removed, the service is unbound and the Jucore callback is unregistered.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (cmService != null) {
            cmService.setUiHandler((Handler) null);
        }
        if (cloudReceiver != null) {
            unregisterReceiver(cloudReceiver);
        }

        unbindCmService();
        jucore.unRegistInstCallback();
    }

    /**
     * For the four listed tiles, a tap-down while the menu is open closes it and consumes the
     * touch, so that tile's click does not fire. With the menu closed, it returns false and the
     * normal click runs. Every other action and view goes to the gesture detector.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (view == videoText || view == audioText || view == hideAppText || view == passwordText) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (menuOpened) {
                    //close the right menu
                    toggleRightMenu(true);
                    return true;
                }
                return false;
            } else {
                return gestureDetector.onTouchEvent(event);
            }
        } else {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Skipped while finishing, and skipped when the dialog is absent or already hidden.
     */
    public void dismissProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * VoidCallback hook that shows the loading dialog unless it is already showing or the activity
     * is finishing. Dialogs and tasks here call it before long work.
     */
    @Override
    public void execute()
    {
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Setting a data Uri makes this intent differ from a plain CMCoreService intent under
     * Intent.filterEquals, so the binding is kept apart from bindings made with a plain intent.
     */
    public final void initServiceIntent()
    {
        serviceIntent = new Intent(this, CMCoreService.class);
        Uri data = Uri.parse("CloudOperationClass");
        serviceIntent.setData(data);

        serviceConnection = new SafeboxActivityServiceConnection(this);
    }

    /**
     * Binding goes through the application context with BIND_AUTO_CREATE. unbindCmService uses
     * that same context, as unbinding requires.
     */
    public final void bindCmService()
    {
        if (serviceIntent != null && serviceConnection != null) {
            this.getApplicationContext()
                    .bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void unbindCmService()
    {
        if (serviceConnection != null) {
            this.getApplicationContext().unbindService(serviceConnection);
        }
    }

    /**
     * Turns off AppState refreshing and updates the lock timeout. onPause and the end of a backup
     * call it.
     */
    public final void disableSync()
    {
        settings.isRefreshing = false;
        updateLockTimeout();
    }

    public final void enableSync()
    {
        settings.isRefreshing = true;
    }

    /**
     * Runs only in the vault build, and only until purchases are marked checked. A query result of
     * 0 for either premium product saves the matching purchase flag. Exceptions are printed and
     * not rethrown.
     */
    public final void checkPremiumPurchases()
    {
        if (!AppInstalledUtil.isVaultPackage(this)) {
            return;
        }
        if (!PremiumFeatureTypes.isPurchaseChecked()) {
            try {
                int premiumState = PremiumFeatureTypes
                        .queryPurchaseState("CM_AND_IAP_PREMIUM_FEATURES_PART1");
                if (premiumState == 0) {
                    Logger.info(logTag, "db show premium has purchased, so need to set");
                    PremiumFeatureTypes.savePurchaseState(true, this,
                            "PremiumPart1FeatursPurchase");
                }

                int newPremiumState = PremiumFeatureTypes.queryPurchaseState(
                        "CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1");
                if (newPremiumState == 0) {
                    Logger.info(logTag, "db show NEW premium has purchased, so need to set");
                    PremiumFeatureTypes.savePurchaseState(true, this,
                            "NewPremiumPart1FeatursPurchase");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Both indicators follow one stored flag. Until the first backup tap saves it, the badge and
     * red dot stay visible.
     */
    public final void refreshBackupBadge()
    {
        if (SettingDatabase.getBooleanSetting("SafeBox_Right_Menu_Backup_New_Hide", this)) {
            backupNewBadge.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
        } else {
            backupNewBadge.setVisibility(View.VISIBLE);
            redDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The main view is shown once the guide flag is saved or the vault reports ready. Otherwise
     * the guide replaces both panels, and an open menu is closed first so the margin is reset.
     */
    public final void refreshContentView()
    {
        if (SettingDatabase.getBooleanSetting(AccountConstants.guidePageShownKey, this) || AlertHelper.isVaultReady()) {
            showMainView();
        } else {
            guidePageLayout.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
            rightMenu.setVisibility(View.GONE);

            if (menuOpened) {
                toggleRightMenu(true);
            }

            guidePageHelper.showPages();
        }
    }

    public final void showMainView()
    {
        guidePageLayout.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
        rightMenu.setVisibility(View.VISIBLE);
    }

    /**
     * With the recover flag set and a plan present, it saves the pickup key, clears isVisible and
     * opens the pickup screen for request 0, which onActivityResult handles. With the flag clear,
     * it only clears isVisible. With the flag set but no plan, nothing changes.
     */
    public final void checkCloudRecover()
    {
        boolean isCloudRecover = SettingDatabase.getBooleanSetting(SettingPrefs.cloudRecoverKey, this);
        String productId = AccountHelper.getProductId(this);
        if (isCloudRecover && !StringUtil.isEmpty(productId)) {
            SettingDatabase.saveSetting(AccountConstants.cloudRecoverPickupKey,
                    true, this);
            if (settings != null) {
                settings.isVisible = false;
            }
            Intent pickupIntent = new Intent(this, ws.cysano.im.ui.login_registe.CloudRecoverPickupActivity.class);
            startActivityForResult(pickupIntent, 0);
        }

        if (!isCloudRecover) {
            if (settings != null) {
                settings.isVisible = false;
            }
        }
    }

    /**
     * Inserts a default photo album of type 1 and a default video album of type 4 for the current
     * user when missing, and creates their folders. Cache init and refresh run on every call, even
     * when both albums already exist.
     */
    public final void initDefaultAlbums()
    {
        boolean hasDefaultAlbum = AlbumManager.hasAlbum(this, 1);
        int id = AppState.getInstance().getUserId();
        if (!hasDefaultAlbum) {
            AlbumInfo album = new AlbumInfo();
            album.name = "Default Album";
            album.type = 1;
            album.ownerId = id;
            album.status = 1;
            AlbumManager.insertAlbum(album, this);

            String defaultAlbumPath = AppPaths.defaultAlbumPath;
            File albumDir = new File(defaultAlbumPath);
            if (!albumDir.exists()) {
                albumDir.mkdirs();
            }
        }

        boolean hasDefaultVideoAlbum = AlbumManager.hasAlbum(this, 4);
        if (!hasDefaultVideoAlbum) {
            AlbumInfo album = new AlbumInfo();
            album.name = "Default Video Album";
            album.type = 4;
            album.ownerId = id;
            album.status = 1;
            AlbumManager.insertAlbum(album, this);

            String defaultVideoAlbumPath = AppPaths.defaultVideoAlbumPath;
            String defaultVideoPath = AppPaths.videoPath;
            File videoAlbumDir = new File(defaultVideoAlbumPath);
            if (!videoAlbumDir.exists()) {
                videoAlbumDir.mkdirs();
            }

            File videoDir = new File(defaultVideoPath);
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }
        }
        SafeboxCacheManager.initCache(id);
        SafeboxCacheManager.refreshCache(id);
    }

    /**
     * Restore states 1 to 5 return true. States 0, 6, 7 and any unlisted value, such as 9, return
     * false. Example: restore 7 gives false here but true in needsVaultUpgrade.
     */
    public final boolean needsDbMigration()
    {
        int type = DbUtils.queryDbState(SettingPrefs.restoreStateKey, AppPaths.dataDir + "kexin.db");
        boolean result = false;

        switch (type) {
            case 0:
            case 6:
            case 7:
                result = false;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                result = true;
                break;
        }

        return result;
    }

    /**
     * Upload states 1 to 4, 6 and 7 return true. States 0, 5 and any unlisted value return false.
     */
    public final boolean hasActivePlan()
    {
        int uploadState = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, this);
        boolean result = false;

        switch (uploadState) {
            case 0:
            case 5:
                result = false;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                result = true;
                break;
        }

        return result;
    }

    /**
     * True for any message backup state other than 0, 6 or 7.
     */
    public final boolean needsCloudSetup()
    {
        int state = SettingDatabase.getIntSetting(SettingPrefs.msgBackupStateKey, this);
        return state != 0 && state != 7 && state != 6;
    }

    /**
     * Runs only when all three checks are false. Coming from the backup tap, needsVaultUpgrade has
     * already limited upload to 0, 5 or 7 and restore to 0, 6 or 9. So the thread starts only for
     * upload 0 or 5, restore 0, 6 or 9, and message state 0, 6 or 7. In any other case nothing
     * happens.
     */
    public final void startBackupTask()
    {
        if (!hasActivePlan() && !needsDbMigration() && !needsCloudSetup()) {
            execute();
            DbDownloadThread dataBaseDownloadThread = new DbDownloadThread(handler, this, progressDialog);
            dataBaseDownloadThread.start();
        }
    }

    /**
     * Saves the flag that refreshContentView reads, so later resumes show the main view instead of
     * the guide.
     */
    public final void markSafeboxVisited()
    {
        SettingDatabase.saveSetting(AccountConstants.guidePageShownKey, true, this);
    }

    /**
     * Show only the backup text
     */
    public final void showBackupReadyState()
    {
        backupText.setVisibility(View.VISIBLE);
        backupPrepareProgress.setVisibility(View.GONE);
        backupProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Show the backup text and backupPrepareProgress
     */
    public final void showBackupRunningState()
    {
        backupText.setVisibility(View.VISIBLE);
        backupPrepareProgress.setVisibility(View.VISIBLE);
        backupProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the text and spinner and shows the percent bar, as used when handleStateChange gets
     * state 2.
     */
    public final void showBackupProgressView()
    {
        backupText.setVisibility(View.GONE);
        backupPrepareProgress.setVisibility(View.GONE);
        backupProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing for plans other than premium or super vault, or before the service is bound.
     * Service states 0, 6 and 7 show the ready row, and any other state turns on refreshing.
     */
    public final void updateBackupState()
    {
        if (!isVaultPlan()) {
            return;
        }
        if (cmService != null) {
            int state = cmService.backupState;
            if (state == 0 || 6 == state || 7 == state) {
                showBackupReadyState();
            } else {
                enableSync();
            }
        }
    }

    /**
     * Only state 0 starts a backup. It needs AppState state 2, otherwise dialog 15 shows. It then
     * needs free space above the size of cloudDataPath, otherwise dialog 5 shows that size. State
     * 1 and unlisted states do nothing, and 2 to 4 show dialog 7.
     */
    public final void startBackup()
    {
        Logger.info(logTag, "click in start backup");
        if (cmService == null) {
            Logger.info(logTag, "mService null");
            return;
        }
        Logger.info(logTag, "mService.backUpProcessState = " + cmService.backupState);

        switch (cmService.backupState) {
            case 0:

                if (settings.state != 2) {
                    showBackupDialog(15, "");
                    Logger.info(logTag, "not on line");
                    return;
                }
                execute();
                lastProgressSize = 0;
                long backupSize = TelviVexUtils.getDirectorySize(AppPaths.cloudDataPath);
                if (!BackupUtils.hasFreeSpaceAbove(this, backupSize)) {
                    Logger.info(logTag, "have no free size");
                    showBackupDialog(5,
                            BackupUtils.formatSize(this, backupSize));
                    dismissProgressDialog();
                    return;
                }
                // On this path the loading dialog stays up. handleStateChange dismisses it when
                // state 5 arrives.
                showBackupRunningState();

                if (cmService == null) {
                    Logger.info(logTag, "mService null");
                    return;
                }

                GaReporter.logEventIfNotNull(SafeboxActivity.this, "Cloud Storage", "manual_backup_start",
                        null, 0L);
                Logger.info(logTag, "click in BTL_STATUS_NONE");
                cmService.startBackup(1);
                break;
            case 1:
                break;
            case 2:
            case 3:
            case 4:
                showBackupDialog(7, "");
                break;

        }
    }

    /**
     * open or close the right menu view
     */
    public void toggleRightMenu(boolean animate)
    {
        if (animate) {
            BroadcastActions.sendBroadcast("ws.cysano.im.model.constant.ACTION_MAIN_MOVE_SLIDE_MENU", this);
        }

        if (menuOpened) {
            // change to close. reset the main view
            menuOpened = false;
            mainLayoutParams.leftMargin = 0;
            mainView.setLayoutParams(mainLayoutParams);
        } else {
            //open, set main view left margin
            menuOpened = true;
            mainLayoutParams.leftMargin = -rightMenuWidth;
            mainView.setLayoutParams(mainLayoutParams);
        }
    }

    //-------------------------Cloud Code Start-----------------------

    public void showBackupDialog(int code, String msg)
    {
        switch (code) {
            case 5:
                // low free space
                alertDialog = new CustomDialog(SafeboxActivity.this);
                alertDialog.setTitle(R.string.Key_6328_low_free_space);
                alertDialog.showMessage(getString(R.string.Key_6276_device_low_space_when_backup, msg));
                alertDialog.showSingleButton(R.string.ok, null);
                alertDialog.setOnCancelListener(null);
                alertDialog.show();
                break;
            case 6:
                // backup completed
                if (alertDialog != null && alertDialog.isShowing() && !isFinishing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new CustomDialog(SafeboxActivity.this);
                alertDialog.setTitle(R.string.Key_6284_backup_completed);
                alertDialog.showMessage(getString(R.string.Key_6662_successfully_backup));
                alertDialog.showSingleButton(R.string.pwd_confirm, null);
                alertDialog.setOnCancelListener(null);
                alertDialog.show();
                break;
            case 15:
                // network error
                alertDialog = new CustomDialog(SafeboxActivity.this);
                alertDialog.setTitle(R.string.net_error_title2);
                alertDialog.showMessageResource(R.string.Key_6280_poor_network_when_backup);
                alertDialog.showSingleButton(R.string.ok, null);
                alertDialog.setOnCancelListener(null);
                alertDialog.show();
                break;
            case 1:
                // plan does not allow backup
                final String _MailUpPlan = vaultPlan;
                alertDialog = new CustomDialog(SafeboxActivity.this);
                alertDialog.setTitle(R.string.Key_6655_not_allowed_backup);
                alertDialog.showMessage(getResources().getString(R.string.Key_6656_update_plan));
                alertDialog.setPositiveButton(R.string.Key_6667_upgrade_now,
                        new SubscribePlanClickListener(this, _MailUpPlan));
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
                break;
            case 3:
                // backup not finished
                alertDialog = new CustomDialog(SafeboxActivity.this);
                alertDialog.setTitle(R.string.warning);
                alertDialog.showMessage(getResources().getString(R.string.Key_6657_backup_not_finish));
                alertDialog.setPositiveButton(R.string.Key_6071_check, new AlbumBackupClickListener(this));
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
                break;
            case 2:
                // online vault expired
                alertDialog = new CustomDialog(SafeboxActivity.this);
                alertDialog.setTitle(R.string.Key_6655_not_allowed_backup);
                alertDialog.showMessage(getResources().getString(R.string.Key_6663_online_vault_expired));
                alertDialog.setPositiveButton(R.string.Key_6071_check, new CloudBackupExpiredClickListener(this));
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
                break;
            case 4:
                // backup running warning
                alertDialog = new CustomDialog(SafeboxActivity.this);
                alertDialog.setTitle(R.string.warning);
                alertDialog.showMessage(getResources().getString(R.string.Key_6670_backup_running));
                alertDialog.showSingleButton(R.string.pwd_confirm, null);
                alertDialog.show();
                break;

            case 7:
                // backup is running, offer details
                alertDialog = new CustomDialog(SafeboxActivity.this);
                alertDialog.setTitle(R.string.Key_6658_backup_is_running);
                alertDialog.showMessage(getResources().getString(R.string.Key_6659_see_backup_details));
                alertDialog.setPositiveButton(R.string.Key_6071_check, new AlbumBackupOperationClickListener(this));
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Only the bundle's partNo is used; the service argument is ignored.
     */
    public final void readPartNo(CMCoreService serviceCallback, Bundle bundle)
    {
        partIndex = bundle.getInt("partNo");
    }

    /**
     * Ignores null bundles and plans other than premium or super vault. State 2 shows the progress
     * bar, resets partIndex and applies the bundle sizes. State 5 ends the run: loading hidden,
     * completion dialog only while notified, ready row, service reset and refreshing off. Other
     * states are ignored.
     */
    public final void handleStateChange(Bundle bundle)
    {
        if (bundle == null) {
            return;
        }

        if (!isVaultPlan()) {
            return;
        }

        switch (bundle.getInt("state")) {
            case 2:
                showBackupProgressView();
                partIndex = 0;
                updateProgressFromBundle(bundle);
                break;
            case 5:
                dismissProgressDialog();
                bundle.getLong("sumTime");
                bundle.getLong("sumSize");
                // show the complete dialog only while the activity is in the foreground
                if (BackupNotifier.notified) {
                    showBackupDialog(6, "");
                }
                showBackupReadyState();
                cmService.resetBackupState(true);
                //After backup. stop progress auto update;
                disableSync();
                break;
        }
    }

    /**
     * Converts dealtSize and sumSize from bytes to KiB with integer division, then clamps to the
     * previous maximum. Example: 3145728 of 10485760 bytes becomes 3072 of 10240 KiB, which shows
     * 30%.
     */
    public final void updateProgressFromBundle(Bundle bundle)
    {
        long ulnow = bundle.getLong("dealtSize") / 1024;
        long ultotal = bundle.getLong("sumSize") / 1024;

        if (ulnow < lastProgressSize) {
            ulnow = lastProgressSize;
        } else {
            lastProgressSize = ulnow;
        }

        updateProgress(ulnow, ultotal);
    }

    /**
     * A total of zero or less leaves the bar unchanged, which also avoids dividing by zero. The
     * percent is truncated and capped at 100. Example: 10239 of 10240 shows 99%.
     */
    public final void updateProgress(long ulnow, long ultotal)
    {
        if (ultotal <= 0) {
            return;
        }

        int realPercent = (int) (ulnow * 100 / ultotal);
        realPercent = realPercent < 100 ? realPercent : 100;
        backupProgressBar.setProgress(realPercent);
        backupProgressText.setText(realPercent + "%");
    }

    /**
     * Applies only while the service reports backup state 2. The uploaded bytes are dealtSize plus
     * partIndex times 5242880 plus the truncated ulnow, then converted to KiB and clamped.
     * Example: dealt 0, part 2 and ulnow 1048576 give 11264 KiB; against a total of 20971520
     * bytes, or 20480 KiB, that shows 55%.
     */
    public void updateProgress(CMCoreService serviceCallback, Bundle bundle)
    {
        if (serviceCallback == null || bundle == null) {
            return;
        }

        // only while the backup is processing
        if (serviceCallback.backupState != 2) {
            return;
        }

        long uploadNow = (long) bundle.getDouble("ulnow");
        long show_ulnow = (serviceCallback.dealtSize + partIndex * 5242880L + uploadNow) / 1024;
        //prevent progress bar getting backwards
        if (show_ulnow < lastProgressSize) {
            show_ulnow = lastProgressSize;
        } else {
            lastProgressSize = show_ulnow;
        }

        long show_ultotal = serviceCallback.totalSize / 1024;

        updateProgress(show_ulnow, show_ultotal);
    }
}
