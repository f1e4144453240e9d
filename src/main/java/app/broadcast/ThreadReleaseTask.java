/*
 * Initialises the service's cloud session, then clears the service's connect-thread reference
 * while holding that thread object's monitor; when no connect thread is set, nothing is cleared.
 */
package app.broadcast;

import ws.cysano.im.service.CMCoreService;

public class ThreadReleaseTask extends Thread {
    public final CMCoreService service;

    public ThreadReleaseTask(CMCoreService service) {
        this.service = service;
    }

    @Override
    public void run() {
        CMCoreService.callInitCloudSession(this.service);
        if (CMCoreService.getConnectThread(this.service) != null) {
            synchronized (CMCoreService.getConnectThread(this.service)) {
                CMCoreService.setConnectThreadFor(this.service, (Thread) null);
            }
        }
    }
}
