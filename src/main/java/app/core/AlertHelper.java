package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Locale;

import app.group.session.FriendManager;
import app.group.session.MessageRecord;
import app.telvivex.db.FriendControlDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.others.advancedversion.PremiumFeaturesChlidActivity;

/**
 * The prompts the screens show on top of their content: the premium "B" pages, friend requests
 * waiting for an answer, the guides and the super password reminders. What was seen or skipped is
 * kept in the setting table, so it survives a restart.
 */
public class AlertHelper {

	public static final String KEY_GUIDE_FINISHED = "alert_guide_finished";
	public static final String KEY_GUIDE_SKIPPED = "alert_guide_skipped";
	public static final String KEY_GUIDE_HIDDEN = "alert_guide_hidden";
	public static final String KEY_EXTRA_HEADER = "alert_friend_extra_header";
	public static final String KEY_INTRO_SHOWN = "alert_intro_shown";
	public static final String KEY_INVITE_SHOWN = "alert_invite_shown";
	public static final String KEY_RESUME_SHOWN = "alert_resume_shown";
	public static final String KEY_CONSENT_SHOWN = "alert_consent_shown";
	public static final String KEY_TELVIVEX_GUIDE_SKIPPED = "alert_telvivex_guide_skipped";
	public static final String KEY_TELVIVEX_OPENED = "alert_telvivex_opened";
	public static final String KEY_BACKUP_ENABLED = "alert_backup_enabled";
	public static final String KEY_VAULT_READY = "alert_vault_ready";
	public static final String KEY_REMINDER_PENDING = "alert_reminder_pending";
	public static final String KEY_ACCOUNT_PENDING = "alert_account_pending";

	private static final String[] ALL_KEYS = {KEY_GUIDE_FINISHED, KEY_GUIDE_SKIPPED, KEY_GUIDE_HIDDEN,
			KEY_INTRO_SHOWN, KEY_INVITE_SHOWN, KEY_RESUME_SHOWN, KEY_CONSENT_SHOWN, KEY_TELVIVEX_GUIDE_SKIPPED,
			KEY_TELVIVEX_OPENED, KEY_BACKUP_ENABLED, KEY_VAULT_READY, KEY_REMINDER_PENDING, KEY_ACCOUNT_PENDING};

	/** A dialog of the call history screens is up; no second one opens over it. */
	public static boolean dialogShowing;
	/** Friend requests read from the table, kept until refreshAlerts. */
	private static ArrayList<MessageRecord> requests;

	private static Context context() {
		return KexinApp.getInstance();
	}

	private static boolean flag(String key) {
		Context context = context();
		return context != null && SettingDatabase.getBooleanSetting(key, context);
	}

	// ---- premium feature pages ("B1" notifications ... "B5" storage)

	/** Opens the premium page that explains the feature the user tried. */
	public static void showAlert(String featureCode, Activity activity) {
		Intent intent = new Intent(activity, PremiumFeaturesChlidActivity.class);
		intent.putExtra("Premium_feature_guide_type", "B");
		intent.putExtra("Premium_feature_guide_child_type", featureCode);
		activity.startActivity(intent);
	}

	public static void show(String featureCode, Activity activity) {
		showAlert(featureCode, activity);
	}

	public static void showPremiumAlert(String featureCode, Activity activity) {
		showAlert(featureCode, activity);
	}

	public static void showFeatureAlert(String featureCode, Activity activity) {
		showAlert(featureCode, activity);
	}

	// ---- friend requests (control messages of type 10 / 65)

	/** Requests the current account received and has not answered yet. */
	public static synchronized ArrayList<MessageRecord> getFriendRequests() {
		if (requests == null) {
			Context context = context();
			if (context == null) {
				return new ArrayList<MessageRecord>();
			}
			requests = FriendControlDao.findReceivedByAuthority(AppState.getInstance().getUserId(), context);
		}
		return new ArrayList<MessageRecord>(requests);
	}

	public static ArrayList<MessageRecord> getPendingRequests() {
		return getFriendRequests();
	}

	public static ArrayList<MessageRecord> getPendingMessages() {
		return getFriendRequests();
	}

	public static boolean hasPendingRequests() {
		return !getFriendRequests().isEmpty();
	}

	public static boolean hasPendingFriendRequest() {
		return hasPendingRequests();
	}

	public static boolean hasPendingAlert() {
		return hasPendingRequests();
	}

	public static boolean hasPendingAlert(Context context) {
		return hasPendingRequests();
	}

	/** Requests this account sent that the other side has not answered. */
	public static boolean hasPendingInvite() {
		Context context = context();
		return context != null
				&& !FriendControlDao.findPendingWithData(AppState.getInstance().getUserId(), context).isEmpty();
	}

	/** Reads the requests again, after one arrived or was answered. */
	public static synchronized void refreshAlerts() {
		requests = null;
	}

	public static void refresh() {
		refreshAlerts();
	}

	/** Makes sure the next request query reads the table. */
	public static void prepare() {
		refreshAlerts();
	}

	// ---- unread things

	/** A friend has calls the user has not seen. */
	public static boolean hasUnreadCallRecord() {
		FriendManager friends = AppState.getInstance().getFriends();
		for (int i = 0; friends != null && i < friends.size(); i++) {
			Friend friend = friends.get(i);
			if (friend != null && friend.unConCall > 0) {
				return true;
			}
		}
		return false;
	}

