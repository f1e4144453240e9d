/*
 * Shows the mp4 and 3gpp videos of one media-store folder as a grid and works in one of two modes.
 * When the launching intent carries a non-empty "chat" extra, tapping a video shorter than 120
 * seconds returns it to the caller as the activity result. Otherwise taps toggle a selection, and
 * the done button shows a progress dialog and starts a VideoImportThread. The worker thread,
 * ImportVideosHandler and the dialog listeners read and change this activity's counters and flags
 * through the static accessors at the end of the class. onCreate builds the views and onStart
 * reads the extras before loading, so the "data" and "ducketId" extras must be present when the
 * activity starts.
 */
package ws.cysano.im.ui.albums;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppContext;
import app.core.callback.LocalCrypto;
import app.ui.dialog2.CustomDialog;
import app.album.ui.DeleteVideosClickListener;
import app.album.ui.ImportVideosHandler;
import app.album.ui.ImportVideosResetListener;
import app.album.ui.VideoImportThread;
import app.album.ui.VideosDismissClickListener;
import app.image.loader.ImageLoader;
import app.media.VideoUtil;
import app.call.listeners.CallPlusManager;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.Logger;
import app.util.ToastUtil;

import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Select which video to encrypted.
 */
public class ImportVideosGridActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, LocalCrypto.FileCryptoCallback {
    private final static String TAG = "ImportVideosGridActivity";

    /**
     * Its column count is set by updateGridColumns before the adapter is attached.
     */
    public GridView gridView;
    public GridAdapter adapter;
    /**
     * Selected videos keyed by their media-store id, so tapping the same video twice removes it
     * again.
     */
    public HashMap<Integer, Object> selectedItems = new HashMap<Integer, Object>();
    public Button photosButton;
    public Button doneButton;
    public TextView selectedCountView;
    public TextView albumNameView;
    /**
     * Set by updateGridColumns and read by getView to size thumbnails, so updateGridColumns must
     * run before the first row is drawn.
     */
    public int screenShortSide;
    public int screenLongSide;
    public String chatId;
    public String dataPath;
    public String albumId;
    public String bucketId;
    public String hiddenName;
    public int selectedCount = 0;
    /**
     * Rebuilt by loadVideos, and read by position in onItemClick and getView, so grid positions
     * map straight onto this list.
     */
    public ArrayList<VisibleAlbumData> videoList = null;

    public HashMap<String, String> pathCache = new HashMap<String, String>();
    /**
     * True while an import runs; isCancelled reports its negation to the crypto callback, so
     * setting it back to false asks the running import to stop.
     */
    public boolean importing = false;
    /**
     * Read and advanced only through the static accessors below, by the import code outside this
     * class.
     */
    public int processedCount = 0;
    /**
     * Defaults to 100 until setProgressMax replaces it.
     */
    public int progressMax = 100;
    /**
     * Advanced once for each onProgress call and sent to the handler as arg1.
     */
    public int progressValue = 0;
    /**
     * Compared with selectedCount in showImportResult; showDeleteConfirm resets it to zero.
     */
    public int importSuccessCount = 0;
    // 导入的文件最大不能超过多少M
    public static int maxFileSize = 500 * 1024 * 1024;// 最大为500m
    public ProgressBar progressBar;
    public CustomDialog progressDialog;

    public ArrayList<VisibleAlbumData> albumVideos;

