/*
 * Handles the chat item menu: item 0 places a call whose kind depends on the chat's group type,
 * and item 1 asks to confirm deleting the item. Failed checks show a one-button dialog instead of
 * calling, and other group types or items do nothing.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import app.call.listeners.CallPlusManager;
import app.chat.ChatGroupMessageEntry;
import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.sentry.R;

public class ChatMenuDialogListener implements DialogInterface.OnClickListener {
	public final ChatFragment chatFragment;
	public final ChatGroupMessageEntry chatTarget;
	public final String messageText;

	public ChatMenuDialogListener(ChatFragment fragment, ChatGroupMessageEntry target, String text) {
		this.chatFragment = fragment;
		this.chatTarget = target;
		this.messageText = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			int groupType = this.chatTarget.group.groupType;
			Friend friend;
			// Type 0 is a one-to-one chat whose groupId is the friend's numeric id, so a
			// non-numeric id throws NumberFormatException. The current friend is set even when the
			// lookup returns null.
			if (groupType == 0) {
				friend = AppState.getInstance().getFriends().getFriendById(Long.parseLong(this.chatTarget.group.groupId));
				CallPlusManager.getInstance();
				CallPlusManager.setCurrentFriend(friend);
				// The VoIP call goes ahead only when the session's isBusy flag is set and the
				// friend was found; otherwise the network error dialog appears.
				if (ChatFragment.getSessionOf(this.chatFragment).isBusy && friend != null) {
					PhoneCallUtil.callVoip(this.chatFragment.getActivity(), friend, friend.getName());
				} else {
					CustomDialog dialog3 = new CustomDialog(this.chatFragment.getActivity());
					dialog3.setTitle(R.string.net_error_title);
					dialog3.showMessageResource(R.string.net_error2);
					dialog3.showSingleButton(R.string.ok, null);
					dialog3.show();
				}
			} else if (9 == groupType) {
				// Type 9 passes the groupId string straight to callPhone.
				PhoneCallUtil.callPhone(this.chatFragment.getActivity(), this.chatTarget.group.groupId);
			} else if (10 == groupType) {
				// Type 10 needs checkNetworkError to report no error and a phone record for the
				// current user and the group owner; when an error is reported, nothing more
				// happens here.
				if (!TelviVexUtils.checkNetworkError(this.chatFragment.getActivity())) {
					if (TelviVexTableOperation.getFirstPhoneBean(
							String.valueOf(AppState.getInstance().getUserId()), this.chatTarget.group.groupOwnerId) == null) {
						CustomDialog dialog2 = new CustomDialog(this.chatFragment.getActivity());
						dialog2.setTitle(R.string.tip);
						dialog2.showMessageResource(R.string.pn_my_phone_number_invalid);
						dialog2.showSingleButton(R.string.ok, null);
						dialog2.show();
						return;
					}
					ChatFragment.callGroupOf(this.chatFragment, this.chatTarget);
					return;
				}
				return;
			} else {
				return;
			}
			return;
		case 1:
			ChatFragment.showDeleteConfirmOf(this.chatFragment, this.chatTarget, this.messageText);
			return;
		}
	}
}
