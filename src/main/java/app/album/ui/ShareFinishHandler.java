/*
 * Handles message 6, which ShareDecryptThread posts when a source file is missing. It shows a
 * short toast and finishes the share activity; every other message code returns without any
 * action.
 */
package app.album.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.core.callback.LocalCrypto;
import ws.cysano.im.ui.albums.ShareActivity;
import ws.cysano.sentry.R;

public class ShareFinishHandler extends Handler {
    public final ShareActivity activity;

    public ShareFinishHandler(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        new LocalCrypto();
        // Only case 6 leaves the switch. Execution then falls through to the toast and finish
        // below, while the default branch returns first.
        switch (msg.what) {
            default:
                return;
            case 6:
        }
        Toast.makeText(this.activity, R.string.share_losed, Toast.LENGTH_SHORT).show();
        this.activity.finish();
    }
}
