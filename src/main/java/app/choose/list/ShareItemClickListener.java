/*
 * Routes a tap on a share-target row by the item's type and by the origin name from the activity's
 * getFromActivityName. Friend (1) and group (4) rows open a chat, set a result intent with
 * groupType and groupId for the caller, or send directly through the activity, and most of these
 * branches then finish it. Contact rows (3 and 2) are stored on the owner and offered a phone
 * choice, with the sim flag true only for type 2. Type 5 starts phone selection when a search text
 * is set and otherwise shows a warning dialog.
 */
package app.choose.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.contact.data.Contact;
import app.core.AppState;
import app.group.session.ChatGroup2;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;

import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.albums.ShareActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.note.NewNoteActivity;
import ws.cysano.im.ui.private_document.SyveViaShareActivity;
import ws.cysano.sentry.R;

public class ShareItemClickListener implements View.OnClickListener {
    public final ChooseFriendAdapter2 owner;

    public ShareItemClickListener(ChooseFriendAdapter2 chooseFriendAdapter2) {
        this.owner = chooseFriendAdapter2;
    }

    @Override
    public void onClick(View view) {
        // Here the tag is on the row view itself, unlike ChooseFriendAdapter, which tags the check
        // image.
        ChooseItem.ContactItem item = (ChooseItem.ContactItem) view.getTag();

        switch (item.type) {
            // friend
            case 1:
                String fromAlbum = ChooseFriendAdapter2.getActivity(owner).getFromActivityName();
                // With no origin name, the friend's chat opens with groupType 0 and the userId as
                // groupId. CLEAR_TOP drops any screens above an existing chat screen, and this
                // picker then finishes.
                if (ChooseFriendAdapter2.getActivity(owner).getFromActivityName() == null) {
                    Friend friend = item.friend;
                    if (friend != null) {
                        long userId = friend.userId;
                        final Intent intent = new Intent(ChooseFriendAdapter2.getActivity(owner), ChatListViewActivity.class);
                        intent.putExtra("groupType", 0);
                        intent.putExtra("groupId", friend.userId + "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ChooseFriendAdapter2.getActivity(owner).startActivity(intent);
                        ChooseFriendAdapter2.getActivity(owner).finish();
                    }
                } else if ("ShareActivity".equals(fromAlbum) || "AlbumCameraActivity".equals(fromAlbum) || "PasswordDetalisActivity".equals(fromAlbum) || "NewNoteActivity".equals(fromAlbum) || "SyveViaShareActivity".equals(fromAlbum) || "ChatActivity".equals(fromAlbum)) {
                    // For these six origins the friend is returned as the result. Only
                    // ChatActivity opens the chat instead, with albumType 5 and the album data
                    // from MsgChooseFriendActivity.
                    final Intent intent = new Intent(ChooseFriendAdapter2.getActivity(owner), ShareActivity.class);
                    Friend friend = item.friend;
                    if (friend != null) {
                        intent.putExtra("groupType", 0);
                        intent.putExtra("groupId", friend.userId + "");
                        if ("ChatActivity".equals(fromAlbum)) {
                            intent.setClass(ChooseFriendAdapter2.getActivity(owner), ChatListViewActivity.class);
                            intent.putExtra("albumType", "5");
                            intent.putParcelableArrayListExtra("datas", MsgChooseFriendActivity.getAlbumDatas(ChooseFriendAdapter2.getActivity(owner)));
                            ChooseFriendAdapter2.getActivity(owner).startActivity(intent);
                            ChooseFriendAdapter2.getActivity(owner).finish();
                        } else {
                            ChooseFriendAdapter2.getActivity(owner).setResult(Activity.RESULT_OK, intent);
                            ChooseFriendAdapter2.getActivity(owner).finish();
                        }
                    } else {
                        // A friend row without a Friend shows a warning and leaves this screen
                        // open.
                        CustomDialog customDialog = new CustomDialog(ChooseFriendAdapter2.getActivity(owner));
                        customDialog.setTitle(R.string.warning);
                        customDialog.showMessageResource(R.string.choose_friend_tip);
                        customDialog.showSingleButton(R.string.ok, null);
                        customDialog.show();
                    }
                } else if ("ChatListViewActivity".equals(fromAlbum)) {
                    // Sends to the friend directly through the activity with group type 0, then
                    // closes.
                    Friend friend = item.friend;
                    ChooseFriendAdapter2.getActivity(owner).sendToGroup(friend.userId, 0);
                    ChooseFriendAdapter2.getActivity(owner).finish();
                }
                break;
            case 3:
                Contact contact = item.contact;
                // The contact is stored on the owner before the phone choice is shown; type 3
                // passes false for the sim flag.
                ChooseFriendAdapter2.setContactList(owner, contact);
                ChooseFriendAdapter2.showPhoneChoiceFor(owner, contact, false);
                break;
            case 2:
                Contact simContact = item.contact;
                ChooseFriendAdapter2.setContactList(owner, simContact);
                ChooseFriendAdapter2.showPhoneChoiceFor(owner, simContact, true);
                break;
            // group
            case 4:
                ChatGroup2 group = item.group;
                // Every group branch uses groupType 3 and the circleId as groupId.
                String origin = ChooseFriendAdapter2.getActivity(owner).getFromActivityName();
                // NewNoteActivity and SyveViaShareActivity origins get result intents aimed at
                // their own classes. A null or unknown origin falls through to opening the group
                // chat.
                if (origin != null && (origin.equals("ShareActivity") || origin.equals("AlbumCameraActivity") || origin.equals("PasswordDetalisActivity") || origin.equals("ChatActivity"))) {
                    final Intent intent = new Intent(ChooseFriendAdapter2.getActivity(owner), ShareActivity.class);
                    intent.putExtra("groupType", 3);
                    intent.putExtra("groupId", group.circleId + "");
                    intent.putExtra("groupName", group.title);
                    ChooseFriendAdapter2.getActivity(owner).setResult(Activity.RESULT_OK, intent);
                } else if (origin != null && origin.equals("NewNoteActivity")) {
                    final Intent intent = new Intent(ChooseFriendAdapter2.getActivity(owner), NewNoteActivity.class);
                    intent.putExtra("groupType", 3);
                    intent.putExtra("groupId", group.circleId + "");
                    intent.putExtra("groupName", group.title);
                    ChooseFriendAdapter2.getActivity(owner).setResult(Activity.RESULT_OK, intent);
                } else if (origin != null && origin.equals("ChatListViewActivity")) {
                    // Sends to the group directly, with no result set.
                    ChooseFriendAdapter2.getActivity(owner).sendToChatGroup(group.circleId);
                } else if (origin != null && origin.equals("SyveViaShareActivity")) {
                    final Intent intent = new Intent(ChooseFriendAdapter2.getActivity(owner), SyveViaShareActivity.class);
                    intent.putExtra("groupType", 3);
                    intent.putExtra("groupId", group.circleId + "");
                    intent.putExtra("groupName", group.title);
                    ChooseFriendAdapter2.getActivity(owner).setResult(Activity.RESULT_OK, intent);
                } else {
                    final Intent intent = new Intent(ChooseFriendAdapter2.getActivity(owner), ChatListViewActivity.class);
                    intent.putExtra("from", false);
                    intent.putExtra("groupType", 3);
                    intent.putExtra("groupId", group.circleId + "");
                    intent.putExtra("groupName", group.title);
                    // The group owner id comes from the current account in AppState.
                    intent.putExtra("groupOwnerId", AppState.getInstance().getAccount().ownerId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ChooseFriendAdapter2.getActivity(owner).startActivity(intent);
                }
                // Runs after every group branch, including setResult and sendToChatGroup.
                ChooseFriendAdapter2.getActivity(owner).finish();
                break;

            // visible contacts header
            case 5:
                // Selection runs only when the owner has a non-empty search text; otherwise the
                // same warning as for a row without a friend appears.
                if (!DateTextUtil.isEmpty(ChooseFriendAdapter2.getSearchText(owner))) {
                    ChooseFriendAdapter2.callSelectPhone(owner);
                } else {
                    CustomDialog customDialog = new CustomDialog(ChooseFriendAdapter2.getActivity(owner));
                    customDialog.setTitle(R.string.warning);
                    customDialog.showMessageResource(R.string.choose_friend_tip);
                    customDialog.showSingleButton(R.string.ok, null);
                    customDialog.show();
                }
                break;

            default:
                break;
        }

    }
}
