/*
 * Runs the vault home screen: a grid of entries (photos, videos, documents, audio, notes,
 * passwords, app lock) that open their own activities after a storage-permission and premium
 * check, plus a right slide menu with help, lock and cloud backup rows. Until access has been
 * recorded or setup is complete, a guide pager replaces the grid. onActivityCreated builds views
 * and default albums; onStart registers the cloud receiver and core callback and binds the cloud
 * service; onStop undoes those steps. A backup tap passes through login, cookie, plan and state
 * checks before a database download thread starts. Messages arriving through the shared handler
 * then drive startBackupProcess, handleBackupState and updateUploadProgress. These share
 * lastBackupKb and backupPartNo so the percentage shown does not move backwards.
 */
package ws.cysano.im.ui.vault;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import app.base.core.data.album.AlbumCache;
import app.aeskey.db.DbUtils;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.main.core.model.album.AlbumInfo;
import app.cloud.transfer.CloudKeyTask;
import app.backup.info.BackupUtils;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.core.session.SessionState;
import app.telvivex.db.AccountApi;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import k.a.a.l.guide.VaultGuidePager;
import app.premium.analytics.PremiumFeatureTypes;
import app.vault.safebox.listeners.SafeboxFragmentAlbumBackupClickListener;
import app.base.core.ui.vault.SafeboxFragmentAudioListener;
import app.vault.safebox.listeners.SafeboxFragmentBackupClickListener;
import app.base.core.ui.vault.SafeboxFragmentBackupListener;
import app.base.core.ui.vault.SafeboxFragmentDocumentListener;
import app.vault.safebox.listeners.SafeboxFragmentExpiredClickListener;
import app.vault.safebox.listeners.SafeboxFragmentHandler;
import app.base.core.ui.vault.SafeboxFragmentNoteListener;
import app.base.core.ui.vault.SafeboxFragmentPasswordListener;
import app.base.core.ui.vault.SafeboxFragmentPhotoListener;
import app.vault.safebox.listeners.SafeboxFragmentReceiver;
import app.vault.safebox.listeners.SafeboxFragmentServiceConnection;
import app.vault.safebox.listeners.SafeboxFragmentSubscribeClickListener;
import app.base.core.ui.vault.SafeboxFragmentVideoListener;
import app.vault.safebox.listeners.VoidCallback;
import app.backup.BackupNotifier;
import app.backup.DbDownloadThread;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.CookieStore;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.TelviVexUtils;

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
import ws.cysano.im.ui.view.BaseFragment;
import ws.cysano.im.ui.view.ClickRightMenuRelativelayout;
import ws.cysano.sentry.R;

/**
 * Acts as its own click, item-click, gesture, touch and VoidCallback listener, so one instance
 * receives every view event and the progress-dialog callback from helper tasks.
 */
public class SafeboxFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        GestureDetector.OnGestureListener, View.OnTouchListener, VoidCallback {
    private static final String TAG = "SafeboxFragment";
    public ViewStub guidePageStub;
    public RelativeLayout guidePageLayout;
    public LinearLayout mainView;
    public Button setButton;
    public Button menuButton;
    public TextView photoText;
    public TextView videoText;
    public TextView documentText;
    public TextView audioText;
    public TextView noteText;
    public TextView passwordText;
    public TextView hideAppText;
    public RelativeLayout masterPasswordLayout;
    public LinearLayout rightMenuView;
    /**
     * Kept so toggleRightMenu can change leftMargin in place and reapply the same params object.
     */
    public LinearLayout.LayoutParams mainLayoutParams;
    public LinearLayout.LayoutParams rightMenuLayoutParams;
    public RelativeLayout topRelativeLayout;
    public GestureDetector gestureDetector;
    /**
     * Read from the right menu's layout width in initViews; its negation is the main view's left
     * margin while the menu is open.
     */
    public int menuWidth;
    /**
     * Display width in pixels, assigned to the main view's width so the main view fills the
     * screen.
     */
    public int screenWidth;
    /**
     * True while the main view is shifted left by menuWidth; only toggleRightMenu changes it, and
     * onTouch, onFling and showGuidePageOrMain read it to decide whether to close the menu.
     */
    public boolean menuOpen = false;
    public ClickRightMenuRelativelayout topRightMenu;
    public RelativeLayout helpLayout;
    public RelativeLayout lockLayout;
    public RelativeLayout backupLayout;
    public TextView backupNewImageView;
    public TextView backupText;
    public RelativeLayout backupProgressLayout;

    public Jucore jucore;
    public LoadingDialog progressDialog;
    public TextView backupProgressText;
    public ProgressBar prepareDataProgress;
    public Intent serviceIntent;
    /**
     * AppState singleton assigned in initAccountAndDialog; enablePendingFlag and clearPendingFlag
     * write its isRefreshing field, and startBackupProcess reads its state.
     */
    public AppState userAccount;
    public String userEmail;
    /**
     * Product id of the current cloud plan, refreshed in onResume and onBackupClicked;
     * isPremiumPlan and the backup checks compare it against fixed plan ids, and an empty value
     * means no plan.
     */
    public String vaultType;
    public CloudReceiver cloudReceiver;
    /**
     * Stays null until the service connection calls setCloudService; backup methods check it
     * before reading backupState.
     */
    public CMCoreService cloudService;
    public ImageView redDotView;
    public ClientInstCallback instCallback;
    public BroadcastReceiver vaultViewReceiver;
    public ServiceConnection cloudServiceConnection;

    /**
     * Set to true once the account's lock-password field is non-empty; nothing in this class sets
     * it back to false.
     */
    public boolean hasLockPassword = false;
    public CMCoreService.ServiceBinder cloudServiceCallback;
    public ChatTalkSeekBar backupProgressBar;
    public VaultGuidePager guidePage;
    /**
     * Matched in onActivityResult; a result of -1 (Activity.RESULT_OK) on this code opens the
     * cloud operation chooser.
     */
    public final int requestCode = 101;
    /**
     * When set, onPermissionDone opens the right menu after the permission flow finishes, then
     * clears the flag.
     */
    public boolean pendingMenuOpen = false;
    /**
     * Holds the dialog most recently built by showBackupDialog; only type 6 dismisses the previous
     * one before replacing it.
     */
    public CustomDialog alertDialog = null;
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor hands it to CloudReceiver; it is also given to the core callback, CloudKeyTask
     * and DbDownloadThread.
     */
    public Handler handler = new SafeboxFragmentHandler(this);


    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Returning true for ACTION_DOWN makes onTouch consume the down event, so the view keeps
     * receiving the move and up events the detector needs to recognise a fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Count of finished upload parts reported by the service, set by storeBackupPartNo and reset
     * to 0 when the preparing state arrives; updateUploadProgress adds 5 MB per part.
     */
    public int backupPartNo = 0;
    /**
     * Highest progress in KB shown so far; the progress updaters never display less than this, and
     * startBackupProcess resets it to 0 before a new backup.
     */
    public long lastBackupKb = 0;

