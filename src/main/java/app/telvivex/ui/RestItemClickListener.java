/*
 * Handles clicks in the rest-number picker, keyed by the clicked view's id. The refill button
 * starts renewal for the tagged phone. A row click records the tagged phone as selected, then acts
 * on the query type and the source screen. It may return the phone to the caller as an activity
 * result, open a chat with it, or refuse it after checking suspension, balance and availability.
 * Each view carries its PhoneBean as a tag keyed by its own id, which both branches read.
 */
package app.telvivex.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import app.analytics.GaReporter;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;
import app.util.ToastUtil;
import app.chat.listview.status.BriveToDialogs;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity;
import ws.cysano.sentry.R;

import static android.app.Activity.RESULT_OK;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.getFriendName;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.getPhoneList;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.getPhoneNumber;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.getQueryType;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.getSelectedPhone;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.getSource;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.isAvailable;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.setSelectedPhone;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.showRestoreDialog;
import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.startRenew;

public class RestItemClickListener implements OnClickListener {

    public final PrivatePhoneNumberSelectToUseForRestActivity activity;

    public RestItemClickListener(PrivatePhoneNumberSelectToUseForRestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The refill click is ignored when the button carries no phone tag; otherwise an
            // analytics event is logged before renewal starts.
            case R.id.tv_refill:
                if (v.getTag(v.getId()) != null) {
                    GaReporter.logEventIfNotNull(
                            activity,
                            "private_number_refill",
                            "select to use rest for refill",
                            null,
                            0L);
                    PhoneBean bean = (PhoneBean) v.getTag(v.getId());
                    startRenew(activity, bean);
                }
                break;
            case R.id.ll_bg:
                // The selection is stored before any check, so it stays set even when a check
                // below refuses the click and the screen stays open.
                PhoneBean phone = (PhoneBean) v.getTag(v.getId());
                setSelectedPhone(activity, phone);
                // indexOf relies on the bean's equals; a phone not found in the list gives -1,
                // which query_min would then return as the result.
                int position = getPhoneList(activity).indexOf(phone);
                Intent intent = new Intent();
                // query_min returns the pick to the caller; query_text acts on it by source; any
                // other query type sets no result and only finishes the screen.
                if (getQueryType(activity).equals("query_min")) {
                    if (!isAvailable(activity, phone)) {
                        return;
                    }
                    intent.putExtra("result", position);
                    intent.putExtra("phone_item", phone);
                    intent.putExtra("count", getPhoneList(activity).size());
                    // Copying the launching intent's extras into the result hands the caller back
                    // what it passed in, alongside result, phone_item and count.
                    intent.putExtras(activity.getIntent());
                    activity.setResult(RESULT_OK, intent);
                } else if (getQueryType(activity).equals("query_text")) {
                    // For these two sources the pick opens a virtual chat between the stored phone
                    // number and the chosen private number, and no result is set.
                    if (getSource(activity).equals("FriendActivity")
                            || getSource(activity).equals("PrivateHistoryActivity")) {
                        PhoneCallUtil.openVirtualChatWithName(
                                activity,
                                getPhoneNumber(activity),
                                phone.phoneNumber,
                                getFriendName(activity));
                    } else if ("ChooseFriendActivity".equals(getSource(activity))
                            || "ContactsDetailsShowActivity1_Sms".equals(getSource(activity))
                            || "FriendActivity_ContactsSms".equals(getSource(activity))) {
                        // With SIM use enabled and is_show_sim requested, a row whose filterString
                        // is is_show_sim stands for the SIM choice and returns an empty OK result
                        // without the checks below.
                        if (PhoneCallUtil.useSimCard && activity.getIntent().getBooleanExtra("is_show_sim", false)) {
                            if (!DateTextUtil.isEmpty(phone.filterString) && phone.filterString.equals("is_show_sim")) {
                                activity.setResult(RESULT_OK, new Intent());
                            } else {
                                // A suspended selection opens the restore dialog and returns
                                // early, so the screen stays open for another choice.
                                if (getSelectedPhone(activity) != null
                                        && getSelectedPhone(activity).suspendFlag) {
                                    showRestoreDialog(activity, getSelectedPhone(activity));
                                    return;
                                }
                                // A count of zero or less blocks the pick with an out-of-balance
                                // toast unless the plan is one of the two codes listed. For
                                // example, count 0 on any other plan shows the toast and keeps the
                                // screen open.
                                if (phone != null && phone.count <= 0
                                        && !phone.planCode.equals("ST_AND_IAP_CALLINGPLAN_11")
                                        && !phone.planCode.equals("ST_AND_NEWCALLINGPLAN_01")) {
                                    ToastUtil.showToast(activity, R.string.pn_chat_out_of_balance);
                                    return;
                                }
                                if (!isAvailable(activity, phone)) {
                                    return;
                                }
                                // Only after every check passes are the number and its country
                                // code returned; these are the only extras in this result.
                                activity.setResult(RESULT_OK, new Intent()
                                        .putExtra("phone_number", phone.phoneNumber)
                                        .putExtra("country_code", phone.countryCode));
                            }
                        } else {
                            // The same suspension, balance and availability checks as the SIM
                            // branch, applied when the SIM choice is not offered.
                            if (getSelectedPhone(activity) != null
                                    && getSelectedPhone(activity).suspendFlag) {
                                showRestoreDialog(activity, getSelectedPhone(activity));
                                return;
                            }
                            if (phone != null && phone.count <= 0
                                    && !phone.planCode.equals("ST_AND_IAP_CALLINGPLAN_11")
                                    && !phone.planCode.equals("ST_AND_NEWCALLINGPLAN_01")) {
                                ToastUtil.showToast(activity, R.string.pn_chat_out_of_balance);
                                return;
                            }
                            if (!isAvailable(activity, phone)) {
                                return;
                            }
                            activity.setResult(RESULT_OK, new Intent()
                                    .putExtra("phone_number", phone.phoneNumber)
                                    .putExtra("country_code", phone.countryCode));
                        }
                    } else if ("ChatListViewActivity".equals(getSource(activity))) {
                        // For the chat list source the chat opens with the phone's label in place
                        // of the friend name, and no result is set.
                        BriveToDialogs.openChatWithNumber(
                                activity,
                                getPhoneNumber(activity),
                                phone.phoneNumber,
                                phone.getLabel());
                    }
                }
                // Every row click that did not return early finishes the screen, whether or not a
                // result was set.
                activity.finish();
                break;
        }
    }

}
