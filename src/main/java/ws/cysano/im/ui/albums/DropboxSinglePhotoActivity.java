/*
 * Shows one photo fetched from Dropbox and can copy it, encrypted, into the local photo album.
 * onCreate reads a SyveViaData record and a Dropbox path from the intent, then queues a download
 * of that record into a temp file named by the current time, with this activity as the progress
 * callback. Progress and finished steps are passed on as numbered messages to myHandler. The
 * download button turns the downloaded temp file into two encrypted thumbnails plus an encrypted
 * album file, and inserts an album row. onDestroy cancels the queued download using the same task
 * id it was queued with; the static accessors return fields of a given instance to code outside
 * this class.
 */
package ws.cysano.im.ui.albums;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.AlbumManager;
import app.album.ui.DropboxHandler;
import app.album.ui.DropboxSinglePhotoClickListener;
import app.ui.dialog2.CustomDialog;
import app.dropbox.transfer.DownloadHelper;
import app.dropbox.transfer.DropboxDownloadTask;
import app.dropbox.transfer.TransferManager;
import app.syvevia.ui.SyveViaUtils;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Listens for clicks on its three buttons, and is the ProgressCallback handed to the download
 * task, so the task reports back through update.
 */
public class DropboxSinglePhotoActivity extends BaseActivity implements View.OnClickListener, DownloadHelper.ProgressCallback {

    public ImageView photoImageView;
    public Button backBtn;
    public Button downBtn;
    public TextView nameView;
    public RelativeLayout topRelativeLayout;
    public Button deleteBtn;
    /**
     * Short side of the display in pixels, whatever the orientation; set by initScreenSize and
     * used to size thumbnails.
     */
    public int showWidth;
    /**
     * Long side of the display in pixels, set together with showWidth.
     */
    public int showHeight;
    public LoadingDialog progressDialog;
    public String dropboxPath;
    public SyveViaData docData;
    public DropboxAPI<AndroidAuthSession> mApi;
    /**
     * Built when the instance is created with this activity, so it exists before onCreate posts
     * message 1 to it.
     */
    public Handler myHandler = new DropboxHandler(this);
    /**
     * Local file the download writes to; the download button later reads it as the source to
     * encrypt.
     */
    public String filePath;
    /**
     * Id given to the download task and, as a string, to cancelDownload; set to 1 in onCreate.
     */
    public int taskId;

    public static LoadingDialog getProgressDialog(DropboxSinglePhotoActivity activity) {
        return activity.progressDialog;
    }

    public static String getFilePath(DropboxSinglePhotoActivity activity) {
        return activity.filePath;
    }

    public static ImageView getPhotoImageView(DropboxSinglePhotoActivity activity) {
        return activity.photoImageView;
    }

    public static SyveViaData getDocData(DropboxSinglePhotoActivity activity) {
        return activity.docData;
    }

    public static Handler getHandler(DropboxSinglePhotoActivity activity) {
        return activity.myHandler;
    }

    public static DropboxAPI getApi(DropboxSinglePhotoActivity activity) {
        return activity.mApi;
    }

    public static String getDropboxPath(DropboxSinglePhotoActivity activity) {
        return activity.dropboxPath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dropbox_single_photo);
        initViews();
        progressDialog = new LoadingDialog(this);
        // Posted only after progressDialog exists, so getProgressDialog returns a dialog rather
        // than null once the handler runs.
        myHandler.sendEmptyMessage(1);
        // Fetched before the task is built, because the task takes mApi as its client.
        mApi = DownloadHelper.getDropboxApi(this);
        Intent i = getIntent();
        // Either extra may be missing; docData then stays null, and no download is queued.
        if (null != i) {
            docData = i.getParcelableExtra("data");
            dropboxPath = i.getStringExtra("mCurDropboxPath");
        }

        // Runs before any click can happen, so showWidth is set before the download button sizes
        // thumbnails from it.
        initScreenSize();
        // An empty title is shown when there is no record.
        String name = "";
        if (null != docData) {
            name = docData.name;
        }
        nameView.setText(name);

        TransferManager manager = TransferManager.getInstance();
        // The file name is just the millisecond clock, e.g. a clock value of 12345 gives TEMP_PATH
        // + "12345".
        String tempFileName = String.valueOf(System.currentTimeMillis());
        filePath = AppPaths.TEMP_PATH + tempFileName;

