/*
 * Runs the sign-up screen, where the user enters a display name and a password and then steps
 * through four profile pages (own gender, birthday, target gender, avatar) before the account is
 * registered with the server and created on the device. The integer profileStep drives the pages:
 * goToNextStep and goToPreviousStep move it by one and show the matching layout, and moving past
 * step 4 calls submitRegistration. submitRegistration picks one of three requests, based on the
 * launching screen's name and the session state: a ping followed by a connect, a device
 * registration, or a super-password request. Server replies reach this screen through the client
 * callback that onResume registers with this screen's handler. Given the server's IDs,
 * onUserRegistered builds the local account through registerUser and saveFirstUser. The static
 * call/get methods give the listener classes, each built around this activity, access to its steps
 * and fields.
 */
package ws.cysano.im.ui.login_registe;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import app.analytics.AnalyticsTracker;
import app.analytics.GaReporter;
import app.telvivex.db.AccountApi;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.LockScreenTable;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.SuccessLoginTable;
import app.core.ActivityStack;
import app.core.AppState;
import app.main.core.model.album.AlbumInfo;
import app.core.AlertHelper;
import app.countrycode.Country;
import app.crypto.AesRsaCrypto;
import app.crypto.LargeFileCrypto;
import app.geo.GeoPoint;
import app.model.net.AppPaths;
import k.a.a.h.push.PushProviderManager;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import k.a.a.h.crypto.AesKeyCipher;
import app.im.lib.core.session.SessionHelper;
import app.core.session.SessionState;
import app.net.task.UsageStats;
import app.profile.ProfileRecord;
import app.profile.ProfileRequests;
import app.profile.UserProfile;
import app.ui.adapters.DialPadAdapter;
import app.chat.emoticon.PhotoSaver;
import app.chat.secretary.ui.SecretaryReminder;
import app.ui.dialog2.CustomDialog;
import app.login.listeners.PasswordKeyClickListener;
import app.login.listeners.PasswordKeyLongClickListener;
import app.login.listeners.PasswordPageClickListener;
import app.login.listeners.PasswordSetupListener;
import app.login.listeners.PasswordSubmitClickListener;
import app.login.listeners.SetupPasswordCallback;
import app.login.listeners.SetupPasswordClickListener;
import app.login.listeners.SetupPasswordCompleteListener;
import app.login.listeners.SetupPasswordDateListener;
import app.login.listeners.SetupPasswordEmptyConnectionListener;
import app.login.listeners.SetupPasswordFinishCallback;
import app.login.listeners.SetupPasswordMessageHandler;
import app.login.listeners.SetupPasswordNotNowListener;
import app.login.listeners.SetupPasswordThread;
import app.login.listeners.SetupPasswordTransitionHelper;
import app.login.listeners.SuperPasswordReceiver;
import app.market.MarketPromotion;
import app.util.BitmapUtils;
import app.util.ClickGuard;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.PhoneCallUtil;
import app.util.PhotoPickerUtil;
import app.util.TelviVexUtils;
import app.util.SoftKeyboardUtil;
import app.util.ValueHolder;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ActivationCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.JucoreAdp.Types.DataStructs.RegisterCmd;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.others.CropPictureActivity;
import ws.cysano.im.ui.user.AddPortraitActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.NumberGridView;
import ws.cysano.sentry.R;

public class SetupPasswordActivity extends BaseActivity{

    /**
     * Static, so its value is shared by every instance of this screen. It first holds the camera
     * capture path or the picked image's real path, and after a crop result it is replaced by a
     * fresh path that saveFirstUser passes to savePhoto along with bytes.
     */
    public static String localTempImageFileName;
    public Country defaultCountry;
    /**
     * Set to true just before submitRegistration pings the server, and read by the listener
     * classes through isActivityFalg.
     */
    public boolean activityFalg;
    /**
     * Found in initView and hidden there; initData gives it an adapter wired to the key click and
     * long-click listeners.
     */
    public NumberGridView number_pad;
    public DialPadAdapter adapter;
    public CustomDialog cusDialog;
    public TextView recoverAccountDoneText;
    public LinearLayout recoverAccountTipLayout;
    public TextView setupLoginTip;
    public Bundle dataBundle;
    public TextView titleView;
    /**
     * The "result" extra from the portrait chooser (request code 2). The values "takePhoto",
     * "choosePhoto" and "deletePhoto" are compared against it.
     */
    public String pickResult;
    /**
     * The cropped avatar image exactly as returned in the crop result's "bitmap" extra. It stays
     * null until a crop succeeds, and the avatar page keeps Continue disabled while it is null.
     */
    public byte[] bytes;
    public Bitmap bm;
    public RelativeLayout mainLayout;
    public RelativeLayout myProfileLayout;
    public TextView myProfileTv1;
    public TextView myProfileTv2;
    public RelativeLayout myProfileMidLayout;
    public LinearLayout chooseGenderLayout;
    public LinearLayout chooseBirthdayLayout;
    public LinearLayout chooseHeadLayout;
    public Button doneBtn;
    public RelativeLayout manRl;
    public EditText passwordEditText;
    public RelativeLayout womanRl;
    public EditText passwordConfirmEditText;
    public RelativeLayout otherRl;
    public EditText nameEditText;
    public ImageView headImageView;
    /**
     * Set by checkPasswordInput to "digit" or "mix", and stored under loginPasswordTypeKey by
     * saveFirstUser.
     */
    public String passwordType;
    public Button continueBtn;
    public ImageView backBtn;
    public String lastActivityName;//name of the activity that started this one
    public String password;
    public String confirmPassword;
    public String userName;
    /**
     * Shown and made non-cancelable by submitRegistration. It is dismissed on the offline,
     * connect-failure and activation-failure paths and in onDestroy.
     */
    public LoadingDialog pd = null;
    public ProfileRecord profileRecord = null;
    public AppState kexinData = null;
    public Jucore jucore = null;
    public IClientInstance clientInstance = null;
    public UserProfile user = null;
    /**
     * Becomes true once activateDevice sends its command, and listeners read it through
     * isSentActivation.
     */
    public boolean sentActivation = false;
    /**
     * Counts connect failures for handleConnectFailure. Nothing in this class resets it, so every
     * failure after the third keeps showing the final error.
     */
    public int failedTimes = 0;
    /**
     * Checked in startNextActivity, together with the market period, to decide whether
     * MainActivity is started.
     */
    public boolean existingCustomer = false;
    public int profileStep = 0;//0 for password page, 1 for gender, 2 for birthday, 3 for target gender, 4 for avatar
    public int genderType = 0;//0 for no choice, 1 for man, 2 for woman, 3 for other
    /**
     * Holds month-day-year text built by setBirthday. While it is empty, the birthday page keeps
     * Continue disabled.
     */
    public String birthday = "";
    /**
     * Uses the same 1/2/3 coding as genderType and is set by selectGender only while profileStep
     * is 3. saveFirstUser stores it as a string.
     */
    public int myTargetGender = 0;
    public boolean flag = false;
    /**
     * onResume hands this handler to the client callback, so the handler receives server events
     * only between onResume and onPause.
     */
    public Handler handler = new SetupPasswordMessageHandler(this);
    /**
     * Registered in onCreate for the SET_SUPERPASSWORD_REWRITE action and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver headImgReceiver = new SuperPasswordReceiver(this);
    /**
     * All three listeners are created with this activity and call back into it through the static
     * accessors below.
     */
    public View.OnClickListener numberBtnListener = new PasswordKeyClickListener(this);
    public View.OnLongClickListener longClickListener = new PasswordKeyLongClickListener(this);
    public View.OnClickListener viewListener = new PasswordPageClickListener(this);

