/*
 * Handles taps on the number-selection screen. A tap on a number row checks that number against
 * the activity's query mode and destination, then opens the dialer, places a call or opens a chat.
 * A tap on the refill control opens the renewal page instead. The row's PhoneBean is read from the
 * view tag keyed by the view's own id. A failed check shows a toast or the restore dialog and
 * returns without finishing the activity, while every passing path ends by finishing it.
 */
package app.telvivex.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.analytics.GaReporter;
import app.chat.listview.status.BriveToDialogs;
import app.ui.country.PhoneNumbers;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;
import app.util.ToastUtil;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;
import ws.cysano.sentry.R;

public class SelectToUseClickListener implements View.OnClickListener {
    public final PrivatePhoneNumberSelectToUseActivity activity;

    public SelectToUseClickListener(PrivatePhoneNumberSelectToUseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bg:
                PhoneBean phone = (PhoneBean) v.getTag(v.getId());
                // The phone is stored as the selected phone before any check runs, so the restore
                // dialog below reads it back from the activity.
                PrivatePhoneNumberSelectToUseActivity.setSelectedPhone(activity, phone);

                // Query mode must be non-null, since equals is called on it; a mode that is
                // neither "query_min" nor "query_text" skips every check and just finishes.
                if (PrivatePhoneNumberSelectToUseActivity.getQueryMode(activity).equals("query_min")) {
                    if (phone != null && phone.suspendFlag) {
                        PrivatePhoneNumberSelectToUseActivity.showRestoreDialogFor(activity,
                                PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity));
                        return;
                    }

                    // In this mode, a level of 0 counts as no balance left.
                    if (phone != null && phone.level == 0) {
                        ToastUtil.showToast(activity, R.string.pn_chat_out_of_balance);
                        return;
                    }

                    if (!PrivatePhoneNumberSelectToUseActivity.canUseNumberFor(activity, phone)) return;

                    // The country check applies only when a destination number is set; an empty
                    // destination passes straight through.
                    if (!DateTextUtil.isEmpty(PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity)) &&
                            !PhoneNumbers.matchesCountry(PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity),
                                    (short) phone.countryCode)) {
                        Toast.makeText(activity, R.string.contact_phone_number_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Dest type 1 opens the dialer with the chosen number and the size of the
                    // phone list, and type 2 dials the destination at once. Any other type does
                    // nothing here before finishing.
                    if (PrivatePhoneNumberSelectToUseActivity.getDestType(activity) == 1) {
                        Intent intent = new Intent(activity, PrivateDialActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("localPhoneNumber", phone.phoneNumber);
                        intent.putExtra("count", PrivatePhoneNumberSelectToUseActivity.getPhoneList(activity).size());
                        activity.startActivity(intent);
                    } else if (PrivatePhoneNumberSelectToUseActivity.getDestType(activity) == 2) {
                        PhoneCallUtil.dialTelviVex(phone, activity,
                                PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity));
                        activity.finish();
                    }
                } else if (PrivatePhoneNumberSelectToUseActivity.getQueryMode(activity).equals("query_text")) {
                    if (phone != null && phone.suspendFlag) {
                        PrivatePhoneNumberSelectToUseActivity.showRestoreDialogFor(activity,
                                PrivatePhoneNumberSelectToUseActivity.getSelectedPhone(activity));
                        return;
                    }

                    // A count of zero or less blocks texting unless the plan code is one of the
                    // two listed, which pass whatever the count.
                    if (phone != null && phone.count <= 0 &&
                            !phone.planCode.equals("ST_AND_IAP_CALLINGPLAN_11") &&
                            !phone.planCode.equals("ST_AND_NEWCALLINGPLAN_01")) {
                        ToastUtil.showToast(activity, R.string.pn_chat_out_of_balance);
                        return;
                    }

                    if (!PrivatePhoneNumberSelectToUseActivity.canUseNumberFor(activity, phone)) return;

                    // This country check runs only for foreign numbers opened from the contact
                    // details page with a destination set.
                    if (phone.isForeignCountry() &&
                            !DateTextUtil.isEmpty(PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity)) &&
                            PrivatePhoneNumberSelectToUseActivity.getFromPage(activity).equals("ContactsDetailsShowActivity") &&
                            !PhoneNumbers.matchesCountry(PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity),
                                    (short) phone.countryCode)) {
                        Toast.makeText(activity, R.string.contact_phone_number_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // When a region code is found, the destination is rewritten as that code followed
                    // by the number with that country prefix stripped. The checks below read this form.
                    String regionCode = PhoneNumbers.getRegionCode(PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity));
                    if (!DateTextUtil.isEmpty(regionCode)) {
                        PrivatePhoneNumberSelectToUseActivity.setDestPhoneNumber(activity, regionCode +
                                PhoneNumbers.stripCountryPrefix(PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity),
                                        Short.valueOf(regionCode)));
                    }

                    // A domestic number may not text a destination whose region code is a special
                    // country, and a foreign number may text only destinations in a special
                    // country. With no region code, both checks pass.
                    if (!phone.isForeignCountry() && !DateTextUtil.isEmpty(regionCode) &&
                            PhoneNumbers.isSpecialCountry(Integer.valueOf(regionCode))) {
                        Toast.makeText(activity,
                                R.string.contact_phone_number_error, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    if (phone.isForeignCountry() && !DateTextUtil.isEmpty(regionCode) &&
                            !PhoneNumbers.isSpecialCountry(Integer.valueOf(PhoneNumbers.getRegionCode(
                                    PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity))))) {
                        Toast.makeText(activity,
                                R.string.contact_phone_number_error, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // Dest type 3 opens an SMS chat when the chosen phone has no number, and
                    // otherwise a chat between the destination and the private number. Other types
                    // open a chat only when the screen was reached from the chat list.
                    if (PrivatePhoneNumberSelectToUseActivity.getDestType(activity) == 3) {
                        String privatePhone = phone.phoneNumber;
                        if (DateTextUtil.isEmpty(privatePhone)) {
                            PhoneCallUtil.openSmsChat(activity,
                                    PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity));
                        } else {
                            PhoneCallUtil.openVirtualChat(activity,
                                    PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity),
                                    privatePhone,
                                    PrivatePhoneNumberSelectToUseActivity.getDestPhoneNumber(activity));
                        }
                    } else {
                        if ("ChatListViewActivity".equals(PrivatePhoneNumberSelectToUseActivity.getFromPage(activity))) {
                            BriveToDialogs.openChatWithNumber(activity, PrivatePhoneNumberSelectToUseActivity.getPhoneNumber(activity),
                                    phone.phoneNumber, phone.getFormattedNumber());
                        }
                    }
                }
                activity.finish();
                break;
            // Logs a refill analytics event, then opens the renewal page for the row's phone; this
            // path runs no checks.
            case R.id.tv_refill:
                GaReporter.logEventIfNotNull(activity,
                        "private_number_refill", "select to use for refill", null, 0L);
                PhoneBean chatPhone = (PhoneBean) v.getTag(v.getId());
                PrivatePhoneNumberSelectToUseActivity.openRenewPageFor(activity, chatPhone);
                break;
        }
    }
}
