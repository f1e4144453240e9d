package app.core.account;

/**
 * Keys, broadcast actions and intent extras shared by the account, guide and private-number
 * screens, and the few flags they pass to each other between screens.
 */
public class AccountConstants {

	// Setting keys (SettingDatabase)
	public static final String GUIDE_SETTING_KEY = "guide_call_history_from_more";
	public static final String guideSettingKey = "guide_call_history_setting";
	public static final String KEY_NEVER_REQUIRE = "call_history_never_require";
	public static final String LOGIN_PWD_TIP_SHOWN = "login_password_tip_shown";
	public static final String callGuideKey = "guide_call_shown";
	public static final String textGuideKey = "guide_text_shown";
	public static final String cloudRecoverPickupKey = "cloud_recover_pickup";
	public static final String cloudRestoreCheckedKey = "cloud_restore_checked";
	public static final String cloudStorageGuideKey = "guide_cloud_storage_shown";
	public static final String emptyFromKey = "guide_telvivex_from_empty";
	public static final String firstRunDialogKey = "lockout_first_run_dialog";
	public static final String guidePageShownKey = "guide_vault_page_shown";
	public static final String guideShownKey = "guide_friend_shown";
	public static final String newCustomerKey = "new_customer_shown";
	public static final String recordAccessKey = "vault_record_accessed";
	public static final String telviVexGuideKey = "guide_telvivex_shown";
	public static final String telviVexShowCountKey = "guide_telvivex_show_count";

	// Broadcast actions
	public static final String ACCOUNT_UPDATE_ACTION = "action_account_update";
	public static final String ACTION_FRIEND_AGREE_CONFIRM = "action_friend_agree_confirm";
	public static final String ACTION_PRIVATE_DIAL = "action_private_dial";
	public static final String ACTION_TRIGGER_ACTION_VIEW = "action_trigger_action_view";
	public static final String accountReadyAction = "action_account_ready";
	public static final String actionApplyTab = "action_apply_tab";
	public static final String actionClickInfoButton = "action_click_info_button";
	public static final String actionHttpServiceFinish = "action_http_service_finish";
	public static final String actionOpenChat = "action_open_chat";
	public static final String actionOpenSecretary = "action_open_secretary";
	public static final String broadcastAction = "action_guide_back";
	public static final String guidePageAction = "action_guide_page";

	// Intent extras and their values
	public static final String EXTRA_PHONE_NUMBER = "phone_number";
	public static final String EXTRA_OPEN_TYPE = "open_type";
	public static final int OPEN_TYPE_SEND_TEXT = 1;
	public static final int OPEN_TYPE_CALL = 2;
	public static final String EXTRA_TAB = "tab";
	public static final int TAB_HOME = 0;
	public static final int TAB_PRIVATE_NUMBER = 1;
	public static final int TAB_PRIVATE_LIST = 2;
	public static final int TAB_PHONE_NUMBER = 3;
	public static final String EXTRA_TARGET = "target";
	public static final String TARGET_MAIN_HOME = "main_home";
	public static final String TARGET_MAIN_PAGE = "main_page";
	public static final String TARGET_MAIN_DEFAULT = "main_default";
	public static final String TARGET_MAIN_WITH_PHONE = "main_with_phone";
	public static final String TARGET_PHONE_NUMBER = "phone_number";
	public static final String TARGET_PRIVATE_LIST = "private_list";
	public static final String TARGET_FORWARD = "forward";
	public static final String TARGET_CALL = "call";
	public static final String TARGET_VOICEMAIL = "voicemail";
	public static final String REDIRECT_MAIN_WITH_PHONE = "redirect_main_with_phone";
	public static final String REDIRECT_MAIN_DEFAULT = "redirect_main_default";
	public static final String REDIRECT_CHOICE_0 = "redirect_choice_0";
	public static final String REDIRECT_CHOICE_1 = "redirect_choice_1";
	public static final String REDIRECT_CHOICE_2 = "redirect_choice_2";
	public static final String notifyTypeKey = "notify_type";
	public static final String notifyDataKey = "notify_data";
	public static final String notifyChatType = "chat";
	public static final String notifySecretaryType = "secretary";
	public static final String notifyMsgTabType = "msg_tab";
	public static final String notifyValutType = "vault";

	// Where a purchase or guide flow was entered from
	public static final String textPurchaseSource = "text_guide";
	public static final String callPurchaseSource = "call_guide";
	public static final String privateCallSource = "private_call";
	public static final String fromEmptyPhoneSource = "empty_phone";
	public static final String fromPhoneSource = "phone";
	public static final String giftEntrySource = "gift";
	public static final String profileSource = "profile";
	public static final String ENTRANCE_FRIENDS = "friends";
	public static final String entryFromMore = "more";
	public static final int entryModeDefault = 0;

	// State handed from one screen to the next
	public static String guideSource = "";
	public static String entrySource = "";
	public static String entrance = "";
	public static String telviVexEntry = "";
	public static int entryMode = entryModeDefault;
	public static String jumpTarget = "";
	public static String redirectTarget = "";
	public static boolean jumpClearTop = false;
	public static boolean showGetNumberPage = false;
	public static boolean callGuideRefresh = false;
	public static boolean textGuideRefresh = false;
	public static boolean vaultGuideRefresh = false;
	public static boolean flagSwitchToMsg = false;
	public static boolean flagSwitchToCall = false;
	public static boolean flagSwitchToVault = false;
}
