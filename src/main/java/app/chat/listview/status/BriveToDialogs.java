/*
 * Shows a dialog naming one of the user's numbers, with options to open the number manager or to
 * send from another of the user's numbers. Both entry points store the text in pendingText and
 * keep only the user's numbers that share the bean's country code. The count of those numbers
 * picks the dialog: one sends from that number, more open a picker, and none offers only the
 * manager. openChatWithNumber later consumes pendingText: it stores a notification in the chat
 * group, sends the text and opens the chat screen.
 */
package app.chat.listview.status;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.chat.group.ChatGroupFactory;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.ui.country.ChatActionSender;
import app.ui.country.PhoneNumbers;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.MessageDialog;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

public class BriveToDialogs {
    // Text waiting to be sent once a chat is opened with another number
    public static String pendingText = "";

    /**
     * pendingText is set before any branch, so it holds the text even on the out-of-balance path.
     * A missing bean for phoneNumber under userId leads to the out-of-balance dialog and nothing
     * else.
     */
    public static void showUnusableDialog(int userId, String phoneNumber, String text, Context context, String destNumber) {
        pendingText = text;
        PhoneBean bean = TelviVexTableOperation.getPhoneBean("" + userId, phoneNumber);
        if (bean == null) {
            Logger.info("ChooseBriveToDialog", "generateDialogForOutOfUse Get phoneBean empty = " + phoneNumber);
            showOutOfBalanceDialog(context);
        } else {
            ArrayList<PhoneBean> beans = TelviVexTableOperation.getPhoneBeans("" + userId, "query_text");
            // Only the user's numbers with the same country code as the looked-up bean remain
            // candidates.
            ArrayList<PhoneBean> filteredBeans = PhoneNumbers.filterByCountryCode(bean.countryCode, beans);
            int size = filteredBeans.size();
            // The size-1 branch casts to List so that the List overload of showSendOtherDialog
            // runs, which sends from that single number. With more than one candidate, the
            // ArrayList overload opens a picker. Without the cast, both cases would reach the
            // picker.
            if (size > 1) {
                showSendOtherDialog(bean, filteredBeans, destNumber, context);
            } else if (size == 1) {
                showSendOtherDialog(bean, (List<PhoneBean>) filteredBeans, destNumber, context);
            } else if (size == 0) {
                showNoNumberDialog(bean, filteredBeans, destNumber, context);
            }
        }
    }

    public static void showNoNumberDialog(PhoneBean phoneBean, List<PhoneBean> list, String phoneNumber, Context context) {
        if (phoneBean == null) {
            return;
        }
        // The resource string is filled with the bean's name and formatted number, joined by a
        // space.
        String message = context.getResources().getString(R.string.private_number_unuse, phoneBean.displayName + " " + phoneBean.getFormattedNumber());
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.info);
        dialog.showMessage(message);
        // The positive button opens the number manager.
        dialog.setPositiveButton(R.string.private_number_check, new OpenManagerContextListenerC(context));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Takes the bean directly instead of looking it up. When phoneBean is null the list is not
     * filtered, and every branch then returns inside the called dialog method, so no dialog
     * appears.
     */
    public static void showUnusableDialogForBean(int userId, PhoneBean phoneBean, String phoneNumber, String text, Context context) {
        pendingText = text;
        ArrayList<PhoneBean> phoneBeans = TelviVexTableOperation.getPhoneBeans("" + userId, "query_text");
        if (phoneBean != null) {
            phoneBeans = PhoneNumbers.filterByCountryCode(phoneBean.countryCode, phoneBeans);
        }
        int size = phoneBeans.size();
        if (size > 1) {
            showSendOtherDialog(phoneBean, phoneBeans, phoneNumber, context);
        } else if (size == 1) {
            showSendOtherDialog(phoneBean, (List<PhoneBean>) phoneBeans, phoneNumber, context);
        } else if (size == 0) {
            showNoNumberDialog(phoneBean, phoneBeans, phoneNumber, context);
        }
    }

