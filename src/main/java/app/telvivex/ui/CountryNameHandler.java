/*
 * Receives the country name that CountryNameLoader posts and shows it in the activity's id text
 * view, on the thread this handler belongs to.
 */
package app.telvivex.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.util.DateTextUtil;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;

import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.getIdText;

public class CountryNameHandler extends Handler {

    public final PrivateHistoryActivity activity;

    public CountryNameHandler(PrivateHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 101 is handled; when DateTextUtil.isEmpty reports the name empty, as with
        // the loader's default empty string, the view's visibility and text stay unchanged.
        switch (msg.what) {
            case 101:
                String countryName = (String) msg.obj;
                if (!DateTextUtil.isEmpty(countryName)) {
                    getIdText(activity).setVisibility(View.VISIBLE);
                    getIdText(activity).setText(countryName);
                }
                break;
        }
    }

}
