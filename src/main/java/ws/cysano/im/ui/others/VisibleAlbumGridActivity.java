/*
 * Shows the images of one album as a grid and either picks one as a chat background or collects up
 * to 32 for a copy run. onCreate binds the views, and applyIntentExtras picks the mode from the
 * intent. Each onStart reads the album path, id and type, then fills albumData from MediaStore
 * (type 1) or the local albumdata table (type 2) and posts message 3 to VisibleAlbumGridHandler.
 * In chat-background mode a tap copies or decrypts the file into the chat background folder,
 * applies its EXIF rotation and stores the path. Otherwise taps toggle entries in selectedItems,
 * and save opens a progress dialog and starts VisibleAlbumCopyThread, which reaches this
 * activity's state through the static accessors.
 */
package ws.cysano.im.ui.others;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.DatabaseUtil;
import app.telvivex.db.LockScreenTable;
import app.core.AppState;
import app.core.AlertHelper;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.countrycode.RangeRecord;
import app.ui.dialog2.CustomDialog;
import app.image.loader.ImageLoader;
import app.chat.emoticon.PhotoSaver;
import app.premium.analytics.PremiumFeatureTypes;
import app.lock.listeners.VisibleAlbumClearClickListener;
import app.lock.listeners.VisibleAlbumCopyThread;
import app.lock.listeners.VisibleAlbumGridHandler;
import app.lock.listeners.VisibleAlbumLockScreenThread;
import app.util.ToastUtil;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.ImagePathUtil;
import app.util.Logger;

import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Listens for clicks on the back, back text and save views and for grid item taps; the mode flags
 * isChatBg and isSingle are set by applyIntentExtras during onCreate, before any tap can arrive.
 */
