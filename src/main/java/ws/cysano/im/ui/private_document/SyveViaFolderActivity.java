/*
 * Lets the user browse one of three folder trees as a picker, then run an action on the documents
 * it was started with. The openModule extra picks the tree: 2 is external storage, 0 is the user's
 * private folder under AppPaths.userRootPath plus the user id, and any other value is Dropbox
 * starting at "/". Each loader fills the shared displayedDocs list, rebuilds folderNames and
 * fileNames, and hands the list to a single SyveViaAdapter2 that shows folders only. Tapping a
 * folder goes down a level, the back button goes up until the tree's root and then closes, and the
 * action button starts a worker thread chosen by openModule and operation. Those threads read and
 * change this activity's state through the static accessors.
 */
package ws.cysano.im.ui.private_document;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.AppState;
import app.common.base.core.item.DocListItem;
import app.model.net.AppPaths;
import app.dropbox.transfer.DownloadHelper;
import app.dropbox.transfer.FolderInfoTask;
import app.syvevia.ui.EncryptDocsThread;
import app.syvevia.ui.ExportDecryptThread;
import app.syvevia.ui.FolderEntryListener;
import app.syvevia.ui.HiddenFileFilter;
import app.syvevia.ui.ImportDocsThread;
import app.syvevia.ui.MoveFoldersThread;
import app.syvevia.ui.SyveViaAdapter2;
import app.syvevia.ui.SyveViaHandler;
import app.syvevia.ui.SyveViaManager;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SyveViaFolderActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Read from the "dropboxtype" intent extra, 0 when absent; this class only passes it on
	 * through getDropboxType.
	 */
	public int dropboxType;
	/**
	 * Created only when the Dropbox tree is opened, so it stays null in the private-folder and
	 * external-storage modes.
	 */
	public DropboxAPI<AndroidAuthSession> dropboxApi;
	/**
	 * Documents passed in under "datas"; the move filter in loadLocalFolder reads its first
	 * element, so it must be non-empty when operation is 4.
	 */
	public ArrayList<SyveViaData> selectedDocs;
	public static boolean active = false;
	public TextView rightText;
	public TextView titleView;
	public Button backButton;
	public Button optButton;
	public TextView optTextView;
	public ListView listView;
	/**
	 * Rows now shown. showFiles and showDropboxEntries clear and refill this list in place, while
	 * loadLocalFolder replaces it with the list SyveViaManager returns.
	 */
	public List<SyveViaData> displayedDocs = new ArrayList<SyveViaData>();
	/**
	 * Created by whichever loader runs first and reused after that; each later load passes it the
	 * current list through setData.
	 */
	public SyveViaAdapter2 adapter;
	/**
	 * Names of folder rows and of all other rows in the current listing, rebuilt by
	 * splitNamesByType after every load and read by helpers through the accessors.
	 */
	public ArrayList<String> folderNames = new ArrayList<String>();
	public ArrayList<String> fileNames = new ArrayList<String>();
	public int userId;
	public LoadingDialog progressDialog;
	/**
	 * Set only by showLocalDirectory, and only for a real directory; in external-storage mode the
	 * back button goes up from here.
	 */
	public File currentDir = null;
	/**
	 * Current Dropbox path; at "/" the back button closes the screen instead of going up.
	 */
	public String dropboxPath = null;
	/**
	 * Current private-folder path, compared without regard to case against the user root.
	 */
	public String currentPath;
	public int openModule = 0;
	/**
	 * Chosen action; with openModule it decides the opt button's icon and label, which worker
	 * thread starts, and whether closing reports RESULT_OK.
	 */
	public int operation = 0;
	/**
	 * Bound to this activity and handed to the worker threads through getHandler.
	 */
	public Handler handler = new SyveViaHandler(this);
	public boolean importAllowed = true;
	/**
	 * Counters kept for the helper classes; this class itself only reads and writes them through
	 * the static accessors.
	 */
	public int pendingCount = 0;
	public int requestCount = 0;

	public static boolean isActive() {
		return active;
	}

	// Accessors used by the helper classes of this screen
	public static LoadingDialog getProgressDialog(SyveViaFolderActivity activity) {
		return activity.progressDialog;
	}

	public static Handler getHandler(SyveViaFolderActivity activity) {
		return activity.handler;
	}

	public static ArrayList<SyveViaData> getSelectedDocs(SyveViaFolderActivity activity) {
		return activity.selectedDocs;
	}

	public static ArrayList<String> getFileNames(SyveViaFolderActivity activity) {
		return activity.fileNames;
	}

	public static boolean isImportAllowed(SyveViaFolderActivity activity) {
		return activity.importAllowed;
	}

	public static String getDropboxPath(SyveViaFolderActivity activity) {
		return activity.dropboxPath;
	}

	public static int getDropboxType(SyveViaFolderActivity activity) {
		return activity.dropboxType;
	}

	public static DropboxAPI<AndroidAuthSession> getDropboxApi(SyveViaFolderActivity activity) {
		return activity.dropboxApi;
	}

	public static ArrayList<String> getFolderNames(SyveViaFolderActivity activity) {
		return activity.folderNames;
	}

	public static int getPendingCount(SyveViaFolderActivity activity) {
		return activity.pendingCount;
	}

	public static int getRequestCount(SyveViaFolderActivity activity) {
		return activity.requestCount;
	}

	// Returns the count before it is incremented
	public static int incrementRequestCount(SyveViaFolderActivity activity) {
		return activity.requestCount++;
	}

	public static int getOpenModule(SyveViaFolderActivity activity) {
		return activity.openModule;
	}

	public static File getCurrentDir(SyveViaFolderActivity activity) {
		return activity.currentDir;
	}

	public static String getCurrentPath(SyveViaFolderActivity activity) {
		return activity.currentPath;
	}

	public static void showDropboxEntriesOf(SyveViaFolderActivity activity,
			DropboxAPI.Entry entry, int p) {
		activity.showDropboxEntries(entry, p);
	}

	/**
	 * Returns the value it stores, so a caller can assign and use it in one expression.
	 */
	public static int setRequestCount(SyveViaFolderActivity activity, int count) {
		activity.requestCount = count;
		return count;
	}

	public static boolean setImportAllowed(SyveViaFolderActivity activity, boolean value) {
		activity.importAllowed = value;
		return value;
	}

	public static int setPendingCount(SyveViaFolderActivity activity, int count) {
		activity.pendingCount = count;
		return count;
	}

	public static void showLocalDirectoryOf(SyveViaFolderActivity activity, File file) {
		activity.showLocalDirectory(file);
	}

	public static void loadLocalFolderOf(SyveViaFolderActivity activity, String localPath) {
		activity.loadLocalFolder(localPath);
	}

	@Override
	public void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed before the superclass tears down.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Drops a tap that ClickGuard reports as a fast repeat, so one double tap cannot start two
		// worker threads.
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}

		int id = v.getId();
		switch (id) {
		case R.id.private_docfolder_right_text:
			// Only these three module and operation pairs report RESULT_OK to the caller; every
			// other pair, operation 5 included, closes with the default result.
			if ((openModule == 0 && operation == 4)
					|| (openModule == 1 && operation == 3)
					|| (openModule == 2 && operation == 1)) {
				setResult(RESULT_OK);
			}
			finish();
			break;

		case R.id.private_docfolder_back_btn:
			// Each mode stops at its own root: the external-storage path, the user's private root,
			// or the Dropbox "/".
			if (openModule == 2) {
				if (currentDir.getPath().equals(AppPaths.sdCardPath)) {
					finish();
				} else {
					showLocalDirectory(currentDir.getParentFile());
				}
			} else if (openModule == 0) {
				if (currentPath.equalsIgnoreCase(AppPaths.userRootPath
						+ String.valueOf(userId))) {
					finish();
				} else {
					File file = new File(currentPath);
					loadLocalFolder(file.getParent());
				}
			} else {
				// For example "/a/b" goes back to "/a", and "/a" goes back to "/".
				if ("/".equals(dropboxPath)) {
					finish();
				} else {
					loadDropboxFolder(new File(dropboxPath).getParent());
				}
			}
			break;

		case R.id.private_docfolder_opt_btn:
			// A module and operation pair with no branch here makes this button do nothing; the
			// import thread is started without showing the progress dialog first.
			if (operation == 1 && openModule == 2) {
				progressDialog.show();
				ExportDecryptThread thread = new ExportDecryptThread(this);
				thread.start();
			} else if (openModule == 1 && operation == 3) {
				ImportDocsThread thread = new ImportDocsThread(this);
				thread.start();
			} else if (openModule == 0 && operation == 4) {
				progressDialog.show();
				MoveFoldersThread thread = new MoveFoldersThread(this);
				thread.start();
			} else if (operation == 5 && openModule == 0) {
				progressDialog.show();
				EncryptDocsThread thread = new EncryptDocsThread(this);
				thread.start();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_docfolder);
		// bindViews must run first, because initFromIntent sets the opt button's icon and label
		// and the loaders write the title and show the progress dialog.
		bindViews();
		initFromIntent();
	}

	public final void initFromIntent() {
		userId = AppState.getInstance().getUserId();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (intent != null) {
			// dropboxtype is read from the intent and the other values from its extras bundle;
			// operation 1 and any value not listed below keep the layout's default icon and label.
			dropboxType = intent.getIntExtra("dropboxtype", 0);
			openModule = bundle.getInt("openModule", 0);
			operation = bundle.getInt("operation", 0);
			selectedDocs = bundle.getParcelableArrayList("datas");
			if (operation == 4) {
				optButton.setBackgroundResource(R.drawable.icon_move2);
				optTextView.setText(R.string.move);
			} else if (operation == 5) {
				optButton.setBackgroundResource(R.drawable.icon_save2);
				optTextView.setText(R.string.save);
			} else if (operation == 3) {
				optButton.setBackgroundResource(R.drawable.icon_upload2);
				optTextView.setText(R.string.syvevia_upload);
			}
		}
		if (openModule == 2) {
			loadSdCardRoot();
		} else if (openModule == 0) {
			loadRootFolder();
		} else {
			loadDropboxRoot();
		}
	}

	public final void loadRootFolder() {
		currentPath = AppPaths.userRootPath + String.valueOf(userId);
		loadLocalFolder(currentPath);
	}

	public final void loadDropboxRoot() {
		dropboxPath = "/";
		// The API object must exist before loadDropboxFolder hands it to FolderInfoTask.
		dropboxApi = DownloadHelper.createDropboxApi(this);
		loadDropboxFolder(dropboxPath);
	}

	public final void loadSdCardRoot() {
		showLocalDirectory(Environment.getExternalStorageDirectory());
	}

	public final void bindViews() {
		backButton = (Button) findViewById(R.id.private_docfolder_back_btn);
		backButton.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.private_docfolder_right_text);
		rightText.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.private_docfolder_title);
		optButton = (Button) findViewById(R.id.private_docfolder_opt_btn);
		optButton.setOnClickListener(this);
		optTextView = (TextView) findViewById(R.id.private_docfolder_opt_textView);
		listView = (ListView) findViewById(R.id.private_docfolder_listview);
		listView.setOnItemClickListener(this);
		progressDialog = new LoadingDialog(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.private_docfolder_listview:
			Logger.error("SyveViaFolderActivity", "start onItemClick, position =" + position);
			// Only folder rows react; tapping a file does nothing in any mode.
			if (openModule == 2)
			{
				DocListItem item = (DocListItem) adapter.getItem(position);
				SyveViaData docData = (SyveViaData) item.data;
				if (docData.type.equalsIgnoreCase("folder")) {	
					File file = new File(docData.filePath);
					showLocalDirectory(file);
				}
			}
			else if (openModule == 0)
			{
				DocListItem item = (DocListItem) adapter.getItem(position);
				SyveViaData docData = (SyveViaData) item.data;
				if (docData.type.equalsIgnoreCase("folder")) {	
					currentPath = docData.filePath;
					loadLocalFolder(currentPath);
				}
			}
			else {
				DocListItem item = (DocListItem) adapter.getItem(position);
				SyveViaData docData = (SyveViaData) item.data;
				if (docData.type.equalsIgnoreCase("folder")) {	
					loadDropboxFolder(docData.filePath);
				}
			}
			break;
		}
	}

	/**
	 * Shows the progress dialog, sets the title and starts FolderInfoTask for path in the
	 * background; an empty path leaves dropboxPath and the rows unchanged. The rows are redrawn by
	 * showDropboxEntries, which helpers reach through showDropboxEntriesOf.
	 */
	public final void loadDropboxFolder(String path) {
		progressDialog.show();
		if (!DateTextUtil.isEmpty(path)) {
			dropboxPath = path;
			File file = new File(path);
			// new File("/").getPath() is "/", so only the root gets the fixed Dropbox title and
			// every other folder shows its last path segment.
			if (file.getPath().equals("/")) {
				titleView.setText(R.string.syvevia_dropbox);
			} else {
				titleView.setText(file.getName());
			}
			new FolderInfoTask(new FolderEntryListener(
					SyveViaFolderActivity.this), dropboxApi)
					.execute(path);
		}
	}

	/**
	 * Replaces the rows with those DownloadHelper.collectEntries builds from entry, then reuses
	 * the same adapter handoff as the other loaders; p is not read here.
	 */
	public final void showDropboxEntries(DropboxAPI.Entry entry, int p) {
		displayedDocs.clear();
		DownloadHelper.collectEntries(entry, displayedDocs);
		splitNamesByType(displayedDocs);
		if (adapter == null) {
			adapter = new SyveViaAdapter2(this, displayedDocs);
			adapter.setFoldersOnly(true);
		} else {
			adapter.setData(displayedDocs);
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds both name lists from scratch, so null or empty input leaves them empty; an entry
	 * goes to folderNames only when its type equals "folder" without regard to case.
	 */
	public final void splitNamesByType(List<SyveViaData> docDatas) {
		folderNames.clear();
		fileNames.clear();
		if (docDatas != null && docDatas.size() > 0) {
			for (SyveViaData docData : docDatas) {
				if (docData.type
						.equalsIgnoreCase("folder")) {
					folderNames.add(docData.name);
				} else {
					fileNames.add(docData.name);
				}
			}
		}
	}

	/**
	 * The title is set even when file is not a directory, and in that case currentDir and the rows
	 * stay as they were. listFiles returns null when the directory cannot be read, which is shown
	 * as an empty list.
	 */
	public final void showLocalDirectory(File file) {
		if (file.getPath().equals(AppPaths.sdCardPath)) {
			titleView.setText(R.string.syvevia_sdcard);
		} else {
			titleView.setText(file.getName());
		}
		if (file.isDirectory()) {
			currentDir = file;
			File[] files = currentDir.listFiles(new HiddenFileFilter(this));
			showFiles(files != null ? files : new File[0]);
		}
	}

	/**
	 * Lists one private folder through SyveViaManager. The user root and its "My Document"
	 * child get fixed titles, and any other folder shows its own name.
	 */
	public final void loadLocalFolder(String localPath) {
		File file = new File(localPath);
		SyveViaManager docManager = new SyveViaManager(this, localPath);
		currentPath = localPath;
		if (currentPath.equalsIgnoreCase(AppPaths.userRootPath
				+ String.valueOf(userId))) {
			titleView.setText(R.string.syvevia_title);
		} else if (currentPath.equalsIgnoreCase(AppPaths.userRootPath
						+ String.valueOf(userId)
						+ "/My Document")) {
			titleView.setText(R.string.syvevia_my_folder);
		} else {
			titleView.setText(file.getName());
		}
		// Moving needs selectedDocs to be non-empty, and only the first document's parent is
		// compared: with /x/a.txt and /x/b.txt selected, browsing /x hides both rows, and any
		// other folder is listed in full.
		if (operation == 4) {
			displayedDocs = docManager.listRootDocuments();
			File firstFile = new File(selectedDocs.get(0).filePath);
			String parentFile = firstFile.getParent();
			// Hide the documents being moved when browsing their own folder
			if (parentFile.equals(currentPath)) {
				Iterator<SyveViaData> it = displayedDocs.iterator();
				while (it.hasNext()) {
					SyveViaData docData = it.next();
					for (int i = 0; i < selectedDocs.size(); i++) {
						// Rows are matched by exact filePath; the break ends the inner loop after
						// one removal, since Iterator.remove may be called only once per next.
						if (docData.filePath.equals(selectedDocs.get(i).filePath)) {
							it.remove();
							break;
						}
					}
				}
			}
		} else {
			displayedDocs = docManager.listRootDocuments();
		}
		splitNamesByType(displayedDocs);
		// setFoldersOnly is applied only when the adapter is first created; later loads just swap
		// its data.
		if (adapter == null) {
			adapter = new SyveViaAdapter2(this, displayedDocs);
			adapter.setFoldersOnly(true);
		} else {
			adapter.setData(displayedDocs);
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Folders get type "folder" and no size. A file's type is everything from the last '.' in its
	 * name, so "report.pdf" gives ".pdf", and a name with no dot gives "".
	 */
	public final void showFiles(File[] files) {
		// The shared list is cleared in place, and rows follow the order listFiles returned, with
		// no sorting.
		displayedDocs.clear();
		for (File f : files) {
			SyveViaData docData = new SyveViaData();
			if (f.isDirectory()) {
				docData.name = f.getName();
				docData.filePath = f.getAbsolutePath();
				docData.type = "folder";
			} else {
				docData.name = f.getName();
				docData.filePath = f.getAbsolutePath();
				if (docData.name.contains(".")) {
					docData.type = docData.name.substring(
							docData.name.lastIndexOf("."),
							docData.name.length());
				} else {
					docData.type = "";
				}
				// Only files get a size; folder rows keep SyveViaData's default.
				docData.size = f.length();
			}
			displayedDocs.add(docData);
		}
		splitNamesByType(displayedDocs);
		if (adapter == null) {
			adapter = new SyveViaAdapter2(this, displayedDocs);
			adapter.setFoldersOnly(true);
		} else {
			adapter.setData(displayedDocs);
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

}
