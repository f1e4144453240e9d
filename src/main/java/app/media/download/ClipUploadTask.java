/*
 * Decrypts a stored compressed photo into the task's upload temp path, uploads it through the
 * UploadManager singleton, and reports the outcome through static ChatGroupRequest helpers. run
 * fills in a missing width or height from the decoded file's bounds before uploading. Each of its
 * three exits calls cleanupUpload. The two failure exits send notifyUploadResult with empty
 * strings, while success hands the result to handleUploadResult and reports "failed" only if that
 * returns false.
 */
package app.media.download;

import android.graphics.BitmapFactory;

import app.core.callback.LocalCrypto;
import app.core.upload.UploadManager;
import app.chat.crypto.ChatFilePaths;
import app.util.Logger;

/**
 * Task that handles the async upload flow of a clip: decrypt temp file, upload it, then notify.
 */
public class ClipUploadTask implements Runnable {
    public final ChatGroupRequest owner;
    public final ChatFilePaths task;
    public final int kind;
    public final long messageId;

    public ClipUploadTask(ChatGroupRequest owner, ChatFilePaths task, int kind, long messageId) {
        this.owner = owner;
        this.task = task;
        this.kind = kind;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        String destPath = task.buildPhotoPath();

        LocalCrypto localCrypto = new LocalCrypto();
        // kind is passed as the key id for decryption; on failure nothing is uploaded and
        // markUploadStarted is never called.
        boolean success = localCrypto.decryptFileWithId(task.compressedPhotoPath, task.uploadTempPath, kind);
        if (!success) {
            Logger.info("BriveToUploadClip", "0 :: result = failed, jucoreMsgId = " + messageId);
            ChatGroupRequest.cleanupUpload(owner, task);
            ChatGroupRequest.notifyUploadResult(owner, "failed", messageId, kind, "", "");
            return;
        }

        // Runs only once the decrypted temp file has been written.
        ChatGroupRequest.markUploadStarted(owner, task);

        // Fill in missing dimensions from the decoded file bounds
        if (task.mediaWidth == 0 || task.mediaHeight == 0) {
            // inJustDecodeBounds reads only the image header without allocating pixels; if the
            // file cannot be decoded, Android sets outWidth and outHeight to -1.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(task.uploadTempPath, opts);
            task.mediaWidth = opts.outWidth;
            task.mediaHeight = opts.outHeight;
        }

        UploadManager uploadManager = UploadManager.getInstance();
        String result = uploadManager.uploadFile(task.uploadTempPath, destPath);

        // Only these two strings count as failure; any other result string is treated as a
        // successful upload.
        if ("failed".equals(result) || "cancelled".equals(result)) {
            // failure path
            Logger.info("BriveToUploadClip", "1 :: result = " + result + " jucoreMsgId = " + messageId);
            ChatGroupRequest.cleanupUpload(owner, task);
            ChatGroupRequest.notifyUploadResult(owner, result, messageId, kind, "", "");
            return;
        }

        // Success path
        Logger.info("BriveToUploadClip", "2 :: result = " + result + "QWE jucoreMsgId = " + messageId);
        task.buildHtmlPath();

        boolean handled = ChatGroupRequest.handleUploadResult(owner, task, result, uploadManager, kind, messageId);
        if (!handled) {
            ChatGroupRequest.notifyUploadResult(owner, "failed", messageId, kind, "", "");
        }
        // On success cleanup runs after the result is handled, whereas the failure branches clean
        // up before notifying.
        ChatGroupRequest.cleanupUpload(owner, task);
    }
}
