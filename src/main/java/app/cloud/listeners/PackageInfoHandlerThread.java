/*
 * Thread holding the PackageInfoHandler that creates and starts it at payment step 101.
 */
package app.cloud.listeners;

public class PackageInfoHandlerThread extends Thread {
    public final PackageInfoHandler handler;

    public PackageInfoHandlerThread(PackageInfoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
    }
}
