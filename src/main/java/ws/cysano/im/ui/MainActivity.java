package ws.cysano.im.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.lang.ref.SoftReference;

import app.analytics.ActivityTracker;
import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.telvivex.db.AccountApi;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ChatStore;
import app.telvivex.db.CountryCodeDb;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.ActivityStack;
import app.core.AppState;
import app.core.account.AccountConstants;
import k.a.a.h.crypto.AesKeyCipher;
import app.core.callback.CryptoHelper;
import msg.cache.MsgCache;
import app.telvivex.dial.GiftTrialManager;
import app.lib.core.model.session.BlockCipher;
import app.core.session.SessionState;
import app.model.store.PaymentMethodDialog;
import app.perm.PermissionHelper;
import app.ui.dialog.BindEmailCancelClickListener;
import app.ui.dialog.BindEmailConfirmClickListener;
import app.ui.dialog.ConfirmDialogCallback;
import app.ui.dialog.DialogConfirmClickListener;
import app.ui.dialog.MainActivityReceiver;
import app.ui.dialog.MainMessageHandler;
import app.ui.dialog.MainPanelClickListener;
import app.ui.dialog.MainPanelSecondClickListener;
import app.ui.dialog.MainPanelThirdClickListener;
import app.ui.dialog.MigrateClickListener;
import app.ui.dialog.OpenLinkClickListener;
import app.ui.dialog.PasswordSubmitClickListener;
import app.ui.dialog.PermissionAllowCallback;
import app.ui.dialog.ResetPasswordClickListener;
import app.ui.dialog.ResetPasswordSecondClickListener;
import app.ui.dialog.ResetPasswordThirdClickListener;
import app.ui.dialog.SecurityActionClickListener;
import app.ui.dialog.SecurityEmptyClickListener;
import app.ui.dialog.StoragePermissionCallback;
import app.ui.dialog.SuperPasswordReceiver;
import app.lib.core.ui.adapters.MainBottomAdapter;
import app.friends.listeners.PositionHolder;
import app.image.loader.AsyncTaskBase;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.DownloadHelper;
import app.net.task.AppUpdateChecker;
import app.lock.listeners.RemindCommentUtil;
import app.premium.analytics.PremiumFeatureTypes;
import app.ui.chat.lock.AppLockController;
import app.chat.secretary.ui.SecretaryReminder;
import app.util.AppInstalledUtil;
import app.util.ContactImporter;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.hidemode.HideSetActivity;
import ws.cysano.im.ui.main.MainPagerAdapter;
import ws.cysano.im.ui.match.MatchFriendActivity;
import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.newfriends.FriendFragment;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.BaseFragment;
import ws.cysano.im.ui.view.BaseMainActivity;
import ws.cysano.im.ui.view.MainGridView;
import ws.cysano.sentry.R;

/**
 * main-> chat call vault_new friends other.
 */
public class MainActivity extends BaseMainActivity {
    /**
     * Static tab state; onStart resets it to 0 (together with startupFlag) whenever either of them
     * is 1.
     */
    public static int sTabState = 0;
    /**
     * Set to true once registerSlideReceiver has hooked up the slide-menu actions; other classes
     * read and write it through isSlideMenuReady and setSlideMenuReady.
     */
    public static boolean sMenuReady = false;

    /**
     * Set to 1 at the end of receiver registration in onCreate and cleared again by the onStart
     * that follows.
     */
    public int startupFlag = 0;
    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;

    /**
     * Taken from Jucore in initData; used for MD5 digests and for server requests such as the
     * email query and email verification.
     */
    public IClientInstance clientInstance;
    /**
     * Stays null until initData loads the bottom-bar string array; initViewPager passes it to
     * MainPagerAdapter, so initData must run before initViewPager.
     */
    public String[] tabNames = null;
    /**
     * Keeps up to five pages on each side of the current one alive, so with five tabs every
     * fragment stays attached while the user switches tabs.
     */
    public int offscreenPageLimit = 5;
    public Jucore jucore;
    public AppState config;
    /**
     * Read and written only through the static isLockVerified and setLockVerified accessors.
     */
    public boolean lockVerified = false;
    public LinearLayout mainLayout;
    /**
     * initViews sets its width to the screen width, and toggleSlideMenu changes its leftMargin to
     * slide the main layout sideways.
     */
    public LinearLayout.LayoutParams mainLayoutParams;
    public LinearLayout rightMenuLayout;
    /**
     * The right menu's layout params; initViews copies their width into rightMenuWidth.
     */
    public LinearLayout.LayoutParams rightMenuLayoutParams;

    /**
     * Created in initViews; other classes reach it through getMenuController.
     */
    public LoadingDialog menuController;
    /**
     * One shared dialog reused by showUpdateDialog, which refuses to show it again while it is
     * already on screen.
     */
    public CustomDialog dialogBuilder;
    public MainBottomAdapter bottomAdapter;
    /**
     * System screen-off timeout, read once in initData; it is 0 if the setting could not be read.
     */
    public int screenOffTimeout;
    /**
     * Selector values for showAlertDialog. Warnings 1–3 are the master-password warnings, 0 is the
     * master-password entry box, 10 is the VPN notice and 11 is the bind-email prompt.
     */
    public final int DIALOG_PASSWORD_WARNING_1 = 7;
    public final int DIALOG_PASSWORD_WARNING_2 = 8;
    public final int DIALOG_PASSWORD_WARNING_3 = 9;
    public final int DIALOG_MASTER_PASSWORD = 0;
    public final int DIALOG_VPN_NOTICE = 10;
    /**
     * Request code whose result carries a tab index in "switchActivityIndex"; see
     * onActivityResult.
     */
    public final int REQUEST_SWITCH_TAB = 2;
    /**
     * Width of the right menu in pixels; toggleSlideMenu uses its negative as the main layout's
     * left margin to open the menu.
     */
    public int rightMenuWidth;
    public final int DIALOG_BIND_EMAIL = 11;
    /**
     * Tab that is shown next. onResume, restoreTabIndex, handleIntentExtras and saveTabState write
     * it, and shouldShowTab reads it, so saveTabState has to set it before switchTab checks it.
     */
    public int tabIndex;
    /**
     * Number inserted into the third password warning's message.
     */
    public int remainingAttempts;
    /**
     * One-shot flag; when true, the next onResume forces tab 2 and clears the flag instead of
     * running the usual tab choice.
     */
    public boolean skipTabSwitch = false;
    /* the super password check tmp */
    public int tabHostId;

    /**
     * Hidden when the result for request code 65283 reports DATA_MIGRATE_CHECKED.
     */
    public Button dataMigrateButton;
    /**
     * Loaded from hasSuperPasswordKey in checkMainPasswordProtect; checkEmailBinding reads it, so
     * it only holds the stored value after that check has run.
     */
    public boolean requireProtect;
    /**
     * Persisted counter of master-password prompts; the prompt appears while the counter is at
     * most 3.
     */
    public int protectAlertTimes = 0;
    /**
     * Plain-text password held for protectWithDoubleMd5; set through setSuperPassword.
     */
    public String superPassword;
    /**
     * Filled from linkEmailKey in checkEmailBinding and inserted into the bind-email dialog's
     * message.
     */
    public String pendingEmail;
    /**
     * Tracks the side menu; while it is true, a grid tap closes the menu instead of switching
     * tabs, and onStop closes it.
     */
    public boolean slideMenuOpen = false;

