/*
 * Handles taps in the friends fragment, choosing by view id among seven actions: the
 * private-contact guide, accepting an invitation, calling, chatting, circle messages, inviting a
 * contact and the master-password prompt. Each branch uses the host activity from
 * fragment.getActivity() for contexts, dialogs and database calls. It uses FriendFragment's static
 * accessors for the friend lists, the selected friend and the pending intent. The save-name
 * listener and the transition helper receive this listener so that they can reach the same
 * fragment.
 */
package app.friends.listeners;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.contact.data.Contact;
import app.contacts.adapter.ContactAdapter;
import app.core.AppState;
import app.group.session.AutoInviteSender;
import app.telvivex.db.ContactStore;
import app.telvivex.db.FriendDbHelper;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.chat.TranslucentCircleMessageActivity;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;
import ws.cysano.im.ui.newfriends.AddPrivateContactGuideActivity;
import ws.cysano.im.ui.newfriends.FriendFragment;
import ws.cysano.sentry.R;

public class FriendFragmentClickListener2 implements View.OnClickListener {
    
    public final FriendFragment fragment;

    public FriendFragmentClickListener2(FriendFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View view) {
        
        // A tap that ClickGuard judges rapid, using 1000, ends the handler at once, so a double
        // tap does not run any branch twice.
        if (ClickGuard.isRapidClick(1000)) {
            return;
        }
        
        switch (view.getId()) {
            case R.id.friends_private_contact_guide_framelayout:
                FriendFragment.setPendingIntent(fragment, new Intent(fragment.getActivity(), AddPrivateContactGuideActivity.class));
                fragment.startActivity(FriendFragment.getPendingIntent(fragment));
                break;


            case R.id.friends_child_item_check_info:
            case R.id.friends_child_item_framelayout:
                // Without a display name the name dialog shows, and the tapped friend is not even
                // looked up.
                if (DateTextUtil.isEmpty(FriendFragment.getUserProfile(fragment).displayName)) {
                    FriendFragment.callShowNameDialog(fragment);
                    return;
                }
                long keyId = (Long) view.getTag();
                // The Long tag is the invite friend's key id. The lookup may return null, and that
                // null is still stored as the selected friend.
                FriendFragment.setSelectedFriend(fragment, FriendFragment.getInviteFriends(fragment).getFriendByKeyId(keyId));
                // With isBusy false, a network error is shown with code -4 and the click ends.
                if (!FriendFragment.getAppState(fragment).isBusy) {
                    fragment.showNetworkError(-4, null);
                    return;
                }
                if (FriendFragment.getSelectedFriend(fragment) != null) {
                    // An unnamed friend gets a text dialog, and FriendFragmentSaveNameListener
                    // stores the typed name before accepting the invite.
                    if (DateTextUtil.isEmpty(FriendFragment.getSelectedFriend(fragment).nickName) && DateTextUtil.isEmpty(FriendFragment.getSelectedFriend(fragment).reserveName)) {
                        CustomDialog dialog = new CustomDialog(fragment.getActivity());
                        final EditText nameInput = dialog.showEditText();
                        dialog.setTitle(R.string.friends_invite_tip);
                        dialog.setPositiveButton(R.string.ok, new FriendFragmentSaveNameListener(this, nameInput));
                        dialog.setNegativeButton(R.string.cancel, null);
                        dialog.show();
                    } else {
                        FriendFragment.callAcceptInviteFriend(fragment, FriendFragment.getSelectedFriend(fragment).userId);
                    }
                }
                break;

            case R.id.friends_child_item_call_imageView:
            case R.id.friends_child_item_call_framelayout:
                // Calls run only for rows whose tag_friend_adapter_type is 1, and only when the
                // key id still maps to a friend in the friend list.
                int type = (Integer) view.getTag(R.id.tag_friend_adapter_type);
                if (type == 1) {
                    keyId = (Long) view.getTag();
                    final Friend friend = FriendFragment.getFriendList(fragment).getFriend(keyId);
                    if (friend == null) {
                        break;
                    }
                    FriendFragment.callCallFriend(fragment, friend);
                }
                break;
            case R.id.friends_child_item_message_imageView:
            case R.id.friends_child_item_message_framelayout: {
                int messageType = (Integer) view.getTag(R.id.tag_friend_adapter_type);
                if (messageType == 1) {
                    keyId = (Long) view.getTag();
                    final Friend friend = FriendFragment.getFriendList(fragment).getFriend(keyId);
                    if (friend == null) {
                        break;
                    }
                    // Opening a chat with a new friend first clears its new flag in the database
                    // and on the object, then broadcasts the invite-data update.
                    if (friend.isNew == 1) {
                        FriendDbHelper.markFriendRead(friend.kID, fragment.getActivity());
                        friend.isNew = 0;
                        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateInvitatefriendData, fragment.getActivity());
                    }
                    PhoneCallUtil.openGroupChat(fragment.getActivity(), friend.userId);
                }
                break;
            }
            case R.id.friends_parent_item_message_imageView:
                long circleId = (Long) view.getTag();
                Intent chatIntent = new Intent(fragment.getActivity(), TranslucentCircleMessageActivity.class);
                chatIntent.putExtra("circleId", circleId);
                fragment.startActivity(chatIntent);
                // The zoom pair goes to ActivityTransitionHelper2 right after the screen is
                // started, because overridePendingTransition affects the transition just started.
                if (Build.VERSION.SDK_INT > 4) {
                    new ActivityTransitionHelper2(this)
                            .startTransition(fragment.getActivity(), R.anim.zoomin, R.anim.zoomout);
                }
                break;

            case R.id.invite_button:
                ContactAdapter.ViewHolder holders = (ContactAdapter.ViewHolder) view.getTag();
                final long id = holders.contactId;
                // The contact is removed from ContactStore by phone number before the row switches
                // to its loading and done views.
                ContactStore.deleteContact(fragment.getActivity(), holders.phoneNumber);
                view.setVisibility(View.GONE);
                holders.loadingView.setVisibility(View.VISIBLE);
                holders.doneView.setVisibility(View.VISIBLE);
                // When an in-memory contact matches the number, its updatedTime is reset to 0, and
                // this happens before the invite goes out for the holder's contact id.
                Contact contact = AppState.getInstance().getPhoneNumbers().findByPhone(holders.phoneNumber, fragment.getActivity());
                if(contact != null) contact.updatedTime = 0;
                AutoInviteSender.sendInvite(id, fragment.getActivity());
                
                break;

            case R.id.set_master_password_relative:
                Intent setSuperPassword = new Intent(fragment.getActivity(), SetSuperPasswordAlertActivity.class);
                // The alert screen is started with showCloseBtn set to true, and the analytics
                // event reuses the friendActivity label.
                setSuperPassword.putExtra("showCloseBtn", true);
                fragment.startActivity(setSuperPassword);
                GaReporter.logEventIfNotNull(fragment.getActivity(), "master password", "click red text guide from friendActivity", null, 0L);
                break;
            
        }
    }
    
}
