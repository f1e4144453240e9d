/*
 * Runnable posted to the UI handler that calls exitApp on its Lockouter from the handler's thread.
 */
package app.broadcast;

// exits the app
public class LockoutRunnable implements Runnable {
    public final Lockouter lockouter;

    public LockoutRunnable(Lockouter lockouter) {
        this.lockouter = lockouter;
    }

    @Override
    public void run() {
        Lockouter.requestExit(lockouter);
    }
}
