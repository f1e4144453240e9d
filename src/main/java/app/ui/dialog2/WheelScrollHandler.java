/*
 * Advances a running WheelView scroll one step per message. Each step moves the wheel by the
 * change since the last step, and messages are resent until the scroller finishes.
 */
package app.ui.dialog2;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.view.WheelView;

public class WheelScrollHandler extends Handler {

	public final WheelView wheel;

	public WheelScrollHandler(WheelView wheelView) {
		wheel = wheelView;
	}

	@Override
	public void handleMessage(Message msg) {
		WheelView.getScroller(wheel).computeScrollOffset();
		int currPos = WheelView.getScroller(wheel).getCurrY();
		// With a stored offset of 100 and a current Y of 120, delta is -20.
		int delta = WheelView.getScrollOffset(wheel) - currPos;

		WheelView.setScrollOffset(wheel,currPos);

		if (delta!=0) {
			WheelView.scrollBy(wheel,delta);
		}

		// Within one pixel of the end, the scroller is stopped.
		if (Math.abs(currPos - WheelView.getScroller(wheel).getFinalY()) < 1) {
			currPos = WheelView.getScroller(wheel).getFinalY();
			WheelView.getScroller(wheel).forceFinished(true);
		}

		// Once the scroller has finished, a what of 0 reports a stop and any other value calls
		// onScrollFinished.
		if (!WheelView.getScroller(wheel).isFinished()) {
			WheelView.getScrollHandler(wheel).sendEmptyMessage(msg.what);
		}		
		else if (msg.what == 0) {
			WheelView.notifyScrollStopped(wheel);
		}
		else {			
			wheel.onScrollFinished();
		}
	}
}
