/*
 * Implements a document browser with three modules chosen by the bottom tabs: module 0 lists the
 * user's private folder under AppPaths.docRoot plus the user id, module 1 lists a linked Dropbox
 * account, and module 2 lists external storage. Each module keeps its own list (docList,
 * dropboxDocList, localDocList) and its own name and date sort state, indexed by currentModule.
 * Each loader builds its list, applies the date sort and then the name sort, and passes the result
 * to showDocList, which feeds the single shared SyveViaAdapter2. Long presses open option dialogs
 * whose listeners, like the handler, receiver, load thread and watchers from app.syvevia.ui, reach
 * back into the activity through the static accessors at the end. The needRefresh and
 * dropboxAuthPending flags are set before other screens are opened, and onResume reads them to
 * decide what to reload.
 */
package ws.cysano.im.ui.private_document;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import app.core.AppState;
import app.common.base.core.item.DocListItem;
import app.model.net.AppPaths;
import app.telvivex.db.DocDao;
import app.ui.dialog2.CustomDialog;
import app.dropbox.transfer.DownloadHelper;
import app.dropbox.transfer.FolderInfoTask;
import app.ui.lock.dotlock.DotLockUtils;
import app.syvevia.ui.CreateFolderClickListener;
import app.syvevia.ui.DocumentSearchWatcher;
import app.syvevia.ui.DropboxUploadCallback;
import app.syvevia.ui.FolderDialogCancelListener;
import app.shared.lib.ui.syvevia.FolderNameWatcher;
import app.syvevia.ui.SyveViaActionDialogListener;
import app.syvevia.ui.SyveViaAdapter2;
import app.syvevia.ui.SyveViaDownloadDialogListener;
import app.syvevia.ui.SyveViaFileFilter;
import app.syvevia.ui.SyveViaFolderDialogListener;
import app.syvevia.ui.SyveViaHandler2;
import app.syvevia.ui.SyveViaLoadThread;
import app.syvevia.ui.SyveViaManager;
import app.syvevia.ui.SyveViaOptionsListener;
import app.syvevia.ui.SyveViaReceiver;
import app.syvevia.ui.RefreshTimerTask;
import app.util.ClickGuard;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The activity is the click, item-click and long-click listener for its own views, so each handler
 * below first dispatches on the view or parent id.
 */
