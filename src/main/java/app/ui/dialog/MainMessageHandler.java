package app.ui.dialog;

import android.os.Handler;
import android.os.Message;

import app.util.StringUtil;

import ws.cysano.im.ui.MainActivity;

public class MainMessageHandler extends Handler {
    public final MainActivity activity;

    public MainMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            // msg.obj must be a String or null; any other type throws ClassCastException.
            String data = (String) msg.obj;
            // Null or empty data is skipped.
            if (!StringUtil.isEmpty(data)) {
                MainActivity.callSendBundleMessage(activity, data);
            }
        }
    }
}
