/*
 * Background task that fetches text from the given address and, when the result is not empty,
 * posts it to the location activity's handler as message 6 with the text in obj. An empty result
 * or a null handler sends nothing.
 */
package app.account.listeners;

import android.os.Message;

import app.util.DateTextUtil;
import app.util.FileUtils;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordVeryifyLocationActivity;

public class LocationLookupTask implements Runnable {
    public final ReSetSuperPasswordVeryifyLocationActivity activity;
    public final String address;

    public LocationLookupTask(final ReSetSuperPasswordVeryifyLocationActivity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void run() {
        // This fetch runs on whatever thread executes the Runnable; only the posted message
        // reaches the handler's thread.
        String postJson = FileUtils.fetchString(address);
        if (!DateTextUtil.isEmpty(postJson)) {
            if (ReSetSuperPasswordVeryifyLocationActivity.getHandler(activity) != null) {
                Message message = ReSetSuperPasswordVeryifyLocationActivity.getHandler(activity).obtainMessage();
                message.obj = postJson;
                message.what = 6;
                ReSetSuperPasswordVeryifyLocationActivity.getHandler(activity).sendMessage(message);
            }
        }
    }
}
