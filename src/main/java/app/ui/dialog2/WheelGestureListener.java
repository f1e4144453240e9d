/*
 * Turns touch gestures into WheelView scrolling. A down event stops a running scroll, a drag moves
 * the wheel by the finger's distance, and a fling hands the motion to the wheel's scroller.
 */
package app.ui.dialog2;

import android.view.GestureDetector;
import android.view.MotionEvent;

import ws.cysano.im.ui.view.WheelView;

public class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {

	public final WheelView wheel;

	public WheelGestureListener(WheelView wheelView) {
		wheel = wheelView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A down event is consumed only when the wheel is already scrolling.
		if (WheelView.isScrolling(wheel)) {
			WheelView.getScroller(wheel).forceFinished(true);
			WheelView.cancelScroll(wheel);
			return true;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		WheelView.prepareScroll(wheel);
		// Perform scrolling
		WheelView.scrollBy(wheel, (int) -distanceY);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		WheelView.setScrollOffset(wheel, WheelView.getCurrentItem(wheel) * WheelView.getItemHeight(wheel) + WheelView.getOffsetBase(wheel));

		// A cyclic wheel gets nearly unbounded limits. Otherwise the range covers the height of
		// all items; for example, 10 items of 50 pixels give 0 to 500.
		int maxY = (wheel.cyclic) ? 0x7FFFFFFF : WheelView.getAdapter(wheel).getItemsCount() * WheelView.getItemHeight(wheel);
		int minY = (wheel.cyclic) ? -maxY : 0;

		// The cast applies before the division, so a velocity of 1001.5 becomes -1001 and then
		// -500.
		WheelView.getScroller(wheel).fling(0, WheelView.getScrollOffset(wheel), 0, (int) -velocityY / 2, 0, 0, minY, maxY);
		WheelView.setScrollState(wheel, 0);

		return true;
	}
}
