/*
 * Drives the settings and account screen. It binds the rows of the inflated layout in
 * onActivityCreated, reloads account, profile and badge state from AppState and SettingDatabase on
 * every onResume, and routes taps through onClick either to other activities or to local flows:
 * logout, history clearing, cloud backup, profile edits and account deactivation. While resumed,
 * it hears account broadcasts through accountReceiver and core client events through an instance
 * callback tied to uiHandler; onPause removes both, so those events reach the fragment only
 * between onResume and onPause. showDialog builds dialogs on demand from a numeric code. Their
 * listener classes, like the handler and receiver, are constructed with this fragment and call
 * back into it through its public fields and the static access methods at the end.
 */
package ws.cysano.im.ui.others;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.analytics.ActivityTracker;
import app.analytics.GaReporter;
import app.analytics.PurchaseTracker;
import app.broadcast.AccountReset;
import app.broadcast.BroadcastActions;
import app.aeskey.AccountHelper;
import app.core.ActivityStack;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.core.callback.AccountLookup;
import app.cloud.transfer.CloudKeyTask;
import app.backup.info.BackupUtils;
import app.core.countrycode.CountryCodeState;
import app.guide.ConsentText;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.telvivex.dial.GiftTrialManager;
import app.profile.ProfileRecord;
import app.profile.ProfileRequests;
import app.profile.UserProfile;
import app.core.session.SessionState;
import app.settings.FlagHolder;
import app.settings.NotificationSettings;
import app.upload.MessageDispatcher;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ChatStore;
import app.telvivex.db.ContactStore;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.RecordDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.chat.sync.ChatFileSync;
import app.ui.dialog2.ActivityListDialog;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.AdClickListener;
import app.ui.more.BackupPermissionCallback;
import app.lock.listeners.BirthdateSetListener;
import app.ui.more.CheckLoginPasswordListener;
import app.ui.more.CheckMasterPasswordListener;
import app.ui.more.ClearHistoryConfirmListener;
import app.ui.more.DeleteDecoyConfirmListener;
import app.lock.listeners.DialogCancelListener;
import app.ui.more.LoginPasswordCancelListener;
import app.ui.more.LoginPasswordWatcher;
import app.ui.more.LogoutConfirmListener;
import app.ui.more.MasterPasswordCancelListener;
import app.lock.listeners.MoreFragmentHandler;
import app.lock.listeners.MoreFragmentReceiver;
import app.lock.listeners.MoreFragmentResetPasswordClickListener;
import app.lock.listeners.RemindCommentUtil;
import app.ui.more.WrongPasswordConfirmListener;
import app.premium.analytics.PremiumFeatureTypes;
import app.syvevia.ui.SyveViaUtils;
import app.rss.launcher.RssNewsIntents;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.util.BitmapUtils;
import app.util.ClickGuard;
import app.util.CookieStore;
import app.util.DateTextUtil;
import app.util.DownloadUrlBuilder;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.TempMainUI;
import ws.cysano.im.ui.cloud.CloudBackupExpiredActivity;
import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;
import ws.cysano.im.ui.guide_page.GuidePageCloudStorageActivity;
import ws.cysano.im.ui.guide_page_new.GuidePageNewTelviVexActivity;
import ws.cysano.im.ui.login_registe.AdActivity;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.my_account.DestroyAccountActivity;
import ws.cysano.im.ui.my_account.FirstLoginActivity;
import ws.cysano.im.ui.my_account.bindEmail.GuidePageLinkEmailActivity;
import ws.cysano.im.ui.notification_set.NotificationsActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.help.HelpActivity;
import ws.cysano.im.ui.others.help.IssueTypeActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.user.MyProfileEditItemActivity;
import ws.cysano.im.ui.view.BaseFragment;
import ws.cysano.sentry.R;