public class VisibleAlbumGridActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public RelativeLayout bottomLayout;
    public GridView gridView;
    public String bucketId;
    public String dataPath;
    public TextView backText;
    public TextView saveText;
    public TextView selectedCountText;
    public TextView albumNameText;
    /**
     * Maps an image id to its VisibleAlbumData; a key is present only while that image is picked,
     * and getView checks it to draw the selection mark.
     */
    public HashMap<Integer, Object> selectedItems = new HashMap<Integer, Object>();
    /**
     * onItemClick raises and lowers this in step with selectedItems, and it feeds the
     * images-selected label.
     */
    public int selectedCount = 0;
    /**
     * Filled by loadMediaStoreAlbum or loadHiddenAlbum; grid position p is element p here. Set to
     * null in onDestroy.
     */
    public ArrayList<VisibleAlbumData> albumData = null;
    public int lockScreenType;
    public AlbumGridAdapter gridAdapter;
    /**
     * Set when a save run starts; other code reads it through isSavingInProgress or isSaving.
     */
    public boolean isSaving = false;
    /**
     * Read and advanced by other code through the static accessors during a save run.
     */
    public int copyCount = 0;

    public int screenWidth;
    public int screenHeight;

    /**
     * Created fresh for each save run that has picks; other code reaches it through
     * getProgressDialog and can replace it through setProgressDialog.
     */
    public CustomDialog progressDialog;
    public ProgressBar progressBar;
    /**
     * Cap on picks: with 31 held, a tap makes 32 and turns the label to the red limit text; a 33rd
     * new pick returns at once.
     */
    public final int maxSelection = 32;
    public int albumType;
    /**
     * True when the intent asks for a chat background pick; taps then pick one image instead of
     * toggling.
     */
    public boolean isChatBg = false;
    /**
     * With isChatBg, true means the chosen path goes back to the caller as bgPath instead of into
     * the general chat setting.
     */
    public boolean isSingle = false;

    public Button backButton;
    public ArrayList<VisibleAlbumData> albumItems;

    /**
     * Starts true; other code reads and sets it through shouldRefresh and setNeedsRefresh.
     */
    public boolean needsRefresh = true;
    public final int copyMessageCode = 33;

    protected static final String TAG = "VisibleAlbumGridActivity";
    /**
     * Receives message 3 from the load methods, but only when albumData holds at least one item.
     */
    public Handler handler = new VisibleAlbumGridHandler(this);

    /**
     * These static accessors and setters give the handler and threads direct access to the fields;
     * each setter returns the value it stored.
     */
    public static ArrayList<VisibleAlbumData> getAlbumData(VisibleAlbumGridActivity activity) {
        return activity.albumData;
    }

    public static AlbumGridAdapter getAdapter(VisibleAlbumGridActivity activity) {
        return activity.gridAdapter;
    }

    public static TextView getSelectedCountText(VisibleAlbumGridActivity activity) {
        return activity.selectedCountText;
    }

    public static boolean shouldRefresh(VisibleAlbumGridActivity activity) {
        return activity.needsRefresh;
    }

    public static void callClearLockScreenData(VisibleAlbumGridActivity activity) {
        activity.clearLockScreenData();
    }

    public static int getCopyCount(VisibleAlbumGridActivity activity) {
        return activity.copyCount;
    }

    // Returns the count before it is incremented
    public static int incrementCopyCount(VisibleAlbumGridActivity activity) {
        return activity.copyCount++;
    }

    public static int getSelectedCount(VisibleAlbumGridActivity activity) {
        return activity.selectedCount;
    }

    public static CustomDialog getProgressDialog(VisibleAlbumGridActivity activity) {
        return activity.progressDialog;
    }

    public static boolean isSavingInProgress(VisibleAlbumGridActivity activity) {
        return activity.isSaving;
    }

    public static HashMap<Integer, Object> getSelectedItems(VisibleAlbumGridActivity activity) {
        return activity.selectedItems;
    }

    public static boolean isChatBackground(VisibleAlbumGridActivity activity) {
        return activity.isChatBg;
    }

    public static void callStartRefreshThread(VisibleAlbumGridActivity activity) {
        activity.startRefreshThread();
    }

    public static int getAlbumType(VisibleAlbumGridActivity activity) {
        return activity.albumType;
    }

    public static boolean setNeedsRefresh(VisibleAlbumGridActivity activity, boolean needsRefresh) {
        activity.needsRefresh = needsRefresh;
        return needsRefresh;
    }

    public static int setSelectedCount(VisibleAlbumGridActivity activity, int selectedCount) {
        activity.selectedCount = selectedCount;
        return selectedCount;
    }

    public static int setCopyCount(VisibleAlbumGridActivity activity, int copyCount) {
        activity.copyCount = copyCount;
        return copyCount;
    }

    public static boolean setSaving(VisibleAlbumGridActivity activity, boolean isSaving) {
        activity.isSaving = isSaving;
        return isSaving;
    }

    public static CustomDialog setProgressDialog(VisibleAlbumGridActivity activity, CustomDialog progressDialog) {
        activity.progressDialog = progressDialog;
        return progressDialog;
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickGuard reports as blocked is dropped before any mode check.
        if (ClickGuard.isBlocked())
            return;

        switch (v.getId()) {
            case R.id.visible_album_grid_back_btn:
            case R.id.select_visible_alblum_back_tv:
                finish();
                break;
            case R.id.select_visible_alblum_save_tv: {


                // In chat-background mode the save view reads cancel, so it closes with RESULT_OK
                // and an intent that has no bgPath.
                if (isChatBg) {
                    //cancel select
                    setResult(RESULT_OK, new Intent());
                    finish();
                    return;
                }

                getContentResolver();

                // An empty selection just closes. Otherwise the progress bar max equals the pick
                // count, so 5 picks give a bar of 5 steps.
                if (selectedItems.size() > 0) {
                    isSaving = true;
                    String dialogMessage = getString(R.string.appearance_copy_image);
                    progressDialog = new CustomDialog(this, true);
                    progressDialog.setTitle(R.string.select_album_dialog_move_photos);
                    progressDialog.showMessage(dialogMessage);
                    progressBar = progressDialog.showProgressBar();
                    // Touches outside do not close the dialog; its one button goes to
                    // VisibleAlbumClearClickListener.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressBar.setMax(selectedItems.size());

                    progressDialog.showSingleButton(R.string.cancel,
                            new VisibleAlbumClearClickListener(this));

                    progressDialog.show();

                    // The copying runs off the main thread in VisibleAlbumCopyThread, which is
                    // given this activity.
                    VisibleAlbumCopyThread copyThread = new VisibleAlbumCopyThread(this);
                    copyThread.start();
                }
                else {
                    finish();
                    return;
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.visible_album_grid);

        Display display = this.getWindowManager().getDefaultDisplay();

        // screenWidth sizes each grid tile in getView.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();


        gridView = (GridView) findViewById(R.id.visible_album_select_gridview);
        gridAdapter = new AlbumGridAdapter(this);
        // The adapter starts with no list of its own, so getCount returns 0 until setDataList or
        // setAlbumData is called.
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(gridAdapter);

        selectedCountText = (TextView) findViewById(R.id.visible_album_grid_selected_textveiw);
        selectedCountText.setText(getString(R.string.images_selected, String.valueOf(selectedCount)));
        bottomLayout = (RelativeLayout) findViewById(R.id.visible_album_grid_below_relativelayout);

        gridView.setOnItemClickListener(this);
        backButton = (Button) findViewById(R.id.visible_album_grid_back_btn);
        backButton.setOnClickListener(this);
        backText = (TextView) findViewById(R.id.select_visible_alblum_back_tv);
        backText.setOnClickListener(this);
        saveText = (TextView) findViewById(R.id.select_visible_alblum_save_tv);
        saveText.setOnClickListener(this);
        albumNameText = (TextView) findViewById(R.id.visible_album_name_textveiw);

        albumData = new ArrayList<>();

        // This must run after the views above are found, because it hides some of them depending
        // on the mode.
        applyIntentExtras();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, getAlbumData and getSelectedItems return null to any caller still holding
        // the activity.
        albumData.clear();
        albumData = null;
        selectedItems.clear();
        selectedItems = null;
        // Clears the shared ImageLoader cache that the grid thumbnails filled.
        ImageLoader.getInstance(VisibleAlbumGridActivity.this).clearCache();
        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The tapped item root is the RelativeLayout inflated from select_grid_item, which holds
        // the selection mark.
        RelativeLayout layout = (RelativeLayout) v;
        ImageView cancelImageView = (ImageView) layout.findViewById(R.id.select_grid_item_cancel_image);

        if (isChatBg) {
            // copy file to private directory, decrypt file if necessary
            File srcFile;
            File destFile;

            // The copy is named by the current time in milliseconds plus .dat. bgUrl is joined
            // with no separator added, so it must end with one.
            String srcPath = (albumData.get(position)).filePath;
            String bgUrl = AppPaths.CHAT_BACKGROUND_DIR;
            String tmpPath = String.valueOf(System.currentTimeMillis());
            File destFolder = new File(bgUrl);

            // The folder is created on first use so the copy or decrypt has somewhere to write.
            if (!destFolder.exists()) {
                destFolder.mkdirs();
            }

            tmpPath = bgUrl + tmpPath + ".dat";
            srcFile = new File(srcPath);
            destFile = new File(tmpPath);
            Intent data = new Intent();

            if (srcFile.exists()) {
                Bitmap bitmap, newBitmap;

                try {
                    Logger.info(TAG, "copy chat background pic file" + tmpPath);

                    // Type 1 files are copied as they are, and type 2 files are decrypted with the
                    // user id as key text. For any other type, nothing is written to tmpPath
                    // before the decode.
                    if (albumType == 1) {
                        FileUtils.copyFile(srcFile, destFile);
                    } else if (albumType == 2) {
                        LocalCrypto crypto = new LocalCrypto();
                        crypto.decryptFile(srcPath, tmpPath, String.valueOf(AppState.getInstance().getUserId()));
                    }

                    // Read the EXIF rotation of the copied image.
                    int exifRotate = BitmapUtils.getExifRotation(tmpPath);
                    bitmap = BitmapUtils.decodeSampledBitmap(tmpPath,
                            AppState.pendingCount, AppState.maxRetries);

                    // If the copy can be decoded, save the rotated image over it, then save the
                    // rotated image to a new file and keep that one if saving succeeds.
                    if (bitmap != null) {
                        newBitmap = BitmapUtils2.rotateBitmap(bitmap, exifRotate);

                        // save the rotated image to file
                        BitmapUtils2.saveBitmapToFile(newBitmap, tmpPath);

                        // Adding 10 to a fresh clock read keeps this name apart from the first:
                        // with the copy at 1000.dat and a later reading of 1002, this becomes
                        // 1012.dat.
                        String rotatedPath = bgUrl + String.valueOf(System.currentTimeMillis() + 10) + ".dat";

                        boolean saveBitmapResult =
                                BitmapUtils2.saveBitmapToFile(newBitmap, rotatedPath);

                        // tmpPath switches to rotatedPath only when that save succeeds. Otherwise the
                        // rotated copy at the first name remains the result.
                        if (saveBitmapResult) {
                            File sourceFile = new File(tmpPath);
                            sourceFile.delete();
                            tmpPath = rotatedPath;
                        }

                        // Frees the decoded source bitmap once both saves are done.
                        PhotoSaver.recycle(bitmap);
                    }

                    // update the general chat setting
                    if (!isSingle) {
                        // The general setting is loaded by user id, and any old background file it
                        // names is deleted first, so the replaced file does not stay on disk.
                        RangeRecord setting = ChatSettingDao.loadChatSetting(
                                VisibleAlbumGridActivity.this,
                                AppState.getInstance().getUserId());
                        if (setting.text != null) {
                            File oldBgFile = new File(setting.text);
                            if (oldBgFile.exists()) {
                                // delete original background
                                FileUtils.deleteFile(oldBgFile);
                            }
                        }
                        // set chat setting
                        setting.to = 0;
                        setting.text = tmpPath;
                        ChatSettingDao.saveChatSetting(setting, this);
                    } else {
                        // return the path to the caller for a single chat
                        data.putExtra("bgPath", tmpPath);
                    }
                } catch (IOException e) {
                    // An IOException is only printed. The activity still returns RESULT_OK, and a
                    // single chat gets no bgPath if the failure came before putExtra.
                    e.printStackTrace();
                }
            } else {
                // A missing source file shows a toast, then still returns RESULT_OK with an empty
                // intent.
                ToastUtil.showToast(VisibleAlbumGridActivity.this, R.string.appearance_photo_break);
            }

            setResult(RESULT_OK, data);
            finish();
        } else {
            // Multi-select needs the premium feature; without it the alert is shown and nothing is
            // toggled.
            if (!PremiumFeatureTypes.isAvailable()) {
                AlertHelper.showAlert("B3", this);
                return;
            }

            // The key is the row id, not the position, so the mark stays with the image when grid
            // views are reused.
            Integer imageId = albumData.get(position).id;

            // selectedItems is keyed by id, so a tap toggles that image. New picks are
            // ignored once 32 are held.
            if (selectedItems.get(imageId) == null) {
                //not selected
                if (selectedItems.size() >= maxSelection)
                    return;

                selectedItems.put(imageId, albumData.get(position));

                cancelImageView.setVisibility(View.VISIBLE);

                selectedCount++;
                if (selectedItems.size() == maxSelection) {
                    selectedCountText.setText(R.string.appearance_image_max);
                    selectedCountText.setTextColor(getResources().getColorStateList(R.color.text_red));
                } else {
                    selectedCountText.setText(getString(R.string.images_selected, String.valueOf(selectedCount)));
                    selectedCountText.setTextColor(getResources().getColorStateList(R.color.text_white));
                }
            } else {
                selectedItems.remove(imageId);
                cancelImageView.setVisibility(View.GONE);
                // Removing a pick always restores the white count text, even when coming down from
                // the limit.
                selectedCount--;
                selectedCountText.setText(getString(R.string.images_selected, String.valueOf(selectedCount)));
                selectedCountText.setTextColor(getResources().getColorStateList(R.color.text_white));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Extras are read and the album is reloaded on every start, so coming back to the screen
        // refreshes the list.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            dataPath = bundle.getString("data");
            bucketId = bundle.getString("ducketId");
            // albumtype defaults to 1, the MediaStore source.
            albumType = bundle.getInt("albumtype", 1);
        }

        StringBuffer selection = new StringBuffer().append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME).append("  = ?");

        // The last path segment titles the screen: "/storage/Pictures/Trip/" shows "Trip", because
        // split drops trailing empty strings.
        String[] pathArr = dataPath.split("/");
        String name = pathArr[pathArr.length - 1];
        albumNameText.setText(name);

        if (albumType == 1) {
            loadMediaStoreAlbum();
        } else if (albumType == 2) {
            loadHiddenAlbum();
        }
    }

    // Removes all lock screen records and deletes the photo files of types 2 and 4
    public final void clearLockScreenData() {
        // The list is read before the rows are deleted so that the file paths are still known.
        ArrayList<LockScreenData> list = LockScreenTable.getLockScreenDataList(this);
        LockScreenTable.deleteAllLockScreenData(this);
        for (LockScreenData data : list) {
            if (data.imageType == 2
                    || data.imageType == 4) {
                File file = new File(data.imagePath);
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * Reads the local albumdata rows whose aId equals bucketId, newest _id first.
     */
    public final void loadHiddenAlbum() {
        Cursor albumCursor;

        SQLiteDatabase db = DatabaseUtil.getHelper(this).getReadableDatabase();
        StringBuffer selection = new StringBuffer().append("aId").append("  = ?");
        String[] selectionArgs = {
                bucketId
        };

        albumCursor = db.query("albumdata", null, selection.toString(), selectionArgs, null, null,
                "_id desc");

        albumData.clear();
        if (albumCursor != null) {
            albumCursor.moveToFirst();
            while (!albumCursor.isAfterLast()) {
                int msgId = albumCursor.getInt(albumCursor.getColumnIndex("msgId"));
                int videoFlag = albumCursor.getInt(albumCursor.getColumnIndex("videoFlag"));

                // Rows with a positive msgId or videoFlag 1 are skipped; only rows with msgId 0 or
                // less that are not flagged 1 are kept.
                if (msgId <= 0 && videoFlag != 1) {
                    VisibleAlbumData item = new VisibleAlbumData();
                    item.id = albumCursor.getInt(albumCursor.getColumnIndex("_id"));
                    // Stored imageUrl values are turned into file paths by ImagePathUtil before
                    // the existence check.
                    item.filePath = ImagePathUtil.toFilePath(albumCursor.getString(albumCursor.getColumnIndex("imageUrl")));

                    item.title = "";
                    item.bucketName = "";

                    // Rows whose file no longer exists are dropped, so each grid position points
                    // at a file that was present at load time.
                    File file = new File(item.filePath);
                    if (file.exists()) {
                        albumData.add(item);
                    }
                }
                albumCursor.moveToNext();
            }
        }
        DatabaseUtil.closeAll(db, albumCursor);

        // An empty result posts no message to the handler.
        if (albumData.size() > 0) {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * Reads the images of MediaStore bucket bucketId, most recently modified first.
     */
    public final void loadMediaStoreAlbum() {
        Cursor albumCursor = null;
        try {
            albumCursor = this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media.BUCKET_ID + " = ?",
                    new String[]{String.valueOf(bucketId)},
                    MediaStore.Images.Media.DATE_MODIFIED + " desc"
            );
            albumData.clear();
            // A null cursor or a denied read permission ends in the catch block, which only logs
            // the error.
            albumCursor.moveToFirst();

            while (!albumCursor.isAfterLast()) {
                VisibleAlbumData item = new VisibleAlbumData();

                item.id = albumCursor.getInt(albumCursor.getColumnIndex(MediaStore.Images.Media._ID));
                // DATA holds the file path used by the existence check and the thumbnail loader.
                item.filePath = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                item.title = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                item.bucketName = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                File file = new File(item.filePath);
                if (file.exists()) {
                    albumData.add(item);
                }
                albumCursor.moveToNext();
            }
            albumCursor.close();

            if (albumData.size() > 0) {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Logger.info(TAG, "permission err :" + e.getLocalizedMessage());
        } finally {
            if (albumCursor != null) {
                albumCursor.close();
            }
        }
    }

    /**
     * Keeps its own list reference, set through setDataList or setAlbumData, for getCount, while
     * getView reads item data from the activity's albumData.
     */
    public class AlbumGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        public ArrayList<VisibleAlbumData> albumData;
        public Context context;

        /**
         * Caches a tile's two image views in the view's tag so that reused views skip
         * findViewById.
         */
        public class ViewHolder {
            public ImageView thumbnail;
            public ImageView cancelIcon;
        }

        public AlbumGridAdapter(Context context) {
            this.context = context;
        }

        public void setDataList(ArrayList<VisibleAlbumData> albumData) {
            setAlbumData(albumData);
        }

        public void setAlbumData(ArrayList<VisibleAlbumData> albumData) {
            this.albumData = albumData;
        }

        @Override
        public int getCount() {
            if (albumData != null)
                return albumData.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return albumData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as item ids; selection uses VisibleAlbumData.id instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View wrapper;
            String filePath = null;
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();

                // create a convertView
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                wrapper = inflater.inflate(R.layout.select_grid_item, null);
                viewHolder.cancelIcon = (ImageView) wrapper.findViewById(R.id.select_grid_item_cancel_image);
                viewHolder.thumbnail = (ImageView) wrapper.findViewById(R.id.select_grid_item_image);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.thumbnail.getLayoutParams();
                // Tiles are square, a third of the screen width less 5 px: a screen 1080 px wide
                // gives 355 px sides.
                layoutParams.height = layoutParams.width = screenWidth / 3 - 5;

                wrapper.setTag(viewHolder);
            } else {
                wrapper = convertView;
                viewHolder = (ViewHolder) wrapper.getTag();
            }

            VisibleAlbumData data = null;
            if (getAlbumData(VisibleAlbumGridActivity.this) != null && getAlbumData(VisibleAlbumGridActivity.this).size() > 0) {
                data = getAlbumData(VisibleAlbumGridActivity.this).get(position);
            }
            // Type 2 thumbnails go to the loader with the "hidden" tag and type 1 with "visible",
            // each with R.drawable.nophoto as the fallback image.
            if (albumType == 2) {
                filePath = data.filePath;
                ImageLoader.getInstance(context).display(viewHolder.thumbnail, filePath, "hidden", R.drawable.nophoto);
            } else if (albumType == 1) {
                filePath = data.filePath;
                ImageLoader.getInstance(context).display(viewHolder.thumbnail, filePath, "visible", R.drawable.nophoto);
            }

            // Keeps the file path on the thumbnail as its tag.
            viewHolder.thumbnail.setTag(filePath);

            // Views are recycled, so the selection mark is set or cleared on every bind, keyed by
            // id like selectedItems.
            if (getSelectedItems(VisibleAlbumGridActivity.this).get((albumData.get(position)).id) != null) {
                viewHolder.cancelIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cancelIcon.setVisibility(View.GONE);
            }
            return wrapper;
        }

        /**
         * Registered in onCreate as the grid's scroll listener; both callbacks do nothing.
         */
        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Replaces albumData with a fresh list and reads the mode flags. isSingle is read from the
     * intent directly, while the others come from its extras bundle.
     */
    public final void applyIntentExtras() {
        Intent intent = getIntent();
        albumData = new ArrayList<>();

        if (intent != null) {
            Bundle data = intent.getExtras();
            isChatBg = data.getBoolean("isChatBg", false);
            isSingle = intent.getBooleanExtra("isSingle", false);
            lockScreenType = data.getInt("lockscrtype", 0);
        }

        // Normal mode hides the top back button and keeps the bottom bar. Chat-background mode
        // hides the bottom bar and back text and relabels save as cancel.
        if (!isChatBg) {
            backButton.setVisibility(View.GONE);
        } else { //isChatBg
            // select photo as chat background
            bottomLayout.setVisibility(View.GONE);
            backText.setVisibility(View.GONE);
            saveText.setText(getString(R.string.button_cancel));
        }
    }

    /**
     * Starts VisibleAlbumLockScreenThread with this activity. Other code reaches it through
     * callStartRefreshThread or runRefreshThread.
     */
    public final void startRefreshThread() {
        VisibleAlbumLockScreenThread refreshThread = new VisibleAlbumLockScreenThread(this);
        refreshThread.start();
    }

    // The names the handler and threads in app.lock.listeners use for the accessors above.
    public static AlbumGridAdapter getGridAdapter(VisibleAlbumGridActivity activity) {
        return getAdapter(activity);
    }

    public static boolean isChatBg(VisibleAlbumGridActivity activity) {
        return isChatBackground(activity);
    }

    public static boolean isNeedsRefresh(VisibleAlbumGridActivity activity) {
        return shouldRefresh(activity);
    }

    public static boolean isSaving(VisibleAlbumGridActivity activity) {
        return isSavingInProgress(activity);
    }

    public static int nextCopyIndex(VisibleAlbumGridActivity activity) {
        return incrementCopyCount(activity);
    }

    public static void runClearLockScreenData(VisibleAlbumGridActivity activity) {
        callClearLockScreenData(activity);
    }

    public static void runRefreshThread(VisibleAlbumGridActivity activity) {
        callStartRefreshThread(activity);
    }
}