	/** A friend has messages the user has not read. */
	public static boolean hasUnreadAlert() {
		FriendManager friends = AppState.getInstance().getFriends();
		for (int i = 0; friends != null && i < friends.size(); i++) {
			Friend friend = friends.get(i);
			if (friend != null && friend.unReadMsg > 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasPendingReminder() {
		return flag(KEY_REMINDER_PENDING);
	}

	/** The account has at least one friend. */
	public static boolean isFriendReady() {
		FriendManager friends = AppState.getInstance().getFriends();
		return friends != null && friends.size() > 0;
	}

	// ---- guides

	public static boolean isGuideFinished() {
		return flag(KEY_GUIDE_FINISHED);
	}

	public static boolean isGuideSkipped() {
		return flag(KEY_GUIDE_SKIPPED);
	}

	public static boolean hasSkippedGuide() {
		return isGuideSkipped();
	}

	public static boolean isGuideHidden() {
		return flag(KEY_GUIDE_HIDDEN);
	}

	/** The guide still runs: neither finished nor skipped. */
	public static boolean isGuideActive(Context context) {
		return !isGuideFinished() && !isGuideSkipped();
	}

	public static boolean isAlertEnabled(Context context) {
		return isGuideActive(context);
	}

	public static boolean isIntroShown() {
		return flag(KEY_INTRO_SHOWN);
	}

	public static boolean isInviteShown() {
		return flag(KEY_INVITE_SHOWN);
	}

	public static boolean isResumeShown() {
		return flag(KEY_RESUME_SHOWN);
	}

	public static boolean isDialogShowing() {
		return dialogShowing;
	}

	/** The consent page was already shown once. */
	public static boolean isShown() {
		return flag(KEY_CONSENT_SHOWN);
	}

	public static boolean isAlertShown() {
		return isShown();
	}

	public static boolean isTelviVexGuideSkipped() {
		return flag(KEY_TELVIVEX_GUIDE_SKIPPED);
	}

	public static boolean isTelviVexOpened() {
		return flag(KEY_TELVIVEX_OPENED);
	}

	public static boolean isCloudBackupEnabled() {
		return flag(KEY_BACKUP_ENABLED);
	}

	/** The cloud guide shows the backup offer again. */
	public static void resetBackupAlert() {
		Context context = context();
		if (context != null) {
			SettingDatabase.saveSetting(KEY_BACKUP_ENABLED, false, context);
		}
	}

	public static boolean isVaultReady() {
		return flag(KEY_VAULT_READY);
	}

	public static boolean isSetupComplete() {
		return isVaultReady();
	}

	/**
	 * The friend list has a second header row above "my circle" only where this setting is on;
	 * the friend screens add just the search header, so row positions count one header.
	 */
	public static boolean isCircleHeaderShown(Context context) {
		return flag(KEY_EXTRA_HEADER);
	}

	public static boolean hasExtraHeader(Context context) {
		return isCircleHeaderShown(context);
	}

	/** The user registered here (not signed in to an existing account) and is active. */
	public static boolean isActivated() {
		return AppState.getInstance().getUserId() != 0;
	}

	// ---- account

	/** The account is linked to an email. */
	public static boolean isLinkedAccount() {
		Context context = context();
		return context != null && !"".equals(SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, context));
	}

	public static boolean isAccountPending() {
		return flag(KEY_ACCOUNT_PENDING);
	}

	private static boolean hasSuperPassword(Context context) {
		return SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, context);
	}

	/** Setting the super password was started and not finished. */
	public static boolean needSetSuperPassword(Context context) {
		return SettingDatabase.getBooleanSetting(SettingPrefs.isSettingSuperPasswordKey, context)
				&& !hasSuperPassword(context);
	}

	public static boolean needsSuperPasswordAlert(Context context) {
		return needSetSuperPassword(context);
	}

	public static boolean shouldShowSuperPasswordAlert(Context context) {
		return needSetSuperPassword(context);
	}

	public static boolean isMasterPasswordSet(Context context) {
		return hasSuperPassword(context);
	}

	/** The "set a master password" bar shows while there is none. */
	public static boolean isMasterPasswordShown(Context context) {
		return !hasSuperPassword(context);
	}

	public static boolean isPhoneBound(Context context) {
		return !hasSuperPassword(context);
	}

	/** The SIM (else the network, else the locale) is of the United States. */
	public static boolean isUsRegion(Context context) {
		String iso = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			iso = tm.getSimCountryIso();
			if (iso == null || iso.length() == 0) {
				iso = tm.getNetworkCountryIso();
			}
		}
		if (iso == null || iso.length() == 0) {
			iso = Locale.getDefault().getCountry();
		}
		return "us".equalsIgnoreCase(iso);
	}

	// ---- clearing

	/** A new account starts with no requests cached and no dialog up. */
	public static synchronized void clearAlerts() {
		requests = null;
		dialogShowing = false;
	}

	/** Forgets every guide and prompt state, for an account that is destroyed. */
	public static void reset() {
		clearAlerts();
		Context context = context();
		if (context == null) {
			return;
		}
		for (String key : ALL_KEYS) {
			SettingDatabase.saveSetting(key, false, context);
		}
	}
}
