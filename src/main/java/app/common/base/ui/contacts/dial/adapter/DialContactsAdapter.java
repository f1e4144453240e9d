package app.common.base.ui.contacts.dial.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import app.choose.list.ChooseItem.ContactItem;
import app.common.base.ui.contacts.dial.DialItemClickListener;
import app.contacts.adapter2.DialToContactAdapter;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;

/**
 * The contacts to dial from a private number: DialToContactAdapter under the name DialToContact
 * uses, with its image loading paused, resumed and released with the screen and a tap on a
 * contact's dial button passed to the screen's contact click listener.
 */
public class DialContactsAdapter extends DialToContactAdapter {

	public DialContactsAdapter(Context context, ArrayList<ContactItem> items, int startIndex, QuickAlphabeticBar alpha) {
		super(context, items, startIndex, alpha);
	}

	public void setOnContactClickListener(final DialItemClickListener listener) {
		setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onContactClick((ContactItem) v.getTag());
			}
		});
	}

	public void pause() {
		stopImageLoading();
	}

	public void resume() {
		resumeImageLoading();
	}

	public void release() {
		cancelImageLoading();
	}
}
