/*
 * Turns raw touches on a view into gesture messages sent to a handler: presses in the four screen
 * corners, presses on several corners, runs of repeated taps, long presses, and pinches through
 * ScaleListener. Corner hits are recorded in buttonStates and skip tap counting. Other touches
 * update tapCount and schedule LongPressTask and MultiTapTask, which decide whether to fire when
 * they run. downTime and previousDownTime are shared by the corner, tap and task logic.
 * setLongPressDelay needs a call before touches arrive: with the default of 0, each press posts
 * message 16 at once, and any release resets the tap count.
 */
package app.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.util.Logger;

/**
 * 屏幕触摸监听：处理四个角落按键、多击、长按和缩放手势
 */
public class EasyTouchListener implements View.OnTouchListener {
	public static final String TAG = "EasyTouchListener";
	/**
	 * 4个角落按键的状态
	 */
	public Map<Integer, Boolean> buttonStates = new HashMap<Integer, Boolean>();
	public int tapCount = 0;
	public long lastTapTime = 0;
	public long previousDownTime = 0;
	public int downX;
	public int downY;
	public int upX;
	public int upY;
	public ScaleGestureDetector gestureDetector;

	public Handler handler;

	public Context context;
	public LongPressTask longPressTask;
	public MultiTapTask clickTask;
	public long longPressDelay = 0;
	public long downTime;
	public long screenWidth;
	public long screenHeight;

	/**
	 * 创建一个新的touch监听
	 * 
	 * @param handler 主线程的handler
	 * @param screenHeight 屏幕高度
	 * @param screenWidth 屏幕宽度
	 * @param context 上下文
	 */
	public EasyTouchListener(Handler handler, long screenHeight, long screenWidth, Context context) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.handler = handler;
		this.context = context;

		createGestureDetector();

		buttonStates.put(1, false);
		buttonStates.put(2, false);
		buttonStates.put(3, false);
		buttonStates.put(4, false);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event goes to the scale detector first, so pinches are seen even though this
		// method returns false.
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();

			// 按下时的时间戳
			downTime = Calendar.getInstance().getTimeInMillis();

			// 左上角
			if (downX > 0 && downX <= screenWidth / 4 && downY > 0 && downY <= (screenHeight * 1) / 6) {
				buttonStates.put(1, true);

				setTapCount(0);
				if (isMultiTouchTap()) {
					handler.sendEmptyMessage(20);
				}
				handler.removeCallbacks(longPressTask);
				handler.removeCallbacks(clickTask);
				return false;
			}
			// 左下角
			if (downX > 0 && downX <= screenWidth / 4 && downY > (screenHeight * 5) / 6 && downY <= screenHeight) {
				buttonStates.put(2, true);

				setTapCount(0);
				if (isMultiTouchTap()) {
					handler.sendEmptyMessage(20);
				}
				handler.removeCallbacks(longPressTask);
				handler.removeCallbacks(clickTask);
				return false;
			}
			// 右上角
			if (downX > (screenWidth * 3) / 4 && downX <= screenWidth && downY > 0 && downY <= (screenHeight * 1) / 6) {
				buttonStates.put(3, true);

				setTapCount(0);
				if (isMultiTouchTap()) {
					handler.sendEmptyMessage(20);
				}
				handler.removeCallbacks(longPressTask);
				handler.removeCallbacks(clickTask);
				return false;
			}
			// 右下角
			if (downX > (screenWidth * 3) / 4 && downX <= screenWidth && downY > (screenHeight * 5) / 6 && downY <= screenHeight) {
				buttonStates.put(4, true);

				setTapCount(0);
				if (isMultiTouchTap()) {
					handler.sendEmptyMessage(20);
				}
				handler.removeCallbacks(longPressTask);
				handler.removeCallbacks(clickTask);
				return false;
			}

			// On the second tap of a run, the reference time moves to this press, and MultiTapTask
			// measures later taps against it.
			if (tapCount == 1) {
				previousDownTime = downTime;
			}

			tapCount++;

			if (clickTask != null) {
				handler.removeCallbacks(clickTask);
			}

			longPressTask = new LongPressTask();
			handler.postDelayed(longPressTask, longPressDelay);

			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getRawX();
			upY = (int) event.getRawY();

