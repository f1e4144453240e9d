/*
 * Ends the app after a migration: it finishes every activity tracked by ActivityStack and
 * ActivityCollector, then kills its own process.
 */
package app.lock.listeners;

import android.os.Process;

import app.core.ActivityCollector;
import app.core.ActivityStack;
import app.util.Logger;
import ws.cysano.im.ui.others.MigrateThirdStepActivity;

public class MigrateExitRunnable implements Runnable {

    public final MigrateThirdStepActivity activity;

    public MigrateExitRunnable(MigrateThirdStepActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		ActivityStack.getInstance().finishAll();
		ActivityCollector.getInstance().finishAll();
		// 杀死当前进程
		Logger.info("MigrateAgainStepActivity", "killProcess");
		// Killing comes last so that both activity lists are closed before the process ends.
		Process.killProcess(Process.myPid());
	}
}
