/*
 * Lets the user pick a destination album for a batch of photos or videos passed in through the
 * intent, then hands the work to background threads. onStart reads the extras, queries photo or
 * video albums depending on the first item's videoFlag, turns the cursor rows into maps, and binds
 * them to the list through the inner adapter. A click either opens a non-cancelable progress
 * dialog and starts a file-move thread (hidden2hidden), or starts a save thread (receive2hidden,
 * chat2hidden). The static get/set wrappers expose the move counters, dialogs and flags, plus
 * returnToActivity and writeThumb2PicFile, to code that holds an instance, and returnToActivity
 * closes the screen with a result chosen by the caller's tag.
 */
package ws.cysano.im.ui.albums;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.AppState;
import app.telvivex.db.AlbumManager;
import app.core.callback.LocalCrypto;
import app.ui.dialog2.CustomDialog;
import app.image.loader.ImageLoader;
import app.album.ui.FileMoveThread;
import app.album.ui.FinishClickListener2;
import app.album.ui.ResetSelectionListener;
import app.album.ui.SaveAlbumThread;
import app.album.ui.SelectAlbumHandler;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.DateTextUtil;
import app.util.ImagePathUtil;
import app.util.Logger;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Handles list clicks itself, so onCreate registers this as the list's listener; moveType, albumId
 * and albumMaps are set in onStart, which runs before any click can arrive.
 */
