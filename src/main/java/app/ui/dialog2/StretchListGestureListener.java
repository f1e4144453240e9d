/*
 * Handles scroll gestures on a StretchListView. It hides the keyboard, stretches the list by half
 * the finger travel when dragged past its top or bottom, and posts numbered messages to the list's
 * search or chat handler depending on which header row is first on screen. The stretch state,
 * start Y, load threshold and handlers are all reached through StretchListView's static accessors.
 * The list's stretchDisabled flag turns off every stretch and message branch, though the keyboard
 * hiding and the out-of-range reset still run.
 */
package app.ui.dialog2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * 处理拉动效果
 */
public class StretchListGestureListener implements GestureDetector.OnGestureListener {

	public final StretchListView listView;

	public StretchListGestureListener(StretchListView itemList) {
		this.listView = itemList;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// GestureDetector can deliver a null first event, so both events are checked before any
		// coordinates are read.
		if (e1 == null || e2 == null) {
			return false;
		}
		boolean upScroll = false;

		if (e2.getY() - e1.getY() < 0) {
			upScroll = true;
		}

		InputMethodManager inputMethodManager = (InputMethodManager) StretchListView.getHostContext(listView)
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(StretchListView.getInputView(listView).getWindowToken(), 2);
		}

		int firstPosition = listView.getFirstVisiblePosition();
		int lastPosition = listView.getLastVisiblePosition();
		int itemCount = listView.getCount();
		// During a stretch, if neither end is visible, the offset is cleared and the event is left
		// to the list.
		if (StretchListView.isStretching(listView)) {
			// 拉动中
			if (firstPosition != 0 && lastPosition != itemCount - 1) {
				listView.scrollTo(0, 0);
				return false;
			}
		}
		// Child index 0 is the first visible row, the one at firstPosition; its id tells which
		// header is on top.
		View firstView = listView.getChildAt(0);
		View lastView = listView.getChildAt(lastPosition - firstPosition);

		if (!StretchListView.isStretching(listView)) {
			StretchListView.setStartY(listView, (int) e1.getRawY());
		}
		// This fires on every qualifying downward scroll event at the top with the search header,
		// without checking for a pending message.
		if (!listView.stretchDisabled && !upScroll && firstView != null && firstView.getId() == R.id.contact_head_search_ll && firstPosition == 0 && firstView.getTop() == 0
				&& StretchListView.getSearchHandler(listView) != null) {
			StretchListView.getSearchHandler(listView).sendEmptyMessage(767);
		}
		// Pulling down at the top, or continuing a stretch, scrolls the list by half of startY
		// minus the current raw Y.
		if (!listView.stretchDisabled && !upScroll && firstView != null && (StretchListView.isStretching(listView) || (firstPosition == 0 && firstView.getTop() == 0 && distanceY < 0))) {
			// 拉动中
			StretchListView.setDistanceY(listView, (int) (StretchListView.getStartY(listView) - e2.getRawY()));
			listView.scrollTo(0, StretchListView.getDistanceY(listView) / 2);
			// A down at raw 300 with the finger now at 500 gives 300 - 500 = -200. With a
			// threshold of 150, -200 < -150, so message 4 is sent, and hasMessages keeps a second
			// copy out of the queue.
			if (StretchListView.getChatHandler(listView) != null && (int) (e1.getRawY() - e2.getRawY()) < (-StretchListView.getLoadThreshold(listView))
					&& !StretchListView.getChatHandler(listView).hasMessages(4)) {
				StretchListView.getChatHandler(listView).sendEmptyMessage(4);
			}
			return true;
		} else if (!listView.stretchDisabled && upScroll && firstView != null && firstView.getId() == R.id.chat_activity_head_layout && firstPosition == 0
				&& (firstView.getTop() == 0 || firstView.getTop() < -20) && distanceY > StretchListView.getLoadThreshold(listView) && StretchListView.getChatHandler(listView) != null
				&& !StretchListView.getChatHandler(listView).hasMessages(5)) {
			// Reached on an upward scroll with the chat header first. Its top must be at 0 or more
			// than 20 pixels above the top, this event's distanceY must exceed the load threshold,
			// and no message 5 may be pending.
			StretchListView.getChatHandler(listView).sendEmptyMessage(5);
		} else if (!listView.stretchDisabled && upScroll && firstView != null && firstView.getId() == R.id.contact_head_search_ll && firstPosition == 0
				&& (firstView.getTop() == 0 || firstView.getTop() < -20) && distanceY > 10 && StretchListView.getSearchHandler(listView) != null) {
			// The search-header version needs only more than 10 pixels of travel in this event and
			// does not check for a pending message.
			StretchListView.getSearchHandler(listView).sendEmptyMessage(511);
		}
		// This check sits outside the else chain above, so an upward drag at the bottom can still
		// stretch after a message has been posted.
		if (!listView.stretchDisabled && upScroll && (StretchListView.isStretching(listView) || (lastPosition == itemCount - 1) && distanceY > 0)) {
			StretchListView.setDistanceY(listView, (int) (StretchListView.getStartY(listView) - e2.getRawY()));
			listView.scrollTo(0, StretchListView.getDistanceY(listView) / 2);
			return true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
