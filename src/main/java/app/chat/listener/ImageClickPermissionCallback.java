/*
 * Resumes opening an image or video path once PermissionHelper reports back. onComplete calls
 * ChatMessageOpener.openImage, which repeats the storage permission check before launching the
 * photo viewer. onCompleteFlagged does nothing.
 */
package app.chat.listener;

import android.app.Activity;

import app.perm.PermissionHelper;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Permission callback for image messages - opens image after permission granted
 */
public final class ImageClickPermissionCallback implements PermissionHelper.ResultCallback {

    public final Activity activity;
    /**
     * This is the path showImage received, already rewritten to fcompress by openMessage for image
     * types, and it is reused as is.
     */
    public final String filePath;
    public final ChatGroupMessage message;

    public ImageClickPermissionCallback(Activity activity, String filePath, ChatGroupMessage message) {
        this.activity = activity;
        this.filePath = filePath;
        this.message = message;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        ChatMessageOpener.openImage(activity, filePath, message);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean allow) {
    }
}