    /**
     * Both receivers are created once per instance, so onStart/onStop and
     * onActivityCreated/onDestroy register and unregister the same objects.
     */
    public SafeboxFragment() {
        cloudReceiver = new CloudReceiver(getActivity(), this, handler);
        vaultViewReceiver = new SafeboxFragmentReceiver(this);
    }

    /**
     * The static run*, get* and set* helpers below forward to instance members so that listener,
     * receiver and handler classes holding a fragment reference can reach them.
     */
    public static void runStartBackupProcess(SafeboxFragment fragment) {
        fragment.startBackupProcess();
    }

    public static void runEnablePendingFlag(SafeboxFragment fragment) {
        fragment.enablePendingFlag();
    }

    public static void runOpenPhotos(SafeboxFragment fragment) {
        fragment.openPhotos();
    }

    public static void runOpenVideoAlbum(SafeboxFragment fragment) {
        fragment.openVideoAlbum();
    }

    public static void runOpenDocuments(SafeboxFragment fragment) {
        fragment.openDocuments();
    }

    public static void runOpenAudioRecords(SafeboxFragment fragment) {
        fragment.openAudioRecords();
    }

    public static void runOpenNotes(SafeboxFragment fragment) {
        fragment.openNotes();
    }

    public static void runOpenPasswordManager(SafeboxFragment fragment) {
        fragment.openPasswordManager();
    }

    public static void runOnBackupClicked(SafeboxFragment fragment) {
        fragment.onBackupClicked();
    }

    public static CMCoreService getCloudService(SafeboxFragment fragment) {
        return fragment.cloudService;
    }

    public static void runRecordAccess(SafeboxFragment fragment) {
        fragment.recordAccess();
    }

    public static void runHideGuidePage(SafeboxFragment fragment) {
        fragment.hideGuidePage();
    }

    public static void runCheckCloudRestore(SafeboxFragment fragment) {
        fragment.checkCloudRestore();
    }

    public static CMCoreService.ServiceBinder getCloudServiceCallback(SafeboxFragment fragment) {
        return fragment.cloudServiceCallback;
    }

    /** The same as a tap on the right menu's lock row. */
    public static void openLockPage(SafeboxFragment fragment) {
        // Passing the lock row itself makes onClick take the same switch branch a real tap would,
        // including the ClickGuard check.
        fragment.onClick(fragment.lockLayout);
    }

    /** The same as a tap on the menu button. */
    public static void menuButtonOnclick(SafeboxFragment fragment) {
        // Goes through onClick with the menu button, so a call that ClickGuard treats as too
        // frequent does nothing.
        fragment.onClick(fragment.menuButton);
    }

    public static SafeboxFragment newInstance() {
        return new SafeboxFragment();
    }

    public static Handler getHandler(SafeboxFragment fragment) {
        return fragment.handler;
    }

    /**
     * The setters return the value they store, so callers can use the assignment as an expression.
     */
    public static boolean setPendingMenuOpen(SafeboxFragment fragment, boolean pending) {
        fragment.pendingMenuOpen = pending;
        return pending;
    }

    public static CMCoreService setCloudService(SafeboxFragment fragment, CMCoreService service) {
        fragment.cloudService = service;
        return service;
    }

    public static void runHandleBackupState(SafeboxFragment fragment, Bundle bundle) {
        fragment.handleBackupState(bundle);
    }

    public static void runStoreBackupPartNo(SafeboxFragment fragment, CMCoreService service, Bundle bundle) {
        fragment.storeBackupPartNo(service, bundle);
    }

    public static CMCoreService.ServiceBinder setCloudServiceCallback(SafeboxFragment fragment,
            CMCoreService.ServiceBinder binder) {
        fragment.cloudServiceCallback = binder;
        return binder;
    }

    /**
     * Needs getView() to be non-null, so it runs from onActivityCreated after onCreateView has
     * inflated the layout.
     */
    public final void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        View view = getView();
        guidePageStub = (ViewStub) view.findViewById(R.id.guide_page_stub);

        mainView = (LinearLayout) view.findViewById(R.id.safebox_main_view);

        topRightMenu = (ClickRightMenuRelativelayout) mainView.findViewById(R.id.safebox_top_right_menu_layout);
        Button topMenuButton = (Button) mainView.findViewById(R.id.safebox_top_menu_btn);
        topMenuButton.setOnClickListener(this);
        // Lets the top-right menu layout know its button; taps on both are routed to onClick.
        topRightMenu.setBtn(topMenuButton);
        topRightMenu.setOnClickListener(this);

        rightMenuView = (LinearLayout) view.findViewById(R.id.safebox_right_menu);
        // Touches on the right menu reach onTouch and fall through to the gesture detector, which
        // is how a right fling closes the menu.
        rightMenuView.setOnTouchListener(this);

        helpLayout = (RelativeLayout) rightMenuView.findViewById(R.id.safebox_rightmenu_help_relativelayout);
        helpLayout.setOnClickListener(this);

        lockLayout = (RelativeLayout) rightMenuView.findViewById(R.id.safebox_rightmenu_lock_relativelayout);
        lockLayout.setOnClickListener(this);

        backupLayout = (RelativeLayout) rightMenuView.findViewById(R.id.safebox_rightmenu_backup_relativelayout);
        backupLayout.setOnClickListener(this);

        backupNewImageView = (TextView) rightMenuView.findViewById(R.id.safebox_rightmenu_backup_new_imageview);

        backupText = (TextView) rightMenuView.findViewById(R.id.safebox_rightmenu_backup_textview);

        backupProgressLayout = (RelativeLayout) rightMenuView.findViewById(R.id.safebox_rightmenu_backup_progress_relativelayout);
        backupProgressText = (TextView) rightMenuView.findViewById(R.id.safebox_rightmenu_backup_progress_nums_textview);
        backupProgressBar = (ChatTalkSeekBar) rightMenuView.findViewById(R.id.safebox_rightmenu_backup_progressbar);
        // Matches the 0..100 percentage that setBackupProgress computes.
        backupProgressBar.setMax(100);

        prepareDataProgress = (ProgressBar) rightMenuView.findViewById(R.id.safebox_rightmenu_backup_prepare_data_pb);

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
        setButton = (Button) mainView.findViewById(R.id.safebox_set_btn);
        setButton.setOnClickListener(this);
        menuButton = (Button) mainView.findViewById(R.id.safebox_menu_btn);
        menuButton.setOnClickListener(this);

        // The two package variants show different controls: outside the vault package only the
        // top-right menu is visible, inside it only the set and menu buttons are.
        if (!AppInstalledUtil.isVaultPackage(getActivity())) {
            setButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            topRightMenu.setVisibility(View.VISIBLE);
        } else {
            setButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            topRightMenu.setVisibility(View.GONE);
        }

        masterPasswordLayout = (RelativeLayout) mainView.findViewById(R.id.set_master_password_relative);
        masterPasswordLayout.setOnClickListener(this);

