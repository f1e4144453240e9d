package ws.cysano.im.ui.login_registe.vault;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import app.core.ActivityStack;
import app.core.AppState;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.crypto.AesRsaCrypto;
import app.crypto.LargeFileCrypto;
import app.main.core.model.album.AlbumInfo;
import app.model.net.AppPaths;
import app.profile.ProfileRecord;
import app.profile.UserProfile;
import app.telvivex.db.AccountApi;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.LockScreenTable;
import app.telvivex.db.SettingPrefs;
import app.ui.adapters.DialPadAdapter;
import app.ui.dialog2.CustomDialog;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;
import app.util.TelviVexUtils;
import app.vault.setup.ContinueClickListener;
import app.vault.setup.DeletePadLongClickListener;
import app.vault.setup.NumberPadClickListener;
import app.vault.setup.RegisterThread;
import app.vault.setup.SetupPasswordHandler;
import app.vault.setup.ShowProgressClickListener;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.NumberGridView;
import ws.cysano.sentry.R;

/**
 * The vault app's first screen after welcome or activation: the login password is typed twice on
 * the number pad, confirmed, and the local account made with it (RegisterThread); the handler
 * then starts the registration with the server (RegisterUtil) and opens the main screen.
 */
public class VaultSetupPasswordActivity extends BaseActivity {
	public EditText passwordEdit;
	public EditText confirmEdit;
	public LoadingDialog progressDialog;
	public CustomDialog dialog;
	public String password;
	public String confirmPassword;
	public String userName;
	public String passwordType;
	public AccountData accountData = new AccountData();
	public Handler handler = new SetupPasswordHandler(this);

	public static LoadingDialog getProgressDialog(VaultSetupPasswordActivity activity) {
		return activity.progressDialog;
	}

	public static EditText getPasswordEdit(VaultSetupPasswordActivity activity) {
		return activity.passwordEdit;
	}

	public static EditText getConfirmEdit(VaultSetupPasswordActivity activity) {
		return activity.confirmEdit;
	}

	public static void setPassword(VaultSetupPasswordActivity activity, String password) {
		activity.password = password;
	}

	public static void setConfirmPassword(VaultSetupPasswordActivity activity, String confirmPassword) {
		activity.confirmPassword = confirmPassword;
	}

	public static void setUserName(VaultSetupPasswordActivity activity, String userName) {
		activity.userName = userName;
	}

	public static String getPassword(VaultSetupPasswordActivity activity) {
		return activity.password;
	}

	public static String getConfirmPassword(VaultSetupPasswordActivity activity) {
		return activity.confirmPassword;
	}

	public static AccountData getAccountData(VaultSetupPasswordActivity activity) {
		return activity.accountData;
	}

	public static void submitPasswordFor(VaultSetupPasswordActivity activity) {
		new RegisterThread(activity).start();
	}

	/**
	 * Both empty (toast), mismatch (dialog 9), length (dialog 7); a password of digits only is
	 * typed "digit", any other "mix".
	 */
	public static boolean checkPasswords(VaultSetupPasswordActivity activity, String password, String confirmPassword) {
		if (DateTextUtil.isEmpty(password) && DateTextUtil.isEmpty(confirmPassword)) {
			Toast.makeText(activity, R.string.password_acitivity_password_notnull, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!password.equals(confirmPassword)) {
			activity.showErrorDialog(9);
			return false;
		}
		if (!DateTextUtil.isLengthValid(password)) {
			activity.showErrorDialog(7);
			return false;
		}
		activity.passwordType = TelviVexUtils.isAllDigits(password) ? "digit" : "mix";
		return true;
	}

	/** The account is made: the main screen opens for the new customer, over nothing else. */
	public static void finishSetup(VaultSetupPasswordActivity activity) {
		SoftKeyboardUtil.hideSoftKeyboard(activity);
		AppState.getInstance().isReady = true;
		AppState.isBootstrapped = true;
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("newCustomer", true);
		activity.startActivity(intent);
		ActivityStack.getInstance().finishAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_login_password);
		passwordEdit = (EditText) findViewById(R.id.password_edittext);
		confirmEdit = (EditText) findViewById(R.id.password_confirm_edit);
		for (EditText edit : new EditText[]{passwordEdit, confirmEdit}) {
			edit.setTypeface(Typeface.DEFAULT);
			edit.setTransformationMethod(new PasswordTransformationMethod());
			// Typed on the number pad only: no copy and paste, no system keyboard.
			edit.setLongClickable(false);
			edit.setShowSoftInputOnFocus(false);
		}
		findViewById(R.id.password_name_edittext).setVisibility(View.GONE);
		findViewById(R.id.password_myprofile_rl).setVisibility(View.GONE);
		findViewById(R.id.password_recover_account_done_textview).setVisibility(View.GONE);
		findViewById(R.id.password_recover_account_tip_relativelayout).setVisibility(View.GONE);
		findViewById(R.id.password_back_btn).setOnClickListener(new BackClickListener());
		findViewById(R.id.password_continue_btn).setOnClickListener(new ContinueClickListener(this));
		NumberGridView numberPad = (NumberGridView) findViewById(R.id.password_number_gridview);
		numberPad.setVisibility(View.VISIBLE);
		numberPad.setAdapter(new DialPadAdapter(this, new NumberPadClickListener(this), new DeletePadLongClickListener(this)));
		progressDialog = new LoadingDialog(this);
		passwordEdit.requestFocus();
	}

