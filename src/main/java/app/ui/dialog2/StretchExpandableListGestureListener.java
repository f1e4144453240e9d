/*
 * Gives a StretchExpandableListView a rubber-band over-scroll: when the list is dragged down at
 * its top or up at its bottom, the whole view scrolls by half the finger travel. Only onScroll
 * acts; the other gesture callbacks return false or do nothing, leaving those events to the list.
 * The stretch state, start Y and distance live on the list and are read and written through its
 * static accessors.
 */
package app.ui.dialog2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ws.cysano.im.ui.view.StretchExpandableListView;

/**
 * 处理拉动效果
 */
public class StretchExpandableListGestureListener 
	implements GestureDetector.OnGestureListener  {

	public final StretchExpandableListView listView;
	
	public StretchExpandableListGestureListener(StretchExpandableListView itemList){
		this.listView = itemList;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	
	@Override
	public void onLongPress(MotionEvent e) {
	}
	

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// True when the finger is above where the gesture began. GestureDetector's distanceY is
		// different: it is the change since the previous event and is negative while moving down.
		boolean upScroll = (e2.getY()-e1.getY()) < 0;
    	// Any scroll first hides an active soft keyboard.
    	InputMethodManager inputMethodManager =(InputMethodManager) StretchExpandableListView.getHostContext(listView).getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(inputMethodManager.isActive()){
    		inputMethodManager.hideSoftInputFromWindow(StretchExpandableListView.getInputView(listView).getWindowToken(), 2);
    	}

		int firstPosition = listView.getFirstVisiblePosition();
		int lastPosition = listView.getLastVisiblePosition();
		int itemCount = listView.getCount();
		if(StretchExpandableListView.isStretching(listView)){//拉动中
			// During a stretch, if neither end of the list is visible, the offset is reset and the
			// event is left to the list.
			if(firstPosition!=0&&lastPosition!=itemCount-1){
				listView.scrollTo(0, 0);
				return false;
			}
		}
		View firstView = listView.getChildAt(firstPosition);
		View lastView = listView.getChildAt(lastPosition);

		// The anchor is the gesture's down position and is written only while not stretching, so a
		// stretch is measured from where the finger first touched.
		if(!StretchExpandableListView.isStretching(listView)){
			StretchExpandableListView.setStartY(listView, (int) e1.getRawY());
		}

		if(!upScroll&&(StretchExpandableListView.isStretching(listView) || 
				(firstPosition == 0 && firstView!=null &&firstView.getTop()==0&& distanceY<0))){//拉动中
    		// A start of 500 with the finger now at 700 gives a distance of -200, and scrollTo(0,
    		// -100) shifts the content down by 100 pixels; halving makes the pull feel resisted.
    		StretchExpandableListView.setDistanceY(listView, (int) (StretchExpandableListView.getStartY(listView) - e2.getRawY()));
			listView.scrollTo(0, StretchExpandableListView.getDistanceY(listView)/2);
			return true;
		}else if (upScroll && (StretchExpandableListView.isStretching(listView) || (lastPosition == itemCount - 1) && distanceY > 0)) {
    		StretchExpandableListView.setDistanceY(listView, (int) (StretchExpandableListView.getStartY(listView) - e2.getRawY()));
			listView.scrollTo(0, StretchExpandableListView.getDistanceY(listView)/2);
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
