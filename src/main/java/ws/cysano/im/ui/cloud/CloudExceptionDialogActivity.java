/*
 * A full-screen, dialog-style activity that presents a cloud backup or restore problem chosen by
 * the int extra cloud_exception_id, and reports the user's choice as a broadcast. onCreate binds
 * the views, then picks the layout, title, message and button labels for that id, and only then
 * attaches click listeners. A button press, combined with the id, maps to a cloud action and state
 * pair sent under ACTION_CLOUD_EXCEPTION_DEAL_ACTION, and every click finishes the activity. Back
 * does not dismiss it. For ids 9 and 10, building the message also clears a flag on the shared
 * backup or restore thread pool.
 */
package ws.cysano.im.ui.cloud;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.broadcast.BroadcastActions;
import app.cloud.transfer.CloudBackUpThreadPool;
import app.cloud.transfer.CloudRestoreThreadPool;
import app.model.net.CookieKeys;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CloudExceptionDialogActivity extends BaseActivity implements
		View.OnClickListener {

	public TextView titleView, messageView;

	public Button negativeButton, positiveButton, singleButton;

	public LinearLayout pnLayout;

	public RelativeLayout progressLayout;

	/**
	 * Defaults to 0 when the extra is missing. An id outside 1 to 10 leaves the layout, texts and
	 * labels as the XML defines them, and no button sends a broadcast.
	 */
	public int exceptionId = 0;

	public final void bindViews() {
		titleView = (TextView) findViewById(R.id.kexin_dialog_title);
		messageView = (TextView) findViewById(R.id.kexin_dialog_message_text);

		pnLayout = (LinearLayout) findViewById(R.id.kexin_dialog_pn_linearlayout);
		progressLayout = (RelativeLayout) findViewById(R.id.kexin_dialog_pb_relativelayout);

		negativeButton = (Button) findViewById(R.id.kexin_dialog_negative_button);
		positiveButton = (Button) findViewById(R.id.kexin_dialog_positive_button);
		singleButton = (Button) findViewById(R.id.kexin_dialog_single_positive_button);
	}

	/**
	 * Attached after readExceptionFromIntent, so listeners are never wired to buttons whose labels
	 * are not yet set.
	 */
	public final void bindClickListeners() {
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		singleButton.setOnClickListener(this);
	}

	public final void readExceptionFromIntent() {
		exceptionId = getIntent().getIntExtra("cloud_exception_id", 0);

		showLayoutForException(exceptionId);
		setTitleText(exceptionId);
		setMessageText(exceptionId);
		setButtonLabels(exceptionId);
	}

	/**
	 * Ids 3, 5, 7 and 8 label only the single button; the others label the negative and positive
	 * pair.
	 */
	public final void setButtonLabels(int exceptionId) {
		switch (exceptionId) {
		case 1:
		case 4:
		case 6:
			negativeButton.setText(R.string.retry);
			positiveButton.setText(R.string.cancel);
			break;
		case 2:
			negativeButton.setText(R.string.ok);
			positiveButton.setText(R.string.Key_6239_upgrade_button);
			break;
		case 3:
		case 5:
		case 7:
		case 8:
			singleButton.setText(R.string.ok);
			break;
		case 9:
			negativeButton.setText(R.string.Key_6744);
			positiveButton.setText(R.string.friends_ignore);
			break;
		case 10:
			negativeButton.setText(R.string.Key_6747);
			positiveButton.setText(R.string.friends_ignore);
			break;
		default:
			break;
		}
	}

	public final void setMessageText(int exceptionId) {
		switch (exceptionId) {
		case 1:
		case 4:
		case 6:
			messageView.setText(R.string.Key_6280_poor_network_when_backup);
			break;
		case 2:
			messageView.setText(R.string.Key_6282_low_online_space_content);
			break;
		case 3:
		case 5:
			// An absent extra formats as 0.
			int minSpace = getIntent().getIntExtra("cloud_min_space", 0);
			messageView.setText(getString(
					R.string.Key_6286_device_low_space_when_restore, minSpace));
			break;
		case 7:
		case 8:
			messageView.setText(R.string.Key_6348_backup_on_3g_warning);
			break;
		case 9:
			// Reading the backup pool's enabled flag also turns it off. The first id-9 dialog
			// shows Key_6742 and sets enabled to false, so a later one shows Key_6743.
			if (CloudBackUpThreadPool.getInstance().enabled) {
				messageView.setText(R.string.Key_6742);
				CloudBackUpThreadPool.getInstance().enabled = false;
			} else {
				messageView.setText(R.string.Key_6743);
			}
			break;

		case 10:
			// The same read-then-clear pattern is used on the restore pool's running flag.
			if (CloudRestoreThreadPool.getInstance().running) {
				messageView.setText(R.string.Key_6745);
				CloudRestoreThreadPool.getInstance().running = false;
			} else {
				messageView.setText(R.string.Key_6746);
			}
			break;
		default:
			break;
		}
	}

	public final void setTitleText(int exceptionId) {
		switch (exceptionId) {
		case 1:
		case 6:
			titleView.setText(R.string.Key_6253_backup_failed);
			break;
		case 2:
			titleView.setText(R.string.Key_6281_low_online_space);
			break;
		case 5:
			titleView.setText(R.string.error);
			break;
		case 3:
		case 7:
		case 8:
			titleView.setText(R.string.warning);
			break;
		case 4:
			titleView.setText(R.string.Key_6333_restore_failed);
			break;
		case 9:
			titleView.setText(R.string.warning);
			break;
		case 10:
			titleView.setText(R.string.warning);
			break;
		default:
			break;
		}
	}

	public final void showPnLayout() {
		pnLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
	}

	public final void showProgressLayout() {
		pnLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Ids 1, 2, 4, 6, 9 and 10 show the two-button layout; ids 3, 5, 7 and 8 show the progress
	 * layout.
	 */
	public final void showLayoutForException(int exceptionId) {
		switch (exceptionId) {
		case 1:
		case 2:
		case 4:
		case 6:
		case 9:
		case 10:
			showPnLayout();
			break;
		case 3:
		case 5:
		case 7:
		case 8:
			showProgressLayout();
			break;
		default:
			break;
		}
	}

	/**
	 * The broadcast depends on both the button and exceptionId. For example, id 2 sends upload
	 * state 6 on the negative button and upload state 7 on the positive one. The single button
	 * sends only for id 5, so ids 3, 7 and 8 just close.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kexin_dialog_single_positive_button:
			switch (exceptionId) {
			case 5:
				// cloud_min_space is given in megabytes
				int minSpace = getIntent().getIntExtra("cloud_min_space", 0);
				double freeSpace = FileUtils.getFreeSpace(CloudExceptionDialogActivity.this);

				// Megabytes are scaled to bytes in double arithmetic, which avoids int overflow
				// for large values. For example, minSpace 50 gives 52,428,800. More free space
				// than that sends restore state 4; otherwise it sends state 8.
				if (freeSpace > (minSpace * 1024.0 * 1024.0)) {
					sendCloudBroadcast(CookieKeys.ACTION_RESTORE, 4);
				} else {
					sendCloudBroadcast(CookieKeys.ACTION_RESTORE, 8);
				}
				break;
			default:
				break;
			}
			break;
		case R.id.kexin_dialog_negative_button:
			switch (exceptionId) {
			case 9:
				sendCloudBroadcast(CookieKeys.ACTION_UPLOAD, 8);
				break;
			case 10:
				sendCloudBroadcast(CookieKeys.ACTION_RESTORE, 10);
				break;
			case 1:
				sendCloudBroadcast(CookieKeys.ACTION_UPLOAD, 2);
				break;
			case 2:
				sendCloudBroadcast(CookieKeys.ACTION_UPLOAD, 6);
				break;
			case 6:
				sendCloudBroadcast(CookieKeys.ACTION_BACKUP, 2);
				break;
			case 4:
				sendCloudBroadcast(CookieKeys.ACTION_RESTORE, 4);
				break;
			default:
				break;
			}
			break;
		case R.id.kexin_dialog_positive_button:
			switch (exceptionId) {
			case 9:
				sendCloudBroadcast(CookieKeys.ACTION_UPLOAD, 9);
				break;
			case 10:
				sendCloudBroadcast(CookieKeys.ACTION_RESTORE, 11);
				break;
			case 1:
				sendCloudBroadcast(CookieKeys.ACTION_UPLOAD, 6);
				break;
			case 2:
				sendCloudBroadcast(CookieKeys.ACTION_UPLOAD, 7);
				onPositiveAction();
				break;
			case 6:
				sendCloudBroadcast(CookieKeys.ACTION_BACKUP, 5);
				break;
			case 4:
				sendCloudBroadcast(CookieKeys.ACTION_RESTORE, 8);
				break;
			default:
				break;
			}
			break;
		}
		// Runs after every click, including ids and buttons that send no broadcast.
		finish();
	}

	/**
	 * do nothing when press positiveButton
	 */
	public final void onPositiveAction() {

	}

	/**
	 * With the override empty, super.onBackPressed is never called, so the activity stays open.
	 */
	@Override
	public void onBackPressed() {
		// Back press is ignored.
	}

	/**
	 * Logs the pair, then packs both ints into a Bundle under cloud_action and cloud_action_state.
	 */
	public final void sendCloudBroadcast(int cloudAction, int cloudActionState) {
		Logger.info(
				"CloudExceptionDialogActivity",
				"send broadcast cloudAction:" + cloudAction
						+ ", cloudActionState:" + cloudActionState);
		Bundle bundle = new Bundle();
		bundle.putInt("cloud_action", cloudAction);
		bundle.putInt("cloud_action_state", cloudActionState);
		BroadcastActions.sendBroadcastWithBundle(
				"ws.cysano.im.model.constant.ACTION_CLOUD_EXCEPTION_DEAL_ACTION", this, bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_cloud_exception);

		// Stretches the window to fill the screen in both directions.
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

		bindViews();
		// Must run after bindViews, because it writes into the bound views.
		readExceptionFromIntent();
		bindClickListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
