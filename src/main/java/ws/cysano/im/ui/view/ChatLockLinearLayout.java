package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The touch area around the chat's lock image: a touch anywhere in it goes to the image, which
 * shows it pressed and runs its click listener.
 */
public class ChatLockLinearLayout extends LinearLayout {
	public ImageView imageView;

	public ChatLockLinearLayout(Context context) {
		super(context);
	}

	public ChatLockLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return imageView != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (imageView == null || imageView.getVisibility() != VISIBLE) {
			return super.onTouchEvent(event);
		}
		return ClickRightMenuRelativelayout.forwardTouch(imageView, event);
	}
}
