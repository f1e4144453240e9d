/*
 * Shows the user's Dropbox downloads and uploads in two tabs. Each tab has a record list and a
 * current list, read from DocDao for the current user, with type 0 for downloads and 1 for
 * uploads. Startup reads the tab, the selected items and a type from the Intent, and the download
 * tab starts a FolderInfoTask for each folder among those items. The activity registers as
 * callback on the first queued download and upload task, detaches in onDestroy, and patches
 * presentItems as progress and finish events arrive. Tapping a current row opens a ListDialog
 * whose options depend on the row's status, and ItemOperationListener deletes, re-enqueues or
 * stops the transfer through TransferManager.
 */
package ws.cysano.im.ui.vault.doc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.util.ArrayList;

import app.broadcast.BroadcastActions;
import app.telvivex.db.DocDao;
import app.core.AppState;
import app.secure.client.core.doc.DocRecord;
import app.ui.dialog2.ListDialog;
import app.syvevia.ui.SyveViaUtils;
import app.base.core.ui.dropbox.adapter.PresentAdapter;
import app.dropbox.transfer.DownloadHelper;
import app.dropbox.transfer.DropboxDownloadTask;
import app.dropbox.transfer.DropboxUploadTask;
import app.base.core.ui.dropbox.transfer.FolderInfoCallback;
import app.dropbox.transfer.FolderInfoTask;
import app.base.core.ui.dropbox.transfer.LayoutRunnable;
import app.base.core.ui.dropbox.transfer.ListRunnable;
import app.base.core.ui.dropbox.transfer.ProgressHandler;
import app.dropbox.transfer.TransferManager;
import app.util.ClickGuard;
import app.util.Logger;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Acts as its own click listener for the tab, back and clear buttons, as item listener for the
 * current list, and as transfer callback for the head tasks of TransferManager.
 */
