package ws.cysano.im.ui.login_registe;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.login.listeners.SignInCameraHandler;
import app.profile.ProfileRecord;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.util.AccountInfoUtil;
import app.util.CameraCallbacks;
import app.util.FileUtils;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Signs in with a password while the front camera takes a photo of whoever types it. OK checks
 * the password and takes the photo; once it is saved (handler message 2) the attempt is
 * dispatched. Without a camera the attempt goes on at once.
 */
public class SignInCameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
	public Handler handler = new SignInCameraHandler(this);
	public CameraCallbacks cameraCallbacks = new CameraCallbacks();
	public EditText passwordEdit;
	public Button okButton;
	public String password;
	public boolean passwordValid;
	public ProfileRecord profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_camera);
		passwordEdit = (EditText) findViewById(R.id.signin_camera_password_edit);
		okButton = (Button) findViewById(R.id.signin_camera_ok_btn);
		okButton.setOnClickListener(this);
		((SurfaceView) findViewById(R.id.signin_camera_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Photos saved by AccountInfoUtil are reported to this screen's handler.
		AccountInfoUtil.startPreview(holder, handler, false);
		if (AccountInfoUtil.openCamera(holder)) {
			AccountInfoUtil.bindPreviewDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AccountInfoUtil.releaseCamera();
	}

	@Override
	public void onClick(View v) {
		password = passwordEdit.getText().toString();
		if (password.length() == 0) {
			return;
		}
		profile = new AccountLookup().findProfile(password);
		passwordValid = profile != null && new CryptoHelper().verifyPassword(password, profile.payload);
		okButton.setEnabled(false);
		if (!AccountInfoUtil.takePhoto(cameraCallbacks.pictureCallback, cameraCallbacks.shutterCallback)) {
			okButton.setEnabled(true);
			dispatchSignIn(this, passwordValid, password);
		}
	}

	/** Records the attempt; a right password opens its account and closes the screen. */
	public final void signIn(boolean valid, String pass) {
		FileUtils.onPasswordVerified(valid, pass, this);
		if (valid) {
			new CryptoHelper().activateUser(profile.recordId);
			SettingPrefs.putInt2("currentUserId", profile.recordId, this);
			setResult(RESULT_OK);
			finish();
		} else {
			passwordEdit.setText("");
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.Key_5207_login_page_warning_1_title);
			dialog.showMessageResource(R.string.Key_5174_login_password_box_warning);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
		}
	}

	public static Camera getCamera(SignInCameraActivity activity) {
		return AccountInfoUtil.camera;
	}

	public static Button getOkButton(SignInCameraActivity activity) {
		return activity.okButton;
	}

	public static boolean isPasswordValid(SignInCameraActivity activity) {
		return activity.passwordValid;
	}

	public static String getPassword(SignInCameraActivity activity) {
		return activity.password;
	}

	public static void dispatchSignIn(SignInCameraActivity activity, boolean valid, String pass) {
		activity.signIn(valid, pass);
	}
}
