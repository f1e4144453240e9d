package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The area around a top-bar menu button: a touch anywhere in it acts on the button (pressed look,
 * click). When the button has no click listener, the layout's own click listener gets the click.
 */
public class ClickRightMenuRelativelayout extends RelativeLayout {
	public Button button;

	public ClickRightMenuRelativelayout(Context context) {
		super(context);
	}

	public ClickRightMenuRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickRightMenuRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBtn(Button button) {
		this.button = button;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return button != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (button != null && button.hasOnClickListeners()) {
			return forwardTouch(button, event);
		}
		if (button != null) {
			int action = event.getActionMasked();
			button.setPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Hands a touch on a wrapping layout to the view it wraps, as if it landed on that view's
	 * centre, so the view shows its pressed state and runs its own touch and click listeners.
	 */
	public static boolean forwardTouch(View target, MotionEvent event) {
		MotionEvent copy = MotionEvent.obtain(event);
		copy.setLocation(target.getWidth() / 2f, target.getHeight() / 2f);
		boolean handled = target.dispatchTouchEvent(copy);
		copy.recycle();
		return handled;
	}
}
