/*
 * Completes account setup: it copies the ids, country, registration flag and password from the
 * launching Intent into the shared account profile, then shows a keypad grid. The continue button
 * creates a local profile record whose key is derived from the password. When that succeeds, the
 * code seeds this user's local state (albums, folders, settings, lock-screen images), sends a
 * login command and starts a SetPasswordThread. completeSetup then finishes every stacked
 * activity, marks the app ready and logged in, and opens MainActivity. The handler and both keypad
 * listeners are built with this activity at construction, before onCreate runs.
 */
package ws.cysano.im.ui.my_account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.io.File;
import java.util.Date;

import app.analytics.GaReporter;
import app.broadcast.AccountReset;
import app.core.ActivityStack;
import app.core.AppContext;
import app.main.core.model.album.AlbumInfo;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import k.a.a.h.crypto.AesKeyCipher;
import app.countrycode.Country;
import app.crypto.AesRsaCrypto;
import app.crypto.LargeFileCrypto;
import app.profile.ProfileRecord;
import app.profile.UserProfile;
import app.core.session.SessionState;
import app.model.net.AppPaths;
import app.telvivex.db.AccountApi;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.LockScreenTable;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.account.listeners.PasswordClearLongClickListener;
import app.account.listeners.PasswordKeypadListener;
import app.account.listeners.SetPasswordHandler;
import app.account.listeners.SetPasswordThread;
import app.ui.adapters.KeypadAdapter;
import app.chat.secretary.ui.SecretaryReminder;
import app.util.ClickGuard;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginCmd;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.NumberGridView;
import ws.cysano.sentry.R;

public class SetAccountPasswordActivity extends BaseActivity implements View.OnClickListener {
    public NumberGridView numberGridView;
    public KeypadAdapter adapter;
    public LoadingDialog loadingDialog = null;
    public UserProfile account;
    public EditText passwordEt;
    public EditText confirmPasswordEt;
    public AppContext coreManager = null;
    public boolean hasRegist = false;

    public String password = "";
    public Handler handler = new SetPasswordHandler(this);

    public View.OnClickListener listener = new PasswordKeypadListener(this);
    public View.OnLongClickListener deletePasswordListener = new PasswordClearLongClickListener(
            this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initViews must run before loadIntent, because loadIntent hands the adapter to
        // numberGridView, which initViews looks up.
        setContentView(R.layout.set_account_password);
        initViews();
        loadIntent();
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // coreManager is assigned in loadIntent, which onCreate always calls, so it is set by the
        // time this runs.
        coreManager.isRefreshing = false;
        super.onDestroy();
    }

