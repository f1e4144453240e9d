/*
 * Activity-group base that, when it stops while the process is still running, marks a background
 * lock as pending in Lockouter until a BaseActivity or BaseFragmentActivity resume clears it.
 */
package ws.cysano.im.ui.view;

import android.app.ActivityGroup;

import app.broadcast.Lockouter;
import app.core.AppContext;
import app.util.ActivityStateUtil;

public class BaseActivityGroup extends ActivityGroup {

    @Override
    public void onResume() {
        super.onResume();
        boolean downloadPending = AppContext.getInstance().isRefreshing;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (ActivityStateUtil.isAppProcessRunning(this, "MainActivity")) {
            Lockouter.lockPending = true;
        }
    }
}
