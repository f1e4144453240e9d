package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The touch area around a button of the chat's input bar: a touch anywhere in it goes to the
 * button, which shows it pressed and runs its touch and click listeners.
 */
public class ChatBottomBtnRelativelayout extends RelativeLayout {
	public Button button;

	public ChatBottomBtnRelativelayout(Context context) {
		super(context);
	}

	public ChatBottomBtnRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatBottomBtnRelativelayout(Context context, AttributeSet attrs, int defStyle) {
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
		if (button == null || !button.isEnabled() || button.getVisibility() != VISIBLE) {
			return super.onTouchEvent(event);
		}
		return ClickRightMenuRelativelayout.forwardTouch(button, event);
	}
}
