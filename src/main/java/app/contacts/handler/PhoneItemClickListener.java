/*
 * Handles taps on a phone row of the private contact detail screen. Message taps store the tapped
 * number and open a virtual or SMS chat, or offer an SMS dialog when the number is neither local
 * nor possible. Call taps reduce the number to dial digits and either call through the SIM or dial
 * through a chosen phone item. The tapped number is kept on the activity, so later steps and
 * DialCallClickListener read it from there.
 */
package app.contacts.handler;

import android.view.View;
import android.widget.Toast;

import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import app.util.ToastUtil;
import app.ui.country.PhoneNumbers;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;
import ws.cysano.sentry.R;

/**
 * Listener for phone item clicks.
 */
public class PhoneItemClickListener implements View.OnClickListener {
    /**
     * Row holder whose activity field is the detail screen that holds the current phone number.
     */
    public final PrivateContactDetailActivity.PhoneItemHolder callback;

    public PhoneItemClickListener(PrivateContactDetailActivity.PhoneItemHolder callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) return;
        // Each clickable view carries its phone number as its tag.
        String phoneNum = (String) v.getTag();
        switch (v.getId()) {
            case R.id.friends_child_item_message_framelayout:
            case R.id.contacts_details_show_item_imageview:
                // Stored before any check, so the dialog's "yes" button, which reads the
                // activity's number, uses this one.
                PrivateContactDetailActivity.setPhoneNumber(callback.activity, phoneNum);
                if (PhoneNumbers.isLocalNumber(PrivateContactDetailActivity.getPhoneNumber(callback.activity)) || PhoneNumbers.isPossibleNumber(PrivateContactDetailActivity.getPhoneNumber(callback.activity))) {
                    // Selects the own phone item to send from; when it returns null nothing
                    // happens and the click ends.
                    PrivatePhoneItemOfMine phoneBean = TelviVexUtils.selectPhoneToUse(callback.activity, "query_text", 3, PrivateContactDetailActivity.getPhoneNumber(callback.activity), PrivateContactDetailActivity.TAG);
                    if (phoneBean != null) {
                        // For a special-country item whose code differs from the number's region
                        // code, an error toast is shown instead of a chat.
                        if (PhoneNumbers.isSpecialCountry(phoneBean.countryCode) && phoneBean.countryCode != Integer.valueOf(PhoneNumbers.getRegionCode(PrivateContactDetailActivity.getPhoneNumber(callback.activity)))) {
                            ToastUtil.showToast(callback.activity, callback.activity.getResources().getString(R.string.contact_phone_number_error));
                        } else {
                            // An item with its own phone number opens a virtual chat from it; one
                            // without falls back to the plain SMS chat.
                            if (!DateTextUtil.isEmpty(phoneBean.phoneNumber)) {
                                String fromPhoneNumber = phoneBean.phoneNumber;
                                PhoneCallUtil.openVirtualChatWithName(callback.activity, PrivateContactDetailActivity.getPhoneNumber(callback.activity), fromPhoneNumber, PrivateContactDetailActivity.getPhoneNumber(callback.activity));
                            } else {
                                PhoneCallUtil.openSmsChat(callback.activity, PrivateContactDetailActivity.getPhoneNumber(callback.activity));
                            }
                        }
                    }
                    return;
                } else {
                    // Numbers that are neither local nor possible get a confirmation dialog; "yes"
                    // opens the SMS chat through DialCallClickListener, "no" has no listener.
                    CustomDialog dialog = new CustomDialog(callback.activity);
                    dialog.setTitle(R.string.info);
                    dialog.showMessageResource(R.string.contact_send_sms_use_sim_number_tip);
                    dialog.setNegativeButton(R.string.yes, new DialCallClickListener(this));
                    dialog.setPositiveButton(R.string.no, null);
                    dialog.show();
                    return;
                }
            case R.id.contacts_details_show_item_number_textview:
            case R.id.friends_child_item_call_framelayout:
                PrivateContactDetailActivity.setPhoneNumber(callback.activity, phoneNum);
                // Call taps reduce the tag to its dial digits before any check, unlike message
                // taps.
                PrivateContactDetailActivity.setPhoneNumber(callback.activity, PhoneNumbers.extractDialDigits(PrivateContactDetailActivity.getPhoneNumber(callback.activity)));
                // If not mainland number and not possible number, call through the SIM card
                if (!PhoneNumbers.isMainlandNumber(PrivateContactDetailActivity.getPhoneNumber(callback.activity))
                        && !PhoneNumbers.isPossibleNumber(PrivateContactDetailActivity.getPhoneNumber(callback.activity))) {
                    // A leading "0" other than "001" is replaced by "86": "0101234" becomes
                    // "86101234".
                    if (PrivateContactDetailActivity.getPhoneNumber(callback.activity).startsWith("0") && !PrivateContactDetailActivity.getPhoneNumber(callback.activity).startsWith("001")) {
                        PrivateContactDetailActivity.setPhoneNumber(callback.activity
                                , "86" + PrivateContactDetailActivity.getPhoneNumber(callback.activity).substring(1
                                        , PrivateContactDetailActivity.getPhoneNumber(callback.activity).length()));
                    }
                    // With SIM use off the user only sees a toast and nothing is dialed.
                    if (PhoneCallUtil.useSimCard) {
                        PhoneCallUtil.callPhone(callback.activity, PrivateContactDetailActivity.getPhoneNumber(callback.activity));
                    } else {
                        Toast.makeText(callback.activity, R.string.contactsdetailshow_activity_unuse_SIM, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Dialable numbers go through a selected phone item; a null selection falls to the
                // break and the tap does nothing.
                PhoneBean phoneBean = TelviVexUtils.selectPhoneToUse(callback.activity, "query_min", 2, PrivateContactDetailActivity.getPhoneNumber(callback.activity), PrivateContactDetailActivity.TAG);
                if (phoneBean != null) {
                    // Same region check as for messages; on mismatch nothing is dialed.
                    if (PhoneNumbers.isSpecialCountry(phoneBean.countryCode) && phoneBean.countryCode != Integer.valueOf(PhoneNumbers.getRegionCode(PrivateContactDetailActivity.getPhoneNumber(callback.activity)))) {
                        ToastUtil.showToast(callback.activity, callback.activity.getResources().getString(R.string.contact_phone_number_error));
                    } else {
                        // The same "0" to "86" rewrite as above, applied just before dialing
                        // through the chosen item.
                        if (PrivateContactDetailActivity.getPhoneNumber(callback.activity).startsWith("0") && !PrivateContactDetailActivity.getPhoneNumber(callback.activity).startsWith("001")) {
                            PrivateContactDetailActivity.setPhoneNumber(callback.activity
                                    , "86" + PrivateContactDetailActivity.getPhoneNumber(callback.activity).substring(1
                                            , PrivateContactDetailActivity.getPhoneNumber(callback.activity).length()));
                        }
                        PhoneCallUtil.dialTelviVex(phoneBean, callback.activity, PrivateContactDetailActivity.getPhoneNumber(callback.activity));
                    }
                    return;
                }
                break;
            default:
                break;
        }

    }
}
