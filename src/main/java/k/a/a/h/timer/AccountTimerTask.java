/*
 * One countdown tick: it lowers the remaining seconds, then either posts the new count to the
 * shared Handler or, at zero or below, stops the owning timer.
 */
package k.a.a.h.timer;

import android.os.Message;

import java.util.TimerTask;

public class AccountTimerTask extends TimerTask {
	public final AccountTimer accountTimer;

	public AccountTimerTask(AccountTimer owner) {
		this.accountTimer = owner;
	}

	public void run() {
		accountTimer.decrementRemaining(accountTimer);
		if (accountTimer.getRemainingSeconds(accountTimer) > 0) {
			if (accountTimer.getHandler() != null) {
				Message msg = accountTimer.getHandler().obtainMessage();
				msg.what = 60;
				msg.arg1 = accountTimer.getRemainingSeconds(accountTimer);
				accountTimer.getHandler().sendMessage(msg);
			}
		} else {
			accountTimer.stop();
		}
	}
}
