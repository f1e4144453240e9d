/*
 * Resumes opening a document message once PermissionHelper reports back. onComplete calls
 * ChatMessageOpener.openDocument, which checks READ_EXTERNAL_STORAGE again before starting the
 * document viewer. onCompleteFlagged does nothing.
 */
package app.chat.listener;

import android.app.Activity;

import app.perm.PermissionHelper;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Callback for document click permission
 */
public final class DocumentClickPermissionCallback implements PermissionHelper.ResultCallback {

    public final Activity activity;
    public final ChatGroupMessage message;

    public DocumentClickPermissionCallback(Activity activity, ChatGroupMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        ChatMessageOpener.openDocument(activity, message);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
    }
}
