/*
 * Lets the user pick a device folder of MP4 or 3GPP videos, either to browse it in an import grid
 * or, when the caller passes makeVisible 1, to move a given list of videos into it. onStart reads
 * the caller's extras and builds the folder list from MediaStore. A click either starts
 * ImportVideosGridActivity, whose successful result is passed back before this screen closes, or
 * calls moveVideosToAlbum. A move shows a progress dialog and runs VideoMoveThread, which reports
 * through the LocalCrypto callbacks here; those post numbered messages to VideosHandler. The
 * handler, listeners and thread reach this activity's state through the static accessors, and the
 * moving flag serves as both the busy marker and, through isCancelled, the cancel signal.
 */
package ws.cysano.im.ui.albums;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import app.album.ui.VideoCancelListener;
import app.album.ui.VideoConfirmListener;
import app.album.ui.VideoMoveDialogListener;
import app.album.ui.VideoMoveThread;
import app.album.ui.VideoPickCallback;
import app.album.ui.VideosHandler;
import app.core.album.AlbumFolder;
import app.core.callback.LocalCrypto;
import app.image.loader.ImageLoader;
import app.model.net.AppPaths;
import app.telvivex.db.SettingPrefs;
import app.ui.adapters.PhotoListAdapter;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.ScanSdFilesReceiver;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class VideosActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        LocalCrypto.FileCryptoCallback {

    /**
     * Request code for ImportVideosGridActivity; onActivityResult acts only on results carrying
     * this value.
     */
    public int requestCode = 0x01;
    public ListView listView;
    public PhotoListAdapter adapter;
    public ArrayList<AlbumFolder> albums;
    public int screenWidth;

    public Button completeButton;

    public String albumId;

    /**
     * 1 puts the screen in move mode: clicks move albumDatas instead of opening the import grid,
     * and with the SDCardWrite setting on only folders under AppPaths.ROOT_PATH are listed. Read
     * from the extras in onStart, default 0.
     */
    public int makeVisible;
    /**
     * Videos to be moved, taken from the "datas" extra; its size sets totalCount and its videoUrl
     * values size the progress bar.
     */
    public ArrayList<AlbumData> albumDatas;
    public ScanSdFilesReceiver sdFilesReceiver = null;
    public String hiddenName;
    public String chatId;
    /**
     * Set by moveVideosToAlbum and cleared by a successful onFinish or through setMoving;
     * isCancelled reports its inverse, and onStart checks it so a restart during a move does not
     * start a second one.
     */
    public boolean moving = false;
    /**
     * Incremented on every onFinish call, whatever the result; exposed with totalCount through the
     * accessors.
     */
    public int finishedCount = 0;
    public ProgressBar progressBar;
    /**
     * Progress bar maximum, recomputed for each move; progress counts onProgress calls toward it.
     */
    public int maxProgress = 100;
    public int progress = 0;
    public int totalCount = 0;
    /**
     * From the "isReceive" extra, default 0; only read back through getReceiveFlag.
     */
    public int receiveFlag;
    public int screenHeight;
    /**
     * albumDataList and paths are only handed out through the static accessors.
     */
    public ArrayList<AlbumData> albumDataList = new ArrayList<AlbumData>();
    public ArrayList<String> paths = new ArrayList<String>();
    /**
     * Set once in onDestroy and never cleared.
     */
    public boolean destroyed = false;
    public CustomDialog dialog;

    /**
     * Target of the messages posted by onProgress (5) and onFinish (2, 4 or 6).
     */
    public Handler handler = new VideosHandler(this);

    // Accessors used by the handler, listeners and worker thread of this screen
    public static int getFinishedCount(VideosActivity activity) {
        return activity.finishedCount;
    }

    public static int getTotalCount(VideosActivity activity) {
        return activity.totalCount;
    }

    /**
     * The setters return the value they store, so a caller can assign and use it in one
     * expression.
     */
    public static int setTotalCount(VideosActivity activity, int totalCount) {
        activity.totalCount = totalCount;
        return totalCount;
    }

    public static boolean isMoving(VideosActivity activity) {
        return activity.moving;
    }

    /**
     * Returns the list as a raw ArrayList; callers cast its elements themselves.
     */
    public static ArrayList getAlbumDataList(VideosActivity activity) {
        return activity.albumDataList;
    }

    public static ArrayList getPaths(VideosActivity activity) {
        return activity.paths;
    }

    public static void callShowMoveFailDialog(VideosActivity activity) {
        activity.showMoveFailDialog();
    }

    public static ArrayList<AlbumData> getAlbumDatas(VideosActivity activity) {
        return activity.albumDatas;
    }

    public static int getReceiveFlag(VideosActivity activity) {
        return activity.receiveFlag;
    }

    public static int setFinishedCount(VideosActivity activity, int finishedCount) {
        activity.finishedCount = finishedCount;
        return finishedCount;
    }

    public static void callClickItem(VideosActivity activity, int position) {
        activity.clickItem(position);
    }

    public static CustomDialog getDialog(VideosActivity activity) {
        return activity.dialog;
    }

    public static CustomDialog setDialog(VideosActivity activity, CustomDialog dialog) {
        activity.dialog = dialog;
        return dialog;
    }

    public static boolean setMoving(VideosActivity activity, boolean moving) {
        activity.moving = moving;
        return moving;
    }

    public static void callMoveVideosToAlbum(VideosActivity activity, String movePath, String moveAlbumName) {
        activity.moveVideosToAlbum(movePath, moveAlbumName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's data is passed up only on success, and this screen then closes.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            // With no data, no result is set here and the screen still closes.
            if (data != null) {
                setResult(RESULT_OK, data);
            }
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_complete_btn) {
            // The same result the back key reports.
            setResult(RESULT_CANCELED, new Intent());
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videos);

        listView = (ListView) findViewById(R.id.video_listview);
        listView.setOnItemClickListener(this);
        completeButton = (Button) findViewById(R.id.video_complete_btn);
        completeButton.setOnClickListener(this);

        // screenWidth is passed to PhotoListAdapter when the list is built.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Dismissing a dialog still showing when the activity is destroyed avoids a leaked window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clears the ImageLoader cache for this context once the list is gone.
        ImageLoader.getInstance(this).clearCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // ClickGuard drops taps that follow the previous one too quickly, so one folder is not
        // opened or moved twice.
        if (ClickGuard.isFastClick()) {
            return;
        }

        clickItem(position);
    }

    /**
     * 监听回退键的按下事件
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back and the complete button both return RESULT_CANCELED with an empty Intent; other
        // keys return false, so they are reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Extras are read again on each onStart, and the folder list below is rebuilt from
        // MediaStore each time the screen becomes visible.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            albumId = bundle.getString("albumId");
            makeVisible = bundle.getInt("makeVisible", 0);
            albumDatas = bundle.getParcelableArrayList("datas");
            hiddenName = bundle.getString("hiddenName");

            // 获取从聊天信息界面来的聊天ID
            chatId = intent.getStringExtra("chat");

            // 盘点来源的接收按钮
            receiveFlag = bundle.getInt("isReceive", 0);
        }

        // First pass: the parent directory of each matching video, one entry per video, so
        // directories repeat until the HashSet below removes duplicates.
        ArrayList<String> datas = new ArrayList<String>();
        ContentResolver mContentResolver = getContentResolver();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.MIME_TYPE},
                    MediaStore.Video.Media.MIME_TYPE + " IN ('video/mp4', 'video/3gpp')",
                    null,
                    null);
        } catch (Exception e) {
            // A failing query, such as one without storage permission, is logged and leaves cursor
            // null, which skips the scan.
            Logger.info("VideosActivity", "permission err:" + e.getLocalizedMessage());
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {

                String filePath = cursor.getString(0);

                // Rows with no path are skipped so lastIndexOf below always has a string to work
                // on.
                if (filePath == null || "".equals(filePath)) {
                    continue;
                }

                // In move mode with the SDCardWrite setting on, only folders under
                // AppPaths.ROOT_PATH are offered; otherwise every folder is. For
                // /x/DCIM/Camera/a.mp4 the entry is /x/DCIM/Camera.
                if (makeVisible == 1 && SettingPrefs.getBoolean2("SDCardWrite", this)) {
                    if (filePath.startsWith(AppPaths.ROOT_PATH)) {
                        datas.add(filePath.substring(0, filePath.lastIndexOf("/")));
                    }
                } else {
                    datas.add(filePath.substring(0, filePath.lastIndexOf("/")));
                }
            }
            cursor.close();
        }

        if (datas.size() > 0) {
            albums = new ArrayList<AlbumFolder>();
            HashSet<String> filePaths = new HashSet<String>(datas);

            for (String filePath : filePaths) {
                // The last path segment is both the shown folder name and the bucket name the
                // second query matches, e.g. Camera for /x/DCIM/Camera.
                String[] fileArr = filePath.split("/");
                String pathName = fileArr[fileArr.length - 1];
                try {
                    // Second pass per folder: rows whose path starts with the folder and whose
                    // bucket name equals its last segment, limited to the same two MIME types.
                    cursor = getContentResolver()
                            .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    null,
                                    MediaStore.Video.Media.DATA + " LIKE ? AND "
                                            + MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                                            + " =  ? AND "
                                            + MediaStore.Video.Media.MIME_TYPE + " IN ('video/mp4', 'video/3gpp')",
                                    new String[]{filePath + "%",
                                            pathName},
                                    null);

                    if (cursor != null) {
                        int count = cursor.getCount();
                        cursor.moveToFirst();
                        int id = 0;
                        String actualPath = null;
                        String docketId = null;
                        // Finds the first row whose file still exists on disk; it becomes the
                        // cover (id and actualPath). Each missing file before it lowers count by
                        // one, and rows after it are not checked. With 5 rows where the first two
                        // files are gone, count ends at 3 and the cover is the third row; if none
                        // exist, count reaches 0.
                        while (!cursor.isAfterLast()) {
                            id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.Video.Media._ID));
                            actualPath = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Video.Media.DATA));
                            docketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));

                            if (actualPath != null && new File(actualPath).exists()) {
                                break;
                            }
                            count--;
                            cursor.moveToNext();
                        }

                        cursor.close();

                        // Folders whose files were all missing are left out of the list.
                        if (count > 0) {
                            AlbumFolder albumFolder = new AlbumFolder(id,
                                    actualPath, count, pathName, filePath, docketId);
                            albums.add(albumFolder);
                        }

                    }
                } catch (Exception e) {
                    Logger.info("VideosActivity", "permission err:" + e.getLocalizedMessage());
                }
            }

            adapter = new PhotoListAdapter(VideosActivity.this, albums,
                    screenWidth, true);
            listView.setAdapter(adapter);
            // The adapter also receives the list's scroll events.
            listView.setOnScrollListener(adapter);
        } else if (datas.size() == 0) { // 没有视频，则显示默认的DCIM目录
            // In move mode with no videos found, the move goes straight to ROOT_PATH/DCIM without
            // showing a list; the moving check keeps a repeated onStart from starting it again.
            if (makeVisible == 1) {
                if (!moving) {
                    moveVideosToAlbum(AppPaths.ROOT_PATH + "/DCIM", "DCIM");
                }
            } else {
                albums = new ArrayList<AlbumFolder>();
                // Placeholder folder with count 0 and path "Camera"; clickItem ignores clicks on
                // exactly this combination.
                AlbumFolder album = new AlbumFolder(0, null, 0, "Camera", "Camera", null);
                albums.add(album);
                adapter = new PhotoListAdapter(VideosActivity.this, albums,
                        screenWidth, true);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onStop() {
        // Unregistered only when a receiver was assigned, since unregistering one never registered
        // throws.
        if (sdFilesReceiver != null) {
            unregisterReceiver(sdFilesReceiver);
        }
        super.onStop();
    }

    public final void clickItem(int position) {
        // If requestPermission returns false the click ends here; VideoPickCallback is given this
        // activity and the position.
        if (!requestPermission("VideoActivityClickItem", "storage", true, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new VideoPickCallback(this, position))) {
            return;
        }

        if (makeVisible != 1) {
            AlbumFolder albumFolder = albums.get(position);
            if (albumFolder.count == 0 && albumFolder.path.equalsIgnoreCase("Camera")) {
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Extras for the grid: album id, folder path, bucket id and hiddenName, plus the chat
            // id when one is present.
            bundle.putString("albumId", albumId);
            bundle.putString("data", albums.get(position).path);
            bundle.putString("ducketId", albums.get(position).bucketId);
            bundle.putString("hiddenName", hiddenName);
            intent.putExtras(bundle);
            intent.setClass(VideosActivity.this, ImportVideosGridActivity.class);

            // 从聊天信息界面来，传过聊天ID
            if (chatId != null && !chatId.equals("")) {
                intent.putExtra("chat", chatId);
            }
            startActivityForResult(intent, requestCode);
        } else {
            // In move mode the clicked folder's path and name become the destination for
            // albumDatas.
            moveVideosToAlbum(albums.get(position).path,
                    albums.get(position).name);
        }
    }

    /**
     * Starts moving every video in albumDatas into movePath: sets moving first, shows a progress
     * dialog that a touch outside cannot close, then starts VideoMoveThread, which reports back
     * through the callbacks below.
     */
    public final void moveVideosToAlbum(String movePath, String moveAlbumName) {
        moving = true;
        String moveVideosToAlbumMsg = getString(R.string.moving_videos_to_album, moveAlbumName);
        dialog = new CustomDialog(this, true);
        dialog.setTitle(R.string.select_album_dialog_move_videos);
        dialog.showMessage(moveVideosToAlbumMsg);
        progressBar = dialog.showProgressBar();
        dialog.setCanceledOnTouchOutside(false);

        ArrayList<String> pathList = new ArrayList<String>();
        for (AlbumData albumData : albumDatas) {
            pathList.add(albumData.videoUrl);
        }

        // The bar's maximum is FileUtils.countBlocks over all video paths with 65536, and each
        // onProgress call advances the bar by one, so both are counted in the same unit.
        maxProgress = FileUtils.countBlocks(pathList, 65536);
        // totalCount counts videos, not blocks, and sits beside finishedCount, which onFinish
        // advances per call.
        totalCount = albumDatas.size();
        // Reset so a second move starts its bar from zero.
        progress = 0;
        progressBar.setMax(maxProgress);
        // The single button is labelled cancel; VideoConfirmListener is given the destination
        // path.
        dialog.showSingleButton(R.string.cancel, new VideoConfirmListener(this, movePath));
        dialog.show();

        // Started last, once dialog, progressBar and counters are set, since its callbacks use
        // them.
        new VideoMoveThread(this, movePath).start();
    }

    @Override
    public boolean isCancelled() {
        // Clearing moving makes this return true, through which LocalCrypto can see a cancel.
        return !moving;
    }

    // 视频迁移的进度回调
    @Override
    public void onProgress(int unitProgress, int max) {
        // Only the count of calls matters; unitProgress and max are not used. The running count
        // goes to the handler as arg1 of message 5 rather than to progressBar directly, so the bar
        // is updated from the handler.
        progress++;
        int curProgress = progress;
        Message progressMsg = handler.obtainMessage(5);
        progressMsg.arg1 = curProgress;
        progressMsg.sendToTarget();
    }

    // 视频迁移结果回调
    @Override
    public void onFinish(int rs) {
        // Counted for every result code, including codes other than 0 and 1, which send no
        // message.
        finishedCount++;
        // 1 is success: message 6 when SDCardWrite is set, 4 otherwise, and moving is cleared. 0
        // sends message 2 and leaves moving set.
        if (rs == 1) {
            Message m = handler.obtainMessage();
            boolean sdcardWrite = SettingPrefs.getBoolean2("SDCardWrite", this);
            if (sdcardWrite) {
                m.what = 6;
            } else {
                m.what = 4;
            }

            handler.sendMessage(m);

            moving = false;
        } else if (rs == 0) {
            Message msg = handler.obtainMessage(2);
            msg.sendToTarget();
        }
    }

    public final void showMoveFailDialog() {
        // No dialog is shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        String failMsg = getString(R.string.move_sdcard_fail);

        CustomDialog moveFailDialog = new CustomDialog(this);
        moveFailDialog.setTitle(R.string.tip);
        moveFailDialog.showMessage(failMsg);
        // Not cancelable, so the user must press one of the two buttons.
        moveFailDialog.setCancelable(false);
        // The "yes" label sits on the negative button with VideoMoveDialogListener and "no" on the
        // positive button with VideoCancelListener.
        moveFailDialog.setNegativeButton(R.string.yes, new VideoMoveDialogListener(this, moveFailDialog));
        moveFailDialog.setPositiveButton(R.string.no, new VideoCancelListener(this, moveFailDialog));
        moveFailDialog.show();
    }



}