    /**
     * This is the picker path: its second button opens the selection screen with every candidate
     * and the destination number.
     */
    public static void showSendOtherDialog(PhoneBean bean, ArrayList<PhoneBean> beans, String phoneNumber, Context context) {
        if (bean == null) {
            return;
        }
        String message = context.getResources().getString(R.string.private_number_unuse, bean.displayName + " " + bean.getFormattedNumber());
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(R.string.info);
        dialog.showMessage(message);
        dialog.setOneButton(R.string.private_number_check, new OpenManagerContextListenerA(context));
        dialog.setTwoButton(R.string.private_number_other_send, new SelectToUseListener(context, beans, phoneNumber));
        dialog.setThreeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * The second button sends through the first entry of beans; the callers reach this overload
     * only with exactly one candidate.
     */
    public static void showSendOtherDialog(PhoneBean bean, List<PhoneBean> beans, String phoneNumber, Context context) {
        if (bean == null) {
            return;
        }
        String message = context.getResources().getString(R.string.private_number_unuse, bean.displayName + " " + bean.getFormattedNumber());
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(R.string.info);
        dialog.showMessage(message);
        dialog.setOneButton(R.string.private_number_check, new OpenManagerContextListenerB(context));
        dialog.setTwoButton(R.string.private_number_other_send, new SendToFirstNumberListener(beans, context, phoneNumber));
        dialog.setThreeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Shown when no bean exists for the number; its positive button opens the number manager.
     */
    public static void showOutOfBalanceDialog(Context context) {
        String message = context.getResources().getString(R.string.pn_chat_out_of_balance);
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.info);
        dialog.showMessage(message);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(context.getResources().getString(R.string.private_number_check), new OpenManagerContextListenerD(context));
        dialog.show();
    }

    /**
     * Obtains the type-10 chat group between the two numbers for the current user from
     * ChatGroupFactory. It then stores one notification message, timestamped now, under that
     * group's authority and returns the group so the caller can add messages to it.
     */
    public static ChatGroup sendRefillNotification(long targetBriveTo, long senderBriveTo, String phoneNumber, Context context) {
        ChatGroup group = ChatGroupFactory.createChatGroup(context, targetBriveTo, 10, AppState.getInstance().getUserId(), senderBriveTo);
        ChatGroupMessage message = new ChatGroupMessage();
        message.compositeReceiveBriveToRefillNotificationMsg(phoneNumber, "" + targetBriveTo, group, new Date().getTime(), 105);
        ChatGroupMessageTable.insertMessage(message, context, group.authorityId, group.groupType);
        return group;
    }

    public static void openChatWithNumber(Context context, String phoneNumber, String localNumber, String phoneNumber2) {
        long senderBriveTo;
        long targetBriveToLong;
        // Both numbers must parse as longs: localNumber goes through extractDigits first, while
        // phoneNumber is parsed as given. For example, "12025550100" parses, but "202 555" throws,
        // and the method then returns without opening a chat or clearing pendingText.
        String number = PhoneNumbers.extractDigits(localNumber);
        try {
            senderBriveTo = Long.parseLong(number);
            targetBriveToLong = Long.parseLong(phoneNumber);
        } catch (NumberFormatException ignored) {
            return;
        }

        ChatGroup group = sendRefillNotification(targetBriveToLong, senderBriveTo, phoneNumber2, context);
        // The pending text is sent and cleared only when it is non-empty and a group exists, so it
        // goes out once.
        if (!DateTextUtil.isEmpty(pendingText) && group != null) {
            ChatGroupMessage message = createBriveToMessage(pendingText, 100, pendingText, "", 0, 3, "0", "" + targetBriveToLong, group);
            // The message id allocated in createBriveToMessage is passed to the sender, so the
            // sent text matches the stored row.
            ChatActionSender.sendMessage("" + targetBriveToLong, pendingText, message.jucoreMsgId, "" + senderBriveTo, 0, "", AppState.getInstance().getContext());
            pendingText = "";
        }

        Intent intent = new Intent(context, ChatListViewActivity.class);
        intent.putExtra("from", false);
        intent.putExtra("groupType", 10);
        intent.putExtra("groupId", phoneNumber);
        intent.putExtra("myBriveTo", senderBriveTo);
        intent.putExtra("contactBriveToName", PhoneNumbers.formatNumber(phoneNumber));
        // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP removes screens above an
        // existing instance of the chat screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static ChatGroupMessage createBriveToMessage(String textBody, int messageType, String messageText, String extra, int flag, int state, String extraCode, String receiverNumber, ChatGroup chatGroup) {
        // Allocates a fresh message id from Jucore and builds a group message of group type 10 for
        // chatGroup. It inserts the message under the group's authority and stores the returned
        // row id in message.id.
        long messageId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        ChatGroupMessage message = ChatGroupMessage.getInstance(textBody, messageType, 1, receiverNumber, 10, state, chatGroup.id, null, messageText, flag, extra, extraCode, messageId);
        message.id = ChatGroupMessageTable.insertMessageForAuthority(message, AppState.getInstance().getContext(), chatGroup.authorityId);
        return message;
    }
}
