/*
 * Video helpers for the albums: thumbnails, duration, resolving a content or file Uri to a
 * filesystem path, launching camera capture and playback, and naming new media files.
 * startVideoCapture relies on createMediaFile for its output file, and getPathFromUri hands off to
 * getFilePathFromUri above API 17. Most failures are logged and turned into null or 0 rather than
 * thrown.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.AppState;
import app.model.net.AppPaths;
import app.telvivex.db.DatabaseUtil;
import app.util.FileIntents;
import app.util.Logger;
import app.util.UriPathUtil;

import ws.cysano.im.ui.albums.AlbumDataListActivity;
import ws.cysano.im.ui.albums.PlayVideoActivity;

public class VideoUtil {

    /**
     * Left at its default of 0, so createMediaFile recognises 0 as image, 1 as mp4 and 2 as 3gp.
     */
    public static int typeImage;
    public static int typeVideoMp4 = 1;
    public static int typeVideo3gp = 2;

    /**
     * MICRO_KIND gives the smallest thumbnail. Any Throwable is logged, and null is returned for
     * failures or for videos with no frame.
     */
    public static Bitmap createThumbnail(String path) {
        Bitmap b = null;
        try {
            b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        } catch (Throwable e) {
            Logger.error(VideoUtil.class.getSimpleName(), "getVideoThumbnail error : " + e.getMessage());
        }
        return b;
    }

    public static int getVideoDuration(Context context, Uri uri) {
        int duration = 0;
        // A null uri or context skips the player entirely and returns 0. Errors during setup also
        // leave 0.
        if (uri != null && context != null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(context, uri);
                player.prepare();
                // Milliseconds become whole seconds rounded up. For example, 61,200 ms gives 61.2,
                // which becomes 62.
                duration = (int) Math.ceil(player.getDuration() / 1000.0f);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // The player is released on every path, so native resources do not outlive the
                // call.
                player.release();
            }
        }
        return duration;
    }

    public static Bitmap getVideoThumbnail(Context context, String path) {
        Bitmap b = null;
        try {
            // MINI_KIND produces a larger thumbnail than createThumbnail; failures are logged and
            // give null.
            b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (Throwable e) {
            Logger.error(VideoUtil.class.getSimpleName(), "getVideoThumbnail error : " + e.getMessage());
        }
        return b;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        String path = null;
        if (uri == null) {
            Logger.error(VideoUtil.class.getSimpleName(), "getPathFromUri param uri==null");
            return null;
        }
        Logger.debug(VideoUtil.class.getSimpleName(), "getPathFromUri uri=" + uri);
        // On API 17 and lower the media store is queried directly, taking the first row when
        // ordered by descending _ID. A null context returns null without logging.
        if (Build.VERSION.SDK_INT <= 17) { // version <= 4.2.2
            if (context != null) {
                ContentResolver cr = context.getContentResolver();
                // 查询此文件在media库中的记录
                try {
                    cursor = cr.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media._ID + " desc");
                    if (cursor != null && cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } catch (Throwable e) {
                    Logger.error(VideoUtil.class.getSimpleName(), "getPathFromUri failed, message:" + e.getMessage());
                } finally {
                    // The cursor is closed even when the query or read throws.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                if (path == null) {
                    Logger.error(VideoUtil.class.getSimpleName(), "error occurs in getPathFromUri");
                } else {
                    Logger.debug(VideoUtil.class.getSimpleName(), "getPathFromUri return path=" + path);
                }
            }
        } else {    //version > 4.2.2
            path = getFilePathFromUri(uri, context);
        }
        return path;
    }

    /**
     * The uri must not be null, and for non-file uris the context must not be null either. A null
     * path comes back when the cursor is null or has no rows.
     */
    public static String getFilePathFromUri(Uri uri, Context context) {
        String path = null;
        String finalUri = uri.toString();
        Logger.debug(VideoUtil.class.getSimpleName(), "getFilePathFromURI uriString = " + finalUri);
        // This is a prefix test on the whole uri string, so any scheme starting with "file" takes
        // this branch.
        if (finalUri.startsWith("file")) {
            // getPath decodes percent escapes, so a name with spaces comes back with its spaces.
            path = uri.getPath();
        } else {
            String[] proj = {MediaStore.Video.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj,  null, null, null);
            if (cursor != null) {
                try {
                    Logger.debug(VideoUtil.class.getSimpleName(), "cursor count = " + cursor.getCount());
                    // Images.Media.DATA and Video.Media.DATA name the same _data column. A
                    // provider without it makes this throw, and the exception leaves the method
                    // after the cursor is closed.
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToNext()) {
                        path = cursor.getString(column_index);
                        if (path == null) {
                            // When the media store row has no stored path, UriPathUtil is tried as
                            // a fallback.
                            path = UriPathUtil.getPath(context, uri);
                        }
                    }
                } finally {
                    cursor.close();
                }
            } else {
                Logger.error(VideoUtil.class.getSimpleName(), "getFilePathFromURI cursor is null");
            }
        }
        return path;
    }

    /**
     * Always returns a CameraOutput, never null. Its file and uri stay null when the activity is
     * null, the SDK is 17 or lower, or no file could be created. In that last case the camera is
     * not launched.
     */
    public static AlbumDataListActivity.CameraOutput startVideoCapture(Activity activity, int requestCode) {
        AlbumDataListActivity.CameraOutput cameraOutput = new AlbumDataListActivity.CameraOutput();
        if (activity == null) {
            return cameraOutput;
        }
        AppState.getInstance().isRefreshing = true;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 0 asks the camera for low quality, and the duration limit is 120 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
        Uri uri = null;
        if (Build.VERSION.SDK_INT > 17) {
            File file = null;
            // The DatabaseUtil setting picks 3gp; otherwise the output is mp4.
            if (!DatabaseUtil.useThreeGpFormat()) {
                file = createMediaFile(typeVideoMp4);
            } else {
                file = createMediaFile(typeVideo3gp);
            }
            if (file != null) {
                cameraOutput.file = file;
                // The file is given to the camera as a Uri with read and write grants, so the
                // camera app can write to it.
                uri = FileIntents.getFileUri(activity, file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        cameraOutput.uri = uri;
        return cameraOutput;
    }

    /**
     * A null activity, a null file or a file that does not exist returns without starting
     * anything.
     */
    public static void playVideo(Activity activity, File videoFile, int requestCode) {
        if (activity == null) {
            return;
        }
        if (videoFile == null || !videoFile.exists()) {
            return;
        }
        AppState.getInstance().isRefreshing = true;
        Intent intent = new Intent(activity, PlayVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("path", videoFile.getAbsolutePath());
        try {
            // Launch failures are caught and logged together with the video path instead of being
            // thrown.
            activity.startActivityForResult(intent, requestCode);
        } catch (Throwable t) {
            Logger.error(VideoUtil.class.getSimpleName(), "playvideo error, videoPath" + videoFile.toString());
            t.printStackTrace();
        }
    }

    /**
     * Returns only a File object; nothing is created on disk except the media directory. Returns
     * null when external storage is not mounted, the directory cannot be made, or the type is not
     * 0, 1 or 2.
     */
    public static File createMediaFile(int type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(AppPaths.MEDIA_DIR);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        File mediaFile;
        // Names have second resolution in the default time zone, such as VID_yyyyMMdd_HHmmss.mp4.
        // Two calls within the same second therefore produce the same name.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == typeImage) {
            mediaFile = new File(dir.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
        } else if (type == typeVideoMp4) {
            mediaFile = new File(dir.getPath() + File.separator + "VID_" + timestamp + ".mp4");
        } else if (type == typeVideo3gp) {
            mediaFile = new File(dir.getPath() + File.separator + "VID_" + timestamp + ".3gp");
        } else {
            return null;
        }
        Logger.debug("devuser", "mediaFile path:" + mediaFile.getAbsolutePath());
        return mediaFile;
    }

}
