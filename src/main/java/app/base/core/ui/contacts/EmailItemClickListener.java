package app.base.core.ui.contacts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

/**
 * An e-mail row of a private contact's details, tapped: opens a mail app to write to the
 * address, which the row carries as its tag.
 */
public class EmailItemClickListener implements View.OnClickListener {

	public final PrivateContactDetailActivity.PhoneItemHolder holder;

	public EmailItemClickListener(PrivateContactDetailActivity.PhoneItemHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (!(v.getTag() instanceof String) || ((String) v.getTag()).trim().length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", ((String) v.getTag()).trim(), null));
		try {
			v.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no mail app: nothing to open
		}
	}
}
