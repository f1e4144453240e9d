/*
 * Browses documents in three modules kept side by side: a per-user local folder tree, a remote
 * Dropbox folder and the device's external storage. currentModule (0 local, 1 Dropbox, 2 external
 * storage) picks which list, path, back-button rule and sort-state slot every handler uses. Each
 * load method fills its module's list, rebuilds folderNames and fileNames, applies that module's
 * date and name sort, then hands the list to showDocList, which feeds the shared adapter. Dropbox
 * listings arrive asynchronously through FolderInfoTask and come back in loadDropboxEntry. Helper
 * listener, handler and task classes read and change the activity through its public static
 * accessors. onResume always ends by switching to the Dropbox tab.
 */
package ws.cysano.im.ui.private_document;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.telvivex.db.DocDao;
import app.core.AppState;
import app.common.base.core.item.DocListItem;
import app.model.net.AppPaths;
import app.syvevia.ui.SyveViaManager;
import app.syvevia.ui.DropboxListCancelListener;
import app.syvevia.ui.CreateFolderClickListener2;
import app.syvevia.ui.DropboxRefreshTask;
import app.syvevia.ui.DropboxDownloadCallback;
import app.syvevia.ui.DropboxHandler;
import app.syvevia.ui.DropboxReceiver;
import app.syvevia.ui.DropboxFileFilter;
import app.syvevia.ui.DropboxLoadThread;
import app.syvevia.ui.DropboxActionDialogListener;
import app.syvevia.ui.DropboxItemDialogListener;
import app.syvevia.ui.DropboxOptionsDialogListener;
import app.syvevia.ui.DropboxFolderDialogListener;
import app.common.base.ui.privatedoc.FolderNameTextWatcher;
import app.syvevia.ui.SyveViaAdapter2;
import app.syvevia.ui.SearchTextWatcher;
import app.dropbox.transfer.DownloadHelper;
import app.dropbox.transfer.FolderInfoTask;
import app.ui.dialog2.CustomDialog;
import app.ui.lock.dotlock.DotLockUtils;
import app.util.SoftKeyboardUtil;
import app.util.DateTextUtil;
import app.util.DateFormats;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ClickGuard;
import app.util.FileUtils;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.albums.DropboxSinglePhotoActivity;
import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class DropboxListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Log tag passed to Logger in onItemClick and loadSdcardDirectory.
	 */
	private final static String TAG = "DropboxListActivity";

	/**
	 * Static, so it is shared by every instance; initPaths clears it on create and onDestroy sets
	 * it, and outside classes read it through isActivityDestroyed.
	 */
	public static boolean destroyed = false;

	/**
	 * Per-user local root, AppPaths.rootPath followed by the user id, set in initPaths; static so
	 * getRootPath can serve it without an instance.
	 */
	public static String rootPath;

	public Button backButton;
	public TextView rightText;
	public TextView titleText;
	public ListView listView;

	public Button guiderButton;

	public SyveViaAdapter2 adapter;
	public HeaderHolder headHolder;
	public View headView;
	public RelativeLayout docTab, dropboxTab, saveTab;
	public LinearLayout bottomBar;
	public RelativeLayout noDropboxAuthenLayout;
	public RelativeLayout startAuthenLayout;

	/**
	 * Copied from AppState in initPaths; used for directory creation, pending-task queries and the
	 * temp-folder path.
	 */
	public int userId;

	// path or filename List for check duplication
	public ArrayList<String> folderNames = new ArrayList<String>();
	/**
	 * Both lists are cleared and refilled by updateFolderAndFileNames on every load, so they only
	 * describe the listing on screen at the moment.
	 */
	public ArrayList<String> fileNames = new ArrayList<String>();

	// indexed by module (0 local docs, 1 dropbox, 2 sdcard); 0 unsorted, 1 ascending, 2 descending
	public int[] nameSortState = { 1, 1, 1 };
	public int[] dateSortState = { 0, 0, 0 };

	/**
	 * Local-module folder shown; starts at rootPath and is replaced by each loadLocalDirectory
	 * call.
	 */
	public String currentPath;
	/**
	 * External-storage folder shown; only updated when loadSdcardDirectory finds a readable
	 * directory, and reset to null when the storage tab is tapped again.
	 */
	public File currentFile;
	public List<SyveViaData> currentDocs;

	public List<SyveViaData> dropboxDocs = new ArrayList<SyveViaData>();
	/**
	 * Remote folder shown, starting at the Dropbox root "/"; onClick walks it up with
	 * File.getParent.
	 */
	public String dropboxPath = "/";
	public List<SyveViaData> sdcardDocs = new ArrayList<SyveViaData>();
	/**
	 * 0 local documents, 1 Dropbox, 2 external storage; also the index into both sort-state
	 * arrays.
	 */
	public int currentModule = 0;

	/**
	 * Read from the "dropboxtype" intent extra in onCreate, defaulting to 1; value 1 lists Dropbox
	 * files and opens them in the photo viewer, any other value lists folders only.
	 */
	public int dropboxType;

	/**
	 * Set before child screens are launched so onResume reloads the current listing once on
	 * return, then cleared.
	 */
	public boolean needsRefresh = true;

	public boolean authenStarted = false;
	/**
	 * Both are set when Dropbox sign-in starts; onResume clears authenStarted once the session
	 * reports authenticated, authenPending is left to outside classes via its setter.
	 */
	public boolean authenPending = false;
	/**
	 * Read by updateHeadHint: at level 0 the hint icon is hidden when no tasks are pending.
	 */
	public int folderLevel = 0;
	public AlertDialog alertDialog;
	public int pendingCounter = 0;
	public LoadingDialog progressDialog;
	public DropboxAPI<AndroidAuthSession> dropboxApi;
	public BroadcastReceiver syncReceiver;
	/**
	 * Created during field initialisation with this activity, so it exists before onCreate runs.
	 */
	public Handler updateHandler = new DropboxHandler(this);
	public EditText folderNameEdit;
	public SyveViaData selectedDoc;
	/**
	 * Each dialog listener is built once with this activity and acts on its state, such as
	 * selectedDoc.
	 */
	public DialogInterface.OnClickListener actionDialogListener = new DropboxActionDialogListener(this);
	public DialogInterface.OnClickListener itemDialogListener = new DropboxItemDialogListener(this);
	public DialogInterface.OnClickListener optionsDialogListener = new DropboxOptionsDialogListener(this);
	public DialogInterface.OnClickListener folderDialogListener = new DropboxFolderDialogListener(this);

    /**
     * Static accessors and setters below let classes in other packages read and change the
     * activity's fields and run its private steps; each setter returns the value it was given.
     */
    public static List getDropboxDocs(DropboxListActivity activity){
        return activity.dropboxDocs;
    }
    public static int getCurrentModule(DropboxListActivity activity){
        return activity.currentModule;
    }
    public static String getCurrentPath(DropboxListActivity activity){
        return activity.currentPath;
    }
    public static File getCurrentFile(DropboxListActivity activity){
        return activity.currentFile;
    }
    public static String getDropboxPath(DropboxListActivity activity){
        return activity.dropboxPath;
    }
    public static List getCurrentDocs(DropboxListActivity activity){
        return activity.currentDocs;
    }
    public static LoadingDialog getProgressDialog(DropboxListActivity activity){
        return activity.progressDialog;
    }
    public static List getSdcardDocs(DropboxListActivity activity){
        return activity.sdcardDocs;
    }
    public static Handler getUpdateHandler(DropboxListActivity activity){
        return activity.updateHandler;
    }
    public static DropboxAPI getDropboxApi(DropboxListActivity activity){
        return activity.dropboxApi;
    }
    public static SyveViaData getSelectedDoc(DropboxListActivity activity){
        return activity.selectedDoc;
    }
    public static ArrayList getFileNames(DropboxListActivity activity){
        return activity.fileNames;
    }
    public static int getUserId(DropboxListActivity activity){
        return activity.userId;
    }
    public static boolean isAuthenPending(DropboxListActivity activity){
        return activity.authenPending;
    }
    public static AlertDialog getAlertDialog(DropboxListActivity activity){
        return activity.alertDialog;
    }
    public static int getPendingCount(DropboxListActivity activity){
        // Computed on each call from manifest files on disk, not read from a field.
        return activity.countPendingUploads();
    }
    public static void startSync(DropboxListActivity activity){
        activity.startSyncThread();
    }
    public static int getDropboxType(DropboxListActivity activity){
        return activity.dropboxType;
    }
    public static boolean isActivityDestroyed(){
        return destroyed;
    }
    public static String getRootPath(){
        return rootPath;
    }
    public static int getFolderLevel(DropboxListActivity activity){
        return activity.folderLevel;
    }
    public static int getPendingCounter(DropboxListActivity activity){
        return activity.pendingCounter;
    }
    public static int nextPendingCounter(DropboxListActivity activity){
        // Post-increment: returns the counter before it is raised, so a counter at 3 returns 3 and
        // is left at 4.
        return activity.pendingCounter++;
    }
    public static EditText getFolderNameEdit(DropboxListActivity activity){
        return activity.folderNameEdit;
    }
    public static void updateHeadHintFromOuter(DropboxListActivity activity){
        activity.updateHeadHint();
    }
    public static void openSyveViaFolderFromOuter(DropboxListActivity activity){
        activity.openSyveViaFolder();
    }
    public static List setCurrentDocs(DropboxListActivity activity, List docs){
        activity.currentDocs = docs;
        return docs;
    }
    public static boolean setAuthenStarted(DropboxListActivity activity, boolean started){
        activity.authenStarted = started;
        return started;
    }
    public static boolean setNeedsRefresh(DropboxListActivity activity, boolean refresh){
        activity.needsRefresh = refresh;
        return refresh;
    }
    public static int setPendingCounter(DropboxListActivity activity, int counter){
        activity.pendingCounter = counter;
        return counter;
    }
    public static int setFolderLevel(DropboxListActivity activity, int level){
        activity.folderLevel = level;
        return level;
    }
    public static boolean setAuthenPending(DropboxListActivity activity, boolean pending){
        activity.authenPending = pending;
        return pending;
    }
    public static void setListVisibleFromOuter(DropboxListActivity activity, int visible){
        activity.setListVisible(visible);
    }
    public static void loadSdcardDirectoryFromOuter(DropboxListActivity activity, File file){
        activity.loadSdcardDirectory(file);
    }
    public static void buildSdcardDocsFromOuter(DropboxListActivity activity, File[] files){
        activity.buildSdcardDocs(files);
    }
    /**
     * Sets the download hint icon from the task store in three steps; the later failed-task check
     * overrides the pending icon. With no pending tasks and folderLevel above 0, the hint's
     * visibility is left as it was.
     */
    public final void updateHeadHint(){
        int errorCount;
        // Counts pending tasks for this user; any non-zero count shows the option hint.
        errorCount = DocDao.getPendingTasks(userId, this).size();
        if (errorCount > 0) {
            headHolder.downloadHint.setBackgroundResource(R.drawable.icon_option_hint);
            headHolder.downloadHint.setVisibility(View.VISIBLE);
        }
        if (folderLevel == 0 && errorCount == 0) {
            headHolder.downloadHint.setVisibility(View.GONE);
        }
        // Failed tasks win over pending ones because this runs last and swaps in the fail icon.
        if (DocDao.hasFailedTasks(userId, this)) {
            headHolder.downloadHint.setBackgroundResource(R.drawable.icon_fail_hint);
            headHolder.downloadHint.setVisibility(View.VISIBLE);
        }
    }


	/**
	 * Sorts the current module's list by name, ascending for state 1 and descending for state 2
	 * (sort then reverse), sets the arrow on the name header and redisplays; state 0 does nothing.
	 */
	public final void applyNameSort() {
		if (nameSortState[currentModule] == 1) {
			if (currentModule == 0) { // do sort here
				// At the local root the list is re-sorted only when its first entry carries the
				// my-folder name; that entry is taken out, the rest sorted, and the result again
				// begins with that entry. A root list whose first entry has another name is shown
				// unsorted.
				if (currentPath.equalsIgnoreCase(rootPath)) {
					if (currentDocs != null
							&& currentDocs.size() > 0
							&& currentDocs.get(0).name
									.equals(getString(R.string.syvevia_my_folder))) {
						SyveViaData myFolder = currentDocs.get(0);
						List<SyveViaData> sps = currentDocs.subList(1,
								currentDocs.size());
						Collections.sort(sps, new NameComparator());
						sps.add(0, myFolder);
						// currentDocs becomes the subList view built above, not a fresh list.
						currentDocs = sps;
					}
				} else {
					Collections.sort(currentDocs, new NameComparator());
				}
				headHolder.nameSortLayout
						.setBackgroundResource(R.drawable.arrow_up);
				showDocList(currentDocs);
			} else if (currentModule == 2) {
				// External storage and Dropbox lists have no pinned entry, so the whole list is
				// sorted in place.
				Collections.sort(sdcardDocs, new NameComparator());
				headHolder.nameSortLayout
						.setBackgroundResource(R.drawable.arrow_up);
				showDocList(sdcardDocs);
			} else {
				Collections.sort(dropboxDocs, new NameComparator());

				headHolder.nameSortLayout.setBackgroundResource(R.drawable.arrow_up);

				showDocList(dropboxDocs);

			}
		} else if (nameSortState[currentModule] == 2) {
			if (currentModule == 0) { // do sort here
				if (currentPath.equalsIgnoreCase(rootPath)) {
					if (currentDocs != null
							&& currentDocs.size() > 0
							&& currentDocs.get(0).name
									.equals(getString(R.string.syvevia_my_folder))) {
						SyveViaData myFolder = currentDocs.get(0);
						List<SyveViaData> sps = currentDocs.subList(1,
								currentDocs.size());
						Collections.sort(sps, new NameComparator());
						Collections.reverse(sps);
						sps.add(0, myFolder);
						currentDocs = sps;
					}
				} else {
					Collections.sort(currentDocs, new NameComparator());
					Collections.reverse(currentDocs);
				}

				headHolder.nameSortLayout.setBackgroundResource(
						R.drawable.arrow_down);
				showDocList(currentDocs);
			} else if (currentModule == 2) {
				Collections.sort(sdcardDocs, new NameComparator());
				Collections.reverse(sdcardDocs);
				headHolder.nameSortLayout.setBackgroundResource(
						R.drawable.arrow_down);
				showDocList(sdcardDocs);
			} else {
				Collections.sort(dropboxDocs, new NameComparator());
				Collections.reverse(dropboxDocs);

				headHolder.nameSortLayout.setBackgroundResource(
						R.drawable.arrow_down);

				showDocList(dropboxDocs);
			}
		}
	}

	/**
	 * Same structure as applyNameSort, keyed on dateSortState and DateComparator, and it updates
	 * the date header arrow after redisplaying instead of before.
	 */
	public final void applyDateSort() {
		if (dateSortState[currentModule] == 1) {

			if (currentModule == 0) { // do sort here
				if (currentPath.equalsIgnoreCase(rootPath)) {
					if (currentDocs != null
							&& currentDocs.size() > 0
							&& currentDocs.get(0).name
									.equals(getString(R.string.syvevia_my_folder))) {
						SyveViaData myFolder = currentDocs.get(0);
						List<SyveViaData> sps = currentDocs.subList(1,
								currentDocs.size());
						Collections.sort(sps, new DateComparator());
						sps.add(0, myFolder);
						currentDocs = sps;
					}
				} else {
					Collections.sort(currentDocs, new DateComparator());
				}
				showDocList(currentDocs);
				headHolder.dateSortLayout
						.setBackgroundResource(R.drawable.arrow_up);

			} else if (currentModule == 2) {
				Collections.sort(sdcardDocs, new DateComparator());
				showDocList(sdcardDocs);
				headHolder.dateSortLayout
						.setBackgroundResource(R.drawable.arrow_up);
			} else {
				Collections.sort(dropboxDocs, new DateComparator());

				showDocList(dropboxDocs);

				headHolder.dateSortLayout.setBackgroundResource(R.drawable.arrow_up);

			}
		} else if (dateSortState[currentModule] == 2) {
			if (currentModule == 0) { // do sort here
				if (currentPath.equalsIgnoreCase(rootPath)) {
					if (currentDocs != null
							&& currentDocs.size() > 0
							&& currentDocs.get(0).name
									.equals(getString(R.string.syvevia_my_folder))) {
						SyveViaData myFolder = currentDocs.get(0);
						List<SyveViaData> sps = currentDocs.subList(1,
								currentDocs.size());
						Collections.sort(sps, new DateComparator());
						Collections.reverse(sps);
						sps.add(0, myFolder);
						currentDocs = sps;
					}
				} else {
					Collections.sort(currentDocs, new DateComparator());
					Collections.reverse(currentDocs);
				}
				showDocList(currentDocs);
				headHolder.dateSortLayout.setBackgroundResource(
						R.drawable.arrow_down);
			} else if (currentModule == 2) {
				Collections.sort(sdcardDocs, new DateComparator());
				Collections.reverse(sdcardDocs);
				showDocList(sdcardDocs);
				headHolder.dateSortLayout.setBackgroundResource(
						R.drawable.arrow_down);
			} else {
				Collections.sort(dropboxDocs, new DateComparator());
				Collections.reverse(dropboxDocs);

				showDocList(dropboxDocs);

				headHolder.dateSortLayout.setBackgroundResource(
						R.drawable.arrow_down);
			}
		}
	}

	/**
	 * Case-insensitive name order, so "apple" sorts before "Banana".
	 */
	private class NameComparator implements Comparator<SyveViaData> {
		@Override
		public int compare(SyveViaData oleft, SyveViaData oright) {
			return oleft.name.compareToIgnoreCase(oright.name);
		}
	}

	/**
	 * Orders entries by their createTime strings compared case-insensitively; an entry with no
	 * createTime sorts before any entry that has one, and two such entries compare equal.
	 */
	private class DateComparator implements Comparator<SyveViaData> {

		@Override
		public int compare(SyveViaData lhs, SyveViaData rhs) {
			if (lhs.createTime != null) {
				return rhs.createTime == null ? 1 : lhs.createTime.compareToIgnoreCase(rhs.createTime);
			}

			// Left is null here: returns 0 when both are null, otherwise -1 so the null entry goes
			// first.
			return rhs.createTime == null ? 0 : -1;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// hide the soft keyboard on every touch down
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Both the focused view and its window token are checked, since hiding the keyboard
			// needs a token to target.
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		// An IllegalArgumentException from normal dispatch is printed and the event is reported as
		// not consumed (false) instead of crashing the activity.
		try {
			return super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 255 is the code given to DotLockUtils.checkDotLock in initViews and is ignored
		// here; 0 is used when the check list and property screens are opened, and a RESULT_OK
		// from them closes this activity; 1 reloads the local folder.
		switch (requestCode) {
		case 255: // no operation
			break;
		case 0:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case 1: // refresh list view
			if (currentModule == 0) {
				loadLocalDirectory(currentPath);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
        // ClickGuard can veto the tap, in which case nothing below runs.
        if (ClickGuard.isBlocked()) return;
		switch (v.getId()) {
		// Back moves one folder up in the active module, and closes the activity only when that
		// module is already at its root.
		case R.id.document_top_back_btn:
			if (currentModule == 0) {
				// go back within private doc folder;
				if (currentPath.equalsIgnoreCase(rootPath)) {
					finish();
				} else {
					loadLocalDirectory(new File(currentPath).getParent());
				}
			} else if (currentModule == 2) {
				// go back within sdcard
				if (currentFile.getPath().equals(AppPaths.sdcardPath)) {
					finish();
				} else {
					loadSdcardDirectory(currentFile.getParentFile());
				}
			} else if (currentModule == 1) {
				if ("/".equals(dropboxPath)) {
					finish();
				} else {
					// File.getParent walks the remote path up, so "/Photos/Trip" becomes "/Photos"
					// and "/Photos" becomes "/".
					loadDropboxDirectory(new File(dropboxPath).getParent());
				}
			}
			break;

		case R.id.document_top_right_text:
			// Opens the selection screen on a copy of the listing, with the request code 0 that
			// onActivityResult answers; Dropbox below uses startActivity and passes its
			// dropboxType only when it is 1 or 2.
			if (currentModule == 0 && currentDocs.size() > 0) {
				ArrayList<SyveViaData> datas = new ArrayList<SyveViaData>();
				datas.addAll(currentDocs);
				needsRefresh = true;

				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("openModule", 0);
				b.putString("title", titleText.getText().toString());
				b.putParcelableArrayList("datas", datas);
				intent.setClass(DropboxListActivity.this,
						SyveViaCheckListActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 0);
			} else if (currentModule == 1) {
				if (dropboxDocs.size() > 0) {
					ArrayList<SyveViaData> dropboxDatas = new ArrayList<SyveViaData>();

					dropboxDatas.addAll(dropboxDocs);
					needsRefresh = true;

					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("openModule", 1);
					b.putString("title", titleText.getText().toString());
					b.putParcelableArrayList("datas", dropboxDatas);
					if (dropboxType == 1) {
						b.putInt("dropboxtype", 1);
					} else if (dropboxType == 2) {
						b.putInt("dropboxtype", 2);
					}
					intent.setClass(DropboxListActivity.this,
							SyveViaCheckListActivity.class);
					intent.putExtras(b);
					startActivity(intent);

				}
			}
			break;

		case R.id.document_head_add_img:
			showCreateFolderDialog();
			break;
		case R.id.document_head_add_name_relativelayout:
			// Tapping the name header flips between ascending and descending: states 0 and 1 go to
			// 2, 2 goes to 1. The date sort is reset to 0 so only one sort is active.
			if (nameSortState[currentModule] == 1
					|| nameSortState[currentModule] == 0) {
				nameSortState[currentModule] = 2;
			} else {
				nameSortState[currentModule] = 1;
			}
			dateSortState[currentModule] = 0;

			headHolder.dateSortLayout.setBackgroundColor(Color.TRANSPARENT);
			applyNameSort();
			break;
		case R.id.document_head_add_date_relativelayout:
			// Same toggle for the date header; it resets the name sort to 0 and clears its arrow.
			if (dateSortState[currentModule] == 1
					|| dateSortState[currentModule] == 0) {
				dateSortState[currentModule] = 2;
			} else {
				dateSortState[currentModule] = 1;
			}
			nameSortState[currentModule] = 0;
			headHolder.nameSortLayout.setBackgroundColor(Color.TRANSPARENT);
			applyDateSort();
			break;
		case R.id.document_head_xiazai_img:
			Intent intent = new Intent(this, DownloadUploadInfoActivity.class);
			intent.putExtra("dropboxtype", dropboxType);
			intent.putExtra("isDownload", true);
			startActivity(intent);
			break;
		case R.id.document_head_cancel_btn:
			headHolder.searchEdit.setText("");
			break;
		case R.id.document_bottom_doc_relativelayout:
			docTab.setPressed(true);
			docTab.setBackgroundResource(R.drawable.doc_bottom_bg_select);
			dropboxTab.setPressed(false);
			dropboxTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
			saveTab.setPressed(false);
			saveTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
			// Tapping the local tab while already on it resets to the root folder; coming from
			// another tab keeps the last local folder.
			if (currentModule == 0) {
				currentPath = rootPath;
			}

			currentModule = 0;
			SoftKeyboardUtil.hideSoftKeyboard(this);
			rightText.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);

			setListVisible(View.VISIBLE);

			loadLocalDirectory(currentPath);

			headHolder.searchEdit.setText(""); // clear when change module
			break;
		case R.id.document_bottom_dropbox_relativelayout:
			docTab.setPressed(false);
			docTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
			dropboxTab.setPressed(true);
			dropboxTab.setBackgroundResource(R.drawable.doc_bottom_bg_select);
			saveTab.setPressed(false);
			saveTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);

			// Same idea for Dropbox: a second tap on its tab returns to "/".
			if (currentModule == 1) {
				dropboxPath = "/";
			}
			SoftKeyboardUtil.hideSoftKeyboard(this);
			currentModule = 1;
			guiderButton.setVisibility(View.GONE);

			// Without a linked account the list and header are hidden so the sign-in layout shows
			// in their place.
			if (!DownloadHelper.isLinked(
					this, AppState.getInstance().getUserId())) {
				titleText.setText(R.string.syvevia_dropbox);
				setListVisible(View.GONE);
				rightText.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
			} else {
				setListVisible(View.VISIBLE);

				// clear adapter first
				adapter.setData(null);
				adapter.notifyDataSetChanged();

				loadDropboxDirectory(dropboxPath);
				headHolder.searchEdit.setText(""); // clear when change module
			}
			break;
		case R.id.document_bottom_save_relativelayout:
			docTab.setPressed(false);
			docTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
			dropboxTab.setPressed(false);
			dropboxTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
			saveTab.setPressed(true);
			saveTab.setBackgroundResource(R.drawable.doc_bottom_bg_select);
			// A second tap on the storage tab drops the remembered folder, so the branch below
			// opens the storage root again.
			if (currentModule == 2) {
				currentFile = null;
			}
			currentModule = 2;
			rightText.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			guiderButton.setVisibility(View.GONE);
			SoftKeyboardUtil.hideSoftKeyboard(this);
			setListVisible(View.VISIBLE);

			if (currentFile == null) {
				openSdcardRoot();
			} else {
				loadSdcardDirectory(currentFile);
			}

			headHolder.searchEdit.setText(""); // clear when change module
			break;
		case R.id.dropbox_start_authen_layout:
			// Starts Dropbox sign-in; both flags are set so onResume can finish the flow once the
			// user comes back.
			DownloadHelper.startAuthen(this, dropboxApi, AppState.getInstance().getUserId());
			authenStarted = true;
			authenPending = true;
			break;
		case R.id.document_guider_btn:
			intent = new Intent();
			intent.setClass(DropboxListActivity.this,
					SyveViaIntroductionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.document);

		// initViews must come first: initPaths uses headHolder and updateHeadHint touches header
		// views.
		initViews();

		initPaths();

        // userId is only set inside initPaths, so this call has to follow it.
        ensureDirectories(userId);

		registerSyncReceiver();

		Intent intent = this.getIntent();
		if (null != intent) {
			dropboxType = intent.getIntExtra(
					"dropboxtype", 1);
		}
		// The Dropbox API object is created last; onResume, which runs after onCreate, is the
		// first place that reads it.
		dropboxApi = DownloadHelper.createApi(DropboxListActivity.this);
	}

	@Override
	public void onDestroy() {
		destroyed = true;

		// The per-user temp folder, where countPendingUploads looks for in-progress manifests, is
		// deleted with the activity.
		FileUtils.deleteRecursive(AppPaths.rootPath + AppState.getInstance().getUserId() + "/temp");

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that case is swallowed so super.onDestroy still runs.
		try {
			unregisterReceiver(syncReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        if (ClickGuard.isBlocked()) return;
		if (adapterView.getId() == R.id.document_listview) {
			Logger.info(TAG, "start onItemClick, position ="+position +" ,mInModule ="+currentModule);
			// In Dropbox a folder opens in place; a file opens in the photo viewer when
			// dropboxType is 1, otherwise in the property screen with filetype 1.
			if (currentModule == 1) {
				if (position < dropboxDocs.size()) {
					// Each adapter item is a DocListItem whose data field holds the SyveViaData
					// for that row.
					SyveViaData data = (SyveViaData)((DocListItem)adapter.getItem(position)).data;

					if (data.type.equalsIgnoreCase("folder")) {
						loadDropboxDirectory(data.filePath);
					} else {
						if (dropboxType == 1) {
							Intent intent = new Intent();
							Bundle b = new Bundle();
							b.putParcelable("data", data);
							b.putString("mCurDropboxPath", dropboxPath);
							intent.setClass(
									DropboxListActivity.this,
									DropboxSinglePhotoActivity.class);
							intent.putExtras(b);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							ArrayList<SyveViaData> datas = new ArrayList<SyveViaData>();
							datas.add(data);

							Bundle b = new Bundle();
							b.putParcelableArrayList("datas", datas);
							b.putInt("openModule", 1);
							b.putInt("filetype", 1);
							intent.setClass(DropboxListActivity.this,
									SyveViaPropertyActivity.class);
							intent.putExtra("dropboxtype", dropboxType);
							intent.putExtras(b);
							startActivity(intent);

						}

					}
				}
			} else if (currentModule == 0) {
				if (position <= currentDocs.size()) {
					SyveViaData data = (SyveViaData) ((DocListItem)adapter.getItem(position)).data;
					if (data.type.equalsIgnoreCase("folder")) {
						currentPath = data.filePath;
						loadLocalDirectory(currentPath);
					} else {

						Intent intent = new Intent();
						ArrayList<SyveViaData> datas = new ArrayList<SyveViaData>();
						datas.add(data);
						// needsRefresh makes onResume reload this folder after the property screen
						// returns, and request code 0 lets a RESULT_OK there close this activity.
						needsRefresh = true;
						Bundle b = new Bundle();
						b.putParcelableArrayList("datas",
								datas);
						b.putInt("openModule", 0);
						intent.setClass(DropboxListActivity.this,
								SyveViaPropertyActivity.class);
						intent.putExtras(b);
						intent.putExtra("dropboxtype", dropboxType);
						startActivityForResult(intent, 0);
					}
				}
			} else if (currentModule == 2) {
				// only folders are opened in the sdcard module
				if (position <= sdcardDocs.size()) {
					SyveViaData data = (SyveViaData)((DocListItem)adapter
							.getItem(position)).data;
					if (data.type.equalsIgnoreCase("folder")) {
						loadSdcardDirectory(new File(data.filePath));
					}
				}
			}
		}
	}

	/**
	 * Consumes every long press without acting on it, so a long press never also fires
	 * onItemClick.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reacts when sign-in has just completed, or when Dropbox is shown, linked and flagged for
		// refresh. In the local module it opens the folder screen for selectedDoc.
		if ((authenStarted && DownloadHelper.isAuthenticated(this, dropboxApi)
				|| (currentModule == 1
				&& DownloadHelper.isLinked(this, AppState.getInstance().getUserId())
				&& needsRefresh))) {
			if (currentModule == 0) {
				openSyveViaFolder();
				authenStarted = false;
			} else {
				rightText.setVisibility(View.VISIBLE);
				setListVisible(View.VISIBLE);
				// In the Dropbox module the reload is left to switchToDropboxModule below.
				if (currentModule != 1) {
					loadDropboxDirectory(dropboxPath);
				}
				authenStarted = false;
				// Both flags are cleared only in this branch; the local branch above clears
				// authenStarted alone.
				needsRefresh = false;
			}
		}
		// check refresh for local and sdcard modules
		if (currentModule == 0 && needsRefresh) {
			loadLocalDirectory(currentPath);
			needsRefresh = false;
		} else if (currentModule == 2 && needsRefresh) {
			loadSdcardDirectory(currentFile);
			needsRefresh = false;
		}
		// Always runs, so every resume shows the Dropbox tab; when Dropbox was already active this
		// also resets dropboxPath to "/" and reloads from the root.
		switchToDropboxModule();
	}

	// init the views and listeners
	public final void initViews() {
		backButton = (Button) findViewById(R.id.document_top_back_btn);
		rightText = (TextView) findViewById(R.id.document_top_right_text);
		guiderButton = (Button) findViewById(R.id.document_guider_btn);

		backButton.setOnClickListener(this);
		rightText.setOnClickListener(this);
		guiderButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.document_top_title);
		listView = (ListView) findViewById(R.id.document_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		headView = findViewById(R.id.document_headview);
        headHolder = new HeaderHolder(headView);

		docTab = (RelativeLayout) findViewById(R.id.document_bottom_doc_relativelayout);
		dropboxTab = (RelativeLayout) findViewById(R.id.document_bottom_dropbox_relativelayout);
		saveTab = (RelativeLayout) findViewById(R.id.document_bottom_save_relativelayout);

		docTab.setOnClickListener(this);
		docTab.setPressed(true);
		docTab.setBackgroundResource(R.drawable.doc_bottom_bg_select);
		dropboxTab.setOnClickListener(this);
		saveTab.setOnClickListener(this);
		// All three tabs and the bottom bar start hidden, so the module is changed in code and not
		// by the user.
		docTab.setVisibility(View.GONE);
		saveTab.setVisibility(View.GONE);
		dropboxTab.setVisibility(View.GONE);

		noDropboxAuthenLayout = (RelativeLayout) findViewById(R.id.no_dropbox_authen);
		bottomBar = (LinearLayout) findViewById(R.id.document_bottom_relative);
		bottomBar.setVisibility(View.GONE);

		startAuthenLayout = (RelativeLayout) findViewById(R.id.dropbox_start_authen_layout);
		startAuthenLayout.setOnClickListener(this);
		progressDialog = new LoadingDialog(DropboxListActivity.this);
		// Request code 255 ties the lock screen's result to the ignored case in onActivityResult.
		DotLockUtils.checkDotLock(this, 255, 8);
	}

    /**
     * Looks up the header views inside the given view and routes their clicks to the activity's
     * onClick; the search field's watcher gets both this holder and the activity.
     */
    public class HeaderHolder {
        public final DropboxListActivity owner = DropboxListActivity.this;
        public ImageView addImage;
        public RelativeLayout nameSortLayout;
        public RelativeLayout dateSortLayout;
        public ImageView downloadImage;
        public ImageView downloadHint;
        public ImageView cancelButton;
        public EditText searchEdit;
        public HeaderHolder(View view){
            addImage = (ImageView) view.findViewById(R.id.document_head_add_img);
            addImage.setOnClickListener(DropboxListActivity.this);
            nameSortLayout = (RelativeLayout) view.findViewById(R.id.document_head_add_name_relativelayout);
            dateSortLayout = (RelativeLayout) view.findViewById(R.id.document_head_add_date_relativelayout);
            nameSortLayout.setOnClickListener(DropboxListActivity.this);
            dateSortLayout.setOnClickListener(DropboxListActivity.this);
            downloadImage = (ImageView) view.findViewById(R.id.document_head_xiazai_img);
            downloadImage.setOnClickListener(DropboxListActivity.this);
            downloadHint = (ImageView) view.findViewById(R.id.document_head_xiazai_hint);
            cancelButton = (ImageView) view.findViewById(R.id.document_head_cancel_btn);
            cancelButton.setOnClickListener(DropboxListActivity.this);
            searchEdit = (EditText) view.findViewById(R.id.document_head_search_edittext);
            searchEdit.addTextChangedListener(new SearchTextWatcher(this,DropboxListActivity.this));
        }

    }


    public static void setListFromOuter(DropboxListActivity activity, List docs){
        activity.showDocList(docs);
    }

    public static void loadDirectoryFromOuter(DropboxListActivity activity, String path){
        activity.loadDropboxDirectory(path);
    }

    public static void updateNamesFromOuter(DropboxListActivity activity, List list){
        activity.updateFolderAndFileNames(list);
    }



	/**
	 * Opens the folder screen for selectedDoc with openModule 1 and operation 3, passing
	 * dropboxType along.
	 */
	public final void openSyveViaFolder(){
		Intent intent = new Intent();
		ArrayList<SyveViaData> datas = new ArrayList<SyveViaData>();
		datas.add(selectedDoc);

		Bundle b = new Bundle();
		b.putInt("openModule", 1);
		b.putInt("operation", 3);
		b.putParcelableArrayList("datas", datas);
		intent.setClass(DropboxListActivity.this,
				SyveViaFolderActivity.class);
		intent.putExtra("dropboxtype", dropboxType);
		intent.putExtras(b);
		startActivity(intent);
	}

	public static ArrayList getFolderNames(DropboxListActivity activity) {
		return activity.folderNames;
	}

	/**
	 * Shows a create-folder dialog whose OK button starts disabled; the text watcher on the name
	 * field is given the dialog, and the cancel and OK listeners both act on this activity.
	 */
	public final void showCreateFolderDialog() {
		CustomDialog dialog = new CustomDialog(DropboxListActivity.this);
		folderNameEdit = dialog.showEditText();
		folderNameEdit.addTextChangedListener(new FolderNameTextWatcher(this, dialog));

		dialog.setTitle(R.string.syvevia_create_folder);
		dialog.setEditHint(R.string.syvevia_enter_folder_name);
		dialog.setPositiveEnabled(false);
		dialog.alignMessageLeft();
		dialog.setNegativeButton(R.string.cancel, new DropboxListCancelListener(this, dialog));
		dialog.setPositiveButton(R.string.ok, new CreateFolderClickListener2(this, dialog));
		dialog.show();
		folderNameEdit.requestFocus();
		// A one-shot timer runs DropboxRefreshTask 300 ms after the dialog opens, on the timer's
		// own thread, not the UI thread; cancelling in finally ends that thread even if the task
		// throws.
		final Timer timer = new Timer();
		final TimerTask refreshTask = new DropboxRefreshTask(this);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					refreshTask.run();
				} finally {
					timer.cancel();
				}
			}
		}, 300L);
	}

	/**
	 * One receiver handles both the up/download progress action and the PIN action for as long as
	 * the activity lives; onDestroy unregisters it.
	 */
	public final void registerSyncReceiver() {
		syncReceiver = new DropboxReceiver(this);
		IntentFilter filter = new IntentFilter(
				"action_syvevia_updownload_msg");
		filter.addAction("ws.cysano.im.model.constant.ACTION_PIN");
		registerReceiver(syncReceiver, filter);
	}

	public final void startSyncThread(){
		// The loading dialog is shown here, before DropboxLoadThread starts.
		progressDialog.show();
		new DropboxLoadThread(this).start();
	}

	// manifests in the user folder minus those still in the temp folder
	public final int countPendingUploads(){
		File manifestDir = new File(rootPath);
		File tempDir = new File(AppPaths.rootPath + userId + "/temp");

		int total = FileUtils.countFiles(manifestDir, ".manifest");
		int processing = FileUtils.countFiles(tempDir, ".manifest");

		// Example: 5 manifests under the user root and 2 in temp give 3.
		return total - processing;
	}

	/**
	 * Static destroyed is cleared here so a new instance reports itself alive, then the per-user
	 * paths are set.
	 */
	public final void initPaths(){
		destroyed = false;

		userId = AppState.getInstance().getUserId();
		rootPath = AppPaths.rootPath + userId;
		currentPath = rootPath;

		// Only the date header is cleared at start, matching the default of name-ascending and no
		// date sort.
		headHolder.dateSortLayout.setBackgroundColor(Color.TRANSPARENT);
		updateHeadHint();
	}

	public final void openSdcardRoot() {
		loadSdcardDirectory(Environment.getExternalStorageDirectory());
	}

	public static void loadLocalDirectoryFromOuter(DropboxListActivity activity, String path) {
		activity.loadLocalDirectory(path);
	}

	/**
	 * VISIBLE shows the list and header and hides the no-authentication layout; any other value
	 * does the reverse.
	 */
	public final void setListVisible(int visible) {
		if (visible == View.VISIBLE) {
			noDropboxAuthenLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			headView.setVisibility(View.VISIBLE);
		} else {
			noDropboxAuthenLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			headView.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the user's "My Document" and "temp" folders when they are missing; mkdirs also
	 * creates missing parents.
	 */
	public void ensureDirectories(int userId) {
		{
			File dir = new File(AppPaths.rootPath + "/" + userId + "/My Document");
			if (!dir.exists()) dir.mkdirs();
		}{
			File dir = new File(AppPaths.rootPath + "/" + userId + "/temp");
			if (!dir.exists()) dir.mkdirs();
		}
	}


	/////////////////////////////////////
	/////////// loading methods
	////////////////////////////////////
	public final void showDocList(List<SyveViaData> docs) {
		// The adapter is built on the first call and reused afterwards with new data.
		if (adapter == null) {
			adapter = new SyveViaAdapter2(DropboxListActivity.this,
					docs);
		} else {
			adapter.setData(docs);
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Hides the selection button when there is nothing to select; at the local root a list of
		// exactly one entry swaps it for the guide button.
		if (currentModule == 1) {
			if (docs.size() == 0) {
				rightText.setVisibility(View.GONE);
			} else {
				rightText.setVisibility(View.VISIBLE);
			}
		} else if (currentModule == 0) {
			if (currentPath.equals(rootPath)) {
				if (docs != null && docs.size() == 1) {
					rightText.setVisibility(View.GONE);
					guiderButton.setVisibility(View.VISIBLE);
				} else {
					rightText.setVisibility(View.VISIBLE);
					guiderButton.setVisibility(View.GONE);
				}

			} else {
				if (docs.size() == 0) {
					rightText.setVisibility(View.GONE);
					guiderButton.setVisibility(View.GONE);
				} else {
					rightText.setVisibility(View.VISIBLE);
					guiderButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Lists the folder through SyveViaManager, titles it (app title at the root, my-folder title
	 * for rootPath plus "/My Document", otherwise the folder name), then sorts and shows it.
	 */
	public final void loadLocalDirectory(String path) {
		File file = new File(path);
		SyveViaManager pm = new SyveViaManager(this, path);
		currentPath = path;
		currentDocs = pm.listRootDocuments();
		if (currentPath.equals(rootPath)) {
			titleText.setText(R.string.syvevia_title);
		} else if (currentPath.equals(rootPath + "/My Document")) {
			titleText.setText(R.string.syvevia_my_folder);
		} else {
			titleText.setText(file.getName());
		}
		updateFolderAndFileNames(currentDocs);

		SoftKeyboardUtil.hideSoftKeyboard(this);

		// Date sort runs before name sort; because a header tap resets the other state to 0, at
		// most one of them is non-zero after the first tap.
		if (dateSortState[currentModule] == 0) {
			headHolder.dateSortLayout.setBackgroundColor(Color.TRANSPARENT);
		} else {
			applyDateSort();
		}

		if (nameSortState[currentModule] == 0) {
			headHolder.nameSortLayout.setBackgroundColor(Color.TRANSPARENT);
			showDocList(currentDocs);
		} else {
			applyNameSort();
		}
	}

	/**
	 * Starts an asynchronous listing of the remote path; its result comes back through
	 * DropboxDownloadCallback. For an empty path nothing is requested and dropboxPath keeps its
	 * value.
	 */
	public final void loadDropboxDirectory(String path) {
		progressDialog.show();
		if (!DateTextUtil.isEmpty(path)) {
			dropboxPath = path;
			File file = new File(path);
			// The remote root gets the Dropbox title; any other path shows its last segment, so
			// "/Photos/Trip" shows "Trip".
			if (file.getPath().equals("/")) {
				titleText.setText(R.string.syvevia_dropbox);
				backButton.setVisibility(View.VISIBLE);
			} else {
				titleText.setText(file.getName());
				backButton.setVisibility(View.VISIBLE);
			}
			FolderInfoTask folderTask = new FolderInfoTask(new DropboxDownloadCallback(this),
					dropboxApi);
			folderTask.execute(path);
		}
	}

	public final void loadSdcardDirectory(File file) {
		// check directory is valid
		if (file == null) {
			return;
		}

		if (file.getPath().equals(AppPaths.sdcardPath)) {
			titleText.setText(R.string.syvevia_sdcard);
			backButton.setVisibility(View.VISIBLE);
		} else {
			titleText.setText(file.getName());
			backButton.setVisibility(View.VISIBLE);
		}
		SoftKeyboardUtil.hideSoftKeyboard(this);
		// Only a readable directory changes currentFile and the list; otherwise the title still
		// changes but the previous listing stays on screen.
		if (file.isDirectory()) {
			if (file.canRead()) {
				currentFile = file;

				// The filter is built with this activity and decides which entries are listed.
				File[] files = currentFile.listFiles(new DropboxFileFilter(this));
				buildSdcardDocs(files);

				if (dateSortState[currentModule] == 0) {
					headHolder.dateSortLayout.setBackgroundColor(Color.TRANSPARENT);
				} else {
					applyDateSort();
				}

				if (nameSortState[currentModule] == 0) {
					headHolder.nameSortLayout.setBackgroundColor(Color.TRANSPARENT);
					showDocList(sdcardDocs);
				} else {
					applyNameSort();
				}
			} else {
				Logger.error(TAG, "sdcard dir can't read");
			}
		}
	}

	public final void buildSdcardDocs(File[] files) {
		// Rebuilds sdcardDocs from scratch; a null array, which listFiles returns when the folder
		// can't be read, leaves it empty.
		sdcardDocs.clear();

		if (files != null) {
			for (File file : files) {
				SyveViaData data = new SyveViaData();
				// Folders get type "folder" and a formatted modification time but no size.
				if (file.isDirectory()) {
					data.name = file.getName();
					data.filePath = file.getAbsolutePath();
					data.type = "folder";
					Date date = new Date(file.lastModified());
					data.createTime = DateFormats.formatDate(date);
				} else {
					data.name = file.getName();
					data.filePath = file.getAbsolutePath();
					// A file's type is the tail of its name from the last dot, dot included,
					// so "notes.txt" gives ".txt". A name with no dot gives "". Folders
					// get "folder", which never starts with a dot.
					if (data.name.contains(".")) {
						data.type = data.name.substring(
								data.name.lastIndexOf("."), data.name.length());
					} else {
						data.type = "";
					}
					data.size = file.length();

					if (file.exists()) {
						Date date = new Date(file.lastModified());
						data.createTime = DateFormats.formatDate(date);
					}
				}

				sdcardDocs.add(data);
			}
		}

		updateFolderAndFileNames(sdcardDocs);
	}

	/**
	 * Sorts each entry into one of the two name lists by type alone; a null or empty list leaves
	 * both empty.
	 */
	public final void updateFolderAndFileNames(List<SyveViaData> docDatas) {
		folderNames.clear();
		fileNames.clear();
		if (docDatas != null && docDatas.size() > 0) {
			for (SyveViaData data : docDatas) {
				if (data.type.equalsIgnoreCase("folder")) {
					folderNames.add(data.name);
				} else {
					fileNames.add(data.name);
				}
			}
		}
	}

	public static void loadEntryFromOuter(DropboxListActivity activity, DropboxAPI.Entry entry, int offset) {
		activity.loadDropboxEntry(entry, offset);
	}

	/**
	 * Receives a fetched remote folder: rebuilds dropboxDocs with files only when dropboxType is 1
	 * and folders only otherwise, refreshes the name lists, then sorts and shows it.
	 */
	public final void loadDropboxEntry(DropboxAPI.Entry entry, int offset) {
		dropboxDocs.clear();

		if (dropboxType == 1) {
			DownloadHelper.collectFiles(entry, dropboxDocs);
		} else {
			DownloadHelper.collectFolders(entry, dropboxDocs);
		}

		updateFolderAndFileNames(dropboxDocs);
		// The date sort is applied inline here instead of through applyDateSort, so the list is
		// shown only once, by the name branch below.
		if (dateSortState[currentModule] == 2) {
			Collections.sort(dropboxDocs, new DateComparator());
			Collections.reverse(dropboxDocs);

			headHolder.dateSortLayout.setBackgroundResource(R.drawable.arrow_down);
		} else if (dateSortState[currentModule] == 1) {
			Collections.sort(dropboxDocs, new DateComparator());

			headHolder.dateSortLayout.setBackgroundResource(R.drawable.arrow_up);
		} else { // no date sort
			headHolder.dateSortLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		if (nameSortState[currentModule] == 0) {
			headHolder.nameSortLayout.setBackgroundColor(Color.TRANSPARENT);
			showDocList(dropboxDocs);
		} else {
			applyNameSort();
		}
	}

	/**
	 * Same steps as tapping the Dropbox tab in onClick, run from onResume on every resume.
	 */
	public final void switchToDropboxModule() {
		docTab.setPressed(false);
		docTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
		dropboxTab.setPressed(true);
		dropboxTab.setBackgroundResource(R.drawable.doc_bottom_bg_select);
		saveTab.setPressed(false);
		saveTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
		if (currentModule == 1) {
			dropboxPath = "/";
		}
		SoftKeyboardUtil.hideSoftKeyboard(this);
		currentModule = 1;
		guiderButton.setVisibility(View.GONE);

		if (!DownloadHelper.isLinked(this, AppState.getInstance().getUserId())) {
			titleText.setText(R.string.syvevia_dropbox);
			setListVisible(View.GONE);
			rightText.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
		} else {
			setListVisible(View.VISIBLE);
			// adapter is only created by the first showDocList call.
			adapter.setData(null);
			adapter.notifyDataSetChanged();

			loadDropboxDirectory(dropboxPath);
			headHolder.searchEdit.setText("");
		}
	}
}
