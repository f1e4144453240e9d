package ws.cysano.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog2.OnWheelChangedListener;
import app.ui.dialog2.WheelGestureListener;
import app.ui.dialog2.WheelScrollHandler;

/**
 * A vertical wheel of items that the user spins; the item on the middle line is the current one.
 * Drags and flings move it (WheelGestureListener, WheelScrollHandler), and when it stops it
 * settles on the nearest item. A cyclic wheel wraps from its last item to its first.
 */
public class WheelView extends View {
	/** Scroller message: a scroll or fling is running; when it ends the wheel settles. */
	private static final int MESSAGE_SCROLL = 0;
	/** Scroller message: the wheel is settling on an item. */
	private static final int MESSAGE_JUSTIFY = 1;
	private static final int VISIBLE_ITEMS = 5;

	public WheelAdapter adapter;
	public int currentItem;
	public boolean cyclic;
	/** Text size in pixels; 0 uses the default. */
	public int textSize;
	public boolean scrolling;
	/** The pixel offset of the wheel from the current item's place. */
	public int scrollingOffset;
	/** The scroller position last applied (WheelScrollHandler, WheelGestureListener). */
	public int lastScrollY;
	public Scroller scroller;
	public Handler scrollHandler;
	public GestureDetector gestureDetector;
	public final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint linePaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		scrollHandler = new WheelScrollHandler(this);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects an item; out of range it wraps on a cyclic wheel and is ignored otherwise. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** The settling has ended: the wheel rests on the current item. */
	public void onScrollFinished() {
		scrolling = false;
		scrollingOffset = 0;
		invalidate();
	}

	public static Scroller getScroller(WheelView wheel) {
		return wheel.scroller;
	}

	public static Handler getScrollHandler(WheelView wheel) {
		return wheel.scrollHandler;
	}

	public static WheelAdapter getAdapter(WheelView wheel) {
		return wheel.adapter;
	}

	public static int getCurrentItem(WheelView wheel) {
		return wheel.currentItem;
	}

	public static int getItemHeight(WheelView wheel) {
		return wheel.itemHeight();
	}

	public static int getScrollOffset(WheelView wheel) {
		return wheel.lastScrollY;
	}

	public static void setScrollOffset(WheelView wheel, int offset) {
		wheel.lastScrollY = offset;
	}

	/** The wheel's pixel offset from the current item, the base a fling starts from. */
	public static int getOffsetBase(WheelView wheel) {
		return wheel.scrollingOffset;
	}

	public static boolean isScrolling(WheelView wheel) {
		return wheel.scrolling;
	}

	public static void prepareScroll(WheelView wheel) {
		wheel.scrolling = true;
	}

	/** Drops the pending scroller messages. */
	public static void cancelScroll(WheelView wheel) {
		wheel.scrollHandler.removeMessages(MESSAGE_SCROLL);
		wheel.scrollHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	/** Starts driving the scroller with the given message (0: scroll, then settle). */
	public static void setScrollState(WheelView wheel, int what) {
		cancelScroll(wheel);
		wheel.scrollHandler.sendEmptyMessage(what);
	}

	/** Moves the wheel by a number of pixels, changing the current item as whole items pass. */
	public static void scrollBy(WheelView wheel, int delta) {
		wheel.doScroll(delta);
	}

	/** Moves the wheel by a number of pixels and lets it settle on the nearest item. */
	public static void scroll(WheelView wheel, int delta) {
		wheel.doScroll(delta);
		notifyScrollStopped(wheel);
	}

	/** The scroll has stopped: starts settling the wheel on the nearest item. */
	public static void notifyScrollStopped(WheelView wheel) {
		wheel.justify();
	}

	private int itemHeight() {
		return (int) (textSizePx() * 1.8f);
	}

	private float textSizePx() {
		if (textSize > 0) {
			return textSize;
		}
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
	}

	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset += delta;
		int height = itemHeight();
		int count = scrollingOffset / height;
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		if (cyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * height;
		if (!cyclic) {
			// No pull past the first or last item by more than one item height.
			if (pos == 0 && scrollingOffset > height) {
				scrollingOffset = height;
			} else if (pos == itemsCount - 1 && scrollingOffset < -height) {
				scrollingOffset = -height;
			}
		}
		invalidate();
	}

	private void justify() {
		if (adapter == null) {
			return;
		}
		lastScrollY = 0;
		int offset = scrollingOffset;
		int height = itemHeight();
		boolean canMove = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
		if ((cyclic || canMove) && Math.abs(offset) > height / 2) {
			offset += offset < 0 ? height : -height;
		}
		if (Math.abs(offset) > 1) {
			scroller.startScroll(0, 0, 0, offset, 400);
			setScrollState(this, MESSAGE_JUSTIFY);
		} else {
			onScrollFinished();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(textSizePx());
		int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		int width = (int) (textPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		textPaint.setTextSize(textSizePx());
		int height = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		int count = adapter.getItemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float itemCenter = centerY + i * height + scrollingOffset;
			float distance = Math.min(1f, Math.abs(itemCenter - centerY) / (height * (half + 0.5f)));
			textPaint.setColor(i == 0 ? Color.BLACK : Color.DKGRAY);
			textPaint.setAlpha((int) (255 * (1f - distance * 0.8f)));
			canvas.drawText(text, centerX, itemCenter - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
		canvas.drawLine(0, centerY - height / 2f, getWidth(), centerY - height / 2f, linePaint);
		canvas.drawLine(0, centerY + height / 2f, getWidth(), centerY + height / 2f, linePaint);
	}
}
