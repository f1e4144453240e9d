/*
 * A CMCheckBox that shows the secretary notification "open" or "close" drawable as its background,
 * depending on the checked state.
 */
package ws.cysano.im.ui.chat.secretary;

import android.content.Context;
import android.util.AttributeSet;

import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class SecretaryCheckBox extends CMCheckBox {
	public SecretaryCheckBox(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
	}

	public SecretaryCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SecretaryCheckBox(Context context) {
		super(context);
	}

	/**
	 * True selects the open image and false selects the close image.
	 */
	@Override
	public void setCheckBoxBackground(boolean isChecked) {
		if (isChecked) {
			setBackgroundResource(R.drawable.chat_secretary_notification_open);
		} else {
			setBackgroundResource(R.drawable.chat_secretary_notification_close);
		}
	}
}
