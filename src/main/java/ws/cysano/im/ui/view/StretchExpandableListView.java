package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import app.ui.dialog2.StretchExpandableListGestureListener;

/**
 * An expandable list that can be pulled past its top and bottom edges
 * (StretchExpandableListGestureListener moves it) and springs back when the finger lifts.
 */
public class StretchExpandableListView extends ExpandableListView {
	public Context hostContext;
	public GestureDetector gestureDetector;
	public boolean stretching;
	public int startY;
	public int distanceY;

	public StretchExpandableListView(Context context) {
		super(context);
		init(context);
	}

	public StretchExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StretchExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		hostContext = context;
		gestureDetector = new GestureDetector(context, new StretchExpandableListGestureListener(this));
	}

	public static Context getHostContext(StretchExpandableListView listView) {
		return listView.hostContext;
	}

	public static View getInputView(StretchExpandableListView listView) {
		return listView;
	}

	public static boolean isStretching(StretchExpandableListView listView) {
		return listView.stretching;
	}

	public static int getStartY(StretchExpandableListView listView) {
		return listView.startY;
	}

	public static void setStartY(StretchExpandableListView listView, int startY) {
		listView.startY = startY;
	}

	public static int getDistanceY(StretchExpandableListView listView) {
		return listView.distanceY;
	}

	public static void setDistanceY(StretchExpandableListView listView, int distanceY) {
		listView.distanceY = distanceY;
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
