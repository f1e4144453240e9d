/*
 * Shows a popup with the name, type, size and creation date of the first document passed in
 * "datas", plus the actions that apply to it. With openModule 1 the main button downloads that
 * document from Dropbox and the lower action row is hidden; otherwise the main button opens the
 * document and the row offers share, move, delete and upload. Move, Dropbox upload and SD-card
 * export open SyveViaFolderActivity as a picker with a matching openModule, operation and request
 * code, and a RESULT_OK from it closes this popup. Dropbox upload first checks authorization and,
 * when it has to start authorization, retries in onResume.
 */
package ws.cysano.im.ui.private_document;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.util.ArrayList;

import app.core.AppState;
import app.core.AlertHelper;
import app.model.net.AppPaths;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import app.dropbox.transfer.DownloadHelper;
import app.dropbox.transfer.DropboxDownloadTask;
import app.dropbox.transfer.TransferManager;
import app.premium.analytics.PremiumFeatureTypes;
import app.syvevia.ui.SyveViaUtils;
import app.syvevia.ui.PropertyActionListener;
import app.syvevia.ui.PropertyCloseListener;
import app.util.ClickGuard;
import app.util.FileUtils;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SyveViaPropertyActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * openModule 1 turns the main button into a Dropbox download, and fileType 1 sends that
	 * download to the export folder and skips the count limit.
	 */
	public int openModule, fileType;
	public ArrayList<SyveViaData> selectedDocs;
	/**
	 * Built on the first upload tap; later taps only toggle its visibility.
	 */
	public ListDialog uploadMenu;
	public Button openButton;
	public int dropboxType;
	/**
	 * Set when Dropbox authorization is started, and cleared in onResume once the session is
	 * linked.
	 */
	public boolean awaitingAuth = false;
	/**
	 * Used for the authorization steps; the download path creates its own API object.
	 */
	public DropboxAPI<AndroidAuthSession> dropboxApi;

	// Accessors used by the helper classes of this screen
	public static void startFolderPickerFor(SyveViaPropertyActivity activity) {
		activity.tryOpenFolderPicker();
	}

	public static void startSdCardPickerFor(SyveViaPropertyActivity activity) {
		activity.pickSdCardFolderForCopy();
	}

	public static ArrayList<SyveViaData> getSelectedDocs(SyveViaPropertyActivity activity) {
		return activity.selectedDocs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_property);
		setDialogWindowSize();

		TextView createDateView = (TextView) findViewById(R.id.doc_property_createdate);
		TextView nameView = (TextView) findViewById(R.id.doc_property_name);
		TextView typeView = (TextView) findViewById(R.id.doc_property_type);
		TextView sizeView = (TextView) findViewById(R.id.doc_property_size);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			selectedDocs = bundle.getParcelableArrayList("datas");
			openModule = bundle.getInt("openModule");
			fileType = bundle.getInt("filetype");
			dropboxType = intent.getIntExtra("dropboxtype", 0);
			// Only the text before the first space of createTime is shown; a value with no space
			// is shown whole.
			createDateView.setText(selectedDocs.get(0).createTime.split(" ")[0]);
			nameView.setText(SyveViaUtils.stripExtension(
					selectedDocs.get(0).name));
			if (selectedDocs.get(0).type.length() != 0
					&& !selectedDocs.get(0).type.equals("")) {
				typeView.setText(selectedDocs.get(0).type);
			} else
				typeView.setText("");
			sizeView.setText(SyveViaUtils.formatSize(selectedDocs.get(0).size));

		}

		ImageView closeImageView = (ImageView) findViewById(R.id.doc_property_close_imageView);
		closeImageView.setOnClickListener(new PropertyCloseListener(this));

		openButton = (Button) findViewById(R.id.doc_property_open_btn);
		openButton.setOnClickListener(this);
		// Share, move, delete and upload get listeners only when openModule is not 1, because that
		// row is hidden for Dropbox documents.
		if (openModule == 1) {
			openButton.setText(R.string.syvevia_download);
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.doc_property_below_linearlayout);
		if (openModule == 1) {
			linearLayout.setVisibility(View.GONE);
		} else {
			Button shareButton = (Button) findViewById(R.id.doc_property_share);
			shareButton.setOnClickListener(this);

			Button moveButton = (Button) findViewById(R.id.doc_property_move);
			moveButton.setOnClickListener(this);

			Button deleteButton = (Button) findViewById(R.id.doc_property_delete);
			deleteButton.setOnClickListener(this);

			Button uploadButton = (Button) findViewById(R.id.doc_property_upload);
			uploadButton.setOnClickListener(this);
		}

		dropboxApi = DownloadHelper.createDropboxApi(this);

	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}

		int id = v.getId();
		switch (id) {
		case R.id.doc_property_open_btn:
			if (openModule == 1) {
				int userId = AppState.getInstance().getUserId();
				// The limit counts ".manifest" files under the user folder, subtracts those under
				// its temp folder, and adds queued downloads plus this one. For example 4, 1 and 1
				// queued give 4 - 1 + 1 + 1 = 5, which is allowed, while two queued give 6 and
				// show alert B5 unless one of the premium checks lets it through.
				int manifestCount = FileUtils.countFiles(new File(
						AppPaths.userRootPath + String.valueOf(userId)),
						".manifest");
				int manifestCount2 = FileUtils.countFiles(new File(
						AppPaths.userRootPath + String.valueOf(userId)
								+ "/temp"),
						".manifest");

				TransferManager transferManager = TransferManager.getInstance();

				// Downloads into the private documents are limited unless the premium state allows more
				if (fileType != 1
						&& manifestCount - manifestCount2 + transferManager.getDownloadCount() + 1 > 5
						&& (!PremiumFeatureTypes.isPremiumUser() || PremiumFeatureTypes.isPremiumExpired())
						&& !PremiumFeatureTypes.hasUnlimitedDocuments()) {
					AlertHelper.showAlert("B5", this);
				} else {
					// The target file is named by the current time in milliseconds and placed in
					// the user's temp folder, or in AppPaths.exportRoot for fileType 1.
					String filename = String.valueOf(System.currentTimeMillis());
					String destinyPath = AppPaths.userRootPath + String.valueOf(userId) + "/temp/" + filename;
					if (fileType == 1) {
						destinyPath = AppPaths.exportRoot + filename;
					}
					DropboxAPI<AndroidAuthSession> api = DownloadHelper.createDropboxApi(this);
					// The id returned by saveRecord is passed to the download task, tying the
					// record to this transfer.
					int downloadId = SyveViaUtils.saveRecord(
							selectedDocs.get(0).filePath,
							destinyPath,
							true,
							selectedDocs.get(0).size,
							selectedDocs.get(0).rev,
							"" + dropboxType);
					DropboxDownloadTask downloadTask = new DropboxDownloadTask(
							api,
							selectedDocs.get(0).filePath,
							selectedDocs.get(0).rev,
							downloadId,
							selectedDocs.get(0).size, destinyPath, null);
					// Export downloads get mode 2 and this activity as context; other downloads
					// keep the task's defaults.
					if (fileType == 1) {
						downloadTask
								.setMode(2);
						downloadTask.setContext(this);
					}
					transferManager.enqueueDownload(downloadTask);

					Intent intent = new Intent(this, DownloadUploadInfoActivity.class);
					intent.putExtra("isDownload", true);
					startActivity(intent);
				}
				// The popup closes after either the alert or the queued download.
				finish();
			} else {
				// The popup stays open when SyveViaUtils.openDocument returns false.
				if (SyveViaUtils.openDocument(selectedDocs.get(0), this)) {
					finish();
				}
			}
			break;

		case R.id.doc_property_share:
			startShare();
			break;

		case R.id.doc_property_move:
			pickMoveFolder();
			break;

		case R.id.doc_property_delete:
			showDeleteConfirm();
			break;

		case R.id.doc_property_upload:
			if (uploadMenu != null) {
				uploadMenu.toggleVisibility();
			} else {
				String[] items = {
						getString(R.string.syvevia_upload_dropbox),
						getString(R.string.syvevia_export_sd),
						getString(R.string.cancel) };
				uploadMenu = new ListDialog(this, new DialogClickListener());
				uploadMenu.setItems(items);
				uploadMenu.show();
			}
			break;
		}
	}

	private class DialogClickListener implements DialogInterface.OnClickListener {
		public DialogClickListener() {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 2, Cancel, has no case, so it starts nothing.
			switch (which) {
			case 0:
				SyveViaPropertyActivity.startFolderPickerFor(SyveViaPropertyActivity.this);
				break;
			case 1:
				SyveViaPropertyActivity.startSdCardPickerFor(SyveViaPropertyActivity.this);
				break;
			}
		}
	}

	/**
	 * Request code 1 with openModule 2 and operation 1 opens the external-storage picker;
	 * onActivityResult closes this popup when the picker returns RESULT_OK.
	 */
	public final void pickSdCardFolderForCopy() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("openModule", 2);
		bundle.putInt("operation", 1);
		bundle.putParcelableArrayList("datas", selectedDocs);
		intent.setClass(this, SyveViaFolderActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * Request code 4 with operation 4 opens the private-folder picker in move mode, where the
	 * documents being moved are hidden from their own folder.
	 */
	public final void pickMoveFolder() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("openModule", 0);
		bundle.putInt("operation", 4);
		bundle.putParcelableArrayList("datas", selectedDocs);
		intent.setClass(this, SyveViaFolderActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 4);
	}

	public final void showDeleteConfirm() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.syvevia_single_deletefile_title);
		dialog.showMessageResource(R.string.syvevia_delete_file);
		// The delete itself is left to PropertyActionListener on the positive button.
		dialog.setPositiveButton(R.string.ok, new PropertyActionListener(this));
		dialog.show();
	}

	/**
	 * Request code 6; a RESULT_OK from the share screen is also passed on to this popup's own
	 * caller.
	 */
	public final void startShare() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("datas", selectedDocs);
		intent.setClass(this, SyveViaShareActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 6);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1, 3 and 4 only close this popup on success, code 6 also reports RESULT_OK upward,
		// and any other result leaves it open.
		if (requestCode == 1
				|| requestCode == 3) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else if (requestCode == 6) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	// Sets the size of the popup dialog window
	public final void setDialogWindowSize() {
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		// For example a 720-pixel-wide display gives a 576-pixel window.
		params.width = (int) (display.getWidth() * 0.8);
		params.dimAmount = 0.5f;
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		this.getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the session is not linked yet the flag stays set, so the next resume checks again.
		if (awaitingAuth) {
			if (DownloadHelper.isSessionLinked(this, dropboxApi)) {
				awaitingAuth = false;
				tryOpenFolderPicker();
			}
		}
	}

	public final void tryOpenFolderPicker() {
		// When authorized, opens the Dropbox picker with request code 3; otherwise it starts
		// authorization and sets awaitingAuth so onResume can retry.
		if (DownloadHelper.isAuthorized(this, AppState.getInstance().getUserId())) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("openModule", 1);
			bundle.putInt("operation", 3);
			bundle.putParcelableArrayList("datas", selectedDocs);
			intent.setClass(this, SyveViaFolderActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
		} else {
			DownloadHelper.startAuthorization(this, dropboxApi,
					AppState.getInstance().getUserId());
			awaitingAuth = true;
		}
	}

}
