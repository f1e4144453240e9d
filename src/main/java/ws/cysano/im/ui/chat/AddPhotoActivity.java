/*
 * Offers the user a horizontal strip of recent gallery images plus choices to pick an existing
 * photo, open the vault, take a photo or cancel. It returns the choice to the calling activity
 * through setResult. onCreate binds the views, then setupPhotoList requests a media scan, loads up
 * to 20 of the newest images into photoList and hands them to photoAdapter, which tracks the
 * selection. On a rotation, refreshLayout inflates the layout again but keeps photoList and
 * photoAdapter, so the selection and the button label survive.
 */
package ws.cysano.im.ui.chat;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.localpic.LocalPicBean;
import app.model.net.AppPaths;
import app.ui.chat.AddPhotoHandler;
import app.im.base.ui.view.adapter.PhotoAdapter;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.HorizontalListView.HorizontalListView;
import ws.cysano.sentry.R;

public class AddPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public TextView chooseExistView;
    public TextView chooseVaultView;
    public TextView takePhotoView;
    public TextView cancelView;
    public HorizontalListView photoListView;
    /**
     * Created in setupPhotoList; onClick and refreshLayout both read it, so they must not run
     * before onCreate completes.
     */
    public PhotoAdapter photoAdapter = null;

    /**
     * Null until setupPhotoList runs; filled once by loadPhotos and reused by refreshLayout.
     */
    public List<LocalPicBean> photoList = null;
    /**
     * Passed to photoAdapter in setupPhotoList.
     */
    public Handler handler = new AddPhotoHandler(this);

    public static TextView getChooseExistView(AddPhotoActivity activity) {
        return activity.chooseExistView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_exist:
                // With at least one image selected, the result carries "newPhoto", the selected
                // paths and albumType "3". With no selection, it carries only "choosePhoto".
                if (photoAdapter.getSelectedPaths().size() > 0) {
                    Intent i = new Intent();
                    i.putExtra("result", "newPhoto");
                    i.putStringArrayListExtra("imgpaths", photoAdapter.getSelectedPaths());
                    i.putExtra("albumType", "3");
                    setResult(RESULT_OK, i);
                } else {
                    Intent i = new Intent();
                    i.putExtra("result", "choosePhoto");
                    setResult(RESULT_OK, i);
                }
                finish();
                break;
            // Each remaining choice except cancel returns a single result string and closes.
            // Cancel closes without setResult, so the caller gets RESULT_CANCELED.
            case R.id.tv_choose_vault:
                Intent vaultResult = new Intent();
                vaultResult.putExtra("result", "chooseHiddenPhoto");
                setResult(RESULT_OK, vaultResult);
                finish();
                break;
            case R.id.tv_take_photo:
                Intent takePhotoResult = new Intent();
                takePhotoResult.putExtra("result", "takePhoto");
                setResult(RESULT_OK, takePhotoResult);
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape and portrait both rebuild the layout; any other orientation value leaves it
        // unchanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            refreshLayout();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            refreshLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_sms_select_pic);
        findViews();
        bindListeners();
        setupPhotoList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void loadPhotos() {
        Cursor cursor = null;
        try {
            // Newest first, by date modified. A failed query, for example for lack of permission,
            // is only logged, which leaves the cursor null and photoList empty.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        } catch (Exception e) {
            Logger.info("AddPhotoActivity", "permission err:" + e.getLocalizedMessage());
        }
        if (cursor != null) {
            cursor.moveToFirst();
            // count starts at 1 and rises once per image added, so the loop stops at 21 after the
            // 20th image. At most 20 images are listed.
            int count = 1;

            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // Rows with an empty path are skipped and do not count toward the limit.
                if (!DateTextUtil.isEmpty(path)) {
                    LocalPicBean mLocalPicBean = new LocalPicBean();
                    mLocalPicBean.setImgId(imageId);
                    mLocalPicBean.setImgPath(path);
                    photoList.add(mLocalPicBean);
                    count++;
                }
                if (count == 21) {
                    break;
                }
                cursor.moveToNext();
            }
            // Reached after the break as well, so the cursor is closed on every path that opened
            // it.
            cursor.close();
        }
    }

    public final void setupPhotoList() {
        try {
            // Asks the media scanner to index the app's media path. Any failure is ignored so the
            // gallery still loads.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            String mediaPath = AppPaths.mediaPath;
            Uri contentUri = Uri.fromFile(new File(mediaPath));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {

        }

        photoList = new ArrayList<LocalPicBean>();
        loadPhotos();

        //圖片相册建立
        photoAdapter = new PhotoAdapter(this);
        photoAdapter.setHandler(handler);
        // With no images, the strip and its divider line are hidden and the adapter gets no data.
        if (photoList.size() <= 0) {
            photoListView.setVisibility(View.GONE);
            ImageView imageView = (ImageView) findViewById(R.id.line);
            imageView.setVisibility(View.GONE);
        } else {
            photoAdapter.setData(photoList);
            photoAdapter.setItemLayout(R.layout.view_sms_select_pic_item);
            photoListView.setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();
        }
    }

    public final void bindListeners() {
        photoListView.setOnItemClickListener(this);
    }

    public final void findViews() {
        chooseExistView = (TextView) findViewById(R.id.tv_choose_exist);
        chooseExistView.setOnClickListener(this);
        chooseVaultView = (TextView) findViewById(R.id.tv_choose_vault);
        chooseVaultView.setOnClickListener(this);
        takePhotoView = (TextView) findViewById(R.id.tv_take_photo);
        takePhotoView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        photoListView = (HorizontalListView) findViewById(R.id.horizon_listview);
    }

    public final void refreshLayout() {
        // setContentView replaces every view, so findViews must bind the new ones before they are
        // touched.
        setContentView(R.layout.view_sms_select_pic);
        findViews();
        if (photoList.size() <= 0) {
            photoListView.setVisibility(View.GONE);
            ImageView imageView = (ImageView) findViewById(R.id.line);
            imageView.setVisibility(View.GONE);
        } else {
            photoAdapter.setItemLayout(R.layout.view_sms_select_pic_item);
            photoListView.setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();
        }
        // For a selection of 1 to 5 images, the label shows the count against a limit of 5; for
        // example, 3 selected gives the send-photos text with "3" and "5". Zero, or 6 or more,
        // falls back to the plain label.
        if (photoAdapter.selectedCount > 0 && photoAdapter.selectedCount < 6) {
            chooseExistView.setText(getString(R.string.Key_5070_send_photos, String.valueOf(photoAdapter.selectedCount), "5"));
        } else {
            chooseExistView.setText(getString(R.string.chat_choose_visible_photo));
        }
        // The new list view needs its item listener again.
        bindListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
