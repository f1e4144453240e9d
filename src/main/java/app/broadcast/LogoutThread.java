/*
 * Runs on its own thread: AccountReset's migration step for the owner's type, then a full reset of
 * the owner, in that order.
 */
package app.broadcast;

public class LogoutThread extends Thread {

    public final AccountReset owner;

    public LogoutThread(AccountReset owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        AccountReset.onMigrationStep(owner, AccountReset.getType(owner));
        AccountReset.triggerFullReset(owner);
    }
}
