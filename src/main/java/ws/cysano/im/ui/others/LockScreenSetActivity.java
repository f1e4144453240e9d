/*
 * Shows the lock screen background stored in LockScreenTable and offers three ways to change it.
 * updateView reads the stored list and builds one of two forms, chosen by the first entry's
 * imageType: a row of image thumbnails or a single album tile. It leaves pendingPreview set, and
 * onWindowFocusChanged then fills in the bitmaps once the views have a size. The reload flag links
 * the lifecycle callbacks: onStop sets it, and the next onResume rebuilds the view, so returning
 * from a picker shows the new choice. The static accessors let the helper listener, handler and
 * loader classes reach the activity's fields.
 */
package ws.cysano.im.ui.others;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.telvivex.db.LockScreenTable;
import app.core.AlertHelper;
import app.premium.analytics.PremiumFeatureTypes;
import app.lock.listeners.LockScreenBitmapHandler;
import app.lock.listeners.LockScreenDeleteClickListener;
import app.lock.listeners.LockScreenSelectionCallback;
import app.lock.listeners.LockScreenSetClickListener;
import app.lock.listeners.LockScreenThumbnailLoader;
import app.image.loader.RecyclingBitmapDrawable;
import app.util.BitmapUtils2;
import app.util.Logger;

import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.ui.albums.bitmapfun.RecyclingImageView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class LockScreenSetActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "LockScreenSetActivity";

    public Button backButton;
    public LinearLayout selectedImageLayout;
    public RelativeLayout selectedAlbumLayout;
    public RelativeLayout gridPictureLayout;
    public RelativeLayout defaultLayout, photoLayout, albumsLayout;
    public LinearLayout selectedImageListLayout;
    public Drawable backgroundDrawable;

    /**
     * Set by updateView whenever it adds a view that needs a bitmap, and cleared by
     * onWindowFocusChanged after loading has been started.
     */
    public boolean pendingPreview = false;
    /**
     * Created with this activity so its messages are handled on this activity's behalf; helper
     * classes obtain it through getHandler.
     */
    public Handler handler = new LockScreenBitmapHandler(this);

    /**
     * Starts true so the first onResume builds the view, and onStop sets it again so the list is
     * re-read after the activity has been hidden.
     */
    public boolean reload = true;

    /**
     * Null until the first onResume and replaced on every updateView call. An empty result makes
     * updateView return before touching any view, so the previous views stay on screen.
     */
    public ArrayList<LockScreenData> lockScreenDataList;

    /**
     * Static accessors that take the activity explicitly, used by the helper classes in place of
     * direct field access.
     */
    public static LinearLayout getSelectedImageLayout(LockScreenSetActivity activity) {
        return activity.selectedImageLayout;
    }

    public static ArrayList getLockScreenDataList(LockScreenSetActivity activity) {
        return activity.lockScreenDataList;
    }

    public static void refreshView(LockScreenSetActivity activity) {
        activity.updateView();
    }

    public static Drawable getBackgroundDrawable(LockScreenSetActivity activity) {
        return activity.backgroundDrawable;
    }

    public static Handler getHandler(LockScreenSetActivity activity) {
        return activity.handler;
    }

    /**
     * Returns the drawable it stored, so a caller can assign and use it in one expression.
     */
    public static Drawable setBackgroundDrawable(LockScreenSetActivity activity, Drawable drawable) {
        activity.backgroundDrawable = drawable;
        return drawable;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. The photo and album pickers open only when
        // PremiumFeatureTypes.isAvailable returns true; otherwise the "B3" alert is shown and no
        // activity starts.
        switch (view.getId()) {
            case R.id.appearance_lockscreen_back_btn:
                finish();
                break;
            case R.id.appear_choose_default_relativelayout:
                Intent recommendIntent = new Intent();
                Bundle recommendExtras = new Bundle();
                recommendExtras.putBoolean("isChatBg", false);
                recommendIntent.setClass(LockScreenSetActivity.this, RecommandPhotoActivity.class);
                recommendIntent.putExtras(recommendExtras);
                startActivity(recommendIntent);
                break;
            case R.id.appear_choose_photo_relativelayout:
                if (!PremiumFeatureTypes.isAvailable()) {
                    AlertHelper.show("B3", this);
                    return;
                }
                Intent photoIntent = new Intent();
                Bundle photoExtras = new Bundle();
                // The photo picker gets "checktype" false here, and the album list below gets it
                // true.
                photoExtras.putBoolean("checktype", false);
                photoIntent.setClass(LockScreenSetActivity.this, LockScreenPhotoActivity.class);
                photoIntent.putExtras(photoExtras);
                startActivity(photoIntent);
                break;
            case R.id.appear_choose_albums_relativelayout:
                if (!PremiumFeatureTypes.isAvailable()) {
                    AlertHelper.show("B3", this);
                    return;
                }

                Intent albumIntent = new Intent();
                Bundle albumExtras = new Bundle();
                albumExtras.putBoolean("checktype", true);
                albumIntent.setClass(LockScreenSetActivity.this, VisibleAlbumListActivity.class);
                albumIntent.putExtras(albumExtras);
                startActivity(albumIntent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.lockscreen_set);

        // Only looks up views and attaches click listeners; the content is filled in on the first
        // onResume.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only when flagged, so a pause without a stop keeps the current views instead of
        // re-reading the table.
        if (reload) {
            updateView();
            reload = false;
        }
        // The storage permission request runs on every resume, whether or not the view was
        // rebuilt.
        requestStoragePermission();
    }

    @Override
    public void onStop() {
        // Marks the view stale before stopping, so the next onResume re-reads the table.
        reload = true;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bitmap work waits until the window has focus. By then the views are laid out, so
        // getWidth and getHeight return their real sizes, which the scaling below depends on.
        if (pendingPreview) {
            // An empty list means updateView built nothing, so the flag is left set and nothing
            // loads.
            if (lockScreenDataList.size() == 0) {
                return;
            }
            // image thumbnail preview
            if (lockScreenDataList.get(0).imageType != 3) {
                // start thread to load image
                LockScreenThumbnailLoader imageLoader = new LockScreenThumbnailLoader(
                    LockScreenSetActivity.this);
                // Thumbnails for image entries are loaded on the loader's own thread rather than
                // on the main thread.
                imageLoader.start();
            } else {
                // album which has only one image
                RecyclingImageView albumImageView = (RecyclingImageView) selectedAlbumLayout
                    .findViewById(R.id.appear_album_list_item_pic);
                LockScreenData lockScreenData = lockScreenDataList.get(0);
                try {
                    // Scales the album's image to the tile's current size. A null result falls
                    // back to the bundled nophoto drawable, and any exception is printed and
                    // leaves the tile unchanged.
                    Bitmap actBitmap = BitmapUtils2.loadScaledBitmap(lockScreenData.imagePath,
                        albumImageView.getWidth(), albumImageView.getHeight());
                    if (actBitmap == null) {
                        actBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.nophoto);
                    }
                    albumImageView
                    .setImageDrawable(new RecyclingBitmapDrawable(null, actBitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared only after loading has been started, so each updateView leads to at most one
            // load.
            pendingPreview = false;
        }
    }

    /**
     * Reads the stored entries and rebuilds the section that matches the first entry: imageType 3
     * takes the album branch, and any other value takes the image-list branch. The two branches
     * toggle the same three containers in opposite ways, so only one form is visible.
     */
    public final void updateView() {
        lockScreenDataList = LockScreenTable.getLockScreenDataList(this);
        if (lockScreenDataList.size() == 0) {
            return;
        }

        if (lockScreenDataList.get(0).imageType != 3) {
            // not album
            gridPictureLayout.setVisibility(View.VISIBLE);
            selectedImageListLayout.setVisibility(View.VISIBLE);
            selectedAlbumLayout.setVisibility(View.GONE);
            // remove all child views first
            selectedImageLayout.removeAllViews();
            // check if default images need to be updated
            if (lockScreenDataList.get(0).imageType == 1
                    && lockScreenDataList.get(0).imagePath == null) {
                LockScreenTable.deleteAllLockScreenData(this);
                LockScreenTable.insertDefaultImages(this);
                // update data
                lockScreenDataList = LockScreenTable.getLockScreenDataList(this);
            }

            for (int i = 0; i < lockScreenDataList.size(); i++) {
                LockScreenData lockScreenData = lockScreenDataList.get(i);

                // add child image view
                RelativeLayout imageLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.choose_imageview, selectedImageLayout, false);
                selectedImageLayout.addView(imageLayout);
                // image thumbnail preview
                RecyclingImageView selectedImageView = (RecyclingImageView) imageLayout
                    .findViewById(R.id.bgImage);
                ImageView MnuCls = (ImageView) imageLayout.findViewById(R.id.DelPic);

                // With a single entry its delete icon is hidden, so the last remaining image
                // cannot be removed from this screen.
                if (lockScreenDataList.size() == 1) {
                    MnuCls.setVisibility(View.GONE);
                }
                // attach data
                selectedImageView.setTag(lockScreenData);
                MnuCls.setTag(lockScreenData);

                // Each added row requests a preview; the bitmaps themselves are set later in
                // onWindowFocusChanged.
                pendingPreview = true;
                MnuCls.setOnClickListener(new LockScreenDeleteClickListener(LockScreenSetActivity.this));
            }
        } else {
            // selected album
            gridPictureLayout.setVisibility(View.GONE);
            selectedImageListLayout.setVisibility(View.GONE);
            selectedAlbumLayout.setVisibility(View.VISIBLE);

            // album which has only one image
            LockScreenData lockScreenData = lockScreenDataList.get(0);
            RecyclingImageView albumImageView = (RecyclingImageView) selectedAlbumLayout
                    .findViewById(R.id.appear_album_list_item_pic);

            TextView textCount = (TextView) selectedAlbumLayout
                    .findViewById(R.id.appear_album_list_name);
            ImageView MnuCls = (ImageView) selectedAlbumLayout
                    .findViewById(R.id.appear_album_list_DelPic);

            // Sorts by _ID descending.
            String orderBy = ImageColumns._ID + " desc";

            Cursor cur = null;
            try {
                // Lists every image whose BUCKET_ID equals the stored albumId. A failure such as
                // missing storage permission is only logged and leaves cur null, so the tile's
                // text is not updated.
                cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        ImageColumns.BUCKET_ID + " = ?",
                        new String[]{String.valueOf(lockScreenData.albumId)},
                        orderBy);
            } catch (Exception e) {
                Logger.info(TAG, "permission err:" + e.getLocalizedMessage());
            }

            // The album tile's delete icon gets a different listener type than the per-image
            // delete icons.
            MnuCls.setOnClickListener(new LockScreenSetClickListener(this));

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                String bucketName = null;
                // The loop overwrites imagePath on each row, so with _ID descending it ends on the
                // row with the smallest _ID. For example, ids 9, 5 and 2 leave the path of id 2,
                // and bucketName likewise ends with the last row's name.
                while (!cur.isAfterLast()) {
                    String file = cur.getString(cur.getColumnIndex(ImageColumns.DATA));
                    bucketName = cur.getString(cur.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
                    lockScreenData.imagePath = file;
                    cur.moveToNext();
                }
                String text = null;
                int count = cur.getCount();
                // The count shown is capped at 32: an album of 40 images reads "Name (32)", and
                // one of 7 reads "Name (7)".
                text = bucketName + " (" + ((count > 32) ? 32 : count) + ")";
                textCount.setText(text);
            }
            // Closed whenever the query returned a cursor, including an empty one.
            if (cur != null) {
                cur.close();
            }

            // lockScreenDataList.get(0) is this same object, so the updated path reaches the album
            // load in onWindowFocusChanged.
            albumImageView.setTag(lockScreenData);
            pendingPreview = true;
        }

    }

    /**
     * Must run after setContentView, because each findViewById here reads the inflated layout. The
     * back button and the three option tiles all route their clicks to onClick.
     */
    public final void initViews() {
        backButton = (Button) findViewById(R.id.appearance_lockscreen_back_btn);
        backButton.setOnClickListener(this);
        defaultLayout = (RelativeLayout) findViewById(R.id.appear_choose_default_relativelayout);
        defaultLayout.setOnClickListener(this);
        albumsLayout = (RelativeLayout) findViewById(R.id.appear_choose_albums_relativelayout);
        albumsLayout.setOnClickListener(this);
        photoLayout = (RelativeLayout) findViewById(R.id.appear_choose_photo_relativelayout);
        photoLayout.setOnClickListener(this);
        selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
        selectedAlbumLayout = (RelativeLayout) findViewById(R.id.appear_selected_album_relativelayout);
        gridPictureLayout = (RelativeLayout) findViewById(R.id.appear_screen_grid_picture_relativelayout);
        selectedImageListLayout = (LinearLayout) findViewById(R.id.ll_selected_image_layout);
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE under this activity's TAG and passes a callback bound to this
     * activity.
     */
    public final void requestStoragePermission() {
        if (!requestPermission(TAG, "storage", true,
                new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, new LockScreenSelectionCallback(this))) {
        }
    }
}