        taskId = 1;
        if (null != docData) {
            // The task gets the remote path, revision and size from the record, the local target
            // filePath, and this activity for progress callbacks.
            DropboxDownloadTask task = new DropboxDownloadTask(mApi, docData.filePath, docData.rev, taskId, docData.size, filePath, this);
            // Mode 1 is set before enqueueing so the manager sees the task fully set up.
            task.setMode(1);
            manager.enqueueDownload(task);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped only when it is showing; otherwise the field keeps
        // its value.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        String tempTaskId = "";
        try {
            tempTaskId = String.valueOf(taskId);
        } catch (Exception e) {
        }

        // Cancels by the string form of taskId, e.g. "1", which matches the id the task was queued
        // with in onCreate.
        TransferManager manager = TransferManager.getInstance();
        manager.cancelDownload(tempTaskId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the short side as showWidth and the long side as showHeight, e.g. a 1920x1080
     * landscape display gives aw 1920 > ah 1080, so showWidth 1080 and showHeight 1920, the same
     * as in portrait.
     */
    public final void initScreenSize() {
        WindowManager manager = getWindowManager();
        Display disp = manager.getDefaultDisplay();
        int aw = disp.getWidth();
        int ah = disp.getHeight();

        if (aw > ah) {
            showWidth = disp.getHeight();
            showHeight = disp.getWidth();
        } else {
            showWidth = disp.getWidth();
            showHeight = disp.getHeight();
        }
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout.
     */
    public final void initViews() {
        backBtn = (Button) findViewById(R.id.select_sendphoto_back_btn);
        backBtn.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.chatsinglephoto_name_textview);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.select_sendphoto_top_relativelayout);
        deleteBtn = (Button) findViewById(R.id.chatsinglephoto_single_delete_btn);
        deleteBtn.setOnClickListener(this);
        downBtn = (Button) findViewById(R.id.singlephoto_down_btn);
        downBtn.setOnClickListener(this);
        photoImageView = (ImageView) findViewById(R.id.select_sendphoto_select_imageview);
    }

    /**
     * Ignores progress and total, and posts message 2 on each call.
     */
    @Override
    public void update(final int progress, int total) {
        this.myHandler.sendEmptyMessage(2);
    }

    @Override
    public void onTransferProgress(int progress, int total) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.select_sendphoto_back_btn:
            finish();
            break;
        case R.id.chatsinglephoto_single_delete_btn:
            // Only asks for confirmation here; what the OK button does is up to
            // DropboxSinglePhotoClickListener, which is given this activity.
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.syvevia_single_deletefile_title);
            dialog.showMessageResource(R.string.syvevia_delete_file);
            dialog.setPositiveButton(R.string.ok, new DropboxSinglePhotoClickListener(this));
            dialog.show();
            break;
        case R.id.singlephoto_down_btn:
            // Nothing happens unless there is a record and the temp file already exists, so a
            // click before the download has written the file is ignored.
            if (null != docData) {
                LocalCrypto localCrypto = new LocalCrypto();
                String sourceFile = filePath;
                File imageFile = new File(sourceFile);
                if (imageFile.exists()) {
                    // One timestamp names the album file and both thumbnails, so they share a
                    // stem: ALBUM_PATH+t+".dat", THUMBNAIL_PATH+t+".dat" and
                    // THUMBNAIL_PATH+t+"_2.dat".
                    String tempFileName = String.valueOf(System.currentTimeMillis());
                    String albumFile = AppPaths.ALBUM_PATH + tempFileName + ".dat";
                    // Target size is a quarter of the short side less 5, e.g. showWidth 1080 gives
                    // 1080/4 - 5 = 265.
                    Bitmap thumbBitmap = BitmapUtils2.decodeThumbnail(sourceFile, showWidth / 4 - 5);
                    if (null == thumbBitmap) {
                        Logger.error("DropboxSinglePhotoActivity", "get thumbnail bmp fail " + sourceFile);
                    }
                    Bitmap smallThumbBitmap = BitmapUtils2.decodeSampledFile(sourceFile, showWidth / 4 - 5);
                    if (null == smallThumbBitmap) {
                        Logger.error("DropboxSinglePhotoActivity", "get thumbnail bmp2 fail " + sourceFile);
                    }
                    // The import stops only when both decodes fail; a single failure is just
                    // logged above.
                    if (null == thumbBitmap && null == smallThumbBitmap) {
                        Logger.debug("DropboxSinglePhotoActivity", "get thumb photo fail!" + sourceFile);
                        return;
                    }
                    byte[] thumbBytes = BitmapUtils.bitmapToJpegBytes(thumbBitmap);
                    byte[] smallThumbBytes = BitmapUtils.bitmapToJpegBytes(smallThumbBitmap);

                    String thumbPath = AppPaths.THUMBNAIL_PATH + tempFileName + ".dat";
                    String smallThumbPath = AppPaths.THUMBNAIL_PATH + tempFileName + "_2.dat";
                    // A failed thumbnail encryption is only logged; the full file is still
                    // encrypted below.
                    boolean result = localCrypto.encryptThumbWithId(thumbBytes, thumbPath, AppState.getInstance().getUserId());
                    if (!result) {
                        Logger.error("DropboxSinglePhotoActivity", "encryptThumb thumbnail fail " + sourceFile);
                    }

                    result = localCrypto.encryptThumbWithId(smallThumbBytes, smallThumbPath, AppState.getInstance().getUserId());
                    if (!result) {
                        Logger.error("DropboxSinglePhotoActivity", "encryptThumb thumbnail2 fail " + sourceFile);
                    }
                    // Both bitmaps are recycled only after their JPEG bytes have been taken.
                    BitmapUtils2.recycleBitmap(thumbBitmap);
                    BitmapUtils2.recycleBitmap(smallThumbBitmap);

                    // The album row is written only if the full file was encrypted.
                    result = localCrypto.encryptFileWithId(sourceFile, albumFile, AppState.getInstance().getUserId());
                    if (result) {
                        AlbumData album = new AlbumData();
                        // Looks up the album id for the current user id with type 1, matching
                        // albumType set below.
                        album.albumId = AlbumManager.getAlbumId(String.valueOf(AppState.getInstance().getUserId()), 1, this);
                        album.imageUrl = albumFile;
                        album.sendOtherFlag = 0;
                        album.albumType = 1;
                        album.deleteTimeFlag = 0;
                        album.authorityId = AppState.getInstance().getUserId();
                        AlbumDataTableOperation.insertAlbumData(album, this);

                        // Message 4 is posted only after the row has been inserted.
                        myHandler.sendEmptyMessage(4);

                        // Records the remote path, revision and size next to the local temp path.
                        SyveViaUtils.addRecord(docData.filePath, filePath, true, docData.size, docData.rev, "1");
                    } else {
                        Logger.error("DropboxSinglePhotoActivity", "encrypt photo fail!" + sourceFile);
                        // When the full file could not be encrypted, both thumbnail files are
                        // removed so no thumbnail is left without an album file.
                        FileUtils.deleteFile(new File(thumbPath));
                        FileUtils.deleteFile(new File(smallThumbPath));
                    }
                }

            }
            break;
        }

    }
}
