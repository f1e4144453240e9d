package app.call.listeners;

import android.view.View;

import app.core.call.SortableEntry;
import app.util.PhoneCallUtil;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.sentry.R;

/**
 * Click listener for the views of a call history item:
 * call icon, delete button, icon, name and the friend dial layout.
 */
public class CallHistoryMenuClickListener implements View.OnClickListener {

    public final CallHistoryManagerActivity activity;

    public CallHistoryMenuClickListener(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all item views. Each view carries its data in its tag.
        switch (v.getId()) {

            case R.id.call_history_manager_item_call_icon_imageView:
                activity.clickCall(v);
                break;
            case R.id.call_history_manager_item_delete:
                final SortableEntry deleteEntry = (SortableEntry) v.getTag();
                // Only a view with a tag opens its row's delete menu. The entry's flags hold the
                // row's position.
                if (deleteEntry != null) {
                    activity.swipeListView.openMenu(deleteEntry.flags);
                }
                break;
            // Icon and name both open the detail, passing the tag unchecked.
            case R.id.call_history_manager_item_icon_relativelayout:
                final SortableEntry iconEntry = (SortableEntry) v.getTag();
                activity.onRecordClickedDetail(iconEntry);
                break;
            case R.id.call_history_manager_item_name_textView:
                final SortableEntry entry = (SortableEntry) v.getTag();
                activity.onRecordClickedDetail(entry);
                break;
            case R.id.friends_child_dial_relativelayout:
                // This view's tag holds a Friend, not a SortableEntry.
                Friend friend = (Friend) v.getTag();
                PhoneCallUtil.callVoip(activity, friend, friend.getName());
                break;
            default:
                break;
        }
    }
}
