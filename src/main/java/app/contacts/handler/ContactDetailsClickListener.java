/*
 * Handles taps on a phone number row of the contact details screen. Each tapped view carries its
 * number as a String tag, which is first stored on the activity and then read back through
 * getPhoneNumber for every later check and call. The icon opens a chat for local numbers. The
 * number text dials mainland numbers through a phone chosen by TelviVexUtils, and places an
 * ordinary call for other numbers only when useSimCard is set, otherwise showing a toast.
 */
package app.contacts.handler;

import android.view.View;
import android.widget.Toast;

import app.ui.country.PhoneNumbers;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;
import ws.cysano.sentry.R;

public class ContactDetailsClickListener implements View.OnClickListener {
	public final ContactsDetailsShowActivity1.ContactItemHolder holder;
	public ContactDetailsClickListener(ContactsDetailsShowActivity1.ContactItemHolder _holder) {
		this.holder=_holder;
	}
	@Override
	public void onClick(View v) {
		if (ClickGuard.isFastClick()) {
			return;
		}
		// The tag must be a String or the cast throws; a view without a tag yields null here.
		String phoneNum = (String) v.getTag();
		int id=v.getId();
		switch (id) {
		case R.id.contacts_details_show_item_imageview:
			ContactsDetailsShowActivity1.setPhoneNumber(holder.activity,phoneNum);
			if (PhoneNumbers.isLocalNumber(ContactsDetailsShowActivity1.getPhoneNumber(holder.activity))) {
				PrivatePhoneItemOfMine selectedPhone = TelviVexUtils.selectPhoneToUse(
						holder.activity,
						"query_text",
						3,
						ContactsDetailsShowActivity1.getPhoneNumber(holder.activity),
						ContactsDetailsShowActivity1.logTag);
				// No selected phone means nothing happens; a selected phone with an empty
				// phoneNumber falls back to a plain SMS chat with the contact's number.
				if (selectedPhone != null) {
					String virtualName = selectedPhone.phoneNumber;
					if (DateTextUtil.isEmpty(virtualName)) {
						PhoneCallUtil.openSmsChat(
								holder.activity,
								ContactsDetailsShowActivity1.getPhoneNumber(holder.activity));
					} else {
						PhoneCallUtil.openVirtualChatWithName(
								holder.activity,
								ContactsDetailsShowActivity1.getPhoneNumber(holder.activity),
								virtualName,
								ContactsDetailsShowActivity1.getPhoneNumber(holder.activity));
					}
				}
			}
			break;

		case R.id.contacts_details_show_item_number_textview:
			ContactsDetailsShowActivity1.setPhoneNumber(holder.activity,phoneNum);
			// Mainland numbers go through TelviVexUtils selection and dialTelviVex, and every
			// other number takes the else branch.
			if (PhoneNumbers.isMainlandNumber(ContactsDetailsShowActivity1.getPhoneNumber(holder.activity))) {
				ContactsDetailsShowActivity1.setPhoneNumber(holder.activity,phoneNum);
				if (PhoneNumbers.isMainlandNumber(ContactsDetailsShowActivity1.getPhoneNumber(holder.activity))) {
					PhoneBean selectedPhone = TelviVexUtils.selectPhoneToUse(
							holder.activity,
							"query_min",
							2,
							ContactsDetailsShowActivity1.getPhoneNumber(holder.activity),
							ContactsDetailsShowActivity1.logTag);
					if (selectedPhone != null) {
						PhoneCallUtil.dialTelviVex(selectedPhone, holder.activity,
								ContactsDetailsShowActivity1.getPhoneNumber(holder.activity));
					}
				}
			} else {
				// 检查是否使用sim卡
				if (PhoneCallUtil.useSimCard) {
					// Non-mainland numbers reach callPhone only while SIM use is enabled.
					PhoneCallUtil.callPhone(holder.activity,
							ContactsDetailsShowActivity1.getPhoneNumber(holder.activity));
				} else {
					Toast.makeText(
							holder.activity,
							R.string.contactsdetailshow_activity_unuse_SIM,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
		
	}

}
