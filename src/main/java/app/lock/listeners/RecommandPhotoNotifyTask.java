/*
 * Runnable that makes the RecommandPhotoActivity adapter redraw its items by calling
 * notifyDataSetChanged. It reaches the activity through the holder it was built with.
 */
package app.lock.listeners;

import ws.cysano.im.ui.others.RecommandPhotoActivity;

// Runnable posted from RecommandPhotoHolder that refreshes the activity's adapter.
public class RecommandPhotoNotifyTask implements Runnable {

    public final RecommandPhotoActivity.RecommandPhotoHolder adapterRef;

    public RecommandPhotoNotifyTask(RecommandPhotoActivity.RecommandPhotoHolder adapterHolder) {
        this.adapterRef = adapterHolder;
    }

    @Override
    public void run() {
        RecommandPhotoActivity.getAdapter(adapterRef.activity).notifyDataSetChanged();
    }
}
