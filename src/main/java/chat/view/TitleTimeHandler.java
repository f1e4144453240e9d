/*
 * Takes what-10 messages from CallTimer, stores the bundle's "time" text on the owner and shows it
 * in the title format.
 */
package chat.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.sentry.R;

public class TitleTimeHandler extends Handler {
    public final CallTimer owner;

    public TitleTimeHandler(CallTimer owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other what values are ignored.
        if (msg.what == 10) {
            Bundle bundle = msg.getData();
            owner.timeText = bundle.getString("time");
            owner.titleView.setText(owner.context.getString(R.string.chat_phone_top_title_time, owner.timeText));
        }
    }

}