			// 左上角抬起
			if (upX > 0 && upX <= screenWidth / 4 && upY > 0 && upY <= (screenHeight * 1) / 6) {
				setTapCount(0);
				return false;
			}

			// 左下角抬起
			if (upX > 0 && upX <= screenWidth / 4 && upY > (screenHeight * 5) / 6 && upY <= screenHeight) {
				setTapCount(0);
				return false;
			}

			// 右上角抬起
			if (upX > (screenWidth * 3) / 4 && upX <= screenWidth && upY > 0 && upY <= (screenHeight * 1) / 6) {
				setTapCount(0);
				return false;
			}

			// 右下角抬起
			if (upX > (screenWidth * 3) / 4 && upX <= screenWidth && upY > (screenHeight * 5) / 6 && upY <= screenHeight) {
				setTapCount(0);
				return false;
			}

			// A release more than 15 pixels from the press on either axis counts as a drag and
			// ends the run.
			if (hasMoved()) {
				handler.removeCallbacks(longPressTask);
				handler.removeCallbacks(clickTask);

				tapCount = 0;
				return false;
			}

			long duration = Calendar.getInstance().getTimeInMillis() - downTime;

			// A short press queues MultiTapTask 30 ms later. A press held past the delay ends the
			// run, because the long-press task has already had its turn.
			if (duration <= longPressDelay) {
				handler.removeCallbacks(longPressTask);

				clickTask = new MultiTapTask();
				handler.postDelayed(clickTask, 30);
			}
			else {
				tapCount = 0;
			}

			break;
		}
		return false;
	}

	/**
	 * Counts the pressed corners. Two or more, with the previous reference within 2000 ms, returns
	 * true and clears the reference; otherwise this press becomes the reference. Corner flags
	 * persist until resetButtonStates, so earlier corner presses still count.
	 */
	public boolean isMultiTouchTap() {
		int count = 0;
		Set<Entry<Integer, Boolean>> set = buttonStates.entrySet();

		for (Entry<Integer, Boolean> entry : set) {
			if (entry.getValue()) {
				count++;
			}
		}

		if (count >= 2 && downTime - previousDownTime <= 2000) {
			previousDownTime = 0;
			return true;
		}

		previousDownTime = downTime;
		return false;
	}

	public void resetButtonStates() {
		buttonStates.put(1, false);
		buttonStates.put(2, false);
		buttonStates.put(3, false);
		buttonStates.put(4, false);
	}

	public void setLongPressDelay(long longPressDelay) {
		this.longPressDelay = longPressDelay;
	}

	public final boolean hasMoved() {
		int diffX = Math.abs(downX - upX);
		int diffY = Math.abs(downY - upY);

		if (diffX > 15) {
			return true;
		}

		if (diffY > 15) {
			return true;
		}

		return false;
	}

	public void setTapCount(int tapCount) {
		this.tapCount = tapCount;
	}

	/**
	 * Re-checks elapsed time against the latest downTime when it runs, then posts message 16 and
	 * ends the tap run.
	 */
	public class LongPressTask implements Runnable {
		@Override
		public void run() {
			Logger.info(TAG, "LongPressedThread with " + Calendar.getInstance().getTimeInMillis() + "-" + downTime);
			if (Calendar.getInstance().getTimeInMillis() - downTime >= longPressDelay) {
				handler.sendEmptyMessage(16);
				tapCount = 0;
			}
		}
	}

	/**
	 * Fires message 15 with the count in arg1 once three taps fall within 2000 ms of the
	 * reference. Example: presses at 0, 300 and 600 ms. The first run resets the count to 1 with
	 * reference 0, the second press moves the reference to 300, and the third sees a 300 ms gap
	 * with a count of 3, so it fires.
	 */
	public class MultiTapTask implements Runnable {
		@Override
		public void run() {
			if (tapCount >= 3 && downTime - previousDownTime < 2000) {
				Message msg = handler.obtainMessage();
				msg.arg1 = tapCount;
				msg.what = 15;
				handler.sendMessage(msg);

				// 多击完成，还原为0
				previousDownTime = 0;
				handler.removeCallbacks(clickTask);
			}
			else {
				if (downTime - previousDownTime >= 2000) {
					previousDownTime = downTime;
					tapCount = 1;
				}
			}
		}
	}

	public void createGestureDetector() {
		gestureDetector = new ScaleGestureDetector(context, new ScaleListener(this));
	}
}
