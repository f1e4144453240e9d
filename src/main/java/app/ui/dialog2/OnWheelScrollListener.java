package app.ui.dialog2;

import ws.cysano.im.ui.view.WheelView;

/**
 * Wheel scrolling listener interface.
 * <p>The onScrollingStarted() method is called when the wheel scrolling started.
 * <p>The onScrollingFinished() method is called when the wheel scrolling ended.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