public class PrivateDocumentActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Static, so getUserRootPath can read it without an instance. initUserState sets it by joining
     * AppPaths.docRoot and the user id with no separator in between, so any separator must come
     * from docRoot.
     */
    public static String userRootPath;
    public HeaderHolder headerHolder;
    public SyveViaAdapter2 adapter;
    /**
     * Listing of currentPath for module 0. openLocalPath replaces it, and the root-level sorts can
     * replace it with a reordered view.
     */
    public List<SyveViaData> docList;
    /**
     * Rebuilt by collectFolderAndFileNames from whichever list was loaded last. It holds folder
     * names, and fileNames holds the rest.
     */
    public ArrayList<String> folderNames = new ArrayList<String>();
    public ArrayList<String> fileNames = new ArrayList<String>();
    /**
     * One slot per module, indexed by currentModule: 0 means no name sort, 1 ascending, 2
     * descending. Every module starts ascending.
     */
    public int[] nameSortState = { 1, 1, 1 };
    /**
     * Uses the same coding as nameSortState and starts unsorted in every module. A header click on
     * name or date zeroes the other array's slot, so after a click only one of them is active.
     */
    public int[] dateSortState = { 0, 0, 0 };
    /**
     * Absolute path of the directory shown in module 0. Back navigation compares it with
     * userRootPath to decide between going up and finishing.
     */
    public String currentPath;
    /**
     * Starts true, so the first onResume loads the user root. It is set again before property or
     * checklist screens are started, so the current listing is rebuilt on return.
     */
    public boolean needRefresh = true;
    /**
     * Set when Dropbox authentication is started. onResume acts on it only once
     * DownloadHelper.isLinked reports the session linked, and then clears it.
     */
    public boolean dropboxAuthPending = false;
    public int userId;
    public Button backButton;
    public TextView rightText;
    public TextView titleView;
    public View headView;
    public Button guiderButton;
    public ListView listView;
    public RelativeLayout noDropboxLayout;
    public RelativeLayout docTab;
    public RelativeLayout dropboxTab;
    public RelativeLayout saveTab;
    public RelativeLayout dropboxAuthenLayout;
    /**
     * Entries of the Dropbox folder at dropboxPath, refilled by buildDropboxDocs.
     */
    public List<SyveViaData> dropboxDocList = new ArrayList<SyveViaData>();
    public boolean dropboxAuthing = false;
    /**
     * Dropbox path of the folder shown. "/" is the root, where the back button finishes the
     * activity.
     */
    public String dropboxPath = "/";
    public DropboxAPI<AndroidAuthSession> dropboxApi;
    /**
     * Static flag, set true in onDestroy and reset false in initUserState. It is exposed through
     * both isActivityDestroyed and isClosed.
     */
    public static boolean destroyed;
    /**
     * Also the index into nameSortState and dateSortState, so it must stay within 0 to 2.
     */
    public int currentModule = 0;// 0 - main doc module, 1 - dropbox
    // module, 2 - save file module
    public File currentFile = null;
    /**
     * Module 2 listing, cleared and refilled by buildLocalDocs.
     */
    public List<SyveViaData> localDocList = new ArrayList<SyveViaData>();
    public LoadingDialog progressDialog;
    /**
     * Read by updateHintIcon: when this is zero and no documents are pending, the download hint is
     * hidden.
     */
    public int docCount = 0;
    public int opCount = 0;
    /**
     * Last option dialog shown from a long press. selectedData holds the item that was pressed,
     * for the dialog listeners and for openFolderEditor.
     */
    public AlertDialog operationDialog;
    public SyveViaData selectedData;
    public EditText folderNameEdit;
    public BroadcastReceiver updateReceiver;
    /**
     * The handler and the four dialog listeners are built at field initialisation with this
     * activity. They reach its state through the static accessors below.
     */
    public Handler handler = new SyveViaHandler2(this);
    /**
     * Listeners by menu: sdFileListener serves module 2 files, dropboxFileListener Dropbox files,
     * docFileListener module 0 files, and docFolderListener module 0 folders.
     */
    public DialogInterface.OnClickListener sdFileListener = new SyveViaActionDialogListener(this);
    public DialogInterface.OnClickListener dropboxFileListener = new SyveViaDownloadDialogListener(this);
    public DialogInterface.OnClickListener docFileListener = new SyveViaOptionsListener(this);
    public DialogInterface.OnClickListener docFolderListener = new SyveViaFolderDialogListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.document);
        // initViews must run before initUserState, because initUserState touches headerHolder.
        // ensureUserDirs needs the userId that initUserState sets.
        initViews();
        initUserState();
        ensureUserDirs(userId);
        registerUpdateReceiver();
        // The Dropbox API object is created after the receiver is registered. Until this line
        // runs, dropboxApi is null.
        dropboxApi = DownloadHelper.createApi(this);
    }

    @Override
    public void onDestroy() {
        // Clears the static flag that background code reads through isActivityDestroyed, before
        // any cleanup.
        destroyed = true;
        // Removes the per-user temp directory, the same directory that countManifestFiles
        // subtracts from its count.
        FileUtils.deleteDirectory(AppPaths.docRoot + AppState.getInstance().getUserId() + "/temp");
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is swallowed here so onDestroy always reaches super.
        try {
            unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }

        super.onDestroy();
    }

    /**
     * Shows the directory returned by Environment.getExternalStorageDirectory in module 2.
     */
    public final void loadSdCardRoot() {
        File root = Environment.getExternalStorageDirectory();
        showSdFolder(root);
    }

    /**
     * Binds the top bar, the list, the header and the bottom tabs to this activity's handlers. The
     * doc tab starts marked selected, which matches the initial currentModule of 0.
     */
    public final void initViews() {
        backButton = (Button) findViewById(R.id.document_top_back_btn);
        rightText = (TextView) findViewById(R.id.document_top_right_text);
        guiderButton = (Button) findViewById(R.id.document_guider_btn);
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        guiderButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.document_top_title);

        listView = (ListView) findViewById(R.id.document_listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);


        headView = findViewById(R.id.document_headview);
        headerHolder = new HeaderHolder(headView);


        docTab = (RelativeLayout) findViewById(R.id.document_bottom_doc_relativelayout);
        dropboxTab = (RelativeLayout) findViewById(R.id.document_bottom_dropbox_relativelayout);
        saveTab = (RelativeLayout) findViewById(R.id.document_bottom_save_relativelayout);
        docTab.setOnClickListener(this);
        docTab.setPressed(true);
        docTab.setBackgroundResource(R.drawable.doc_bottom_bg_select);
        dropboxTab.setOnClickListener(this);
        saveTab.setOnClickListener(this);


        noDropboxLayout = (RelativeLayout) findViewById(R.id.no_dropbox_authen);
        dropboxAuthenLayout = (RelativeLayout) findViewById(R.id.dropbox_start_authen_layout);
        dropboxAuthenLayout.setOnClickListener(this);

        // Shared loading dialog, shown by loadDropboxFolder and startBackgroundLoad and dismissed
        // in onDestroy if it is still showing.
        progressDialog = new LoadingDialog(this);

        DotLockUtils.checkDotLock(this, 0xFF,
                8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is used when module 0 starts the checklist or property screen. A
        // RESULT_OK from either screen closes this activity.
        switch (requestCode) {
            case 255:
                return;
            case 0:
                if (resultCode == RESULT_OK) { // main doc module
                    finish();
                }
                break;
            case 1:
                // Reloads the local listing only while module 0 is active; in other modules this
                // result is ignored.
                if (currentModule == 0) {
                    openLocalPath(currentPath);
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on every finger-down while some focused view has a window token,
        // before the event is dispatched.
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (getCurrentFocus() != null)
                && (getCurrentFocus().getWindowToken() != null)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // An IllegalArgumentException raised while dispatching is printed, and the event is
        // reported as unhandled (false) instead of crashing.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Enters the block in two cases. The first is when authentication was started and the
        // session is now linked. The second is when module 1 is shown with a linked account and a
        // refresh was requested.
        if ((dropboxAuthPending && DownloadHelper.isLinked(this, dropboxApi)) ||
                (currentModule == 1 &&
                        DownloadHelper.isLinked(this, AppState.getInstance().getUserId()) &&
                        needRefresh)) {
            // Authentication started from module 0 resumes the folder editor for selectedData.
            // From any other module, the list is shown and the current Dropbox folder is reloaded.
            if (currentModule == 0) {
                openFolderEditor();
                dropboxAuthPending = false;
            } else {
                rightText.setVisibility(View.VISIBLE);
                toggleContentView(0);
                loadDropboxFolder(dropboxPath);
                dropboxAuthPending = false;
                needRefresh = false;
            }

        }
        // Can also run after the block above. For example, in module 0 after linking, the editor
        // is opened and, if needRefresh is still set, the local list is reloaded too.
        if ((currentModule == 0) && needRefresh) {
            openLocalPath(currentPath);
            needRefresh = false;
        } else if ((currentModule == 2) && needRefresh) {
            showSdFolder(currentFile);
            needRefresh = false;
        }
    }

    /**
     * Needs selectedData to have been set by an earlier long press. It goes to
     * SyveViaFolderActivity as a one-element list with openModule 1 and operation 3.
     */
    public final void openFolderEditor() {
        Intent intent = new Intent();
        ArrayList<SyveViaData> array = new ArrayList<SyveViaData>();
        array.add(selectedData);
        Bundle bundle = new Bundle();
        bundle.putInt("openModule", 1);
        bundle.putInt("operation", 3);
        bundle.putParcelableArrayList("datas", array);
        intent.setClass(this, SyveViaFolderActivity.class);
        intent.putExtra("dropboxtype", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // ClickGuard can reject a click here, before any dispatch; a blocked click changes
        // nothing.
        if (ClickGuard.isBlocked()) {
            return;
        }

        switch (view.getId()) {
            case R.id.document_top_back_btn:
                // Module 0 goes up one level until the user root, where it finishes. For example,
                // root + "/My Document" has the root as its parent, so the root is reopened. The
                // root test ignores case.
                if (currentModule == 0) {
                    if (currentPath.equalsIgnoreCase(userRootPath)) {
                        finish();
                    } else {
                        File currentDirectory = new File(currentPath);
                        String parentPath = currentDirectory.getParent();
                        openLocalPath(parentPath);
                    }
                } else if (currentModule == 2) {
                    // Module 2 finishes when the folder path equals AppPaths.sdCardPath and
                    // otherwise shows the parent folder.
                    if (currentFile.getPath().equals(AppPaths.sdCardPath)) {
                        finish();
                    } else {
                        File parentFile = currentFile.getParentFile();
                        showSdFolder(parentFile);
                    }
                } else if (currentModule == 1) {
                    // Module 1 uses java.io.File only to split the path. For example, "/Photos"
                    // has the parent "/", which loads the Dropbox root.
                    if ("/".equals(dropboxPath)) {
                        finish();
                        return;
                    }
                    File currentDirectory = new File(dropboxPath);
                    String parentPath = currentDirectory.getParent();
                    loadDropboxFolder(parentPath);
                }
                break;
            case R.id.document_top_right_text:
                // Opens the checklist with a copy of the visible list. Module 0 uses request code
                // 0, so a RESULT_OK result finishes this activity; module 1 expects no result.
                // needRefresh makes onResume rebuild the listing afterwards.
                if ((currentModule == 0) && (docList.size() > 0)) {
                    ArrayList<SyveViaData> array = new ArrayList<SyveViaData>();
                    array.addAll(docList);
                    needRefresh = true;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("openModule", currentModule);
                    bundle.putString("title", titleView.getText().toString());
                    bundle.putParcelableArrayList("datas", array);
                    intent.setClass(this, SyveViaCheckListActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else if ((currentModule == 1) && (dropboxDocList.size() > 0)) {
                    ArrayList<SyveViaData> array = new ArrayList<SyveViaData>();
                    array.addAll(dropboxDocList);
                    needRefresh = true;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("openModule", currentModule);
                    bundle.putString("title", titleView.getText().toString());
                    bundle.putParcelableArrayList("datas", array);
                    intent.setClass(this, SyveViaCheckListActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.document_head_add_img:
                showCreateFolderDialog();
                break;
            case R.id.document_head_xiazai_img:
                Intent intent = new Intent(this, DownloadUploadInfoActivity.class);
                intent.putExtra("isDownload", true);
                intent.putExtra("dropboxtype", 0);
                startActivity(intent);
                break;
            case R.id.document_head_add_name_relativelayout:
                // States 0 and 1 both move to 2 (descending), and 2 moves back to 1. From the
                // initial 1, the first tap sorts descending and the second ascending.
                if ((nameSortState[currentModule] == 1)
                        || (nameSortState[currentModule] == 0)) {
                    nameSortState[currentModule] = 2;
                } else {
                    nameSortState[currentModule] = 1;
                }
                // Name sorting cancels the date sort for this module and clears its arrow
                // background.
                dateSortState[currentModule] = 0;
                headerHolder.addDateLayout.setBackgroundColor(0x00000000);
                sortByName();
                break;
            case R.id.document_head_add_date_relativelayout:
                // Uses the same cycle as the name header. From the initial 0, the first tap sorts
                // newest-last reversed, that is descending, and the name sort is cancelled.
                if ((dateSortState[currentModule] == 1)
                        || (dateSortState[currentModule] == 0)) {
                    dateSortState[currentModule] = 2;
                } else {
                    dateSortState[currentModule] = 1;
                }
                nameSortState[currentModule] = 0;
                headerHolder.addNameLayout.setBackgroundColor(0x00000000);
                sortByDate();
                break;
            case R.id.document_bottom_doc_relativelayout:
                docTab.setPressed(true);
                docTab.setBackgroundResource(R.drawable.doc_bottom_bg_select);
                dropboxTab.setPressed(false);
                dropboxTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
                saveTab.setPressed(false);
                saveTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
                // Tapping the tab while already in module 0 resets to the user root. Coming from
                // another tab, it returns to the last currentPath.
                if (currentModule == 0) {
                    currentPath = userRootPath;
                }

                currentModule = 0;
                SoftKeyboardUtil.hideSoftKeyboard(this);
                rightText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                toggleContentView(0);
                openLocalPath(currentPath);
                headerHolder.searchEdit.setText("");
                break;
            case R.id.document_bottom_dropbox_relativelayout:
                docTab.setPressed(false);
                docTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
                dropboxTab.setPressed(true);
                dropboxTab.setBackgroundResource(R.drawable.doc_bottom_bg_select);
                saveTab.setPressed(false);
                saveTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
                // Tapping the tab again while in module 1 resets to the Dropbox root "/".
                // Otherwise, the last dropboxPath is kept.
                if (currentModule == 1) {
                    dropboxPath = "/";
                }
                SoftKeyboardUtil.hideSoftKeyboard(this);
                currentModule = 1;

                guiderButton.setVisibility(View.GONE);
                // Without a link for this user, the link prompt replaces the list and the top
                // buttons are hidden. With a link, the adapter is emptied before the folder load
                // starts.
                if (!DownloadHelper.isLinked(this, AppState.getInstance().getUserId())) {
                    titleView.setText(R.string.syvevia_dropbox);
                    toggleContentView(8);
                    rightText.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                } else {
                    toggleContentView(0);
                    adapter.setData(null);
                    adapter.notifyDataSetChanged();
                    loadDropboxFolder(dropboxPath);
                    headerHolder.searchEdit.setText("");
                }
                break;
            case R.id.document_bottom_save_relativelayout:
                docTab.setPressed(false);
                docTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
                dropboxTab.setPressed(false);
                dropboxTab.setBackgroundResource(R.drawable.doc_bottom_bg_normal);
                saveTab.setPressed(true);
                saveTab.setBackgroundResource(R.drawable.doc_bottom_bg_select);
                // Tapping the tab again while in module 2 drops the current folder, so the branch
                // below reloads the external-storage root.
                if (currentModule == 2) {
                    currentFile = null;
                }
                currentModule = 2;
                rightText.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                guiderButton.setVisibility(View.GONE);
                SoftKeyboardUtil.hideSoftKeyboard(this);
                toggleContentView(0);

                if (currentFile == null) {
                    loadSdCardRoot();
                } else {
                    showSdFolder(currentFile);
                }
                headerHolder.searchEdit.setText("");
                break;
            case R.id.dropbox_start_authen_layout:
                // Both flags are set after authentication starts. onResume later checks
                // dropboxAuthPending against isLinked.
                DownloadHelper.startAuthentication(this, dropboxApi, AppState.getInstance().getUserId());
                dropboxAuthPending = true;
                dropboxAuthing = true;
                break;

            case R.id.document_head_cancel_btn:
                headerHolder.searchEdit.setText("");
                break;
            case R.id.document_guider_btn:
                intent = new Intent();
                intent.setClass(this, SyveViaIntroductionActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (ClickGuard.isBlocked()) {
            return;
        }


        if (parent.getId() == R.id.document_listview) {
            Logger.info("PrivateDocumentActivity", "start onItemClick, position =" + position + " ,mInModule =" + currentModule);

            // In Dropbox mode a folder opens in place, and a file opens SyveViaPropertyActivity
            // without expecting a result.
            if (currentModule == 1) {
                if (position < dropboxDocList.size()) {
                    DocListItem dropboxitem = (DocListItem) adapter.getItem(position);
                    SyveViaData item = (SyveViaData) dropboxitem.data;
                    // Types are compared with "folder" ignoring case. Files carry their extension
                    // as the type instead.
                    if (item.type.equalsIgnoreCase("folder")) {
                        loadDropboxFolder(item.filePath);
                    } else {
                        Intent intent = new Intent();
                        ArrayList<SyveViaData> array = new ArrayList<SyveViaData>();
                        array.add(item);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("datas", array);
                        bundle.putInt("openModule", currentModule);
                        intent.setClass(this, SyveViaPropertyActivity.class);
                        intent.putExtra("dropboxtype", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            } else if (currentModule == 0) {
                if (position <= docList.size()) {
                    DocListItem item = (DocListItem) adapter.getItem(position);
                    SyveViaData doc = (SyveViaData) item.data;
                    // A local folder becomes the new currentPath. A file opens the property screen
                    // with request code 0 and needRefresh set, so the list is rebuilt on return.
                    if (doc.type.equalsIgnoreCase("folder")) {
                        currentPath = doc.filePath;
                        openLocalPath(currentPath);
                    } else {
                        Intent intent = new Intent();
                        ArrayList<SyveViaData> array = new ArrayList<SyveViaData>();
                        array.add(doc);
                        needRefresh = true;
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("datas", array);
                        bundle.putInt("openModule", currentModule);
                        intent.setClass(this, SyveViaPropertyActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("dropboxtype", 0);
                        startActivityForResult(intent, 0);
                    }
                }
            } else if (currentModule == 2) {
                if (position <= localDocList.size()) {
                    DocListItem item = (DocListItem) adapter.getItem(position);
                    SyveViaData doc = (SyveViaData) item.data;
                    if (doc.type.equalsIgnoreCase("folder")) {
                        File file = new File(doc.filePath);
                        showSdFolder(file);
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Opens the option menu that matches the module, only when position is a valid index of
        // that module's list.
        if (parent.getId() == R.id.document_listview) {
            Logger.error("PrivateDocumentActivity", "start onItemLongClick, position =" + position + " ,mInModule =" + currentModule);
            if (currentModule == 2) {
                if (position >= 0 && position < localDocList.size()) {
                    showSdFileMenu(position);
                }
            } else if (currentModule == 0) {
                if (position >= 0 && position < docList.size()) {
                    showDocMenu(position);
                }
            } else {
                if (position >= 0 && position < dropboxDocList.size()) {
                    showDropboxMenu(position);
                }
            }
        }

        // Always returns true, which marks the long press as consumed, even when no menu was
        // opened.
        return true;
    }

    /**
     * Sets selectedData before any check, so it changes even when no dialog appears. Every path
     * returns true.
     */
    public final boolean showDocMenu(int position) {
        DocListItem item = (DocListItem) adapter.getItem(position);
        selectedData = (SyveViaData) item.data;
        if (!selectedData.type.equalsIgnoreCase("folder")) {
            String option_items[] = getResources().getStringArray(R.array.docfile_operate);
            operationDialog = new AlertDialog.Builder(this)
                    .setTitle(selectedData.name)
                    .setItems(option_items, docFileListener)
                    .setNegativeButton(R.string.cancel, null).show();
            return true;
        } else {
            // The user root's "My Document" folder gets no folder menu. It is recognised by its
            // full path, not by its display name.
            if (!selectedData.filePath.equals(userRootPath + "/My Document")) {
                String option_items[] = getResources().getStringArray(R.array.docfolder_operate);
                operationDialog = new AlertDialog.Builder(this)
                        .setTitle(selectedData.name)
                        .setItems(option_items, docFolderListener)
                        .setNegativeButton(R.string.cancel, null).show();
            }
            return true;
        }

    }

    /**
     * Folders get no menu and the method returns false. Files get the dropboxfile_operate items,
     * handled by dropboxFileListener.
     */
    public final boolean showDropboxMenu(int position) {
        DocListItem item = (DocListItem) adapter.getItem(position);
        selectedData = (SyveViaData) item.data;
        if (!selectedData.type.equalsIgnoreCase("folder")) {
            String option_items[] = getResources().getStringArray(R.array.dropboxfile_operate);
            operationDialog = new AlertDialog.Builder(this).setTitle(selectedData.name)
                    .setItems(option_items, dropboxFileListener)
                    .setNegativeButton(R.string.cancel, null).show();
            return true;
        }
        return false;
    }

    /**
     * Same shape as showDropboxMenu, for external-storage files, with the sdfile_operate items and
     * sdFileListener.
     */
    public final boolean showSdFileMenu(int position) {
        DocListItem item = (DocListItem) adapter.getItem(position);
        selectedData = (SyveViaData) item.data;
        if (!selectedData.type.equalsIgnoreCase("folder")) {
            String option_items[] = getResources().getStringArray(R.array.sdfile_operate);
            operationDialog = new AlertDialog.Builder(this)
                    .setTitle(selectedData.name)
                    .setItems(option_items, sdFileListener)
                    .setNegativeButton(R.string.cancel, null).show();
            return true;
        }
        return false;
    }

    /**
     * A flag of 0 shows the list and header and hides the link prompt. Any other value, such as
     * the 8 passed by the Dropbox tab, does the reverse.
     */
    public final void toggleContentView(int flag) {
        if (flag == 0) {
            noDropboxLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            headView.setVisibility(View.VISIBLE);
        } else {
            noDropboxLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            headView.setVisibility(View.GONE);
        }

    }

    public final void showCreateFolderDialog() {
        CustomDialog dialog = new CustomDialog(this);
        // The edit field is kept in folderNameEdit so that getFolderNameEdit can hand it to the
        // folder-name watcher and click listeners. The OK button starts disabled.
        folderNameEdit = dialog.showEditText();
        TextWatcher folderWatcher = new FolderNameWatcher(this, dialog);
        folderNameEdit.addTextChangedListener(folderWatcher);
        dialog.setTitle(R.string.syvevia_create_folder);
        dialog.setEditHint(R.string.syvevia_enter_folder_name);
        dialog.setPositiveEnabled(false);
        dialog.alignMessageLeft();
        dialog.setNegativeButton(R.string.cancel,
                new FolderDialogCancelListener(this, dialog));
        dialog.setPositiveButton(R.string.ok, new CreateFolderClickListener(
                this, dialog));
        dialog.show();
        folderNameEdit.requestFocus();
        // A one-shot Timer runs RefreshTimerTask once after 300 ms on the timer's own thread, not
        // the UI thread. It then cancels the timer in a finally block, so the timer thread ends
        // even if the task throws.
        final Timer timer = new Timer();
        final TimerTask refreshTask = new RefreshTimerTask(this);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    refreshTask.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 300);
    }

    /**
     * Listens for the two actions below with a SyveViaReceiver bound to this activity. onDestroy
     * unregisters it.
     */
    public final void registerUpdateReceiver() {
        updateReceiver = new SyveViaReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_syvevia_updownload_msg");
        filter.addAction("ws.cysano.im.model.constant.ACTION_PIN");
        registerReceiver(updateReceiver, filter);
    }

    /**
     * Counts ".manifest" files under the user root, minus those in its temp folder. For example, 5
     * and 2 give 3.
     */
    public final int countManifestFiles() {
        return FileUtils.countFilesWithSuffix(new File(userRootPath), ".manifest")
                - FileUtils.countFilesWithSuffix(new File(AppPaths.docRoot + userId + "/temp"), ".manifest");
    }

    public final void initUserState() {
        // Writes the static fields userRootPath and destroyed through this instance.
        // updateHintIcon must run after userId is set, because it queries DocDao with it.
        this.destroyed = false;
        this.userId = AppState.getInstance().getUserId();
        this.userRootPath = AppPaths.docRoot + userId;
        currentPath = userRootPath;
        headerHolder.addDateLayout.setBackgroundColor(0x00000000);
        updateHintIcon();
    }

    /**
     * Creates "My Document" and the temp folder only when they are missing. mkdirs also creates
     * any missing parent folders.
     */
    public void ensureUserDirs(int userId) {

        File myDocFolder = new File(AppPaths.docRoot + userId + "/My Document");
        if (!myDocFolder.exists()) {
            myDocFolder.mkdirs();
        }
        File tempPath = new File(AppPaths.docRoot + "/" + userId + "/temp");
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
    }

    /**
     * Clears both name lists first, so a null or empty list leaves them empty. Duplicate names are
     * kept.
     */
    public final void collectFolderAndFileNames(List<SyveViaData> docList) {
        folderNames.clear();
        fileNames.clear();
        if (docList != null && docList.size() > 0) {
            for (SyveViaData data : docList) {
                if (data.type.equalsIgnoreCase("folder")) {
                    folderNames.add(data.name);
                } else {
                    fileNames.add(data.name);
                }
            }
        }
    }

    /**
     * The first call creates the adapter, and later calls reuse it with new data. The list view
     * gets the adapter again each time.
     */
    public final void showDocList(List<SyveViaData> docList) {
        if (adapter == null) {
            adapter = new SyveViaAdapter2(this, docList);
        } else {
            adapter.setData(docList);
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        headerHolder.searchEdit.requestFocus();
        // The right-hand action is hidden for an empty list in module 1. Module 2 leaves the top
        // buttons as the tab set them.
        if (currentModule == 1) {
            if (docList.size() == 0) {
                rightText.setVisibility(View.GONE);
            } else {
                rightText.setVisibility(View.VISIBLE);
            }
        } else if (currentModule == 0) {
            // At the user root, exactly one entry (for example only "My Document") hides the right
            // action and shows the guide button. Any other count does the opposite.
            if (currentPath.equals(userRootPath)) {
                if (docList != null && docList.size() == 1) {
                    rightText.setVisibility(View.GONE);
                    guiderButton.setVisibility(View.VISIBLE);
                } else {
                    rightText.setVisibility(View.VISIBLE);
                    guiderButton.setVisibility(View.GONE);
                }
            } else if (docList.size() == 0) {
                rightText.setVisibility(View.GONE);
                guiderButton.setVisibility(View.GONE);
            } else {
                rightText.setVisibility(View.VISIBLE);
                guiderButton.setVisibility(View.GONE);
            }
        }
    }

    public final void openLocalPath(String path) {
        File currentDirectory = new File(path);
        // SyveViaManager lists the documents of path. currentPath is updated before the title
        // checks, which compare against it.
        SyveViaManager manager = new SyveViaManager(this, path);
        currentPath = path;
        docList = manager.listRootDocuments();
        if (currentPath.equals(userRootPath)) {
            titleView.setText(R.string.syvevia_title);
        } else if (currentPath.equals(userRootPath + "/My Document")) {
            titleView.setText(R.string.syvevia_my_folder);
        } else {
            titleView.setText(currentDirectory.getName());
        }
        collectFolderAndFileNames(docList);
        SoftKeyboardUtil.hideSoftKeyboard(this);
        // The date sort is applied first and the name sort second. When both are non-zero, the
        // name order is shown last and the list is rendered twice. When both are zero, the list is
        // shown unsorted.
        if (dateSortState[currentModule] == 0) {
            headerHolder.addDateLayout.setBackgroundColor(0x00000000);
        } else {
            sortByDate();
        }

        if (nameSortState[currentModule] == 0) {
            headerHolder.addNameLayout.setBackgroundColor(0x00000000);
            showDocList(docList);
        } else {
            sortByName();
        }
    }

    /**
     * Ascending order uses NameComparator directly. Descending order uses the same sort followed
     * by Collections.reverse.
     */
    public final void sortByName() {
        if (nameSortState[currentModule] == 1) { // ascending
            if (currentModule == 0) {
                // At the root, an entry is pinned only if the first entry's name equals the
                // syvevia_my_folder string; when it doesn't, the root list is shown without
                // sorting. subList returns a view, so the sort reorders docList past index 0.
                if (currentPath.equalsIgnoreCase(userRootPath)) {
                    // the "My Document" folder stays at the top
                    if (docList != null
                            && docList.size() > 0
                            && docList.get(0).name
                            .equals(getString(R.string.syvevia_my_folder))) {
                        SyveViaData mydoc = docList.get(0);
                        List<SyveViaData> tempList = docList.subList(1, docList.size());
                        Collections.sort(tempList, new NameComparator());
                        tempList.add(0, mydoc);
                        docList = tempList;
                    }
                } else {
                    Collections.sort(docList, new NameComparator());
                }
                headerHolder.addNameLayout.setBackgroundResource(R.drawable.arrow_up);
                showDocList(docList);
            } else if (currentModule == 2) {
                Collections.sort(localDocList, new NameComparator());
                headerHolder.addNameLayout.setBackgroundResource(R.drawable.arrow_up);
                showDocList(localDocList);
            } else {
                Collections.sort(dropboxDocList, new NameComparator());
                headerHolder.addNameLayout.setBackgroundResource(R.drawable.arrow_up);
                showDocList(dropboxDocList);
            }
        } else if (nameSortState[currentModule] == 2) {
            if (currentModule == 0) {
                if (currentPath.equalsIgnoreCase(userRootPath)) {
                    if (docList != null
                            && docList.size() > 0
                            && docList.get(0).name
                            .equals(getString(R.string.syvevia_my_folder))) {
                        SyveViaData mydoc = docList.get(0);
                        List<SyveViaData> tempList = docList.subList(1, docList.size());
                        Collections.sort(tempList, new NameComparator());
                        Collections.reverse(tempList);
                        tempList.add(0, mydoc);
                        docList = tempList;
                    }
                } else {
                    Collections.sort(docList, new NameComparator());
                    Collections.reverse(docList);
                }

                headerHolder.addNameLayout.setBackgroundResource(R.drawable.arrow_down);
                showDocList(docList);
            } else if (currentModule == 2) {
                Collections.sort(localDocList, new NameComparator());
                Collections.reverse(localDocList);
                headerHolder.addNameLayout.setBackgroundResource(R.drawable.arrow_down);
                showDocList(localDocList);
            } else {
                Collections.sort(dropboxDocList, new NameComparator());
                Collections.reverse(dropboxDocList);
                headerHolder.addNameLayout.setBackgroundResource(R.drawable.arrow_down);
                showDocList(dropboxDocList);
            }
        }
    }

    /**
     * Compares names ignoring case, so "apple" sorts before "Banana".
     */
    private class NameComparator implements Comparator<SyveViaData> {
        @Override
        public int compare(SyveViaData doc1, SyveViaData doc2) {
            return doc1.name.compareToIgnoreCase(doc2.name);
        }
    }

    /**
     * Mirrors sortByName, including the pinned first entry at the user root. Here the list is
     * shown before the arrow background is set.
     */
    public final void sortByDate() {
        if (dateSortState[currentModule] == 1) {
            if (currentModule == 0) {
                if (currentPath.equalsIgnoreCase(userRootPath)) {
                    if (docList != null
                            && docList.size() > 0
                            && docList.get(0).name
                            .equals(getString(R.string.syvevia_my_folder))) {
                        SyveViaData mydoc = docList.get(0);
                        List<SyveViaData> tempList = docList.subList(1, docList.size());
                        Collections.sort(tempList, new DateComparator());
                        tempList.add(0, mydoc);
                        docList = tempList;
                    }
                } else {
                    Collections.sort(docList, new DateComparator());
                }
                showDocList(docList);
                headerHolder.addDateLayout.setBackgroundResource(R.drawable.arrow_up);
            } else if (currentModule == 2) {
                Collections.sort(localDocList, new DateComparator());
                showDocList(localDocList);
                headerHolder.addDateLayout.setBackgroundResource(R.drawable.arrow_up);
            } else {
                Collections.sort(dropboxDocList, new DateComparator());
                showDocList(dropboxDocList);
                headerHolder.addDateLayout.setBackgroundResource(R.drawable.arrow_up);
            }
        } else if (dateSortState[currentModule] == 2) {
            if (currentModule == 0) {
                if (currentPath.equalsIgnoreCase(userRootPath)) {
                    if (docList != null
                            && docList.size() > 0
                            && docList.get(0).name
                            .equals(getString(R.string.syvevia_my_folder))) {
                        SyveViaData mydoc = docList.get(0);
                        List<SyveViaData> tempList = docList.subList(1, docList.size());
                        Collections.sort(tempList, new DateComparator());
                        Collections.reverse(tempList);
                        tempList.add(0, mydoc);
                        docList = tempList;
                    }
                } else {
                    Collections.sort(docList, new DateComparator());
                    Collections.reverse(docList);
                }
                showDocList(docList);
                headerHolder.addDateLayout.setBackgroundResource(R.drawable.arrow_down);
            } else if (currentModule == 2) {
                Collections.sort(localDocList, new DateComparator());
                Collections.reverse(localDocList);
                showDocList(localDocList);
                headerHolder.addDateLayout.setBackgroundResource(R.drawable.arrow_down);
            } else {
                Collections.sort(dropboxDocList, new DateComparator());
                Collections.reverse(dropboxDocList);
                showDocList(dropboxDocList);
                headerHolder.addDateLayout.setBackgroundResource(R.drawable.arrow_down);
            }
        }
    }

    /**
     * Compares createTime as text ignoring case, without parsing it. A missing time sorts first:
     * non-null against null gives 1, null against non-null gives -1, and two nulls give 0. The
     * descending reverse therefore puts entries without a time last.
     */
    private class DateComparator implements Comparator<SyveViaData> {
        @Override
        public int compare(SyveViaData doc1, SyveViaData doc2) {
            if (doc1.createTime != null) {

                return doc2.createTime == null ? 1 : doc1.createTime.compareToIgnoreCase(doc2.createTime);
            }

            return doc2.createTime == null ? 0 : -1;
        }
    }


    /**
     * Shows the shared loading dialog and then starts SyveViaLoadThread for this activity.
     */
    public final void startBackgroundLoad() {
        progressDialog.show();
        Thread loadingThread = new SyveViaLoadThread(this);
        loadingThread.start();
    }

    public final void showSdFolder(File file) {
        // A null folder changes nothing, which covers the save tab when currentFile was cleared.
        if (file == null) {
            return;
        }

        // The title and back button are updated before the directory checks. For a path that is
        // not a directory, or cannot be read, the title changes but currentFile and the list do
        // not.
        if (file.getPath().equals(AppPaths.sdCardPath)) {
            titleView.setText(R.string.syvevia_sdcard);
            backButton.setVisibility(View.GONE);
        } else {
            titleView.setText(file.getName());
            backButton.setVisibility(View.VISIBLE);
        }
        SoftKeyboardUtil.hideSoftKeyboard(this);
        if (file.isDirectory()) {
            if (file.canRead()) {
                currentFile = file;
                // The listing passes through SyveViaFileFilter. Then the same date-then-name sort
                // order as openLocalPath is applied to localDocList.
                buildLocalDocs(currentFile.listFiles(new SyveViaFileFilter(this)));
                if (dateSortState[currentModule] == 0) {
                    headerHolder.addDateLayout.setBackgroundColor(0x00000000);
                } else {
                    sortByDate();
                }
                if (nameSortState[currentModule] == 0) {
                    headerHolder.addNameLayout.setBackgroundColor(0x00000000);
                    showDocList(localDocList);
                } else {
                    sortByName();
                }
            } else {
                Logger.error("PrivateDocumentActivity", "sdcard dir can't read");
            }
        }
    }

    public final void loadDropboxFolder(String path) {
        progressDialog.show();
        // An empty path, as judged by DateTextUtil.isEmpty, leaves dropboxPath, the title and the
        // list untouched.
        if (!DateTextUtil.isEmpty(path)) {
            dropboxPath = path;
            File file = new File(path);
            if (file.getPath().equals("/")) {
                titleView.setText(R.string.syvevia_dropbox);
                backButton.setVisibility(View.GONE);
            } else {
                // The title is the last path segment, so "/Photos/2019" shows "2019".
                titleView.setText(file.getName());
                backButton.setVisibility(View.VISIBLE);
            }
            // The listing returns through a DropboxUploadCallback bound to this activity, which
            // leads back into buildDropboxDocs.
            FolderInfoTask task = new FolderInfoTask(new DropboxUploadCallback(this), dropboxApi);
            task.execute(path);
        }
    }

    /**
     * Clears localDocList first, so a null array leaves an empty list. Folders are typed "folder".
     * Files are typed by their extension including the dot, for example "notes.txt" gives ".txt".
     * A name without a dot gets "".
     */
    public final void buildLocalDocs(File[] infos) {
        localDocList.clear();
        if (infos != null) {
            for (File info : infos) {
                SyveViaData data = new SyveViaData();
                if (info.isDirectory()) {
                    data.name = info.getName();
                    data.filePath = info.getAbsolutePath();
                    data.type = "folder";
                    // Folders get no size. Their time is the last-modified time formatted by
                    // DateFormats.
                    data.createTime = DateFormats.formatDate(new Date(info.lastModified()));
                } else {
                    data.name = info.getName();
                    data.filePath = info.getAbsolutePath();
                    // Uses the last dot, so "a.tar.gz" is typed ".gz", and ".profile" keeps its
                    // whole name as the type.
                    if (data.name.contains(".")) {
                        data.type = data.name.substring(
                                data.name.lastIndexOf("."),
                                data.name.length());
                    } else {
                        data.type = "";
                    }
                    data.size = info.length();
                    // A file that no longer exists keeps a null createTime, which DateComparator
                    // sorts first.
                    if (info.exists()) {
                        data.createTime = DateFormats
                                .formatDate(new Date(info.lastModified()));
                    }
                }
                localDocList.add(data);
            }
        }
        // The name lists are refreshed from the new listing even when infos was null.
        collectFolderAndFileNames(localDocList);
    }


    /**
     * Replaces the Dropbox list with the entries that DownloadHelper.collectEntries extracts from
     * the folder result.
     */
    public final void buildDropboxDocs(DropboxAPI.Entry entries, int type) {
        dropboxDocList.clear();
        DownloadHelper.collectEntries(entries, dropboxDocList);
        collectFolderAndFileNames(dropboxDocList);
        // The date sort is done inline, so a date-only sort renders once through showDocList
        // below. When the name state is non-zero, sortByName re-sorts the whole list and its order
        // wins.
        if (dateSortState[currentModule] == 2) {
            Collections.sort(dropboxDocList, new DateComparator());
            Collections.reverse(dropboxDocList);
            headerHolder.addDateLayout.setBackgroundResource(R.drawable.arrow_down);
        } else if (dateSortState[currentModule] == 1) {
            Collections.sort(dropboxDocList, new DateComparator());
            headerHolder.addDateLayout.setBackgroundResource(R.drawable.arrow_up);
        } else {
            headerHolder.addDateLayout.setBackgroundColor(0x00000000);
        }
        if (nameSortState[currentModule] == 0) {
            headerHolder.addNameLayout.setBackgroundColor(0x00000000);
            showDocList(dropboxDocList);
        } else {
            sortByName();
        }
    }

    public final void updateHintIcon() {
        // The order of the checks matters. Pending documents show the option hint, nothing pending
        // together with a docCount of zero hides it, and failed documents override both with the
        // fail icon. For example, 0 pending with docCount 3 and no failures leaves the visibility
        // as it was.
        int downCount = DocDao.getPendingDocs(userId, this).size();
        if (downCount > 0) {
            headerHolder.downloadHintView.setBackgroundResource(R.drawable.icon_option_hint);
            headerHolder.downloadHintView.setVisibility(View.VISIBLE);
        }
        if (docCount == 0 && downCount == 0) {
            headerHolder.downloadHintView.setVisibility(View.GONE);
        }
        if (DocDao.hasFailedDocs(userId, this)) {
            headerHolder.downloadHintView.setBackgroundResource(R.drawable.icon_fail_hint);
            headerHolder.downloadHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the list header's views, routes their clicks to the activity's onClick, and attaches a
     * search watcher that receives both this holder and the activity.
     */
    public class HeaderHolder {
        /**
         * Keeps a reference to the enclosing activity for code that only holds the header.
         */
        public final PrivateDocumentActivity activity = PrivateDocumentActivity.this;
        public ImageView addImageView;
        public RelativeLayout addNameLayout;
        public RelativeLayout addDateLayout;
        public ImageView downloadImageView;
        public ImageView downloadHintView;
        public ImageView cancelView;
        public EditText searchEdit;

        public HeaderHolder(View headView) {
            addImageView = (ImageView) headView
                    .findViewById(R.id.document_head_add_img);

            addImageView.setOnClickListener(PrivateDocumentActivity.this);
            addNameLayout = (RelativeLayout) headView
                    .findViewById(R.id.document_head_add_name_relativelayout);
            addDateLayout = (RelativeLayout) headView
                    .findViewById(R.id.document_head_add_date_relativelayout);
            addNameLayout.setOnClickListener(PrivateDocumentActivity.this);
            addDateLayout.setOnClickListener(PrivateDocumentActivity.this);

            downloadImageView = (ImageView) headView
                    .findViewById(R.id.document_head_xiazai_img);

            downloadImageView.setOnClickListener(PrivateDocumentActivity.this);
            downloadHintView = (ImageView) headView.findViewById(R.id.document_head_xiazai_hint);
            cancelView = (ImageView) headView.findViewById(R.id.document_head_cancel_btn);
            cancelView.setOnClickListener(PrivateDocumentActivity.this);
            searchEdit = (EditText) headView
                    .findViewById(R.id.document_head_search_edittext);

            TextWatcher searchWatcher = new DocumentSearchWatcher(this, PrivateDocumentActivity.this);
            searchEdit.addTextChangedListener(searchWatcher);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause deletes AppPaths.tempPath. This is separate from the per-user temp folder
        // that onDestroy removes.
        FileUtils.deleteDirectory(AppPaths.tempPath);
    }

    // Accessors for the listeners, threads and handler in app.syvevia.ui.
    public static String getUserRootPath() {
        return userRootPath;
    }

    /**
     * Both isActivityDestroyed and isClosed return the same static flag.
     */
    public static boolean isActivityDestroyed() {
        return destroyed;
    }

    public static boolean isClosed() {
        return destroyed;
    }

    public static int getUserId(PrivateDocumentActivity activity) {
        return activity.userId;
    }

    public static Handler getHandler(PrivateDocumentActivity activity) {
        return activity.handler;
    }

    public static int getCurrentModule(PrivateDocumentActivity activity) {
        return activity.currentModule;
    }

    public static String getCurrentPath(PrivateDocumentActivity activity) {
        return activity.currentPath;
    }

    public static File getCurrentFile(PrivateDocumentActivity activity) {
        return activity.currentFile;
    }

    public static String getDropboxPath(PrivateDocumentActivity activity) {
        return activity.dropboxPath;
    }

    public static DropboxAPI<AndroidAuthSession> getDropboxApi(PrivateDocumentActivity activity) {
        return activity.dropboxApi;
    }

    public static List<SyveViaData> getDocList(PrivateDocumentActivity activity) {
        return activity.docList;
    }

    public static void setDocList(PrivateDocumentActivity activity, List<SyveViaData> docList) {
        activity.docList = docList;
    }

    public static List<SyveViaData> getLocalDocList(PrivateDocumentActivity activity) {
        return activity.localDocList;
    }

    public static List<SyveViaData> getDropboxDocList(PrivateDocumentActivity activity) {
        return activity.dropboxDocList;
    }

    public static ArrayList<String> getFolderNames(PrivateDocumentActivity activity) {
        return activity.folderNames;
    }

    public static EditText getFolderNameEdit(PrivateDocumentActivity activity) {
        return activity.folderNameEdit;
    }

    public static SyveViaData getSelectedData(PrivateDocumentActivity activity) {
        return activity.selectedData;
    }

    public static AlertDialog getOperationDialog(PrivateDocumentActivity activity) {
        return activity.operationDialog;
    }

    public static LoadingDialog getProgressDialog(PrivateDocumentActivity activity) {
        return activity.progressDialog;
    }

    public static void setNeedRefresh(PrivateDocumentActivity activity, boolean needRefresh) {
        activity.needRefresh = needRefresh;
    }

    public static void setAuthPending(PrivateDocumentActivity activity, boolean pending) {
        activity.dropboxAuthPending = pending;
    }

    public static boolean isDropboxAuthing(PrivateDocumentActivity activity) {
        return activity.dropboxAuthing;
    }

    public static void setDropboxAuthing(PrivateDocumentActivity activity, boolean authing) {
        activity.dropboxAuthing = authing;
    }

    public static int getDocCount(PrivateDocumentActivity activity) {
        return activity.docCount;
    }

    public static void setDocCount(PrivateDocumentActivity activity, int count) {
        activity.docCount = count;
    }

    public static int getOpCount(PrivateDocumentActivity activity) {
        return activity.opCount;
    }

    public static void setOpCount(PrivateDocumentActivity activity, int count) {
        activity.opCount = count;
    }

    /**
     * Returns the value before the increment: with opCount 0 it returns 0 and leaves opCount at 1.
     */
    public static int nextOpCount(PrivateDocumentActivity activity) {
        return activity.opCount++;
    }

    /**
     * Returns the user root's manifest count minus the temp folder's count, as computed by
     * countManifestFiles.
     */
    public static int getManifestDelta(PrivateDocumentActivity activity) {
        return activity.countManifestFiles();
    }

    public static void collectNames(PrivateDocumentActivity activity, List<SyveViaData> docList) {
        activity.collectFolderAndFileNames(docList);
    }

    public static void showDocs(PrivateDocumentActivity activity, List<SyveViaData> docList) {
        activity.showDocList(docList);
    }

    /**
     * Reopens path in module 0's manner, replacing currentPath and docList.
     */
    public static void openLocalFolder(PrivateDocumentActivity activity, String path) {
        activity.openLocalPath(path);
    }

    public static void loadSdFolder(PrivateDocumentActivity activity, File file) {
        activity.showSdFolder(file);
    }

    public static void loadLocalFiles(PrivateDocumentActivity activity, File[] files) {
        activity.buildLocalDocs(files);
    }

    public static void openDropboxFolder(PrivateDocumentActivity activity, String path) {
        activity.loadDropboxFolder(path);
    }

    /**
     * The type argument is passed through to buildDropboxDocs unchanged.
     */
    public static void loadDropboxEntries(PrivateDocumentActivity activity, DropboxAPI.Entry entries, int type) {
        activity.buildDropboxDocs(entries, type);
    }

    /** View.VISIBLE (0) shows the list, any other value the Dropbox link prompt. */
    public static void setListVisibility(PrivateDocumentActivity activity, int visibility) {
        activity.toggleContentView(visibility);
    }

    public static void openFolderEditorOf(PrivateDocumentActivity activity) {
        activity.openFolderEditor();
    }

    public static void refreshHintIcon(PrivateDocumentActivity activity) {
        activity.updateHintIcon();
    }

    public static void triggerBackgroundLoad(PrivateDocumentActivity activity) {
        activity.startBackgroundLoad();
    }
}
