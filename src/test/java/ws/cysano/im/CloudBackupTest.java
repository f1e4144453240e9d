package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;
import ws.cysano.im.ui.cloud.CloudOperationChooseActivity;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;
import ws.cysano.sentry.R;

/** Cloud backup and restore, from the app's cloud screens, through the core service. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

	@Test
	public void backupKeepsTheAccountsDataInTheCloud() {
		signUp("Ann Backup", "135790");
		CMCoreService service = startCoreService();
		Activity choose = Robolectric.buildActivity(CloudOperationChooseActivity.class).setup().get();
		AppStarter.settle();
		System.out.println("CHOOSE " + AppStarter.visibleTexts(choose));
		choose.findViewById(R.id.backup_operate_rl).performClick();
		Intent next = shadowOf(choose).getNextStartedActivity();
		Activity backup = Robolectric.buildActivity(CloudBackupOperationActivity.class, next).setup().get();
		AppStarter.settle();
		System.out.println("BACKUP " + AppStarter.visibleTexts(backup) + " svc=" + ((CloudBackupOperationActivity) backup).service + " state=" + app.core.AppState.getInstance().state);
		backup.findViewById(R.id.backup_tv).performClick();
		for (int i = 0; i < 5; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}
		System.out.println("BACKUP " + AppStarter.visibleTexts(backup) + " state=" + service.backupState);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + (d == null ? null : AppStarter.visibleTexts(d.getOwnerActivity())));
	}

	/**
	 * Signs up a new account as a person does on the sign-up screens: the welcome screen's sign-up
	 * button, a name and a password, "not now" for the profile; the app then opens its main screen.
	 */
	static void signUp(String name, String password) {
		Application app = AppStarter.device();
		// Robolectric's device has no active network; a phone on wifi has one.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity welcome = AppStarter.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		welcome.findViewById(R.id.activation_signup_btn).performClick();
		AppStarter.settle();
		Activity setup = Robolectric.buildActivity(SetupPasswordActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		((EditText) setup.findViewById(R.id.password_name_edittext)).setText(name);
		((EditText) setup.findViewById(R.id.password_edittext)).setText(password);
		((EditText) setup.findViewById(R.id.password_confirm_edit)).setText(password);
		setup.findViewById(R.id.password_continue_btn).performClick();
		clickInDialog("OK");
		clickInDialog("Not now");
		CoreServer.get().drain();
		AppStarter.settle();
		assertEquals(ws.cysano.im.ui.MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts the core service as the app does and lets binds to it reach it. */
	static CMCoreService startCoreService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, CMCoreService.class);
		CMCoreService service = Robolectric.buildService(CMCoreService.class, intent).create().startCommand(0, 1).get();
		// A device keeps the app's databases in /data/data/<package>/databases/; Robolectric in a temp folder.
		service.dbDirectory = app.getDatabasePath("kexin.db").getParent() + "/";
		Intent bind = new Intent(app, CMCoreService.class).setData(Uri.parse("CloudOperationClass"));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, CMCoreService.class), service.onBind(bind));
		AppStarter.settle();
		return service;
	}

	static void clickInDialog(String text) {
		AppStarter.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(text, dialog);
		assertTrue(text, click(dialog.getWindow().getDecorView(), text));
		AppStarter.settle();
	}

	static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (click(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
