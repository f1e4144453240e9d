package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as large as the pager, turned by a horizontal swipe; the pager settles
 * on the nearest page. A swipe left on the last page calls the exit listener.
 */
public class HorizontalPager extends ViewGroup {

	public interface SlideExitListener {
		void exit();
	}

	public SlideExitListener exitListener;
	public Scroller scroller;
	public VelocityTracker velocityTracker;
	public int currentPage;
	public float downX;
	public float lastX;
	public boolean dragging;
	public int touchSlop;
	public int minFlingVelocity;

	public HorizontalPager(Context context) {
		super(context);
		init(context);
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setExitListener(SlideExitListener listener) {
		exitListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			lastX = downX;
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = ev.getX();
			lastX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (lastX - ev.getX());
			lastX = ev.getX();
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(getScrollX() + delta, maxScroll + getWidth() / 3));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			int width = Math.max(1, getWidth());
			int lastPage = Math.max(0, getChildCount() - 1);
			boolean pastEnd = getScrollX() > lastPage * width + width / 6
					|| (currentPage == lastPage && velocity < -minFlingVelocity && downX - ev.getX() > touchSlop);
			if (pastEnd && exitListener != null) {
				exitListener.exit();
				break;
			}
			int page;
			if (velocity < -minFlingVelocity) {
				page = currentPage + 1;
			} else if (velocity > minFlingVelocity) {
				page = currentPage - 1;
			} else {
				page = (getScrollX() + width / 2) / width;
			}
			snapToPage(Math.max(0, Math.min(page, lastPage)));
			break;
		default:
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		currentPage = page;
		int dx = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) * 2 + 100));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
