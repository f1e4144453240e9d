/*
 * Each run asks the owner's client instance whether the email is confirmed. It passes the device
 * ID and a sync time, which comes from a stored ResetPasswordCmd when one exists and otherwise
 * from AppState's lastSyncTime.
 */
package k.a.a.h.timer;

import java.util.TimerTask;

import app.core.AppState;
import app.profile.ResetPasswordCmd;
import app.util.CookieStore;

public class EmailConfirmTask extends TimerTask {
	public final EmailConfirmTimer owner;

	public EmailConfirmTask(EmailConfirmTimer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The owner's clientInstance and context are set only by startTimer, so this task must not
		// run before that.
		String mStrPushToken = owner.getClientInstance(owner).CopyDeviceID();
		long mSynTime = 0;
		ResetPasswordCmd resetSuperPwdCmd = (ResetPasswordCmd) CookieStore.get(owner.getContext(owner), "reSetSuperPasswordCmd");
		if (resetSuperPwdCmd != null) {
			mSynTime = resetSuperPwdCmd.value;
		} else {
			mSynTime = AppState.getInstance().lastSyncTime;
		}
		owner.getClientInstance(owner).checkEmailConfirmed(0, 12, mStrPushToken, mSynTime);
	}
}
