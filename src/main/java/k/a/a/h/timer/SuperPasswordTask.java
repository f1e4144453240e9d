/*
 * Poll step for SuperPasswordTimer: while AppState reports isBusy it sends CheckSuperPasswordSetup
 * with the login token, device ID and user ID; once isBusy is false it cancels the owner's timer,
 * which ends the polling.
 */
package k.a.a.h.timer;

import java.util.TimerTask;

import app.core.AppState;

public class SuperPasswordTask extends TimerTask{
	public final SuperPasswordTimer owner;

	public SuperPasswordTask(SuperPasswordTimer superPasswordTimer) {
		this.owner = superPasswordTimer;
	}

	@Override
	public void run() {
		if (AppState.getInstance().isBusy) {
			String mStrPushToken = owner.getClientInstance(owner).CopyDeviceID();
			long userid = 0;
			userid = owner.getClientInstance(owner).GetUserID();
			String openId = owner.getClientInstance(owner).GetLoginToken();
			owner.getClientInstance(owner).CheckSuperPasswordSetup(0, 6, openId, mStrPushToken, userid);
		} else {
			owner.cancelTimer();
		}
	}
}
