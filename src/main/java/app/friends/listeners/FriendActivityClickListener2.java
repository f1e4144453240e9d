/*
 * Dispatches taps from the friends screen by view id to seven actions: the master-password prompt,
 * the private-contact guide, accepting an invitation, friend details, friend chat, circle messages
 * and inviting a phone contact. Views carry their data in tags set elsewhere: a Long id, an
 * Integer adapter type under tag_friend_adapter_type, or a ContactAdapter.ViewHolder. Shared state
 * such as the selected friend lives on FriendActivity and is reached through its static accessors.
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
import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.sentry.R;

public class FriendActivityClickListener2 implements View.OnClickListener {

    public final FriendActivity activity;

    public FriendActivityClickListener2(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickGuard judges rapid, using 1000 as its interval, are dropped before any
        // branch runs.
        if (ClickGuard.isRapidClick(1000)) {
            return;
        }
        switch (view.getId()) {
            case R.id.set_master_password_relative:
                Intent setSuperPassword = new Intent(activity, SetSuperPasswordAlertActivity.class);
                setSuperPassword.putExtra("showCloseBtn", true);
                activity.startActivity(setSuperPassword);
                GaReporter.logEventIfNotNull(activity, "master password", "click red text guide from friendActivity", null, 0L);
                break;

            case R.id.friends_private_contact_guide_framelayout:
                // The guide intent is saved as the activity's current intent first, then started
                // from that saved value.
                FriendActivity.setCurrentIntent(activity, new Intent(activity, AddPrivateContactGuideActivity.class));
                activity.startActivity(FriendActivity.getCurrentIntent(activity));
                break;

            case R.id.friends_child_item_check_info:
            case R.id.friends_child_item_framelayout:
                // A user without a display name is asked for one first, and nothing happens with
                // the tapped friend until then.
                if (DateTextUtil.isEmpty(FriendActivity.getUserProfile(activity).displayName)) {
                    FriendActivity.invokeShowYourNameDialog(activity);
                    return;
                }
                // The tag must be a Long key id, because a null or non-Long tag fails on this
                // cast.
                long keyId = (Long) view.getTag();
                // The looked-up friend, possibly null, is stored as selected before the isBusy
                // check, so it stays selected even when the network dialog ends the click.
                FriendActivity.setSelectedFriend(activity, FriendActivity.getInviteFriendList(activity).getFriendByKeyId(keyId));
                if (!FriendActivity.getAppState(activity).isBusy) {
                    activity.showNetworkDialog(-4, null);
                    return;
                }
                if (FriendActivity.getSelectedFriend(activity) != null) {
                    // A friend with neither nickName nor reserveName must be named before
                    // accepting. The dialog's OK handler receives the input field, and cancel only
                    // closes the dialog.
                    if (DateTextUtil.isEmpty(FriendActivity.getSelectedFriend(activity).nickName) && DateTextUtil.isEmpty(FriendActivity.getSelectedFriend(activity).reserveName)) {
                        CustomDialog dialog = new CustomDialog(activity);
                        final EditText nameInput = dialog.showEditText();
                        dialog.setTitle(R.string.friends_invite_tip);
                        dialog.setPositiveButton(R.string.ok, new NameSaveClickListener(this, nameInput));
                        dialog.setNegativeButton(R.string.cancel, null);
                        dialog.show();
                    } else {
                        FriendActivity.invokeAcceptInviteFriend(activity, FriendActivity.getSelectedFriend(activity).userId);
                    }
                }
                break;

            case R.id.friends_child_item_call_imageView:
            case R.id.friends_child_item_call_framelayout:
                // Only rows of adapter type 1 act here, and other types go straight to break. The
                // Integer cast fails if this tag is absent.
                int type = (Integer) view.getTag(R.id.tag_friend_adapter_type);
                if (type == 1) {
                    keyId = (Long) view.getTag();
                    final Friend friend = FriendActivity.getFriendList(activity).getFriend(keyId);
                    if (friend == null) {
                        break;
                    }
                    activity.openFriendDetails(friend);
                }
                break;
            case R.id.friends_child_item_message_imageView:
            case R.id.friends_child_item_message_framelayout: {
                int messageType = (Integer) view.getTag(R.id.tag_friend_adapter_type);
                if (messageType == 1) {
                    keyId = (Long) view.getTag();
                    final Friend friend = FriendActivity.getFriendList(activity).getFriend(keyId);
                    if (friend == null) {
                        break;
                    }
                    // A friend still flagged new is marked read in the database and in memory, and
                    // the broadcast lets views of the invite data refresh. Resetting isNew keeps a
                    // second tap from repeating both.
                    if (friend.isNew == 1) {
                        FriendDbHelper.markFriendRead(friend.kID, activity);
                        friend.isNew = 0;
                        BroadcastActions.sendBroadcast(BroadcastActions.actionUpdateInvitatefriendData, activity);
                    }
                    PhoneCallUtil.openGroupChat(activity, friend.userId);
                }
                break;
            }
            case R.id.friends_parent_item_message_imageView:
                long circleId = (Long) view.getTag();
                Intent chatIntent = new Intent(activity, TranslucentCircleMessageActivity.class);
                chatIntent.putExtra("circleId", circleId);
                activity.startActivity(chatIntent);
                // The zoom animations are set after startActivity because a pending transition
                // applies to the start just requested.
                if (Build.VERSION.SDK_INT > 4) {
                    new ActivityTransitionHelper(this)
                            .overrideTransition(activity, R.anim.zoomin, R.anim.zoomout);
                }
                break;
            case R.id.invite_button:
                // The invite button's tag is its row holder, which carries the contact id, the
                // phone number and the loading and done views.
                ContactAdapter.ViewHolder holders = (ContactAdapter.ViewHolder) view.getTag();
                final long id = holders.contactId;
                ContactStore.deleteContact(activity, holders.phoneNumber);
                view.setVisibility(View.GONE);
                holders.loadingView.setVisibility(View.VISIBLE);
                holders.doneView.setVisibility(View.VISIBLE);
                Contact contact = AppState.getInstance().getPhoneNumbers().findByPhone(holders.phoneNumber, activity);
                // A matching contact in the app's phone number list gets updatedTime 0, and when
                // nothing matches the list is left untouched.
                if(contact != null) contact.updatedTime = 0;
                AutoInviteSender.sendInvite(id, activity);
                break;

        }
    }

}
