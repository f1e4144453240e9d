/*
 * Runs a cloud-backup screen. It binds to CMCoreService, hands the service this activity's
 * Handler, and redraws the start, preparing, uploading and completed layouts from the service's
 * backupState and from the Bundles the service posts. Button clicks branch on backupState to
 * start, pause, resume or cancel an upload, calling the service and Jucore's S3 storage instance.
 * Progress is shown in KB, built from the service's dealtSize and totalSize plus 5 MB for each
 * finished part counted in partNo. The AppState flags isRefreshing and isDisabled are set and
 * cleared as the flow moves on, and static forwarders give outside code access to members.
 */
package ws.cysano.im.ui.cloud;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.GaReporter;
import app.core.AppState;
import app.backup.info.BackupUtils;
import app.cloud.transfer.item.BackupContent;
import app.cloud.transfer.item.CloudBackUpItem;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.core.constants.SettingKeys;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.backup.BackupNotifier;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.CbImplement.ClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.chat.view.ChatTalkSeekBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CloudBackupOperationActivity extends BaseActivity implements
		View.OnClickListener {
	public static String TAG = "CloudBackupOperationActivity";
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected. The click handlers
	 * return early while it is null.
	 */
	public CMCoreService service;
	public CMCoreService.ServiceBinder serviceBinder;
	public Intent serviceIntent;
	public ServiceConnection serviceConnection;
	public Jucore jucore;
	public IClientInstance clientInstance;
	/**
	 * Wraps this activity. onResume registers operationHandler on it and installs it with jucore,
	 * and onDestroy unregisters it.
	 */
	public ClientInstCallback clientCallback;

	/**
	 * Taken from the launching Intent. When true, syncStateWithService goes on even in backupMode
	 * 0, and onDestroy leaves AppState.isRefreshing as it is.
	 */
	public boolean fromAlbum;

	public String savedSetting;

	public RelativeLayout topLeftLayout;
	public TextView leftText;
	public RelativeLayout backupStartLayout;// container for start layout
	public RelativeLayout uploadLayout;// container for uploading

	public TextView backupTitle;
	public TextView backupExplainText;
	public View backupItemList;
	public RelativeLayout basicInfoLayout;
	public RelativeLayout noteDiaryLayout;
	public RelativeLayout attachmentLayout;
	public RelativeLayout vaultLayout;
	public TextView backupImageView;
	public TextView backupButton;

	public ProgressBar preparePb;
	public TextView basicInfoStateOk;
	public TextView noteDiaryStateOk;
	public TextView attachmentStateOk;
	public TextView vaultStateOk;
	public TextView durationSizeText;
	public ProgressBar basicInfoStatePb;
	public ProgressBar noteDiaryStatePb;
	public ProgressBar attachmentStatePb;
	public ProgressBar vaultStatePb;

	public TextView processText;
	public ChatTalkSeekBar processProgressBar;
	public TextView processCancel;
	public TextView processSizeText;
	public TextView processSpeedText;
	public ImageView processPause;
	/**
	 * Together with lastTime, holds the KB count and time of the previous speed sample.
	 * updateSpeed replaces both after each reading.
	 */
	public long lastDealtKb = 0l;
	/**
	 * Number of upload parts already finished, each counted as 5 MB in the progress sums. It is
	 * set from a "partNo" bundle key or from the selected item's content, and is reset to 0 when
	 * state 2 arrives.
	 */
	public int partNo = 0;

	public long lastTime = 0l;
	public LoadingDialog loadingDialog;

	public AppState appState;

	/**
	 * Becomes true once state 5 (completion) is handled. From then on, the backup button only
	 * closes the screen.
	 */
	public boolean finished = false;

	/**
	 * Created in initData. clearPending dismisses it if it is showing.
	 */
	public LoadingDialog secondaryDialog = null;

	public final int stateSeven = 7;
	public final int stateEight = 8;
	public final int stateNine = 9;

	public final int requestCode = 101;

	/**
	 * Product id from the launching Intent. setupProductLayout uses it to decide which backup rows
	 * stay visible.
	 */
	public String productId = "";

	/**
	 * Latest KB count, written by updateProgressFromBundle and handleServiceProgress.
	 */
	public long dealtKb = 0l;

	/**
	 * Registered in registListeners for the cloud exception action and unregistered in onDestroy.
	 * Any such broadcast only closes the loading dialog.
	 */
	public BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadingDialog();
		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the activity, where its UI updates are allowed. Every bundle passes through the
	 * steps below in a fixed order: cloud action, then state, then partNo, then "ulnow" progress.
	 */
	public Handler operationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle == null) {
				return;
			}
			// Runs for every bundle, even one without the cloud action keys; missing int keys read
			// as 0.
			handleCloudAction(bundle);

			if (bundle.containsKey("state")) {
				handleBackupState(bundle);
			}

			// Must come before the "ulnow" step, so that progress from the same message already
			// includes the new part count.
			if (service != null && bundle.containsKey("partNo")) {
				updatePartNo(service, bundle);
			}

			if (bundle.containsKey("ulnow")) {
				handleServiceProgress(service, bundle);
			}
		}
	};

	public CloudBackupOperationActivity() {
		lastDealtKb = 0l;
		partNo = 0;
		lastTime = 0l;
		finished = false;
		secondaryDialog = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.view_backup_operate);
		// findViews must run before initData, because initData sets the seek bar's max and may
		// hide rows. initServiceConnection must run before bindOperationService, which does
		// nothing while the connection is null.
		findViews();
		initData();
		registListeners();
		initServiceConnection();
		bindOperationService();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wires the five clickable views to onClick and registers exceptionReceiver; the receiver
	 * stays registered until onDestroy.
	 */
	public final void registListeners() {
		backupButton.setOnClickListener(this);
		processPause.setOnClickListener(this);
		processCancel.setOnClickListener(this);
		topLeftLayout.setOnClickListener(this);
		leftText.setOnClickListener(this);

		IntentFilter exceptionFilter = new IntentFilter();
		exceptionFilter.addAction("ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION");
		registerReceiver(exceptionReceiver, exceptionFilter);
	}

	public final void findViews() {
		topLeftLayout = (RelativeLayout) findViewById(R.id.backup_operate_top_layout_left);
		leftText = (TextView) findViewById(R.id.backup_operate_left_tv);
		backupStartLayout = (RelativeLayout) findViewById(R.id.backup_start_rl);
		uploadLayout = (RelativeLayout) findViewById(R.id.upload_rl);

		backupImageView = (TextView) findViewById(R.id.backup_imageview);
		backupButton = (TextView) findViewById(R.id.backup_tv);
		backupTitle = (TextView) findViewById(R.id.backup_textview);
		backupExplainText = (TextView) findViewById(R.id.backup_explain_tv);
		preparePb = (ProgressBar) findViewById(R.id.backup_prepare_data_pb);
		backupItemList = findViewById(R.id.backup_item_list);
		basicInfoLayout = (RelativeLayout) findViewById(R.id.basic_info_rl);
		noteDiaryLayout = (RelativeLayout) findViewById(R.id.note_pm_diary_rl);
		attachmentLayout = (RelativeLayout) findViewById(R.id.attachment_rl);
		vaultLayout = (RelativeLayout) findViewById(R.id.vault_rl);
		basicInfoStateOk = (TextView) findViewById(R.id.basic_info_state_ok);
		noteDiaryStateOk = (TextView) findViewById(R.id.note_pm_diary_state_ok);
		attachmentStateOk = (TextView) findViewById(R.id.attachment_state_ok);
		vaultStateOk = (TextView) findViewById(R.id.vault_state_ok);
		durationSizeText = (TextView) findViewById(R.id.duration_size_tv);
		basicInfoStatePb = (ProgressBar) findViewById(R.id.basic_info_state_pb);
		noteDiaryStatePb = (ProgressBar) findViewById(R.id.note_pm_diary_state_pb);
		attachmentStatePb = (ProgressBar) findViewById(R.id.attachment_state_pb);
		vaultStatePb = (ProgressBar) findViewById(R.id.vault_state_pb);

		processText = (TextView) findViewById(R.id.process_textview);
		processCancel = (TextView) findViewById(R.id.process_cancel);
		processSizeText = (TextView) findViewById(R.id.process_size_tv);
		processPause = (ImageView) findViewById(R.id.process_pause);
		processProgressBar = (ChatTalkSeekBar) findViewById(R.id.process_progressbar);
		processSpeedText = (TextView) findViewById(R.id.process_speed_tv);

		loadingDialog = new LoadingDialog(this);
		// With cancelling turned off, neither back nor a touch outside closes the dialog; only
		// dismissLoadingDialog does.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	public final void initData() {
		Intent infoIntent = getIntent();
		productId = infoIntent.getStringExtra("productId");
		appState = AppState.getInstance();
		processProgressBar.setMax(100);
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		clientCallback = new ClientInstCallback(this);
		savedSetting = SettingPrefs.getStringFromSettingDatabase(SettingKeys.SAVED_SETTING, this);

		secondaryDialog = new LoadingDialog(this);

		// Needs productId, assigned above, and the row views, found in findViews.
		setupProductLayout(productId);

		fromAlbum = getIntent().getBooleanExtra("fromAlbum", false);
	}

	public final void initServiceConnection() {
		serviceIntent = new Intent(CloudBackupOperationActivity.this,
				CMCoreService.class);
		// Gives the bind Intent its own data, so Intent.filterEquals treats it as different from
		// CMCoreService Intents that carry other data.
		Uri data = Uri.parse("CloudOperationClass");

		serviceIntent.setData(data);

		// On connect, the binder is cast to CMCoreService.ServiceBinder, so the service has to
		// hand back that in-process binder type. On disconnect, only the reference is cleared.
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				serviceBinder = (CMCoreService.ServiceBinder) binder;
				service = serviceBinder.getService();
				// The handler is installed before syncing, so updates the service posts after this
				// point reach the screen.
				service.setUiHandler(operationHandler);
				syncStateWithService(service);
			}
		};

	}

	/**
	 * Clears the shared refreshing flag and then calls updateLockTimeout. It is used on completion
	 * and, unless the screen was opened from the album, on destroy.
	 */
	public final void resetRefreshing() {
		appState.isRefreshing = false;
		updateLockTimeout();
	}

	public final void setRefreshing() {
		appState.isRefreshing = true;
	}

	/**
	 * The two back views go through onBackPressed. The start, cancel and pause views branch on
	 * service.backupState.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backup_operate_top_layout_left:
		case R.id.backup_operate_left_tv:
			onBackPressed();
			break;

		case R.id.backup_tv:
			Logger.info(TAG, "click in start backup");
			if (finished) {
				finish();
				return;
			}

			if (service == null) {
				Logger.info(TAG, "mService null");
				return;
			}

			Logger.info(TAG, "mService.backUpProcessState = "
					+ service.backupState);

			switch (service.backupState) {

			case 0:
				// Any AppState.state other than 2 shows dialog 15 and no backup starts.
				if (appState.state != 2) {
					GaReporter.logEventIfNotNull(this, "Cloud Storage",
							"Cloud_Backup_View_Click_Backup_Offline_Alert", null, 0L);
					showDialog(15, "");
					Logger.info(TAG, "not on line");
					return;
				}

				showLoadingDialog();

				// The size of the data directory is checked against free space. When space is
				// short, dialog 3 receives the formatted size as its message argument, and the
				// loading dialog shown just above is closed again.
				long dirSize = TelviVexUtils
						.getDirectorySize(AppPaths.dataPath);
				boolean enoughSpace = BackupUtils.hasEnoughSpace(this, dirSize);

				if (!enoughSpace) {
					GaReporter.logEventIfNotNull(this, "Cloud Storage",
							"Cloud_Backup_View_Click_Backup_No_Space_Alert", null, 0L);
					Logger.info(TAG, "have no free size. dirSize = " + dirSize);
					showDialog(3, BackupUtils.formatSize(this, dirSize));
					dismissLoadingDialog();
					return;
				}

				showPreparing();
				if (service == null) {
					Logger.info(TAG, "mService null");
					return;
				}

				GaReporter.logEventIfNotNull(this, "Cloud Storage",
						"manual_backup_start", null, 0L);
				Logger.info(TAG, "click in BTL_STATUS_NONE");
				service.startBackup(1);
				break;
			default:
				break;

			}

			break;
		// For states 2 to 4, cancelling first stops the upload on both the service and S3, then
		// asks through dialog 5. Its "yes" resets the state, while "no" or dismissing the dialog
		// resumes the upload. For state 6 the upload is already stopped, so dialog 6 only resets
		// the state or logs.
		case R.id.process_cancel:
			if (service == null) {
				return;
			}

			switch (service.backupState) {
			case 2:
			case 3:
			case 4:
				AppState.getInstance().isDisabled = true;
				showUploadingIcon();
				service.cancelUpload();
				jucore.getS3StorageInstance().CloudCancelUpload();
				resetSpeedText();
				showDialog(5, "");
				break;
			case 6:
				showDialog(6, "");
				break;
			default:
				break;
			}
			break;

		case R.id.process_pause:
			if (service == null) {
				return;
			}

			// ClickGuard drops a second pause click that comes within 1000 ms, so one tap cannot
			// pause and then resume.
			boolean fast = ClickGuard.isFastDoubleClick(1000L,
					R.id.process_pause);

			if (fast) {
				return;
			}

			switch (service.backupState) {
			case 2:
				showLoadingDialog();
				appState.isDisabled = true;
				showUploadingIcon();
				Logger.info(TAG, "pause upload++++++++++");
				service.cancelUpload();
				jucore.getS3StorageInstance().CloudCancelUpload();
				resetSpeedText();
				break;

			case 6:
				// Resuming needs AppState.state 2, the same check the start button uses; otherwise
				// dialog 15 is shown.
				if (appState.state != 2) {
					showDialog(15, "");
					return;
				}
				showLoadingDialog();
				appState.isDisabled = false;
				showPausedIcon();
				Logger.info(TAG, "resume upload+++++++++");
				service.resumeUpload();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Takes the item at appState.selectedPos from appState.logger. If its content is at least 10
	 * MB, finished parts add partNo * 5242880 bytes. Example: partNo 3, dealtSize 1048576 and
	 * totalSize 52428800 give (1048576+15728640)/1024 = 16384 KB of 51200 KB, which is 32%.
	 */
	public final void updateProgressFromService(CMCoreService service) {
		long offSet = 0l;

		AppState appState = this.appState;
		CloudBackUpItem item = appState.logger
				.getItem(appState.selectedPos);
		if (item != null) {
			BackupContent content = item.content;
			// parts already uploaded are only counted for files of at least 10 MB
			if (content != null && content.length >= 10485760L) {
				partNo = content.partNo;
				offSet = partNo * 5242880L;
			}
		}

		long dealtKb = (service.dealtSize + offSet) / 1024;
		long sumKb = service.totalSize / 1024;
		updateProgress(dealtKb, sumKb);
	}

	/**
	 * Works out an integer percentage against the seek bar's max of 100. A total of zero or less
	 * returns before the division, leaving the bar and text unchanged. Example: 2500 of 10000 KB
	 * gives 25.
	 */
	public final void updateProgress(long dealtSize, long totalSize) {
		if (totalSize <= 0) {
			return;
		}
		int progress = (int) (dealtSize * 100 / totalSize);
		processProgressBar.setProgress(progress);
		String formattedSizeText = BackupUtils.formatTransferProgress(this,
				dealtSize, totalSize);
		processSizeText.setText(formattedSizeText);
	}

	/**
	 * Reattaches the handler every time the screen resumes and registers the client callback with
	 * jucore.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (service != null) {
			service.setUiHandler(operationHandler);
		}
		clientCallback.registHandler(operationHandler);
		jucore.registInstCallback(clientCallback);
	}

	/**
	 * Detaching the handler stops the service from posting to this destroyed screen. Binding was
	 * made on the application context, so it is also unbound there.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	    if (service != null) {
           service.setUiHandler(null);
        }
        if ( exceptionReceiver !=null) {
        	unregisterReceiver(exceptionReceiver);
        }
		
        unbindOperationService();
		jucore.unRegistInstCallback();

		if (!fromAlbum) {
			resetRefreshing();
		}
	}

	/**
	 * With no service, the screen closes. States 0, 2, 3, 4, 6 and 7 close it; state 5 resets the
	 * service state first. Any other state, such as 1, ignores back, and showPreparing also
	 * disables the back views.
	 */
	@Override
	public void onBackPressed() {
		if (service == null) {
			finish();
			return;
		}

		switch (service.backupState) {
		case 0:
			finish();
			break;
		case 2:
			finish();
			break;
		case 3:
		case 4:
			finish();
			break;
		case 5:
			service.resetBackupState(true);
			finish();
			break;
		case 6:
			finish();
			break;
		case 7:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stays true only while the screen is visible; onStop clears it.
		BackupNotifier.notified = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		BackupNotifier.notified = false;
	}

	/**
	 * Binds through the application context with BIND_AUTO_CREATE, so the service is created if
	 * needed. Unbinding must then use the same context, as unbindOperationService does.
	 */
	public final void bindOperationService() {
		if (serviceIntent != null && serviceConnection != null) {
			getApplicationContext().bindService(serviceIntent,
					serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public final void unbindOperationService() {
		if (serviceConnection != null) {
			getApplicationContext().unbindService(serviceConnection);
		}
	}

	/**
	 * The "state" key picks the layout. State 1 reads a "module" key, state 2 resets partNo before
	 * drawing progress from the bundle, and state 5 marks the backup finished, shows its total
	 * time and size, resets the service and clears refreshing.
	 */
	public final void handleBackupState(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		switch (bundle.getInt("state")) {
		case 0:
			showIdleState();
			break;
		case 1:
			showStateForModule(bundle.getInt("module"));
			break;
		case 2:
			partNo = 0;
			showUploading();
			showPausedIcon();
			updateProgressFromBundle(bundle);
			break;
		case 5:
			dismissLoadingDialog();
			finished = true;
			showBackupCompleted(bundle.getLong("sumTime"), bundle.getLong("sumSize"));
			service.resetBackupState(true);
			resetRefreshing();
			break;
		case 6:
			showUploading();
			showUploadingIcon();
			break;
		default:
			break;
		}
	}

	/**
	 * Converts bytes to KB. When the two KB values are equal, the loading dialog is shown; this
	 * also happens when both keys are missing and read as 0, although updateProgress then changes
	 * nothing.
	 */
	public final void updateProgressFromBundle(Bundle bundle) {
		long dealtKb = bundle.getLong("dealtSize") / 1024L;
		long sumKb = bundle.getLong("sumSize") / 1024L;
		this.dealtKb = dealtKb;
		updateProgress(dealtKb, sumKb);
		if (dealtKb == sumKb) {
			showLoadingDialog();
		}
	}

	/**
	 * Only the bundle is read; the service argument is not used.
	 */
	public final void updatePartNo(CMCoreService mService, Bundle bundle) {
		partNo = bundle.getInt("partNo");
	}

	/**
	 * At or past the total, the speed text is reset. Otherwise the KB gained since the last sample
	 * and the milliseconds between the samples go to formatSpeed. Example: 2048 KB and then 3072
	 * KB one second later gives 1024 KB over 1000 ms.
	 */
	public final void updateSpeed(long dealtKb, long sumKb) {
		if (dealtKb >= sumKb) {
			resetSpeedText();
			return;
		}

		processSpeedText.setVisibility(View.VISIBLE);
		long curTime = System.currentTimeMillis();
		long deltaKb = dealtKb - lastDealtKb;
		processSpeedText.setText(BackupUtils.formatSpeed(this, deltaKb,
				curTime - lastTime));
		lastDealtKb = dealtKb;
		lastTime = curTime;
	}

	/**
	 * Runs only while the service is in state 2; any other state, or a null argument, just zeroes
	 * the speed. "ulnow" is a double byte count for the current part and is truncated to a long.
	 * Example: dealtSize 0, partNo 2 and ulnow 524288.0 give (10485760+524288)/1024 = 10752 KB.
	 */
	public void handleServiceProgress(CMCoreService mService, Bundle bundle) {
		if (mService == null || bundle == null) {
			resetSpeedText();
			return;
		}

		if (mService.backupState != 2) {
			resetSpeedText();
			return;
		}

		long offSet = (long) (bundle.getDouble("ulnow"));

		// every finished part counts 5 MB
		long dealtKb = (mService.dealtSize + partNo * 5242880L + offSet) / 1024;
		this.dealtKb = dealtKb;

		long sumKb = mService.totalSize / 1024;

		updateProgress(dealtKb, sumKb);

		updateSpeed(dealtKb, sumKb);
	}

	public final void resetSpeedText() {
		processSpeedText.setText("0KB/S");
	}

	/**
	 * Rows are handled in the order basic, note, attachment, vault; marking one as pending shows
	 * the rows before it as done. Modules 1 to 6 and 9 map to the vault row, 7 to note, 8 to basic
	 * and 10 to attachment, and any other value is ignored. setupProductLayout runs first so rows
	 * for other products stay hidden.
	 */
	public final void showStateForModule(int module) {
		switch (module) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
			setupProductLayout(productId);
			showVaultPending();
			break;
		case 7:
			setupProductLayout(productId);
			showNotePending();
			break;
		case 8:
			setupProductLayout(productId);
			showBasicPending();
			break;
		case 10:
			setupProductLayout(productId);
			showAttachmentPending();
			break;
		default:
			break;
		}
	}

	/**
	 * A product id that DateTextUtil.isEmpty rejects leaves all rows as they are. Any id other
	 * than ST_AND_IAP_STANDARD_VAULT hides the attachment, vault and note rows, while that id
	 * keeps all four.
	 */
	public final void setupProductLayout(String productId) {
		if (DateTextUtil.isEmpty(productId)) {
			return;
		}
		if (!productId.equals("ST_AND_IAP_STANDARD_VAULT")
				&& !productId.equals("ST_AND_IAP_STANDARD_VAULT")) {
			attachmentLayout.setVisibility(View.GONE);
			vaultLayout.setVisibility(View.GONE);
		}
		if (!productId.equals("ST_AND_IAP_STANDARD_VAULT")) {
			noteDiaryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * If the stored UPLOAD_STATE is 6, the stopped-upload layout and its progress are drawn first,
	 * whatever the mode. Then backupMode 0 ends the sync unless the screen came from the album.
	 * Otherwise backupState picks the layout, and states 1 to 4 also set the refreshing flag.
	 */
	public final void syncStateWithService(CMCoreService service) {
		if (6 == SettingPrefs
				.getIntFromSettingDatabase(SettingKeys.UPLOAD_STATE, this)) {
			showUploading();
			showUploadingIcon();
			updateProgressFromService(service);
		}

		if (service.backupMode == 0 && !fromAlbum) {
			return;
		}

		switch (this.service.backupState) {
		case 0:
		case 5:
		case 7:
			showIdleState();
			break;

		case 1:
			setRefreshing();
			showPreparing();

			break;
		case 2:
			setRefreshing();
			showUploading();
			showPausedIcon();

			updateProgressFromService(service);
			break;

		case 3:
		case 4:

			setRefreshing();
			showUploading();
			showPausedIcon();

			updateProgressFromService(service);

			break;

		case 6: {
			showUploading();
			showUploadingIcon();

			updateProgressFromService(service);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Makes both back views unclickable and swaps in the bt_back_on drawable; enableBackButton
	 * reverses this.
	 */
	public final void disableBackButton() {
		topLeftLayout.setClickable(false);
		leftText.setClickable(false);
		leftText.setBackgroundResource(R.drawable.bt_back_on);
	}

	public final void enableBackButton() {
		topLeftLayout.setClickable(true);
		leftText.setClickable(true);
		leftText.setBackgroundResource(R.drawable.bt_back);
	}

	/**
	 * Skips when the dialog is already showing, so repeated calls do not stack, and skips while
	 * the activity is finishing.
	 */
	public final void showLoadingDialog() {
		if (loadingDialog == null) {
			return;
		}

		if (loadingDialog.isShowing() || this.isFinishing()) {
			return;
		}
		loadingDialog.show();
	}

	/**
	 * Only dismisses a dialog that is showing, and not while the activity is finishing.
	 */
	public final void dismissLoadingDialog() {
		if (loadingDialog == null) {
			return;
		}

		if (loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The id chooses the dialog. filePath is used only by id 3, as the size in its message. Ids 2
	 * and 5 share one dialog, and any id other than 1, 2, 3, 5, 6 and 15 shows nothing.
	 */
	public final void showDialog(int id, String filePath) {
		if (id == 1) {
			CustomDialog d = new CustomDialog(CloudBackupOperationActivity.this);
			d.setTitle(R.string.Key_6269_cancel_backup_ask);
			d.showMessageResource(R.string.Key_6270_cancel_backup_ask_content);
			d.setPositiveButton(R.string.Key_6271_leave, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});

			d.setNegativeButton(R.string.Key_6272_stay, null);
			d.setOnCancelListener(null);
			d.show();
		} else if (id == 2 || id == 5) {
			CustomDialog d = new CustomDialog(CloudBackupOperationActivity.this);
			d.setTitle(R.string.Key_6269_cancel_backup_ask);
			d.showMessageResource(R.string.Key_6275_backup_will_cancel);
			d.setPositiveButton(R.string.yes, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (service != null) {
						service.resetBackupState(true);
					}
					showIdleState();
				}
			});
			d.setNegativeButton(R.string.no, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// keep uploading
					appState.isDisabled = false;
					showPausedIcon();
					if (service != null) {
						service.resumeUpload();
					}
				}
			});
			d.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					appState.isDisabled = false;
					showPausedIcon();
					if (service != null) {
						service.resumeUpload();
					}
				}
			});
			d.show();
		} else if (id == 6) {
			CustomDialog d = new CustomDialog(CloudBackupOperationActivity.this);
			d.setTitle(R.string.Key_6269_cancel_backup_ask);
			d.showMessageResource(R.string.Key_6275_backup_will_cancel);

			d.setPositiveButton(R.string.yes, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (service != null) {
						service.resetBackupState(true);
					}
					showIdleState();
				}
			});
			d.setNegativeButton(R.string.no, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (service != null) {
						Logger.info(TAG, "no cancle backUpProcessState = "
								+ service.backupState);
					}
				}
			});
			d.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					if (service != null) {
						Logger.info(TAG, "cancel dialog backUpProcessState = "
								+ service.backupState);
					}
				}
			});
			d.show();
		} else if (id == 3) {
			CustomDialog d = new CustomDialog(CloudBackupOperationActivity.this);
			d.setTitle(R.string.Key_6328_low_free_space);
			d.showMessage(getString(R.string.Key_6276_device_low_space_when_backup, filePath));
			d.showSingleButton(R.string.ok, null);
			d.setOnCancelListener(null);
			d.show();
		} else if (id == 15) {
			CustomDialog d = new CustomDialog(CloudBackupOperationActivity.this);
			d.setTitle(R.string.net_error_title2);
			d.showMessageResource(R.string.Key_6280_poor_network_when_backup);
			d.showSingleButton(R.string.ok, null);
			d.setOnCancelListener(null);
			d.show();

		}
	}

	public final void showBasicPending() {
		toggleViews(basicInfoStatePb, basicInfoStateOk, false);
	}

	public final void showNotePending() {
		toggleViews(basicInfoStatePb, basicInfoStateOk, true);
		toggleViews(noteDiaryStatePb, noteDiaryStateOk, false);
	}

	public final void showAttachmentPending() {
		toggleViews(basicInfoStatePb, basicInfoStateOk, true);
		toggleViews(noteDiaryStatePb, noteDiaryStateOk, true);
		toggleViews(attachmentStatePb, attachmentStateOk, false);
	}

	public final void showVaultPending() {
		toggleViews(basicInfoStatePb, basicInfoStateOk, true);
		toggleViews(noteDiaryStatePb, noteDiaryStateOk, true);
		toggleViews(attachmentStatePb, attachmentStateOk, true);
		toggleViews(vaultStatePb, vaultStateOk, false);
	}

	public final void showAllStatesDone() {
		toggleViews(basicInfoStatePb, basicInfoStateOk, true);
		toggleViews(noteDiaryStatePb, noteDiaryStateOk, true);
		toggleViews(attachmentStatePb, attachmentStateOk, true);
		toggleViews(vaultStatePb, vaultStateOk, true);
	}

	/**
	 * Exactly one view of the pair is visible: the check mark when showChecked is true, the
	 * spinner otherwise.
	 */
	public final void toggleViews(View pbView, View okView, boolean showChecked) {
		if (showChecked) {
			okView.setVisibility(View.VISIBLE);
			pbView.setVisibility(View.GONE);
		} else {
			okView.setVisibility(View.GONE);
			pbView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Brings back the start layout with the explanation text and the start button, and hides the
	 * upload layout and the row list.
	 */
	public final void showIdleState() {
		backupExplainText.setVisibility(View.VISIBLE);
		uploadLayout.setVisibility(View.GONE);
		backupStartLayout.setVisibility(View.VISIBLE);
		backupItemList.setVisibility(View.GONE);
		backupImageView.setVisibility(View.VISIBLE);
		preparePb.setVisibility(View.GONE);
		backupButton.setVisibility(View.VISIBLE);
		enableBackButton();

		backupTitle.setText(R.string.Key_6233_backup);
		backupButton.setBackgroundResource(R.drawable.btn_invite_friend_add_bg);
		backupButton.setText(R.string.Key_6267_start);
		backupButton.setGravity(Gravity.CENTER);
		backupButton.setPadding(dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(5));
	}

	/**
	 * Shows the row list and spinner, hides the start button and blocks the back views until a
	 * later state enables them.
	 */
	public final void showPreparing() {
		uploadLayout.setVisibility(View.GONE);
		backupExplainText.setVisibility(View.GONE);
		backupItemList.setVisibility(View.VISIBLE);
		backupImageView.setVisibility(View.VISIBLE);
		preparePb.setVisibility(View.VISIBLE);
		backupButton.setVisibility(View.GONE);
		disableBackButton();

		backupTitle.setText(R.string.Key_6265_preparing_data);
		backupButton.setBackgroundResource(R.drawable.year_package_recommend);
		backupButton.setGravity(Gravity.CENTER);
		backupButton.setPadding(dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(5));
	}

	public final void showUploading() {
		backupStartLayout.setVisibility(View.GONE);
		backupItemList.setVisibility(View.GONE);
		uploadLayout.setVisibility(View.VISIBLE);

		processText.setText(R.string.Key_6279_uploading);
		enableBackButton();
	}

	/**
	 * The result is truncated to an int. Example: at density 1.5, 5 dp becomes 7 px.
	 */
	public final int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public final void showPausedIcon() {
		processPause.setBackgroundResource(R.drawable.icon_process_pause_selector);
		enableBackButton();
	}

	public final void showUploadingIcon() {
		processPause.setBackgroundResource(R.drawable.icon_process_ing_selector);
		enableBackButton();
	}

	/**
	 * Shows the row list with every row checked, hides the start button, and sets the title color
	 * and the duration-and-size text from BackupUtils.
	 */
	public final void showBackupCompleted(long period, long fileSize) {
		backupStartLayout.setVisibility(View.VISIBLE);
		backupItemList.setVisibility(View.VISIBLE);
		uploadLayout.setVisibility(View.GONE);
		backupImageView.setVisibility(View.VISIBLE);
		preparePb.setVisibility(View.GONE);
		enableBackButton();

		backupTitle.setText(R.string.Key_6285_backup_completed_up);
		backupTitle.setTextColor(getResources().getColor(R.color.color_5dc68f));

		backupButton.setVisibility(View.GONE);

		showAllStatesDone();

		durationSizeText.setVisibility(View.VISIBLE);
		String tmep = BackupUtils.formatDurationAndSize(this, period, fileSize);
		durationSizeText.setText(tmep);

	}

	// Reached by the listeners of app.cloud.listeners; each forwards to a member above.

	public static CMCoreService getCloudService(CloudBackupOperationActivity activity) {
		return activity.service;
	}

	/**
	 * Returns its argument after storing it, so callers can chain the assignment.
	 */
	public static CMCoreService setCloudService(CloudBackupOperationActivity activity, CMCoreService service) {
		activity.service = service;
		return service;
	}

	public static CMCoreService.ServiceBinder getServiceCallback(CloudBackupOperationActivity activity) {
		return activity.serviceBinder;
	}

	public static CMCoreService.ServiceBinder setServiceCallback(CloudBackupOperationActivity activity,
			CMCoreService.ServiceBinder binder) {
		activity.serviceBinder = binder;
		return binder;
	}

	public static Handler getHandler(CloudBackupOperationActivity activity) {
		return activity.operationHandler;
	}

	public static AppState getAppState(CloudBackupOperationActivity activity) {
		return activity.appState;
	}

	public static Jucore getCloudManager(CloudBackupOperationActivity activity) {
		return activity.jucore;
	}

	public static void dismissProgressDialog(CloudBackupOperationActivity activity) {
		activity.dismissLoadingDialog();
	}

	/** The cloud key arrived and the backup starts: the preparing layout, as for state 1. */
	public static void refreshState(CloudBackupOperationActivity activity) {
		activity.setRefreshing();
		activity.showPreparing();
	}

	/** Progress arrived: a pending secondary dialog is not needed any more. */
	public static void clearPending(CloudBackupOperationActivity activity) {
		// Dismisses only a dialog that is showing.
		if (activity.secondaryDialog != null && activity.secondaryDialog.isShowing()) {
			activity.secondaryDialog.dismiss();
		}
	}

	public static void handleState(CloudBackupOperationActivity activity, Bundle bundle) {
		activity.handleBackupState(bundle);
	}

	public static void handleServiceState(CloudBackupOperationActivity activity, CMCoreService service) {
		activity.syncStateWithService(service);
	}

	public static void handleExceptionAction(CloudBackupOperationActivity activity, Bundle bundle) {
		activity.handleCloudAction(bundle);
	}

	/**
	 * Passes only the bundle on; the service argument is ignored.
	 */
	public static void dispatchBackupAction(CloudBackupOperationActivity activity, CMCoreService service,
			Bundle bundle) {
		activity.handleCloudAction(bundle);
	}

	public static void showErrorDialog(CloudBackupOperationActivity activity, int id, String filePath) {
		activity.showDialog(id, filePath);
	}

	/** The backup was cancelled: back to the idle layout. */
	public static void resetCancelState(CloudBackupOperationActivity activity) {
		activity.showIdleState();
	}

	/** The upload resumes: the layout shows it running again. */
	public static void resetBackupUi(CloudBackupOperationActivity activity) {
		activity.showPausedIcon();
	}

	/**
	 * Reads "cloud_action" and "cloud_action_state" as ints. For the quota action, states 2 and 6
	 * show the loading dialog.
	 */
	public final void handleCloudAction(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		int action = bundle.getInt("cloud_action");
		int state = bundle.getInt("cloud_action_state");

		if (action == CookieKeys.CLOUD_ACTION_QUOTA) {
			if (state == 2) {
				showLoadingDialog();
			} else if (state == 6) {
				showLoadingDialog();
			}
		} else if (action == CookieKeys.CLOUD_ACTION_OPEN_CONNECTION) {
		} else if (action == CookieKeys.CLOUD_ACTION_CREATE_USER) {
			if (state == 2) {
			} else if (state == 3) {
			}
		}
	}
}
