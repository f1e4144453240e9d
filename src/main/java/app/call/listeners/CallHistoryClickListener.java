/*
 * Single click handler for a call-history row's controls, dispatching on the clicked view's id.
 * Row views carry their data in the view tag: a SortableEntry for the delete, icon and name
 * controls, and a Friend for the dial control. The call icon instead hands the view itself to the
 * fragment's record-click handler.
 */
package app.call.listeners;

import android.view.View;

import app.core.call.SortableEntry;
import app.util.PhoneCallUtil;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.sentry.R;

public class CallHistoryClickListener implements View.OnClickListener {
    public final CallHistoryManagerFragment fragment;

    public CallHistoryClickListener(CallHistoryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through the switch and do nothing.
        switch (v.getId()) {
            /* 点击删除图标按钮 */
            case R.id.call_history_manager_item_delete:
                // A missing tag skips the delete. The entry's flags hold the row's position, whose
                // delete menu opens.
                SortableEntry logDelete = (SortableEntry) v.getTag();
                if (logDelete != null) {
                    CallHistoryManagerFragment.getListView(fragment).openMenu(logDelete.flags);
                }
                break;

            /* 点击好友头像控件 */
            case R.id.call_history_manager_item_icon_relativelayout:
                // Icon and name clicks take the same path: the tagged entry is passed to the
                // fragment's openRecord.
                SortableEntry entryRL = (SortableEntry) v.getTag();
                CallHistoryManagerFragment.openRecord(fragment, entryRL);
                break;

            /* 点击电话号码和姓名控件 */
            case R.id.call_history_manager_item_name_textView:
                SortableEntry entryName = (SortableEntry) v.getTag();
                CallHistoryManagerFragment.openRecord(fragment, entryName);
                break;

            /* 点击呼叫图标按钮 */
            case R.id.call_history_manager_item_call_icon_imageView:
                // Passes the clicked view itself rather than a tag value.
                CallHistoryManagerFragment.onRecordClicked(fragment, v);
                break;

            /* 点击好友拨号控件 */
            case R.id.friends_child_dial_relativelayout:
                Friend dialFriend = (Friend) v.getTag();
                // The friend's name goes in as a separate argument next to the friend object for
                // the VoIP call.
                PhoneCallUtil.callVoip(fragment.getActivity(), dialFriend, dialFriend.getName());
                break;
        }
    }
}
