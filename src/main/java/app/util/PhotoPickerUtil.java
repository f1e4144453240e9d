/*
 * Static helpers for picture files: camera capture to a given path, cropping, album picking,
 * resolving a URI to a file path, and building paths under the app's zip and portrait folders.
 * takePhoto needs camera and storage permissions; when requestIfNeeded returns false,
 * CameraPermissionCallback later calls it again with the same arguments. Camera, crop and album
 * results return to the caller's onActivityResult under the request code it passed.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.callback.AesEncryptor;
import k.a.a.h.crypto.CipherWrapper;
import app.model.net.AppPaths;
import app.perm.PermissionHelper;

public class PhotoPickerUtil {
    public static void takePhoto(Activity activity, String path, int requestCode) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!PermissionHelper.getInstance().requestIfNeeded("ProtraitUtil", "camera", true, permissions, new CameraPermissionCallback(activity, path, requestCode), activity)) {
            return;
        }
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to path, shared as a FileIntents URI
        // with read and write grants so the camera app may open it.
        File file = new File(path);
        Uri uri = FileIntents.getFileUri(activity, file);
        intent.putExtra("orientation", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks for a 100x100 crop returned inline (return-data true) through the
     * com.android.camera.action.CROP action, which not every device handles; unlike
     * pickPhotoFromAlbum, a missing handler is not caught here.
     */
    public static void cropPhoto(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);

        intent.putExtra("return-data", true);

        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Below API 19 uses ACTION_GET_CONTENT with 100x100 inline-data extras; from 19 on uses
     * ACTION_PICK on external images without them. A missing handler is only logged.
     */
    public static void pickPhotoFromAlbum(Activity activity, int requestCode) {
        try {
            if (Build.VERSION.SDK_INT < 19) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");

                i.putExtra("copy", true);
                i.putExtra("aspectX", 1);
                i.putExtra("aspectY", 1);
                i.putExtra("outputX", 100);
                i.putExtra("outputY", 100);
                i.putExtra("return-data", true);
                activity.startActivityForResult(i, requestCode);
            } else {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
            }
        } catch (ActivityNotFoundException cause) {
            Logger.info("PortraitUtil", "getPhotoFromAlbum error = " + cause.getCause());
        }
    }

    /**
     * The name is the current time as yyyyMMddHHmmss.zip, so two calls in one second give the same
     * path. ZIP_PATH is created if absent and joined to the name with no separator added.
     */
    public static String newZipFilePath() {
        String dir = AppPaths.ZIP_PATH;
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = date + ".zip";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(dir, fileName);
        return dir + fileName;
    }

    /**
     * The file name is AesEncryptor.encrypt of photoName's bytes plus .png under PORTRAIT_PATH;
     * deletePhotoFile rebuilds it from the friend id to find the same file.
     */
    public static String getPngPath(String photoName) {
        String dir = AppPaths.PORTRAIT_PATH;
        AesEncryptor aes = new AesEncryptor();
        String encryptount = aes.encrypt(photoName.getBytes()) + ".png";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(dir, encryptount);
        return dir + encryptount;
    }

    /**
     * An existing file path is returned as is; otherwise the MediaStore DATA column of the first
     * row is used, and a null or empty query keeps the URI path.
     */
    public static String getRealPath(Activity activity, Uri uri) {
        String actualPath = uri.getPath();
        File file = new File(actualPath);
        if (file.isFile()) {
            return actualPath;
        }

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(uri, proj,
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualPath = cursor.getString(actual_image_column_index);
        }
        if (cursor != null) {
            cursor.close();
        }
        return actualPath;
    }

    /**
     * Returns true in every case, even when input is missing and nothing is written, or when
     * CipherWrapper throws, which is only printed.
     */
    public static boolean saveBytes(byte[] data, String photoName, Context context) {
        try {
            if (data != null && !DateTextUtil.isEmpty(photoName)) {
                CipherWrapper wrapper = new CipherWrapper();
                wrapper.saveBytes(data, photoName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * False when the file is absent, otherwise FileUtils.deleteFile's result.
     */
    public static boolean deletePhotoFile(Context context, long friendId) {
        boolean flag = false;
        String encryptName = PhotoPickerUtil.getPngPath("" + friendId);
        File encryptFile = new File(encryptName);
        if (encryptFile.exists()) {
            flag = FileUtils.deleteFile(encryptFile);
        }
        return flag;
    }
}
