/*
 * Runnable that shows the net_error_title string as a long Toast, using the holder's activity as
 * context. Like any Toast, it must run on a thread with a Looper, such as the main thread.
 */
package app.lock.listeners;

import android.widget.Toast;

import ws.cysano.im.ui.others.RecommandPhotoActivity;
import ws.cysano.sentry.R;

// Runnable posted from RecommandPhotoHolder that shows a net-error Toast.
public class RecommandPhotoToastTask implements Runnable {

    public final RecommandPhotoActivity.RecommandPhotoHolder adapterRef;

    public RecommandPhotoToastTask(RecommandPhotoActivity.RecommandPhotoHolder adapterHolder) {
        this.adapterRef = adapterHolder;
    }

    @Override
    public void run() {
        Toast.makeText(adapterRef.activity, R.string.net_error_title, Toast.LENGTH_LONG).show();
    }
}
