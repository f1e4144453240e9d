/*
 * Click listener that does nothing when clicked; the fragment reference it holds is not read.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.MoreFragment;

public class NoOpClickListener2 implements View.OnClickListener {

	public final MoreFragment fragment;

	public NoOpClickListener2(MoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
	}

}