	@Override
	public void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/** 2: confirm the password (OK submits it), 7: not valid, 9: the two differ. */
	public void showErrorDialog(int which) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (isFinishing()) {
			return;
		}
		dialog = new CustomDialog(this);
		switch (which) {
			case 2:
				dialog.setTitle(R.string.setup_password_confirm_title);
				dialog.showMessage(getString(R.string.setup_password_confirm_message, passwordEdit.getText().toString().trim()));
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.setPositiveButton(R.string.ok, new ShowProgressClickListener(this));
				dialog.show();
				break;
			case 7:
				dialog.setTitle(R.string.warning);
				dialog.showMessageResource(R.string.password_acitivity_password_error_tip);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
				break;
			case 9:
				dialog.setTitle(R.string.warning);
				dialog.showMessageResource(R.string.password_not_match);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
				break;
			default:
				break;
		}
	}

	private class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * The local account of the typed password, as the setup screen makes it: the password record
	 * (AccountApi), the profile, the default albums and folders and the first settings.
	 */
	public class AccountData {
		public boolean register() {
			VaultSetupPasswordActivity context = VaultSetupPasswordActivity.this;
			AppState appState = AppState.getInstance(context);
			UserProfile user = appState.getAccount();
			user.setCountry(PhoneCallUtil.detectDefaultCountry(context));
			CryptoHelper cryptoHelper = new CryptoHelper();
			cryptoHelper.initKeys();
			ProfileRecord record = new ProfileRecord();
			record.kind = 1;
			record.flags = (int) user.publicUserId;
			record.label = new AccountLookup().hashPassword(password);
			record.payload = cryptoHelper.encryptPassword(password);
			record.url = "main";
			if (!AccountApi.register(record, context) || record.recordId == 0) {
				Logger.error("VaultSetupPasswordActivity", "register: the account was not saved");
				return false;
			}
			SettingPrefs.savePreference("currentUserId", record.recordId, context);
			SettingPrefs.savePreference(SettingPrefs.loginPasswordTypeKey, passwordType, context);
			cryptoHelper.setUserId(record.recordId);
			user.fullName = userName;
			user.insertIfNew(context);
			appState.deviceName = password;
			new AesRsaCrypto().resetStore(context);

			int userId = appState.getUserId();
			createDefaultAlbums(userId);
			String documents = AppPaths.documentsPath + "/" + userId;
			new File(documents + "/My Document").mkdirs();
			new File(documents + "/temp").mkdirs();
			new File(AppPaths.cachePath + "/" + userId + "/temp").mkdirs();
			ChatSettingDao.insertDefaultSetting(context, userId);
			SettingPrefs.savePreference("directLogin", false, context);
			SettingPrefs.savePreference("enterValut", false, context);
			SettingPrefs.savePreference("RegistTime", DateFormats.formatDate(new Date(System.currentTimeMillis())), context);
			LockScreenTable.deleteAllLockScreenData(context);
			LockScreenTable.insertDefaultImages(context);
			LargeFileCrypto.ensureRootDir();
			FileUtils.initAppData(context);
			return true;
		}

		public void createDefaultAlbums(int userId) {
			AlbumInfo album = new AlbumInfo();
			album.name = "Default Album";
			album.type = 1;
			album.userId = userId;
			album.status = 1;
			AlbumManager.insertAlbum(album, VaultSetupPasswordActivity.this);
			LargeFileCrypto.ensureDirs();
			AlbumInfo videoAlbum = new AlbumInfo();
			videoAlbum.name = "Default Video Album";
			videoAlbum.type = 4;
			videoAlbum.userId = userId;
			videoAlbum.status = 1;
			AlbumManager.insertAlbum(videoAlbum, VaultSetupPasswordActivity.this);
			LargeFileCrypto.ensureDataDirs();
		}
	}
}
