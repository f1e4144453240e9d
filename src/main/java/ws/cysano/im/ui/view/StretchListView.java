package ws.cysano.im.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.ui.dialog2.StretchListGestureListener;

/**
 * A list that can be pulled past its top and bottom edges (StretchListGestureListener moves it)
 * and springs back when the finger lifts. A pull at the top reports to the chat handler (4, 5)
 * or the contact search handler (767, 511).
 */
public class StretchListView extends ListView {
	public Context hostContext;
	public GestureDetector gestureDetector;
	public boolean stretching;
	public int startY;
	public int distanceY;
	public int loadThreshold;
	public Handler chatHandler;
	public Handler searchHandler;
	public boolean stretchDisabled;

	public StretchListView(Context context) {
		super(context);
		init(context);
	}

	public StretchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StretchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		hostContext = context;
		loadThreshold = (int) (100 * context.getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new StretchListGestureListener(this));
	}

	public static Context getHostContext(StretchListView listView) {
		return listView.hostContext;
	}

	public static View getInputView(StretchListView listView) {
		return listView;
	}

	public static boolean isStretching(StretchListView listView) {
		return listView.stretching;
	}

	public static int getStartY(StretchListView listView) {
		return listView.startY;
	}

	public static void setStartY(StretchListView listView, int startY) {
		listView.startY = startY;
	}

	public static int getDistanceY(StretchListView listView) {
		return listView.distanceY;
	}

	public static void setDistanceY(StretchListView listView, int distanceY) {
		listView.distanceY = distanceY;
	}

	public static int getLoadThreshold(StretchListView listView) {
		return listView.loadThreshold;
	}

	public static Handler getChatHandler(StretchListView listView) {
		return listView.chatHandler;
	}

	public static Handler getSearchHandler(StretchListView listView) {
		return listView.searchHandler;
	}

	public void setChatHandler(Handler handler) {
		chatHandler = handler;
	}

	public void setContactHandler(Handler handler) {
		searchHandler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean stretched = gestureDetector.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (stretching) {
				stretching = false;
				distanceY = 0;
				scrollTo(0, 0);
				return true;
			}
		} else if (stretched && action == MotionEvent.ACTION_MOVE) {
			stretching = true;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
