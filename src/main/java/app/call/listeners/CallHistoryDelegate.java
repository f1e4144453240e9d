/*
 * Passes a pair of integers to PositionHolder.setPosition. Whether the Activity is null or not,
 * both branches make the same call with the same two values.
 */
package app.call.listeners;

import android.app.Activity;

import app.friends.listeners.PositionHolder;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;

public class CallHistoryDelegate {
  public final CallHistoryManagerFragment fragment;
  public CallHistoryDelegate(CallHistoryManagerFragment fragment) { this.fragment = fragment; }
  public void dispatchResult(Activity act, int first, int second) {
    if (act != null) {
      PositionHolder.setPosition(first, second);
    } else {
      PositionHolder.setPosition(first, second);
    }
  }
}