    public final void loadIntent() {
        coreManager = AppContext.getInstance(this);
        account = coreManager.getAccount();
        // Missing extras fall back to 0 or false, but a missing "pwd" extra leaves password null,
        // as getStringExtra returns null.
        long publicId = getIntent().getLongExtra("kexinId", 0);
        long userId = getIntent().getLongExtra("userID", 0);
        Country country = (Country) getIntent().getSerializableExtra("country");
        hasRegist = getIntent().getBooleanExtra("hasRegist", false);
        password = getIntent().getStringExtra("pwd");
        // The same public id goes into both publicUserId and accountId of the shared profile
        // returned by AppContext.
        account.publicUserId = publicId;
        account.accountId = publicId;
        account.userId = userId;
        account.addressLocale = country;
        adapter = new KeypadAdapter(this, listener,
                deletePasswordListener);
        numberGridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.set_account_password_back_btn) {
            finish();
        } else if (id == R.id.set_account_password_continue_btn) {
            // Saving proceeds only when ClickGuard.isBlocked returns false. The current password
            // field is passed as both arguments.
            if (!ClickGuard.isBlocked()) {
                saveAccount(password, password);
            }
        }
    }

    /**
     * start worker thread.
     */
    public final void startWorkerThread() {
        SetPasswordThread workerThread = new SetPasswordThread(this);
        workerThread.start();
    }

    public final void initViews() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        numberGridView = (NumberGridView) findViewById(R.id.set_account_password_number_gridview);
    }

    /**
     * submit super password.
     */
    public final void submitSuperPassword() {
        String superpass = null;

        AesKeyCipher cipher = new AesKeyCipher();
        // The AES key comes from the current user id, not from the password, and it encrypts
        // coreManager.signature into a Base64 string.
        byte[] key = new CryptoHelper().deriveKeyBytes(
                AppContext.getInstance().getUserId());
        String signature = coreManager.signature;

        Logger.info("doubleMd5Superpassword", "submitting super password");

        superpass = cipher.encryptToBase64(signature, key);

        // The request is sent under the recordId of the current user record.
        AccountApi.sendSuperPassword(AppContext.getInstance().getCurrentUser().recordId,
                this, superpass);
    }

    public final void completeSetup() {
        // send first run tips msg
        SecretaryReminder.sendFirstRunTips(this);

        // hide input panel
        SoftKeyboardUtil.hideSoftKeyboard(this);

        SettingDatabase.saveSetting(SettingPrefs.clickInAccountViewKey, true, this);
        // Every stacked activity is finished before the ready, bootstrapped and logged-in flags
        // are set. MainActivity starts only after those flags are in place.
        ActivityStack.getInstance().finishAll();
        coreManager.isReady = true;
        AppContext.isBootstrapped = true;
        SessionState.setLoggedIn(true);
        startActivity(new Intent(this, MainActivity.class));
    }

    public final void saveAccount(String password, String confirmPassword) {
        // Nothing below runs unless loginWithPassword saved a record with a nonzero id. On failure
        // nothing is written and only a debug line is logged.
        if (loginWithPassword(password, confirmPassword)) {
            // save account info to local database.
            account.insertIfNew(this);

            if (hasRegist) {
                // Only a registration flow sends the AccountReset delete messages for the user id
                // taken from the "userID" extra.
                storeUserId(account.userId);
            }
            if (SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, this)) {
                submitSuperPassword();
            }

            createDefaultAlbums(AppContext.getInstance().getUserId());

            // This deletes this user id's folder under AppPaths.rootDir before rebuilding this
            // user's folders.
            recreateUserFolders(AppContext.getInstance().getUserId());
            createUserTempFolder(AppContext.getInstance().getUserId());
            ChatSettingDao.insertDefaultSetting(this, AppContext.getInstance().getUserId());

            SettingPrefs.putBoolean2("directLogin", false, this);
            SettingPrefs.putBoolean2("enterValut", false, this);
            SettingPrefs.putInt2("audioNumber", 0, this);

            // Records the current time, formatted by DateFormats, as the registration time.
            SettingPrefs.putString2("RegistTime", DateFormats.formatDate(new Date(System.currentTimeMillis())), this);
            SettingPrefs.putBoolean2("showTip", false, this);

            // Existing lock-screen rows are cleared first, so the default images are not added on
            // top of old data.
            LockScreenTable.deleteAllLockScreenData(this);
            LockScreenTable.insertDefaultImages(this);

            LargeFileCrypto.ensureRootDir();

            String content = getIntent().getStringExtra("content");
            String photoStr = getIntent().getStringExtra("photoStr");
            // The optional "content" and "photoStr" extras are stored only when
            // DateTextUtil.isEmpty reports them non-empty.
            if (!DateTextUtil.isEmpty(content)) {
                Logger.info("SetAccountPasswordActivity", "save send email content");
                SettingDatabase.saveSetting(SettingPrefs.emailContentKey, content, this);
            }

            if (!DateTextUtil.isEmpty(photoStr)) {
                SettingDatabase.saveSetting(SettingPrefs.photoStrKey, photoStr, this);
            }

            SettingDatabase.saveSetting(SettingPrefs.loginBindEmailAccountKey, true, this);

            // The login command carries presence value 2 and an empty presence message, and the
            // profile is marked not hidden before Login is sent.
            LoginCmd cmd = new LoginCmd();
            cmd.enum_PRESENCE = 2;
            cmd.presenceMessage = "";
            account.hidden = false;
            Jucore.getInstance().getClientInstance().Login(0, 0, cmd);
            GaReporter.logEventIfNotNull(SetAccountPasswordActivity.this, "Login", "Login", null, 0);

            // The worker thread is started last, after all local state above has been written.
            startWorkerThread();
            FileUtils.clearCache(this);
        } else {
            Logger.debug("SetupPasswordActivity", "saveUser fail");
        }
    }

    /**
     * Saves two albums owned by the given id, named "Default Album" (type 1) and "Default Video
     * Album" (type 4), both with state 1. LargeFileCrypto directories are ensured after each save.
     */
    public void createDefaultAlbums(int accountId) {
        AlbumInfo info = new AlbumInfo();
        info.name = "Default Album";
        info.type = 1;
        info.ownerId = accountId;
        info.state = 1;
        AlbumManager.saveAlbum(info, this);
        LargeFileCrypto.ensureDirs();

        AlbumInfo vinfo = new AlbumInfo();
        vinfo.name = "Default Video Album";
        vinfo.type = 4;
        vinfo.ownerId = accountId;
        vinfo.state = 1;
        AlbumManager.saveAlbum(vinfo, this);
        LargeFileCrypto.ensureDataDirs();
    }

    public void recreateUserFolders(int userId) {
        String folderPath = AppPaths.rootDir;
        // Example: for user id 7 the folder root/7 is removed, and root/7/My Document and
        // root/7/temp are created.
        File userFolder = new File(folderPath + "/" + String.valueOf(userId));
        // Only this user's subfolder is removed, not the whole root.
        if (userFolder.exists()) {
            FileUtils.deleteRecursively(userFolder);
        }

        String userPath = folderPath + "/" + String.valueOf(userId) + "/My Document";
        File userDir = new File(userPath);

        // mkdirs also recreates the user folder removed above.
        userDir.mkdirs();

        userPath = folderPath + "/" + String.valueOf(userId) + "/temp";
        userDir = new File(userPath);

        // The exists check only guards mkdirs; after the deletion above the temp folder is always
        // absent at this point.
        if (!userDir.exists()) {
            userDir.mkdirs();
        }
    }

    /**
     * Unlike recreateUserFolders, this removes the whole AppPaths.userDir tree, not just this
     * user's subfolder.
     */
    public void createUserTempFolder(int userId) {
        String path = AppPaths.userDir;
        File userTempDir = new File(path);

        if (userTempDir.exists()) {
            FileUtils.deleteRecursively(new File(path));
        } else {
            userTempDir.mkdirs();
        }

        String tempPath = path + "/" + String.valueOf(userId) + "/temp";
        userTempDir = new File(tempPath);

        // mkdirs on userDir/<id>/temp also recreates userDir itself when the branch above deleted
        // it.
        if (!userTempDir.exists()) {
            userTempDir.mkdirs();
        }
    }

    /**
     * create the local user record protected by the given password.
     */
    public final boolean loginWithPassword(String password, String confirmPassword) {
        // initialize is called before deriveKey, and the symmetric key stored in the record comes
        // from the password.
        CryptoHelper cryptoHelper = new CryptoHelper();
        cryptoHelper.initialize();
        byte[] symKey = cryptoHelper.deriveKey(password);

        AccountLookup accountLookup = new AccountLookup();
        String lid = accountLookup.lookupLabel(password);

        ProfileRecord user = new ProfileRecord();
        user.kind = 1;
        // The narrowing cast keeps only the low 32 bits of the public user id.
        user.flags = (int) account.publicUserId;
        user.label = lid;
        user.payload = symKey;
        user.url = "main";

        boolean result = AccountApi.saveRecord(user, this);
        Logger.debug("SetAccountPasswordActivity", "result=======" + result);

        // Success needs both a true return from saveRecord and a nonzero recordId on the record. A
        // zero id counts as failure even when saveRecord returned true.
        if (result && user.recordId != 0) {
            Logger.info("SetAccountPasswordActivity", "user.id=======" + user.recordId);
            // The new record id is stored as currentUserId and bound as the user key before any
            // key-store reset.
            SettingPrefs.putInt2("currentUserId", user.recordId, this);
            cryptoHelper.setUserKey(user.recordId);

            coreManager.deviceName = password;

            AesRsaCrypto crypto = new AesRsaCrypto();
            // Deletes the AesRsaCrypto key at index 1024, then resets the store with a second,
            // separate instance.
            crypto.deleteKeyByIndex(1024, this);
            AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();
            aesRsaCrypto.resetStore(this);

            // result is always true at this point.
            return result;
        }

        return false;
    }

    public final void storeUserId(long publicUserId) {
        AccountReset.sendDeleteMessages(publicUserId, this);
    }

    /**
     * These static accessors expose the activity's fields and completeSetup to any code holding an
     * instance.
     */
    public static EditText getPasswordField(SetAccountPasswordActivity activity) {
        return activity.passwordEt;
    }

    public static EditText getConfirmField(SetAccountPasswordActivity activity) {
        return activity.confirmPasswordEt;
    }

    public static AppContext getCoreManager(SetAccountPasswordActivity activity) {
        return activity.coreManager;
    }

    public static void runCompleteSetup(SetAccountPasswordActivity activity) {
        activity.completeSetup();
    }
}
