/*
 * Handles taps on a phone row of the vCard contact screen. The tapped view's tag holds the number,
 * which is stored on the activity through setPhoneNumber and read back by each later step and by
 * VcardSimConfirmListener. For a local number, message taps open an in-app chat or an SMS chat;
 * for any other number they ask about using the SIM. Call taps reduce the number to dial digits,
 * rewrite a leading 0 to 86, then dial through a selected app phone or the SIM.
 */
package app.vcard.contact;

import android.view.View;
import android.widget.Toast;

import app.ui.country.PhoneNumbers;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.chat.vcard.VcardContactShowActivity;
import ws.cysano.sentry.R;

public class VcardItemClickListener implements View.OnClickListener {

	public final VcardContactShowActivity.ContactItem host;

	public VcardItemClickListener(VcardContactShowActivity.ContactItem host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		String phoneNumber = (String) v.getTag();
		// Views with any other id match neither group and nothing happens.
		switch (v.getId()) {
			case R.id.contacts_details_show_item_imageview:
			case R.id.friends_child_item_message_framelayout:
				VcardContactShowActivity.setPhoneNumber(host.activity, phoneNumber);
				if (PhoneNumbers.isLocalNumber(VcardContactShowActivity.getPhoneNumber(host.activity))) {
					PrivatePhoneItemOfMine phone = TelviVexUtils.selectPhoneToUse(host.activity, "query_text", 3, VcardContactShowActivity.getPhoneNumber(host.activity), VcardContactShowActivity.TAG);
					// A null selection ends the tap with no action.
					if (phone != null) {
						String myNumber = phone.phoneNumber;
						// An empty own number opens a plain SMS chat; otherwise the chat uses that
						// number as the sender and the contact's number as both target and display
						// name.
						if (DateTextUtil.isEmpty(myNumber)) {

							PhoneCallUtil.openSmsChat(host.activity, VcardContactShowActivity.getPhoneNumber(host.activity));

						} else {
							PhoneCallUtil.openVirtualChatWithName(host.activity, VcardContactShowActivity.getPhoneNumber(host.activity), myNumber, VcardContactShowActivity.getPhoneNumber(host.activity));
						}
					}
				} else {
					// The "yes" text sits on the negative button and leads to
					// VcardSimConfirmListener; "no" has no listener.
					final CustomDialog useSIMAlertDialog = new CustomDialog(host.activity);
					useSIMAlertDialog.setTitle(R.string.info);
					useSIMAlertDialog.showMessageResource(R.string.contact_send_sms_use_sim_number_tip);
					useSIMAlertDialog.setNegativeButton(R.string.yes, new VcardSimConfirmListener(this));
					useSIMAlertDialog.setPositiveButton(R.string.no, null);
					useSIMAlertDialog.show();
				}
				break;
			case R.id.contacts_details_show_item_relativelayout:
			case R.id.friends_child_item_call_framelayout:
				VcardContactShowActivity.setPhoneNumber(host.activity, phoneNumber);
				VcardContactShowActivity.setPhoneNumber(host.activity, PhoneNumbers.extractDialDigits(VcardContactShowActivity.getPhoneNumber(host.activity)));
				if (PhoneNumbers.isMainlandNumber(VcardContactShowActivity.getPhoneNumber(host.activity))) {
					// A leading 0, unless it starts 001, is swapped for 86: "01012345678" becomes
					// "861012345678", while "0012125551234" is left as is. The other branch
					// repeats the same rewrite.
					if (VcardContactShowActivity.getPhoneNumber(host.activity).startsWith("0") && !VcardContactShowActivity.getPhoneNumber(host.activity).startsWith("001"))
						VcardContactShowActivity.setPhoneNumber(host.activity, "86" + VcardContactShowActivity.getPhoneNumber(host.activity).substring(1, VcardContactShowActivity.getPhoneNumber(host.activity).length()));
					PhoneBean phone = TelviVexUtils.selectPhoneToUse(host.activity, "query_min", 2, VcardContactShowActivity.getPhoneNumber(host.activity), VcardContactShowActivity.TAG);
					if (phone != null) {
						//Minutes
						PhoneCallUtil.dialTelviVex(phone, host.activity, VcardContactShowActivity.getPhoneNumber(host.activity));
					}
				} else {
					if (VcardContactShowActivity.getPhoneNumber(host.activity).startsWith("0") && !VcardContactShowActivity.getPhoneNumber(host.activity).startsWith("001"))
						VcardContactShowActivity.setPhoneNumber(host.activity, "86" + VcardContactShowActivity.getPhoneNumber(host.activity).substring(1, VcardContactShowActivity.getPhoneNumber(host.activity).length()));
					//Normal phone call
					if (PhoneCallUtil.useSimCard) {
						PhoneCallUtil.callPhone(host.activity, VcardContactShowActivity.getPhoneNumber(host.activity));
					} else {
						Toast.makeText(host.activity, R.string.contactsdetailshow_activity_unuse_SIM, Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}
}
