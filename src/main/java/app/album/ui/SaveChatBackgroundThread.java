/*
 * Worker thread that stores the activity's photoBitmap as a chat background. It writes a JPEG copy
 * into tempDir and decodes it again within AppState's maximum size. It then records the path as
 * the user's global chat background or returns it to the caller as bgPath. The activity finishes
 * whether or not the file work succeeds.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.AppState;
import app.countrycode.RangeRecord;
import app.model.net.AppPaths;
import app.telvivex.db.ChatSettingDao;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.Logger;
import ws.cysano.im.ui.albums.AlbumCameraActivity;

public class SaveChatBackgroundThread extends Thread {
    public final AlbumCameraActivity activity;
    public SaveChatBackgroundThread(AlbumCameraActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        String directoryPath2Save = AppPaths.tempDir;
        File outDir = new File(directoryPath2Save);
        // tempDir and any missing parent folders are created before the first write; the result of
        // mkdirs is not checked.
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        String path = directoryPath2Save + AlbumCameraActivity.getPhotoPath(activity) + ".dat";
        File file = new File(path);
        FileOutputStream fileOutputStream ;
        try {
            fileOutputStream = new FileOutputStream(file);
            activity.photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // The JPEG just written is decoded again, sampled to fit AppState.maxWidth and
            // maxHeight. A null result keeps the unscaled file and its path.
            Bitmap finalBitmap = BitmapUtils.decodeSampledBitmap(path, AppState.maxWidth, AppState.maxHeight);
            if (finalBitmap != null) {
                // The scaled copy is named from the current time plus 10 ms. The first file is
                // deleted and the path switched only when that save succeeds.
                String pathString = directoryPath2Save + String.valueOf(System.currentTimeMillis() + 10) + ".dat";

                // 使用BitmapUtils2保存最终图片
                if (BitmapUtils2.saveBitmapToFile(finalBitmap, pathString)) {
                    File file2Delete = new File(path);
                    file2Delete.delete();
                    path = pathString;
                }
            }
            if (!AlbumCameraActivity.isSinglePath(activity)) {
				/*
				 * 全局聊天背景
				 */
                RangeRecord photoInfo = ChatSettingDao.loadChatSetting(activity, AppState.getInstance().getUserId());
                // In global mode the user's chat setting record gets to = 0 and text = the final
                // image path, and the record is saved.
                photoInfo.to = 0;
                photoInfo.text = path;
                ChatSettingDao.saveChatSetting(photoInfo, activity);
                Logger.info(AlbumCameraActivity.getLogTag(activity), "已经保存全局聊天背景图片");
            } else {
                // In single mode nothing is stored; the path goes back to the caller as the bgPath
                // extra with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("bgPath", path);
                activity.setResult(Activity.RESULT_OK, intent);
                Logger.info(AlbumCameraActivity.getLogTag(activity), "已经传递单张聊天背景图片");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        activity.finish();
    }
}
