/*
 * Lets the user pick several entries from a list of private documents and act on them, either
 * stored locally (openModule 0) or in Dropbox (openModule 1). onCreate reads the list, mode and
 * dropboxType from the intent extras, and onResume builds the adapter through initList. A tap on a
 * row with a visible check view toggles its position in checkedStates, and updateButtons turns
 * that map into enabled action buttons. Each action rebuilds selectedDocs from the map through
 * refreshSelectedDocs. It then deletes locally, starts a Dropbox delete task, queues Dropbox
 * downloads, or hands the selection to the folder or share screen, whose results under request
 * codes 1, 4 and 6 close this one.
 */
package ws.cysano.im.ui.private_document;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import core.app.base.model.UserManager;
import app.model.net.AppPaths;
import app.common.base.core.item.DocListItem;
import app.client.core.model.upgrade.UpgradePrompt;
import app.dropbox.transfer.DropboxDownloadTask;
import core.app.base.ui.cloud.dropbox.DropboxHelper;
import core.app.base.ui.cloud.dropbox.DropboxRemoteTask;
import core.app.base.ui.cloud.dropbox.DropboxTransferManager;
import app.core.common.ui.premium.check.state.PremiumStatus;
import core.app.base.ui.privatedoc.DocFileManager;
import core.app.base.ui.privatedoc.DocFolderManager;
import core.app.base.ui.privatedoc.DocRecordHelper;
import core.app.base.ui.privatedoc.DropboxDeleteCallback;
import core.app.base.ui.privatedoc.PrivateDocListAdapter;
import core.app.base.ui.widget.MenuDialog;
import app.photo.FileUtil;
import app.util.LoadingDialog;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SyveViaCheckListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public Button selectAllButton;
	public Button cancelButton;
	public ListView listView;
	public LoadingDialog progressDialog;

	public TextView titleView;
	public RelativeLayout bottomLayout;
	public String title;// title
	public List<SyveViaData> docList;
	/**
	 * True while the select-all button reads Unselect; set by that button and also by onItemClick
	 * when the checked count reaches selectableCount.
	 */
	public boolean allSelected = false; // select all or unselectd
	public ArrayList<SyveViaData> selectedDocs = new ArrayList<SyveViaData>(); // data to be operated
	/**
	 * Compared with checkedStates.size() in onItemClick; in local mode initList leaves out the
	 * first row when it is the renamed root folder entry.
	 */
	public int selectableCount = 0; // number of selectable items in the listview
	public PrivateDocListAdapter adapter; // listview adapter
	public int userId; // userid
	/**
	 * initList and the delete and export handlers act only on 0 and 1; 2 is only passed on to the
	 * folder screen for SD card export.
	 */
	public int openModule = 0; // operation module : normal 0 dropbox 1
	/**
	 * Keys are list positions. Unchecking removes the key rather than storing false, so size()
	 * equals the number of checked rows. The same map is shared with the adapter through
	 * setCheckedStates and read back with getCheckedStates.
	 */
	public HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>(); // selected items
	public Button exportButton; // export button
	public Button shareButton; // share button
	public Button moveButton; // move button
	public Button deleteButton; // del button
	public Button downloadButton; // download button
	public MenuDialog deleteMenu;
	public MenuDialog exportMenu;
	/**
	 * Set when export starts Dropbox authentication; onResume clears it the first time it runs
	 * afterwards.
	 */
	public boolean waitingForDropboxAuth = false;
	/**
	 * Read from the "dropboxtype" extra, default 0. Values 1 and 2 pick download modes 3 and 2.
	 * Only 0 applies the free-tier download limit and keeps folders from enabling download, export
	 * and share.
	 */
	public int dropboxType;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the export folder screen, 4 from move and 6 from share; only
		// share passes RESULT_OK back to the caller.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		//move
		case 4:
			if (resultCode == RESULT_OK) {
                this.finish();
            }
			break;
		case 6:
			if (resultCode == RESULT_OK) {
                this.setResult(RESULT_OK);
                this.finish();
            }
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.doc_checklist_selectall_btn:
			// Skips the row named with the my-folder label, which initList gives to the first row
			// at the root, so the count matches selectableCount.
			if (allSelected == false) {
				selectAllButton.setText(R.string.Unselect);
				for (int i = 0; i < docList.size(); i++) {
					if (!(docList.get(i).name).equals(getString(R.string.syvevia_my_folder))) {
						checkedStates.put(i, true);
					}
				}
				adapter.setCheckedStates(checkedStates);
				adapter.notifyDataSetChanged();
				allSelected = true;
			} else {
				selectAllButton.setText(R.string.albums_select_all);
				// Clearing the map, rather than storing false, keeps size() equal to the checked
				// count that updateButtons relies on.
				checkedStates.clear();
				adapter.setCheckedStates(checkedStates);
				adapter.notifyDataSetChanged();
				allSelected = false;
			}
			updateButtons();
			break;
		case R.id.doc_checklist_del_btn:
		case R.id.dropbox_checklist_del_btn:
			// show delete dialog
			if (deleteMenu != null) {
                deleteMenu.showAgain();
            } else {
                String[] menu = new String[] {
                        this.getString(R.string.contacts_context_menu_delete),
                        this.getString(R.string.cancel), };

                deleteMenu = new MenuDialog(this, new DeleteClickListener());
                deleteMenu.setItems(menu);
                deleteMenu.show();
            }
			break;
		/**
		 * Export button, offers upload to Dropbox or export to the SD card
		 */
		case R.id.doc_checklist_export_btn:
			// In Dropbox mode this button does nothing.
			if (openModule == 0) {
				if (exportMenu != null) {
                    exportMenu.showAgain();
                } else {
                    String[] menu = new String[] {
                            this.getString(R.string.syvevia_upload_dropbox),
                            this.getString(R.string.syvevia_export_sd),
                            this.getString(R.string.cancel), };

                    exportMenu = new MenuDialog(this, new ExportClickListener());
                    exportMenu.setItems(menu);
                    exportMenu.show();
                }
			}
			break;
		case R.id.doc_checklist_share_btn: {
			// selectedDocs must be rebuilt from checkedStates before it is handed to another
			// screen.
			refreshSelectedDocs();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("datas", selectedDocs);
			intent.setClass(this, SyveViaShareActivity.class);
			intent.putExtras(bundle);

			startActivityForResult(intent, 6);
		}
			break;
		case R.id.doc_checklist_move_btn: {
			refreshSelectedDocs();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("openModule", 0);
			bundle.putInt("operation", 4);
			bundle.putParcelableArrayList("datas", selectedDocs);
			intent.setClass(this, SyveViaFolderActivity.class);
			intent.putExtra("dropboxtype", dropboxType);
			intent.putExtras(bundle);

			startActivityForResult(intent, 4);
		}
			break;
		case R.id.doc_checklist_cancel_btn:
			finish();
			break;
		case R.id.dropbox_checklist_download_btn:
			// This local userId hides the field of the same name.
			int userId = UserManager.getInstance().getUserId();
			DropboxTransferManager transferManager = DropboxTransferManager.getInstance();
			// Counts .manifest files in the user's document root and in its temp folder. datacount
			// minus tepcount, plus queued tasks, plus the selection, is checked against 5.
			// Example: 4 - 1 + 1 + 2 = 6 > 5, so a non-premium or expired user without unlimited
			// access sees the upgrade prompt.
			int datacount = FileUtil.countFiles(new File(AppPaths.DOC_ROOT + String.valueOf(userId)), ".manifest");
			int tepcount = FileUtil.countFiles(new File(AppPaths.DOC_ROOT + String.valueOf(userId) + "/temp"), ".manifest");
			if (dropboxType == 0 && ((datacount - tepcount) + transferManager.getTaskCount() + selectedDocs.size() > 5) && 
					(!PremiumStatus.isPremium() || PremiumStatus.isExpired()) && !PremiumStatus.hasUnlimitedAccess()) {
				UpgradePrompt.show("B5", this);
			} else {
				// Counts only files, so folders skipped in the loop leave no gap in the saved
				// names.
				int fileIndex = 0;
				for (SyveViaData syveViaData : selectedDocs) {
					if (syveViaData.type.equals("folder")) {
						continue;
					} else {
						// Each file downloads into temp under a name taken from the current time
						// in milliseconds and its index in this batch.
						String datapath = String.valueOf(System.currentTimeMillis()) + "_" + (fileIndex++);
						String savePath = AppPaths.DOC_ROOT + String.valueOf(userId) + "/temp/" + datapath;
						// The download record is created first so that its id can be given to the
						// task.
						int docRecordId = DocRecordHelper.addDownloadRecord(syveViaData.filePath, savePath,
								true, syveViaData.size, syveViaData.rev, String.valueOf(dropboxType));
						DropboxDownloadTask downloadTask = new DropboxDownloadTask(DropboxHelper.getApi(this), syveViaData.filePath,
								syveViaData.rev, docRecordId, syveViaData.size, savePath, null);
						if (dropboxType == 1) {
							Display display = getWindowManager().getDefaultDisplay();
							// Uses the shorter side of the display, so the value is the same in
							// portrait and landscape.
							int screenWidth = display.getWidth() > display.getHeight() ? display.getHeight() : display.getWidth();
							downloadTask.setMode(3);
							downloadTask.setContext(this);
							downloadTask.setScreenMinSize(screenWidth);
						} else if (dropboxType == 2) {
							downloadTask.setMode(2);
							downloadTask.setContext(this);
						}
						transferManager.enqueueDownload(downloadTask);
					}
				}
				// The info screen gets the whole selection, folders included, even though folders
				// were not queued.
				Intent intent = new Intent(this, DownloadUploadInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("datas", selectedDocs);
				bundle.putBoolean("isDownload", true);
				bundle.putInt("dropboxtype", dropboxType);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			// Runs in both branches, so the screen also closes after the upgrade prompt is shown.
			finish();
			break;
		}
	}

	public class DeleteClickListener implements DialogInterface.OnClickListener {
		public final SyveViaCheckListActivity owner = SyveViaCheckListActivity.this;

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Item 0 is Delete; any other choice, such as Cancel at 1, does nothing.
			if (whichButton == 0) {
				refreshSelectedDocs();
				if (openModule == 0) {
					// This is the same list object as selectedDocs, not a copy.
					ArrayList<SyveViaData> tempSyveViaDatas = selectedDocs;
					for (SyveViaData syveViaData : tempSyveViaDatas) {
						if (syveViaData.type.equals("folder")) {
							DocFolderManager myFolderManager = new DocFolderManager(SyveViaCheckListActivity.this, syveViaData.filePath);
							myFolderManager.deleteFolder();
						} else {
							DocFileManager myFileManager = new DocFileManager(SyveViaCheckListActivity.this, syveViaData.filePath);
							myFileManager.deleteFile();
						}
					}
					// Local deletes run one by one on this thread, and the screen closes only
					// after all of them have run.
					finish();
				} else if (openModule == 1) { //Dropbox
					// The dialog cannot be cancelled, so the user cannot act again while the
					// remote delete is running.
					progressDialog.setCancelable(false);
					progressDialog.show();
					ArrayList<SyveViaData> tempSyveViaDatas = selectedDocs;
					final ArrayList<String> deleteNameList = new ArrayList<String>();
					for (SyveViaData syveViaData : tempSyveViaDatas) {
						deleteNameList.add(syveViaData.filePath);
					}
					// The callback is given this listener, whose owner field leads back to the
					// activity; the task gets the list of selected remote paths as its argument.
					DropboxRemoteTask remoteOperationTask = new DropboxRemoteTask(
							new DropboxDeleteCallback(this),
							DropboxHelper.getApi(SyveViaCheckListActivity.this),
							"/");
					remoteOperationTask
							.execute(new ArrayList[] { deleteNameList });

				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.private_doc_cheklist);

		initViews();
		// Set before onResume calls initList, which uses it to detect the root folder.
		userId = UserManager.getInstance().getUserId();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// openModule 0 normal, 1 dropbox
			openModule = bundle.getInt("openModule", 0);
			docList = bundle.getParcelableArrayList("datas");
			title = bundle.getString("title");
			dropboxType = bundle.getInt("dropboxtype", 0);
		}
		titleView.setText(title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int adapterId = parent.getId();
		switch (adapterId) {
		case R.id.doc_checklist_listview:
			// Re-read from the adapter so that this method edits the same map the adapter draws
			// from.
			checkedStates = adapter.getCheckedStates();
			ImageView checkView = (ImageView) view
					.findViewById(R.id.document_item_checkView);
			// Only rows showing the check view respond. Its tag holds the row position used as the
			// map key.
			if (checkView.getVisibility() == View.VISIBLE) {
				Integer currentRow = (Integer) checkView.getTag();
				boolean isCurrentChecked = adapter.isChecked(currentRow);
				isCurrentChecked = !isCurrentChecked;
				if (isCurrentChecked) {
					checkedStates.put(currentRow, isCurrentChecked);
				} else {
					checkedStates.remove(currentRow);
				}
				adapter.setCheckImage(checkView, isCurrentChecked);

				checkedStates = adapter.getCheckedStates();
				// Keeps the select-all button label in step with manual taps, e.g. checking the
				// last unchecked row flips it to Unselect.
				if (checkedStates.size() == selectableCount) {
					selectAllButton.setText(R.string.Unselect);
					allSelected = true;
				} else {
					selectAllButton.setText(R.string.albums_select_all);
					allSelected = false;
				}
				updateButtons();
			}
			break;

		default:
			break;
		}
	}

	private class ExportClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			switch (whichButton) {
			case 0:
				if(DropboxHelper.isLinked(SyveViaCheckListActivity.this, UserManager.getInstance().getUserId())) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("openModule", 1);
					bundle.putInt("operation", 3);
					bundle.putParcelableArrayList("datas", selectedDocs);
					intent.setClass(SyveViaCheckListActivity.this, SyveViaFolderActivity.class);
					intent.putExtra("dropboxtype", dropboxType);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}else {
					DropboxHelper.startAuthentication(SyveViaCheckListActivity.this,
							DropboxHelper.getApi(SyveViaCheckListActivity.this), UserManager.getInstance().getUserId());
					waitingForDropboxAuth = true;
				}
				break;
			case 1: {
				refreshSelectedDocs();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("openModule", 2);
				bundle.putInt("operation", 1);
				bundle.putParcelableArrayList("datas", selectedDocs);
				intent.setClass(SyveViaCheckListActivity.this, SyveViaFolderActivity.class);
				intent.putExtra("dropboxtype", dropboxType);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on every onResume. It builds a new adapter but keeps checkedStates, so a selection
	 * survives a return from another screen.
	 */
	public final void initList() {
		// Dropbox mode swaps in the Dropbox button bar and rebinds deleteButton to its delete
		// button, so updateButtons then toggles that one.
		if (openModule == 1) {
			((LinearLayout) (bottomLayout.findViewById(R.id.doc_checklist_linearlayout)))
					.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout) (bottomLayout
					.findViewById(R.id.dropbox_checklist_linearlayout));
			layout.setVisibility(View.VISIBLE);

			deleteButton = (Button) findViewById(R.id.dropbox_checklist_del_btn);
			deleteButton.setOnClickListener(this);
			deleteButton.setEnabled(false);

			selectableCount = docList.size();
		} else if (openModule == 0) {
			// If the first entry's parent directory is the user's document root, that row is
			// treated as the root folder: it is renamed and not counted as selectable. This
			// requires docList to have at least one item.
			if (new File(docList.get(0).filePath).getParent().equals(AppPaths.DOC_ROOT + String.valueOf(userId))) {
				titleView.setText(R.string.syvevia_title);
				docList.get(0).name = getString(R.string.syvevia_my_folder);
				selectableCount = docList.size() - 1;
			} else {
				selectableCount = docList.size();
			}
		}

		adapter = new PrivateDocListAdapter(this, docList);
		listView.setAdapter(adapter);
		adapter.setCheckedStates(checkedStates);
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	/**
	 * Positions with no entry in checkedStates count as unchecked. Items are taken through the
	 * adapter's DocListItem wrapper, so docList and adapter positions must match.
	 */
	public final void refreshSelectedDocs() {
		selectedDocs.clear();
		for (int i = 0; i < docList.size(); i++) {
			Boolean checked = checkedStates.get(i);
			if (checked == null) {
				checked = false;
			}
			if (checked) {
				// Reads the item through the adapter's wrapper, so adapter positions must match
				// docList indexes.
				DocListItem item = (DocListItem) adapter.getItem(i);
				SyveViaData syveViaData = (SyveViaData) item.data;
				selectedDocs.add(syveViaData);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initList();
		// Runs when the user comes back from Dropbox authentication. If the account is now linked,
		// the upload folder screen opens just as it would in the export handler.
		if(waitingForDropboxAuth) {
			DropboxHelper.finishAuthentication(this, DropboxHelper.getApi(this));
			waitingForDropboxAuth = false;
			if(DropboxHelper.isLinked(this, UserManager.getInstance().getUserId())) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("openModule", 1);
				bundle.putInt("operation", 3);
				bundle.putParcelableArrayList("datas", selectedDocs);
				intent.setClass(SyveViaCheckListActivity.this, SyveViaFolderActivity.class);
				intent.putExtra("dropboxtype", dropboxType);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * All action buttons start disabled until updateButtons sees a checked row.
	 */
	public final void initViews() {
		selectAllButton = (Button) findViewById(R.id.doc_checklist_selectall_btn);
		selectAllButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.doc_checklist_cancel_btn);
		cancelButton.setOnClickListener(this);
		// title
		titleView = (TextView) findViewById(R.id.doc_checklist_title_textview);
		// the layout which display the buttons shown below
		bottomLayout = (RelativeLayout) findViewById(R.id.doc_checklist_below_relativelayout);

		// the export button
		exportButton = (Button) findViewById(R.id.doc_checklist_export_btn);
		exportButton.setOnClickListener(this);
		exportButton.setEnabled(false);

		// share button
		shareButton = (Button) findViewById(R.id.doc_checklist_share_btn);
		shareButton.setOnClickListener(this);
		shareButton.setEnabled(false);

		// move button
		moveButton = (Button) findViewById(R.id.doc_checklist_move_btn);
		moveButton.setOnClickListener(this);
		moveButton.setEnabled(false);

		// delete button
		deleteButton = (Button) findViewById(R.id.doc_checklist_del_btn);
		deleteButton.setOnClickListener(this);
		deleteButton.setEnabled(false);

		// download button
		downloadButton = (Button) findViewById(R.id.dropbox_checklist_download_btn);
		downloadButton.setOnClickListener(this);
		downloadButton.setEnabled(false);

		// list
		listView = (ListView) findViewById(R.id.doc_checklist_listview);
		listView.setOnItemClickListener(this);

		// Created here so that the Dropbox delete path can show it later without a null check.
		this.progressDialog = new LoadingDialog(this);

	}

	/**
	 * Any checked row enables delete and move. A selected folder with dropboxType 0 disables
	 * download, export and share, and share needs exactly one checked row. Example: two files
	 * checked enables delete, move, download and export, with share off.
	 */
	public final void updateButtons() {
		if (checkedStates.size() > 0) {
			deleteButton.setEnabled(true);
			deleteButton.setBackgroundResource(R.drawable.icon_del);
			moveButton.setEnabled(true);
			moveButton.setBackgroundResource(R.drawable.icon_move);
			// This also keeps selectedDocs current, which the download handler uses without
			// refreshing it.
			refreshSelectedDocs();
			boolean hasDir = false;
			for (SyveViaData syveViaData : selectedDocs) {
				if (syveViaData.type.equals("folder") && dropboxType==0) {
					hasDir = true;
					break;
				}
			}
			if (!hasDir) {
				downloadButton.setEnabled(true);
				downloadButton.setBackgroundResource(R.drawable.icon_download);
				exportButton.setEnabled(true);
				exportButton.setBackgroundResource(R.drawable.icon_upload);
				if (checkedStates.size() == 1) {
					shareButton.setEnabled(true);
					shareButton.setBackgroundResource(R.drawable.icon_phonto);
				} else {
					shareButton.setEnabled(false);
					shareButton.setBackgroundResource(R.drawable.icon_phonto_no);
				}
			} else {
				downloadButton.setEnabled(false);
				downloadButton.setBackgroundResource(R.drawable.icon_download_no);
				shareButton.setEnabled(false);
				shareButton.setBackgroundResource(R.drawable.icon_phonto_no);
				exportButton.setEnabled(false);
				exportButton.setBackgroundResource(R.drawable.icon_upload_no);
			}
		} else {
			shareButton.setEnabled(false);
			shareButton.setBackgroundResource(R.drawable.icon_phonto_no);
			deleteButton.setEnabled(false);
			deleteButton.setBackgroundResource(R.drawable.icon_del_no);
			moveButton.setEnabled(false);
			moveButton.setBackgroundResource(R.drawable.icon_move_no);
			exportButton.setEnabled(false);
			exportButton.setBackgroundResource(R.drawable.icon_upload_no);
			downloadButton.setEnabled(false);
			downloadButton.setBackgroundResource(R.drawable.icon_download_no);
		}
	}
}
