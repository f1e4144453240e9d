package app.ui.dialog;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.KexinApp;

public class AppInitRunnable implements Runnable {
    public final KexinApp app;

    public AppInitRunnable(KexinApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        // InitCallback is an inner class, so its instance is bound to this app.
        PermissionHelper.getInstance().init(app, app.new InitCallback());
    }
}
