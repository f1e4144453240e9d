package app.ui.dialog2;

import ws.cysano.im.ui.view.WheelView;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
   /**
    * The values are item indexes; DayUpdateListener reads newValue + 1 as the month.
    */
   void onChanged(WheelView wheel, int oldValue, int newValue);
}
