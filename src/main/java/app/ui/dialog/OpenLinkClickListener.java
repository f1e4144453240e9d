package app.ui.dialog;

import android.view.View;

import app.lock.listeners.DownloadHelper;

import ws.cysano.im.ui.MainActivity;

public class OpenLinkClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public OpenLinkClickListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // Hands the url given at construction to installApk on each click.
        DownloadHelper.installApk(activity, url);
    }
}
