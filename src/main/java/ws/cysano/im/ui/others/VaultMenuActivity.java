/*
 * Vault settings menu: onCreate inflates the layout, wires the rows to onClick, and loads the
 * AppState, helper and account objects through refreshAdvancedText. onResume registers a
 * MyVaultClientInstCallback that carries the handler with Jucore, and onPause unregisters it, so
 * callbacks flow only while the screen is in front. Most rows open another activity, and clearing
 * histories first goes through a confirmation dialog. Listener objects built with this activity
 * reach appState, performLogout and clearGroupHistory through the static forwarders. performLogout
 * disconnects the client, resets AppState, finishes all stacked activities and opens sign-in.
 */
package ws.cysano.im.ui.others;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingPrefs;
import app.core.ActivityStack;
import app.core.AppState;
import app.countrycode.Placeholder;
import app.profile.UserProfile;
import app.settings.SecuritySettings;
import app.applock.AppLockDataManager;
import app.chat.sync.ChatFileSync;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.VaultClearClickListener;
import app.lock.listeners.VaultMenuHandler;
import app.lock.listeners.VaultOptionClickListener;
import app.syvevia.ui.SyveViaUtils;
import app.util.DownloadUrlBuilder;
import app.util.FileUtils;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.TempMainUI;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.notification_set.NotificationsActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class VaultMenuActivity extends BaseActivity implements View.OnClickListener {

    public Button logoutButton;
    public RelativeLayout setPasswordLayout;
    public RelativeLayout securityLayout; // 安全设置
    public RelativeLayout feedbackLayout; // 意见反馈
    public RelativeLayout inviteLayout; // 邀请好友
    public RelativeLayout rateLayout; // 评级
    public RelativeLayout aboutLayout; // 关于
    public RelativeLayout testAlbumLayout; // 功能测试
    public RelativeLayout notificationLayout; // 系统消息
    public RelativeLayout clearHistoriesLayout; // 清除对话记录
    public RelativeLayout appearanceLayout; // 外观设置
    public RelativeLayout telviVexLayout; // 私密号码托管
    public RelativeLayout chatSafeShareLayout;// 聊天及私密相册网络分享开关
    public TextView chatSafeShareText;// 聊天消息+相册分享
    public ImageView notificationBadge;
    public TextView advancedStatusText;
    public TextView privateTextView;
    public UserProfile clientSettings;
    public AppState appState;
    public Jucore jucore;
    public SecuritySettings advancedSettings; // 高级版本

    /**
     * Built when the field is initialised, with this activity, and handed to a new vault callback
     * on each onResume, so instance events are delivered to it.
     */
    public Handler handler = new VaultMenuHandler(this);

    // Accessors used by the listener classes
    public static AppState getAppState(VaultMenuActivity activity) {
        return activity.appState;
    }

    public static void logout(VaultMenuActivity activity) {
        activity.performLogout();
    }

    public static void clearHistory(VaultMenuActivity activity, ChatGroup chatGroup) {
        activity.clearGroupHistory(chatGroup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app is not ready, nothing below runs, so the views, jucore and the
        // AppState-derived fields stay null.
        if (!super.isAppReady()) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vault_menu);

        jucore = Jucore.getInstance();

        // initViews must run first because refreshAdvancedText writes into advancedStatusText,
        // which initViews looks up.
        initViews();
        refreshAdvancedText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!super.isAppReady()) {
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; jucore is set only after onCreate passes the
        // readiness check.
        this.jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new callback is created on every resume, and each one carries the same handler field.
        MyVaultClientInstCallback callback = new MyVaultClientInstCallback(this);
        callback.registHandler(handler);
        jucore.registInstCallback(callback);

        // The notification badge is hidden each time the screen resumes.
        notificationBadge.setVisibility(View.GONE);
        // Without a network the share row and its text are hidden. With a network they are shown
        // again.
        if (!FileUtils.isNetworkAvailable(this)) {
            chatSafeShareLayout.setVisibility(View.GONE);
            chatSafeShareText.setVisibility(View.GONE);
        } else {
            chatSafeShareLayout.setVisibility(View.VISIBLE);
            chatSafeShareText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides the status text, this sets appState, advancedSettings and clientSettings,
     * which performLogout and getAppState read. It must therefore run before either is used.
     */
    public final void refreshAdvancedText() {
        appState = AppState.getInstance(this);
        advancedSettings = appState.getHelper();
        clientSettings = appState.getAccount();
        // Picks one of four strings from two flags. For example, root mode with hideMode false
        // shows settings_advanced_hidden_text_show2, and non-root mode with hideMode true shows
        // settings_advanced_lock_text_show.
        if (AppLockDataManager.isRootMode(this)) {
            if (advancedSettings.hideMode) {
                advancedStatusText.setText(R.string.settings_advanced_hidden_text_show);
            } else {
                advancedStatusText.setText(R.string.settings_advanced_hidden_text_show2);
            }
        } else {
            if (advancedSettings.hideMode) {
                advancedStatusText.setText(R.string.settings_advanced_lock_text_show);
            } else {
                advancedStatusText.setText(R.string.settings_advanced_lock_text_show2);
            }
        }
    }

    public final void initViews() {
        logoutButton = (Button) findViewById(R.id.setting_logout_button);
        logoutButton.setOnClickListener(this);

        // The back button is wired for clicks but not kept in a field.
        findViewById(R.id.back_button).setOnClickListener(this);

        setPasswordLayout = (RelativeLayout) findViewById(R.id.setting_setpassword_relativelayout);
        setPasswordLayout.setOnClickListener(this);
        securityLayout = (RelativeLayout) findViewById(R.id.setting_security_relativelayout);
        securityLayout.setOnClickListener(this);
        feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback_relativelayout);
        feedbackLayout.setOnClickListener(this);
        inviteLayout = (RelativeLayout) findViewById(R.id.setting_invite_relativelayout);
        inviteLayout.setOnClickListener(this);
        rateLayout = (RelativeLayout) findViewById(R.id.setting_rate_relativelayout);
        rateLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) findViewById(R.id.setting_about_relativelayout);
        aboutLayout.setOnClickListener(this);
        testAlbumLayout = (RelativeLayout) findViewById(R.id.setting_testalbum_relativelayout);
        testAlbumLayout.setOnClickListener(this);
        clearHistoriesLayout = (RelativeLayout) findViewById(R.id.setting_clearhistories_relativelayout);
        clearHistoriesLayout.setOnClickListener(this);
        notificationLayout = (RelativeLayout) findViewById(R.id.setting_notification_relativelayout);
        notificationLayout.setOnClickListener(this);
        appearanceLayout = (RelativeLayout) findViewById(R.id.setting_appearance_relativelayout);
        appearanceLayout.setOnClickListener(this);
        telviVexLayout = (RelativeLayout) findViewById(R.id.setting_advanced_relativelayout);
        telviVexLayout.setOnClickListener(this);
        // This reuses telviVexLayout, so the field ends up holding the private number row.
        // The advanced row keeps its click listener through the view itself.
        telviVexLayout = (RelativeLayout) findViewById(R.id.setting_rl_private_number);
        telviVexLayout.setOnClickListener(this);
        // The share row and its text view are both kept because onResume toggles their visibility
        // together; only the row takes clicks.
        chatSafeShareLayout = (RelativeLayout) findViewById(R.id.chat_safe_share_relativelayout);
        chatSafeShareText = (TextView) findViewById(R.id.chat_safe_share_textView);
        chatSafeShareLayout.setOnClickListener(this);

        privateTextView = (TextView) findViewById(R.id.tv_private);

        // The badge and the status text take no clicks; onResume and refreshAdvancedText update
        // them.
        notificationBadge = (ImageView) findViewById(R.id.setting_notification_wurao_iv);
        advancedStatusText = (TextView) findViewById(R.id.setting_advanced_textView);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id wired in initViews; any id without a case falls to the
        // default and does nothing.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            case R.id.setting_advanced_relativelayout:
                Intent vaultAdvancedIntent = new Intent(this, VaultAdvancedVersionActivity.class);
                startActivity(vaultAdvancedIntent);
                break;
            case R.id.setting_clearhistories_relativelayout:
                // Type 1 is the clear-histories confirmation built in showConfirmDialog.
                showConfirmDialog(1);
                break;
            case R.id.setting_testalbum_relativelayout:
                Intent testIntent = new Intent(this, TempMainUI.class);
                startActivity(testIntent);
                break;

            case R.id.setting_setpassword_relativelayout:
                Intent setPasswordIntent = new Intent();
                setPasswordIntent.setClass(this, SetPasswordsActivity.class);
                startActivity(setPasswordIntent);
                break;
            case R.id.setting_security_relativelayout:

                Intent securityIntent = new Intent();
                securityIntent.setClass(this, SecuritySettingsActivity.class);
                startActivity(securityIntent);
                break;
            case R.id.setting_appearance_relativelayout:

                Intent appearanceIntent = new Intent();
                appearanceIntent.setClass(this, AppearanceActivity.class);
                startActivity(appearanceIntent);
                break;
            case R.id.setting_feedback_relativelayout:

                Intent feedbackIntent = new Intent();
                feedbackIntent.setClass(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.setting_rate_relativelayout:
                // The store URL goes through DownloadUrlBuilder first; an empty result opens
                // nothing, so the tap is ignored.
                String url = FileUtils.getAppStoreUrl(this);
                DownloadUrlBuilder downloadUrlBuilder = new DownloadUrlBuilder();
                String appStoreUrl = downloadUrlBuilder.buildUrl(this, url);
                if (!"".equals(appStoreUrl)) {
                    Uri uri = Uri.parse(appStoreUrl);
                    Intent new_intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(new_intent);
                }

                break;
            case R.id.setting_about_relativelayout:

                Intent aboutIntent = new Intent();
                aboutIntent.setClass(this, HelpAndAboutActivity.class);
                startActivity(aboutIntent);
                break;

            case R.id.setting_notification_relativelayout:
                Intent notificationIntent = new Intent();
                notificationIntent.setClass(this, NotificationsActivity.class);
                startActivity(notificationIntent);
                break;

            case R.id.chat_safe_share_relativelayout:
                // The chat share row opens UpgradeFormalVersionActivity.
                Intent ChatSafeShareIntent = new Intent(this, UpgradeFormalVersionActivity.class);
                startActivity(ChatSafeShareIntent);
                break;
            case R.id.setting_rl_private_number:
                // The active-number lookup is keyed on the current user id as a string. The
                // manager opens when the user already has an active number or the feature is not
                // disabled; for example, no active number and a disabled feature means the tap
                // does nothing.
                boolean isActiveNumber = TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(
                        AppState.getInstance().getUserId()));

                if (isActiveNumber || !TelviVexUtils.isFeatureDisabled(this)) {
                    Intent intent = new Intent(this, PrivatePhoneNumberManagerActivity.class);
                    startActivity(intent);
                }

                break;
            default:
                break;

        }
    }

    /**
     * 退出
     */
    private void performLogout() {
        Logger.info("devtest", "MoreActivity-exit");

        // The service's static manager can be null, so notifications are cancelled only when it
        // exists.
        final NotificationManager notificationManager = GenericService.notificationManager;
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        // Reads appState, which refreshAdvancedText must have set beforehand.
        SyveViaUtils.resetRecords(appState.getUserId());
        new Placeholder().noOp();

        // jucore is fetched again from the singleton before the client socket is disconnected.
        jucore = Jucore.getInstance();
        // 关闭socket
        Crashlytics.log("VaultMenuActivity Disconnect");
        jucore.getClientInstance().Disconnect();
        // The state is zeroed and the session flags are cleared before the data wipe; the stored
        // currentUserId is then set to 0.
        appState.state = 0;
        appState.busy = false;
        appState.ready = false;
        appState.initialized = false;
        appState.verified = false;
        appState.cleanAllData(false);
        SettingPrefs.putInt2("currentUserId", 0, this);
        // Every stacked activity is finished first, and sign-in is then started from this
        // activity.
        ActivityStack activityStack = ActivityStack.getInstance();
        activityStack.finishAll();

        Intent intent = new Intent(VaultMenuActivity.this, SignInActivity.class);
        startActivity(intent);
    }

    public void showConfirmDialog(int type) {
        // Only types 1 and 6 build a dialog, and any other value shows nothing. Type 1 asks for
        // confirmation before clearing histories and offers a cancel button; type 6 shows a single
        // OK button for logout.
        switch (type) {
            case 1:
                CustomDialog alertDialog = new CustomDialog(VaultMenuActivity.this);
                alertDialog.setTitle(R.string.loginfailedlist_activity_dialog_clean_title);
                alertDialog.showMessageResource(R.string.loginfailedlist_activity_dialog_clean_message);
                alertDialog.setPositiveButton(R.string.loginfailedlist_activity_dialog_clean_ok, new
                        VaultClearClickListener(this));
                alertDialog.setNegativeButton(R.string.loginfailedlist_activity_dialog_clean_cancel, null);
                alertDialog.show();
                break;
            case 6:
                CustomDialog logoutDialog = new CustomDialog(VaultMenuActivity.this);
                logoutDialog.setTitle(R.string.settings_logout);
                logoutDialog.showMessageResource(R.string.settings_logout_first);
                logoutDialog.showSingleButton(R.string.ok, new VaultOptionClickListener(this));
                logoutDialog.show();
                break;
        }
    }

    /**
     * 清除聊天数据
     */
    public final void clearGroupHistory(ChatGroup chatGroup) {
        // A null group is ignored, and groups of type 9 or 10 are left untouched.
        if (chatGroup != null) {
            int chatGroupType = chatGroup.groupType;

            if (9 == chatGroupType || 10 == chatGroupType) {
                return;
            }

            // Messages are split by sender: ids of the user's own messages (isSelf == 1) go into
            // one list, and the rest are grouped by kexinId. For example, own message 5 and
            // messages 7 and 8 from kexinId "a" give selfMsgIds [5] and the map {"a": [7, 8]}.
            List<ChatGroupMessage> groupMessages = ChatGroupMessageTable.getMessagesByGroup(this, chatGroup.id);
            List<Long> selfMsgIds = new ArrayList<Long>();
            HashMap<String, ArrayList<Long>> kexinMsgIds = new HashMap<String, ArrayList<Long>>();
            for (ChatGroupMessage msg : groupMessages) {
                if (1 == msg.isSelf) {
                    selfMsgIds.add(msg.jucoreMsgId);
                } else {
                    if (kexinMsgIds.containsKey(msg.kexinId)) {
                        ArrayList<Long> list = kexinMsgIds.get(msg.kexinId);
                        list.add(msg.jucoreMsgId);
                    } else {
                        ArrayList<Long> list = new ArrayList<Long>();
                        list.add(msg.jucoreMsgId);
                        kexinMsgIds.put(msg.kexinId, list);
                    }
                }
            }

            // The per-sender map is handed over before deleteGroupMessages is called. groupId is
            // parsed as a long, so a non-numeric id throws NumberFormatException before any
            // delete.
            ChatFileSync.setKexinMessageIds(kexinMsgIds);
            ChatFileSync.deleteGroupMessages(Long.parseLong(chatGroup.groupId), selfMsgIds, chatGroup.groupType);
        }
    }

}
