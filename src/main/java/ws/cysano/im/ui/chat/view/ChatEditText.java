package ws.cysano.im.ui.chat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The chat's message input. A tap on its right-hand compound drawable goes to the drawable click
 * listener instead of moving the cursor.
 */
public class ChatEditText extends EditText {

	public interface DrawableClickListener {
		void onDrawableClick(ChatEditText view);
	}

	public DrawableClickListener drawableClickListener;

	public ChatEditText(Context context) {
		super(context);
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		drawableClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (drawableClickListener != null && right != null && event.getX() >= getWidth() - getPaddingRight()
				- right.getBounds().width()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				drawableClickListener.onDrawableClick(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
