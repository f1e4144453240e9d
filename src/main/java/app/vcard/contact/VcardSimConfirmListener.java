/*
 * Handles the yes button of the SIM dialog by opening an SMS chat to the number
 * VcardItemClickListener last stored on the activity.
 */
package app.vcard.contact;

import android.view.View;

import app.util.PhoneCallUtil;

import ws.cysano.im.ui.chat.vcard.VcardContactShowActivity;

public class VcardSimConfirmListener implements View.OnClickListener {

	public final VcardItemClickListener owner;

	public VcardSimConfirmListener(VcardItemClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		VcardContactShowActivity activity = owner.host.activity;
		PhoneCallUtil.openSmsChat(activity, VcardContactShowActivity.getPhoneNumber(activity));
	}
}