public class DownloadUploadInfoActivity extends BaseActivity implements View.OnClickListener,
        DownloadHelper.ProgressCallback, AdapterView.OnItemClickListener {
    private static final String TAG = "DownloadUploadInfoActivity";

    public Button uploadBtn;
    public Button downloadBtn;
    public Button backBtn;

    public PresentAdapter logAdapter;
    public ListView logListView;
    public TextView logTextView;
    public RelativeLayout midNullBg;
    public TextView presentTextView;
    public ListView presentListView;
    public Button logDelBtn = null;
    public RelativeLayout logItemLayout;
    public TextView listNullText;
    public ScrollView midScrollView;
    public PresentAdapter presentAdapter;

    public ArrayList<DocRecord> logItems = null; // log items
    public ArrayList<DocRecord> presentItems = null;
    /**
     * Set by onItemClick and also replaced by onDownloadFinished when it reloads a record; both
     * dialog listeners act on whatever this holds when the user picks an option.
     */
    public DocRecord selectedItem;
    public ArrayList<SyveViaData> docs = new ArrayList<SyveViaData>();
    /**
     * folderCount stays non-zero after the first folder scan, which stops showDownloadTab(0) from
     * starting the folder tasks again on later tab switches.
     */
    public int folderCount = 0;
    public int folderIndex = 0;
    /**
     * Built with this activity; onDownloadFinished posts delayed what=3 messages to it, carrying
     * the row index in arg1.
     */
    public Handler mHandler = new ProgressHandler(this);
    public DropboxAPI<AndroidAuthSession> dropboxApi;
    /**
     * Also decides which DocDao type ClearLogListener clears and whether a status-0 row offers the
     * download-again or the upload-again option.
     */
    public boolean isDownload = true; // 是否为下载
    public int dropboxType;
	public ListDialog itemDialog;
	public ListDialog logDeleteDialog;

	/**
	 * Static, so it is shared by every instance: true from onDestroy until the next onResume of
	 * any instance.
	 */
	public static boolean destroyed;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.load_info_layout);
		bindViews();
		loadIntentData();
    }

	public final void loadIntentData() {
        final Intent intent = this.getIntent();
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            // getBoolean yields false when the key is absent, so an Intent without this extra
            // opens the upload tab.
            isDownload = bundle.getBoolean("isDownload");
            docs = bundle.getParcelableArrayList("datas");
            dropboxType = bundle.getInt("dropboxtype", 0);
        }

        // Fetched before a tab is shown because showDownloadTab passes this API to every
        // FolderInfoTask it starts.
        dropboxApi = DownloadHelper.getDropboxApi(this);

        if (isDownload) {
        	showDownloadTab(0);
        } else {
        	showUploadTab();
        }
	}

	public final void bindViews() {
        uploadBtn = (Button) findViewById(R.id.load_info_upload_btn);
        uploadBtn.setOnClickListener(this);

        downloadBtn = (Button) findViewById(R.id.load_info_download_btn);
        downloadBtn.setOnClickListener(this);

        backBtn = (Button) findViewById(R.id.load_info_back_btn);
        backBtn.setOnClickListener(this);

        presentTextView = (TextView) findViewById(R.id.load_info_present_textview);
        logListView = (ListView) findViewById(R.id.load_info_log_listView);
        logItemLayout = (RelativeLayout) findViewById(R.id.load_info_log_item_relativelayout);
        logTextView = (TextView) findViewById(R.id.load_info_log_textview);
        logDelBtn = (Button) findViewById(R.id.load_info_log_delbtn);
        logDelBtn.setOnClickListener(this);

        presentListView = (ListView) findViewById(R.id.load_info_present_listView);
        presentListView.setOnItemClickListener(this);

        midNullBg = (RelativeLayout) findViewById(R.id.load_info_mid_null_bg);
        listNullText = (TextView) findViewById(R.id.load_info_listnull_textview);
        midScrollView = (ScrollView) findViewById(R.id.load_info_mid_scrollview);
	}

	/**
	 * Creates each adapter on the first call and afterwards only swaps in the new lists; both
	 * logItems and presentItems must be non-null, as their sizes are read unconditionally.
	 */
	public final void refreshViews() {
        if (logAdapter != null) {
            logAdapter.updateItems(logItems);
            fitListViewHeight(logListView);
        } else {
            logAdapter = new PresentAdapter(this.getApplicationContext(), logItems);
            logListView.setAdapter(logAdapter);
            fitListViewHeight(logListView);
        }
        // 控制log记录显示
        if (logItems.size() == 0) {
            logItemLayout.setVisibility(View.GONE);
        } else {
            logItemLayout.setVisibility(View.VISIBLE);
        }
        if (presentAdapter != null) {
            presentAdapter.updateItems(presentItems);
            fitListViewHeight(presentListView);
        } else {
            presentAdapter = new PresentAdapter(this.getApplicationContext(), presentItems);
            presentListView.setAdapter(presentAdapter);
            fitListViewHeight(presentListView);
        }
        // 控制下载或上传列表现实（txt）
        if (presentItems.size() == 0) {
            presentTextView.setVisibility(View.GONE);
        } else {
            presentTextView.setVisibility(View.VISIBLE);
        }
        // 控制无下载队列的显示
        if (presentItems.size() == 0 && logItems.size() == 0) {
            midNullBg.setVisibility(View.VISIBLE);
            midScrollView.setVisibility(View.GONE);
        } else {
            midNullBg.setVisibility(View.GONE);
            midScrollView.setVisibility(View.VISIBLE);
        }

        // Sent on every refresh, including refreshes caused by deletes, retries, stops and clears,
        // so listeners hear about each list change.
        BroadcastActions.sendBroadcast("action_syvevia_updownload_msg", this);
    }

    /**
	 * 上传界面信息UI
	 */
	public final void showUploadTab() {
        final Resources res = getResources();
        // 处理upload类型 download类型切换的相关界面
        final int blueColor = res.getColor(R.color.title_blue);
        final int whiteColor = res.getColor(R.color.text_white);
		uploadBtn.setTextColor(blueColor);
		uploadBtn.setBackgroundResource(R.drawable.friend_top_tab2_on);
		
		downloadBtn.setTextColor(whiteColor);
		downloadBtn.setBackgroundResource(R.drawable.friend_top_tab1);
		
		isDownload = false;
		logTextView.setText(R.string.syvevia_upload_record);
		// Type 1 selects uploads; the boolean picks the record list (true) or the current list
		// (false), each a fresh query that replaces the previous tab's lists.
		logItems = DocDao.queryDocs(1, AppState.getInstance().getUserId(), this, true);
		presentTextView.setText(R.string.syvevia_upload_list);
		presentItems = DocDao.queryDocs(1, AppState.getInstance().getUserId(), this, false);
		listNullText.setText(R.string.syvevia_no_upload_task);
		// Only the task at the head of the upload queue gets this activity as callback, so
		// onProgress only hears from that task.
		final DropboxUploadTask uploadTask = TransferManager.getInstance().getFirstUpload();
		if (uploadTask != null) {
			uploadTask.setCallback(this);
		}

        refreshViews();
		// Posted so the runnable runs after the list has been laid out with the new adapter
		// contents.
		presentListView.post(new LayoutRunnable(this));
	}

	/**
	 * 下载界面信息UI
	 */
	public final void showDownloadTab(int type) {
        final Resources res = getResources();
        // 处理upload类型 download类型切换的相关界面
        final int blueColor = res.getColor(R.color.title_blue);
        final int whiteColor = res.getColor(R.color.text_white);
		downloadBtn.setTextColor(blueColor);
		downloadBtn.setBackgroundResource(R.drawable.friend_top_tab1_on);
		
		uploadBtn.setTextColor(whiteColor);
		uploadBtn.setBackgroundResource(R.drawable.friend_top_tab2);
		
		isDownload = true;
		logTextView.setText(R.string.syvevia_download_record);
		logItems = DocDao.queryDocs(0, AppState.getInstance().getUserId(), this, true);
		presentTextView.setText(R.string.syvevia_download_list);
		presentItems = DocDao.queryDocs(0, AppState.getInstance().getUserId(), this, false);

        // Only type 0 counts folders and starts a FolderInfoTask for each one, and only until
        // folders have been counted once. Other values just rebuild the lists. The count is
        // complete before the first task is executed.
        if (type == 0 && folderCount == 0) {
		    if (docs != null) {
			    for (final SyveViaData doc : docs) {
				    if (doc.type.equals("folder")) {
					    folderCount++;
					    // Reset on each folder found, so the folder tasks started below all begin
					    // with folderIndex at 0.
					    folderIndex = 0;
				    }
			    }
		    }
		    if (folderCount > 0) { // 记录文件夹的个数
			    for (final SyveViaData folder : docs) {
				    if (folder.type.equals("folder")) {
					    // Each folder gets its own callback bound to this activity and that
					    // folder; the task is given the folder's filePath.
					    final FolderInfoTask task = new FolderInfoTask(new FolderInfoCallback(this, folder), dropboxApi);
					    task.execute(folder.filePath);
				    }
			    }
		    }
        }

		listNullText.setText(R.string.syvevia_no_download_task);
		final DropboxDownloadTask downloadTask = TransferManager.getInstance().getFirstDownload();
		if (downloadTask != null) {
			downloadTask.setCallback(this);
		}

        refreshViews();
		presentListView.post(new ListRunnable(this));
	}

	/**
	 * Static check for code without an activity reference; reflects the last onDestroy or onResume
	 * of any instance.
	 */
	public static boolean wasDestroyed() {
		return destroyed;
	}

	@Override
	public void onDestroy() {
		// Callbacks are cleared before super.onDestroy so the running head tasks stop reporting
		// progress to this destroyed activity.
		destroyed = true;
		final TransferManager manager = TransferManager.getInstance();
		final DropboxDownloadTask downloadTask = manager.getFirstDownload();
		if (downloadTask != null) {
			downloadTask.setCallback(null);
		}
		final DropboxUploadTask uploadTask = manager.getFirstUpload();
		if (uploadTask != null) {
			uploadTask.setCallback(null);
		}
		super.onDestroy();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here, not in onCreate, so the flag only turns false once an instance is in the
        // foreground.
        destroyed = false;
    }

    @Override
    public void onProgress(int id, int percent) {
        Logger.info(TAG, "Id=" + id + " percent=" + percent);
        // Every current row whose id matches gets the new size and status 3; the record list is
        // untouched.
        for (int i = 0; i < presentItems.size(); i++) {
            final int presentId = presentItems.get(i).id;
            if (id == presentId) {
                final long length = (presentItems.get(i).totalSize);
                // Division comes first, so with totalSize 2000 and percent 35 this gives 2000/100
                // = 20, then 20 * 35 = 700.
                final long progress = length / 100 * percent;
                presentItems.get(i).transferredSize = progress;
                presentItems.get(i).status = 3;
            }
        }
        // Only the adapter is updated, without refreshViews, so list heights and the broadcast
        // stay as they were.
        presentAdapter.updateItems(presentItems);
    }

    /**
     * Sizes a ListView to show all its rows at once, since both lists sit inside a ScrollView;
     * returns early while no adapter is set.
     */
    public void fitListViewHeight(ListView listView) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        final ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        final int itemCount = listAdapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            // Each row view is inflated fresh and measured unconstrained, so the height follows
            // the row layout's own size.
            View listItem = listAdapter.getView(i, null, listView);
            // 测量列表项的高度
            listItem.measure(0, 0);
            // 计算应该显示控件的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Heights plus dividers between rows: three rows of 60 px with a 1 px divider give 180 + 1
        // * 2 = 182.
        params.height = totalHeight + listView.getDividerHeight() * (itemCount - 1);

        // The cast requires the ListView's parent to supply margin-capable layout params;
        // otherwise it throws ClassCastException.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
        p.setMargins(0, 10, 0, 10);
        listView.setLayoutParams(p);
    }

    /**
     * Handles the row dialog built in onItemClick; which is the index of the tapped option, and
     * option 0 is delete in every menu.
     */
    private class ItemOperationListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) { // delete
                final TransferManager manager = TransferManager.getInstance();
                // Status 2 cancels the transfer in TransferManager by id, status 3 stops the head
                // task of its queue, and any other status only deletes the record.
                switch (selectedItem.status) {
                case 2:
                    if (selectedItem.transferType == 0) {
                        manager.cancelDownload(String.valueOf(selectedItem.id));
                    } else {
                        manager.cancelUpload(String.valueOf(selectedItem.id));
                    }

                    break;
                case 3:
                    if (selectedItem.transferType == 0) {
                        final DropboxDownloadTask firstDownload = manager.getFirstDownload();
                        if (firstDownload != null) {
                            firstDownload.abortDownload();
                        }
                    } else {
                        final DropboxUploadTask firstUpload = manager.getFirstUpload();
                        if (firstUpload != null) {
                            firstUpload.cancelUpload();
                        }
                    }
                    break;
                }

                // The DB row is deleted in every status case, after any cancel or abort above.
                DocDao.deleteDoc(selectedItem.id, DownloadUploadInfoActivity.this);
                // Removal uses equals on the record; selectedItem is normally the same object
                // taken from presentItems in onItemClick.
                presentItems.remove(selectedItem);
                refreshViews();
            } else if (which == 1) { // 如果是上传或者下载到本地
                Logger.info(TAG, "down again doclog_item_operation current result=" + selectedItem.status);
                final TransferManager manager = TransferManager.getInstance();
                switch (selectedItem.status) {
                case 0:
                    DropboxDownloadTask downloadTask = null;
                    if (selectedItem.transferType == 0) {
                        // 重新下载至相同文件地址
                        downloadTask = new DropboxDownloadTask(DownloadHelper.getDropboxApi(DownloadUploadInfoActivity.this), selectedItem.localPath,
                                selectedItem.fileName, selectedItem.id, selectedItem.totalSize, selectedItem.remotePath, DownloadUploadInfoActivity.this);
                        // Stored mode "1" maps to task mode 3, "2" to 2 and any other text to 0; a
                        // null mode leaves the task's own default.
                        final String mode = selectedItem.mode;
                        if (mode != null) {
                            if (mode.equals("1")) {
                                downloadTask.setMode(3);
                            } else if (mode.equals("2")) {
                                downloadTask.setMode(2);
                            } else {
                                downloadTask.setMode(0);
                            }
                        }

                        manager.enqueueDownload(downloadTask);
                    } else {
                        SyveViaData item = new SyveViaData();
                        // 重新上传至相同文件地址下
                        if (selectedItem.localPath.contains("/images/hidden/")
                                || selectedItem.localPath.contains("/video/hidden/")) {
                            item.filePath = selectedItem.localPath;
                            item.name = selectedItem.name;
                            item.size = selectedItem.totalSize;
                            item.id = selectedItem.id;
                            if (selectedItem.localPath.contains("/images/hidden/")) {
                                // For example "/sd/images/hidden/a.jpg" gets decryptedPath
                                // "/sd/images/a.jpg".
                                final String newPath = item.filePath.replace("/images/hidden/", "/images/");
                                item.decryptedPath = newPath;
                            }
                            if (selectedItem.localPath.contains("/video/hidden/")) {
                                final String newPath = item.filePath.replace("/video/hidden/", "/video/");
                                item.decryptedPath = newPath;
                            }
                            item.aesKey = "-1";
                        } else {
                            // The manifest path is cut at the first '.' in the file name:
                            // "/sd/doc/report.v2.pdf" becomes "/sd/doc/report.manifest". The file
                            // name must contain a '.', or substring receives -1 and throws.
                            String manifestPath = selectedItem.localPath.substring(0, selectedItem.localPath.indexOf(".", selectedItem.localPath.lastIndexOf("/"))) + ".manifest";
                            item = SyveViaUtils.readDocument(new File(manifestPath));
                        }

                        // The already-transferred size becomes the resume offset, cast to int,
                        // with negative values clamped to 0.
                        int offset = (int) selectedItem.transferredSize;
                        if (offset < 0) {
                            offset = 0;
                        }
                        final DropboxUploadTask uploadTask = new DropboxUploadTask(DownloadHelper.getDropboxApi(DownloadUploadInfoActivity.this),
                                selectedItem.remotePath, item, selectedItem.fileName, offset, selectedItem.id, DownloadUploadInfoActivity.this);
                        manager.enqueueUpload(uploadTask);
                    }
                    // The record and every current row with the same id move to status 2, which
                    // the next dialog for that row shows as delete/cancel only.
                    selectedItem.status = 2;
                    for (int i = 0; i < presentItems.size(); i++) {
                        if (selectedItem.id == presentItems.get(i).id) {
                            presentItems.get(i).status = 2;
                        }
                    }
                    refreshViews();
                    break;
                // Stop aborts whichever task heads the matching queue, not a task looked up by
                // this record's id, and then marks the rows status 0 so they offer the again
                // option.
                case 3:
                    if (selectedItem.transferType == 0) {
                        final DropboxDownloadTask firstDownload = manager.getFirstDownload();
                        if (firstDownload != null) {
                            Logger.info(TAG, "doclog_item_operation abortDownload");
                            firstDownload.abortDownload();
                        }
                    } else { // upload
                        final DropboxUploadTask firstUpload = manager.getFirstUpload();
                        if (firstUpload != null) {
                            Logger.info(TAG, "doclog_item_operation abortUpload");
                            firstUpload.cancelUpload();
                        }
                    }
                    selectedItem.status = 0;
                    for (int i = 0; i < presentItems.size(); i++) {
                        if (selectedItem.id == presentItems.get(i).id) {
                            presentItems.get(i).status = 0;
                        }
                    }
                    refreshViews();
                    break;
                }
            }
        }
    }

    /**
     * Handles the clear-records dialog: option 0 deletes the record rows of the current tab's type
     * for this user; option 1 does nothing.
     */
    private class ClearLogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) { // Clear
                if (isDownload) {
                    DocDao.clearDocs(0, DownloadUploadInfoActivity.this, AppState.getInstance().getUserId());
                } else {
                    DocDao.clearDocs(1, DownloadUploadInfoActivity.this, AppState.getInstance().getUserId());
                }
                // The in-memory record list is emptied to match the DB without querying again.
                logItems.clear();
                refreshViews();
            }
        }
    }

    /**
     * Called by the head download task; each current row with the finished id is updated in one of
     * two ways depending on netType.
     */
    @Override
    public void onDownloadFinished(int id, int netType) {
        Logger.info(TAG, "Id=" + id + " is over!");
        for (int i = 0; i < presentItems.size(); i++) {
            final int presentId = presentItems.get(i).id;
            if (id == presentId) {
            	// Any netType other than 2 reloads the finished record from DocDao, replaces the
            	// row and makes it selectedItem before a full refresh.
            	if (netType != 2) {
            		selectedItem = DocDao.loadDoc(id, DownloadUploadInfoActivity.this);
            		presentItems.set(i, selectedItem);
            		refreshViews();
				} else {
					// With netType 2 the row is shown as fully transferred with status 3, and the
					// ProgressHandler receives the row's index 800 ms later.
					presentItems.get(i).transferredSize = presentItems.get(i).totalSize;
					presentItems.get(i).status = 3;
					presentAdapter.updateItems(presentItems);
					Message message = mHandler.obtainMessage(3);
					message.arg1 = i; // 标记
					mHandler.sendMessageDelayed(message, 800);
				}
            }
        }
    }

	/**
	 * Static accessors expose this activity's lists, flags, views and handler to code that holds a
	 * reference to it.
	 */
	public static ArrayList<DocRecord> getPresentItems(DownloadUploadInfoActivity activity) {
		return activity.presentItems;
	}

	public static ArrayList<DocRecord> getLogItems(DownloadUploadInfoActivity activity) {
		return activity.logItems;
	}

	public static boolean isDownload(DownloadUploadInfoActivity activity) {
		return activity.isDownload;
	}

	public static DocRecord getSelectedItem(DownloadUploadInfoActivity activity) {
		return activity.selectedItem;
	}

	public static void refreshLists(DownloadUploadInfoActivity activity) {
		activity.refreshViews();
	}

	public static int getFolderIndex(DownloadUploadInfoActivity activity) {
		return activity.folderIndex;
	}

	/**
	 * Post-increment: returns the current index and then advances it, so at 0 it returns 0 and
	 * leaves folderIndex at 1.
	 */
	public static int nextFolderIndex(DownloadUploadInfoActivity activity) {
		return activity.folderIndex++;
	}

	public static int getDropboxType(DownloadUploadInfoActivity activity) {
		return activity.dropboxType;
	}

	public static int getFolderCount(DownloadUploadInfoActivity activity) {
		return activity.folderCount;
	}

	public static ScrollView getScrollView(DownloadUploadInfoActivity activity) {
		return activity.midScrollView;
	}

	public static Handler getHandler(DownloadUploadInfoActivity activity) {
		return activity.mHandler;
	}

	/**
	 * Passes type through, so a value other than 0 rebuilds the download lists without starting
	 * folder tasks.
	 */
	public static void switchToDownloadTab(DownloadUploadInfoActivity activity, int type) {
		activity.showDownloadTab(type);
	}

	@Override
	public void onClick(View v) {
		// Presses arriving too soon after the previous one are dropped before any button is
		// handled.
		if (ClickGuard.isFastClick()) { // 防止快速点击
			return;
		}

		switch (v.getId()) {
		case R.id.load_info_upload_btn:
			// A tab button only reloads when the other tab is showing, so pressing the active tab
			// neither queries nor refreshes.
			if (isDownload) {
				showUploadTab();
			}
			break;
		case R.id.load_info_download_btn:
			if (!isDownload) {
				showDownloadTab(0);
			}
			break;
		case R.id.load_info_back_btn:
			this.finish();
			break;
		case R.id.load_info_log_delbtn:
			// The clear dialog is built once and reused; later presses toggle its visibility
			// instead of building a new one.
			if (logDeleteDialog != null) {
				logDeleteDialog.toggleVisibility();
			} else {
				final String items[] = {
						getString(R.string.contacts_context_menu_delete), getString(R.string.cancel)
				};
				logDeleteDialog = new ListDialog(this, new ClearLogListener());
				logDeleteDialog.setItems(items);
				logDeleteDialog.show();
			}
			break;
		default:
			// ignore
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows of the current list open the dialog; the record list is not checked here.
		if (parent.getId() == R.id.load_info_present_listView) {
			selectedItem = presentItems.get(position);

			final String items[] = {
					getString(R.string.contacts_context_menu_delete),
					getString(R.string.chat_talk_stop),
					getString(R.string.cancel)
			};

			final String completeItems[] = {
					getString(R.string.contacts_context_menu_delete),
					getString(R.string.cancel)
			};

			final String downItems[] = {
					getString(R.string.contacts_context_menu_delete),
					getString(R.string.syvevia_download_again),
					getString(R.string.cancel)
			};

			final String upItems[] = {
					getString(R.string.contacts_context_menu_delete),
					getString(R.string.syvevia_upload_again),
					getString(R.string.cancel)
			};

			// A new dialog is built for every tap and replaces the previous reference.
			itemDialog = new ListDialog(this, new ItemOperationListener());

			// Status 2 gives delete/cancel, status 0 gives delete/again/cancel with the tab's
			// again text, and any other status gives delete/stop/cancel.
			final int downloadId = selectedItem.status;
			if (downloadId == 2) {
				itemDialog.setItems(completeItems);
			} else if (downloadId == 0) {
				if (isDownload) {
					itemDialog.setItems(downItems);
				} else {
					itemDialog.setItems(upItems);
				}
			} else {
				itemDialog.setItems(items);
			}

			itemDialog.show();
		}
	}
}
