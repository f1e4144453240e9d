/*
 * Lists the device's image folders and either moves the items passed in by the intent into a
 * tapped folder, or imports a long-pressed folder's photos into the album named by the intent.
 * onCreate reads the intent extras, and onStart starts a PhotoFolderScanner each time the screen
 * becomes visible. A tap with makeVisible equal to 1 starts a PhotoExportThread over albumDatas;
 * any other tap opens ImportPhotosGridActivity for that folder. Long presses, allowed only when
 * isImport is set, show an options dialog. The import path queries MediaStore and runs a
 * PhotoImportThread. The handler, threads and listeners share the activity's fields through the
 * static accessors at the end.
 */
package ws.cysano.im.ui.albums;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import app.telvivex.db.AlbumDataTableOperation;
import app.core.AppState;
import app.core.album.AlbumFolder;
import app.ui.dialog2.CustomDialog;
import app.ui.adapters.PhotoListAdapter;
import app.album.ui.AlbumNameComparator;
import app.album.ui.CancelPhotosClickListener;
import app.album.ui.ConfirmClickListener;
import app.album.ui.ConfirmPhotosClickListener;
import app.album.ui.DcimFolderClickListener;
import app.album.ui.DeleteConfirmListener;
import app.album.ui.DeletePhotosClickListener;
import app.album.ui.PhotoExportThread;
import app.album.ui.PhotoFolderScanner;
import app.album.ui.PhotoImportThread;
import app.album.ui.PhotoMoveHintListener;
import app.album.ui.PhotoOperationListener;
import app.album.ui.PhotosCallback;
import app.album.ui.PhotosHandler;
import app.album.ui.PopupCancelListener;
import app.album.ui.PopupDismissListener;
import app.image.loader.ImageLoader;
import app.core.AlertHelper;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.ClickGuard;
import app.util.LoadingDialog;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.ScanSdFilesReceiver;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * Built with a reference to this activity when the activity object is created, before onCreate
     * runs.
     */
    public Handler handler = new PhotosHandler(this);

    /**
     * Despite its name this is a LoadingDialog; it is created in onCreate, dismissed in onDestroy
     * if still showing, and handed out through getAdapter.
     */
    public LoadingDialog photoAlbumAdapter;

    public ListView photoListView;

    /**
     * Set from outside through setFolders; both click handlers index it by list position and
     * ignore positions at or past its size.
     */
    public ArrayList<AlbumFolder> folders;

    /**
     * Read once in onCreate from the default display; the width is exposed through getScreenWidth.
     */
    public int screenWidth;
    public int screenHeight;
    public String albumId;
    /**
     * Intent extra defaulting to 0; only the value 1 turns a tap into a move into the tapped
     * folder instead of opening it.
     */
    public int makeVisible;
    public Button backButton;

    /**
     * Passed to startActivityForResult; onActivityResult does not check it.
     */
    public int requestCode = 1;
    /**
     * Intent extra defaulting to false; while false, long presses show no menu and return false.
     */
    public boolean isImport = false;
    public String hiddenName;
    public CustomDialog progressDialog;
    /**
     * Replaced with an empty list in onCreate and refilled by loadAlbumPhotos; its size becomes
     * totalCount for an import run.
     */
    public ArrayList<VisibleAlbumData> visibleAlbums = null;
    public ProgressBar progressBar;

    // alertDialog in PhotosActivity that show visible albums
    public AlertDialog alertDialog;
    /**
     * Set by a long press and read later by checkPermissionAndImport, after the user picks an
     * option from the dialog.
     */
    public int selectedIndex = 0;
    /**
     * Unregistered in onStop only when it has been set.
     */
    public ScanSdFilesReceiver scanReceiver = null;

    /**
     * Set true when an import or a move starts; other classes read and reset it through the static
     * accessors.
     */
    public boolean isImporting = false;

    /**
     * Set at the start of onDestroy and readable from other classes through the static
     * isDestroyed(activity).
     */
    public boolean isDestroyed = false;

    public int processedCount = 0;
    public int importedCount = 0;
    /**
     * Starts at 100 but is reset to the list size before each run. showImportResult reports
     * totalCount minus importedCount as failures.
     */
    public int totalCount = 100;

    /**
     * Filled from the "datas" parcelable list extra; its size is the progress maximum for a move.
     */
    public ArrayList<AlbumData> albumDatas;

    /**
     * Not read here; exposed through getAllAlbums.
     */
    public ArrayList<AlbumData> albumDataList = new ArrayList<>();

    /**
     * Not read here; exposed through getAlbumNames.
     */
    public ArrayList<String> filePaths = new ArrayList<>();

    /**
     * Handles the option chosen in the long-press dialog.
     */
    public DialogInterface.OnClickListener itemClickListener = new ConfirmClickListener(
            this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        super.onActivityResult(requestCode, resultCode, arg2);
        // Any successful child result, such as one from ImportPhotosGridActivity, closes this
        // screen too, whatever the request code.
        if (resultCode == RESULT_OK) {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_back_btn:
                // Handled the same way as the hardware back key in onKeyDown: cancelled result
                // with an empty intent, then finish.
                setResult(RESULT_CANCELED, new Intent());
                this.finish();
                break;

            default:
                break;
        }
    }

    public PhotoListAdapter photoImportHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photos);

        photoListView = (ListView) findViewById(R.id.photo_listview);
        photoListView.setOnItemClickListener(this);
        photoListView.setOnItemLongClickListener(this);

        backButton = (Button) findViewById(R.id.photo_back_btn);
        backButton.setOnClickListener(this);

        // get screen size
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // visible albums in selected album
        visibleAlbums = new ArrayList<VisibleAlbumData>();

        this.photoAlbumAdapter = new LoadingDialog(this);

        // gain hidden album Id
        Intent intent = getIntent();
        if (intent != null) {
            // Missing keys fall back to 0 for makeVisible and false for isImport; the string and
            // list fields are left null.
            Bundle bundle = intent.getExtras();
            albumId = bundle.getString("albumId");
            makeVisible = bundle.getInt("makeVisible", 0);
            isImport = bundle.getBoolean("isImport", false);

            albumDatas = bundle
                    .getParcelableArrayList("datas");
            hiddenName = bundle.getString("hiddenName");
        }
    }

    @Override
    public void onDestroy() {
        // Set before anything else so threads checking the flag see it while teardown runs.
        isDestroyed = true;

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (this.photoAlbumAdapter != null && this.photoAlbumAdapter.isShowing()) {
            this.photoAlbumAdapter.dismiss();
        }
        // Clears the image loader's cache for this context when the screen goes away.
        ImageLoader.getInstance(this).clearCache();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Repeated taps that ClickGuard blocks are dropped before any work.
        if (ClickGuard.isBlocked())
            return;
        if (position >= folders.size()) {
            return;
        }

        if (makeVisible == 1) {
            this.moveCameraPhotos(folders.get(position).data,
                    folders.get(position).displayName);
        } else {
            AlbumFolder albumFolder = folders.get(position);
            // An empty folder whose data equals "Camera", ignoring case, opens nothing.
            if ((albumFolder.count == 0) && (albumFolder.data.equalsIgnoreCase("Camera"))) {
                return;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("albumId", albumId);
            bundle.putString("data", folders.get(position).data);
            // The bucket id goes under the key "ducketId", so the grid activity must read that
            // exact key.
            bundle.putString("ducketId", folders.get(position).bucketId);
            bundle.putString("hiddenName", hiddenName);
            intent.putExtras(bundle);
            intent.setClass(this, ImportPhotosGridActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Returning true consumes the long press so no item click follows; returning false lets
        // normal handling go on.
        if (isImport && position < folders.size()) {
            selectedIndex = position;
            AlbumFolder album = folders.get(selectedIndex);
            String[] items = this.getResources().getStringArray(R.array.opt_visible_album_folder);
            alertDialog = new AlertDialog.Builder(this).setTitle(album.displayName)
                    .setItems(items, itemClickListener).show();
            return true;
        }
        return false;
    }

    /**
     * Stops early when requestPermission returns false; PhotoOperationListener is passed as its
     * callback. Once permission is granted, it closes the options dialog and loads the selected
     * folder's images. The photo count then goes to the album limit check, which is skipped when
     * the premium feature is available. If saving is refused, the B5 alert is shown and nothing is
     * imported.
     */
    public final void checkPermissionAndImport() {
        boolean result = requestPermission("PhotosActivityClickItem",
                "storage", true,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PhotoOperationListener(this));
        if (!result) {
            return;
        }
        alertDialog.dismiss();
        AlbumFolder selectedFolder = folders.get(selectedIndex);
        loadAlbumPhotos(selectedFolder.bucketId);
        int photoCnt = visibleAlbums.size();
        boolean canSaveVisibleAlbum = PremiumFeatureTypes.isAvailable()
                || AlbumDataTableOperation.canSavePhotoAlbum(this,
                String.valueOf(AppState.getInstance().getUserId()), photoCnt);

        if (!canSaveVisibleAlbum) {
            AlertHelper.showAlert("B5", this);
            return;
        }
        startImportToAlbum();
    }

    /**
     * The yes label sits on the negative button and no on the positive, so DeleteConfirmListener
     * runs for yes and PhotoMoveHintListener for no.
     */
    public final void showDeleteFromVault() {
        String confirmStr = getString(R.string.delete_photos_from_vault);
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.delete_from_vault);
        dialog.showMessage(confirmStr);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.yes, new DeleteConfirmListener(this,
                dialog));
        dialog.setPositiveButton(R.string.no, new PhotoMoveHintListener(this));
        dialog.show();
    }

    public final void showSaveOriginalDialog() {
        // Skips showing a dialog on an activity that is already finishing.
        if (isFinishing())
            return;

        String confirmStr = getString(R.string.confirm_save_photos);
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.delete_origin_photos);
        dialog.showMessage(confirmStr);
        dialog.setCancelable(false);
        // As in the delete dialog, yes is wired to the negative button (DeletePhotosClickListener)
        // and no to the positive (ConfirmPhotosClickListener).
        dialog.setNegativeButton(R.string.yes, new DeletePhotosClickListener(this,
                dialog));
        dialog.setPositiveButton(R.string.no, new ConfirmPhotosClickListener(this,
                dialog));

        dialog.show();
        // Notifications are cleared right after the dialog is shown, whichever answer follows.
        AppState.getInstance().clearNotifications();
    }

    @Override
    public void onStart() {
        super.onStart();

        // get all image folder in the system
        new PhotoFolderScanner(this).start();
    }

    @Override
    public void onStop() {
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }

        super.onStop();
    }

    /**
     * Uses visibleAlbums as already filled by loadAlbumPhotos, so that call must come first or the
     * total is stale. The dialog can't be dismissed by back or outside touches; only its cancel
     * button, wired to PopupCancelListener, ends it.
     */
    public final void startImportToAlbum() {
        isImporting = true;

        String importStr = getString(R.string.importing_photos_to_album, hiddenName);

        // progress dialog
        progressDialog = new CustomDialog(this, true);
        progressDialog.setTitle(R.string.select_album_dialog_move_photos);
        progressDialog.showMessage(importStr);
        progressBar = progressDialog.showProgressBar();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.showSingleButton(R.string.cancel,
                new PopupCancelListener(this));

        totalCount = visibleAlbums.size();
        // The maximum is set before the thread starts so progress updates land on the right scale,
        // e.g. 25 photos gives a bar from 0 to 25.
        progressBar.setMax(totalCount);

        progressDialog.show();

        PhotoImportThread importThread = new PhotoImportThread(this);
        // Started only after the dialog is showing.
        importThread.start();
    }

    public final void showImportResult() {
        String message = getString(R.string.album_import_success,
                importedCount) + " ";
        // With 10 in totalCount and 7 imported, the toast reads the success text for 7 followed by
        // the failure text for 3.
        int importFail = totalCount - importedCount;
        String hint = getString(R.string.album_import_fail, importFail);
        message += hint;

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public final void showMoveSdcardFailDialog() {
        // Skips the dialog when the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        String confirmStr = getString(R.string.move_sdcard_fail);
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.tip);
        dialog.showMessage(confirmStr);
        dialog.setCancelable(false);
        // Yes runs DcimFolderClickListener on the negative button; no runs
        // CancelPhotosClickListener on the positive one.
        dialog.setNegativeButton(R.string.yes, new DcimFolderClickListener(this,
                dialog));
        dialog.setPositiveButton(R.string.no, new CancelPhotosClickListener(this,
                dialog));
        dialog.show();
    }

    /**
     * PhotosCallback carries data and folderName so the move can run once permission is granted.
     * Unlike the import dialog, only touches outside are turned off here, and the cancel button
     * uses PopupDismissListener. The progress maximum is the number of items in albumDatas, and
     * data names the target for the PhotoExportThread.
     */
    public final void moveCameraPhotos(String data, String folderName) {
        boolean result = requestPermission("PhotosActivityMoveToCamera",
                "storage", true,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new PhotosCallback(this, data, folderName));
        if (!result) {
            return;
        }
        isImporting = true;
        // tip
        String moveStr = getString(R.string.moving_photos_to_album, folderName);

        // progress dialog
        progressDialog = new CustomDialog(this, true);
        progressDialog.setTitle(R.string.select_album_dialog_move_photos);
        progressDialog.showMessage(moveStr);
        progressBar = progressDialog.showProgressBar();
        progressDialog.setCanceledOnTouchOutside(false);

        totalCount = albumDatas.size();
        progressBar.setMax(totalCount);

        progressDialog.showSingleButton(R.string.cancel,
                new PopupDismissListener(this));

        progressDialog.show();

        PhotoExportThread exportThread = new PhotoExportThread(this, data);
        exportThread.start();
    }

    /**
     * Queries external images whose BUCKET_ID equals the given id, newest _ID first. The method
     * rebuilds visibleAlbums from the rows, then sorts them with AlbumNameComparator.
     * Collections.sort is stable, so items the comparator ranks equal keep the descending _ID
     * order.
     */
    public final void loadAlbumPhotos(String bucketId) {
        ContentResolver resolver = getContentResolver();
        String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
        String[] selectionArgs = {String.valueOf(bucketId)};
        String orderBy = MediaStore.Images.Media._ID + " desc";

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, selection, selectionArgs, orderBy);

        // Cleared before reading so a second folder's import does not append to the first folder's
        // list.
        visibleAlbums.clear();
        cursor.moveToFirst();
        // With no rows, moveToFirst leaves the cursor after the last row, so the loop body never
        // runs and the list stays empty.
        while (!cursor.isAfterLast()) {
            VisibleAlbumData album = new VisibleAlbumData();
            album.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            album.filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            album.title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
            album.bucketName = cursor
                    .getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            album.dateModified = cursor
                    .getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

            visibleAlbums.add(album);

            cursor.moveToNext();
        }
        Collections.sort(visibleAlbums, new AlbumNameComparator(this));

        // Closed only after the loop has finished reading every row.
        cursor.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back sets a cancelled result like the back button; any other key returns false.
            case KeyEvent.KEYCODE_BACK: {
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return true;
            }
        }

        return false;
    }

    // Accessors for the handler, threads and listeners in app.album.ui.
    public static LoadingDialog getAdapter(PhotosActivity activity) {
        return activity.photoAlbumAdapter;
    }

    public static CustomDialog getProgressDialog(PhotosActivity activity) {
        return activity.progressDialog;
    }

    public static void setProgressDialog(PhotosActivity activity, CustomDialog dialog) {
        activity.progressDialog = dialog;
    }

    public static ListView getListView(PhotosActivity activity) {
        return activity.photoListView;
    }

    public static PhotoListAdapter getPhotoImportHelper(PhotosActivity activity) {
        return activity.photoImportHelper;
    }

    public static void setPhotoImportHelper(PhotosActivity activity, PhotoListAdapter adapter) {
        activity.photoImportHelper = adapter;
    }

    public static ArrayList<AlbumFolder> getFolders(PhotosActivity activity) {
        return activity.folders;
    }

    public static void setFolders(PhotosActivity activity, ArrayList<AlbumFolder> folders) {
        activity.folders = folders;
    }

    public static boolean isDestroyed(PhotosActivity activity) {
        return activity.isDestroyed;
    }

    public static ArrayList<VisibleAlbumData> getVisibleAlbums(PhotosActivity activity) {
        return activity.visibleAlbums;
    }

    public static ArrayList<AlbumData> getAlbumDatas(PhotosActivity activity) {
        return activity.albumDatas;
    }

    public static ArrayList<AlbumData> getAllAlbums(PhotosActivity activity) {
        return activity.albumDataList;
    }

    public static ArrayList<String> getAlbumNames(PhotosActivity activity) {
        return activity.filePaths;
    }

    public static String getAlbumId(PhotosActivity activity) {
        return activity.albumId;
    }

    public static String getHiddenName(PhotosActivity activity) {
        return activity.hiddenName;
    }

    public static int getMakeVisible(PhotosActivity activity) {
        return activity.makeVisible;
    }

    public static int getScreenWidth(PhotosActivity activity) {
        return activity.screenWidth;
    }

    public static boolean isImporting(PhotosActivity activity) {
        return activity.isImporting;
    }

    public static void setImporting(PhotosActivity activity, boolean importing) {
        activity.isImporting = importing;
    }

    public static int getProcessedCount(PhotosActivity activity) {
        return activity.processedCount;
    }

    public static void setProcessedCount(PhotosActivity activity, int count) {
        activity.processedCount = count;
    }

    /**
     * Post-increment returns the old value, e.g. a count of 3 returns 3 and leaves 4.
     */
    public static int incrementProcessedCount(PhotosActivity activity) {
        return activity.processedCount++;
    }

    public static int getImportedCount(PhotosActivity activity) {
        return activity.importedCount;
    }

    public static void setImportedCount(PhotosActivity activity, int count) {
        activity.importedCount = count;
    }

    /**
     * Returns the count before adding one, the same way as incrementProcessedCount.
     */
    public static int incrementImportedCount(PhotosActivity activity) {
        return activity.importedCount++;
    }

    public static int getTotalCount(PhotosActivity activity) {
        return activity.totalCount;
    }

    public static void setTotalCount(PhotosActivity activity, int count) {
        activity.totalCount = count;
    }

    /**
     * These wrappers let listeners start the activity's dialog and import steps on the activity
     * itself.
     */
    public static void runImportAlbum(PhotosActivity activity) {
        activity.checkPermissionAndImport();
    }

    public static void moveCameraPhotosToAlbum(PhotosActivity activity, String data, String folderName) {
        activity.moveCameraPhotos(data, folderName);
    }

    public static void showDeleteFromVaultDialog(PhotosActivity activity) {
        activity.showDeleteFromVault();
    }

    public static void promptSaveOriginalPhotos(PhotosActivity activity) {
        activity.showSaveOriginalDialog();
    }

    public static void notifyImportResult(PhotosActivity activity) {
        activity.showImportResult();
    }

    public static void promptMoveSdcardFail(PhotosActivity activity) {
        activity.showMoveSdcardFailDialog();
    }
}
