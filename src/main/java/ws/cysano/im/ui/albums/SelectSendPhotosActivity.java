/*
 * Shows a grid of photos, either the hidden photos of one album or the device's visible photos,
 * lets the user pick some, and returns the pick to the caller as a serializable list under
 * "albumData", with "entryType" "1" for hidden photos and "2" for system photos. The chosen photos
 * live in selectedItems, keyed by photo id, and the adapter keeps a parallel list of checked
 * flags, one per grid position, rebuilt from that map whenever onStart reloads the list. Tapping a
 * photo can open SelectSendSinglePhotoActivity, and its result can return the previewed photo on
 * its own. In lock-screen mode the send button instead shows a loading dialog and starts a
 * PhotoCopyThread, and the static accessors at the end expose the fields it may need. onCreate
 * must set selectType before initViews and updateGridColumns run, because both read it or the
 * views it builds.
 */
package ws.cysano.im.ui.albums;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.LockScreenTable;
import app.ui.dialog2.CustomDialog;
import app.image.loader.ImageLoader;
import app.album.ui.PhotoCheckClickListener;
import app.album.ui.PhotoClickListener;
import app.album.ui.PhotoCopyThread;
import app.album.ui.PhotoTouchListener;
import app.album.ui.SelectSendPhotosHandler;
import app.util.FileUtils;
import app.util.LoadingDialog;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Handles clicks for the back and send buttons itself. Selection limits, button labels and which
 * list is shown all branch on selectType.
 */
public class SelectSendPhotosActivity extends BaseActivity implements View.OnClickListener {

    public Button backButton;
    public TextView sendButton;
    public TextView nameTextView;
    public GridView photoGrid;
    public PhotoGridAdapter photoAdapter;
    // 1 system, 2 hidden, 3 password system, 4 password hidden, 5 lock screen hidden
    public int selectType;
    /**
     * Read from the "albumId" extra and passed to the hidden-album query in refreshAlbumList.
     */
    public String albumId;
    /**
     * Read from the "currentnums" extra, default 0. In modes 3 and 4 the cap is 10 - currentCount,
     * so a value of 7 leaves room for 3 more photos.
     */
    public int currentCount;
    /**
     * Always the shorter side of the display (or either side when square), whichever way it is
     * held. getView sizes every cell from it.
     */
    public int portraitWidth;
    public int portraitHeight;

    /**
     * Filled by refreshAlbumList in modes 2, 4 and 5. Grid positions index into it.
     */
    public ArrayList<AlbumData> hiddenAlbumList;
    /**
     * Rebuilt from selectedItems by hasMissingHiddenFile or isHiddenAlbumShareable just before it
     * is put into the result bundle.
     */
    public ArrayList<AlbumData> selectedHiddenPhotos;
    /**
     * Filled by refreshAlbumList in modes 1 and 3. Grid positions index into it.
     */
    public ArrayList<VisibleAlbumData> systemAlbumList;
    public ArrayList<VisibleAlbumData> selectedSystemPhotos;

    public boolean allowSelect = true;

    /**
     * Created in initViews and shown only for the mode 5 send. onDestroy dismisses it if it is
     * still showing.
     */
    public LoadingDialog loadingDialog;

    public final int maxCount = 3;
    /**
     * Keyed by photo id, never by grid position. Values are AlbumData for types 2, 4 and
     * 5 and VisibleAlbumData for types 1 and 3, and the casts in the check methods rely on that.
     */
    public HashMap<Integer, Object> selectedItems = new HashMap<Integer, Object>();
    /**
     * Built at field initialisation with this activity, and exposed through getHandler.
     */
    public Handler handler = new SelectSendPhotosHandler(this);