/**
 * Keeps its views, account flags and dialog codes in public fields, because separate listener,
 * handler and receiver classes receive this instance and read or change that state directly.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Dialog codes passed to showDialog, whose switch also uses the literal codes 1, 6, 10 and 11.
     * Every code here must stay distinct from those and from each other.
     */
    public final int historyClearedDialogCode = 7;
    /**
     * Bound email, read in loadAccountState and replaceable through accessSetUserEmail. Empty
     * means no email is linked, which drives the email row, the backup checks and the password
     * input path.
     */
    public String userEmail;
    /**
     * Read from the hasSuperPasswordKey setting. It selects the master password dialog over the
     * login password dialog and gates the email row and backup.
     */
    public boolean emailVerified;
    /**
     * Plan flags, cleared together in showLoadingDialog and combined by getPlanState into a code
     * from 0 to 3.
     */
    public boolean hasTelviVexPlan, hasCloudPlan;

    public final int masterPasswordDialogCode = 8;
    public final int loginPasswordDialogCode = 9;
    /**
     * Core client singleton, first set in onActivityCreated. onResume, onPause, updateBirthday and
     * checkPasswordInput use it without fetching it again, so they depend on that callback having
     * run.
     */
    public Jucore jucore;
    public Button setting_logout_button;
    public TextView setting_cloud_new_textview;
    // advance props
    public TextView setting_advanced_textview, no_private_number_detail_tv;
    public RelativeLayout setting_advanced_relativelayout, setting_backup_relativelayout,
            setting_security_relativelayout, setting_feedback_relativelayout, setting_notification_relativelayout, setting_appearance_relativelayout,
            setting_rate_relativelayout, setting_invite_relativelayout, setting_about_relativelayout, setting_testalbum_relativelayout,
            setting_clearhistories_relativelayout;
    public ImageView more_help_icon, setting_notification_wurao_iv, setting_personal_unbind_iv, setting_personal_head_iv;
    /**
     * Shared loading dialog. loadAccountState creates it lazily, showLoadingDialog replaces it,
     * and the progress helpers and the account removal path show or dismiss it.
     */
    public LoadingDialog progressDialog;

    /**
     * Account state object, assigned from AppState.init on every resume. logout, confirmLogout,
     * finishAccountRemoval and the deactivation checks read it, so they need a resume to have
     * happened first.
     */
    public AppState account;

    // me view
    public UserProfile myProfile;
    public TextView user_name_tv, user_id_tv, setting_birthday_tv, setting_gender_tv, setting_email_tv, setting_deactivate_tv;
    public ImageView user_name_edit_iv;
    public RelativeLayout setting_my_pwd_relativelayout, setting_change_decoy_pwd_relativelayout, setting_birthday_relativelayout,
            setting_gender_relativelayout, setting_email_relativelayout;
    public ImageView setting_email_arrow;
    /**
     * Request code for the subscription screen started from onBackupClicked; onActivityResult
     * matches results against it.
     */
    public final int cloudRequestCode = 101;
    public TextView setting_private_tv;

    // ad
    public RelativeLayout setting_recommand_relativelayout, setting_advertise_relativelayout, setting_360_icon_relativelayout;

    /**
     * User type from resolveUserType. A value of 0 shows the backup row, and onDeactivateClicked
     * and the email mode check branch on 0 and 1.
     */
    public int accountState;


    /**
     * Plain factory with no arguments; all state is loaded later from singletons and settings, not
     * from a bundle.
     */
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up in onActivityCreated, where getView
        // already returns this inflated root.
        return inflater.inflate(R.layout.setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetched here so the core client is ready for onResume, which always follows this
        // callback.
        jucore = Jucore.getInstance();

        // Binding must come before any resume, since loadAccountState writes into the views found
        // here.
        initViews();
        initAdViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isRestoring = false;
    public boolean isSwitching = false;
    /**
     * moveType and serviceAccess are written and read by helper classes through accessSetMoveType,
     * accessMoveType, accessSetServiceAccess and accessServiceAccess below.
     */
    public int moveType;
    public int serviceAccess;
    /**
     * Created once with the fragment and reused. Each onResume registers this same instance and
     * each onPause unregisters it, so one registration is live at a time.
     */
    public BroadcastReceiver accountReceiver = new MoreFragmentReceiver(this);
    /**
     * Target for the core callback, the cloud key task, the service via AccountReset and the
     * message queued by showLoadingDialog. It is built during construction and kept for the
     * fragment's whole life.
     */
    public Handler uiHandler = new MoreFragmentHandler(this);

    @Override
    public void onResume() {
        super.onResume();

        // Reloads account, profile and badges each time the screen returns, so edits made in other
        // activities show up. It also sets myProfile, which refreshAvatar below reads.
        loadAccountState();
        // Paired with the unregister call in onPause, so these broadcasts are only received while
        // the screen is resumed.
        registerAccountReceiver();

        // hide keyboard when showing
        SoftKeyboardUtil.hideSoftKeyboard(getActivity());

        refreshAvatar();

        // The rating reminder can appear on any resume where shouldRemindComment allows it.
        if (RemindCommentUtil.shouldRemindComment()) {
            RemindCommentUtil.showRemindCommentDialog(getActivity());
        }

        // A fresh callback is registered on every resume and removed in onPause. It is given
        // uiHandler through registHandler, so core events can be posted to this fragment's
        // handler.
        MyClientInstCallback instCallback = new MyClientInstCallback(getActivity());
        instCallback.registHandler(uiHandler);
        jucore.registInstCallback(instCallback);

        int userId = AppState.getInstance().getUserId();
        // The hint under the private number row shows only while the user has zero active numbers;
        // any positive count hides it.
        int count = TelviVexTableOperation.countActiveNumbers(String.valueOf(userId));
        if (count == 0) {
            no_private_number_detail_tv.setVisibility(View.VISIBLE);
        } else {
            no_private_number_detail_tv.setVisibility(View.GONE);
        }

        NotificationSettings notificationSettings = new NotificationSettings();
        // setting_notification_wurao_iv is visible exactly when needNotification returns false for
        // these arguments, and hidden when it returns true.
        boolean prefSound = notificationSettings.needNotification("", 6);
        if (prefSound) {
            setting_notification_wurao_iv.setVisibility(View.GONE);
        } else {
            setting_notification_wurao_iv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the callback registration made in onResume, so core events stop reaching this
        // fragment while it is paused.
        jucore.unRegistInstCallback();
        // unregisterReceiver throws if the receiver is not registered, for example when onResume
        // did not get to register it. The exception is dropped so that pausing never fails on
        // that.
        try {
            getActivity().unregisterReceiver(accountReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Shows or hides channel-dependent rows. It runs once from onActivityCreated, so later channel
     * changes are not picked up.
     */
    public final void initAdViews() {
        View rootView = getView();

        setting_recommand_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_recommand_relativelayout);
        setting_recommand_relativelayout.setOnClickListener(this);

        // The channel is lowercased so the comparisons below ignore case; an uppercase variant of
        // a listed value matches it too.
        String channel = FileUtils.getChannel(getActivity()).toLowerCase();// $NON-NLS-1$
        // The recommendation row is hidden for the four listed values, an empty channel among
        // them, and shown for every other channel.
        if (channel.equals("opera") || channel.equals("sanxing")  // $NON-NLS-1$ $NON-NLS-2$
                || channel.equals("googleplay") || "".equals(channel)) { // $NON-NLS-1$ $NON-NLS-2$
            setting_recommand_relativelayout.setVisibility(View.GONE);
        } else {
            setting_recommand_relativelayout.setVisibility(View.VISIBLE);
        }

        setting_advertise_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_advertise_relativelayout);
        // An empty emptyChannel, or one equal to channelHiCloud, hides the advertising row and
        // leaves the icon row unbound. Otherwise the icon row gets AdClickListener and a
        // background chosen by comparing emptyChannel with three channel constants.
        if ("".equals(AdActivity.emptyChannel) || AdActivity.channelHiCloud.equals(AdActivity.emptyChannel)) {
            setting_advertise_relativelayout.setVisibility(View.GONE);
        } else {
            setting_360_icon_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_360_icon_relativelayout);
            setting_360_icon_relativelayout.setOnClickListener(new AdClickListener(this));
            if (AdActivity.emptyChannel.equals(AdActivity.channel91)) {
                setting_360_icon_relativelayout.setBackgroundResource(R.drawable.setting_91_icon);
                setting_360_icon_relativelayout.setVisibility(View.VISIBLE);
            } else if (AdActivity.emptyChannel.equals(AdActivity.channel360)) {
                setting_360_icon_relativelayout.setBackgroundResource(R.drawable.setting_360_icon);
            } else if (AdActivity.emptyChannel.equals(AdActivity.channel91Android)) {
                setting_360_icon_relativelayout.setBackgroundResource(R.drawable.setting_91_android_icon);
                setting_360_icon_relativelayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes every account-derived field and view. It runs on each resume and assumes initViews
     * has already bound the rows it touches.
     */
    public final void loadAccountState() {

        // init receives the activity, and its result is stored, so account always refers to the
        // instance returned on the latest resume.
        account = AppState.init(getActivity());
        myProfile = account.getAccount();
        // accountState is derived from the current user record. The literal values 0 and 1 are the
        // only ones this class tests.
        accountState = AppState.getInstance().resolveUserType(account.getCurrentUser(), getActivity());
        userEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, getActivity());
        emailVerified = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, getActivity());

        if ((accountState == 0 && emailVerified) || (accountState == 1)) {
            if (SessionState.isLinkEmailMode()) {
                DateTextUtil.isEmpty(userEmail);
            }
        }

        refreshAdvancedText();

        // Backup is offered only for accountState 0; every other value hides the row.
        if (accountState == 0) {
            setting_backup_relativelayout.setVisibility(View.VISIBLE);
        } else {
            setting_backup_relativelayout.setVisibility(View.GONE);
        }

        // Created only when absent, so a dialog made earlier by showLoadingDialog or
        // startMoveService is kept across resumes.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }

        // The new badge stays visible until onBackupClicked stores clickInCloudStorageViewKey as
        // true; the next resume then hides it.
        if (!SettingDatabase.getBooleanSetting(SettingPrefs.clickInCloudStorageViewKey, getActivity())) {
            setting_cloud_new_textview.setVisibility(View.VISIBLE);
        } else {
            setting_cloud_new_textview.setVisibility(View.GONE);
        }

        // Runs last, so the profile rows use the myProfile and userEmail values just loaded above.
        refreshProfile();
    }

    /**
     * Listens for four actions: the three constant strings and action_download_my_profile. The
     * receiver was built with this fragment, so it can act on it.
     */
    public final void registerAccountReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                "ws.cysano.im.model.constant.ACTION_SET_SECURE_COOKIE");
        intentFilter.addAction("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
        intentFilter.addAction("ws.cysano.im.model.constant.SET_SPACEURL");
        intentFilter.addAction("action_download_my_profile");
        // From API level 33 the registration takes an export flag. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out, while older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(accountReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(accountReceiver, intentFilter);
        }
    }

    /**
     * Looks up and wires every row of the inflated layout. Each clickable row points at this
     * fragment, and onClick tells the rows apart by view id.
     */
    public final void initViews() {
        View rootView = getView();
        setting_advanced_textview = (TextView) rootView.findViewById(R.id.setting_advanced_textview);

        setting_logout_button = (Button) rootView.findViewById(R.id.setting_logout_button);
        setting_logout_button.setOnClickListener(this);

        // image
        setting_personal_head_iv = (ImageView) rootView.findViewById(R.id.setting_personal_imageview);

        more_help_icon = (ImageView) rootView.findViewById(R.id.more_help_iv);
        more_help_icon.setOnClickListener(this);

        setting_security_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_security_relativelayout);
        setting_security_relativelayout.setOnClickListener(this);
        setting_feedback_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_feedback_relativelayout);
        setting_feedback_relativelayout.setOnClickListener(this);
        setting_invite_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_invite_relativelayout);
        setting_invite_relativelayout.setOnClickListener(this);
        setting_rate_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_rate_relativelayout);
        setting_rate_relativelayout.setOnClickListener(this);
        setting_about_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_about_relativelayout);
        setting_about_relativelayout.setOnClickListener(this);
        setting_testalbum_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_testalbum_relativelayout);
        setting_testalbum_relativelayout.setOnClickListener(this);
        setting_clearhistories_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_clearhistories_relativelayout);
        setting_clearhistories_relativelayout.setOnClickListener(this);

        setting_notification_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_notification_relativelayout);
        setting_notification_relativelayout.setOnClickListener(this);

        setting_appearance_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_appearance_relativelayout);
        setting_appearance_relativelayout.setOnClickListener(this);


        setting_advanced_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_advanced_relativelayout);
        setting_advanced_relativelayout.setOnClickListener(this);
        setting_backup_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_backup_relativelayout);
        setting_backup_relativelayout.setOnClickListener(this);
        setting_advanced_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_rl_private_number);
        setting_advanced_relativelayout.setOnClickListener(this);
        setting_private_tv = (TextView) rootView.findViewById(R.id.tv_private);

        setting_notification_wurao_iv = (ImageView) rootView.findViewById(R.id.setting_notification_wurao_iv);
        setting_personal_unbind_iv = (ImageView) rootView.findViewById(R.id.setting_personal_unbind_iv);

        // Shown or hidden by onResume according to the active private number count.
        no_private_number_detail_tv = (TextView) rootView.findViewById(R.id.no_private_number_detail_tv);
        // Badge toggled in loadAccountState by the clickInCloudStorageViewKey setting.
        setting_cloud_new_textview = (TextView) rootView.findViewById(R.id.setting_cloud_new_textview);

        // help
        rootView.findViewById(R.id.more_help_rl).setOnClickListener(this);
        // me view
        user_name_tv = (TextView) rootView.findViewById(R.id.user_name_tv);
        user_name_edit_iv = (ImageView) rootView.findViewById(R.id.user_name_edit_iv);
        user_name_edit_iv.setOnClickListener(this);
        user_id_tv = (TextView) rootView.findViewById(R.id.user_id_tv);
        setting_birthday_tv = (TextView) rootView.findViewById(R.id.setting_birthday_my_textview);
        setting_gender_tv = (TextView) rootView.findViewById(R.id.setting_gender_my_textview);
        setting_email_tv = (TextView) rootView.findViewById(R.id.setting_email_my_textview);

        setting_my_pwd_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_my_pwd_relativelayout);
        setting_my_pwd_relativelayout.setOnClickListener(this);
        setting_change_decoy_pwd_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_change_decoy_pwd_relativelayout);
        setting_change_decoy_pwd_relativelayout.setOnClickListener(this);
        setting_birthday_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_birthday_relativelayout);
        setting_birthday_relativelayout.setOnClickListener(this);
        setting_gender_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_gender_relativelayout);
        setting_gender_relativelayout.setOnClickListener(this);
        setting_email_relativelayout = (RelativeLayout) rootView.findViewById(R.id.setting_email_relativelayout);
        setting_email_relativelayout.setOnClickListener(this);
        // refreshEmailText hides this arrow once an email is bound.
        setting_email_arrow = (ImageView) rootView.findViewById(R.id.email_arrow);
        setting_deactivate_tv = (TextView) rootView.findViewById(R.id.setting_deactivate_TextView);
        setting_deactivate_tv.setOnClickListener(this);

        // shareHelp
        rootView.findViewById(R.id.more_share_rl).setOnClickListener(this);

    }

    /**
     * Last gender code shown: 1 to 3, or 0 when unknown. updateGenderFor compares against it to
     * skip re-sending an unchanged choice.
     */
    public int genderType;

    /**
     * Fills the profile rows from myProfile and does nothing when it is null. The name icon and
     * the gender text come from different sources: the profile info and the locally saved target
     * gender.
     */
    public final void refreshProfile() {
        if (myProfile != null) {
            UserProfileInfo profile = myProfile.toProfileInfo();
            user_name_tv.setText(profile.fullName);
            updateGenderIcon(profile);
            user_name_edit_iv.setOnClickListener(this);
            // The public id is inserted into the cysano_id format string, so the visible text
            // follows that resource's wording.
            user_id_tv.setText(getString(R.string.cysano_id, String.valueOf(myProfile.publicUserId)));
            setting_birthday_tv.setText(myProfile.birthday);

            // A saved target gender such as "2" is parsed to 2 and shown as the woman label. An
            // unparsable value leaves genderType at 0, which clears the text. An empty value skips
            // the block, so genderType keeps its previous value.
            String targetGender = ProfileRequests.loadTargetGender(getActivity());
            if (!DateTextUtil.isEmpty(targetGender)) {
                genderType = 0;
                try {
                    genderType = Integer.parseInt(targetGender);
                } catch (Exception e) {
                }

                showGender(genderType);
            }

            // Runs on every refresh, so the masked email follows userEmail as reloaded.
            refreshEmailText();
        }

    }

    /**
     * setCompoundDrawables uses the drawable's own bounds. They are therefore set here to a square
     * of the space_16 dimension before the drawable is placed to the right of the name.
     */
    public final void setNameDrawable(Drawable drawable) {
        int size = getActivity().getResources().getDimensionPixelSize(R.dimen.space_16);
        drawable.setBounds(0, 0, size, size);
        user_name_tv.setCompoundDrawables(null, null, drawable, null);
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.space_4);
        user_name_tv.setCompoundDrawablePadding(padding);
    }

    /**
     * Codes 1, 2 and 3 choose the man, woman and other icons and return early. Any other code,
     * such as 0, removes the icon and its padding.
     */
    public final void updateGenderIcon(UserProfileInfo info) {
        int gender = info.enum_gender_type;

        if (1 == gender) {
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.profile_man_icon);
            setNameDrawable(drawable);
            return;
        }

        if (2 == gender) {
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.profile_woman_icon);
            setNameDrawable(drawable);
            return;
        }

        if (3 == gender) {
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.profile_other_icon);
            setNameDrawable(drawable);
            return;
        }
        // other
        user_name_tv.setCompoundDrawables(null, null, null, null);
        user_name_tv.setCompoundDrawablePadding(0);

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs, so no screen or dialog opens twice
        // from a double tap.
        if (ClickGuard.isFastClick()) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.setting_advanced_relativelayout:

                // The purchase source prefix is recorded before the premium screen opens. In the
                // vault package, the vault screen replaces the default one.
                String sourcePrefix = "pfBuy_from_more";
                PurchaseTracker.setSourcePrefix(sourcePrefix);
                Intent intentToPremium = new Intent(getActivity(), AdvancedVersionActivity.class);
                if (AppInstalledUtil.isVaultPackage(getActivity())) {
                    intentToPremium = new Intent(getActivity(), VaultAdvancedVersionActivity.class);
                }
                startActivity(intentToPremium);

                break;

            case R.id.setting_my_pwd_relativelayout:
                intent = new Intent();
                intent.setClass(getActivity(), PasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_change_decoy_pwd_relativelayout:
                intent = new Intent();
                intent.setClass(getActivity(), NewPasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_backup_relativelayout:
                // Runs the permission and cloud checks in onBackupClicked instead of opening a
                // screen directly.
                onBackupClicked();
                break;


            case R.id.setting_security_relativelayout:
                intent = new Intent();
                intent.setClass(getActivity(), SecuritySettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_feedback_relativelayout:
                intent = new Intent();
                intent.setClass(getActivity(), IssueTypeActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_notification_relativelayout:
                intent = new Intent();
                intent.setClass(getActivity(), NotificationsActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_appearance_relativelayout:
                intent = new Intent();
                intent.setClass(getActivity(), AppearanceActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_invite_relativelayout:
                intent = new Intent();
                intent.setClass(getActivity(), InviteFriendsActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_about_relativelayout:
                intent = new Intent();
                intent.setClass(getActivity(), HelpAndAboutActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_logout_button:
                // MessageDispatcher.resume is called before the logout decision. confirmLogout
                // then either shows a one-time notice or logs out at once.
                MessageDispatcher.resume();
                confirmLogout();
                break;

            case R.id.more_help_iv:
            case R.id.more_help_rl:
                intent = new Intent();
                intent.setClass(getActivity(), HelpActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_clearhistories_relativelayout:
                // The confirmation dialog opens only when hasDatabaseProblem is false; otherwise
                // the tap is only logged and nothing is shown.
                if (!BackupUtils.hasDatabaseProblem(getActivity())) {
                    showDialog(1);
                } else {
                    Logger.info("MoreFragment", "inBackupRestoreProcess");
                }
                break;

            case R.id.setting_testalbum_relativelayout:
                intent = new Intent(getActivity(), TempMainUI.class);
                startActivity(intent);
                break;
            case R.id.setting_rate_relativelayout:
                String channelId = FileUtils.getChannel(getActivity());
                // An empty download URL means there is no store link, and the tap does nothing.
                // Otherwise every occurrence of ws.cysano.im is replaced by the running package
                // name, so the link points at the installed package.
                String downloadUrl = new DownloadUrlBuilder().build(getActivity(), channelId);
                if (!"".equals(downloadUrl)) { // $NON-NLS-1$
                    Uri uri = Uri.parse(downloadUrl.replace("ws.cysano.im", getActivity().getPackageName()));// $NON-NLS-1$
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;

            case R.id.setting_recommand_relativelayout:
                startActivity(new Intent(getActivity(), RecommendAppActivity.class));
                break;

            case R.id.setting_rl_private_number:
                // GiftTrialManager the first intercept interface
                if (!GiftTrialManager.getInstance().checkState()) {
                    // When checkState fails, a toast is shown and the break leaves the case before
                    // any tracking or navigation.
                    Logger.info("MoreFragment", "can not enter TelviVex");
                    Toast.makeText(getActivity(),
                            getString(R.string.Key_7000),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                String pagePrefix = "ppnBuy_from_more";
                ActivityTracker.setPagePrefix(pagePrefix);

                // The guide page opens instead of the manager when consent text may be shown, the
                // guide was not skipped and telviVexGuideKey is still false. The break then ends
                // the tap there.
                if (ConsentText.canShowConsentText()) {
                    if (!AlertHelper.isTelviVexGuideSkipped() && !SettingDatabase.getBooleanSetting(AccountConstants.telviVexGuideKey, getActivity())) {
                        Intent intentToPrivateNumberguide = new Intent(getActivity(), GuidePageNewTelviVexActivity.class);
                        startActivity(intentToPrivateNumberguide);
                        break;
                    }
                }
                // The escaped string is the event action label, sent through logEventIfNotNull
                // under the category Private Number.
                String action = "\u70b9\u51fb\u79c1\u5bc6\u53f7\u7801\u884c\u4e8b\u4ef6(\u66f4\u591a)";
                GaReporter.logEventIfNotNull(getActivity(), "Private Number", action, null, 0);

                int userId = AppState.getInstance().getUserId();

                //  Jump according to whether the user has free phone number
                if (TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(userId))
                        || !TelviVexUtils.isFeatureDisabled(getActivity())) {
                    // Reached when the user already has an active number or the feature is not
                    // disabled; otherwise the tap ends silently. telviVexEntry records this screen
                    // as the entry point before the manager starts.
                    AccountConstants.telviVexEntry = AccountConstants.entryFromMore;
                    intent = new Intent(getActivity(), PrivatePhoneNumberManagerActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.setting_birthday_relativelayout:
                showBirthdayPicker();
                break;
            case R.id.setting_gender_relativelayout:
                showGenderPicker();
                break;
            case R.id.setting_email_relativelayout:
                // The email row leads to the link guide only when emailVerified is true,
                // link-email mode is on and no email is bound. Once an email is bound,
                // refreshEmailText also makes the row unclickable.
                if (emailVerified) {
                    if (SessionState.isLinkEmailMode()) {
                        if (DateTextUtil.isEmpty(userEmail)) {
                            startActivity(new Intent(getActivity(), GuidePageLinkEmailActivity.class));
                        }
                    }
                }
                break;
            case R.id.setting_deactivate_TextView:
                onDeactivateClicked();
                break;
            case R.id.user_name_edit_iv:
                intent = new Intent(getActivity(), MyProfileEditItemActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            case R.id.more_share_rl:
                shareApp();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a plain-text share containing the public id and the remindcomment_url string through a
     * system chooser. With no loaded profile it does nothing.
     */
    public final void shareApp() {
        if (myProfile != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, this.getActivity().getString(R.string.more_share_text,
                    String.valueOf(myProfile.publicUserId), this.getActivity().getString(R.string.remindcomment_url)));
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, null));
        }
    }

    /**
     * Product id of the cloud plan as stored by AccountHelper. An empty value means no plan, which
     * onBackupClicked and onActivityResult treat as a reason to subscribe or to stop.
     */
    public final String getCloudProductId() {
        return AccountHelper.loadProductId(getActivity());
    }

    // 3: both plans, 2: cloud plan only, 1: private number plan only, 0: none
    public final int getPlanState() {
        // Example: hasCloudPlan true and hasTelviVexPlan false give 2. Helper classes read this
        // code through accessPlanState.
        return hasCloudPlan && hasTelviVexPlan ? 3 : hasCloudPlan ? 2 : hasTelviVexPlan ? 1 : 0;
    }

    /**
     * Resets both plan flags, queues message 9 on uiHandler and replaces progressDialog with a new
     * non-cancelable one without showing it. When called on the handler's thread, the queued
     * message runs after this method returns, so it sees the new dialog.
     */
    public void showLoadingDialog() {
        hasCloudPlan = hasTelviVexPlan = false;
        Message msg = uiHandler.obtainMessage();
        msg.what = 9;
        uiHandler.sendMessage(msg);
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    public final void dismissProgress() {
        // Dismisses only a dialog that exists and is showing, and skips the dismissal while the
        // activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds and shows one dialog per code: 1 asks to clear history, 7 reports it cleared, 6 is
     * the first-logout notice, 8 and 9 ask for the master or login password, 10 is the
     * deactivation notice and 11 confirms deleting the decoy. Unknown codes show nothing.
     */
    public void showDialog(int id) {
        CustomDialog dialog;
        EditText et_password;

        switch (id) {
            case 1:
                dialog = new CustomDialog(getActivity());
                dialog.setTitle(R.string.loginfailedlist_activity_dialog_clean_title);
                dialog.showMessageResource(R.string.loginfailedlist_activity_dialog_clean_message);
                // The actual clearing is left to ClearHistoryConfirmListener, which receives this
                // fragment.
                dialog.setPositiveButton(R.string.loginfailedlist_activity_dialog_clean_ok, new ClearHistoryConfirmListener(this));
                dialog.setNegativeButton(R.string.loginfailedlist_activity_dialog_clean_cancel, null);
                dialog.show();
                break;

            case historyClearedDialogCode:
                dialog = new CustomDialog(getActivity());
                dialog.setTitle(R.string.info);
                String allHistoryClear = getResources().getString(R.string.Key_6102_history_cleared);
                dialog.showMessage(allHistoryClear);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;

            case 6:
                dialog = new CustomDialog(getActivity());
                dialog.setTitle(R.string.settings_logout);
                dialog.showMessageResource(R.string.settings_logout_first);
                // The single button runs LogoutConfirmListener, so the notice leads on to the
                // logout instead of only closing.
                dialog.showSingleButton(R.string.ok, new LogoutConfirmListener(this));
                dialog.show();
                break;

            case masterPasswordDialogCode:
                dialog = new CustomDialog(getActivity());
                // Rewrite mode swaps in alternative title and forgot-password strings. The title
                // goes through Html.fromHtml so the resource is rendered as formatted text.
                if (SessionState.isRewriteMode()) {
                    dialog.setSpannedTitle(Html.fromHtml(getString(R.string.rewrite_Key_5107_master_password_login_box_title)));
                    dialog.showLinkMessage(getString(R.string.rewrite_Key_5216_forget_master_password));
                } else {
                    dialog.setSpannedTitle(Html.fromHtml(getString(R.string.Key_5107_master_password_login_box_title)));
                    dialog.showLinkMessage(getString(R.string.Key_5216_forget_master_password));
                }

                et_password = dialog.showPasswordEdit();
                // Tapping the message area, which holds the forgot-password link, runs the reset
                // click listener with this dialog.
                dialog.messageLayout.setOnClickListener(new MoreFragmentResetPasswordClickListener(this, dialog));
                // Not cancelable, so the dialog ends only through its yes or no buttons.
                dialog.setCancelable(false);

                dialog.setPositiveButton(R.string.yes, new CheckMasterPasswordListener(this, et_password, dialog));
                dialog.setNegativeButton(R.string.no, new MasterPasswordCancelListener(this, dialog));
                dialog.show();
                break;
            case loginPasswordDialogCode:
                dialog = new CustomDialog(getActivity());
                dialog.setTitle(R.string.Key_5173_login_password_box_title);
                et_password = dialog.showPasswordEdit();
                et_password.addTextChangedListener(new LoginPasswordWatcher(this, dialog));
                dialog.setCancelable(false);
                // Confirm starts disabled. The watcher added above receives the dialog, so typing
                // can change that state.
                dialog.setPositiveEnabled(false);

                dialog.setPositiveButton(R.string.yes, new CheckLoginPasswordListener(this, et_password, dialog));
                dialog.setNegativeButton(R.string.no, new LoginPasswordCancelListener(this, dialog));
                dialog.show();
                break;

            case 10:
                dialog = new CustomDialog(getActivity());
                dialog.setTitle(R.string.Key_6094_deactivate_last_1);
                dialog.showMessageResource(R.string.Key_6095_deactivate_last_2);
                dialog.showSingleButton(R.string.password_confirm, null);
                dialog.show();
                break;
            case 11: {
                dialog = new CustomDialog(getActivity());
                dialog.setTitle(R.string.Key_5177_delete_decoy_confirm_title);
                dialog.showMessageResource(R.string.Key_5178_delete_decoy_confirm_warning);
                // DeleteDecoyConfirmListener receives the dialog as well as the fragment.
                dialog.showSingleButton(R.string.pwd_confirm, new DeleteDecoyConfirmListener(this, dialog));
                dialog.show();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Tears the session down in a fixed order: notifications, per-user records and country code
     * state, core disconnect, account flags and data, the stored current user id, open activities,
     * and finally the next screen.
     */
    public final void logout() {
        Logger.info("appStatus", "logout");
        NotificationManager notificationManager = GenericService.notificationManager;
        // GenericService keeps the manager in a static field that can still be null, so
        // notifications are cancelled only when it is set.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        SyveViaUtils.resetRecords(account.getUserId());
        new CountryCodeState().reset();
        jucore = Jucore.getInstance();
        Crashlytics.log("MoreActivity Disconnect");
        jucore.getClientInstance().Disconnect();

        // Every readiness flag is reset before cleanAllData(false). finishAccountRemoval passes
        // true instead, and only when removing the last user.
        account.state = 0;
        account.isBusy = false;
        account.isReady = false;
        account.isInitialized = false;
        account.isVerified = false;
        account.cleanAllData(false);
        SettingPrefs.putInt("currentUserId", 0, getActivity());
        ActivityStack.getInstance().finishAll();

        new Intent(getActivity(), SignInActivity.class);

        // The news screen is preferred after logout; sign-in is the fallback when getNewsIntent
        // returns null.
        Intent intent = RssNewsIntents.getNewsIntent(getActivity());
        if (intent == null) {
            intent = new Intent(getActivity(), SignInActivity.class);
        }

        startActivity(intent);
    }

    /**
     * Wipes the current user's local records: call log, group messages and groups, chat and
     * received album files with their rows, HistoryDao entries and the chat store. It then
     * broadcasts a bottom count update and cancels all notifications.
     */
    public void clearAllData() {
        CallLogDao.clearCallLogByUserId(getActivity(), AppState.getInstance().getUserId());

        // Groups are synced one by one before clearGroupData runs, because syncGroupMessages reads
        // each group's messages from the data that call removes.
        for (ChatGroup chatGroup : ChatGroupDao.getAllChatGroups()) {
            syncGroupMessages(chatGroup);
        }
        ChatGroupDao.clearGroupData(getActivity(), AppState.getInstance().getUserId());

        ArrayList<AlbumData> mAlbumDataList = AlbumDataTableOperation.getChatAlbumDataList(getActivity());
        for (int i = 0; i < mAlbumDataList.size(); i++) {
            AlbumData data = mAlbumDataList.get(i);
            String fileAddress = data.imageUrl;
            if (!DateTextUtil.isEmpty(fileAddress)) {
                // Each album image has a second file whose path swaps fcompress for scompress,
                // e.g. a/fcompress/1.jpg and a/scompress/1.jpg. Without that segment, both paths
                // name the same file.
                String sFileAddress = fileAddress.replace("fcompress", "scompress");
                File fileF = new File(fileAddress);
                File fileS = new File(sFileAddress);
                FileUtils.deleteFile(fileF);
                FileUtils.deleteFile(fileS);
            }
            // The row is deleted even when the image path is empty, so records without files are
            // removed too.
            AlbumDataTableOperation.deleteAlbumDataByKey(String.valueOf(data.id),
                    getActivity());
        }
        mAlbumDataList.clear();

        // Received albums get the same file and row deletion as the chat albums above.
        ArrayList<AlbumData> mReceivedDataList = AlbumDataTableOperation.getReceivedAlbumDataList(getActivity());
        for (int i = 0; i < mReceivedDataList.size(); i++) {
            AlbumData data = mReceivedDataList.get(i);
            String fileAddress = data.imageUrl;
            if (!DateTextUtil.isEmpty(fileAddress)) {
                String sFileAddress = fileAddress.replace("fcompress", "scompress");
                File fileF = new File(fileAddress);
                File fileS = new File(sFileAddress);
                FileUtils.deleteFile(fileF);
                FileUtils.deleteFile(fileS);
            }
            AlbumDataTableOperation.deleteAlbumDataByKey(String.valueOf(data.id),
                    getActivity());
        }

        HistoryDao.deleteAllHistory(String.valueOf(AppState.getInstance().getUserId()));
        // messages
        ChatStore.clearAll(getActivity());
        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateBottomCount, getActivity());
        // All notifications are cancelled last, after the broadcast tells other screens to update
        // their counts.
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * For any group except types 9 and 10, splits its stored messages into own message ids and
     * received ids grouped by kexinId, then passes both to ChatFileSync. Null groups are ignored.
     */
    public final void syncGroupMessages(ChatGroup chatGroup) {
        if (chatGroup != null) {
            int groupType = chatGroup.groupType;
            if (9 != groupType && 10 != groupType) {
                int groupDbId = chatGroup.id;
                List<ChatGroupMessage> messages = ChatGroupMessageTable.getMessagesByGroup(getActivity(), groupDbId);
                List<Long> selfMessageIds = new ArrayList<>();
                // received message ids grouped by sender
                HashMap<String, ArrayList<Long>> receivedMessageIds = new HashMap<>();
                // Example: own message 5, messages 7 and 8 from sender A and message 9 from B give
                // the self ids [5] and a map of A to [7, 8] and B to [9].
                for (ChatGroupMessage message : messages) {
                    if (1 == message.isSelf) {
                        selfMessageIds.add(Long.valueOf(message.jucoreMsgId));
                        continue;
                    }
                    if (receivedMessageIds.containsKey(message.kexinId)) {
                        receivedMessageIds.get(message.kexinId).add(Long.valueOf(message.jucoreMsgId));
                        continue;
                    }
                    ArrayList<Long> senderIds = new ArrayList<>();
                    senderIds.add(Long.valueOf(message.jucoreMsgId));
                    receivedMessageIds.put(message.kexinId, senderIds);
                }
                ChatFileSync.clearReceivedMessages(receivedMessageIds);
                // groupId must be a decimal long string, since Long.parseLong throws otherwise.
                ChatFileSync.clearSentMessages(Long.parseLong(chatGroup.groupId), selfMessageIds, chatGroup.groupType);
            }
        }
    }

    /**
     * The first logout shows notice 6 once. The flag is cleared in memory and logout_first is
     * stored as false before the dialog appears, so later logouts go straight to logout().
     */
    public void confirmLogout() {
        FlagHolder logoutPref = account.getLogoutPref();
        if (logoutPref.enabled) {
            logoutPref.enabled = false;
            SettingPrefs.putString("logout_first", "false", getActivity());
            showDialog(6);
        } else {
            logout();
        }
    }

    public final void refreshAvatar() {
        // Falls back to the default contact image when photoPath is empty or the bitmap cannot be
        // loaded. Otherwise the bitmap goes through toRoundedCorners with 2000 before display.
        if (!DateTextUtil.isEmpty(myProfile.photoPath)) {
            Bitmap bitmap = myProfile.getPhotoBitmap();
            if (bitmap != null) {
                setting_personal_head_iv.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
                return;
            }
        }
        setting_personal_head_iv.setImageResource(R.drawable.contact_friend_bg); // $NON-NLS-1$

    }

    public final void refreshEmailText() {
        // A bound email is shown masked, and the row loses its arrow and its click handling. With
        // no email, the text is blank.
        if (!DateTextUtil.isEmpty(userEmail)) {
            setting_email_tv.setText(maskEmail(userEmail));
            setting_email_arrow.setVisibility(View.INVISIBLE);
            setting_email_relativelayout.setClickable(false);
        } else {
            setting_email_tv.setText("");
        }
    }

    public final void reloadProfile() {
        // Re-reads the profile from account and redraws the rows; helper classes reach it through
        // accessReloadProfile.
        myProfile = account.getAccount();
        refreshProfile();
    }

    /**
     * Finishes deactivation. It closes the loading dialog, cancels notification 0, stops
     * CMCoreService and closes all activities. With more than one user, e.g. 2, it cleans only
     * this account and opens sign-in. With a single user, it deletes dataRoot, cleans all data,
     * disconnects the core and opens the welcome screen.
     */
    public final void finishAccountRemoval() {
        // progressDialog must be non-null here; loadAccountState creates it on resume.
        progressDialog.dismiss();
        Activity activity = getActivity();
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        Intent intent = new Intent();
        intent.setClass(getActivity(), CMCoreService.class);
        getActivity().stopService(intent);
        // The user count is taken before any data is cleaned, since it decides which cleanup path
        // follows.
        int userCount = account.getGroupManager().size();
        account.isInitialized = false;
        ActivityStack.getInstance().finishAll();
        Intent nextIntent;
        if (userCount > 1) {
            account.cleanAllData(false);
            nextIntent = new Intent(getActivity(), SignInActivity.class);
        } else {
            FileUtils.deletePath(AppPaths.dataRoot);
            account.cleanAllData(true);
            Crashlytics.log("MyAccountActivity Disconnect");
            Jucore.getInstance().getClientInstance().Disconnect();
            nextIntent = new Intent(getActivity(), WelcomeActivity.class);
        }
        startActivity(nextIntent);
    }

    //gender
    public final void showGenderPicker() {
        // The items are man, woman, other and cancel. GenderChoiceListener maps positions 0, 1 and
        // 2 to codes 1, 2 and 3; the cancel position matches no case, so it changes nothing.
        ActivityListDialog dialog = new ActivityListDialog(this.getActivity(), new GenderChoiceListener());
        dialog.setFinishOnDismiss(false);
        dialog.setOnCancelListener(new DialogCancelListener(this));
        dialog.setItems(new String[]{getResources().getString(R.string.pwd_myprofile_man), getResources().getString(R.string.pwd_myprofile_woman), getResources().getString(R.string.pwd_myprofile_other), getResources().getString(R.string.cancel)});
        dialog.show();
    }

    /**
     * An inner class, so it can call updateGenderFor on the enclosing fragment directly.
     */
    private class GenderChoiceListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    updateGenderFor(1);
                    break;
                case 1:
                    updateGenderFor(2);
                    break;
                case 2:
                    updateGenderFor(3);
                    break;
            }
        }
    }

    public final void updateGenderFor(int selectedGender) {
        // Choosing the current gender again does nothing. A new choice is saved locally, shown,
        // remembered in genderType and then sent through updateProfileRemote for myProfile.userId.
        if (genderType != selectedGender) {
            ProfileRequests.saveTargetGender(String.valueOf(selectedGender), getActivity());
            showGender(selectedGender);
            genderType = selectedGender;
            ProfileRequests.updateProfileRemote(myProfile.userId, String.valueOf(selectedGender));
        }

    }

    /**
     * Maps 1, 2 and 3 to the man, woman and other labels; 0 and any other code clear the text.
     */
    public final void showGender(int geneder) {
        if (1 == geneder) {
            setting_gender_tv.setText(R.string.pwd_myprofile_man);
        } else if (2 == geneder) {
            setting_gender_tv.setText(R.string.pwd_myprofile_woman);
        } else if (3 == geneder) {
            setting_gender_tv.setText(R.string.pwd_myprofile_other);
        } else {
            setting_gender_tv.setText("");
        }
    }


    public final void showBirthdayPicker() {
        // The picker opens on today's date. Calendar.MONTH is zero-based, so January is passed as
        // 0. The chosen date goes to BirthdateSetListener.
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int mouth = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT,
                new BirthdateSetListener(this), year, mouth, day);

        dateDialog.show();

    }

    /**
     * Builds month-day-year without zero padding, e.g. month 4, day 7 and year 1990 give 4-7-1990.
     * The value is stored, shown and uploaded only when it differs from the current birthday
     * string.
     */
    public final void updateBirthday(int year, int month, int day) {
        String oldBirthDay = "";
        if (myProfile != null) {
            oldBirthDay = myProfile.birthday;

        }

        StringBuffer buffer = new StringBuffer();
        String newBirthDay = buffer.append(month).append("-").append(day).append("-").append(year).toString();// $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$

        if (!newBirthDay.equals(oldBirthDay)) {
            myProfile.birthday = newBirthDay;
            setting_birthday_tv.setText(myProfile.birthday);
            // isStored is called with the activity before UpdateMyProfile sends the updated
            // profile info to the core.
            myProfile.isStored(getActivity());
            jucore.getClientInstance().UpdateMyProfile(0, 0, myProfile.toProfileInfo());
        }

    }

    /**
     * Keeps the first half of the local part, rounded down, stars out the rest, and keeps the @
     * and the domain. It returns null when the input is empty or has no @, and a TextView shows
     * null as empty text.
     */
    public String maskEmail(String email) {
        if (DateTextUtil.isEmpty(email) || !email.contains("@")) {// $NON-NLS-1$
            return null;
        }
        int index = email.indexOf("@");// $NON-NLS-1$
        double f = index;
        f = f / 2;
        String mask = "*";// $NON-NLS-1$
        int arroundNum = (int) Math.ceil(f);
        int offset = (int) Math.floor(f);
        int count = arroundNum - 1;
        for (int i = 0; i < count; i++) {
            mask = mask + "*";// $NON-NLS-1$
        }
        return email.substring(0, offset) + mask + email.substring(index);
    }


    /**
     * Counts failed deactivation passwords in the deactivewrongLoginTime setting. Failures one to
     * four warn with the tries left, e.g. the third failure shows 2. The fifth or any later
     * failure stores the lock time and shows the login failed dialog.
     */
    public final void handleWrongPassword(String password) {
        CustomDialog dialog;
        int wrongLoginTime = SettingDatabase.getIntSetting("deactivewrongLoginTime", getActivity());

        wrongLoginTime = wrongLoginTime + 1;

        SettingDatabase.saveIntSetting("deactivewrongLoginTime", wrongLoginTime, getActivity());

        if (wrongLoginTime <= 4) {
            dialog = new CustomDialog(getActivity());
            dialog.setTitle(R.string.Key_5207_login_page_warning_1_title);
            dialog.showMessage(getString(R.string.Key_5208_login_page_warning_1_content, "" + (5 - wrongLoginTime)));
            dialog.showSingleButton(R.string.ok, new WrongPasswordConfirmListener(this));
            dialog.show();
        } else if (wrongLoginTime > 4) {
            long lockTime = System.currentTimeMillis();
            SettingDatabase.saveLongSetting(SettingPrefs.lockTimeKey, lockTime, getActivity());
            AccountDialogs.showLoginFailedDialog(getActivity(), emailVerified, "MoreFragment");
        }
    }

    public boolean verifyPassword(String pw) {
        AccountLookup accountLookup = new AccountLookup();
        // Returns false whenever derivePassword returns null for the current user's label.
        return accountLookup.derivePassword(pw, AppState.getInstance().getCurrentUser().label) != null;
    }

    public final void openFirstLogin() {
        Intent intent = new Intent(getActivity(), FirstLoginActivity.class);
        // Called from onDeactivateClicked for an already deactivated profile, with ReActive passed
        // as true.
        intent.putExtra("ReActive", true);// $NON-NLS-1$
        startActivity(intent);
    }

    /**
     * Requires both a user found by the password and a derived password. A type 0 user whose
     * derived password equals the current user's label goes to DestroyAccountActivity. Any other
     * type with that match gets decoy dialog 11, and every mismatch goes through
     * handleWrongPassword.
     */
    public final void checkDeactivatePassword(String pw) {
        AccountLookup accountLookup = new AccountLookup();
        ProfileRecord userbyPassword = accountLookup.findUserByPassword(pw);
        ProfileRecord currentUser = account.getCurrentUser();
        String password = new AccountLookup().derivePassword(pw, currentUser.label);

        if (null != userbyPassword && password != null) {
            if (account.resolveUserType(userbyPassword, getActivity()) == 0) {
                if (password.equals(currentUser.label)) {
                    // A correct password resets the failure counter before moving on.
                    SettingDatabase.saveIntSetting("deactivewrongLoginTime", 0, getActivity());

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DestroyAccountActivity.class);
                    startActivity(intent);
                } else {
                    handleWrongPassword(pw);
                }

            } else {
                if (password.equals(currentUser.label)) {
                    SettingDatabase.saveIntSetting("deactivewrongLoginTime", 0, getActivity());
                    showDialog(11);
                } else {
                    handleWrongPassword(pw);
                }
            }
        } else {
            handleWrongPassword(pw);
        }

        // The progress dialog is dismissed on every path, failures included.
        dismissProgress();
    }


    /**
     * In link-email mode with no email, non-empty input is checked locally under the lockout rule.
     * Otherwise the email and password hashes are sent to the core for email account verification,
     * and nothing is decided here.
     */
    public void checkPasswordInput(String pw) {
        if (SessionState.isLinkEmailMode() && DateTextUtil.isEmpty(userEmail)) {
            if (!DateTextUtil.isEmpty(pw)) {
                int wrongLoginTime = SettingDatabase.getIntSetting("deactivewrongLoginTime", getActivity());

                if (wrongLoginTime > 4) {// CHECK HAS BREACKED

                    long lockTime = SettingDatabase.getLongSetting(SettingPrefs.lockTimeKey, getActivity());

                    long now = System.currentTimeMillis();

                    long diff = now - lockTime;


                    // Milliseconds are converted to hours at 3.6E06 per hour. A lock 30 minutes
                    // old gives 0.5 and keeps the failure dialog; 90 minutes gives 1.5 and resets
                    // the counter before the check.
                    double minusHours = (double) diff / 3.6E06;

                    if (1 * minusHours <= 1) {
                        AccountDialogs.showLoginFailedDialog(getActivity(), emailVerified, "MoreFragment");
                    } else {
                        SettingDatabase.saveIntSetting("deactivewrongLoginTime", 0, getActivity());
                        checkDeactivatePassword(pw);
                    }
                } else {
                    checkDeactivatePassword(pw);
                }
            }
        } else {
            String email = userEmail;
            // The email is hashed once, the title is the password hashed twice, and the sent
            // password is hashed three times, all with the core's MD5Digest.
            String md5Email = jucore.getClientInstance().MD5Digest(email);
            String md5Title = jucore.getClientInstance().MD5Digest(pw);
            md5Title = jucore.getClientInstance().MD5Digest(md5Title);
            String md5Password = jucore.getClientInstance().MD5Digest(pw);
            md5Password = jucore.getClientInstance().MD5Digest(md5Password);
            md5Password = jucore.getClientInstance().MD5Digest(md5Password);
            // Both values are stored on the shared account object before the verification request
            // is sent.
            account.userTitle = md5Title;
            account.host = pw;

            jucore.getClientInstance().VeryfyEmailAccount(0, 10, md5Email, md5Password, 0);

        }
    }

    public final void showProgressDialog() {
        // Does nothing when no dialog exists yet, and never shows it twice or over a finishing
        // activity.
        if (progressDialog != null) {
            if (!progressDialog.isShowing() && !getActivity().isFinishing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and publishes uiHandler through the static
     * AccountReset.uiHandler, so service code can post to it. It then starts CMCoreService with
     * the given moveType and service_access 2.
     */
    public void startMoveService(int moveType) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        AccountReset.uiHandler = uiHandler;
        Intent intent = new Intent(getActivity(), CMCoreService.class);
        intent.putExtra("moveType", moveType);
        intent.putExtra("service_access", 2);
        getActivity().startService(intent);
    }


    public final void onBackupClicked() {
        // When requestPermission returns false the method stops here; BackupPermissionCallback is
        // handed this fragment for the later permission result.
        if (!requestPermission("MoreFragmentClickBackup", "storage", true,// $NON-NLS-1$ $NON-NLS-2$
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new BackupPermissionCallback(this))) {
            return;
        }

        // 邮箱和密保问题的有效性
        if (SessionState.isLinkEmailMode()) {
            // In link-email mode the only prerequisite is a bound email. Otherwise both
            // emailVerified and cloud backup being enabled are required, and if either is missing
            // the cloud storage guide opens with everyShow true.
            if (DateTextUtil.isEmpty(userEmail)) {
                startActivity(new Intent(getActivity(), GuidePageLinkEmailActivity.class));
                return;
            }
        } else {
            if (!emailVerified || !AlertHelper.isCloudBackupEnabled()) {
                Intent intent = new Intent(getActivity(), GuidePageCloudStorageActivity.class);
                intent.putExtra("everyShow", true);// $NON-NLS-1$
                startActivity(intent);
                dismissProgress();
                return;
            }
        }
        // Marking the cloud row as visited here hides its new badge on the next loadAccountState.
        SettingDatabase.saveBooleanSetting(SettingPrefs.clickInCloudStorageViewKey, true, getActivity());
        String UUID = SettingDatabase.getSetting(CookieKeys.uuidKey, getActivity());
        // The token is stored in the static CookieKeys.cloudToken, so other code sees the value
        // read on this click.
        CookieKeys.cloudToken = SettingDatabase.getSetting(CookieKeys.cloudTokenKey, getActivity());

        // A missing uuid or token means the cloud credentials must be rebuilt from the random key.
        // A null key, or processCloudKey returning false, ends with login status dialog 16.
        if (DateTextUtil.isEmpty(UUID) || DateTextUtil.isEmpty(CookieKeys.cloudToken)) {
            String randomKey = CookieStore.getRandomKey(getActivity());
            if (null == randomKey) {
                AccountDialogs.showLoginStatusDialog(16, getActivity(), null);
            } else {
                showProgressDialog();
                if (!new CloudKeyTask(getActivity(), uiHandler, userEmail).processCloudKey(randomKey)) {
                    Logger.info("MoreFragment", "random key null . dialog again .Let user set again"); // $NON-NLS-1$ $NON-NLS-2$
                    dismissProgress();
                    AccountDialogs.showLoginStatusDialog(16, getActivity(), null);
                }
            }
        } else {
            // With credentials present, the email and uuid go into static CookieKeys fields before
            // any cloud screen starts.
            CookieKeys.cloudEmail = userEmail;
            CookieKeys.cloudUuid = UUID;
            String productId = getCloudProductId();
            if (!DateTextUtil.isEmpty(productId)) {
                long leftTime = AccountHelper.getLeftTime(getActivity(), SettingPrefs.cloudPackageLeftTimeKey);
                // A stored plan with zero or negative time left opens the expired screen. A
                // positive remainder opens the operation chooser with the product id.
                if (leftTime <= 0) {
                    startActivity(new Intent(getActivity(), CloudBackupExpiredActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), CloudOperationChooseActivity.class);
                    intent.putExtra("productId", productId);// $NON-NLS-1$
                    startActivity(intent);
                }

            } else {
                String action = "enter_buy_cloud_storage_view";// $NON-NLS-1$
                GaReporter.logEventIfNotNull(getActivity(), "Cloud Storage", action, null, 0);// $NON-NLS-1$
                Intent intent = new Intent(getActivity(), CloudPlanSubscribeActivity.class);
                // With no product id, the subscription screen starts for a result, which
                // onActivityResult handles under cloudRequestCode.
                startActivityForResult(intent, cloudRequestCode);
            }
        }
    }

    public final void refreshAdvancedText() {
        if (PremiumFeatureTypes.hasPremiumFeatureFlag()) {
            setting_advanced_textview.setText(R.string.gift_premium_advance);
        } else {
            setting_advanced_textview.setText(R.string.advan_ver_title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case cloudRequestCode:
                // A successful purchase is confirmed by re-reading the stored product id. If it is
                // still empty nothing happens; otherwise the product id is logged as part of the
                // event action and the operation chooser opens.
                String productId = getCloudProductId();
                if (DateTextUtil.isEmpty(productId)) {
                    return;
                }
                String activePack = productId;
                GaReporter.logEventIfNotNull(getActivity(), "Cloud Storage", "buy_ok_cloud_storage_" + activePack, null, 0);
                Intent intent = new Intent(getActivity(), CloudOperationChooseActivity.class);
                intent.putExtra("productId", productId);
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when the user has no albums listed under type 1 or type 4, no .manifest
     * files under manifestRoot plus the user id, and no active private number. For example, no
     * albums but 3 manifest files gives false.
     */
    public final boolean hasNoLocalData() {
        int userId = account.getUserId();
        account.getGroupManager().size();
        ContactStore.loadContacts(getActivity(), userId);
        ArrayList<AlbumData> photoAlbumList = AlbumDataTableOperation.getAlbumDataListByAuthorityAndType(userId + "", "1", getActivity());
        ArrayList<AlbumData> videoAlbumList = AlbumDataTableOperation.getAlbumDataListByAuthorityAndType(userId + "", "4", getActivity());
        photoAlbumList.addAll(videoAlbumList);
        int albumNum = photoAlbumList.size();
        String picManifestPath = AppPaths.manifestRoot
                + String.valueOf(userId);
        File picManifestDir = new File(picManifestPath);
        int picNum = FileUtils.countFiles(picManifestDir, ".manifest");
        RecordDao.queryByUser(String.valueOf(userId), getActivity());

        boolean mHasActivePhoneNumber = TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(userId));

        if (albumNum <= 0 && picNum <= 0 && !mHasActivePhoneNumber) {
            return true;
        }

        return false;
    }

    /**
     * A deactivated profile goes to reactivation. Otherwise, no local data leads to a password
     * dialog chosen by emailVerified alone in both accountState branches: 8 when true, 9 when
     * false. Any local data shows notice 10, and with no profile the tap does nothing.
     */
    public final void onDeactivateClicked() {
        UserProfile tmpUser = myProfile;
        if (tmpUser != null) {
            if (tmpUser.getDeactivated(this.getActivity())) {
                openFirstLogin();
            } else {
                // Judgment of local data
                if (hasNoLocalData()) {
                    if (accountState == 0) {
                        if (emailVerified) {
                            showDialog(masterPasswordDialogCode);
                        } else {
                            showDialog(loginPasswordDialogCode);
                        }
                    } else {
                        if (emailVerified) {
                            showDialog(masterPasswordDialogCode);
                        } else {
                            showDialog(loginPasswordDialogCode);
                        }
                    }
                } else {
                    showDialog(10);
                }
            }
        }
    }

    // accessors used by the fragment's listener and handler classes

    public static String accessUserEmail(MoreFragment fragment) {
        // These static access methods let the helper classes reach fragment state; each one only
        // reads, writes or calls the matching member.
        return fragment.userEmail;
    }

    public static Handler accessUiHandler(MoreFragment fragment) {
        return fragment.uiHandler;
    }

    public static int accessPlanState(MoreFragment fragment) {
        return fragment.getPlanState();
    }

    /**
     * Lets the handler run finishAccountRemoval, which expects progressDialog to exist.
     */
    public static void accessFinishAccountRemoval(MoreFragment fragment) {
        fragment.finishAccountRemoval();
    }

    public static LoadingDialog accessProgressDialog(MoreFragment fragment) {
        return fragment.progressDialog;
    }

    public static int accessAccountState(MoreFragment fragment) {
        return fragment.accountState;
    }

    public static void accessBackupClick(MoreFragment fragment) {
        fragment.onBackupClicked();
    }

    public static void accessShowProgress(MoreFragment fragment) {
        fragment.showProgressDialog();
    }

    public static int accessMoveType(MoreFragment fragment) {
        return fragment.moveType;
    }

    public static int accessServiceAccess(MoreFragment fragment) {
        return fragment.serviceAccess;
    }

    public static void accessReloadProfile(MoreFragment fragment) {
        fragment.reloadProfile();
    }

    /**
     * Routes to logout, which ends by finishing all activities and starting the next screen.
     */
    public static void accessLogout(MoreFragment fragment) {
        fragment.logout();
    }

    public static void accessDismissProgress(MoreFragment fragment) {
        fragment.dismissProgress();
    }

    public static String accessCloudProductId(MoreFragment fragment) {
        return fragment.getCloudProductId();
    }

    public static AppState accessAccount(MoreFragment fragment) {
        return fragment.account;
    }

    /**
     * These setters return the value they store, so a caller can use the assignment as an
     * expression.
     */
    public static String accessSetUserEmail(MoreFragment fragment, String email) {
        fragment.userEmail = email;
        return email;
    }

    public static int accessSetMoveType(MoreFragment fragment, int value) {
        fragment.moveType = value;
        return value;
    }

    public static int accessSetServiceAccess(MoreFragment fragment, int value) {
        fragment.serviceAccess = value;
        return value;
    }

    public static void accessUpdateBirthday(MoreFragment fragment, int year, int month, int day) {
        // Date and gender changes pass straight to updateBirthday and updateGenderFor, so the same
        // unchanged-value checks apply.
        fragment.updateBirthday(year, month, day);
    }

    public static void accessUpdateGender(MoreFragment fragment, int gender) {
        fragment.updateGenderFor(gender);
    }

}