    public MainGridView gridView;

    public String storedName;

    /**
     * Lets the current fragment react through onPermissionDone before default back handling; any
     * exception thrown by the default handling is swallowed.
     */
    @Override
    public void onBackPressed() {
        BaseFragment base = getCurrentFragment();
        if (base != null) {
            base.onPermissionDone();
        }
        try {
            super.onBackPressed();
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // reset screen timer
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // On back key down the home launcher is started as a new task, which sends the app to the
        // background. The event is still passed to super below, so the activity's normal back
        // handling also sees the key.
        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {// back key: go to the home screen
            try {
                Intent i = new Intent(Intent.ACTION_MAIN, null);
                i.addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(i);
                AppState.getInstance().isAwaiting = false;
            } catch (Throwable e) {
            }
        } else {
            // Every other key event, including back key up, broadcasts a lock-timer reset. The
            // broadcast is limited to this app's package and is picked up by lockScreenReceiver,
            // which registerSensorReceivers registers for this action.
            Intent intent = new Intent("android.intent.action.RESET_SCREEN_LOCK_TIMER");
            intent.setPackage(AppState.getInstance().getContext().getPackageName());
            sendBroadcast(intent);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events go to the current fragment first; normal dispatch always follows.
        BaseFragment base = getCurrentFragment();
        if (base != null) {
            base.onUserTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Get current Fragment instance
     *
     * @return
     */
    public BaseFragment getCurrentFragment() {
        // The index falls back to 0 when there is no pager yet. pagerAdapter is used without a
        // null check, so this method needs initViewPager to have run.
        int index = 0;
        if (viewPager != null) {
            index = viewPager.getCurrentItem();
        }
        return pagerAdapter.getPrimaryBaseFragment(R.id.main_pagers, index);
    }

    /**
     * mainReceiver gets the slide-menu action and the email-query-finished action in addition to
     * the filters registered in onCreate; sMenuReady marks the menu as usable from then on.
     */
    public final void registerSlideReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.ACTION_MAIN_MOVE_SLIDE_MENU");
        intentFilter.addAction("action_query_email_finish");
        registerReceiver(mainReceiver, intentFilter);
        sMenuReady = true;
    }

    /**
     * Registers one receiver under two filters, one for the prize message and one for sensor start
     * and lock-timer reset, and marks BaseActivity as resumed.
     */
    public final void registerSensorReceivers() {
        BaseActivity.resumed = true;
        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction("android.intent.action.SENSOR_START");
        inFilter.addAction("android.intent.action.RESET_SCREEN_LOCK_TIMER");
        IntentFilter prizeFilter = new IntentFilter("action_friend_get_prize_msg");
        registerReceiver(lockScreenReceiver, prizeFilter);
        registerReceiver(lockScreenReceiver, inFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 65283 is handled before any masking: the migrate button is hidden only when
        // the extra is true, and the method returns either way.
        if (requestCode == 65283) {
            if (data != null && data.getBooleanExtra("DATA_MIGRATE_CHECKED", false)) {
                dataMigrateButton.setVisibility(View.GONE);
            }
            return;
        }

        // Results for request code 1 are ignored.
        if (1 == requestCode) {
            return;

        } else if (REQUEST_SWITCH_TAB == requestCode) { // switch to other tab
            // On RESULT_OK, a non-negative index is stored on the activity's own intent as
            // gp_switchActivityIndex, and restoreTabIndex applies it in the next onResume.
            // requestStoragePermission does nothing unless its one-shot flag is set.
            if (RESULT_OK == resultCode) {
                int switchTabFlag = data.getIntExtra("switchActivityIndex", -1);
                if (switchTabFlag >= 0) {
                    getIntent().putExtra("gp_switchActivityIndex", switchTabFlag);
                    requestStoragePermission();
                }
            }
            return;

        } else {
            // Keeps only the low 16 bits before handing the result to fragments; for example,
            // 0x20007 becomes 7.
            dispatchActivityResult(requestCode & 0x0000FFFF, resultCode, data);
        }
    }

    /* fragments process the result returned by system's start activity */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the result by pager position. Each cast assumes the adapter places that fragment
        // type at that position; a different order would throw ClassCastException.
        if (viewPager == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        switch (position) {
        case 0: // chat
            ChatFragment chatFragment = (ChatFragment) getCurrentFragment();
            if (chatFragment != null) {
                chatFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;

        case 1: // call
            CallHistoryManagerFragment callFragment = (CallHistoryManagerFragment) getCurrentFragment();
            if (callFragment != null) {
                callFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;

        case 2: // friends
            FriendFragment friendFragment = (FriendFragment) getCurrentFragment();
            if (friendFragment != null) {
                friendFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;

        case 3: // safebox
            SafeboxFragment safeboxFragment = (SafeboxFragment) getCurrentFragment();
            if (safeboxFragment != null) {
                safeboxFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;

        case 4: // other
            MoreFragment moreFragment = (MoreFragment) getCurrentFragment();
            if (moreFragment != null) {
                moreFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If KexinApp.clientReady is false, the activity finishes before registering anything;
        // onDestroy checks the same flag, so it skips unregistering in that case.
        super.onCreate(savedInstanceState);
        Logger.info("MainActivity", "onCreate" + " pid:" + android.os.Process.myPid());
        KexinApp app = (KexinApp) getApplication();
        if (!KexinApp.clientReady) {
            Logger.info("MainActivity", "app not initialized, skip");
            finish();
            return;
        }
        ActivityStack.getInstance().add(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_test);
        // firstTimeRun is switched off on the first launch that finds it set.
        if (SettingPrefs.getFlag("firstTimeRun", this)) {
            SettingPrefs.putBoolean("firstTimeRun", false, this);
        }
        jucore = Jucore.getInstance();
        // Order matters: initViews creates gridView, initData fills tabNames and the grid adapter,
        // and initViewPager builds the pager from tabNames.
        initViews();
        initData();
        initViewPager();
        setCrashlyticsUser();
        registerSensorReceivers();
        // config is assigned in initData, which runs above.
        config.setGridView(gridView);
        if (config != null) {
            // The message cache gets the user id as its session before loadCached reads cached
            // data.
            MsgCache.setSessionId(AppState.getInstance().getUserId());
        }
        MsgCache.loadCached();
        // Both flags are set so that the first onResume's hasUnreadMessages and hasVaultItems can
        // return true; onResume clears them after choosing the tab.
        AppState.syncing = true;
        AppState.online = true;
        // Default tab before onResume applies its own choice.
        tabIndex = 2;
        // Starts the core service with service_access set to 1.
        Intent vaultSelfUpdateIntent = new Intent(this, CMCoreService.class);
        vaultSelfUpdateIntent.putExtra("service_access", 1);
        startService(vaultSelfUpdateIntent);
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.actionUpdateBottomCount);
        intentFilter.addAction("action_update_secretary");
        intentFilter.addAction("ws.cysano.im.model.constant.SET_SUPERPASSWORD_REWRITE");
        // Only the vault package listens for download completion.
        if (AppInstalledUtil.isVaultPackage(this)) {
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        }
        registerReceiver(mainReceiver, intentFilter);
        IntentFilter deactivatedFilter = new IntentFilter(BroadcastActions.actionBeDeactivated);
        registerReceiver(mainReceiver, deactivatedFilter);
        IntentFilter friendsDataFilter = new IntentFilter(BroadcastActions.actionUpdateFriendsData);
        registerReceiver(mainReceiver, friendsDataFilter);
        // Marks receiver registration as done; the next onStart clears it together with sTabState.
        startupFlag = 1;
        IntentFilter accountReadyFilter = new IntentFilter(AccountConstants.accountReadyAction);
        registerReceiver(mainReceiver, accountReadyFilter);
        registerSlideReceiver();
        AppLockController.startLock();
        CountryCodeDb.getInstance();
        // Outside the vault package the device id is cleared. When config.busy is true, the
        // balance and private-number list are queried (start id 0, order 0) and a phone-number
        // refresh is broadcast.
        if (!AppInstalledUtil.isVaultPackage(this)) {
            config.setDeviceId(null);
            if (config.busy) {
                queryBriveToBalance();
                final long startId = 0;
                final int order = 0;
                queryPrivateNumbers(startId, order);// query privateNumbers.
                Intent it = new Intent("ws.cysano.im.model.constant.REFRESH_PHONE_NUMBER");
                it.setPackage(AppState.getInstance().getContext().getPackageName());
                sendBroadcast(it);
            }
            showBindEmailPrompt();
        }

        // Counts launches; for example, a stored 4 becomes 5 on this onCreate.
        int launcherTimes = SettingPrefs.getInt(SettingPrefs.masterPasswordGuideCountLauncherTimesKey, this);
        SettingPrefs.putInt(SettingPrefs.masterPasswordGuideCountLauncherTimesKey, ++launcherTimes, this);

        requestStoragePermission();
    }

    /**
     * Positions 0, 1 and 3 raise the matching static switch flag; positions 2 and 4 raise none,
     * and this method never clears a flag.
     */
    public final void setSwitchFlag(int position) {
        if (0 == position) {
            AccountConstants.flagSwitchToMsg = true;
        } else if (1 == position) {
            AccountConstants.flagSwitchToCall = true;
        } else if (3 == position) {
            AccountConstants.flagSwitchToVault = true;
        }
    }

    /**
     * True when there is at least one unread missed call or one history row for the user id as a
     * string. It returns false whenever AppState.online is false, whatever the counts are;
     * onResume uses it to pick tab 1.
     */
    public final boolean hasUnreadMessages() {
        int userId = config.getUserId();
        final boolean result = CallLogDao.getUnreadMissedCount(MainActivity.this, userId) > 0
                || HistoryDao.countByUserKey("" + userId) > 0;
        return AppState.online ? result : false;
    }

    /**
     * True when group or chat messages are unread, but only while AppState.syncing is true;
     * onResume uses it to pick tab 0.
     */
    public final boolean hasVaultItems() {
        final boolean result = ChatGroupMessageTable.hasUnreadMessages() || ChatStore.getUnreadCount(MainActivity.this) > 0;
        return AppState.syncing ? result : false;
    }

    /**
     * Skips cleanup when the client was never ready, matching the early finish in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("MainActivity", "onDestroy:" + android.os.Process.myPid());
        KexinApp app = (KexinApp) getApplication();
        if (!KexinApp.clientReady) {
            Logger.info("MainActivity", "app not initialized, skip //and restart WelcomeActivity");
            return;
        }
        ActivityStack.getInstance().remove(this);
        try {
            // unregisterReceiver removes a receiver together with all of its filters, so one call
            // covers mainReceiver's several registrations.
            unregisterReceiver(mainReceiver);
            unregisterReceiver(lockScreenReceiver);
        } catch (IllegalArgumentException e) {
        }
        // Only the Cmn package resets isSyncDone when the activity is destroyed.
        if (AppInstalledUtil.isCmnPackage(this)) {
            AppState.getInstance().isSyncDone = false;
        }
    }

    /**
     * getIntent still returns the original intent after onNewIntent, so the notification type and
     * chat data are copied onto it, where handleIntentExtras finds them in the next onResume.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String value = intent.getStringExtra(AccountConstants.notifyTypeKey);
        if (!DateTextUtil.isEmpty(value)) {
            getIntent().putExtra(AccountConstants.notifyTypeKey, value);
            if (AccountConstants.notifyChatType.equals(value)) {
                // from chat to chat
                String data = intent.getStringExtra(AccountConstants.notifyDataKey);
                if (!DateTextUtil.isEmpty(data)) {
                    getIntent().putExtra(AccountConstants.notifyDataKey, data);
                }
            }
        }
    }

    /**
     * verifyReceiver is registered in onResume and removed here, so it only listens while the
     * activity is resumed; the catch covers a pause without a matching registration.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(verifyReceiver);
        } catch (IllegalArgumentException e) {
        }
        // A pending transition is applied only when both stored animation ids are non-zero, and it
        // is cleared afterwards so it is used once.
        if (PositionHolder.x != 0 && PositionHolder.y != 0) {
            super.overridePendingTransition(PositionHolder.x, PositionHolder.y);
            PositionHolder.clearPosition();
        }
        // Undoes the ADJUST_PAN mode that onStart sets.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Lets the current fragment refresh through onPermissionDone when the activity comes back
        // from the stopped state.
        refreshCurrentFragmentInstance();
    }

    @Override
    public void onResume() {
        // Tab choice in order of priority: skipTabSwitch gives 2; otherwise the valut extra gives
        // 3, unread calls or history give 1, unread chat gives 0, the enterMsgTab preference gives
        // 0, and the enterValut preference gives 3. If none applies, tabIndex keeps its value.
        Intent intent = getIntent();
        if (intent != null) {
            boolean showValut = intent.getBooleanExtra("valut", false);
            // Extras are removed once they are read, so a later resume with the same intent does
            // not apply them again.
            intent.removeExtra("valut");
            if (skipTabSwitch) {
                skipTabSwitch = false;
                tabIndex = 2;
            } else {
                if (showValut) {
                    tabIndex = 3;
                } else if (hasUnreadMessages()) {
                    tabIndex = 1;
                } else if (hasVaultItems()) {
                    tabIndex = 0;
                } else if (SettingPrefs.getBoolean("enterMsgTab", this)) {
                    tabIndex = 0;
                } else if (SettingPrefs.getBoolean("enterValut", this)) {
                    tabIndex = 3;
                }
            }
            boolean isComeFromFriend = intent.getBooleanExtra("toFriends", false);
            boolean toMyAccount = intent.getBooleanExtra("enterMyAccountActivity", false);
            intent.removeExtra("toFriends");
            intent.removeExtra("enterMyAccountActivity");
            // Arriving from friends gives tab 2, or tab 4 plus the account screen when
            // enterMyAccountActivity is also set.
            if (isComeFromFriend) {
                if (toMyAccount) {
                    tabIndex = 4;
                    startActivity(new Intent(MainActivity.this, MyAccountActivity.class));
                } else {
                    tabIndex = 2;
                }
            }
            // A locked-out account loses grid tap handling and is forced to tab 2; restoreTabIndex
            // and handleIntentExtras still run afterwards and can override that tab.
            if (config.account.isLockedOut(this)) {
                gridView.setOnItemClickListener(null);
                tabIndex = 2;
            }
            // Later steps win: for example, a valut extra picks 3 above, but a chat notification
            // type then sets 0, and tab 0 is applied.
            restoreTabIndex(intent);
            handleIntentExtras(intent);
            /* launch the last active tab */
            applyTab(tabIndex);
        }
        // This runs after applyTab, so an enterValut value of true that saveTabState wrote for tab
        // 3 is cleared again here.
        SettingPrefs.putBoolean("enterValut", false, this);
        // Clearing both flags makes hasUnreadMessages and hasVaultItems return false in later
        // resumes until something sets them again.
        AppState.syncing = false;
        AppState.online = false;
        if (bottomAdapter != null) {
            bottomAdapter.notifyDataSetChanged(); // update the notifiaction
        }
        checkNewCustomer(intent);

        // The superclass resume runs only after the tab has been applied.
        super.onResume();
        SecretaryReminder.recordFirstLoginTime(this);
        SecretaryReminder.sendDecoyReminder(this);
        SecretaryReminder.sendVibrateReminder();
        SecretaryReminder.sendLoginReminder(this);
        // When the premium notice applies, the alarm with id 104 is cancelled.
        if (PremiumFeatureTypes.shouldShowNotice()) {
            SecretaryReminder.cancelAlarm(this, 104);
        }
        boolean hideTest = SettingPrefs.getBoolean("hideTestMode", this);
        boolean callLaunched = SettingPrefs.getBoolean("callLaunched", this);
        // Both stored flags must be true to open the hide-mode screen with isSetted.
        if (hideTest && callLaunched) {
            Intent hideSetIntent = new Intent(MainActivity.this, HideSetActivity.class);
            hideSetIntent.putExtra("isSetted", true);
            MainActivity.this.startActivity(hideSetIntent);
        }
        registerVerifyReceiver();
    }

    /**
     * From API 33 on, the receiver is registered as not exported, so broadcasts from other apps do
     * not reach it.
     */
    public final void registerVerifyReceiver() {
        IntentFilter verifyFilter = new IntentFilter("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
        verifyFilter.addAction("action_notice_chinese_update");
        verifyFilter.addAction("action_main_google_caution_guide_page");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(verifyReceiver, verifyFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(verifyReceiver, verifyFilter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written into outState and it is emptied, so a recreated activity receives a
        // bundle with no saved entries.
        outState.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        GiftTrialManager.getInstance().onBackPressed();
        ActivityTracker.setPagePrefix("ppnBuy_from_other");
        // Clears both flags on the start that follows onCreate or a set tab state.
        if (sTabState == 1 || startupFlag == 1) {
            sTabState = 0;
            startupFlag = 0;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The VPN notice runs on every start while its setting is true; showAlertDialog shows a
        // dialog only in a restricted region, but the secretary notice is sent regardless.
        boolean needVpnNotice = SettingDatabase.getBooleanSetting(SettingPrefs.needNoticeUpdateForChineseKey, this);
        if (needVpnNotice) {
            showAlertDialog(DIALOG_VPN_NOTICE);
            SecretaryReminder.sendVpnNotice(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing true also broadcasts the album slide action while closing the menu.
        if (slideMenuOpen) {
            toggleSlideMenu(true);// close
        }
    }

    public final void initViews() {
        dataMigrateButton = (Button) findViewById(R.id.data_migrate_check_button);
        dataMigrateButton.setOnClickListener(new MigrateClickListener(this));

        // The main layout is pinned to the full screen width so that the right menu lies
        // off-screen beside it; toggleSlideMenu shifts it by rightMenuWidth.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;

        mainLayout = (LinearLayout) findViewById(R.id.main_linearlayout);
        mainLayoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
        mainLayoutParams.width = width;

        rightMenuLayout = (LinearLayout) findViewById(R.id.main_right_menu_linearlayout);
        rightMenuLayoutParams = (LinearLayout.LayoutParams) rightMenuLayout.getLayoutParams();
        rightMenuWidth = rightMenuLayoutParams.width;

        gridView = (MainGridView) findViewById(R.id.main_gridview);
        // Five columns, one per bottom tab; the grid position is used directly as the tab index.
        gridView.setNumColumns(5);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        gridView.setVerticalSpacing(50);
        gridView.setHorizontalSpacing(0);

        menuController = new LoadingDialog(this);
        dialogBuilder = new CustomDialog(this);

        // AppState receives the grid here, and onCreate passes it again through config.
        AppState.getInstance().setGridView(gridView);
    }

    public final void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.main_pagers);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabNames);
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 5 and five pages, every tab fragment stays attached.
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
    }

    public void protectWithDoubleMd5() {
        // Derives a key from the user id, applies MD5 twice to superPassword, encrypts the result
        // to Base64 and saves it for the current user's record. superPassword and clientInstance
        // must both be set first; a saved value also stops checkMainPasswordProtect from
        // prompting.
        AesKeyCipher encoder = new AesKeyCipher();
        byte[] derivedKey = new CryptoHelper().deriveKey(AppState.getInstance().getUserId());
        String doubleMd5Superpassword = clientInstance.MD5Digest(clientInstance.MD5Digest(superPassword));
        String storeProtect = encoder.encryptToBase64(doubleMd5Superpassword, derivedKey);
        AccountApi.saveProtectedPassword(AppState.getInstance().getCurrentUser().recordId, this, storeProtect);
        Logger.info("protected", "has protected");
    }

    public final void queryBindedEmail() {
        // The server is asked only when no bound email is stored, the session is logged in and
        // isSettingSuperPassword is set; MainSetupTask calls this from doInBackground.
        String bindedEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
        boolean isSettingSuperPassword = SettingDatabase.getBooleanSetting(SettingPrefs.isSettingSuperPasswordKey, this);
        if (DateTextUtil.isEmpty(bindedEmail) && SessionState.isLoggedIn() && isSettingSuperPassword) {
            final long startId = 0;
            final int order = 0;
            Jucore.getInstance().getClientInstance().QueryBindedEmail(startId, order);
        }
    }

    public final void setCrashlyticsUser() {
        if (config != null) {
            // Uses the account's b field as the crash-report user identifier.
            Crashlytics.setUserIdentifier(String.valueOf(config.getAccount().b));
        }
    }

    public final void checkSuperPassword() {
        // The BlockCipher session is started only while AppState.muted is true.
        if (AppState.muted) {
            BlockCipher.startSession(clientInstance, jucore, AppState.deviceName, this);
        }
    }

    // show the clean-up warning when a data migrate caller is stored
    public final void showBindEmailPrompt() {
        // Only the Cmn package shows the dialog, and only when a non-empty migrate caller is
        // stored; 65284 selects the clean-up warning in showAlertDialog.
        if (AppInstalledUtil.isCmnPackage(this)) {
            String dataMigrateCaller = SettingPrefs.getString(SettingPrefs.dataMigrateCallerKey, this);
            if (dataMigrateCaller != null && !"".equals(dataMigrateCaller)) {
                showAlertDialog(65284);
            }
        }
    }

    public final void requestStoragePermission() {
        // One-shot flag: it is cleared before the request is shown, so the next call does nothing
        // until checkStoragePermission sets it again.
        boolean toRequestPermission = SettingDatabase.getBooleanSetting("show3ItemDialogAfterSigin", this);
        if (toRequestPermission) {
            SettingDatabase.saveBooleanSetting("show3ItemDialogAfterSigin", false, this);

            final String[] permissionToRequest = { "android.permission.WRITE_EXTERNAL_STORAGE" };
            PermissionAllowCallback callback = new PermissionAllowCallback(this, permissionToRequest);
            showPermissionRequest(permissionToRequest, callback);
        }
    }

    /**
     * Shown by initData when the launch intent says the system killed the app.
     */
    public void showSystemKilledDialog() {
        CustomDialog dialog = new CustomDialog(MainActivity.this);
        dialog.setTitle(R.string.warning);
        dialog.showMessage(getResources().getString(R.string.system_killed_cysano_dialog_content));
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
    }

    public void checkMainPasswordProtect() {
        // The prompt needs: no super password setting in progress, the has-super-password flag
        // set, user type 0 and no saved protected password.
        int userType = config.resolveUserType(config.getCurrentUser(), this);
        protectAlertTimes = SettingDatabase.getIntSetting("checkMainpasswordRequireProtectalertTimes", this);
        requireProtect = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this);

        if (!SettingDatabase.getBooleanSetting(SettingPrefs.isSettingSuperPasswordKey, this) && requireProtect && userType == 0
                && DateTextUtil.isEmpty(AccountApi.getProtectedPassword(config.getUserId(), this))) {
            // The counter is incremented and saved every time the conditions hold, but the prompt
            // appears only up to 3; for example, a stored 2 becomes 3 and the prompt shows, while
            // a stored 3 becomes 4 and it does not.
            protectAlertTimes++;
            SettingDatabase.saveIntSetting("checkMainpasswordRequireProtectalertTimes", protectAlertTimes, this);

            if (protectAlertTimes <= 3) {
                showAlertDialog(DIALOG_MASTER_PASSWORD);
            }
        }
    }

    public void checkEmailBinding() {
        // Reads requireProtect, so it depends on checkMainPasswordProtect having loaded it.
        boolean isSetting = SettingDatabase.getBooleanSetting(SettingPrefs.isSettingSuperPasswordKey, this);
        String bindedEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);

        if (SessionState.isLoggedIn()) {
            int userType = config.resolveUserType(config.getCurrentUser(), this);

            pendingEmail = SettingDatabase.getSetting(SettingPrefs.linkEmailKey, this);

            // A setting in progress with a pending link email and no bound email brings up the
            // continue-binding dialog; without a setting in progress, a first login opens the
            // link-email guide page instead.
            if (isSetting && requireProtect && userType == 0 && DateTextUtil.isEmpty(bindedEmail) && !DateTextUtil.isEmpty(pendingEmail)) {

                showAlertDialog(DIALOG_BIND_EMAIL);
                GaReporter.logEventIfNotNull(this, "bind email", "继续绑定邮箱alert", null, 0L);

            } else if (!isSetting && requireProtect && userType == 0 && DateTextUtil.isEmpty(bindedEmail) && SessionState.isFirstLogin()) {
                Intent intent = new Intent(MainActivity.this, GuidePageLinkEmailActivity.class);
                intent.putExtra("3DaysOr7Days", true);
                startActivity(intent);
            }
        } else {
            // When logged out during a setting in progress, the reminder is sent once; the saved
            // flag keeps it from being sent again.
            boolean isSentUnfinishedMsg = SettingDatabase.getBooleanSetting(SettingPrefs.sendSuperPasswordSettingUnfinishedMsgKey, this);
            if (isSetting && !isSentUnfinishedMsg) {
                SecretaryReminder.sendMasterPasswordReminder(this);
                SettingDatabase.saveBooleanSetting(SettingPrefs.sendSuperPasswordSettingUnfinishedMsgKey, true, this);
            }
        }
    }

    public final void checkStoragePermission() {
        // if file storage is not set, set now
        boolean isWriteStorageOk = !PermissionHelper.isPermissionDenied(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
        // When write storage is denied, the one-shot flag is set again and the request is shown at
        // once.
        if (!isWriteStorageOk) {
            // reset to show
            SettingDatabase.saveBooleanSetting("show3ItemDialogAfterSigin", true, this);
            requestStoragePermission();
            GaReporter.logEventIfNotNull(this, "permission", "permission_show_request_storage_again_in_mainview", null, 0L);
        }
    }

    public final void queryBriveToBalance() {
        // Asks for the balance with start id 0 and order 0; any exception is logged and swallowed.
        try {
            final long startId = 0;
            final int order = 0;
            Jucore.getInstance().getBriveToInst().GetMyBalance(startId, order);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("MainActivity", e.getMessage());
        }
    }

    public final void queryPrivateNumbers(long startId, int order) {
        // Exceptions from the list request are logged and swallowed, the same as in
        // queryBriveToBalance.
        try {
            Jucore.getInstance().getBriveToInst().GetTelviVexList(startId, order);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("MainActivity", e.getMessage());
        }
    }

    // use the SIM card when it is ready
    public final void checkSimState() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // useSimCard is only ever set to true here; a SIM that is not ready leaves it as it was.
        if (simState == TelephonyManager.SIM_STATE_READY) {
            PhoneCallUtil.useSimCard = true;
        }
    }

    public final int readScreenOffTimeout() {
        int timeOut = 0;
        try {
            // Falls back to 0 when the setting is missing or reading it throws.
            timeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception ex) {
        }
        return timeOut;
    }

    public final void checkLocalUpdate() {
        try {
            String updateApkName = SettingPrefs.getString("download_apk_name", this);
            if (!DateTextUtil.isEmpty(updateApkName)) {
                // The stored name is split on "_" into name, version and expected size; for
                // example, "app_2.1.0_1048576" gives version "2.1.0" and size 1048576.
                String[] info = updateApkName.split("_");
                String name = info[0];
                String version = info[1];
                String fileSize = info[2];
                // A positive result from compareVersion means the downloaded version is higher
                // than the installed one.
                if (AppUpdateChecker.compareVersion(version, FileUtils.getVersionName(AppState.getInstance().getContext())) > 0) {
                    // a higher version has been downloaded
                    String downloadDir = DownloadHelper.getDownloadDir();
                    File downloadDirFile = new File(downloadDir);
                    if (!downloadDirFile.exists()) {
                        downloadDirFile.mkdirs();
                    }

                    // The full stored name plus ".apk" is appended directly to the directory
                    // string.
                    String path = downloadDir + updateApkName + ".apk";
                    File file = new File(path);
                    long length = file.length();
                    // The dialog is shown only when the file exists and is at least the expected
                    // size; a name with fewer than three parts or a size that is not a number
                    // throws, and the catch below logs it.
                    if (file.exists() && length >= Long.parseLong(fileSize)) {

                        showUpdateDialog(path);
                    }
                }
            }
        } catch (Exception e) {
            Logger.info("MainActivity", "mainAct getVaultSelfUpDateInfoLocal e: " + e.toString());
        }
    }

    public final void initData() {
        // config is loaded first because checkMainPasswordProtect and later steps read it.
        config = AppState.from(this);
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        checkSimState();

        /* new directory in storage */
        FileUtils.initStorage((Context) this);

        checkMainPasswordProtect();
        // tabNames has to be loaded before the adapter and the pager are built from it.
        tabNames = getResources().getStringArray(R.array.main_bottom_array);

        bottomAdapter = new MainBottomAdapter(this, tabNames);
        gridView.setAdapter(bottomAdapter);
        gridView.setOnItemClickListener(new GridItemClickListener());

        screenOffTimeout = readScreenOffTimeout();
        Intent sensorIntent = new Intent("android.intent.action.SENSOR_START");
        sensorIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        sendBroadcast(sensorIntent);
        ContactImporter.startImport(this);
        // The hide tip is skipped for the Sentry and Alt packages; for the others, when it is due,
        // secretary message 8 is sent and action_update_secretary is broadcast, and only the main
        // app package also shows the dialog.
        if (!(AppInstalledUtil.isSentryPackage(this) || AppInstalledUtil.isAltPackage(this))) {
            boolean isHiddenSet = RemindCommentUtil.shouldShowHideTip();
            if (isHiddenSet) {
                SecretaryReminder.sendSecretaryMessage(this, 8);
                BroadcastActions.sendBroadcast("action_update_secretary", this);
                if (AppInstalledUtil.isMainAppPackage(this)) {
                    RemindCommentUtil.showHideTipDialog(this);
                }
            }
        }
        if (AppInstalledUtil.isVaultPackage(this)) {
            checkLocalUpdate();
        }
        // Only the main app package checks whether the secretary reminder is due.
        if (AppInstalledUtil.isMainAppPackage(this)) {
            boolean isReminderOn = RemindCommentUtil.isSecretaryReminderDue(this);
            if (isReminderOn) {
                SecretaryReminder.sendOnlinePush(this);
                RemindCommentUtil.showOnlinePushDialog(this);
            }
        }
        // The system-killed dialog is shown outside the vault package when the launch intent
        // carries cysanoSystemKilled.
        boolean systemKilled = getIntent().getBooleanExtra("cysanoSystemKilled", false);
        if (!AppInstalledUtil.isVaultPackage(this) && systemKilled) {
            showSystemKilledDialog();
        }
    }

    public final void checkNewCustomer(Intent intent) {
        // Runs once per stored newCustomerKey: the saved flag blocks repeats, and the extra is
        // removed from the intent.
        if (intent.getBooleanExtra("newCustomer", false)
                && !SettingDatabase.getBooleanSetting(AccountConstants.newCustomerKey, this)) {
            intent.removeExtra("newCustomer");
            SettingDatabase.saveBooleanSetting(AccountConstants.newCustomerKey, true, this);
            MatchFriendActivity.launch(this);
        }
    }

    /**
     * A grid tap closes an open side menu and does nothing else. Otherwise it sets the switch
     * flag, applies the tab at that position, refreshes the fragment, fetches a coupon if needed
     * and starts MainSetupTask.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (slideMenuOpen) {
                toggleSlideMenu(true);
            } else {
                setSwitchFlag(position);
                int tab = position;
                applyTab(tab);
                refreshCurrentFragmentInstance();
                new PaymentMethodDialog().fetchCouponIfNeeded(clientInstance);
                new MainSetupTask(MainActivity.this).execute(new Void[0]);
            }
        }
    }

    /**
     * Holds the activity through a SoftReference and returns at once if the activity is gone or
     * finishing, so the password and email checks run only for a live activity.
     */
    public static class MainSetupTask extends AsyncTaskBase<Void, Void, Void> {

        public SoftReference<MainActivity> activityRef;

        public MainSetupTask(MainActivity activity) {
            activityRef = new SoftReference<MainActivity>(activity);
        }

        @Override
        public Void doInBackground(Void... params) {
            MainActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            activity.checkSuperPassword();
            activity.queryBindedEmail();
            return null;
        }

    }

    /**
     * register a receiver(lockscreenservice) to reset lock timer when user do
     * something
     */
    public BroadcastReceiver lockScreenReceiver = new BaseActivity.LockScreenReceiver();

    /**
     * Registered in onResume through registerVerifyReceiver and removed in onPause.
     */
    public BroadcastReceiver verifyReceiver = new SuperPasswordReceiver(this);

    /**
     * Receives the delayed chat-open messages from handleIntentExtras, with obj set to the friend
     * id.
     */
    public Handler mHandler = new MainMessageHandler(this);

    /**
     * Registered under several filters in onCreate and in registerSlideReceiver; one unregister in
     * onDestroy removes all of them.
     */
    public BroadcastReceiver mainReceiver = new MainActivityReceiver(this);

    public final void restoreTabIndex(Intent intent) {
        // A missing or negative index leaves tabIndex unchanged; a valid one is used and removed
        // so it applies once.
        int index = intent.getIntExtra("gp_switchActivityIndex", -1);
        if (index >= 0) {
            tabIndex = index;
            intent.removeExtra("gp_switchActivityIndex");
        }
    }

    public final void sendBundleMessage(String fuid) {
        // Broadcasts the open-chat action with the friend id stored under notifyDataKey.
        Bundle bundle = new Bundle();
        bundle.putString(AccountConstants.notifyDataKey, fuid);
        BroadcastActions.sendBroadcastWithBundle(AccountConstants.actionOpenChat, MainActivity.this, bundle);
    }

    public final void handleIntentExtras(Intent intent) {
        // The type is removed once it is read; a missing type matches none of the branches and
        // leaves tabIndex unchanged.
        String value = intent.getStringExtra(AccountConstants.notifyTypeKey);
        intent.removeExtra(AccountConstants.notifyTypeKey);
        if (AccountConstants.notifyChatType.equals(value)) {
            tabIndex = 0;
            String fuid = intent.getStringExtra(AccountConstants.notifyDataKey);
            intent.removeExtra(AccountConstants.notifyDataKey);
            // When AppState.dirty is true the chat opens at once; otherwise the friend id goes to
            // mHandler with a 200 ms delay.
            if (AppState.dirty) {
                sendBundleMessage(fuid);
            } else {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = fuid;
                    mHandler.sendMessageDelayed(msg, 200);
                }
            }
        } else if (AccountConstants.notifySecretaryType.equals(value)) {
            tabIndex = 0;
            BroadcastActions.sendBroadcast(AccountConstants.actionOpenSecretary, this);
        } else if (AccountConstants.notifyMsgTabType.equals(value)) {
            tabIndex = 0;
        } else if (AccountConstants.notifyValutType.equals(value)) {
            tabIndex = 3;
        }
    }

    public void sendEmailVerify(String superPassword) {
        String emailBinded = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
        // The bound email is sent as its MD5 and the password as MD5(MD5(MD5(password))), while
        // the double MD5 is stored in config.userTitle; the request uses start id 0 and tryTimes
        // 10.
        String ssidMd5 = clientInstance.MD5Digest(emailBinded);
        String doubleMD5 = clientInstance.MD5Digest(clientInstance.MD5Digest(superPassword));
        String tripleMd5 = clientInstance.MD5Digest(clientInstance.MD5Digest(clientInstance.MD5Digest(superPassword)));

        config.userTitle = doubleMD5;
        final long startId = 0;
        final int tryTimes = 10;
        clientInstance.VeryfyEmailAccount(startId, tryTimes, ssidMd5, tripleMd5, startId);
    }

    public final void applyTab(int newTabIndex) {
        // saveTabState must run first because switchTab's shouldShowTab reads the tabIndex it
        // sets; the broadcast goes out even if switchTab declines.
        saveTabState(newTabIndex);
        switchTab(newTabIndex);
        broadcastTabSwitch(newTabIndex);
    }

    public final void requestPermissions(String[] permissions) {
        // Wraps checkAndRequestPermission with the confirm and storage callbacks under the
        // "mainenter" tag.
        checkAndRequestPermission("BaseMainActivity", "mainenter", true, permissions, new ConfirmDialogCallback(this),
                new StoragePermissionCallback(this));

    }

    public final void refreshCurrentFragmentInstance() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onPermissionDone();
        }
    }

    /**
     * Does nothing for an empty path, a finishing activity, a missing dialog or a dialog already
     * showing; otherwise shows a dialog that cannot be cancelled and whose only button opens the
     * path.
     */
    public final void showUpdateDialog(String updatePath) {
        Logger.info("MainActivity", " showupdate dialog url " + updatePath);
        if (DateTextUtil.isEmpty(updatePath)) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        if (dialogBuilder == null || dialogBuilder.isShowing()) {
            return;
        }
        dialogBuilder.setTitle(R.string.main_system_tip);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.showMessage(getResources().getString(R.string.main_new_version_content));
        dialogBuilder.showSingleButton(R.string.main_new_version_ok, new OpenLinkClickListener(this, updatePath));
        dialogBuilder.show();
    }

    public final void toggleSlideMenu(boolean transaction) {
        // Passing true also broadcasts the album slide-menu action.
        if (transaction) {
            BroadcastActions.sendBroadcast("ws.cysano.im.model.constant.ACTION_ALBUM_MOVE_SLIDE_MENU", this);
        }
        // When the menu is marked open, the margin goes back to 0 and the flag clears. Otherwise
        // the margin becomes -rightMenuWidth and the flag is set; for example, a width of 300
        // gives a left margin of -300, which reveals the right menu.
        if (slideMenuOpen) { // open
            slideMenuOpen = false;
            mainLayoutParams.leftMargin = 0;
            mainLayout.setLayoutParams(mainLayoutParams);
        } else { // close
            slideMenuOpen = true;
            mainLayoutParams.leftMargin = -rightMenuWidth;
            mainLayout.setLayoutParams(mainLayoutParams);
        }
    }

    public void showAlertDialog(int select) {

        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        switch (select) {
        case DIALOG_MASTER_PASSWORD:
            final CustomDialog dialog = new CustomDialog(this);

            // The new style picks the rewrite_ variant of each string; the same choice repeats in
            // the password warnings below.
            if (SessionState.isNewStyle()) {
                dialog.setSpannedTitle(Html.fromHtml(getString(R.string.rewrite_Key_5107_master_password_login_box_title)));
                dialog.showLinkMessage(getString(R.string.rewrite_Key_5216_forget_master_password));
            } else {
                dialog.setSpannedTitle(Html.fromHtml(getString(R.string.Key_5107_master_password_login_box_title)));
                dialog.showLinkMessage(getString(R.string.Key_5216_forget_master_password));
            }

            // The password field is passed to the submit listener, which reads what the user
            // typed.
            final EditText passwordEdit = dialog.showPasswordEdit();
            dialog.messageLayout.setOnClickListener(new ResetPasswordThirdClickListener(this));
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.ok, new PasswordSubmitClickListener(this, passwordEdit, dialog));
            dialog.setNegativeButton(R.string.cancel, new DialogConfirmClickListener(this, dialog));
            dialog.show();
            break;

        case DIALOG_PASSWORD_WARNING_1:
            final CustomDialog cdialog1 = new CustomDialog(this);

            if (SessionState.isNewStyle()) {
                cdialog1.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
                // tabHostId is inserted into the message as a string.
                cdialog1.showMessage(getString(R.string.rewrite_Key_5102_master_password_login_box_warning_1_content, "" + tabHostId));
            } else {
                cdialog1.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
                cdialog1.showMessage(getString(R.string.Key_5102_master_password_login_box_warning_1_content, "" + tabHostId));
            }

            cdialog1.showSingleButton(R.string.ok, new MainPanelThirdClickListener(this));
            cdialog1.show();
            break;

        case DIALOG_PASSWORD_WARNING_2:
            final CustomDialog cdialog2 = new CustomDialog(this);
            // Defaults to the rewrite link label and switches to the older label in the old style.
            int finalLinkRes = R.string.rewrite_Key_5104_master_password_login_box_warning_2_link;
            if (SessionState.isNewStyle()) {
                cdialog2.setTitle(R.string.rewrite_Key_5101_master_password_login_box_warning_1_title);
                cdialog2.showMessage(getString(R.string.rewrite_Key_5103_master_password_login_box_warning_2_content, "" + tabHostId));
            } else {
                cdialog2.setTitle(R.string.Key_5101_master_password_login_box_warning_1_title);
                cdialog2.showMessage(getString(R.string.Key_5103_master_password_login_box_warning_2_content, "" + tabHostId));
                finalLinkRes = R.string.Key_5104_master_password_login_box_warning_2_link;
            }

            cdialog2.setPositiveButton(finalLinkRes, new ResetPasswordClickListener(this));

            cdialog2.setNegativeButton(R.string.cancel, new MainPanelClickListener(this));
            cdialog2.show();
            break;

        case DIALOG_PASSWORD_WARNING_3:
            final CustomDialog cdialog3 = new CustomDialog(this);

            cdialog3.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);
            // remainingAttempts fills this message's placeholder.
            cdialog3.showMessage(getString(R.string.Key_5106_master_password_login_box_warning_3_content, "" + remainingAttempts));
            final int firmLinkRes2 = R.string.rewrite_Key_5104_master_password_login_box_warning_2_link;

            final int finalLinkRes2 = SessionState.isNewStyle() ? firmLinkRes2 : R.string.Key_5104_master_password_login_box_warning_2_link;
            cdialog3.setPositiveButton(finalLinkRes2, new ResetPasswordSecondClickListener(this));
            cdialog3.setNegativeButton(R.string.cancel, new MainPanelSecondClickListener(this));
            cdialog3.show();
            break;

        case DIALOG_VPN_NOTICE:
            // Outside a restricted region this case shows nothing.
            if (FileUtils.isRestrictedRegion(this)) {
                CustomDialog vpnDialog = new CustomDialog(this);
                vpnDialog.setTitle(R.string.timeout_title);
                vpnDialog.showMessage("尊敬的Nimbra用户，由于Nimbra的部分功能与中国（大陆）的法律法规有冲突，Nimbra可能会因为网络受到限制而无法正常使用，您可以使用VPN代理解决网络问题，也可以下载并安装“安讯——中国（大陆）专版“作为代替。详情请访问www.nimbra-cn.example ，对此为您带来的不便，我们深表歉意。");
                vpnDialog.setCancelable(false);
                vpnDialog.setCanceledOnTouchOutside(false);
                vpnDialog.showSingleButton(R.string.ok, new SecurityActionClickListener(this));
                vpnDialog.show();
            }
            break;

        case DIALOG_BIND_EMAIL:
            final CustomDialog bindEmailDialog = new CustomDialog(this);
            bindEmailDialog.setTitle(R.string.Key_6914);
            // pendingEmail, loaded by checkEmailBinding, fills the message.
            bindEmailDialog.showMessage(getString(R.string.Key_6915, pendingEmail));
            bindEmailDialog.setPositiveButton(R.string.ok, new BindEmailConfirmClickListener(this));
            bindEmailDialog.setNegativeButton(R.string.cancel, new BindEmailCancelClickListener(this));
            bindEmailDialog.show();
            break;
        // Selected by showBindEmailPrompt when a migrate caller is stored.
        case 65284:
            final CustomDialog cleanUpDialog = new CustomDialog(this);
            cleanUpDialog.setTitle(R.string.warning);
            cleanUpDialog.showMessage(getString(R.string.Key_6151_app_delete_clean_up));
            cleanUpDialog.showSingleButton(R.string.ok, new SecurityEmptyClickListener(this));
            cleanUpDialog.show();
            break;
        default:
            break;
        }
    }

    public final boolean shouldShowTab() {
        // Reads tabIndex, not a parameter; the safebox tab is allowed only when FileUtils reports
        // storage as ready.
        if (tabIndex == 3) { // safebox
            return FileUtils.isStorageReady(this, true);
        } else {
            return true;
        }
    }

    public final void saveTabState(int tab) {
        // enterMsgTab is true only for tab 0. enterValut is set to true for tab 3 only when
        // storage is ready, and stays unchanged for tab 3 without storage.
        if (tab == 0) {
            SettingPrefs.putBoolean("enterMsgTab", true, this);
        } else {
            SettingPrefs.putBoolean("enterMsgTab", false, this);
        }

        if (tab == 3) {
            if (FileUtils.isStorageReady(this, true)) {
                SettingPrefs.putBoolean("enterValut", true, this);
            }
        } else {
            SettingPrefs.putBoolean("enterValut", false, this);
        }
        // tabIndex is updated even when switchTab then declines because storage is not ready.
        tabIndex = tab;
    }

    public final void broadcastTabSwitch(int tab) {
        // Every tab except 1 broadcasts the tab-host switch with its index.
        if (tab != 1) {
            Intent intent = new Intent();
            intent.setAction("ws.cysano.im.model.constant.ACTION_SWITCH_MAIN_TAB_HOST");
            intent.putExtra("tabHostId", tab);
            intent.setPackage(AppState.getInstance().getContext().getPackageName());
            sendBroadcast(intent);
        }
        // The safebox tab also triggers the cloud-restore alert broadcast while config.visible is
        // true.
        if (tab == 3) {
            if (config.visible) {
                Intent intent = new Intent();
                intent.setAction("ws.cysano.im.model.constant.ACTION_CLOUD_RESTORE_ALERT_IN_SAFEBOX");
                intent.setPackage(AppState.getInstance().getContext().getPackageName());
                sendBroadcast(intent);
            }
        }
    }

    public final void switchTab(int tab) {
        if (!shouldShowTab()) {
            // if storage not ready, just return
            return;
        }

        // Jumps without a smooth scroll, marks the tab as selected in the bottom adapter and
        // invalidates the grid so its items are redrawn.
        viewPager.setCurrentItem(tab, false);
        bottomAdapter.setSelected(tab);
        bottomAdapter.notifyDataSetInvalidated();
    }

    /**
     * Static pass-throughs and accessors; each forwards to the instance member with the same
     * purpose, so classes holding a MainActivity can reach it.
     */
    public static void callApplyTab(MainActivity activity, int tab) {
        activity.applyTab(tab);
    }

    public static void callCheckNewCustomer(MainActivity activity, Intent intent) {
        activity.checkNewCustomer(intent);
    }

    public static void callCheckStoragePermission(MainActivity activity) {
        activity.checkStoragePermission();
    }

    public static void callRequestPermissions(MainActivity activity, String[] permissions) {
        activity.requestPermissions(permissions);
    }

    public static void callSendBundleMessage(MainActivity activity, String fuid) {
        activity.sendBundleMessage(fuid);
    }

    public static void callShowUpdateDialog(MainActivity activity, String updatePath) {
        activity.showUpdateDialog(updatePath);
    }

    public static void callSuperRefresh(MainActivity activity) {
        activity.refreshCurrentFragmentInstance();
    }

    public static void callToggleSlideMenu(MainActivity activity, boolean transaction) {
        activity.toggleSlideMenu(transaction);
    }

    public static MainBottomAdapter getBottomAdapter(MainActivity activity) {
        return activity.bottomAdapter;
    }

    public static IClientInstance getClientInstance2(MainActivity activity) {
        return activity.clientInstance;
    }

    public static LoadingDialog getMenuController(MainActivity activity) {
        return activity.menuController;
    }

    /** The tries left at the super password, as the warnings show it. */
    public static int getPendingTab(MainActivity activity) {
        return activity.tabHostId;
    }

    /**
     * Writes tabHostId, which the first and second password warnings display.
     */
    public static void setPendingTab(MainActivity activity, int leftTimes) {
        activity.tabHostId = leftTimes;
    }

    public static int getRemainingAttempts(MainActivity activity) {
        return activity.remainingAttempts;
    }

    public static void setRemainingAttempts(MainActivity activity, int remainingAttempts) {
        activity.remainingAttempts = remainingAttempts;
    }

    public static String getStoredName(MainActivity activity) {
        return activity.storedName;
    }

    public static String getSuperPassword(MainActivity activity) {
        return activity.superPassword;
    }

    public static void setSuperPassword(MainActivity activity, String superPassword) {
        activity.superPassword = superPassword;
    }

    public static boolean isLockVerified(MainActivity activity) {
        return activity.lockVerified;
    }

    public static void setLockVerified(MainActivity activity, boolean lockVerified) {
        activity.lockVerified = lockVerified;
    }

    /**
     * Reports whether registerSlideReceiver has run.
     */
    public static boolean isSlideMenuReady() {
        return sMenuReady;
    }

    public static void setSlideMenuReady(boolean ready) {
        sMenuReady = ready;
    }

    public static void setRequireProtect(MainActivity activity, boolean requireProtect) {
        activity.requireProtect = requireProtect;
    }

    /**
     * The flag is consumed by the next onResume, which then forces tab 2.
     */
    public static void setSkipTabSwitch(MainActivity activity, boolean skipTabSwitch) {
        activity.skipTabSwitch = skipTabSwitch;
    }
}