        mainLayoutParams = (LinearLayout.LayoutParams) mainView.getLayoutParams();
        rightMenuLayoutParams = (LinearLayout.LayoutParams) rightMenuView
                .getLayoutParams();
        // With the main view exactly one screen wide, moving its left margin by menuWidth shifts
        // that much of the right menu into view.
        mainLayoutParams.width = screenWidth;
        menuWidth = rightMenuLayoutParams.width;

        // These four entries route touches to onTouch, where an ACTION_DOWN closes an open menu
        // instead of opening the entry.
        videoText.setOnTouchListener(this);
        audioText.setOnTouchListener(this);
        passwordText.setOnTouchListener(this);
        hideAppText.setOnTouchListener(this);

        redDotView = (ImageView) mainView.findViewById(R.id.safebox_top_right_red_dot);

        topRelativeLayout = (RelativeLayout) mainView.findViewById(R.id.safebox_top_relativelayout);
        // Touches on the top bar feed the gesture detector so it can also recognise flings.
        topRelativeLayout.setOnTouchListener(this);

    }

    /**
     * Upload states 2, 3 and 4 count as running; for example a stored state of 3 gives true and 5
     * gives false.
     */
    public final boolean isBackupInProgress() {
        int state = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, getActivity());
        return 2 == state || 3 == state || 4 == state;
    }

    /**
     * The database restore status is checked first: anything other than 0, 6 or 9 is abnormal
     * whatever the upload state. Otherwise upload states 0, 5 and 7 are normal and every other
     * value is abnormal; for example database 0 with upload 1 gives true.
     */
    public final boolean isBackupStateAbnormal() {
        int dbState = DbUtils.getDbStatus(SettingPrefs.restoreStateKey, AppPaths.dbDirPath + "kexin.db");
        if (dbState != 0 && dbState != 6 && dbState != 9) {// 数据库有问题着重刷新
            return true;
        }
        int uploadState = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, getActivity());
        if (uploadState == 0 || uploadState == 5 || uploadState == 7) {// 正常状态不刷新
            return false;
        }
        return true;
    }

    /**
     * Only these two product ids count as premium; refreshBackupView and handleBackupState do
     * nothing for any other plan, including an empty vaultType.
     */
    public final boolean isPremiumPlan() {
        return "ST_AND_IAP_PREMIUM_VAULT".equals(vaultType) || "ST_AND_IAP_SUPER_VAULT".equals(vaultType);
    }

    /**
     * Once this flag is saved, showGuidePageOrMain hides the guide pager on every later resume.
     */
    public final void recordAccess() {
        SettingDatabase.saveSetting(AccountConstants.recordAccessKey, true, getActivity());
    }

    /**
     * Setting a data URI makes this intent differ under Intent.filterEquals from a plain intent
     * for the same service. A new connection object is made on each onStart, and
     * unbindCloudService later releases that same object.
     */
    public final void initCloudService() {
        serviceIntent = new Intent(getActivity(), CMCoreService.class);
        Uri data = Uri.parse("CloudOperationClass");
        serviceIntent.setData(data);

        cloudServiceConnection = new SafeboxFragmentServiceConnection(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Decides between the guide pager and the main grid on every resume, so a flag saved
        // elsewhere takes effect when the user returns.
        showGuidePageOrMain();
        if (!AlertHelper.isMasterPasswordShown(getActivity()) && masterPasswordLayout != null) {
            masterPasswordLayout.setVisibility(View.GONE);
        }

        // vaultType must be refreshed before refreshBackupView, because isPremiumPlan reads it.
        vaultType = AccountHelper.getProductId(getActivity());

        refreshBackupView();
        // While this is true, a completed-backup message shows the success dialog; onPause sets it
        // back to false.
        BackupNotifier.notified = true;
    }

    /**
     * Clears the refreshing flag set by enablePendingFlag, then calls updateLockTimeout; onPause
     * and a finished backup both come through here.
     */
    public final void clearPendingFlag() {
        userAccount.isRefreshing = false;
        updateLockTimeout();
    }

    public final void enablePendingFlag() {
        userAccount.isRefreshing = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        BackupNotifier.notified = false;
        // Runs on every pause, so isRefreshing does not stay set while the screen is in the
        // background.
        clearPendingFlag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_safe_box, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are built first because the badge update, default album creation and receiver
        // registration that follow rely on them or on the attached activity.
        initViews();
        updateBackupNewBadge();
        initGestureDetector();
        initAccountAndDialog();
        checkPremiumPurchases();
        createDefaultAlbums();
        registerVaultViewReceiver();
    }

    /**
     * Request 0 comes from checkCloudRestore's recovery picker; result -1 is Activity.RESULT_OK.
     * On that path, type 1 clears the restore alert and opens the restore activity, type 3 only
     * clears the alert, and any other type does nothing.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request != 0) {
            if (request == requestCode && result == -1) {
                String productId = getCurrentProductId();
                // An empty product id means there is no plan to operate on, so the chooser is not
                // opened.
                if (DateTextUtil.isEmpty(productId)) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CloudOperationChooseActivity.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
            }
        } else if (result == -1) {
            int type = data.getIntExtra("type", -1);
            if (type == 1) {
                SettingDatabase.saveSetting(SettingPrefs.cloudRestoreAlertKey, false, getActivity());
                startActivity(new Intent(getActivity(), CloudRestoreOperationActivity.class));
            } else if (type == 3) {
                SettingDatabase.saveSetting(SettingPrefs.cloudRestoreAlertKey, false, getActivity());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so it only gets broadcasts
        // while the fragment is started.
        registerCloudReceiver();
        jucore = Jucore.getInstance();
        instCallback = new ClientInstCallback(getActivity());
        // Messages from the core instance callback reach the same handler the backup code uses.
        instCallback.registHandler(handler);
        jucore.registInstCallback(instCallback);

        // initCloudService must come first: bindCloudService does nothing while serviceIntent or
        // the connection is null.
        initCloudService();
        bindCloudService();

        // Read on every start; onBackupClicked relies on this value to choose between the email
        // guide and the backup checks.
        userEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching the UI handler stops the service from posting progress to this fragment while
        // it is stopped.
        if (cloudService != null) {
            cloudService.setUiHandler((Handler) null);
        }
        if (cloudReceiver != null) {
            getActivity().unregisterReceiver(cloudReceiver);
        }
        unbindCloudService();

        // The callback is removed only if it is still the one installed, so a registration made
        // later by another screen is left in place.
        if (jucore.getClientInstance() == instCallback) {
            jucore.unRegistInstCallback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch ignores that and any other exception here.
        try {
            if (vaultViewReceiver != null) {
                getActivity().unregisterReceiver(vaultViewReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that come too quickly after the previous one are dropped before any navigation.
        if (ClickGuard.isTooFrequent()) {
            return;
        }

        // Created up front so the cases that only need setClass can reuse it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_safebox_photo:
                openPhotos();
                break;
            case R.id.tv_safebox_video:
                openVideoAlbum();
                break;
            case R.id.tv_safebox_document:
                openDocuments();
                break;
            case R.id.tv_safebox_audio:
                openAudioRecords();
                break;
            case R.id.tv_safebox_note:
                openNotes();
                break;
            case R.id.tv_safebox_password:
                openPasswordManager();
                break;
            case R.id.set_master_password_relative:
                intent = new Intent(getActivity(), SetSuperPasswordAlertActivity.class);
                intent.putExtra("showCloseBtn", true);
                startActivity(intent);
                GaReporter.logEventIfNotNull(getActivity(), "master password", "click red text guide from safeboxactivity",
                        null, 0L);
                break;
            case R.id.tv_safebox_lock_hide_app:
                recordAccess();
                intent.setClass(getActivity(), AppLockManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.safebox_set_btn:
                intent.setClass(getActivity(), SafeBoxSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.safebox_menu_btn:
                intent.setClass(getActivity(), VaultMenuActivity.class);
                startActivity(intent);
                break;
            // Opens or closes the right menu, broadcasts the move, then brings the backup row in
            // line with the service state.
            case R.id.safebox_top_menu_btn:
                toggleRightMenu(true);
                refreshBackupView();
                break;
            case R.id.safebox_rightmenu_backup_relativelayout:
                onBackupClicked();
                break;
            case R.id.safebox_rightmenu_help_relativelayout:
                // The help and lock rows toggle the menu, which closes it since those rows are
                // only reachable while it is open, before navigating.
                toggleRightMenu(true);
                intent.setClass(getActivity(), TipsTricksActivity.class);
                startActivity(intent);
                break;
            case R.id.safebox_rightmenu_lock_relativelayout:
                toggleRightMenu(true);
                recordAccess();
                // Index 4 of the account fields holds the lock password; any non-empty value marks
                // a lock as set.
                String[] values = AccountApi.getAccountFields(AppState.getInstance().getUserId(), getActivity());
                String lockPassword = values[4];
                if (!DateTextUtil.isEmpty(lockPassword)) {
                    hasLockPassword = true;
                }

                // A missing key reads as true, so the very first tap qualifies; once the key is
                // stored as false, later taps always go to SetLockActivity.
                if (SettingPrefs.getBooleanDefaultTrue(SettingPrefs.clickInDotLockViewKey, getActivity())
                        && !hasLockPassword) {
                    // first click in Dot LockView,ignore it and jump to alert activity
                    SettingPrefs.putBoolean(SettingPrefs.clickInDotLockViewKey, false, getActivity());
                    intent.setClass(getActivity(), SetLockAlertActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), SetLockActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            RelativeLayout layout = guidePageLayout;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    }

    /**
     * Every open* method follows the same order: ask for storage permission with a listener bound
     * to this fragment and stop if it is not granted yet; in the CMN package without premium, show
     * the premium dialog and stop; otherwise record access and start the target activity.
     */
    public final void openPhotos() {
        boolean isPermissionGrant = requestPermission(
                "SafeboxFragmentClickPhoto", "storage", true,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new SafeboxFragmentPhotoListener(SafeboxFragment.this));

        if (!isPermissionGrant) {
            return;
        }

        if (AppInstalledUtil.isCmnPackage(getActivity()) && !PremiumFeatureTypes.isPremiumAvailable()) {
            AccountDialogs.showPremiumDialog(getActivity());
            return;
        }
        recordAccess();
        Intent intent = new Intent();
        // Photos and videos open the same albums activity; only currentId differs, "hidden" here
        // and "visible" for videos.
        intent.putExtra("currentId", "hidden");
        intent.putExtra("dropbox", 1);
        intent.setClass(getActivity(), AlbumsActivity1.class);
        startActivity(intent);
    }

    /**
     * Same gating as openPhotos, with its own permission tag and listener; it opens the albums
     * activity with currentId "visible".
     */
    public final void openVideoAlbum() {
        boolean isPermissionGrant = requestPermission(
                "SafeboxFragmentClickVideo", "storage", true,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new SafeboxFragmentVideoListener(SafeboxFragment.this));

        if (!isPermissionGrant) {
            return;
        }

        if (AppInstalledUtil.isCmnPackage(getActivity()) && !PremiumFeatureTypes.isPremiumAvailable()) {
            AccountDialogs.showPremiumDialog(getActivity());
            return;
        }
        recordAccess();
        Intent intent = new Intent();
        intent.putExtra("currentId", "visible");
        intent.putExtra("dropbox", 1);
        intent.setClass(getActivity(), AlbumsActivity1.class);
        startActivity(intent);
    }

    /**
     * Same permission and premium gating as openPhotos, then opens the private document list.
     */
    public final void openDocuments() {
        boolean isPermissionGrant = requestPermission(
                "SafeboxFragmentClickDocument", "storage", true,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new SafeboxFragmentDocumentListener(SafeboxFragment.this));

        if (!isPermissionGrant) {
            return;
        }

        if (AppInstalledUtil.isCmnPackage(getActivity()) && !PremiumFeatureTypes.isPremiumAvailable()) {
            AccountDialogs.showPremiumDialog(getActivity());
            return;
        }
        recordAccess();
        Intent intent = new Intent();
        intent.setClass(getActivity(), PrivateDocumentActivity.class);
        startActivity(intent);
    }

    /**
     * Same gating as openPhotos, then opens the audio record list.
     */
    public final void openAudioRecords() {
        boolean isPermissionGrant = requestPermission(
                "SafeboxFragmentClickAudio", "storage", true,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new SafeboxFragmentAudioListener(SafeboxFragment.this));

        if (!isPermissionGrant) {
            return;
        }

        if (AppInstalledUtil.isCmnPackage(getActivity()) && !PremiumFeatureTypes.isPremiumAvailable()) {
            AccountDialogs.showPremiumDialog(getActivity());
            return;
        }
        recordAccess();
        Intent intent = new Intent();
        intent.setClass(getActivity(), RecordListActivity.class);
        startActivity(intent);
    }

    /**
     * Same gating as openPhotos, then opens the notes screen.
     */
    public final void openNotes() {
        boolean isPermissionGrant = requestPermission(
                "SafeboxFragmentClickNote", "storage", true,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new SafeboxFragmentNoteListener(SafeboxFragment.this));

        if (!isPermissionGrant) {
            return;
        }

        if (AppInstalledUtil.isCmnPackage(getActivity()) && !PremiumFeatureTypes.isPremiumAvailable()) {
            AccountDialogs.showPremiumDialog(getActivity());
            return;
        }
        recordAccess();
        Intent intent = new Intent();
        intent.setClass(getActivity(), NoteActivity.class);
        startActivity(intent);
    }

    /**
     * Same gating as openPhotos; even the password manager asks for storage permission first.
     */
    public final void openPasswordManager() {
        boolean isPermissionGrant = requestPermission(
                "SafeboxFragmentClickPwd", "storage", true,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new SafeboxFragmentPasswordListener(SafeboxFragment.this));

        if (!isPermissionGrant) {
            return;
        }

        if (AppInstalledUtil.isCmnPackage(getActivity()) && !PremiumFeatureTypes.isPremiumAvailable()) {
            AccountDialogs.showPremiumDialog(getActivity());
            return;
        }
        recordAccess();
        Intent intent = new Intent();
        intent.setClass(getActivity(), PasswordManagerActivity.class);
        startActivity(intent);
    }

    /**
     * Runs only in the vault package and only while premium is still locked. For each of two
     * product ids, a purchase flag of 0 means bought, and the matching local purchase key is saved
     * as true. Any exception is printed, and the rest of the method is skipped.
     */
    public final void checkPremiumPurchases() {
        if (!AppInstalledUtil.isVaultPackage(getActivity())) {
            return;
        }

        if (PremiumFeatureTypes.isPremiumUnlocked()) {
            return;
        }

        try {
            int ret = PremiumFeatureTypes.getPurchaseFlag("CM_AND_IAP_PREMIUM_FEATURES_PART1");
            if (ret == 0) {
                Logger.info(TAG, "db show premium has purchased, so need to set");
                PremiumFeatureTypes.savePurchaseFlag(true, getActivity(), "PremiumPart1FeatursPurchase");
            }

            ret = PremiumFeatureTypes.getPurchaseFlag("CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1");
            if (ret == 0) {
                Logger.info(TAG, "db show NEW premium has purchased, so need to set");
                PremiumFeatureTypes.savePurchaseFlag(true, getActivity(), "NewPremiumPart1FeatursPurchase");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The hide flag is persistent and is set by onBackupClicked, so once the user opens backup the
     * menu's "new" badge and the top red dot stay hidden together.
     */
    public final void updateBackupNewBadge() {
        if (SettingDatabase.getBooleanSetting("SafeBox_Right_Menu_Backup_New_Hide", getActivity())) {
            backupNewImageView.setVisibility(View.GONE);
            redDotView.setVisibility(View.GONE);
        } else {
            backupNewImageView.setVisibility(View.VISIBLE);
            redDotView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The guide is shown only while access has not been recorded and setup is not complete.
     */
    public final void showGuidePageOrMain() {
        if (SettingDatabase.getBooleanSetting(AccountConstants.recordAccessKey, getActivity())
                || AlertHelper.isSetupComplete()) {
            hideGuidePage();
        } else {

            // A ViewStub can be inflated only once; a second inflate throws IllegalStateException,
            // so the inflated layout is cached in guidePageLayout.
            if (guidePageLayout == null) {
                guidePageLayout = (RelativeLayout) guidePageStub.inflate();
            }
            if (guidePageLayout.getVisibility() != View.VISIBLE) {
                guidePageLayout.setVisibility(View.VISIBLE);
            }
            // A new pager over the same layout is built on each call, with 3 passed as its page
            // argument.
            guidePage = new VaultGuidePager(getActivity(), guidePageLayout, 3);
            guidePage.showPages();
            mainView.setVisibility(View.GONE);
            rightMenuView.setVisibility(View.GONE);

            // An open menu is closed, with a broadcast, so it is not left open behind the guide.
            if (menuOpen) {
                toggleRightMenu(true);
            }
        }
    }

    /**
     * Uses mainView and rightMenuView, so it requires initViews to have run.
     */
    public final void hideGuidePage() {
        if (guidePageLayout != null) {
            guidePageLayout.setVisibility(View.GONE);
        }
        mainView.setVisibility(View.VISIBLE);
        rightMenuView.setVisibility(View.VISIBLE);
    }

    public final String getCurrentProductId() {
        return AccountHelper.getProductId(getActivity());
    }

    public final void initAccountAndDialog() {
        userAccount = AppState.getInstance();
        progressDialog = new LoadingDialog(getActivity());
    }

    public final void initGestureDetector() {
        // The fragment itself receives the detector's callbacks; events arrive only through
        // onTouch.
        gestureDetector = new GestureDetector(this);
    }

    public final void registerCloudReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                "ws.cysano.im.model.constant.ACTION_SET_SECURE_COOKIE");
        intentFilter.addAction("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
        intentFilter.addAction("ws.cysano.im.model.constant.SET_SPACEURL");
        intentFilter.addAction("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION");
        // Context.RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The constant
        // exists from API 33 (TIRAMISU), so older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(cloudReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(cloudReceiver, intentFilter);
        }
    }

    /**
     * Registered once from onActivityCreated and unregistered in onDestroy, so it keeps receiving
     * while the fragment is stopped but not destroyed.
     */
    public final void registerVaultViewReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.ACTION_ALBUM_MOVE_SLIDE_MENU");
        intentFilter.addAction("action_guide_page_vault_view_change");
        intentFilter.addAction("ws.cysano.im.model.constant.ACTION_CLOUD_RESTORE_ALERT_IN_SAFEBOX");
        getActivity().registerReceiver(vaultViewReceiver, intentFilter);
    }

    public final void bindCloudService() {
        if (serviceIntent != null && cloudServiceConnection != null) {
            // Binding through the application context keeps the binding independent of the
            // activity context; BIND_AUTO_CREATE starts the service if it is not running.
            getActivity().getApplicationContext().bindService(serviceIntent, cloudServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void unbindCloudService() {
        if (cloudServiceConnection != null) {
            getActivity().getApplicationContext().unbindService(cloudServiceConnection);
        }
    }

    /**
     * VoidCallback entry point: shows the loading dialog unless it is already showing or the
     * activity is finishing. Backup steps call it before long work, and the failure paths close
     * the dialog again through dismissProgressDialog.
     */
    @Override
    public void execute() {
        if (progressDialog != null && !progressDialog.isShowing() && !getActivity().isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Upload states 0 and 5 are normal; 1 to 4, 6 and 7 are abnormal; any other value, such as 8
     * or a negative number, is treated as normal. Unlike isBackupStateAbnormal, 7 counts as
     * abnormal here.
     */
    public final boolean isUploadStateAbnormal() {
        switch (SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, getActivity())) {
            case 0:
            case 5:
                return false;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    /**
     * Does nothing for non-premium plans or while the service is unbound. Service states 0, 6 and
     * 7 reset the row to its idle look; any other state only sets the refreshing flag and leaves
     * the views as they are.
     */
    public final void refreshBackupView() {
        if (!isPremiumPlan()) {
            return;
        }
        CMCoreService service = cloudService;
        if (service != null) {
            int state = service.backupState;
            if (state != 0 && 6 != state && 7 != state) {
                enablePendingFlag();
            } else {
                showBackupIdle();
            }
        }
    }

    /**
     * With the alert flag set and a non-empty product id, it records that the restore check ran,
     * clears the pending flag and opens the recovery picker with request 0, whose result
     * onActivityResult handles. With the flag clear it only clears the pending flag. With the flag
     * set but no product id, nothing changes.
     */
    public final void checkCloudRestore() {
        boolean restoreAlert = SettingDatabase.getBooleanSetting(SettingPrefs.cloudRestoreAlertKey, getActivity());
        String productId = AccountHelper.getProductId(getActivity());
        if (restoreAlert && !DateTextUtil.isEmpty(productId)) {
            SettingDatabase.saveSetting(AccountConstants.cloudRestoreCheckedKey, true, getActivity());
            AppState state = userAccount;
            if (state != null) {
                state.cloudRestorePending = false;
            }
            startActivityForResult(new Intent(getActivity(), CloudRecoverPickupActivity.class), 0);
        }
        if (!restoreAlert) {
            AppState state = userAccount;
            if (state != null) {
                state.cloudRestorePending = false;
            }
        }
    }

    /**
     * Album type 1 is the photo album and type 4 the video album. Each is created only when none
     * exists, with defaultFlag 1 and its storage directories. The album cache is initialised and
     * refreshed for the user on every call, even when both albums already exist.
     */
    public final void createDefaultAlbums() {
        boolean hasPhotoAlbum = AlbumManager.hasAlbum(getActivity(), 1);
        int userId = AppState.getInstance().getUserId();
        if (!hasPhotoAlbum) {
            AlbumInfo album = new AlbumInfo();
            album.name = "Default Album";
            album.type = 1;
            album.userId = userId;
            album.defaultFlag = 1;
            AlbumManager.addAlbum(album, getActivity());
            String albumDir = AppPaths.albumDir;
            if (!new File(albumDir).exists()) {
                new File(albumDir).mkdirs();
            }
        }
        if (!AlbumManager.hasAlbum(getActivity(), 4)) {
            AlbumInfo album = new AlbumInfo();
            album.name = "Default Video Album";
            album.type = 4;
            album.userId = userId;
            album.defaultFlag = 1;
            AlbumManager.addAlbum(album, getActivity());
            String videoDir = AppPaths.videoAlbumDir;
            String videoCacheDir = AppPaths.videoAlbumCacheDir;
            if (!new File(videoDir).exists()) {
                new File(videoDir).mkdirs();
            }
            if (!new File(videoCacheDir).exists()) {
                new File(videoCacheDir).mkdirs();
            }
        }
        AlbumCache.initForUser(userId);
        AlbumCache.refreshForUser(userId);
    }

    /**
     * Message-backup states 0, 6 and 7 are normal; any other value, for example 3, is abnormal.
     */
    public final boolean isMsgStateAbnormal() {
        int msgState = SettingDatabase.getIntSetting(SettingPrefs.msgBackupStateKey, getActivity());
        return msgState != 0 && msgState != 7 && msgState != 6;
    }

    /**
     * Database states 0, 6 and 7 are normal and 1 to 5 abnormal; any other value, including 9,
     * falls to the default and counts as normal.
     */
    public final boolean isDbStateAbnormal() {
        switch (DbUtils.getDbStatus(SettingPrefs.restoreStateKey, AppPaths.dbDirPath + "kexin.db")) {
            case 0:
            case 6:
            case 7:
                return false;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks run in a fixed order, and each failure ends the click with a guide, dialog or login
     * prompt. The order is: permission, the unfinished-restore alert, cloud login or super
     * password, the secure cookie, then plan, expiry, service state and stored states. Only when
     * all pass does startBackupTask run.
     */
    public final void onBackupClicked() {
        if (!requestPermission(
                "SafeboxFragmentClickBackup", "storage", true,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new SafeboxFragmentBackupListener(SafeboxFragment.this))) {
            return;// permission not granted yet
        }
        // Access is recorded before the badge is cleared, so even a click that a later check
        // rejects still hides the guide page next time.
        recordAccess();
        if (backupNewImageView.getVisibility() == View.VISIBLE) {
            SettingDatabase.saveSetting("SafeBox_Right_Menu_Backup_New_Hide",
                    true, getActivity());
            backupNewImageView.setVisibility(View.GONE);
            redDotView.setVisibility(View.GONE);
        }
        // When the super-password alert has been shown but the restore alert has not, the
        // unfinished-restore dialog takes priority over every other check.
        if (BackupUtils.isSuperPasswordAlertShown(getActivity())
                && !BackupUtils.isRestoreAlertShown(getActivity())) {
            BackupUtils.showRestoreNotFinishedDialog(getActivity());
            return;
        }
        boolean hasSuperPassword = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey,
                getActivity());
        // Read again here, so a plan change since onResume is seen by the checks below.
        vaultType = AccountHelper.getProductId(getActivity());
        if (SessionState.isCloudLoggedIn()) {
            if (DateTextUtil.isEmpty(userEmail)) { // user logins but email is null, here is guide page to get the email
                Intent intent = new Intent(getActivity(), GuidePageLinkEmailActivity.class);
                startActivity(intent);
                return;
            }
        } else if (!hasSuperPassword || DateTextUtil.isEmpty(vaultType)) {// not login and has no cloud account or no server data,show guide page
            Intent intent = new Intent(getActivity(), GuidePageCloudStorageActivity.class);
            intent.putExtra("everyShow", true);
            startActivity(intent);
            dismissProgressDialog();
            return;
        }
        String cookie = SettingDatabase.getSetting(CookieKeys.secureCookieKey, getActivity());
        // The alternate cookie is copied into the shared static field before the check, so other
        // code sees the stored value even when the request below is needed.
        CookieKeys.secureCookieAlt = SettingDatabase.getSetting(CookieKeys.secureCookieAltKey, getActivity());
        // if secureCookie is lost, ask to get secureCookie
        if (DateTextUtil.isEmpty(cookie) || DateTextUtil.isEmpty(CookieKeys.secureCookieAlt)) {
            // Without a random key the user must log in again; with one, CloudKeyTask tries to
            // obtain the cookie and reports through the handler.
            String key = CookieStore.getRandomKey(getActivity());
            if (key == null) {
                AccountDialogs.showLoginStatusDialog(16, getActivity(), null);
            } else {
                // The progress dialog is shown before the key task runs. It is dismissed here only
                // when the task fails.
                execute();
                CloudKeyTask task = new CloudKeyTask(getActivity(), handler, userEmail);
                boolean isSuccess = task.processCloudKey(key);
                if (!isSuccess) {
                    // without secure cookie & random key, to login, prompt
                    Logger.info(TAG, "random key null . dialog again .Let user set again");
                    dismissProgressDialog();
                    AccountDialogs.showLoginStatusDialog(16, getActivity(), null);
                }
            }
            // Whether or not the key request succeeds, this click ends here; the backup is not
            // started in the same call.
            return;
        }

        // Publishes the email and cookie in the shared static fields used by cloud requests before
        // any backup step runs.
        CookieKeys.cookieUserEmail = userEmail;
        CookieKeys.secureCookie = cookie;
        if (!DateTextUtil.isEmpty(vaultType)) {
            long leftTime = AccountHelper.getLongPref(getActivity(), SettingPrefs.cloudPackageLeftTimeKey);
            // A remaining plan time of zero or less counts as expired and shows dialog type 2.
            if (leftTime <= 0) { // vault is expired
                showBackupDialog(2, "");
                return;
            }

            if ("ST_AND_IAP_BASIC_VAULT".equals(vaultType) || "ST_AND_IAP_STANDARD_VAULT".equals(vaultType)) {// plan doesn't allow backup
                showBackupDialog(1, "");
                return;
            }

            // Service state 6 means an earlier backup has not finished, so dialog type 3 is shown.
            if (cloudService != null && 6 == cloudService.backupState) {// previous backup not finished
                showBackupDialog(3, "");
                return;
            }

            if (isBackupInProgress()) {// can't start new backup when current backup is in progress
                showBackupDialog(7, "");
                return;
            }

            // Runs after the in-progress check, so states 2 to 4 show the running dialog (type 7)
            // rather than the abnormal-state dialog (type 4).
            if (isBackupStateAbnormal()) {
                showBackupDialog(4, "");
                return;
            }

            startBackupTask();
        } else {
            // An empty plan id at this point leads to the subscription screen instead of a backup.
            Intent plan = new Intent(getActivity(), CloudPlanSubscribeActivity.class);
            startActivity(plan);
        }
    }

    /**
     * When any of the three states is abnormal, nothing happens and no message is shown. Otherwise
     * the loading dialog is shown and handed to the download thread along with the shared handler.
     */
    public final void startBackupTask() {
        boolean isUploadStateAbnormal = isUploadStateAbnormal();
        boolean isDbStateAbnormal = isDbStateAbnormal();
        boolean isMsgStateAbnormal = isMsgStateAbnormal();
        // start only when upload, database and message states are all normal
        if (!isUploadStateAbnormal && !isDbStateAbnormal && !isMsgStateAbnormal) {
            execute();
            new DbDownloadThread(handler, getActivity(), progressDialog).start();
        }
    }

    /**
     * Switches the backup row to the percentage bar, hiding the label and spinner;
     * handleBackupState uses it for state 2.
     */
    public final void showBackupPreparing() {
        backupText.setVisibility(View.GONE);
        prepareDataProgress.setVisibility(View.GONE);
        backupProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Label only; used when the service is idle and after a completed backup.
     */
    public final void showBackupIdle() {
        backupText.setVisibility(View.VISIBLE);
        prepareDataProgress.setVisibility(View.GONE);
        backupProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Label plus spinner, shown by startBackupProcess before the service reports progress.
     */
    public final void showBackupRunning() {
        backupText.setVisibility(View.VISIBLE);
        prepareDataProgress.setVisibility(View.VISIBLE);
        backupProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // For these four entries, an ACTION_DOWN while the menu is open closes it and consumes the
        // event, so the tap does not also open the entry. With the menu closed, false lets the
        // normal click go through.
        if ((view == videoText || view == audioText || view == hideAppText || view == passwordText)
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuOpen) {
                toggleRightMenu(true);
                return true;
            }
            return false;
        }

        // All other views and actions go to the detector, whose onDown returns true, so the rest
        // of the gesture is delivered.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * A fling counts as horizontal when it moves more than 60 px along x, less than 60 px along y,
     * and faster than 60 px/s. For example, a fling from x 300 to x 200 with a 20 px y change is a
     * left slide. Only a right slide acts, closing an open menu, and the method returns false in
     * every case.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }

        float deltaY = Math.abs(e1.getY() - e2.getY());

        // Left Slide
        if ((e1.getX() - e2.getX() > 60.0F) && (deltaY < 60.0F)
                && (Math.abs(velocityX) > 60.0F)) {
            boolean isMenuOpen = menuOpen;

        } else if ((e2.getX() - e1.getX() > 60.0F) && (deltaY < 60.0F)
                && (Math.abs(velocityX) > 60.0F)) {

            if (menuOpen) {
                toggleRightMenu(true);
            }
        }
        return false;
    }

    /**
     * @param refresh if true, broadcasts that the main slide menu moves
     */
    public void toggleRightMenu(boolean refresh) {
        if (refresh) {
            // Tells the host screen that this fragment's slide menu moved.
            BroadcastActions.sendBroadcast("ws.cysano.im.model.constant.ACTION_MAIN_MOVE_SLIDE_MENU", getActivity());
        }

        if (menuOpen) {
            menuOpen = false;
            mainLayoutParams.leftMargin = 0;
            mainView.setLayoutParams(mainLayoutParams);
        } else {
            menuOpen = true;
            mainLayoutParams.leftMargin = -menuWidth;
            mainView.setLayoutParams(mainLayoutParams);
        }
    }

    /**
     * Reached after the download thread reports back. Only service state 0 starts a backup; states
     * 2 to 4 show the running dialog, and any other state does nothing.
     */
    public final void startBackupProcess() {
        Logger.info(TAG, "click in start backup");
        if (cloudService == null) {
            Logger.info(TAG, "mService null");
            return;
        }

        Logger.info(TAG, "mService.backUpProcessState = " + cloudService.backupState);

        switch (cloudService.backupState) {
            case 0:
                // User state 2 means online; anything else shows the poor-network dialog (type 15)
                // and no backup starts.
                if (userAccount.state != 2) {// not online
                    showBackupDialog(15, "");
                    Logger.info(TAG, "not on line");
                    return;
                }
                execute();
                // Resets the monotonic progress floor so a new backup starts at 0%.
                lastBackupKb = 0;
                long fileSize = TelviVexUtils.getDirectorySize(AppPaths.userDataDir);
                // The size of the user data directory is the required free space; if the device
                // has less, the formatted size is shown in dialog type 5 and the loading dialog is
                // closed.
                if (BackupUtils.hasFreeSpaceAbove(getActivity(), fileSize) == false) {
                    Logger.info(TAG, "have no free size");
                    String sizeStr = BackupUtils.formatSize(getActivity(), fileSize);
                    showBackupDialog(5, sizeStr);
                    dismissProgressDialog();
                    return;
                }
                showBackupRunning();
                // Checked again after the free-space step, before calling into the service.
                if (cloudService == null) {
                    Logger.info(TAG, "mService null");
                    return;
                }
                GaReporter.logEventIfNotNull(getActivity(), "Cloud Storage", "manual_backup_start", null, 0L);
                Logger.info(TAG, "click in BTL_STATUS_NONE");
                // Passes 1 to startBackup; the progress and completion of this manual backup
                // arrive later as handler messages.
                cloudService.startBackup(1);
                break;
            case 2:
            case 3:
            case 4:
                showBackupDialog(7, "");
                break;
            default:
                break;
        }
    }

    /**
     * Each type builds a new dialog and stores it in alertDialog: 1 plan not allowed, 2 expired, 3
     * unfinished, 4 abnormal state, 5 low space, 6 completed, 7 running, 15 network. Any other
     * type does nothing. arg is used only by type 5, as the size inserted into the message.
     */
    public void showBackupDialog(int type, String arg) {
        switch (type) {
            case 1:
                // Copies vaultType at build time, so the upgrade listener receives the plan id
                // from when the dialog opened.
                final String currentId = vaultType;
                alertDialog = new CustomDialog(getActivity());
                alertDialog.setTitle(R.string.Key_6655_not_allowed_backup);
                alertDialog.showMessage(getResources().getString(R.string.Key_6656_update_plan));
                alertDialog.setPositiveButton(R.string.Key_6667_upgrade_now,
                        new SafeboxFragmentSubscribeClickListener(SafeboxFragment.this, currentId));
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
                break;
            case 2:
                alertDialog = new CustomDialog(getActivity());
                alertDialog.setTitle(R.string.Key_6655_not_allowed_backup);
                alertDialog.showMessage(getResources().getString(R.string.Key_6663_online_vault_expired));
                alertDialog.setPositiveButton(R.string.Key_6071_check, new SafeboxFragmentExpiredClickListener(SafeboxFragment.this));
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
                break;
            case 3:
                alertDialog = new CustomDialog(getActivity());
                alertDialog.setTitle(R.string.warning);
                alertDialog.showMessage(getResources().getString(R.string.Key_6657_backup_not_finish));
                alertDialog.setPositiveButton(R.string.Key_6071_check, new SafeboxFragmentAlbumBackupClickListener(SafeboxFragment.this));
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
                break;
            case 4:
                alertDialog = new CustomDialog(getActivity());
                alertDialog.setTitle(R.string.warning);
                alertDialog.showMessage(getResources().getString(R.string.Key_6670_backup_running));
                alertDialog.showSingleButton(R.string.pwd_confirm, null);
                alertDialog.show();
                break;
            case 5:
                alertDialog = new CustomDialog(getActivity());
                alertDialog.setTitle(R.string.Key_6328_low_free_space);
                alertDialog.showMessage(getString(R.string.Key_6276_device_low_space_when_backup, arg));
                alertDialog.showSingleButton(R.string.ok, null);
                alertDialog.setOnCancelListener(null);
                alertDialog.show();
                break;
            case 6:
                // Only the completion dialog closes an earlier dialog first, so a leftover running
                // or warning dialog does not stay under it.
                if (alertDialog != null && alertDialog.isShowing() && !getActivity().isFinishing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new CustomDialog(getActivity());
                alertDialog.setTitle(R.string.Key_6284_backup_completed);
                alertDialog.showMessage(getString(R.string.Key_6662_successfully_backup));
                alertDialog.showSingleButton(R.string.pwd_confirm, null);
                alertDialog.setOnCancelListener(null);
                alertDialog.show();
                break;
            case 7:
                alertDialog = new CustomDialog(getActivity());
                alertDialog.setTitle(R.string.Key_6658_backup_is_running);
                alertDialog.showMessage(getResources().getString(R.string.Key_6659_see_backup_details));
                alertDialog.setPositiveButton(R.string.Key_6071_check,
                        new SafeboxFragmentBackupClickListener(SafeboxFragment.this));
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.show();
                break;
            case 15:
                alertDialog = new CustomDialog(getActivity());
                alertDialog.setTitle(R.string.net_error_title2);
                alertDialog.showMessageResource(R.string.Key_6280_poor_network_when_backup);
                alertDialog.showSingleButton(R.string.ok, null);
                alertDialog.setOnCancelListener(null);
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores null messages and non-premium plans. State 2 switches to the percentage bar, resets
     * the part count and shows the byte progress. State 5 closes the loading dialog, shows the
     * success dialog only while the screen is resumed, restores the idle row, resets the service
     * state and clears the refreshing flag.
     */
    public final void handleBackupState(Bundle msg) {
        if (null == msg) {
            return;
        }

        if (!isPremiumPlan()) {
            return;
        }
        int state = msg.getInt("state");
        switch (state) {
            case 2:
                showBackupPreparing();
                backupPartNo = 0;
                updateBackupProgressBytes(msg);
                break;
            case 5:
                dismissProgressDialog();
                long sumTime = msg.getLong("sumTime");
                long dataSize = msg.getLong("sumSize");
                if (BackupNotifier.notified) {
                    showBackupDialog(6, "");
                }

                showBackupIdle();
                GaReporter.logEventIfNotNull(getActivity(), "Cloud Storage", "manual_backup_end", null, 0L);
                cloudService.resetBackupState(true);
                clearPendingFlag();
                break;
            default:
                break;
        }
    }

    /**
     * Sizes arrive in bytes and are converted to KB by integer division. For example, dealtSize
     * 3,145,728 and sumSize 10,485,760 give 3072 and 10240 KB, which is 30%.
     */
    public final void updateBackupProgressBytes(Bundle msg) {
        long dealtKb = msg.getLong("dealtSize") / 1024L;
        long sumKb = msg.getLong("sumSize") / 1024L;
        long lastKb = lastBackupKb;
        // never let the progress go backwards
        if (dealtKb < lastKb) {
            setBackupProgress(lastKb, sumKb);
        } else {
            lastBackupKb = dealtKb;
            setBackupProgress(dealtKb, sumKb);
        }
    }

    /**
     * A total of zero or less is ignored, which avoids dividing by zero. The percentage is
     * truncated and capped at 100; for example 3072 * 100 / 10240 gives 30.
     */
    public final void setBackupProgress(long nows, long total) {
        if (total <= 0) {
            return;
        }
        int percent = (int) (nows * 100 / total);
        if (percent >= 100)
            percent = 100;
        backupProgressBar.setProgress(percent);
        backupProgressText.setText(percent + "%");
    }

    /**
     * Acts only while the service reports state 2. Progress is bytes already dealt with, plus the
     * finished parts, plus the current part's uploaded bytes, all in KB and never below
     * lastBackupKb.
     */
    public void updateUploadProgress(CMCoreService service, Bundle msg) {
        if (service == null || msg == null) {
            return;
        }

        if (service.backupState != 2) {
            return;
        }

        // The message carries the current part's uploaded bytes as a double; the cast drops any
        // fraction.
        long uln = (long) msg.getDouble("ulnow");

        // each finished part counts 5 MB
        long now = (service.dealtSize + backupPartNo * 5242880L + uln) / 1024;
        if (now < lastBackupKb) {
            now = lastBackupKb;
        } else {
            lastBackupKb = now;
        }
        setBackupProgress(now, service.totalSize / 1024);
    }

    public final void storeBackupPartNo(CMCoreService service, Bundle bundleMsg) {
        // Bundle.getInt returns 0 when "partNo" is missing, which resets the part count.
        backupPartNo = bundleMsg.getInt("partNo");
    }

    @Override
    public void onPermissionDone() {
        super.onPermissionDone();

        // The flag is cleared before toggling, so a repeated permission callback does not toggle
        // the menu back.
        if (pendingMenuOpen) {
            pendingMenuOpen = false;
            toggleRightMenu(true);
        }
    }
}