    // accessors used by the listener classes of the login package
    public static void callActivateDevice(SetupPasswordActivity activity, int confirmCode) {
        activity.activateDevice(confirmCode);
    }

    public static String getPassword(SetupPasswordActivity activity) {
        // Stays null until validateInput has read the password field.
        return activity.password;
    }

    public static String getConfirmPassword(SetupPasswordActivity activity) {
        return activity.confirmPassword;
    }

    public static EditText getPasswordEditText(SetupPasswordActivity activity) {
        return activity.passwordEditText;
    }

    public static EditText getPasswordConfirmEditText(SetupPasswordActivity activity) {
        return activity.passwordConfirmEditText;
    }

    public static void callValidateInput(SetupPasswordActivity activity) {
        activity.validateInput();
    }

    public static void callGoToPreviousStep(SetupPasswordActivity activity) {
        activity.goToPreviousStep();
    }

    public static void callGoToNextStep(SetupPasswordActivity activity) {
        activity.goToNextStep();
    }

    public static void callShowBirthday(SetupPasswordActivity activity) {
        activity.showBirthday();
    }

    public static Bundle getDataBundle(SetupPasswordActivity activity) {
        return activity.dataBundle;
    }

    public static void callChooseHeadPortrait(SetupPasswordActivity activity) {
        activity.chooseHeadPortrait();
    }

    public static AppState getKexinData(SetupPasswordActivity activity) {
        return activity.kexinData;
    }

    public static void callPingAndConnect(SetupPasswordActivity activity) {
        activity.pingAndConnect();
    }

    public static void callSubmitRegistration(SetupPasswordActivity activity) {
        activity.submitRegistration();
    }

    public static void callTakePhoto(SetupPasswordActivity activity) {
        activity.takePhoto();
    }

    public static void callShowRegistLayout(SetupPasswordActivity activity) {
        activity.showRegistLayout();
    }

    public static void callSetSuperPassword(SetupPasswordActivity activity) {
        activity.setSuperPassword();
    }

    public static boolean isActivityFalg(SetupPasswordActivity activity) {
        return activity.activityFalg;
    }

    public static String getLastActivityName(SetupPasswordActivity activity) {
        return activity.lastActivityName;
    }

    public static void callRegisterDevice(SetupPasswordActivity activity) {
        activity.registerDevice();
    }

    public static LoadingDialog getLoadingDialog(SetupPasswordActivity activity) {
        return activity.pd;
    }

    public static void callHandleConnectFailure(SetupPasswordActivity activity) {
        activity.handleConnectFailure();
    }

    public static void callStartNextActivity(SetupPasswordActivity activity) {
        activity.startNextActivity();
    }

    public static boolean isSentActivation(SetupPasswordActivity activity) {
        return activity.sentActivation;
    }

    public static void callSelectGender(SetupPasswordActivity activity, int type) {
        activity.selectGender(type);
    }

    public static void callRegisterUser(SetupPasswordActivity activity, String password, String confirmPassword) {
        // Takes the passwords as arguments rather than reading the fields, so a caller can
        // register with values other than the ones stored by validateInput.
        activity.registerUser(password, confirmPassword);
    }

    public static Bundle setDataBundle(SetupPasswordActivity activity, Bundle bundle) {
        // Returns the bundle it stores, so a listener can assign it and use it in one expression.
        activity.dataBundle = bundle;
        return bundle;
    }

    public static void callRequestStoragePermission(SetupPasswordActivity activity, String[] permission) {
        activity.requestStoragePermission(permission);
    }

    public static void callSetBirthday(SetupPasswordActivity activity, int year, int month, int day) {
        activity.setBirthday(year, month, day);
    }

    /**
     * Must run before initData, because initData sets the adapter on number_pad, which is looked
     * up here. It also relies on lastActivityName, which onCreate reads before calling this.
     */
    public final void initView() {
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        // Masks both password fields. Turning off long-click below also removes the text-selection
        // menu.
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

        passwordConfirmEditText = (EditText) findViewById(R.id.password_confirm_edit);
        passwordConfirmEditText.setTypeface(Typeface.DEFAULT);
        passwordConfirmEditText.setTransformationMethod(new PasswordTransformationMethod());
        nameEditText = (EditText) findViewById(R.id.password_name_edittext);

        // password copy and paste are not allowed
        passwordEditText.setLongClickable(false);
        passwordConfirmEditText.setLongClickable(false);

        continueBtn = (Button) findViewById(R.id.password_continue_btn);
        continueBtn.setOnClickListener(viewListener);
        backBtn = (ImageView) findViewById(R.id.password_back_btn);
        backBtn.setOnClickListener(viewListener);
        pd = new LoadingDialog(this);
        // When the account comes from activation, this screen has no back button. The block below
        // also shows the recover-account text and tip and hides the Continue button and login tip.
        if ("ActivateActivity".equals(lastActivityName)) {
            backBtn.setVisibility(View.GONE);
        }

        number_pad = (NumberGridView) findViewById(R.id.password_number_gridview);
        // The number pad starts hidden, and nothing in this class makes it visible again.
        number_pad.setVisibility(View.GONE);

        recoverAccountDoneText = (TextView) findViewById(R.id.password_recover_account_done_textview);
        recoverAccountDoneText.setOnClickListener(viewListener);

        recoverAccountTipLayout = (LinearLayout) findViewById(R.id.password_recover_account_tip_relativelayout);

        setupLoginTip = (TextView) findViewById(R.id.setup_login_tip_textview);
        if ("ActivateActivity".equals(lastActivityName)) {
            recoverAccountDoneText.setVisibility(View.VISIBLE);
            recoverAccountTipLayout.setVisibility(View.VISIBLE);
            continueBtn.setVisibility(View.GONE);
            setupLoginTip.setVisibility(View.GONE);
        }

        mainLayout = (RelativeLayout) findViewById(R.id.password_main_rl);
        myProfileLayout = (RelativeLayout) findViewById(R.id.password_myprofile_rl);
        myProfileTv1 = (TextView) findViewById(R.id.pwd_myprofile_content);
        myProfileTv2 = (TextView) findViewById(R.id.pwd_myprofile_content_sub);
        myProfileMidLayout = (RelativeLayout) findViewById(R.id.pwd_myprofile_mid_rl);
        chooseGenderLayout = (LinearLayout) findViewById(R.id.pwd_myprofile_choose_gender_ll);
        chooseBirthdayLayout = (LinearLayout) findViewById(R.id.pwd_myprofile_choose_birthday_ll);
        chooseBirthdayLayout.setOnClickListener(viewListener);
        chooseHeadLayout = (LinearLayout) findViewById(R.id.pwd_myprofile_choose_head_ll);
        chooseHeadLayout.setOnClickListener(viewListener);

        // doneBtn is the button on the profile pages that setContinueEnabled turns on and off.
        // continueBtn belongs to the password page.
        doneBtn = (Button) findViewById(R.id.pwd_profile_done_btn);
        doneBtn.setOnClickListener(viewListener);

        manRl = (RelativeLayout) findViewById(R.id.pwd_myprofile_choose_gender_man);
        manRl.setOnClickListener(viewListener);
        womanRl = (RelativeLayout) findViewById(R.id.pwd_myprofile_choose_gender_woman);
        womanRl.setOnClickListener(viewListener);
        otherRl = (RelativeLayout) findViewById(R.id.pwd_myprofile_choose_gender_other);
        otherRl.setOnClickListener(viewListener);

        titleView = (TextView) findViewById(R.id.setup_login_title);

        headImageView = (ImageView) findViewById(R.id.pwd_myprofile_head_iv);
    }