    /**
     * Request code 1 comes back from a hidden-photo preview and 2 from a system-photo preview,
     * matching the codes openPhotoPreview starts with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String p = data.getStringExtra("pos");
                int pos = 0;
                // If "pos" is missing or not a number, Integer.valueOf throws and pos stays 0, so
                // the first photo of the list is used.
                try {
                    pos = Integer.valueOf(p);
                } catch (Exception e) {
                }
                int key = hiddenAlbumList.get(pos).id;
                // The lookup uses the previewed photo's id as the key. When it is not selected, the
                // selection is replaced by just the previewed photo.
                if (selectedItems.get(key) == null) {
                    selectedItems.clear();
                    AlbumData entity = hiddenAlbumList.get(pos);
                    key = entity.id;
                    selectedItems.put(key, entity);
                }
                // When the previewed photo is selected and its file exists, the call returns false
                // and leaves selectedHiddenPhotos holding only that one entry. The result
                // therefore carries just the previewed photo, even if other photos were selected.
                if (!isHiddenAlbumShareable(key)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("entryType", "1");
                    bundle.putSerializable("albumData", selectedHiddenPhotos);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Reached when the previewed photo's file no longer exists on disk. Nothing is
                    // returned and the activity stays open.
                    Toast.makeText(this, R.string.share_losed, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String p = data.getStringExtra("pos");
                int pos = 0;
                try {
                    pos = Integer.valueOf(p);
                } catch (Exception e) {
                }
                // Same flow as request code 1, but uses the system list, isSystemAlbumShareable
                // and entryType "2".
                int key = systemAlbumList.get(pos).id;
                if (selectedItems.get(key) == null) {
                    selectedItems.clear();
                    VisibleAlbumData entity = systemAlbumList.get(pos);
                    key = entity.id;
                    selectedItems.put(key, systemAlbumList.get(pos));
                }
                // A false result means the photo is selected and its filePath exists, and
                // selectedSystemPhotos then holds only that photo.
                if (!isSystemAlbumShareable(key)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("entryType", "2");
                    bundle.putSerializable("albumData", selectedSystemPhotos);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(this, R.string.share_losed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * A single Intent is made up front, but only the success paths attach it to setResult.
     */
    public void onClick(View v) {

        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.select_sendphoto_back_btn:
                finish();
                break;
            case R.id.select_sendphoto_send_btn:
                // Mode 2 allows at most 5 photos. hasMissingHiddenFile both checks the files and
                // fills selectedHiddenPhotos, so it must run before that list goes into the
                // bundle.
                if (selectType == 2) {
                    if (selectedItems.size() > 5) {

                        FileUtils.showToast(SelectSendPhotosActivity.this, R.string.share_no_more_than, Toast.LENGTH_SHORT);
                    } else {
                        if (!hasMissingHiddenFile()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("entryType", "1");
                            bundle.putSerializable("albumData", selectedHiddenPhotos);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {

                            Toast.makeText(this, R.string.share_losed, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (selectType == 4) {
                    // Mode 4 caps at 10 - currentCount. With currentCount 4, a seventh selection
                    // makes 7 > 6 and shows the toast.
                    if (selectedItems.size() > (10 - currentCount)) {
                        FileUtils.showToast(SelectSendPhotosActivity.this, R.string.share_no_more_than, Toast.LENGTH_SHORT);
                    } else {
                        if (!hasMissingHiddenFile()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("entryType", "1");
                            bundle.putSerializable("albumData", selectedHiddenPhotos);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(this, R.string.share_losed, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (selectType == 5) {
                    // Mode 5 skips the count and file checks here. The dialog is made
                    // non-cancelable before the copy thread starts.
                    if (loadingDialog != null) {
                        loadingDialog.show();
                        loadingDialog.setCancelable(false);
                    }
                    startSendTask();
                } else if (selectType == 1) {
                    if (selectedItems.size() > 5) {
                        FileUtils.showToast(SelectSendPhotosActivity.this, R.string.share_no_more_than, Toast.LENGTH_SHORT);
                    } else {
                        if (!hasMissingSystemFile()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("entryType", "2");
                            bundle.putSerializable("albumData", selectedSystemPhotos);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(this, R.string.share_losed, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (selectType == 3) {

                    // Mode 3 mirrors mode 4 for system photos, with the same 10 - currentCount
                    // cap.
                    if (selectedItems.size() > (10 - currentCount)) {

                        FileUtils.showToast(SelectSendPhotosActivity.this, R.string.share_no_more_than, Toast.LENGTH_SHORT);
                    } else {
                        if (!hasMissingSystemFile()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("entryType", "2");
                            bundle.putSerializable("albumData", selectedSystemPhotos);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(this, R.string.share_losed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs only for configuration changes the activity is declared to handle. Otherwise Android
     * recreates the activity, and onCreate recomputes the columns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_send_photos);

        // Without extras, selectType stays 0. No list is loaded, getCount returns 0, and initViews
        // leaves the send button as the layout defines it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            albumId = bundle.getString("albumId");
            // Read through getIntent directly, from the same extras as the bundle.
            currentCount = getIntent().getIntExtra("currentnums", 0);
            // Defaults to hidden mode, so an unrecognised "selecttype" value behaves like
            // "hidden".
            selectType = 2;
            if (bundle.getString("selecttype").equals("hidden")) {
                selectType = 2;
            }
            if (bundle.getString("selecttype").equals("system")) {
                selectType = 1;
            }
            if (bundle.getString("selecttype").equals("passwordsystem")) {
                selectType = 3;
            }
            if (bundle.getString("selecttype").equals("passwordhidden")) {
                selectType = 4;
            }
            if (bundle.getString("selecttype").equals("lockscrhidden")) {
                selectType = 5;
            }
        }
        // initViews reads selectType to label the send button and assigns photoGrid, which
        // updateGridColumns needs, so this order matters.
        initViews();
        updateGridColumns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the image loader's cached images when the activity goes away.
        ImageLoader.getInstance(this).clearCache();
        // Dismissed here so the dialog does not outlive the activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloading on every onStart means that returning from the preview re-reads the list and
        // rebuilds the checked flags from selectedItems.
        refreshAlbumList();
    }

    /**
     * The rows are read before they are deleted, because the file paths come only from those rows.
     * After deleteAllLockScreenData they are gone.
     */
    public final void deleteLockScreenPhotos() {
        ArrayList<LockScreenData> lockScreenDataList = LockScreenTable.getLockScreenDataList(this);
        LockScreenTable.deleteAllLockScreenData(this);
        for (LockScreenData data : lockScreenDataList) {
            // Only entries whose imageType is 2 or 4 have a file removed from disk.
            if (data.imageType == 2 || data.imageType == 4) {
                File file = new File(data.imagePath);
                FileUtils.deleteFile(file);
            }
        }
    }


    /**
     * The set*Albums calls also rebuild the adapter's checked flags. A null list closes the
     * activity.
     */
    public final void refreshAlbumList() {
        if (selectType == 2 || selectType == 4
                || selectType == 5) {

            // The "1" argument is passed through unchanged to the table query.
            hiddenAlbumList = AlbumDataTableOperation.getAlbumDataListByTypeAndAuthority(this, albumId, "1");

            if (hiddenAlbumList != null) {
                photoAdapter.setHiddenAlbums(hiddenAlbumList);
                photoAdapter.notifyDataSetChanged();
            } else {
                finish();
            }
        } else if (selectType == 1 || selectType == 3) {
            systemAlbumList = AlbumDataTableOperation.getVisibleAlbumList(this);
            if (systemAlbumList != null) {
                photoAdapter.setSystemAlbums(systemAlbumList);
                photoAdapter.notifyDataSetChanged();
            } else {
                finish();
            }
        }
    }

    /**
     * Portrait keeps 4 columns. Landscape divides the long side by the portrait cell width. For
     * 1920x1080, 1080 / 4 - 5 = 265, and 1920 / 265 = 7 columns by integer division, so cells keep
     * about their portrait size.
     */
    public final void updateGridColumns() {

        int imageWidth = 0;
        int imageHeight = 0;
        int numberOfColumns = 4;

        // get screen size
        Display currentDisplay = this.getWindowManager().getDefaultDisplay();
        int dw = currentDisplay.getWidth();
        int dh = currentDisplay.getHeight();

        // landscape
        if (dw > dh) {
            imageWidth = currentDisplay.getHeight();
            imageHeight = currentDisplay.getWidth();
            numberOfColumns = imageHeight / (imageWidth / 4 - 5);
            this.portraitWidth = currentDisplay.getHeight();
            this.portraitHeight = currentDisplay.getWidth();
        }

        // portrait
        else {
            imageWidth = currentDisplay.getWidth();
            imageHeight = currentDisplay.getHeight();
            this.portraitWidth = currentDisplay.getWidth();
            this.portraitHeight = currentDisplay.getHeight();
        }

        // The columns are set on the grid right away. The cell heights follow on the next getView
        // calls.
        photoGrid.setNumColumns(numberOfColumns);
    }

    /**
     * Returns true as soon as one selected hidden photo's file (imageUrl) no longer exists. As a
     * side effect, it collects the selected entries into selectedHiddenPhotos.
     */
    public final boolean hasMissingHiddenFile() {
        boolean result = false;
        selectedHiddenPhotos = new ArrayList<AlbumData>();
        // HashMap iteration order is not selection order, so the returned list's order is not the
        // order the user tapped. On a missing file the loop stops early and the list holds only
        // the entries seen so far.
        for (Map.Entry<Integer, Object> entry : selectedItems.entrySet()) {
            AlbumData data = (AlbumData) entry.getValue();
            String path = data.imageUrl;
            selectedHiddenPhotos.add(data);
            File file = new File(path);
            if (!file.exists()) {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Same as hasMissingHiddenFile, but for system photos, using path field filePath and filling
     * selectedSystemPhotos.
     */
    public final boolean hasMissingSystemFile() {
        boolean result = false;
        selectedSystemPhotos = new ArrayList<VisibleAlbumData>();
        // Each value must be a VisibleAlbumData, which holds in modes 1 and 3 because
        // toggleSelection puts system entries there.
        for (Map.Entry<Integer, Object> entry : selectedItems.entrySet()) {
            VisibleAlbumData data = (VisibleAlbumData) entry.getValue();
            selectedSystemPhotos.add(data);
            String path = data.filePath;
            File file = new File(path);
            if (!file.exists()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Modes 1 and 2 hide the send button until toggleSelection shows it with a count. Modes 3 to 5
     * show "done" at once.
     */
    public final void initViews() {
        loadingDialog = new LoadingDialog(this);
        backButton = (Button) findViewById(R.id.select_sendphoto_back_btn);
        backButton.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.select_sendphoto_send_btn);
        sendButton.setOnClickListener(this);
        nameTextView = (TextView) findViewById(R.id.select_sendphoto_name_textveiw);
        if (selectType == 2
                || selectType == 1) {
            String buttonText = getResources().getString(R.string.send);
            sendButton.setText(buttonText);
            sendButton.setVisibility(View.GONE);
        } else if (selectType == 4 || selectType == 3
                || selectType == 5) {

            String buttonText = getResources().getString(R.string.done);
            sendButton.setText(buttonText);
            sendButton.setVisibility(View.VISIBLE);
        }

        photoGrid = (GridView) findViewById(R.id.select_sendphoto_select_gridview);
        photoAdapter = new PhotoGridAdapter(this);
        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * A new PhotoCopyThread is built and started on every call, given this activity.
     */
    public final void startSendTask() {
        PhotoCopyThread mPhotoCopyThread = new PhotoCopyThread(this);
        mPhotoCopyThread.start();
    }

    /**
     * Backs the grid. getCount, getItem and getView choose between hiddenAlbums and systemAlbums
     * by the enclosing activity's selectType.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<AlbumData> hiddenAlbums;
        public ArrayList<VisibleAlbumData> systemAlbums;
        /**
         * When true, getView shows only the checkboxes of checked photos. toggleSelection turns it
         * on and off in modes 1 and 2 as the count reaches or drops below the cap.
         */
        public boolean selectionMode = false;

        /**
         * Indexed by grid position, so it must stay the same length as the current list. Both
         * set*Albums methods rebuild it in step with the list they store.
         */
        public List<Boolean> checkedStates = new ArrayList<Boolean>();


        /**
         * Rebuilds one flag per photo from the current selection; getView reads the flags by position.
         */
        public void setHiddenAlbums(ArrayList<AlbumData> hiddenAlbums) {
            this.hiddenAlbums = hiddenAlbums;
            checkedStates.clear();
            if (hiddenAlbums != null) {
                for (int i = 0; i < hiddenAlbums.size(); i++) {
                    checkedStates.add(selectedItems.containsKey(hiddenAlbums.get(i).id));
                }
            }
        }

        /**
         * System-photo version of setHiddenAlbums, matching flags by VisibleAlbumData id.
         */
        public void setSystemAlbums(ArrayList<VisibleAlbumData> systemAlbums) {
            this.systemAlbums = systemAlbums;
            checkedStates.clear();
            if (systemAlbums != null) {
                for (int i = 0; i < systemAlbums.size(); i++) {
                    checkedStates.add(selectedItems.containsKey(systemAlbums.get(i).id));
                }
            }
        }

        /**
         * The context is kept for ImageLoader.getInstance in getView.
         */
        public PhotoGridAdapter(Context cont) {
            context = cont;
            checkedStates.clear();
        }

        public static Context getContext(PhotoGridAdapter adapter) {
            return adapter.context;
        }

        public static boolean getSelectionMode(PhotoGridAdapter adapter) {
            return adapter.selectionMode;
        }

        /**
         * Returns 0 until refreshAlbumList has set a list, or when selectType is none of the five
         * modes.
         */
        @Override
        public int getCount() {
            if (selectType == 2
                    || selectType == 4
                    || selectType == 5) {
                if (hiddenAlbums != null) {
                    return hiddenAlbums.size();
                }
            }
            if (selectType == 1
                    || selectType == 3) {
                if (systemAlbums != null) {
                    return systemAlbums.size();
                }
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (selectType == 2
                    || selectType == 4
                    || selectType == 5) {
                if (hiddenAlbums != null) {
                    return hiddenAlbums.get(position);
                }
            }
            if (selectType == 1
                    || selectType == 3) {
                if (systemAlbums != null) {
                    return systemAlbums.get(position);
                }
            }

            return hiddenAlbums.get(position);
        }

        /**
         * Returns the position itself, not the photo id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through ViewHolder. The listeners are rebuilt on every bind, so a recycled
         * row carries its new position rather than the one it was created for.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.select_photo_item, null);

                holder.imageView = (ImageView) view.findViewById(R.id.select_photo_item_image);
                holder.checkBox = (CheckBox) view.findViewById(R.id.select_photo_item_check_image);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                // For a 1080-pixel short side this gives 1080 / 4 - 5 = 265 pixels, the same value
                // updateGridColumns divides by.
                params.height = portraitWidth / 4 - 5;

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Applied on recycled rows too, so every bound row gets the same height.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                params.height = portraitWidth / 4 - 5;

                view = convertView;
            }

            holder.imageView.setOnClickListener(new PhotoCheckClickListener(this, position));
            // Reads the flag rather than selectedItems, so the box shows what was recorded when
            // the list was last set.
            boolean isChecked = checkedStates.get(position);
            holder.checkBox.setChecked(isChecked);

            // Modes 3 to 5 use one checkbox drawable and modes 1 and 2 another.
            if (selectType == 4 || selectType == 3
                    || selectType == 5) {

                holder.checkBox.setButtonDrawable(R.drawable.select_on_checkbox3);

            } else if (selectType == 1 || selectType == 2) {
                holder.checkBox.setButtonDrawable(R.drawable.select_on_checkbox2);
            }

            holder.checkBox.setOnTouchListener(new PhotoTouchListener(this));
            holder.checkBox.setOnClickListener(new PhotoClickListener(this, position));

            // Load hidden photos or visible photos
            if (selectType == 2
                    || selectType == 4
                    || selectType == 5) {
                // Hidden photos load straight from imageUrl under the "hidden" tag, with nophoto
                // as the placeholder.
                String imagePath = hiddenAlbums.get(position).imageUrl;
                ImageLoader mImageLoader = ImageLoader.getInstance(context);
                mImageLoader.display(holder.imageView, imagePath, "hidden", R.drawable.nophoto);
            } else if (selectType == 1
                    || selectType == 3) {
                int imageId = systemAlbums.get(position).id;
                String imagePath = systemAlbums.get(position).h;
                // The thumbnail path is looked up once and cached in field h. If no thumbnail
                // exists, h stays null, the lookup repeats on the next bind, and the full image
                // path is shown.
                if (imagePath == null) {
                    imagePath = AlbumDataTableOperation.getThumbnailPathByImageId(SelectSendPhotosActivity.this, imageId);
                    systemAlbums.get(position).h = imagePath;
                }
                if (imagePath == null) {
                    imagePath = systemAlbums.get(position).filePath;
                }

                ImageLoader mImageLoader = ImageLoader.getInstance(context);
                // System photos use the "visible" tag, with either the thumbnail path or, failing
                // that, the full filePath.
                mImageLoader.display(holder.imageView, imagePath, "visible", R.drawable.nophoto);
            }
            // In selection mode only checked photos keep a visible box, so at the cap the user
            // sees just the boxes of photos already chosen.
            if (selectionMode) {
                if (!checkedStates.get(position)) {
                    holder.checkBox.setVisibility(View.GONE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            return view;
        }

        public boolean isSelectionMode() {
            return selectionMode;
        }

        public void setSelectionMode(boolean selectionMode) {
            this.selectionMode = selectionMode;
        }


        class ViewHolder {
            public ImageView imageView;
            public CheckBox checkBox;
        }
    }

    /**
     * Adds or removes the photo at a grid position, keyed by its id. The cap is 5 in modes 1 and
     * 2, 10 - currentCount in modes 3 and 4, and 32 in mode 5.
     */
    public void toggleSelection(int position) {

        int maxPhotoCount = 5;
        if (selectType == 4 || selectType == 3) {

            maxPhotoCount = 10 - currentCount;
        } else if (selectType == 2 || selectType == 1) {

            maxPhotoCount = 5;
        } else if (selectType == 5) {
            maxPhotoCount = 32;
        }

        int key = 0;

        if (selectType == 2
                || selectType == 4
                || selectType == 5) {
            key = hiddenAlbumList.get(position).id;
        } else if (selectType == 1
                || selectType == 3) {

            key = systemAlbumList.get(position).id;
        }

        // A missing key means the photo is not yet selected, so this tap adds it.
        boolean addItem = (selectedItems.get(key) == null);

        if (addItem) {
            // In modes 3 to 5, reaching the cap shows a dialog and returns without changing the
            // selection or the label.
            if (selectedItems.size() >= maxPhotoCount && (selectType == 3 ||
                    selectType == 4 || selectType == 5)) {

                CustomDialog mCustomDialog = new CustomDialog(this);
                String title = this.getResources().getString(R.string.password_most_photo_nums);
                if (selectType == 5) {
                    title = this.getResources().getString(R.string.password_most_photo_nums2);
                }
                mCustomDialog.setTitle(R.string.activation_dialog_title);
                mCustomDialog.showMessage(title);
                mCustomDialog.setPositiveButton(R.string.more_activity_rate_ok, null);
                mCustomDialog.setCancelable(false);
                mCustomDialog.show();
                return;
            }

            // Modes 1 and 2 get here even at the cap. With 5 selected, 5 > 5 is false, so the
            // photo is still added and the size becomes 6. The label clamps the shown count to 5,
            // and onClick refuses to send more than 5.
            if (selectedItems.size() > maxPhotoCount) {} else {
                if (selectType == 2
                        || selectType == 4
                        || selectType == 5) {
                    selectedItems.put(key, hiddenAlbumList.get(position));
                } else if (selectType == 1
                        || selectType == 3) {
                    selectedItems.put(key, systemAlbumList.get(position));
                }
            }

            int count;

            if (selectedItems.size() > 0) {
                if (selectType == 2
                        || selectType == 1) {
                    count = selectedItems.size();
                    if (count > maxPhotoCount) {
                        count = maxPhotoCount;
                    }

                    sendButton.setVisibility(View.VISIBLE);
                    String buttonText = getResources().getString(R.string.send);
                    // With 3 of 5 selected the label reads the send text followed by " (3/5)".
                    buttonText += " (" + count + "/" + maxPhotoCount + ")";
                    sendButton.setText(buttonText);

                } else if (selectType == 4 || selectType == 3
                        || selectType == 5) {

                    sendButton.setVisibility(View.VISIBLE);
                    // Modes 3 to 5 show only the count, for example the done text followed by "
                    // (2)", without the cap.
                    String buttonText = getResources().getString(R.string.done)
                            + " (" + selectedItems.size() + ")";
                    sendButton.setText(buttonText);
                }

            } else {

                if (selectType == 2
                        || selectType == 1) {
                    sendButton.setVisibility(View.GONE);
                }

            }

            // Turns on selection mode once modes 1 and 2 reach the cap.
            if (selectedItems.size() >= maxPhotoCount && !photoAdapter.isSelectionMode()
                    && (selectType == 2 || selectType == 1)) {
                photoAdapter.setSelectionMode(true);
            }
        } else {
            // The size guard makes the remove a no-op when the map is already empty.
            if (selectedItems.size() > 0) {
                selectedItems.remove(key);
            }

            int count;

            if (selectedItems.size() > 0) {
                if (selectType == 2
                        || selectType == 1) {
                    count = selectedItems.size();
                    if (count > maxPhotoCount) {
                        count = maxPhotoCount;
                    }

                    sendButton.setVisibility(View.VISIBLE);
                    String buttonText = getResources().getString(R.string.send);
                    buttonText += " (" + count + "/" + maxPhotoCount + ")";
                    sendButton.setText(buttonText);
                } else if (selectType == 4 || selectType == 3
                        || selectType == 5) {

                    sendButton.setVisibility(View.VISIBLE);
                    String buttonText = getResources().getString(R.string.done)
                            + " (" + selectedItems.size() + ")";
                    sendButton.setText(buttonText);
                }
            } else {

                // Modes 3 to 5 keep "done" visible with nothing selected. onClick then sends an
                // empty list for modes 3 and 4, while mode 5 starts the copy thread.
                if (selectType == 4
                        || selectType == 3
                        || selectType == 5) {

                    sendButton.setVisibility(View.VISIBLE);
                    String buttonText = getResources().getString(R.string.done);
                    sendButton.setText(buttonText);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }
            // Leaves selection mode once modes 1 and 2 drop below the cap, so all checkboxes show
            // again.
            if (selectedItems.size() < maxPhotoCount && photoAdapter.isSelectionMode()
                    && (selectType == 2 || selectType == 1)) {
                photoAdapter.setSelectionMode(false);
            }
        }
    }

    // Returns true when the photo with the given id is not selected or its file is missing
    public final boolean isHiddenAlbumShareable(int id) {
        boolean result = true;
        selectedHiddenPhotos = new ArrayList<AlbumData>();
        for (Map.Entry<Integer, Object> entry : selectedItems.entrySet()) {
            AlbumData entity = (AlbumData) entry.getValue();
            if (entity.id == id) {
                String path = entity.imageUrl;
                selectedHiddenPhotos.add(entity);
                File file = new File(path);
                if (file.exists()) {
                    result = false;
                }
                break;
            }
        }

        return result;
    }

    // Returns true when the photo with the given id is not selected or its file is missing
    public final boolean isSystemAlbumShareable(int id) {

        boolean result = true;

        selectedSystemPhotos = new ArrayList<VisibleAlbumData>();
        for (Map.Entry<Integer, Object> entry : selectedItems.entrySet()) {
            VisibleAlbumData entity = (VisibleAlbumData) entry.getValue();
            if (entity.id == id) {
                selectedSystemPhotos.add(entity);
                File file = new File(entity.filePath);
                if (file.exists()) {
                    result = false;
                }
                break;
            }
        }

        return result;
    }

    /**
     * Starts SelectSendSinglePhotoActivity with the position, image path and mode. Request code 1
     * for hidden modes and 2 for system modes decides which branch of onActivityResult handles the
     * answer.
     */
    public void openPhotoPreview(int pos) {
        String imgInfoUrl = "";
        int imgInfoId = 0;

        if (selectType == 2
                || selectType == 4
                || selectType == 5) {
            imgInfoUrl = hiddenAlbumList.get(pos).imageUrl;
        } else if (selectType == 1
                || selectType == 3) {
            imgInfoId = systemAlbumList.get(pos).id;
            imgInfoUrl = systemAlbumList.get(pos).filePath;
        }

        Intent intent = new Intent(this, SelectSendSinglePhotoActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("imgurl", imgInfoUrl);
        intent.putExtra("phototype", selectType);
        if (selectType == 2
                || selectType == 4
                || selectType == 5) {
            startActivityForResult(intent, 1);
        } else if (selectType == 1
                || selectType == 3) {
            startActivityForResult(intent, 2);
        }
    }

    /********************* setter / getter start ****************************/

    public static LoadingDialog getLoadingDialog(SelectSendPhotosActivity activity) {
        return activity.loadingDialog;
    }

    public static boolean isAllowSelect(SelectSendPhotosActivity activity) {
        return activity.allowSelect;
    }

    /**
     * Lets code holding only the activity instance run deleteLockScreenPhotos.
     */
    public static void callDeleteLockScreenPhotos(SelectSendPhotosActivity activity) {
        activity.deleteLockScreenPhotos();
    }

    /**
     * Returns the activity's own map, not a copy, so changes made through it change the selection.
     */
    public static HashMap<Integer, Object> getSelectedItems(SelectSendPhotosActivity activity) {
        return activity.selectedItems;
    }

    public static Handler getHandler(SelectSendPhotosActivity activity) {
        return activity.handler;
    }

    public static int getSelectType(SelectSendPhotosActivity activity) {
        return activity.selectType;
    }

    public static int getPortraitWidth(SelectSendPhotosActivity activity) {
        return activity.portraitWidth;
    }

    public static int getCurrentCount(SelectSendPhotosActivity activity) {
        return activity.currentCount;
    }

    /**
     * Returns the value it stored, so a call can be used inside an expression.
     */
    public static LoadingDialog setLoadingDialog(SelectSendPhotosActivity activity, LoadingDialog loadingDialog) {
        activity.loadingDialog = loadingDialog;
        return loadingDialog;
    }

    /**
     * Like setLoadingDialog, returns the stored value. allowSelect is read and written only
     * through these two static methods.
     */
    public static boolean setAllowSelect(SelectSendPhotosActivity activity, boolean allowSelect) {
        activity.allowSelect = allowSelect;
        return allowSelect;
    }
    /********************* setter / getter end ****************************/
}
