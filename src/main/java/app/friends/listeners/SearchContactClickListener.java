/*
 * Handles every tappable element on the contact search screen in one listener. It branches on the
 * view id and, for call and message buttons, on an adapter type stored under
 * R.id.tag_friend_adapter_type. Item ids and holders come from each view's default tag. The
 * selected item, matched friend and invite friend are written into the search activity through its
 * static accessors before they are read back. Type 3 entries are resolved against the user's
 * stored history, type 1 entries through the activity's friend lookup, and anything else as a
 * device contact.
 */
package app.friends.listeners;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import java.util.List;

import app.telvivex.db.ContactStore;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.contact.data.Contact;
import app.group.session.AutoInviteSender;
import app.main.core.ui.contacts.adapter.ContactListAdapter;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.ui.chat.TranslucentCircleMessageActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.im.ui.newfriends.AddPrivateContactGuideActivity;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;
import ws.cysano.sentry.R;

/**
 * Unified click listener for the contact search screen: routes interactions for private numbers,
 * friends, contacts, circles, and invite actions.
 */
public class SearchContactClickListener implements View.OnClickListener {
    public final SearchContactFriendActivity activity;

    public SearchContactClickListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick(1000L)) {
            return;
        }
        // Shared by the branches. Each one reads it from the view's default tag, which must hold a
        // Long for the unboxing cast.
        long itemId;

        switch (view.getId()) {
            case R.id.friends_child_item_call_imageView:
            case R.id.friends_child_item_call_framelayout:
                // adapter type 3: private number history, 1: friend, otherwise contact
                int mAdapterType = (int) view.getTag(R.id.tag_friend_adapter_type);
                if (mAdapterType == 3) {
                    itemId = (long) view.getTag();
                    // Stored on the activity, where other listeners such as ContactCallListener
                    // read the selected item back.
                    SearchContactFriendActivity.setSelectedItem(activity, SearchContactFriendActivity.getAdapter(activity).getItem(itemId));
                    if (SearchContactFriendActivity.getSelectedItem(activity) == null) {
                        return;
                    }

                    // A positive call count opens the entry's history. A count of zero or less
                    // goes on to place a call from the first matching history record.
                    if (SearchContactFriendActivity.getSelectedItem(activity).historyBean.callCount > 0) {
                        activity.startActivity(new Intent(activity, PrivateHistoryActivity.class).putExtra("history", SearchContactFriendActivity.getSelectedItem(activity).historyBean));
                    } else {
                        // A reported network error ends the click before any database query runs.
                        if (TelviVexUtils.checkNetworkError(activity)) {
                            return;
                        }
                        // History is looked up by the entry's alias; a null or empty result ends
                        // the click silently.
                        List<HistoryBean> records = HistoryDao.queryHistoryByNumber(String.valueOf(AppState.getInstance().getUserId()), SearchContactFriendActivity.getSelectedItem(activity).historyBean.alias);
                        if ((records == null) || (records.size() == 0)) {
                            return;
                        }

                        HistoryBean historyRecord = records.get(0);
                        // The call is placed only when the record's number passes the query_min
                        // service check. Otherwise the activity shows its unusable-number dialog
                        // for that number, with true.
                        if (TelviVexTableOperation.hasAvailableService(String.valueOf(AppState.getInstance().getUserId()), historyRecord.number, "query_min")) {
                            SearchContactFriendActivity.clickCall(activity, historyRecord);
                        } else {
                            activity.showUnusableNumberDialog(historyRecord.number, true);
                        }
                    }
                } else if (mAdapterType == 1) {
                    itemId = (long) view.getTag();
                    // An id the friend lookup cannot resolve ends the click with no action.
                    Friend friend = SearchContactFriendActivity.getFriendLookup(activity).findById(itemId);
                    if (friend == null) {
                        return;
                    }

                    activity.openFriendDetails(friend);
                } else { // Contact
                    itemId = (long) view.getTag();
                    // Device contacts are resolved by id through the activity's contacts helper.
                    Contact contact = SearchContactFriendActivity.getContactsHelper(activity).getContact(itemId);
                    activity.callContact(contact);
                }
                break;
            case R.id.call_layout: // top voice call
                // Both top rows pass the tapped view straight to the activity, without the
                // adapter-type dispatch used by the item buttons.
                SearchContactFriendActivity.startCallFromView(activity, view);
                break;
            case R.id.sms_layout:// top sms
                activity.openCallLogFromView(view);
                break;
            case R.id.friends_child_item_check_info:
            case R.id.friends_child_item_framelayout:
                // With empty search text, the empty-search state is shown instead of a result.
                if (DateTextUtil.isEmpty(SearchContactFriendActivity.getSearchText(activity))) {
                    SearchContactFriendActivity.showSearchEmpty(activity);
                    return;
                }
                itemId = (long) view.getTag();
                // Both lookups use the same user id, so one tap may find a matched friend, an
                // invite friend, both or neither. Each non-null result starts its own
                // SearchResultActivity, matched first, each with a distinct "from" value.
                SearchContactFriendActivity.setMatchedFriend(activity, Friend.getMatchedFriendByUserId(SearchContactFriendActivity.getFriendList(activity), itemId));
                SearchContactFriendActivity.setInviteFriend(activity, SearchContactFriendActivity.getFriendMap(activity).findByUserId(itemId));
                // 判断网络
                if (!SearchContactFriendActivity.getAppState(activity).isBusy) {
                    activity.showNetErrorDialog(-4, null);
                    return;
                }
                if (SearchContactFriendActivity.getMatchedFriend(activity) != null) {
                    Intent intent = new Intent();
                    intent.putExtra("kID", SearchContactFriendActivity.getMatchedFriend(activity).kID);
                    intent.putExtra("userID", SearchContactFriendActivity.getMatchedFriend(activity).userId);
                    intent.putExtra("from", "matchedFriend");
                    intent.putExtra("name", SearchContactFriendActivity.getMatchedFriend(activity).nickName);
                    intent.setClass(activity, SearchResultActivity.class);
                    activity.startActivity(intent);
                }

                if (SearchContactFriendActivity.getInviteFriend(activity) != null) {
                    Intent intent = new Intent();
                    intent.putExtra("kID", SearchContactFriendActivity.getInviteFriend(activity).kID);
                    intent.putExtra("userID", SearchContactFriendActivity.getInviteFriend(activity).userId);
                    intent.putExtra("name", SearchContactFriendActivity.getInviteFriend(activity).nickName);
                    intent.putExtra("from", "inviteFriend");
                    intent.setClass(activity, SearchResultActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.friends_child_item_message_imageView:
            case R.id.friends_child_item_message_framelayout:
                // Reuses the variable declared in the call case; the same three adapter types
                // apply.
                mAdapterType = (int) view.getTag(R.id.tag_friend_adapter_type);// get type
                if (mAdapterType == 3) {
                    itemId = (long) view.getTag();
                    SearchContactFriendActivity.setSelectedItem(activity, SearchContactFriendActivity.getAdapter(activity).getItem(itemId));
                    if (SearchContactFriendActivity.getSelectedItem(activity) == null) {
                        return;
                    }
                    // Unlike the call path, there is no network check and no call-count split. The
                    // first history record for the alias supplies the local number for the chat.
                    List<HistoryBean> privateRecords = HistoryDao.queryHistoryByNumber(String.valueOf(AppState.getInstance().getUserId()), SearchContactFriendActivity.getSelectedItem(activity).historyBean.alias);
                    if ((privateRecords == null) || (privateRecords.size() == 0)) {
                        return;
                    }
                    HistoryBean historyRecord = privateRecords.get(0);
                    PhoneCallUtil.openVirtualChatWithName(activity, SearchContactFriendActivity.getSelectedItem(activity).historyBean.alias, historyRecord.number, SearchContactFriendActivity.getSelectedItem(activity).historyBean.displayName);
                } else if (mAdapterType == 1) {
                    itemId = (long) view.getTag();
                    Friend friend = SearchContactFriendActivity.getFriendLookup(activity).findById(itemId);
                    if (friend == null) {
                        return;
                    }
                    // Friends open a chat keyed by their user id through openGroupChat.
                    PhoneCallUtil.openGroupChat(activity, friend.userId);
                } else { // Contact
                    itemId = (long) view.getTag();
                    Contact contact = SearchContactFriendActivity.getContactsHelper(activity).getContact(itemId);
                    // Contacts take the log-based path here, not callContact as used by the call
                    // button.
                    SearchContactFriendActivity.callContactFromLog(activity, contact);
                }
                break;
            case R.id.friends_parent_item_message_imageView:
                // Circle rows carry the circle id as their tag and open a translucent message
                // screen.
                long circleId = (long) view.getTag();
                Intent intent = new Intent(activity, TranslucentCircleMessageActivity.class);
                intent.putExtra("circleId", circleId);
                activity.startActivity(intent);
                // On SDK levels above 4, the zoom animation is applied through TransitionHelper,
                // which falls back to this listener's activity when given null.
                if (Build.VERSION.SDK_INT > 4) {
                    TransitionHelper transitionHelper = new TransitionHelper(this);
                    transitionHelper.overrideTransition(activity, R.anim.zoomin, R.anim.zoomout);
                }
                break;
            case R.id.invite_button:
                // Invite buttons carry the row's ItemHolder as their tag, not an id.
                ContactListAdapter.ItemHolder holder = (ContactListAdapter.ItemHolder) view.getTag();
                long contactId = holder.contactId;
                // The invite is recorded by phone number first. Then the button hides while both
                // the progress and invited views are shown.
                ContactStore.recordInvite(activity, holder.phoneNumber);
                view.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.invitedView.setVisibility(View.VISIBLE);
                Contact contact = AppState.getInstance().getPhoneNumbers().findByPhone(holder.phoneNumber, activity);
                if (contact != null) {
                    // A cached contact matching the phone gets updatedTime 0. When there is no
                    // match, this step is skipped and the invite is still sent by contact id.
                    contact.updatedTime = 0L;
                }
                AutoInviteSender.sendInvite(contactId, activity);
                break;
            case R.id.add_private_contact_guide_iv:
                SearchContactFriendActivity.setPendingIntent(activity, new Intent(activity, AddPrivateContactGuideActivity.class));
                activity.startActivity(SearchContactFriendActivity.getPendingIntent(activity));
                break;
            default:
                break;
        }

    }
}