    /**
     * Reads the launch extra again, caches the client and the app state, and marks the app state
     * as refreshing until onDestroy clears the flag. The region lookup runs before the permission
     * check.
     */
    public final void initData() {
        lastActivityName = getIntent().getStringExtra("activity");
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        kexinData = AppState.getInstance(this);

        user = kexinData.getAccount();
        kexinData.isRefreshing = true;
        // The adapter receives the key listeners, so presses on the pad reach
        // PasswordKeyClickListener and PasswordKeyLongClickListener.
        adapter = new DialPadAdapter(this, numberBtnListener, longClickListener);
        number_pad.setAdapter(adapter);
        loadRegionInfo();
        checkStoragePermission();
    }

    /**
     * load region information setting
     */
    public final void loadRegionInfo() {
        // registerDevice parses this country's phoneCode, and onUserRegistered saves its domain
        // name and phone code, so both need it to be set.
        defaultCountry = PhoneCallUtil.detectDefaultCountry(this);
    }

    public final void startMyThread() {
        // Starts a new SetupPasswordThread on each call. registerUser calls this after logging in.
        SetupPasswordThread changeThread = new SetupPasswordThread(this);
        changeThread.start();
    }

    public final void registerHeadImgReceiver() {
        IntentFilter changePasswordIntentFilter = new IntentFilter("ws.cysano.im.model.constant.SET_SUPERPASSWORD_REWRITE");
        registerReceiver(headImgReceiver, changePasswordIntentFilter);
    }

    /**
     * Builds the local account record. The password goes through CryptoHelper.encryptPassword into
     * payload and through AccountLookup.hashPassword into label. Success needs both a true result
     * from AccountApi.register and a non-zero recordId. Only then are the user ID, password type,
     * encrypted main key, name, target gender and avatar saved. Otherwise it returns false and
     * writes nothing more.
     */
    public final boolean saveFirstUser(String password, String confirmPassword) {
        CryptoHelper cryptoHelper = new CryptoHelper();
        cryptoHelper.initKeys();
        byte[] salt = cryptoHelper.encryptPassword(password);
        String pwdHash = new AccountLookup().hashPassword(password);
        ProfileRecord record = new ProfileRecord();
        record.kind = 1;

        // The cast keeps only the low 32 bits of the long publicUserId, so onUserRegistered must
        // have set that ID before this runs.
        record.flags = (int) this.user.publicUserId;
        record.label = pwdHash;
        record.payload = salt;
        record.url = "main";
        boolean result = AccountApi.register(record, this);
        Logger.debug("SetupPasswordActivity", "result=======" + result);
        if (result && record.recordId != 0) {
            Logger.info("SetupPasswordActivity", "user.id=======" + record.recordId);
            // The new record ID becomes the current user ID, and registerUser's later steps work
            // on the current user.
            SettingPrefs.savePreference("currentUserId", record.recordId, this);
            SettingPrefs.savePreference(SettingPrefs.loginPasswordTypeKey, passwordType, this);
            // The key store lookup uses the recordId that AccountApi.register filled in, so this
            // block has to come after registration.
            cryptoHelper.setUserId(record.recordId);
            // The main key kept under the super password (this password at sign-up): a forgotten main password is reset with it.
            AccountApi.saveEncryptedMainKey(this, new AesKeyCipher().encryptToBase64(clientInstance.MD5Digest(clientInstance.MD5Digest(password)),
                    CryptoHelper.keyStore.get(String.valueOf(record.recordId))));
            // userName was trimmed in validateInput. The avatar saved below uses the cropped bytes
            // and localTempImageFileName, which may be null and empty if the avatar step was
            // skipped.
            this.user.fullName = userName;
            this.user.insertIfNew(this);
            ProfileRequests.saveTargetGender(String.valueOf(myTargetGender), this);
            this.user.savePhoto(bytes, localTempImageFileName, this);
            kexinData.deviceName = password;
            // Resets the AesRsaCrypto store after the account data above has been written.
            new AesRsaCrypto().resetStore(this);
            return result;
        }
        return false;
    }

    /**
     * Switches doneBtn between a blue clickable state and a gray non-clickable one. Every profile
     * page calls this to gate moving to the next step.
     */
    public final void setContinueEnabled(boolean on) {
        if (true == on) {
            doneBtn.setBackgroundResource(R.drawable.cysano_btn_blue);
            doneBtn.setClickable(true);
        } else {
            doneBtn.setBackgroundResource(R.drawable.cysano_btn_gray);
            doneBtn.setClickable(false);
        }
    }

    /**
     * The step decides which value the choice updates: step 1 sets the user's own gender, step 3
     * sets the target gender, and any other step only changes the highlight. Calling it with 0
     * highlights nothing, but on steps 1 and 3 it still enables Continue, so showGenderLayout and
     * showTargetGenderLayout correct the button afterwards.
     */
    public final void selectGender(int type) {
        if (1 == profileStep) {
            genderType = type;
            user.gender = String.valueOf(genderType);
            setContinueEnabled(true);
        } else if (3 == profileStep) {
            myTargetGender = type;
            setContinueEnabled(true);
        }
        // Clearing all three backgrounds first means at most one option is highlighted at a time.
        manRl.setBackgroundResource(0);
        womanRl.setBackgroundResource(0);
        otherRl.setBackgroundResource(0);
        if (1 == type) {
            manRl.setBackgroundResource(R.drawable.choosed_gender_bg);
        } else if (2 == type) {
            womanRl.setBackgroundResource(R.drawable.choosed_gender_bg);
        } else if (3 == type) {
            otherRl.setBackgroundResource(R.drawable.choosed_gender_bg);
        }
    }

