/*
 * Holds the action strings the app broadcasts among its own components, and the helpers that send
 * them. Each helper builds an Intent with the given action and limits it to the app's own package,
 * so only receivers in this app get it; the helpers differ in which extras they attach and whether
 * they log. The constants are plain static Strings, not final, and the aliases further down copy
 * their values once, when the class is initialized, so reassigning an original later leaves its
 * alias with the old string.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.AppLogger;

public class BroadcastActions {
    /**
     * Receivers match on the string value, not on the field. A field can be renamed freely, but
     * changing a value cuts off every receiver registered for the old string.
     */
    public static String actionCallJoinStream = "action_call_join_stream";
    public static String actionCloseLockouter = "action_close_lockouter";
    public static String actionDownloadCircleMemberDetail = "action_download_circle_member_detail";
    public static String actionDownloadCircleMemberHead = "action_download_circle_member_head";
    public static String actionDownloadAddFriendHead = "action_download_add_friend_head";
    public static String actionDownloadAddFriendProfile = "action_download_add_friend_profile";
    public static String actionDownloadCircleHeadImg = "action_download_circle_head_img";
    public static String actionExitCircle = "action_exit_circle";
    public static String actionCircleRecommendDownload = "action_circle_recommend_download";
    public static String actionCircleRecommendDone = "action_circle_recommend_done";
    public static String actionCallFrienddeleted = "action_call_frienddeleted";

    /* chat part begin*/
    public static String actionChatStartCalling = "action_chat_start_calling";
    public static String actionChatEndCall = "action_chat_end_call";

    /**
     * The string values of these BriveTo fields read virtual_number rather than the field name, so
     * register receivers through the field, not through a spelled-out string.
     */
    public static String actionBriveToChatStartCalling = "action_virtual_number_chat_start_calling";
    public static String actionBriveToChatEndCall = "action_virtual_number_chat_end_call";
    public static String actionBriveToChatResetState = "action_virtual_number_chat_reset_state";
    public static String actionBriveToReceiveCallHangup = "action_virtual_number_receive_call_hangup";
    public static String actionBriveToChatUndo15MinutesLimit = "action_virtual_number_chat_undo_15_minutes_limit";

    public static String actionChatTalkActivityCallIn = "action_chat_talk_activity_call_in";
    public static String actionChatUnreadMsgRedeem = "action_chat_unread_msg_redeem";
    public static String actionChatResetState = "action_chat_reset_state";
    public static String actionChatDeleteFriend = "action_chat_delete_friend";
    public static String actionChatNormalSmsReceived = "action_chat_normal_sms_received";
    public static String actionHoldMessageReceived = "action_hold_message_received";
    /* chat part end*/

    /* Push Message Action */
    public static String actionSigninIncomingPushCall = "action_signin_incoming_push_call";
    public static String actionSigninEndCall = "action_signin_end_call";

    public static String actionUpdateFriendsData = "action_update_friends_data";
    public static String actionCallLogChanged = "action_call_log_changed";
    public static String actionUpdateCircleNewData = "action_update_circle_new_data";
    public static String actionDeleteInvitateMsg = "action_delete_invitate_msg";
    public static String actionUpdateFriendsAvatar = "action_update_friends_avatar";
    public static String actionOnlineMsg = "action_online_msg";
    public static String actionUpdateFriendsUnreadMsg = "action_update_friends_unread_msg";
    public static String actionApplySaveResult = "action_apply_save_result";

    public static String actionUpdateMatchfriendData = "action_update_matchfriend_data";
    public static String actionPrivateCallSignal = "action_private_call_signal";
    public static String actionUpdateInvitatefriendData = "action_update_invitatefriend_data";
    public static String actionBeDeactivated = "action_be_deactivated";

    public static String actionConnectState = "action_connect_state";
    public static String actionConnectStateNoreach = "action_connect_state_noreach";
    public static String actionConnectStateReachable = "action_connect_state_reachable";

    public static String actionCreateSession = "action_create_session";
    public static String actionCreateStream = "action_create_stream";

    public static String actionMissVoipPushCall = "action_miss_voip_push_call";
    public static String actionMissPstnPushCall = "action_miss_pstn_push_call";
    public static String actionUpdateGroup = "action_update_group";
    public static String actionUpdateMsg = "action_update_msg";

    public static String actionDeleteCircle = "action_delete_circle";

    public static String actionDeleteFile = "action_delete_file";
    public static String actionDeleteFileByMsgId = "action_delete_file_by_msg_id";
    /**
     * Like the BriveTo chat actions, its string uses virtual_number.
     */
    public static String actionUpdateBriveToSendStatus = "action_update_virtual_number_send_status";
    public static String actionVoicemailUploadFile = "action_voicemail_upload_file";

    public static String actionUpdateBottomCount = "action_update_bottom_count";

    public static String actionUpdatePrivateContactInfo  = "action_update_private_contact_info";
    public static String actionUpdateFriendsContactsCallinfo  = "action_update_friends_contacts_callinfo";

    public static String actionConnectPushvoip = "action_connect_pushvoip";
    public static String actionCallReceiveJoinsession = "action_call_receive_joinsession";
    /* The same actions under the names some screens use: each one is the string of the action it stands for. */
    public static String UPDATE_MSG = actionUpdateMsg;
    public static String UPDATE_FRIENDS_DATA = actionUpdateFriendsData;
    public static String BE_DEACTIVATED = actionBeDeactivated;
    public static String DELETE_CIRCLE = actionDeleteCircle;
    public static String NORMAL_SMS = actionChatNormalSmsReceived;
    /**
     * SERVICE_STATE and actionConnectionStateChanged both equal actionConnectState. NetworkManager
     * sends that action after each switch, disconnect or permission reconnect, so a receiver
     * registered under any of the three names gets it.
     */
    public static String SERVICE_STATE = actionConnectState;
    public static String actionConnectionStateChanged = actionConnectState;
    /**
     * It is the same string as actionBriveToChatEndCall, so a sender of either name reaches
     * receivers of both.
     */
    public static String actionPrivateCallEnd = actionBriveToChatEndCall;
    /* The chat list left its edit mode and cleared its selection. */
    public static String EXIT_EDIT_MODE = "action_exit_edit_mode";
    public static String CHAT_SELECTION_CLEARED = "action_chat_selection_cleared";

    /**
     * Sends the action with no extras and no log line, exactly as sendBroadcast does.
     */
    public static void send(String action, Context context) {
        sendBroadcast(action, context);
    }

    /**
     * Sends the action carrying every entry of bundle, and logs it first, through
     * sendBroadcastWithBundle.
     */
    public static void send(String action, Context context, Bundle bundle) {
        sendBroadcastWithBundle(action, context, bundle);
    }

    public static void sendBroadcastWithBundle(String action,Context context,Bundle bundle ){
        // Logs the action under the tag BCMsg before sending; sendBroadcast below skips this log.
        AppLogger.info("BCMsg","send broadcast-----------------"+action+"---------------");
        Intent intent = new Intent(action);
        // Limiting the intent to this package keeps other apps from receiving it. context must be
        // non-null, since its package name is read here.
        intent.setPackage(context.getPackageName());
        // putExtras copies the bundle's entries into the intent's own extras.
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    public static void sendBroadcastWithExtra(String action,Context context ,int value){
        AppLogger.info("BCMsg","send broadcast-----------------"+action+"---------------");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // The extra's key is the action string itself, so a receiver reads it with
        // getIntExtra(action, fallback). For example,
        // sendBroadcastWithExtra(actionUpdateBottomCount, ctx, 3) delivers 3 under the key
        // action_update_bottom_count.
        intent.putExtra(action, value);
        context.sendBroadcast(intent);
    }


    public static void sendBroadcast(String action,Context context){
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // context.sendBroadcast returns at once and receivers run later, so the caller cannot
        // assume the action has been handled when this returns.
        context.sendBroadcast(intent);
    }
}
