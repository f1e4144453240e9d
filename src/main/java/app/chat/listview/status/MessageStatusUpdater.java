/*
 * Updates the send-status widgets of chat rows that are currently on screen. refreshMessageStatus
 * and markSending walk only the visible children of a ListView. They read each row's
 * ChatMessageHolder from the view tag and the row's ChatGroupMessage from the tag of
 * holder.menuLayout, and act only on rows whose jucoreMsgId equals the given id.
 * refreshMessageStatus chooses a failure display from the flag, then applyMessageState uses
 * showActionButton to show the action button according to the row's type and read flag. Rows
 * scrolled off screen are never touched, so their state has to come from whatever binds them
 * later.
 */
package app.chat.listview.status;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.chat.adapter.ChatMessageHolder;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.sentry.R;

public class MessageStatusUpdater {

    /**
     * The type that selects the failure handling comes from the message argument, while
     * applyMessageState later reads the type and read flag of the row's own item, so the two
     * checks can see different values.
     */
    public void refreshMessageStatus(ListView listView, long msgId, int flag, ChatGroupMessage message, Context context) {
        if (listView == null) {
            return;
        }
        int msgType = message.messageType;
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // getChildAt counts from the first visible row, not from the adapter start, so the index
        // runs from 0 to last minus first. For example, with adapter rows 5 to 8 visible, i runs
        // from 0 to 3.
        for (int i = 0; i <= last - first; ++i) {
            View child = listView.getChildAt(i);
            if (child == null) continue;
            ChatMessageHolder holder = (ChatMessageHolder) child.getTag();
            if (holder == null) continue;
            ChatGroupMessage item = (ChatGroupMessage) holder.menuLayout.getTag();
            // Every visible row bound to msgId is updated, so duplicate ids on screen all change
            // together.
            if (item.jucoreMsgId != msgId) continue;

            // Types 100 and 103 always take the failure path. Type 102 hides the download progress
            // on flags 11 and 12 and shows the failure state for every flag except 12, so flag 11
            // does both. Any other type goes straight to applyMessageState.
            if (100 == msgType || 103 == msgType) {
                showFailureStatus(holder, flag, context);
            } else if (102 == msgType) {
                if (12 == flag || 11 == flag) {
                    holder.downloadProgress.setVisibility(View.GONE);
                }
                if (12 != flag) {
                    showFailureStatus(holder, flag, context);
                }
            }
            // This runs for every matched row whatever its type, and after any failure display.
            applyMessageState(item, holder, context);
        }
    }

    /**
     * Shows the action button only when the item's type and read flag match one of the listed
     * pairs. It passes the matched type, so types 100 and 103 both use 100. When no pair matches,
     * nothing is hidden, and the button keeps whatever visibility it already had. For type 6 the
     * time label is hidden as well.
     */
    public static void applyMessageState(ChatGroupMessage item, ChatMessageHolder holder, Context ctx) {
        int type = item.messageType;
        if ((100 == type || 103 == type) && item.isReadedFlag == 0) {
            showActionButton(100, holder, ctx);
        }
        // Type 102 shows the button for read flags 11 and 0. The other types need flag 0, except
        // type 9, which needs flag 10.
        if (102 == type && (item.isReadedFlag == 11 || item.isReadedFlag == 0)) {
            showActionButton(102, holder, ctx);
        }
        if (9 == type && 10 == item.isReadedFlag) {
            showActionButton(9, holder, ctx);
        }
        if (0 == type && 0 == item.isReadedFlag) {
            showActionButton(0, holder, ctx);
        }
        if (6 == type && item.isReadedFlag == 0) {
            showActionButton(6, holder, ctx);
            holder.timeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Flags 0 and 2 only hide recallFrame. Any other flag hides the edit and media frames and
     * shows captionText with the sent-failed string in color_ff3b30. For example, flag 11 coming
     * from type 102 takes the failure branch.
     */
    public final void showFailureStatus(ChatMessageHolder holder, int flag, Context context) {
        if (flag != 0 && 2 != flag) {
            holder.editFrame.setVisibility(View.GONE);
            holder.mediaFrame.setVisibility(View.GONE);
            holder.mediaBottomLayout.setVisibility(View.VISIBLE);
            holder.captionText.setVisibility(View.VISIBLE);
            holder.captionText.setTextColor(context.getResources().getColor(R.color.color_ff3b30));
            holder.captionText.setText(context.getText(R.string.msg_sent_failed));
        } else {
            holder.recallFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Puts each matching visible row into the sending look: media frame shown, bottom layout
     * hidden, recallText showing the sending string in color_aaaaaa, and the action button hidden.
     * It uses the same visible-row walk and id match as refreshMessageStatus.
     */
    public void markSending(ListView listView, long msgId, Context context) {
        if (listView == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = 0; i <= last - first; ++i) {
            View child = listView.getChildAt(i);
            if (child == null) continue;
            ChatMessageHolder holder = (ChatMessageHolder) child.getTag();
            if (holder == null) continue;
            ChatGroupMessage item = (ChatGroupMessage) holder.menuLayout.getTag();
            if (item.jucoreMsgId != msgId) continue;

            holder.editFrame.setVisibility(View.GONE);
            holder.mediaFrame.setVisibility(View.VISIBLE);
            holder.mediaBottomLayout.setVisibility(View.GONE);
            holder.recallText.setVisibility(View.VISIBLE);
            holder.recallText.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
            holder.recallText.setText(context.getText(R.string.pn_chat_bottom_sending));
            holder.actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Types 100, 102, 9, 0 and 6 get a square icon_fail button sized from space_17, with no text.
     * Any other type gets a wrap-content button centred vertically, with the cancel text and no
     * background. Both branches pin the button left and replace its layout params, so rules set on
     * it elsewhere are dropped.
     */
    public static void showActionButton(int msgType, ChatMessageHolder holder, Context ctx) {
        if (100 == msgType || 102 == msgType || 9 == msgType || 0 == msgType || 6 == msgType) {
            holder.actionButton.setVisibility(View.VISIBLE);
            int size = ctx.getResources().getDimensionPixelSize(R.dimen.space_17);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.actionButton.setLayoutParams(params);
            holder.actionButton.setText("");
            holder.actionButton.setBackgroundResource(R.drawable.icon_fail);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.actionButton.setLayoutParams(params);
            holder.actionButton.setText(R.string.button_cancel);
            holder.actionButton.setBackgroundResource(0);
        }
    }
}