public class SelectAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public ListView listView;
    public Button completeButton;
    /**
     * One map per destination album with keys id, orderId, name, imageUrl and count, built by
     * buildAlbumList; it stays null when the query returns no rows, and once set onStart does not
     * rebuild it.
     */
    public ArrayList<Map<String, Object>> albumMaps;
    public Cursor cursor;
    public int screenWidth;
    /**
     * Items to move or save, read from the datas extra; its first element decides photo versus
     * video for the query, the dialog text and the placeholder.
     */
    public ArrayList<AlbumData> albumDataList;
    /**
     * Source album id as a string; in hidden2hidden it is parsed with Integer.parseInt to skip
     * that album and compared with the clicked id to ignore clicks on it.
     */
    public String albumId;

    public ProgressBar progressBar;
    public String activityTag = "SelectAlbumActivity";
    /**
     * One of hidden2hidden, receive2hidden or chat2hidden; any other value makes clicks do
     * nothing.
     */
    public String moveType;
    public AlbumAdapter adapter = null;
    public ProgressDialog progressDialog = null;
    public int userId;
    public boolean moving = false;
    /**
     * Counter read and advanced through the static wrappers; incrementMovedCount hands back the
     * old value, so with total 3 the calls return 0, 1, 2.
     */
    public int movedCount = 0;
    /**
     * Starts at 100 and is replaced by the batch size when a hidden2hidden move begins, where it
     * also becomes the progress bar's maximum.
     */
    public int total = 100;
    public CustomDialog dialog;
    /**
     * Sent back as the templist extra for hidden2hidden to AlbumDataListActivity and in every case
     * to SelectPhotosActivity.
     */
    public ArrayList<AlbumData> movedAlbums = new ArrayList<>();
    public ArrayList<VisibleAlbumData> visibleAlbums = new ArrayList<>();
    public String backTag;
    /**
     * Only its size is checked, in returnToActivity: non-zero shows a toast with the count for two
     * tags and turns the result into RESULT_CANCELED for SinglePhotoActivity1 and
     * ChatSinglePhotoActivity.
     */
    public ArrayList<AlbumData> brokenAlbums = new ArrayList<>();

    /**
     * Built with this activity during field initialisation, so it exists before onCreate runs.
     */
    public Handler handler = new SelectAlbumHandler(this);

    /**
     * The static wrappers from here to accessWriteThumb2PicFile each read or write one field, or
     * forward one call, on the given activity; each setter returns the value it stored.
     */
    public static ProgressDialog getProgressDialog(SelectAlbumActivity activity) {
        return activity.progressDialog;
    }

    public static int getMovedCount(SelectAlbumActivity activity) {
        return activity.movedCount;
    }

    public static ArrayList<Map<String, Object>> getAlbumMaps(SelectAlbumActivity activity) {
        return activity.albumMaps;
    }

    // 返回自增前的值
    public static int incrementMovedCount(SelectAlbumActivity activity) {
        return activity.movedCount++;
    }

    public static int getTotal(SelectAlbumActivity activity) {
        return activity.total;
    }

    public static CustomDialog getDialog(SelectAlbumActivity activity) {
        return activity.dialog;
    }

    public static boolean isMoving(SelectAlbumActivity activity) {
        return activity.moving;
    }

    public static ArrayList<AlbumData> getAlbumDataList(SelectAlbumActivity activity) {
        return activity.albumDataList;
    }

    public static String getBackTag(SelectAlbumActivity activity) {
        return activity.backTag;
    }

    public static ArrayList<AlbumData> getMovedAlbums(SelectAlbumActivity activity) {
        return activity.movedAlbums;
    }

    public static int setMovedCount(SelectAlbumActivity activity, int movedCount) {
        activity.movedCount = movedCount;
        return movedCount;
    }

    public static ProgressDialog setProgressDialog(SelectAlbumActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
        return dialog;
    }

    public static CustomDialog setDialog(SelectAlbumActivity activity, CustomDialog dialog) {
        activity.dialog = dialog;
        return dialog;
    }

    public static boolean setMoving(SelectAlbumActivity activity, boolean moving) {
        activity.moving = moving;
        return moving;
    }

    public static void accessReturnToActivity(SelectAlbumActivity activity, String activityTag) {
        activity.returnToActivity(activityTag);
    }

    public static void accessWriteThumb2PicFile(SelectAlbumActivity activity, String inPath, int dataId) {
        activity.writeThumb2PicFile(inPath, dataId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selectalbum);

        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        completeButton = (Button) findViewById(R.id.selectalbum_complete_btn);
        completeButton.setOnClickListener(new FinishClickListener2(this));
        listView = (ListView) findViewById(R.id.albums_hidden_listview);
        listView.setOnItemClickListener(this);
        // Used in onStart so only the current user's albums are queried.
        userId = AppState.getInstance(this).getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity goes away mid-move is dismissed so its window
        // does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // Clears the shared loader's cache once the list that used it is gone.
        ImageLoader.getInstance(this).clearCache();
        System.gc();
    }

    // 显示相册中图片及数量listview
    class AlbumAdapter extends ArrayAdapter<Map<String, Object>> implements AbsListView.OnScrollListener {
        public Context context;

        public AlbumAdapter() {
            // albumMaps is handed to the base class, but getCount and getView read the outer field
            // directly, so a null list simply shows zero rows.
            super(SelectAlbumActivity.this, R.layout.photo_list_item1, albumMaps);
            context = SelectAlbumActivity.this;
        }

        @Override
        public int getCount() {
            if (albumMaps != null && albumMaps.size() > 0) {
                return albumMaps.size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row brings its holder in the tag, so findViewById runs only once per
            // inflated row.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.photo_list_item1, null);
                holder.name = (TextView) view.findViewById(R.id.photo_list_item_name);
                holder.count = (TextView) view.findViewById(R.id.photo_list_item_number2);
                holder.image = (ImageView) view.findViewById(R.id.photo_list_item_pic);
                holder.frame = (RelativeLayout) view.findViewById(R.id.photo_list_item_pic_frame);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(albumMaps.get(position).get("name").toString());
            // Names whose Chinese-aware length passes 15 get a fixed width of 265 and an end
            // ellipsis, so the text is cut instead of growing; shorter names wrap their content.
            if (DateTextUtil.getChineseAwareLength(albumMaps.get(position).get("name").toString()) > 15) {
                RelativeLayout.LayoutParams segmentParams = new RelativeLayout.LayoutParams(265, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.name.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                segmentParams.setMargins(5, 0, 0, 0);
                holder.name.setLayoutParams(segmentParams);
                holder.count.setText("(" + albumMaps.get(position).get("count") + ")");
            } else {
                RelativeLayout.LayoutParams segmentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                segmentParams.setMargins(5, 0, 0, 0);
                holder.name.setLayoutParams(segmentParams);
                holder.count.setText("(" + albumMaps.get(position).get("count") + ")");
            }
            String path = (String) albumMaps.get(position).get("imageUrl");

            holder.image.setTag(path);
            // With a cover path the frame background is cleared so a placeholder left on a
            // recycled row does not remain; with none, the image is hidden and a placeholder frame
            // is shown.
            if (path != null && !"".equals(path)) {
                Logger.info(activityTag, "getview异步加载图片的路径：：" + path);
                ImageLoader.getInstance(context).display(holder.image, path, "hidden", R.drawable.nophoto);
                holder.image.setVisibility(View.VISIBLE);
                holder.frame.setBackgroundResource(0);
            } else {
                holder.image.setVisibility(View.GONE);
                // The placeholder is chosen from the first moved item, as every item in
                // albumDataList is taken to share one videoFlag.
                if (albumDataList.get(0).videoFlag == 1) {
                    holder.frame.setBackgroundResource(R.drawable.hidden_no_video);
                } else {
                    holder.frame.setBackgroundResource(R.drawable.hidden_no_album);
                }
            }
            return view;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        class ViewHolder {
            public TextView name;
            public TextView count;
            public ImageView image;
            public RelativeLayout frame;
        }
    }

    // 响应listView中的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is stored in the map as an Integer, so it is turned into a string to compare with
        // albumId and to pass to the threads.
        final String moveToAlbumId = String.valueOf(albumMaps.get(position).get("id"));

        // 1.如果移动类型是hidden2hidden
        if (moveType.equals("hidden2hidden")) {
            // Clicking the source album does nothing.
            if (!moveToAlbumId.equals(albumId)) {
                String destAlbumName = albumMaps.get(position).get("name").toString();
                String dialogMessage = "";
                String dialogTitle = "";
                if (albumDataList.get(0).videoFlag == 0) {
                    dialogMessage = getResources().getString(R.string.moving_photos_to_album, destAlbumName);
                    dialogTitle = getResources().getString(R.string.select_album_dialog_move_photos);
                } else {
                    dialogMessage = getResources().getString(R.string.moving_videos_to_album, destAlbumName);
                    dialogTitle = getResources().getString(R.string.select_album_dialog_move_videos);
                }
                // moving is set before the dialog and thread start, so it is already true when the
                // thread runs.
                moving = true;
                dialog = new CustomDialog(this, true);
                dialog.setTitleText(dialogTitle);
                dialog.showMessage(dialogMessage);
                progressBar = dialog.showProgressBar();
                // The dialog can only be closed through its single cancel button, which gets a
                // ResetSelectionListener built on this activity.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // The bar's maximum equals the batch size, e.g. 12 selected photos give a bar from
                // 0 to 12.
                total = albumDataList.size();
                progressBar.setMax(total);
                dialog.showSingleButton(R.string.cancel, new ResetSelectionListener(this));
                dialog.show();
                // The move runs off the UI thread and gets the destination id and name.
                new FileMoveThread(this, moveToAlbumId, destAlbumName).start();
            }
        }

        // 2.如果移动类型是receive2hidden或chat2hidden
        else if (moveType.equals("receive2hidden") || moveType.equals("chat2hidden")) {
            // No dialog or moving flag is set on this path; the thread gets only the destination
            // id.
            new SaveAlbumThread(this, moveToAlbumId).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Extras are read on every start, so these fields are refreshed each time, while
        // albumMaps, once built, is kept.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            albumId = bundle.getString("albumId");
            moveType = bundle.getString("moveType");
            backTag = bundle.getString("backTag");
            albumDataList = bundle.getParcelableArrayList("datas");
        }

        // 获取已建相册专辑列表,图片获取相册,视频获取视频专辑
        if (albumMaps == null) {
            // The first item decides photo or video albums, so albumDataList must not be empty
            // when present. videoFlag 0 means photos, and a missing list falls through to video
            // albums.
            if (albumDataList != null && albumDataList.get(0).videoFlag == 0) {
                cursor = AlbumManager.getPhotoAlbums("1", String.valueOf(userId), this.getApplicationContext());
            } else {
                cursor = AlbumManager.getVideoAlbums("4", String.valueOf(userId), this.getApplicationContext());
            }
            // With no rows albumMaps stays null and the list is empty; the cursor is closed either
            // way because its rows have been copied into maps.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    albumMaps = buildAlbumList(cursor);
                }
                cursor.close();
            }
        }

        // A new adapter is set on each start, over whatever albumMaps holds then.
        adapter = new AlbumAdapter();
        listView.setAdapter(adapter);

    }

    // build albummaps
    public final ArrayList<Map<String, Object>> buildAlbumList(Cursor cursor) {
        // Expects the cursor already on its first row and walks to the end; in a do-while,
        // continue still evaluates moveToNext, so skipping the source album does not stop the
        // loop.
        ArrayList<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        LocalCrypto sc = new LocalCrypto();
        do {
            int albumId = cursor.getInt(0);
            // 如果移动类型为hidden2hidden,当前专辑不显示在专辑列表中
            if (moveType.equals("hidden2hidden") && albumId == Integer.parseInt(this.albumId)) {
                continue;
            }
            map = new HashMap<String, Object>();
            map.put("id", albumId);
            map.put("orderId", cursor.getInt(1));

            // Column 2 holds the encrypted name, decrypted with the current user's id; columns 3,
            // 4 and 5 give the cover path, item count and a system flag.
            String albumName = sc.decryptTextWithId(cursor.getString(2), AppState.getInstance().getUserId());
            // 根据系统标志确定专辑名称
            if (cursor.getInt(5) == 1) {
                if (albumName.equals("Default Album")) {
                    albumName = getResources().getString(R.string.default_album);
                } else if (albumName.equals("Default Video Album")) {
                    albumName = getResources().getString(R.string.default_video);
                }
            }
            map.put("name", albumName);
            map.put("imageUrl", ImagePathUtil.toImageUrl(cursor.getString(3)));
            map.put("count", cursor.getInt(4));
            tempList.add(map);
        } while (cursor.moveToNext());
        return tempList;
    }

    /**
     * 相册移动成功或者无移动之后，根据不同情况，返回不同的Acticity。</p>
     *
     * @param activityTag
     */
    public final void returnToActivity(String activityTag) {
        // An unknown tag leaves the activity open and sets no result.
        Intent intent = null;
        if (activityTag.equals("AlbumDataListActivity")) {
            intent = new Intent(SelectAlbumActivity.this, AlbumDataListActivity.class);
            intent.putExtra("dropboxtype", 1);
            if (moveType.equals("hidden2hidden")) {
                intent.putParcelableArrayListExtra("templist", movedAlbums);
            }
            // Here broken items only raise a toast; the result is RESULT_OK either way.
            if (brokenAlbums.size() > 0) {
                Toast.makeText(this, getString(R.string.break_photos, String.valueOf(brokenAlbums.size())), Toast.LENGTH_SHORT).show();
            }
            setResult(RESULT_OK, intent);
            finish();
        } else if (activityTag.equals("SinglePhotoActivity1")) {
            intent = new Intent(SelectAlbumActivity.this, SinglePhotoActivity1.class);
            if (brokenAlbums.size() > 0) {
                Toast.makeText(this, getString(R.string.break_photos, String.valueOf(brokenAlbums.size())), Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED, intent);
            } else {
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        } else if (activityTag.equals("SelectPhotosActivity")) {
            // This branch ignores brokenAlbums and always returns the moved list.
            intent = new Intent(SelectAlbumActivity.this, SelectPhotosActivity.class);
            intent.putParcelableArrayListExtra("templist", movedAlbums);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (activityTag.equals("ChatSinglePhotoActivity")) {
            intent = new Intent(SelectAlbumActivity.this, ChatSinglePhotoActivity.class);
            if (brokenAlbums.size() == 0) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED, intent);
            }
            finish();
        }

    }

    /**
     * 由fcompress文件生成scompress缩略图。</p>
     *
     * @param inPath
     * @param dataId
     */
    public final void writeThumb2PicFile(String inPath, int dataId) {
        // The decrypted copy sits beside the input with every fcompress replaced by original, e.g.
        // /a/fcompress/7.dat becomes /a/original/7.dat, and is deleted at the end.
        String originalPath = inPath.replace("fcompress", "original");
        // 解密小图
        LocalCrypto sc = new LocalCrypto();
        sc.decryptFileWithId(inPath, originalPath, dataId);

        final WindowManager wm = (WindowManager) AppState.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        // The shorter screen side is used, so rotation does not change the size: on 1080x1920,
        // screenSize is 1080 and the target edge is 1080 / 4 - 5 = 265.
        int screenSize = (wm.getDefaultDisplay().getWidth() > wm.getDefaultDisplay().getHeight()) ? wm.getDefaultDisplay().getHeight() : wm.getDefaultDisplay().getWidth();
        int widthOffset = screenSize / 4;
        widthOffset -= 5;
        int targetWidth = widthOffset;
        final int bitmapWidth = targetWidth;
        final int bitmapHeight = targetWidth;

        // Rotation is read from the decrypted file before decoding and applied to the decoded
        // bitmap afterwards.
        int degree = BitmapUtils.getExifRotation(originalPath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels; a read failure returns at once.
        opts.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(originalPath)) {
            BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (bitmapWidth > 0 && opts.outWidth > 0) {
            // The requested height keeps the source's aspect ratio: a 4000x3000 image gives 265 *
            // 3000 / 4000 = 198 in integer math; a zero width falls back to a sample size of 1.
            opts.inSampleSize = BitmapUtils.getSampleSize(opts.outWidth, opts.outHeight, bitmapWidth, bitmapHeight * opts.outHeight / opts.outWidth);
        } else {
            opts.inSampleSize = 1;
        }
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;

        try (FileInputStream in = new FileInputStream(originalPath)) {
            // Decoding, rotation, encoding and encryption all sit inside this try, so any failure
            // is logged and the delete below still runs.
            Bitmap finalBitmap = BitmapUtils2.rotateBitmap(BitmapFactory.decodeStream(in, null, opts), degree);
            byte[] b = BitmapUtils.bitmapToJpegBytes(finalBitmap);
            // 使用replaceFirst，只替换第一次出现的.dat
            String path = originalPath.replaceFirst("original", "scompress").replaceFirst("\\.dat", "_2.dat");
            Logger.info(activityTag, "cloudRestore chat image produce:" + path);
            // The JPEG bytes are encrypted under the data id as a string, e.g. /a/original/7.dat
            // is written as /a/scompress/7_2.dat.
            sc.encryptThumb(b, path, String.valueOf(dataId));
            BitmapUtils2.recycleBitmap(finalBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(activityTag, "writeThumb2PicFile error");
        }
        // 删除原始文件
        new File(originalPath).delete();
    }
}
