package ws.cysano.im.ui.cloud;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.cloud.listeners.CloudBackupExpiredCloseClickListener;
import app.cloud.listeners.CloudBackupExpiredDeleteClickListener;
import app.cloud.listeners.CloudBackupExpiredHandler;
import app.cloud.listeners.CloudBackupExpiredReceiver;
import app.cloud.listeners.CloudBackupExpiredServiceConnection;
import app.core.AppState;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Erases the online backup of an expired plan: "OK" asks the server to remove all cloud packages
 * (REST command 20); when it answers (ACTION_REMOVE_ALL_CLOUD_PACKAGE) the screen returns
 * RESULT_OK. It binds the core service so the service's cloud state is reset afterwards and its
 * errors (312) show here.
 */
public class CloudBackupExpiredCancelBackupActivity extends BaseActivity {
	public Handler handler = new CloudBackupExpiredHandler(this);
	public CloudBackupExpiredReceiver receiver = new CloudBackupExpiredReceiver(this);
	public CloudBackupExpiredServiceConnection serviceConnection = new CloudBackupExpiredServiceConnection(this);
	public CMCoreService.ServiceBinder serviceBinder;
	public CMCoreService coreService;
	public final CloudPackageService cloudService = new CloudPackageService();
	public View progressView;
	public TextView errorText;

	/** The server side of the cloud plan. */
	public static class CloudPackageService {
		/** Asks the server to remove every cloud package of the user (0: the signed-in user). */
		public void removeAllCloudPackage(long cookie, int commandTag, long userId) {
			long user = userId != 0 ? userId : AppState.getInstance().getUserId();
			Jucore.getInstance().getClientInstance().CommonRestCall(cookie, commandTag, "&userId=" + user,
					"/cloud/package/removeall", user);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_backup_expired_cancel);
		progressView = findViewById(R.id.cloud_backup_expired_cancel_progress);
		errorText = (TextView) findViewById(R.id.cloud_backup_expired_cancel_error_textview);
		findViewById(R.id.cloud_backup_expired_cancel_delete_button).setOnClickListener(
				new CloudBackupExpiredDeleteClickListener(this));
		findViewById(R.id.cloud_backup_expired_cancel_close_button).setOnClickListener(
				new CloudBackupExpiredCloseClickListener(this));
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_REMOVE_ALL_CLOUD_PACKAGE");
		filter.addAction("ws.cysano.im.model.constant.SET_SPACEURL");
		registerReceiver(receiver, filter);
		Intent serviceIntent = new Intent(this, CMCoreService.class);
		serviceIntent.setData(Uri.parse("CloudOperationClass"));
		getApplicationContext().bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (coreService != null) {
			coreService.setUiHandler(null);
		}
		getApplicationContext().unbindService(serviceConnection);
		super.onDestroy();
	}

	/** 1: the removal could not be made (network); 2: the backup service reported an error. */
	public void showError(int kind) {
		errorText.setText(kind == 1 ? R.string.net_error : R.string.Key_6253_backup_failed);
		errorText.setVisibility(View.VISIBLE);
	}

	public static CloudPackageService getCloudService(CloudBackupExpiredCancelBackupActivity activity) {
		return activity.cloudService;
	}

	public static CMCoreService getCoreService(CloudBackupExpiredCancelBackupActivity activity) {
		return activity.coreService;
	}

	public static void setCoreService(CloudBackupExpiredCancelBackupActivity activity, CMCoreService service) {
		activity.coreService = service;
	}

	public static CMCoreService.ServiceBinder getServiceBinder(CloudBackupExpiredCancelBackupActivity activity) {
		return activity.serviceBinder;
	}

	public static void setServiceBinder(CloudBackupExpiredCancelBackupActivity activity, CMCoreService.ServiceBinder binder) {
		activity.serviceBinder = binder;
	}

	public static void showProgressOf(CloudBackupExpiredCancelBackupActivity activity) {
		activity.errorText.setVisibility(View.GONE);
		activity.progressView.setVisibility(View.VISIBLE);
	}

	public static void hideProgressOf(CloudBackupExpiredCancelBackupActivity activity) {
		activity.progressView.setVisibility(View.GONE);
	}

	/** The progress of this screen is inline, so this is the same as hideProgressOf. */
	public static void dismissProgressDialogOf(CloudBackupExpiredCancelBackupActivity activity) {
		hideProgressOf(activity);
	}

	/** The online backup is gone: the screen returns RESULT_OK. */
	public static void onRemoveSuccess(CloudBackupExpiredCancelBackupActivity activity) {
		hideProgressOf(activity);
		activity.setResult(RESULT_OK, new Intent());
		activity.finish();
	}
}
