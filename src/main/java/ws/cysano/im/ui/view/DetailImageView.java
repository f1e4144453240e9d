package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The head picture of a friend, contact or group in lists and detail screens.
 */
public class DetailImageView extends ImageView {

	public DetailImageView(Context context) {
		super(context);
	}

	public DetailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
