/*
 * Runs on its own thread: AccountReset's migration step for the owner's type, then a wipe of the
 * owner, in that order.
 */
package app.broadcast;

public class LoginThread extends Thread {

    public final AccountReset owner;

    public LoginThread(AccountReset owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        AccountReset.onMigrationStep(owner, AccountReset.getType(owner));
        AccountReset.triggerWipe(owner);
    }
}