    /**
     * The picker opens on today's date. The dialog theme is passed as the number 3, and
     * SetupPasswordDateListener receives the date that is picked.
     */
    public final void showBirthday() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, 3, new SetupPasswordDateListener(this), year, month, day).show();
    }

    /**
     * Writes each part into its own text view and enables Continue. The text is stored with the
     * values exactly as they arrive, month first; for example, (1990, 2, 5) gives "2-5-1990" in
     * both birthday and user.birthday.
     */
    public final void setBirthday(int year, int month, int day) {
        TextView yearTv = (TextView) findViewById(R.id.myprofile_birthday_year_tv);
        yearTv.setText(String.valueOf(year));
        TextView monthTv = (TextView) findViewById(R.id.myprofile_birthday_month_tv);
        monthTv.setText(String.valueOf(month));
        TextView dayTv = (TextView) findViewById(R.id.myprofile_birthday_day_tv);
        dayTv.setText(String.valueOf(day));
        setContinueEnabled(true);
        birthday = (month + "-" + day + "-" +year);
        user.birthday = birthday;
    }

    /**
     * Step 1 calls this each time it is reached, but the dialog appears at most once per install.
     * The flag is saved before the dialog shows, so a dismissed dialog still counts as shown.
     */
    public void showCompleteDialog() {

        boolean isShowed = SettingDatabase
                .getBooleanSetting("myProfileJumpAlertShowInRegister", this);
        if (!isShowed) {
            SettingDatabase
                    .saveSetting(
                            "myProfileJumpAlertShowInRegister",
                            true, this);
            AnalyticsTracker.logSimpleEvent("register", "register_alert_dialog_show");
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setTitle(R.string.key_complete_info_title);
            customDialog.showMessageResource(R.string.key_complete_info_content);
            customDialog.setNegativeButton(R.string.key_not_for_now, new SetupPasswordNotNowListener(this));
            customDialog.setPositiveButton(R.string.key_complete, new SetupPasswordCompleteListener(this));
            customDialog.show();
        }

    }

    /**
     * Returns to the password page (step 0). The null checks let this run safely before initView.
     */
    public final void showRegistLayout() {
        if (this.mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);
            this.titleView.setText(R.string.password_set);
        }
        if (this.myProfileLayout != null) {
            myProfileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches from the password page to the profile container and changes the title only when the
     * container is actually hidden. This makes repeated calls from each step harmless.
     */
    public final void showProfileLayout() {
        if (this.mainLayout != null && mainLayout.getVisibility() == View.VISIBLE) {
            mainLayout.setVisibility(View.GONE);
        }
        if (this.myProfileLayout != null && myProfileLayout.getVisibility() == View.GONE) {
            myProfileLayout.setVisibility(View.VISIBLE);
            this.titleView.setText(R.string.pwd_myprofile_title);
        }
    }

    /**
     * Reuses the gender chooser for the user's own gender. It restores the highlight for a choice
     * already made, then sets the Continue state from genderType, overriding what selectGender
     * just did. For example, with genderType 0 on step 1, selectGender enables Continue and this
     * method then disables it again.
     */
    public final void showGenderLayout() {
        if (this.myProfileTv1 != null) {
            myProfileTv1.setText(R.string.pwd_myprofile_1_content);
        }
        if (this.myProfileTv2 != null) {
            myProfileTv2.setText(R.string.pwd_myprofile_1_content_sub);
        }
        chooseGenderLayout.setVisibility(View.VISIBLE);
        chooseBirthdayLayout.setVisibility(View.GONE);
        chooseHeadLayout.setVisibility(View.GONE);
        selectGender(genderType);
        if (genderType != 0) {
            this.setContinueEnabled(true);
        }else {
            this.setContinueEnabled(false);
        }
    }

    public final void showBirthdayLayout() {
        if (this.myProfileTv1 != null) {
            // The display name entered on the password page fills a placeholder in the heading.
            myProfileTv1.setText(getString(R.string.pwd_myprofile_2_content, userName));
        }
        if (this.myProfileTv2 != null) {
            myProfileTv2.setText(R.string.pwd_myprofile_2_content_sub);
        }
        chooseGenderLayout.setVisibility(View.GONE);
        chooseBirthdayLayout.setVisibility(View.VISIBLE);
        chooseHeadLayout.setVisibility(View.GONE);
        // Continue is enabled only once a birthday has been picked, so returning to this page
        // keeps an earlier choice valid.
        if(!DateTextUtil.isEmpty(birthday)){
            setContinueEnabled(true);
        }else {
            setContinueEnabled(false);
        }
    }

    /**
     * Reuses the same gender chooser as step 1 but reads and writes myTargetGender. As on the
     * gender page, the closing if/else overrides the Continue state that selectGender sets.
     */
    public final void showTargetGenderLayout() {
        if (this.myProfileTv1 != null) {
            myProfileTv1.setText(getString(R.string.pwd_myprofile_3_content, userName));
        }
        if (this.myProfileTv2 != null) {
            myProfileTv2.setText(R.string.pwd_myprofile_3_content_sub);
        }
        chooseGenderLayout.setVisibility(View.VISIBLE);
        chooseBirthdayLayout.setVisibility(View.GONE);
        chooseHeadLayout.setVisibility(View.GONE);
        selectGender(myTargetGender);
        if (myTargetGender != 0) {
            this.setContinueEnabled(true);
        }else {
            this.setContinueEnabled(false);
        }
    }

    public final void showHeadPortraitLayout() {
        if (this.myProfileTv1 != null) {
            myProfileTv1.setText(R.string.pwd_myprofile_4_content);
        }
        if (this.myProfileTv2 != null) {
            myProfileTv2.setText(R.string.pwd_myprofile_4_content_sub);
        }
        chooseGenderLayout.setVisibility(View.GONE);
        chooseBirthdayLayout.setVisibility(View.GONE);
        chooseHeadLayout.setVisibility(View.VISIBLE);

        // Both a non-empty image path and decoded crop bytes are needed; a path from an unfinished
        // pick alone does not enable Continue.
        if(!DateTextUtil.isEmpty(localTempImageFileName) && bytes != null){
            this.setContinueEnabled(true);
        }else {
            this.setContinueEnabled(false);
        }
    }

    /**
     * Asks for camera and storage-read permissions first. If requestPermission returns false the
     * method stops, and SetupPasswordFinishCallback is the callback given for the permission
     * result. The capture goes to a new path and returns under request code 4.
     */
    public final void takePhoto() {
        String permissions[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean isGranted = this.requestPermission("MyProfileEditActivityTakePhoto", "camera", true, permissions, new SetupPasswordFinishCallback(this));
        if (!isGranted) {
            return;
        }
        localTempImageFileName = PhotoPickerUtil.newZipFilePath();
        try {
            PhotoPickerUtil.takePhoto(this, localTempImageFileName, 4);
        } catch (ActivityNotFoundException e) {
            // With no camera app available, the error is only printed and no result arrives.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and each request code is one stage of the avatar
        // flow: 2 (chooser), then 4 (camera) or 5 (album), then 6 (crop).
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 2:
                    // The chooser started by chooseHeadPortrait returns its choice as a string.
                    // The value "deletePhoto" leads to no action here.
                    pickResult = data.getStringExtra("result");
                    if ("takePhoto".equals(pickResult)) {
                        takePhoto();
                    } else if ("choosePhoto".equals(pickResult)) {
                        PhotoPickerUtil.pickPhotoFromAlbum(this, 5);
                    } else if ("deletePhoto".equals(pickResult)) {

                    }
                    break;
                case 5:
                    // The picked content URI is turned into a file path, which is handed to the
                    // crop screen under "headPath"; the crop then returns under code 6.
                    if (data != null && data.getData() != null) {
                        localTempImageFileName = PhotoPickerUtil.getRealPath(this, data.getData());
                        Intent intent = new Intent(this,
                                CropPictureActivity.class);
                        intent.putExtra("headPath", localTempImageFileName);
                        intent.putExtra("come", "SetupPasswordActivity");
                        startActivityForResult(intent, 6);
                    }
                    break;
                case 4:
                    Intent cropIntent = new Intent(this, CropPictureActivity.class);
                    cropIntent.putExtra("headPath", localTempImageFileName);
                    cropIntent.putExtra("come", "SetupPasswordActivity");
                    // The camera photo is saved to the device album before the crop screen opens.
                    // Both use the path set in takePhoto.
                    PhotoSaver.saveToAlbum(this, localTempImageFileName);
                    startActivityForResult(cropIntent, 6);
                    break;
                case 6:
                    // A fresh path replaces the source path here, so savePhoto later gets a new
                    // name rather than the camera or album file.
                    localTempImageFileName = PhotoPickerUtil.newZipFilePath();
                    bytes = data.getByteArrayExtra("bitmap");
                    if (bytes != null) {
                        try {
                            bm = BitmapFactory.decodeByteArray(bytes, 0,
                                    bytes.length);

                            if (bm != null) {
                                // The decoded bitmap is shown with a corner radius of 2000, which
                                // rounds the image. Continue is enabled only when the crop result
                                // arrives on the avatar page.
                                headImageView.setImageBitmap(BitmapUtils.toRoundedCorners(bm, 2000));
                                if(4 == profileStep){
                                    this.setContinueEnabled(true);
                                }
                            }
                        } catch (Throwable e) {
                            // Decoding errors of any kind are logged. The avatar stays unchanged,
                            // and bytes keeps the value just read.
                            Logger.logThrowable(e);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key moves one step back instead of closing the screen. The screen finishes only
        // when the step drops below 0, for example on the password page, where 0 becomes -1.
        goToPreviousStep();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Read before setContentView and initView, because initView hides or shows controls based
        // on the launching screen.
        lastActivityName = getIntent().getStringExtra("activity");
        Logger.info("lastActivityName", "lastActivityName========" + lastActivityName);
        setContentView(R.layout.setup_login_password);
        initView();
        initData();
        // The receiver is registered only after the views and data exist, and onDestroy
        // unregisters it.
        registerHeadImgReceiver();
        AnalyticsTracker.logSimpleEvent("register", "screen_register_view");
    }

    @Override
    public void onDestroy() {
        // Clears the flag set in initData and closes any loading dialog, so it does not outlive
        // the window.
        kexinData.isRefreshing = false;
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
        unregisterReceiver(headImgReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so the client callback and its handler are registered only while
        // this screen is in the foreground.
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new callback wrapping this screen's handler is built and registered on every resume,
        // replacing the one removed in onPause.
        MyClientInstCallback icb = new MyClientInstCallback(this);
        icb.registHandler(handler);
        jucore.registInstCallback(icb);
    }

    /**
     * Increments first and then shows the page for the new step. Steps 1 to 4 are the profile
     * pages, each logging the press of the previous page's done button, and any value above 4
     * starts registration. For example, pressing done on the avatar page moves profileStep from 4
     * to 5 and calls submitRegistration.
     */
    public final void goToNextStep() {
        profileStep ++;
        if(1 == profileStep){
            showProfileLayout();
            showGenderLayout();
            // Step 1 is the first profile page, so it also offers the one-time complete-profile
            // dialog.
            showCompleteDialog();
        }else if(2 == profileStep){
            AnalyticsTracker.logSimpleEvent("register", "register_click_my_gender_done");
            showProfileLayout();
            showBirthdayLayout();
        }else if(3 == profileStep){
            AnalyticsTracker.logSimpleEvent("register", "register_click_birthday_done");
            showProfileLayout();
            showTargetGenderLayout();
        }else if(4 == profileStep){
            AnalyticsTracker.logSimpleEvent("register", "register_click_target_gender_done");
            showProfileLayout();
            showHeadPortraitLayout();
        }else{
            AnalyticsTracker.logSimpleEvent("register", "register_click_my_headimg_done");
            submitRegistration();
        }
    }

    /**
     * Decrements and shows the page for the new step. Going back from step 1 reaches 0, the
     * password page, and going back from 0 reaches -1, which hides the keyboard and finishes the
     * screen.
     */
    public final void goToPreviousStep() {
        profileStep --;
        if(1 == profileStep){
            showProfileLayout();
            showGenderLayout();
        }else if(2 == profileStep){
            showProfileLayout();
            showBirthdayLayout();
        }else if(3 == profileStep){
            showProfileLayout();
            showTargetGenderLayout();
        }else if(4 == profileStep){
            showProfileLayout();
            showHeadPortraitLayout();
        }else if(profileStep == 0){
            showRegistLayout();
        }else{
            GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_Back", null, 0L);
            SoftKeyboardUtil.hideSoftKeyboard(this);
            finish();
        }
    }

    /**
     * Opens the portrait chooser under request code 2, which onActivityResult handles, and applies
     * a zoom transition when the SDK level is above 4.
     */
    public final void chooseHeadPortrait() {
        Intent intent = new Intent(this, AddPortraitActivity.class);
        startActivityForResult(intent, 2);
        if (Build.VERSION.SDK_INT > 4) {
            SetupPasswordTransitionHelper transitionHelper = new SetupPasswordTransitionHelper(this);
            transitionHelper.overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
        }
    }

    /**
     * The loading dialog is shown and made non-cancelable before any network step, so input is
     * blocked until a reply or failure path dismisses it. The request depends on the launching
     * screen's name. Any other value, including null, takes neither branch after the dialog is
     * shown.
     */
    public final void submitRegistration() {
        pd.show();
        pd.setCancelable(false);
        if (lastActivityName != null && (lastActivityName.equals("WelcomeActivity") || lastActivityName.equals("SetupActivity"))) {
            if (FileUtils.isNetworkAvailable(this)) {
                // When the session state is 0, the server is pinged and connected first. Otherwise
                // the device is registered directly.
                if (isSessionReady()) {
                    activityFalg = true;
                    GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_Ping", null, 0L);
                    pingServer();
                } else {
                    registerDevice();
                    GaReporter.logEventIfNotNull(this, "bind email", "输入账号密码完成后，点击继续按钮事件", null, 0L);
                }

            } else {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_Network_Poor", null, 0L);
                FileUtils.showNetworkError(this);
            }

        } else if (lastActivityName != null && lastActivityName.equals("ActivateActivity")) {
            // Coming from activation, a ready session also pings first; otherwise the super
            // password is sent instead of registering the device.
            GaReporter.logInstallOnce(this, "activation_phoneno_ga", "Activation", "input_user_info_&phoneno_activated", null);
            if (FileUtils.isNetworkAvailable(this)) {
                if (isSessionReady()) {
                    activityFalg = true;
                    pingServer();
                } else {
                    setSuperPassword();
                }
            } else {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                FileUtils.showNetworkError(this);
            }
        }

    }

    /**
     * Repeat taps within 2000 ms are ignored. The name is trimmed and must not be empty, and it is
     * checked before the passwords. Passwords are not trimmed. Valid input opens confirm dialog 2,
     * whose OK button is handled by SetupPasswordClickListener; invalid passwords only log an
     * event, because checkPasswordInput has already told the user.
     */
    public final void validateInput() {
        if (ClickGuard.isFastClick(2000L)) {
            return;
        }
        password = passwordEditText.getText().toString();
        confirmPassword = passwordConfirmEditText.getText().toString();
        userName = nameEditText.getText().toString().trim();
        if (DateTextUtil.isEmpty(userName)) {
            GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_NameEmptyError", null, 0L);
            showErrorDialog(11);
            return;
        }

        boolean flag = checkPasswordInput(password, confirmPassword);
        if (flag) {
            showErrorDialog(2);
        }
        else {
            GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_InputPasswordError", null, 0L);
        }
    }

    /**
     * Returns true only for two equal passwords that both pass the length check, and records
     * passwordType as a side effect. Both empty shows a toast. If only one is empty, the two
     * differ and dialog 9 appears. For example, "123456" typed twice becomes "digit" and "abc123"
     * becomes "mix", provided isLengthValid accepts them.
     */
    public final boolean checkPasswordInput(String password, String confirmPassword) {
        if (DateTextUtil.isEmpty(password) && DateTextUtil.isEmpty(confirmPassword)) {
            Toast.makeText(this, R.string.password_acitivity_password_notnull, Toast.LENGTH_SHORT).show();
            return false;
        } else {

            if (!password.equals(confirmPassword)) {
                showErrorDialog(9);
                return false;
            } else {

                // The two strings are equal at this point, so both checks give the same answer.
                boolean validPassword = DateTextUtil.isLengthValid(password);
                boolean validConfirmPass = DateTextUtil.isLengthValid(confirmPassword);

                if (validPassword && validConfirmPass) {
                    if (TelviVexUtils.isAllDigits(password)) {
                        passwordType = "digit";
                    } else {
                        passwordType = "mix";
                    }
                    return true;
                } else {
                    showErrorDialog(7);
                    return false;
                }

            }
        }
    }

    /**
     * Runs once the server has assigned IDs. If saveFirstUser fails, only a failure event and a
     * log are written. On success it sets up the local profile, default albums, directories, chat
     * settings, preferences and lock-screen data, then logs in and starts the session.
     */
    public final void registerUser(String password, String confirmPassword) {
        boolean result;
        // The country is set before saveFirstUser, whose insertIfNew stores this user.
        user.setCountry(defaultCountry);
        result = saveFirstUser(password, confirmPassword);
        if (result) {
            saveUserProfile();
            // The albums and both directory trees are keyed by the current user ID, which
            // saveFirstUser has just saved.
            createDefaultAlbums(AppState.getInstance().getUserId());
            createUserDirs(AppState.getInstance().getUserId());
            createTempDirs(AppState.getInstance().getUserId());
            ChatSettingDao.insertDefaultSetting(this, AppState.getInstance().getUserId());

            MarketPromotion.resetMarketState(this);

            SettingPrefs.savePreference("directLogin", false, this);

            SettingPrefs.savePreference("enterValut", false, this);
            SettingPrefs.savePreference("audioNumber", 0, this);
            SettingPrefs.savePreference("RegistTime", DateFormats.formatDate(new Date(System.currentTimeMillis())), this);
            SettingPrefs.savePreference("showTip", false, this);
            LockScreenTable.deleteAllLockScreenData(this);
            LockScreenTable.insertDefaultImages(this);
            LargeFileCrypto.ensureRootDir();

            LoginCmd loginInfo = new LoginCmd();
            // Logs in with presence value 2 and an empty presence message, marks the user hidden
            // and passes a session token of 0.
            loginInfo.enum_PRESENCE = 2;
            loginInfo.presenceMessage = "";

            user.hidden = true;
            long sessionToken = 0;

            clientInstance.Login(sessionToken, 0, loginInfo);
            GaReporter.logEventIfNotNull(this, "Login", "Login", null, 0L);
            GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_Login", null, 0L);
            if (!DateTextUtil.isEmpty(user.phone)) {
                // The current user ID is saved for contact upload only when the user has a phone
                // number.
                SettingPrefs.savePreference("uploadContactsUserId", kexinData.getUserId(), this);
            }

            startMyThread();
            // The worker thread is started before the session opens with the plain password, and
            // app data is initialized last.
            SessionState.startSession(password, clientInstance);
            FileUtils.initAppData(this);
        } else {
            GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_SaveFirstUser_Fail", null, 0L);
            Logger.debug("SetupPasswordActivity", "saveUser fail");
        }
    }

    /**
     * Expects the server's IDs in "userID" and "publicUserID". If either is zero or negative,
     * nothing changes and the user stays on this screen. Otherwise it fills in the user, saves the
     * country code, and continues with the passwords kept by validateInput.
     */
    public void onUserRegistered(Bundle data) {
        long userId = data.getLong("userID");
        long publicUserId = data.getLong("publicUserID");
        if (userId <= 0 || publicUserId <= 0) {
            // failed to register on server, stay here
        } else {
            // accountId takes the public ID, and Jucore.myUserId takes the private one.
            user.publicUserId = publicUserId;
            user.accountId = publicUserId;
            user.userId = userId;
            Jucore.myUserId = user.userId;
            //save the free country code
            SettingPrefs.savePreference("domainName", "" + defaultCountry.domainName,
                    this);
            // The domain name and phone code are written both to SettingPrefs and to
            // SettingDatabase. The "" prefix turns each value into a string.
            SettingPrefs.savePreference("phoneCode", "" + defaultCountry.phoneCode,
                    this);

            SettingDatabase.saveSetting("domainName", "" + defaultCountry.domainName,
                    this);
            SettingDatabase.saveSetting("phoneCode", "" + defaultCountry.phoneCode,
                    this);

            // Uses the password and confirmPassword fields, so validateInput must have run before
            // the server replied.
            registerUser(password, confirmPassword);
        }
    }

    /**
     * The path used when coming from activation without a ready session. It sends the entered
     * password through SessionHelper with the current client and Jucore.
     */
    public final void setSuperPassword() {
        SessionHelper.sendSuperPassword(clientInstance, jucore, password, this);
        GaReporter.logEventIfNotNull(this, "bind email", "注册设置超级密码接口请求", null, 0L);
        GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_SetSuperPassword", null, 0L);
    }

    public final void registerDevice() {
        AesRsaCrypto myRsaTool = new AesRsaCrypto();
        // Drops the stored key at index 1024 and then reads this device's public key to send with
        // the command.
        myRsaTool.deleteKeyByIndex(1024, this);
        String publicKey = myRsaTool.getMyPublicKeyString();
        IClientInstanceBase clientInst = jucore.getClientInstance();
        RegisterCmd registerCmd = new RegisterCmd();
        // Integer.parseInt throws NumberFormatException if the detected country's phoneCode is not
        // a plain integer.
        registerCmd.countryCode = Integer.parseInt(defaultCountry.phoneCode);
        registerCmd.areaCode = 0;
        registerCmd.deviceOSVer = Build.VERSION.SDK;
        registerCmd.deviceName = Build.DISPLAY;
        GaReporter.logInstallOnce(this, "activation_deviceid_ga", "Activation", "input_user_info_&deviceid_activating",
                null);
        // The device model is tagged "Pad_" or "Phone_" depending on FileUtils.isPad, followed by
        // Build.MODEL.
        if (FileUtils.isPad(this)) {
            registerCmd.deviceModel = "Pad_" + Build.MODEL;
        } else {
            registerCmd.deviceModel = "Phone_" + Build.MODEL;
        }

        String holderValue = ValueHolder.value;
        registerCmd.osType = 2;
        registerCmd.wholephoneNum = null;
        registerCmd.reaskActiveCode = 0;
        registerCmd.enum_activecode_through = 0;
        registerCmd.enum_activecode_language = 0;
        registerCmd.publicKey = publicKey;
        // Each command gets the next cookie and tag from CmdCookieAndTag, which lets the reply be
        // matched to this request.
        clientInst.RegisterDevice(CmdCookieAndTag.getIncCmdCookie(),
                CmdCookieAndTag.getIncCmdTag(), registerCmd);
        GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_Register_Device", null, 0L);
        AnalyticsTracker.logSimpleEvent("register", "new_user_register_continue");
    }

    /**
     * Sets the app state to 3 while it waits for the ping, which uses a 12 * 1000 timeout. Error
     * code 0 sets the state to 1 and connects to the best server and port from the reply. Codes -1
     * and -2 go to handleConnectFailure. Any other code does nothing further here.
     */
    public final void pingServer() {
        AppState.getInstance().state = 3;
        PingRespond resp = clientInstance.Ping(12 * 1000);

        int ret = resp.errorCode;
        if (ret == 0) {
            GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_Ping_Success", null, 0L);
            AppState.getInstance().state = 1;
            clientInstance.Connect(resp.bestServerPing, resp.nPort);
        } else if (ret == -1 || ret == -2) {
            GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_Ping_Fail", String.valueOf(resp.errorCode), 0L);
            handleConnectFailure();
        }
    }

    /**
     * Closes the loading dialog. The country warning (dialog 13) appears only for error -1 while a
     * VPN is active; other codes are just logged.
     */
    public void onActivateFailed(int errorCode) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (-1 == errorCode && NetworkUtils.isVpnActive()) {
            showErrorDialog(13);
        }
        Logger.info("SetupPasswordActivity", "doActivateFailed");
    }

    /**
     * Inserts two albums for the user, "Default Album" of type 1 and "Default Video Album" of type
     * 4, both with status 1, and ensures the crypto directories after each one.
     */
    public void createDefaultAlbums(int userId) {
        AlbumInfo album = new AlbumInfo();
        album.name = "Default Album";
        album.type = 1;
        album.userId = userId;
        album.status = 1;
        AlbumManager.insertAlbum(album, this);
        LargeFileCrypto.ensureDirs();
        AlbumInfo videoAlbum = new AlbumInfo();
        videoAlbum.name = "Default Video Album";
        videoAlbum.type = 4;
        videoAlbum.userId = userId;
        videoAlbum.status = 1;
        AlbumManager.insertAlbum(videoAlbum, this);
        LargeFileCrypto.ensureDataDirs();
    }

    /**
     * Deletes the whole documents root, not just this user's folder, and then rebuilds the user's
     * folders under it. For example, userId 7 gives root/7/My Document and root/7/temp.
     */
    public void createUserDirs(int userId) {
        String root = AppPaths.documentsPath;
        if (new File(root).exists()) {
            FileUtils.deleteDir(new File(root));
        }
        new File(root + "/" + String.valueOf(userId) + "/My Document").mkdirs();
        File file = new File(root + "/" + String.valueOf(userId) + "/temp");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void createTempDirs(int userId) {
        String root = AppPaths.cachePath;
        File file = new File(root);
        // An existing cache root is deleted. When the root is missing it is created instead.
        if (file.exists()) {
            FileUtils.deleteDir(new File(root));
        } else {
            file.mkdirs();
        }
        // mkdirs also creates any missing parents, so root/userId/temp exists afterwards in either
        // case.
        File tempDir = new File(root + "/" + String.valueOf(userId) + "/temp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

    /**
     * handle HandleConnect failed event
     */
    public final void handleConnectFailure() {
        // Once the screen is finishing, no dialog is shown and the counter is left unchanged.
        if (isFinishing()) {
            return;
        }
        // does not need wait after handleConnectFailure callback
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // The first and second failures show dialog 5, whose OK button goes to
        // PasswordSubmitClickListener. From the third failure on (failedTimes 3, then 4, and so
        // on), the state is set to 4 and dialog 6 appears.
        failedTimes++;
        // If continuous three times failure, display error message, wait for
        // users to click continue button
        if (failedTimes > 2) {
            AppState.getInstance().state = 4;
            showErrorDialog(6);
        } else {
            showErrorDialog(5);
        }
    }

    /**
     * Keeps at most one dialog open: the previous one is dismissed before the finishing check, so
     * even a finishing screen closes it. An unknown code builds a dialog but never shows it.
     */
    public void showErrorDialog(int iWhich) {
        if (cusDialog != null && cusDialog.isShowing()) {
            cusDialog.dismiss();
        }
        if (this.isFinishing()) {
            return;
        }
        cusDialog = new CustomDialog(this);
        switch (iWhich) {
            case 2:
                // The confirm message shows the typed password, trimmed, so the user can check it
                // before continuing.
                String passwordStr = passwordEditText.getText().toString().trim();
                cusDialog.setTitle(R.string.setup_password_confirm_title);
                cusDialog.showMessage(getString(R.string.setup_password_confirm_message, passwordStr));
                cusDialog.setNegativeButton(R.string.cancel, null);
                cusDialog.setPositiveButton(R.string.ok, new SetupPasswordClickListener(this));
                cusDialog.show();
                break;
            case 4:
                cusDialog.setTitle(R.string.net_error_title);
                cusDialog.showMessageResource(R.string.net_error);
                cusDialog.showSingleButton(R.string.ok, null);
                cusDialog.show();
                break;
            case 5:
                cusDialog.setTitle(R.string.net_error_title2);
                cusDialog.showMessageResource(R.string.net_error2);
                cusDialog.showSingleButton(R.string.ok, new PasswordSubmitClickListener(this));
                cusDialog.show();
                break;
            case 6:
                cusDialog.setTitle(R.string.net_error_title2);
                cusDialog.showMessageResource(R.string.net_error3);
                cusDialog.setNegativeButton(R.string.ok, null);
                // Neither button of dialog 6 has a listener attached here.
                cusDialog.setPositiveButton(R.string.report, null);
                cusDialog.show();
                break;
            case 7:
                cusDialog.setTitle(R.string.warning);
                cusDialog.showMessageResource(R.string.password_acitivity_password_error_tip);
                cusDialog.showSingleButton(R.string.ok, null);
                cusDialog.show();
                break;
            case 8:
                cusDialog.setTitle(R.string.info);
                cusDialog.showMessageResource(R.string.password_lenght_error_content1);
                cusDialog.showSingleButton(R.string.ok, null);
                cusDialog.show();
                break;
            case 9:
                cusDialog.setTitle(R.string.warning);
                cusDialog.showMessageResource(R.string.password_not_match);
                cusDialog.showSingleButton(R.string.ok, null);
                cusDialog.show();
                break;
            case 10:
                cusDialog.setTitle(R.string.timeout_title);
                cusDialog.showMessageResource(R.string.timeout_content);
                cusDialog.showSingleButton(R.string.ok, null);
                cusDialog.show();
                break;
            case 11:
                cusDialog.setTitle(R.string.warning);
                cusDialog.showMessageResource(R.string.password_name_error);
                cusDialog.showSingleButton(R.string.ok, null);
                cusDialog.show();
                break;
            case 13:
                cusDialog = new CustomDialog(this);

                cusDialog.setTitle(R.string.warning);
                cusDialog.showMessageResource(R.string.activation_warning_country_blacklist);
                cusDialog.showSingleButton(R.string.ok, null);
                cusDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the confirm code along with the push provider and token, and marks the activation as
     * sent. AppState.isLoaded is set only when a push token is present.
     */
    public final void activateDevice(int activeCode) {
        ActivationCmd activationCmd = new ActivationCmd();
        activationCmd.confirmCode = activeCode;
        activationCmd.enum_pushProvider = PushProviderManager.pushProvider;
        activationCmd.pushMsgToken = PushProviderManager.getPushToken();
        sentActivation = true;
        if (!DateTextUtil.isEmpty(activationCmd.pushMsgToken)) {
            AppState.isLoaded = true;
        }
        clientInstance.ActivationDevice(CmdCookieAndTag.getIncCmdCookie(),
                CmdCookieAndTag.getIncCmdTag(), activationCmd);
        GaReporter.logEventIfNotNull(this, "Register", "Register_SetupPassword_ActivationDevice", null, 0L);
    }

    /**
     * True only when the app state is 0. pingServer and pingAndConnect set it to 3 and then 1, and
     * the third connect failure sets it to 4.
     */
    public final boolean isSessionReady() {
        return (kexinData.state == 0);
    }

    /**
     * check Storage Permission
     */
    public final void checkStoragePermission() {
        final String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The "isFirstLogin" preference defaults to true and is cleared immediately, so the direct
        // system request runs only on the first visit. Later visits go through checkPermissions
        // with SetupPasswordCallback.
        boolean firstPermission = SettingPrefs.getBooleanDefaultTrue(
                "isFirstLogin", this);
        if (firstPermission) {
            SettingPrefs.savePreference("isFirstLogin", false,
                    this);
            boolean isShowSysReqSPermissionView = requestPermission(SetupPasswordActivity.class.getSimpleName(), "loading", true, permission,
                    new PasswordSetupListener(this, permission));
            // The event is logged when requestPermission returns false.
            if (!isShowSysReqSPermissionView) {
                GaReporter.logEventIfNotNull(this, "permission", "permission_show_sys_first_permission_in_setuppasswordview", null, 0L);
            }
        } else {
            checkPermissions(permission, new SetupPasswordCallback(this, permission));
        }
    }

    /**
     * Logs that the allow button was pressed, then requests the given permissions with
     * SetupPasswordEmptyConnectionListener as the callback.
     */
    public final void requestStoragePermission(String[] permission) {
        GaReporter.logEventIfNotNull(this, "permission", "permission_click_allow_access_in_guide_permission_setuppasswordview", null, 0L);
        requestPermission(SetupPasswordActivity.class.getSimpleName(), "loading", true, permission, new SetupPasswordEmptyConnectionListener(this));
    }

    /**
     * Marks the app ready and bootstrapped and clears alerts. It then opens MainActivity flagged
     * as a new customer, unless the market period is active and this is an existing customer. All
     * activities on the stack are finished either way.
     */
    public final void startNextActivity() {
        SecretaryReminder.sendFirstRunTips(this);
        GaReporter.reportGaOnce(this, "Active");
        GaReporter.logInstallOnce(this, "AllMarkets_Activate_ga", "Activation",
                "success_acivate_start_main_activity", null);
        SoftKeyboardUtil.hideSoftKeyboard(this);
        kexinData.isReady = true;
        AppState.isBootstrapped = true;
        AlertHelper.clearAlerts();
        Logger.info("SetupPasswordActivity", "startNextActivity()");
        if (!MarketPromotion.isMarketPeriod() || !existingCustomer) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("newCustomer", true);
            startActivity(intent);
        }

        ActivityStack.getInstance().finishAll();

    }

    /**
     * Follows the same ping-then-connect rules as pingServer, but with a 10 * 1000 timeout and no
     * analytics events.
     */
    public final void pingAndConnect() {
        AppState.getInstance().state = 3;
        PingRespond resp = clientInstance.Ping(10 * 1000);

        int ret = resp.errorCode;
        if (ret == 0) {
            AppState.getInstance().state = 1;
            clientInstance.Connect(resp.bestServerPing, resp.nPort);
        } else if (ret == -1 || ret == -2) {
            handleConnectFailure();
        }
    }

    /**
     * This does nothing when there is no current user. The field names do not describe the values
     * stored in them: deviceToken gets the current time, loginCount the user type, and callCount
     * the user id.
     */
    public final void saveUserProfile() {
        Logger.info("SetupPasswordActivity", "kexinData.getUserInfo().isNULL" + (kexinData.getCurrentUser() == null));
        if (kexinData.getCurrentUser() == null) {
            return;
        }
        UsageStats accountLastLog = new UsageStats();
        accountLastLog.deviceToken = DateFormats.nowDateTime();
        accountLastLog.messageSendNum = 0;
        accountLastLog.photoSendNum = 0;
        accountLastLog.phoneCallTime = 0.0;
        accountLastLog.userName = "";
        accountLastLog.loginCount = kexinData.getCurrentUser().kind;
        accountLastLog.callCount = kexinData.getUserId();
        accountLastLog.location = new GeoPoint("(0.0,0.0)");
        // The value returned by saveSuccessLogin is stored as sessionStart, and the filled record
        // is then handed to the app state through setNetworkHandler.
        accountLastLog.sessionStart = SuccessLoginTable.saveSuccessLogin(accountLastLog, this);
        kexinData.setNetworkHandler(accountLastLog);
    }
}
