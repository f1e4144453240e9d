/*
 * Handles taps on rows of ChooseContactsAdapter. It reads the list item stored in the tapped
 * view's tag and acts by item type. Friend and circle rows open ChatListViewActivity for that chat
 * and finish the choosing activity. Contact and hidden contact rows record the contact on the
 * adapter and hand off to the adapter's phone number selection.
 */
package app.chat.adapter;

import android.content.Intent;
import android.view.View;

import app.core.AppState;
import app.group.session.ChatGroup2;
import app.contact.data.Contact;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.nativechat.ChooseAllContactsActivity;

public class ChooseItemClickListener implements View.OnClickListener {
    public final ChooseContactsAdapter adapter;

    public ChooseItemClickListener(ChooseContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // bindItem sets this tag and attaches this listener only for non-null items, so the tag
        // holds a ContactListItem here.
        ChooseAllContactsActivity.ContactListItem item = (ChooseAllContactsActivity.ContactListItem) v.getTag();
        int type = item.itemType;
        Intent intent;
        // 1: friend, 2: hidden contact, 3: contact, 4: circle
        switch (type) {
            case 1: {// 好友
                Friend friend = item.friend;
                if (friend != null) {
                    long kid = friend.userId;
                    intent = new Intent(
                            ChooseContactsAdapter.getActivity(adapter),
                            ChatListViewActivity.class);
                    // Friends are opened with groupType 0 and their user id as a string. CLEAR_TOP
                    // removes activities above an existing ChatListViewActivity in the task.
                    intent.putExtra("groupType", 0);
                    intent.putExtra("groupId", friend.userId + "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ChooseContactsAdapter.getActivity(adapter).startActivity(intent);
                    // Finishing afterwards removes the chooser, so Back does not return to it.
                    ChooseContactsAdapter.getActivity(adapter).finish();
                }
            }
            break;
            case 3: {// 联系人
                Contact contact = item.group;

                // The contact is stored before the picker opens, so it can be read later through
                // getContactGroup.
                ChooseContactsAdapter.setContactGroup(adapter, contact);
                ChooseContactsAdapter.openPhoneNumberSelect(adapter, contact, false);
            }
            break;
            case 2: {// 隐藏联系人
                Contact contact = item.group;

                ChooseContactsAdapter.setContactGroup(adapter, contact);
                // Hidden contacts follow the same path as contacts, except that isShowSim is true.
                ChooseContactsAdapter.openPhoneNumberSelect(adapter, contact, true);
            }
            break;
            case 4: {// 外部联系人
                ChatGroup2 externalContact = item.externalContact;
                if (externalContact != null) {
                    intent = new Intent(ChooseContactsAdapter.getActivity(adapter), ChatListViewActivity.class);
                    intent.putExtra("from", false);
                    // Circles use groupType 3, the circle id as groupId, the title as groupName
                    // and the current account's user id as groupOwnerId. A null circle does
                    // nothing.
                    intent.putExtra("groupType", 3);
                    intent.putExtra("groupId", externalContact.circleId + "");
                    intent.putExtra("groupName", externalContact.title);
                    intent.putExtra("groupOwnerId", AppState.getInstance().getAccount().userId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ChooseContactsAdapter.getActivity(adapter).startActivity(intent);
                    ChooseContactsAdapter.getActivity(adapter).finish();
                }
            }
            break;

            default:
                break;
        }
    }
}
