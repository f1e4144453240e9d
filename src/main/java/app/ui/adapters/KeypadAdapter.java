package app.ui.adapters;

import android.content.Context;
import android.view.View;

/**
 * The password number pad (DialPadAdapter's password keys) under the name
 * SetAccountPasswordActivity uses.
 */
public class KeypadAdapter extends DialPadAdapter {

	public KeypadAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		super(context, clickListener, longClickListener);
	}
}
