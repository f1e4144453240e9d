/*
 * Turns photos picked from one of three sources into chat file-path sets and hands each to the
 * chat activity for sending. The Bundle's "albumType" picks the source: "2" holds visible album
 * items, "1" hidden album items, and "3" plain path strings under "imgpaths". Each item gets a
 * fresh ChatFilePaths that PhotoSaver stores; types "2" and "3" also encrypt the stored photo,
 * then every valid set is published. The type string rides along in thumbnailPath so
 * onProgressUpdate knows the source, and every result returned is true, so failures show only as
 * missing messages.
 */
package app.photo;

import android.os.Bundle;

import java.util.ArrayList;

import app.chat.crypto.ChatFilePaths;
import app.chat.emoticon.PhotoSaver;
import app.core.callback.LocalCrypto;
import app.image.loader.AsyncTaskBase;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class PhotoSendTask extends AsyncTaskBase<Bundle, ChatFilePaths, Boolean> {
    public ChatListViewActivity activity;

    public PhotoSendTask(ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean doInBackground(Bundle... params) {
        // Only the first Bundle is read; any others are ignored.
        Bundle bundle = params[0];
        String type = bundle.getString("albumType");
        Logger.info("SendPhotosAsync", "type = " + type);
        // A missing or empty type sends nothing but still reports true.
        if (StringUtil.isEmpty(type)) {
            return true;
        }
        if ("2".equals(type)) {
            // system photo
            ArrayList<VisibleAlbumData> sysDatas = bundle.getParcelableArrayList("datas");
            for (VisibleAlbumData sysData : sysDatas) {
                if (sysData == null) {
                    continue;
                }
                // With no activity the items are skipped, since its account type and mode are
                // needed.
                if (activity != null) {
                    String photoPath = sysData.filePath;
                    ChatFilePaths paths = new ChatFilePaths();
                    paths.buildImagePaths();
                    paths.photoPath = photoPath;
                    // thumbnailPath carries the source type here, not a thumbnail location, and
                    // onProgressUpdate depends on it.
                    paths.thumbnailPath = type;
                    // The static page mode and message count of the chat screen are passed along;
                    // the final true marks an outside photo, unlike hidden photos below.
                    boolean isValid = PhotoSaver.savePhoto(ChatListViewActivity.pageMode, ChatListViewActivity.lastMessageCount, activity.accountType, paths, true);
                    Logger.info("SendPhotosAsync", "system photo,then save photo isValid = " + isValid);
                    if (isValid) {
                        LocalCrypto crypto = new LocalCrypto();
                        // The saved photo is encrypted into photoDataPath keyed by the account
                        // type as a string, and only then is the set published.
                        crypto.encryptFile(paths.photoPath, paths.photoDataPath, String.valueOf(activity.accountType));
                        this.publishProgress(paths);
                    }
                }
            }
        } else if ("1".equals(type)) {
            // hidden photo
            ArrayList<AlbumData> albumDatas = bundle.getParcelableArrayList("datas");
            for (AlbumData albumData : albumDatas) {
                if (albumData == null) {
                    continue;
                }
                if (activity != null) {
                    String photoPath = albumData.imageUrl;
                    ChatFilePaths paths = new ChatFilePaths();
                    paths.buildImagePaths();
                    paths.thumbnailPath = type;
                    // Hidden photos are imported into the path set instead of assigning photoPath,
                    // and no separate encryption step follows.
                    PhotoSaver.importHiddenPhoto(photoPath, activity.accountType, paths);
                    boolean isValid = PhotoSaver.savePhoto(ChatListViewActivity.pageMode, ChatListViewActivity.lastMessageCount, activity.accountType, paths, false);
                    Logger.info("SendPhotosAsync", "Getting hidden photo isValid =  " + isValid);
                    if (isValid) {
                        this.publishProgress(paths);
                    }
                }
            }
        } else if ("3".equals(type)) {
            ArrayList<String> imgPaths = bundle.getStringArrayList("imgpaths");
            // An empty list returns early; a missing list is not checked.
            if (imgPaths.size() == 0) {
                return true;
            }
            for (String imgPath : imgPaths) {
                if (imgPath == null) {
                    continue;
                }
                if (activity != null) {
                    String photoPath = imgPath;
                    ChatFilePaths paths = new ChatFilePaths();
                    paths.buildImagePaths();
                    paths.photoPath = photoPath;
                    paths.thumbnailPath = type;
                    boolean isValid = PhotoSaver.savePhoto(ChatListViewActivity.pageMode, ChatListViewActivity.lastMessageCount, activity.accountType, paths, true);
                    Logger.info("SendPhotosAsync", "system photo,then save photo isValid = " + isValid);
                    if (isValid) {
                        LocalCrypto crypto = new LocalCrypto();
                        crypto.encryptFile(paths.photoPath, paths.photoDataPath, String.valueOf(activity.accountType));
                        this.publishProgress(paths);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onProgressUpdate(ChatFilePaths... values) {
        ChatFilePaths paths = values[0];
        // Types "2", "3" and "1" are all sent the same way; a null set or any other type sends
        // nothing.
        if (paths != null && ("2".equals(paths.thumbnailPath) || "3".equals(paths.thumbnailPath))) {
            if (activity != null) {
                // Chat mode 10 sends the photo as a contact message; other modes send a media
                // message with kind 2.
                if (10 == activity.chatMode) {
                    activity.sendContactMessage(paths);
                } else {
                    activity.sendMediaMessage(2, paths);
                }
            }
        } else if (paths != null && "1".equals(paths.thumbnailPath)) {
            if (activity != null) {
                if (10 == activity.chatMode) {
                    activity.sendContactMessage(paths);
                } else {
                    activity.sendMediaMessage(2, paths);
                }
            }
        }
    }
}
