package ws.cysano.im.ui.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import ws.cysano.sentry.R;

/**
 * The "downloading" mark of a voice message: it turns for as long as it is shown.
 */
public class AnimatedImageView extends ImageView {

	public AnimatedImageView(Context context) {
		super(context);
		init();
	}

	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (getDrawable() == null) {
			setImageResource(R.drawable.icon_download);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		updateAnimation();
	}

	private void updateAnimation() {
		if (isShown()) {
			if (getAnimation() == null) {
				RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotation.setDuration(1000);
				rotation.setRepeatCount(Animation.INFINITE);
				rotation.setInterpolator(new LinearInterpolator());
				startAnimation(rotation);
			}
		} else {
			clearAnimation();
		}
	}
}
