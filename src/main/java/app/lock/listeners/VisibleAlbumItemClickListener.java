/*
 * Starts an APK download for a tapped app entry. The clicked view's tag must be an AppInfo, whose
 * package name and download URL go to DownloadHelper with the adapter's context.
 */
package app.lock.listeners;

import android.view.View;

// Anonymous OnClickListener for RecommendAppAdapter items; downloads the tapped app.
public class VisibleAlbumItemClickListener implements View.OnClickListener {

    public final RecommendAppAdapter owner;

    public VisibleAlbumItemClickListener(RecommendAppAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppInfo app = (AppInfo) v.getTag();
        DownloadHelper.downloadApk(RecommendAppAdapter.getContext(owner), app.packageName, app.downloadUrl);
    }
}
