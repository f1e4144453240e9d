/*
 * Handles the two options of a group's action dialog. Option 0 places a call by group type: type 0
 * calls a friend over VoIP, type 9 dials the group id as a phone number, and type 10 opens a
 * private call from the user's own private number. Other group types do nothing. Option 1 opens
 * the delete confirmation, and any other index is ignored.
 */
package app.chat.listener;

import android.content.DialogInterface;
import android.content.Intent;

import app.core.AppState;
import app.chat.ChatGroupMessageEntry;
import app.telvivex.db.TelviVexTableOperation;
import app.call.listeners.CallPlusManager;
import app.ui.country.PhoneNumbers;
import app.ui.dialog2.CustomDialog;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.sentry.R;

public class ChatGroupActionListener implements DialogInterface.OnClickListener {

    public final ChatActivity activity;
    public final ChatGroupMessageEntry item;
    public final String text;

    public ChatGroupActionListener(final ChatActivity activity, final ChatGroupMessageEntry item, final String text) {
        this.activity = activity;
        this.item = item;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ChatGroup group = item.group;
                int groupType = item.group.groupType;
                if (groupType == 0) {
                    // call friend
                    Friend f = AppState.getInstance().getFriends().getFriend(Long.parseLong(group.groupId));

                    // remember the current contacting friend
                    CallPlusManager.getInstance();
                    // The friend is recorded before the checks below, so it is set even when the
                    // lookup returned null or the call is refused.
                    CallPlusManager.setCurrentFriend(f);

                    // The call proceeds only when the app state's isBusy is true and the friend
                    // was found; otherwise the network error dialog is shown.
                    if (!ChatActivity.getAppState(activity).isBusy || null == f) {
                        CustomDialog errorDialog = new CustomDialog(activity);
                        errorDialog.setTitle(R.string.net_error_title);
                        errorDialog.showMessageResource(R.string.net_error2);
                        errorDialog.showSingleButton(R.string.ok, null);
                        errorDialog.show();
                    } else {
                        PhoneCallUtil.callVoip(activity, f, f.getName());
                    }
                } else if (9 == groupType) {
                    // call private number friend
                    PhoneCallUtil.callPhone(activity, group.groupId);
                } else if (10 == groupType) {
                    // call my private number
                    if (TelviVexUtils.checkNetworkError(activity)) return;

                    // A stored phone entry for this user and the group owner id must exist.
                    // Without one the user sees a tip and no call starts.
                    if (null == TelviVexTableOperation.getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()), group.groupOwnerId)) {
                        CustomDialog dialog2 = new CustomDialog(activity);
                        dialog2.setTitle(R.string.tip);
                        dialog2.showMessageResource(R.string.pn_my_phone_number_invalid);
                        dialog2.showSingleButton(R.string.ok, null);
                        dialog2.show();
                        return;
                    }

                    // The group id is the number to call, and its region code is derived from it.
                    // The group owner id is sent as the local number, with country code "1".
                    Intent intent = new Intent(activity, PrivateCallActivity.class);
                    intent.putExtra("phoneNumber", group.groupId);
                    intent.putExtra("targetCountryCode", PhoneNumbers.getRegionCode(group.groupId));
                    intent.putExtra("localNumber", group.groupOwnerId);
                    intent.putExtra("localCountryCode", "1");
                    activity.startActivity(intent);
                }
                break;
            case 1:
                ChatActivity.accessShowDeleteConfirmDialog(activity, item, text);
                break;
            default:
                break;
        }
    }
}
