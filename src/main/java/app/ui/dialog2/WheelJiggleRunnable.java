/*
 * A Runnable that, when run, scrolls the given wheel by -10 and then by 10 through
 * WheelView.scroll; the two offsets cancel out.
 */
package app.ui.dialog2;

import ws.cysano.im.ui.view.WheelView;

public class WheelJiggleRunnable implements Runnable {
    public final WheelView wheelView;

    public WheelJiggleRunnable(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public void run() {
        WheelView.scroll(wheelView, -10);
        WheelView.scroll(wheelView, 10);
    }
}
