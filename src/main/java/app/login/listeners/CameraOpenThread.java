/*
 * Opens the camera on a separate thread and tells a handler when it is done, sending the surface
 * holder back inside the message.
 */
package app.login.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import app.util.AccountInfoUtil;
import app.util.Logger;

public class CameraOpenThread extends Thread {
    public boolean openResult;
    public SurfaceHolder surfaceHolder;
    public Handler handler;
    public boolean background;

    public CameraOpenThread(SurfaceHolder surfaceHolder, Handler handler, boolean background) {
        super();
        this.surfaceHolder = surfaceHolder;
        this.handler = handler;
        this.background = background;
    }

    @Override
    public void run() {
        // Nothing happens unless background is true and the camera is supported; in that case
        // openResult keeps its default of false.
        if (background && AccountInfoUtil.isCameraSupported()) {
            Logger.info("OpenCameraWorkThread", "open camera do in backgroud");
            openResult = AccountInfoUtil.openCamera(surfaceHolder);
            // The message with what 65312 is sent whether or not opening succeeded, so the
            // receiver must read openResult for the outcome.
            Message message = handler.obtainMessage();
            message.what = 65312;
            message.obj = surfaceHolder;
            handler.sendMessage(message);
        }
        // The constructor gives the superclass no Runnable target, so this call does nothing.
        super.run();
    }
}