    /**
     * Created in the field initializer, so it exists before onCreate and receives message 3 from
     * loadVideos and message 4 from onProgress.
     */
    public Handler importHandler = new ImportVideosHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.importvideosgrid);

        gridView = (GridView) findViewById(R.id.importvideosgrid_select_gridview);
        updateGridColumns();
        adapter = new GridAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(adapter);

        selectedCountView = (TextView) findViewById(R.id.importvideosgrid_selected_textveiw);
        selectedCountView.setText(getString(R.string.videos_selected, String.valueOf(selectedCount)));
        // The same listener is registered twice; the second call only replaces the first.
        gridView.setOnItemClickListener(this);
        doneButton = (Button) findViewById(R.id.importvideosgrid_done_btn);
        doneButton.setOnClickListener(this);
        // Stays disabled until onItemClick puts at least one entry into selectedItems.
        doneButton.setEnabled(false);
        photosButton = (Button) findViewById(R.id.importvideosgrid_photos_btn);
        photosButton.setOnClickListener(this);
        albumNameView = (TextView) findViewById(R.id.importvideosgrid_name_textveiw);
        // Makes videoList non-null before onStart calls loadVideos.
        videoList = new ArrayList<VisibleAlbumData>();
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent intent = this.getIntent();
        if (null != intent) {
            // A non-empty chat id switches the screen into single-pick mode for the rest of its
            // life.
            chatId = intent.getStringExtra("chat");

            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                dataPath = bundle.getString("data");
                albumId = bundle.getString("albumId");
                // The bucket id is read under the key "ducketId", so the caller must use that
                // exact key.
                bucketId = bundle.getString("ducketId");
                hiddenName = bundle.getString("hiddenName");
            }
            // In chat mode the bottom bar and done button are hidden, because a tap returns its
            // result at once.
            if (chatId != null && !chatId.equals("")) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.importvideosgrid_below_relativelayout);
                layout.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
            }
        }

        StringBuffer buff = new StringBuffer();
        buff.append("bucket_display_name").append("  = ?");
        // Uses the last path segment as the title; for example "/storage/emulated/0/DCIM/Camera"
        // shows "Camera". dataPath must be non-null here.
        String[] dataArray = dataPath.split("/");
        String dataName = dataArray[dataArray.length - 1];
        albumNameView.setText(dataName);

        // Runs on every onStart, and loadVideos clears the list first, so returning to the screen
        // refreshes it without duplicates.
        loadVideos();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the column count and screen sides after rotation; getView picks up the new
        // thumbnail height on its next pass.
        updateGridColumns();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, videoList, selectedItems and pathCache are null, so nothing may use them
        // once the activity is destroyed.
        videoList.clear();
        videoList = null;

        selectedItems.clear();
        selectedItems = null;

        // The dialog is dismissed only while it is showing; otherwise the reference is kept.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        pathCache.clear();
        pathCache = null;

        ImageLoader.getInstance(this).clearCache();
        System.gc();
    }

    /**
     * get videos from phone
     */
    public final void loadVideos() {

        /**
         * 在数据库中查询用户选择的文件夹的所有视频
         */
        Cursor cursor = null;
        try {

            // Matches videos whose path starts with dataPath and whose bucket id equals bucketId,
            // limited to mp4 and 3gpp, with the newest id first. Any exception, such as a null
            // cursor or a denied storage permission, is logged, and the list keeps whatever rows
            // were read before it.
            cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Video.Media.DATA + " LIKE ? AND "
                            + MediaStore.Video.Media.BUCKET_ID
                            + " = ?"
                            + " AND "
                            + MediaStore.Video.Media.MIME_TYPE
                            + " IN ('video/mp4', 'video/3gpp')",
                    new String[] {dataPath + "%", String.valueOf(bucketId)}, MediaStore.Images.Media._ID + " desc");

            // Cleared rather than appended to, so repeated calls from onStart or refreshVideos do
            // not duplicate rows.
            if (videoList != null) {
                videoList.clear();
            } else {
                videoList = new ArrayList<VisibleAlbumData>();
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                VisibleAlbumData data = new VisibleAlbumData();

                int videoId = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Video.Media._ID));
                data.id = videoId;
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                data.filePath = path;
                String originalName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                data.title = originalName;
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                data.bucketName = displayName;
                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                // The media store gives milliseconds and the grid uses whole seconds, so 95400 ms
                // becomes 95 and anything under 1000 ms becomes 0.
                data.duration = duration / 1000;

                // the media store has no duration, read it from the video itself
                if (data.duration == 0) {
                    Uri uri = Uri.withAppendedPath(
                            Uri.parse("content://media/external/video/media"),
                            "" + data.id);
                    data.duration = VideoUtil.getVideoDuration(this, uri);
                }
                videoList.add(data);
                cursor.moveToNext();
            }
            cursor.close();
            // Message 3 is posted only when at least one video was found; an empty folder sends
            // nothing to the handler.
            if (videoList.size() > 0) {
                Message msg = importHandler.obtainMessage();
                msg.what = 3;
                importHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Logger.info(TAG, "permission err:" + e.getLocalizedMessage());
        } finally {
            // Closes the cursor when an exception skipped the close inside the try.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Static entry point so the handler and listeners can reload the list after an import.
     */
    public static void refreshVideos(ImportVideosGridActivity importVideosGridActivity) {
        importVideosGridActivity.loadVideos();
    }

    /**
     * In portrait the grid keeps 4 columns. In landscape the column count is the long side divided
     * by one thumbnail width (short side / 4 - 5); for 1920x1080 that is 1920 / (270 - 5) = 1920 /
     * 265 = 7 columns in integer division.
     */
    public final void updateGridColumns() {
        int screenWidth = -1, screenHeight = -1;
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Screen init
        int columns = 4;
        if (screenWidth > screenHeight) {// landscape
            screenShortSide = display.getHeight();
            screenLongSide = display.getWidth();
            columns = screenLongSide
                    / (screenShortSide / 4 - 5);
        } else {
            screenShortSide = display.getWidth();
            screenLongSide = display.getHeight();
        }

        gridView.setNumColumns(columns);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // Chat mode returns a single video instead of toggling a selection.
        if (chatId != null && !chatId.equals("")) {
            VisibleAlbumData data = videoList.get(position);
            File file = new File(data.filePath);
            // A file deleted since the query is rejected with a toast, and the activity stays
            // open.
            if (!file.exists()) {
                ToastUtil.showToast(this, R.string.video_share_losed);
                return;
            }
            // Only clips shorter than 120 seconds may be sent; a 119-second video is returned and
            // a 120-second one is refused.
            if (data.duration < 120) {
                Intent intent = new Intent();
                // Returned as a one-element list under "datas", so the caller reads the same shape
                // as a multi-select result.
                ArrayList<VisibleAlbumData> array = new ArrayList<VisibleAlbumData>();
                array.add(videoList.get(position));
                intent.putParcelableArrayListExtra("datas", array);
                intent.putExtra("albumType", "albumType");
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showToast(this, R.string.video_unable_send);
            }
        } else {
            RelativeLayout layout = (RelativeLayout) view;
            ImageView image = (ImageView) layout
                    .findViewById(R.id.select_grid_item_cancel_image);
            Integer videoId = videoList.get(position).id;
            // A missing key means the video is not selected yet; selectedCount is kept in step
            // with the map on each branch.
            if (selectedItems.get(videoId) == null) {
                selectedItems.put(videoId, videoList.get(position));
                selectedCount++;
                selectedCountView.setText(getString(R.string.videos_selected,
                        String.valueOf(selectedCount)));
                // Redraws the grid so getView shows or hides the selection mark.
                adapter.notifyDataSetChanged();
            } else {
                selectedItems.remove(videoId);
                selectedCount--;
                selectedCountView.setText(getString(R.string.videos_selected,
                        String.valueOf(selectedCount)));
                adapter.notifyDataSetChanged();
            }
            // The done button is enabled exactly when something is selected.
            if (selectedItems.size() > 0) {
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
        }
    }

    /**
     * Grid adapter that also serves as the scroll listener. getCount stays 0 until setVideos
     * supplies a list. getView takes each row's data from the activity's videoList but its
     * selection mark from videos, so both lists must hold the same items in the same order.
     */
    public class GridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        public ArrayList<VisibleAlbumData> videos;
        public Context context;

        public GridAdapter(Context c) {
            this.context = c;
        }

        public void setVideos(ArrayList<VisibleAlbumData> array) {
            videos = array;
        }

        public int getCount() {
            if (videos != null) {
                return videos.size();
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {
            return videos.get(position);
        }

        public long getItemId(int position) {
            // Positions double as ids; the media-store id is read from the item itself.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated once and reused through the ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.video_grid_item, null);
                holder.thumbnailView = (ImageView) convertView.findViewById(R.id.select_video_item_image);
                holder.durationView = (TextView) convertView.findViewById(R.id.video_item_duration);
                holder.cancelView = (ImageView) convertView.findViewById(R.id.select_video_item_cancel_image);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbnailView
                        .getLayoutParams();
                // Thumbnail height is one quarter of the short screen side minus 5 pixels; a
                // 1080-pixel short side gives 265.
                params.height = screenShortSide / 4 - 5;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbnailView
                        .getLayoutParams();
                // Set again on reused rows so a rotation changes the height of recycled views too.
                params.height = screenShortSide / 4 - 5;
            }

            VisibleAlbumData video = null;
            if (videoList != null && videoList.size() > 0) {
                video = videoList.get(position);
            }

            String path = video.filePath;
            // Tags the thumbnail with the path it is meant to show.
            holder.thumbnailView.setTag(path);
            String time = CallPlusManager.formatDuration(video.duration);
            holder.durationView.setText(time);

            // Loads the thumbnail through the shared ImageLoader, which onDestroy clears, with
            // nophoto as the placeholder.
            ImageLoader.getInstance(context).display(holder.thumbnailView, path,
                    "visibleVideo", R.drawable.nophoto);

            // The selection mark is looked up by media-store id in selectedItems.
            if (selectedItems.get(videos.get(position).id) != null) {
                holder.cancelView.setVisibility(View.VISIBLE);
            } else {
                holder.cancelView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Both scroll callbacks are empty, so registering the adapter as scroll listener has no
         * effect.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }

        public class ViewHolder {
            public ImageView thumbnailView;
            public TextView durationView;
            public ImageView cancelView;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard counts as too fast are dropped, so a double tap cannot start two
        // imports.
        if (ClickGuard.isFastClick()) {// 防止快速点击
            return;
        }
        switch (v.getId()) {
            case R.id.importvideosgrid_done_btn: {
                ContentResolver resolver = getContentResolver();
                if (selectedItems.size() > 0) {
                    // Sets the field; the local String declared on the next line shadows it for
                    // the rest of this block.
                    importing = true;
                    String importing = getString(R.string.importing_videos_to_album, hiddenName);
                    progressDialog = new CustomDialog(this, true);
                    progressDialog.setTitle(R.string.select_album_dialog_move_videos);
                    progressDialog.showMessage(importing);
                    progressBar = progressDialog.showProgressBar();
                    // The dialog cannot be dismissed by touch or back, so its cancel button,
                    // handled by ImportVideosResetListener, is the only way out during an import.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.showSingleButton(R.string.cancel,
                            new ImportVideosResetListener(this));
                    progressDialog.show();

                    // The worker starts only after the dialog is shown, so its progress messages
                    // have a visible bar to update.
                    new VideoImportThread(this).start();
                } else {
                    FileUtils.showMessage(this, R.string.choose_video_item, Toast.LENGTH_SHORT);
                }
                break;
            }
            case R.id.importvideosgrid_photos_btn: {
                finish();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onProgress(int total, int current) {
        // Counts callbacks and ignores total and current, so each call moves the bar by one step
        // toward progressMax.
        progressValue++;
        Message message = importHandler.obtainMessage(4);
        message.arg1 = progressValue;
        message.sendToTarget();
    }

    @Override
    public boolean isCancelled() {
        // Polled by the import to decide whether to stop.
        return !importing;
    }

    @Override
    public void onFinish(int result) {

    }

    public final void showImportResult() {
        String alreadyImportedMessage = getString(R.string.album_import_success,
                importSuccessCount)
                + " ";
        // Failures are derived as selected minus succeeded; for example 5 selected and 3 imported
        // reports 2 failures. showDeleteConfirm resets importSuccessCount to zero, so this must
        // run before it or every video is reported as failed.
        String waitImportedMessage = getString(R.string.album_import_fail,
                selectedCount - importSuccessCount);
        Toast.makeText(this, alreadyImportedMessage + waitImportedMessage, Toast.LENGTH_SHORT).show();
    }

    public static CustomDialog getProgressDialog(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.progressDialog;
    }

    /**
     * Static getters and setters expose this activity's fields to the import thread, handler and
     * listeners; each setter returns the value it stored.
     */
    public static CustomDialog setProgressDialog(ImportVideosGridActivity importVideosGridActivity,
            CustomDialog progressDialog) {
        importVideosGridActivity.progressDialog = progressDialog;
        return importVideosGridActivity.progressDialog;
    }

    public static int getProgressMax(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.progressMax;
    }

    public static int setProgressValue(ImportVideosGridActivity importVideosGridActivity,
            int progressValue) {
        importVideosGridActivity.progressValue = progressValue;
        return progressValue;
    }

    public static int getProcessedCount(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.processedCount;
    }

    public static int setProcessedCount(ImportVideosGridActivity importVideosGridActivity,
            int processedCount) {
        importVideosGridActivity.processedCount = processedCount;
        return processedCount;
    }

    public static ArrayList getVideoList(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.videoList;
    }

    public static int getSelectedCount(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.selectedCount;
    }

    public static TextView getSelectedCountView(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.selectedCountView;
    }

    public static int setSelectedCount(ImportVideosGridActivity importVideosGridActivity,
            int selectedCount) {
        importVideosGridActivity.selectedCount = selectedCount;
        return selectedCount;
    }

    public static GridAdapter getGridAdapter(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.adapter;
    }

    public static String getAlbumId(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.albumId;
    }

    public static ArrayList getAlbumVideos(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.albumVideos;
    }

    /**
     * Post-increment: returns the count before adding one.
     */
    public static int incrementProcessedCount(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.processedCount++;
    }

    public static int getImportSuccessCount(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.importSuccessCount;
    }

    /**
     * Post-increment as well, so the first call returns 0 and leaves the count at 1.
     */
    public static int incrementImportSuccessCount(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.importSuccessCount++;
    }

    public static int setImportSuccessCount(ImportVideosGridActivity importVideosGridActivity,
            int importSuccessCount) {
        importVideosGridActivity.importSuccessCount = importSuccessCount;
        return importSuccessCount;
    }

    public static HashMap getSelectedItems(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.selectedItems;
    }

    public static ArrayList setAlbumVideos(ImportVideosGridActivity importVideosGridActivity,
            ArrayList albumVideos) {
        importVideosGridActivity.albumVideos = albumVideos;
        return importVideosGridActivity.albumVideos;
    }

    public static void confirmDeleteOriginals(ImportVideosGridActivity importVideosGridActivity,
            boolean toAlbums) {
        importVideosGridActivity.showDeleteConfirm(toAlbums);
    }

    /**
     * The delete-originals question is asked only when at least one video was imported; otherwise
     * only the grid is redrawn. The dialog cannot be cancelled, and both buttons receive toAlbums,
     * so the choice decides what happens next.
     */
    public final void showDeleteConfirm(boolean toAlbums) {
        if (importSuccessCount > 0) {
            // Reset before the dialog is shown, so a second call cannot ask again for the same
            // import.
            importSuccessCount = 0;
            String confirmSaveVideos = getString(R.string.confirm_save_videos);
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.delete_origin_videos);
            dialog.showMessage(confirmSaveVideos);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.yes, new DeleteVideosClickListener(this,
                    dialog, toAlbums));
            dialog.setNegativeButton(R.string.no, new VideosDismissClickListener(this,
                    dialog, toAlbums));
            dialog.show();
            AppContext.getInstance().clearMessages();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public static boolean setImporting(ImportVideosGridActivity importVideosGridActivity,
            boolean importing) {
        importVideosGridActivity.importing = importing;
        return importVideosGridActivity.importing;
    }

    public static boolean isImporting(ImportVideosGridActivity importVideosGridActivity) {
        return importVideosGridActivity.importing;
    }

    public static int setProgressMax(ImportVideosGridActivity importVideosGridActivity,
            int progressMax) {
        importVideosGridActivity.progressMax = progressMax;
        return importVideosGridActivity.progressMax;
    }

    /**
     * Exposes the import size limit, 500 * 1024 * 1024 = 524288000 bytes.
     */
    public static int getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * Static entry that shows the success and failure toast when the import ends.
     */
    public static void finishImport(ImportVideosGridActivity importVideosGridActivity) {
        importVideosGridActivity.showImportResult();
    }
}
