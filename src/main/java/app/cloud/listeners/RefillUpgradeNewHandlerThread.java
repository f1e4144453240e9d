/*
 * Thread holding the RefillUpgradeNewHandler that creates and starts it at payment step 101.
 */
package app.cloud.listeners;

public class RefillUpgradeNewHandlerThread extends Thread {
    public final RefillUpgradeNewHandler handler;

    public RefillUpgradeNewHandlerThread(RefillUpgradeNewHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
    }
}
