/*
 * Resets the pattern view after a wrong entry. Message 1 sets the paint back to blue, clears the
 * selected dots, schedules a redraw and clears the input-wrong flag. Since the redraw runs later
 * on the same thread, it already sees the flag cleared.
 */
package app.ui.graphicalpsw;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.graphical_psw.GrapicalTouchView;

public class GrapicalTouchViewHandler extends Handler {
    public final GrapicalTouchView view;

    public GrapicalTouchViewHandler(GrapicalTouchView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            GrapicalTouchView.getPaint(view).setColor(Color.BLUE);
            GrapicalTouchView.clearSelection(view);
            view.invalidate();
            GrapicalTouchView.setInputWrong(view, false);
        }
    }
}
