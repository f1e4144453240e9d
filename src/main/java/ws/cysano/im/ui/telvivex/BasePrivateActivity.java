/*
 * Base screen that tracks a network-change receiver and a shared loading dialog. onCreate
 * registers the receiver before super.onCreate. receiverOn makes later register calls a no-op, and
 * onDestroy unregisters only when it is set. Each loading-dialog show bumps dialogCounter and
 * marks that count as shown; a dismiss marks the current count as hidden, and isDialogStateShown
 * reports that state. The finished flag, set in finish, stops the first-resume step and
 * registerReceiverSafely.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.HashMap;

import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.telvivex.ui.NetworkChangeReceiver;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public abstract class BasePrivateActivity extends BaseActivity implements DialogInterface.OnDismissListener {
	public ConnectivityManager connectivityManager;
	public LoadingDialog loadingDialog;//网络提示弹框
	public boolean receiverOn;//是否注册
	public int dialogCounter;//弹框计数
	public HashMap<Integer, Boolean> dismissStates = new HashMap<Integer, Boolean>();//弹框map
	public boolean finished;//当前是否完成
	public boolean receiverRegistered;
	public BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
	public boolean firstResume = true;

	/**
	 * Static accessor for the manager set in initConnectivity; it is null before onCreate runs.
	 */
	public static ConnectivityManager getConnectivityManager(BasePrivateActivity activity) {
		return activity.connectivityManager;
	}

	@Override
	public void finish() {
		// Set before super.finish so that onResume and registerReceiverSafely skip work on a
		// closing screen.
		finished = true;
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadingDialog is still null here, so only the receiver is registered; the dismiss
		// listener is attached on the first resume.
		registerConnectivityReceiver();
		Logger.info("BasePrivateActivity", "onCreate66, " + getComponentName().getClassName());
		super.onCreate(savedInstanceState);
		initConnectivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiverOn) {
			unregisterReceiver(connectivityReceiver);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Always marks the latest counter value, whichever dialog was dismissed.
		dismissStates.put(dialogCounter, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(firstResume && !finished) {
			firstResume = false;
			// receiverOn is already true from onCreate, so this call only attaches the dismiss
			// listener to the dialog created in initConnectivity.
			registerConnectivityReceiver();
		}
	}

	/**
	 * 关闭 loading 弹窗
	 */
	public void dismissLoadingDialog() {
		if(loadingDialog != null && loadingDialog.isShowing()) {
			if(!isFinishing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * 弹框计数加一，并记录为显示状态
	 */
	public final void pushDialogState() {
		// The first show stores key 1 as true, the second key 2, and so on.
		dialogCounter++;
		dismissStates.put(dialogCounter, true);
	}

	public final void initConnectivity() {
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * 注册网络接收的 broadcast receiver
	 */
	public final void registerConnectivityReceiver() {
		if(!receiverOn) {
			receiverOn = true;
			registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		if(loadingDialog != null) {
			loadingDialog.setOnDismissListener(this);
		}
	}

	public boolean isDialogStateShown() {
		// True when the current counter has no entry (counter 0 before any show) or its entry is
		// still true.
		return !dismissStates.containsKey(dialogCounter)
				|| (dismissStates.containsKey(dialogCounter) && dismissStates.get(dialogCounter));
	}

	public void showNetworkError() {
		// No error dialog is shown while the app is flagged busy.
		if(!AppState.getInstance().isBusy) {
			dismissLoadingDialog();
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.net_error_title);
			dialog.showMessageResource(R.string.net_error2);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
		}
	}

	/**
	 * loading 弹窗显示
	 */
	public void showLoadingDialog() {
		if(loadingDialog != null && !loadingDialog.isShowing()) {
			if(!isFinishing()) {
				loadingDialog.show();
			}
			// The counter advances even when the activity is finishing and the dialog was not
			// shown.
			pushDialogState();
		}
	}

	public void registerReceiverSafely(BroadcastReceiver receiver, IntentFilter intentFilter) {
		if(finished) {
			return;
		}

		receiverRegistered = true;
		Logger.info("PrivatePackageDetailsActivity", "registerBroadcastReceiver==" + finished);
		registerReceiver(receiver, intentFilter);
	}

	public void unregisterReceiverSafely(BroadcastReceiver receiver) {
		// One flag covers whichever receiver was last registered through registerReceiverSafely.
		if(receiverRegistered) {
			Logger.info("PrivatePackageDetailsActivity", "unregisterBroadcastReceiver==");
			unregisterReceiver(receiver);
		}

		receiverRegistered = false;
	}
}
