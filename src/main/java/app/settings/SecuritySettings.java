/*
 * Holds the user's security preferences as public fields and fills them from stored strings. Most
 * values come from SettingPrefs; hide mode is read from SettingDatabase first, with SettingPrefs
 * as the fallback. Each string is parsed with Boolean.valueOf or Integer.valueOf, and a missing or
 * empty value leaves a default. saveHideMode writes only to the database and isHideMode reads with
 * the same database-then-prefs order without needing an instance. Further fields cover premium
 * features, notification content and a call's peer and state, which release resets.
 */
package app.settings;

import android.content.Context;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.StringUtil;

public class SecuritySettings {
    // 1. 安全设置
    public boolean autoLockInBackground;    // 1-1. 在后台是否自动锁屏
    /**
     * Set to 2 by loadSettings when nothing is stored.
     */
    public int autoLockTime;        // 1-4. 离去时锁屏时间

    public boolean shakeToClose;       // 1-5. 摇动关闭功能
    public boolean emailIntruder;         // 1-6. 登陆失败邮件提示

    // 2. 拍照功能
    public boolean photoIntruder;        // 2-1. 入侵者拍照
    public boolean photoYou;            // 2-2. 偷拍功能

    // 3. 隐藏应用
    public boolean hideOnlineStatus;    // 是否隐藏自己的在线状态
    public boolean hideMode;            // 是否开启隐身模式

    /**
     * Single-digit entries are padded with a leading space so all five labels have the same
     * length.
     */
    public static final String[] durationLabels = {" 2 minutes", " 5 minutes", "10 minutes", "20 minutes", "30 minutes"};

    /**
     * These keys name stored values in SettingPrefs and, for hide mode, SettingDatabase; changing
     * one leaves values saved under the old key unread.
     */
    public static final String PREF_PHOTO_YOU = "securitysettings_photo_you";
    public static final String PREF_PHOTO_INTRUDER = "securitysettings_photo_intruder";
    public static final String PREF_HIDE_MODE = "securitysettings_hide_mode";
    public static final String PREF_HIDE_ONLINE_STATUS = "securitysettings_hide_online_status";
    public static final String PREF_AUTO_LOCK = "securitysettings_auto_lock";
    public static final String PREF_AUTO_LOCK_IN_BACKGROUND = "securitysettings_auto_lock_in_background";
    public static final String PREF_SHAKE_TO_CLOSE = "securitysettings_shake_to_close";
    public static final String PREF_EMAIL_INTRUDER = "securitysettings_email_intruder";

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so any other non-empty text
     * reads as false. emailIntruder and shakeToClose are assigned only when a value is stored and
     * otherwise keep their current field values; the rest fall back to defaults, with
     * photoIntruder defaulting to true.
     */
    public void loadSettings(Context context) {
        String tmpAutoLockString = SettingPrefs.getString2(SecuritySettings.PREF_AUTO_LOCK, context);
        String tmpAutoLockInBackgroundString = SettingPrefs.getString2(SecuritySettings.PREF_AUTO_LOCK_IN_BACKGROUND, context);
        String tmpPhotoIntruderString = SettingPrefs.getString2(SecuritySettings.PREF_PHOTO_INTRUDER, context);
        String tmpPhotoYouString = SettingPrefs.getString2(SecuritySettings.PREF_PHOTO_YOU, context);
        // The database is checked first so a value written by saveHideMode takes priority over one
        // in SettingPrefs.
        String tmpHideModeString = SettingDatabase.getSetting(SecuritySettings.PREF_HIDE_MODE, context);
        if (StringUtil.isEmpty(tmpHideModeString)) {
            tmpHideModeString = SettingPrefs.getString2(SecuritySettings.PREF_HIDE_MODE, context);
        }
        String tmpHideOnlineStatusString = SettingPrefs.getString2(SecuritySettings.PREF_HIDE_ONLINE_STATUS, context);
        String tmpEmailIntruderString = SettingPrefs.getString2(SecuritySettings.PREF_EMAIL_INTRUDER, context);
        if (!StringUtil.isEmpty(tmpEmailIntruderString)) {
            emailIntruder = Boolean.valueOf(tmpEmailIntruderString);
        }
        String tmpShareToCloseString = SettingPrefs.getString2(SecuritySettings.PREF_SHAKE_TO_CLOSE, context);
        if (!StringUtil.isEmpty(tmpShareToCloseString)) {
            shakeToClose = Boolean.valueOf(tmpShareToCloseString);
        }
        if (!StringUtil.isEmpty(tmpAutoLockString)) {
            // Non-numeric text makes Integer.valueOf throw NumberFormatException, which leaves
            // loadSettings at this point with later fields unassigned.
            autoLockTime = Integer.valueOf(tmpAutoLockString);
        } else {
            autoLockTime = 2;
        }
        if (!StringUtil.isEmpty(tmpAutoLockInBackgroundString)) {
            autoLockInBackground = Boolean.valueOf(tmpAutoLockInBackgroundString);
        } else {
            autoLockInBackground = false;
        }
        if (!StringUtil.isEmpty(tmpPhotoIntruderString)) {
            photoIntruder = Boolean.valueOf(tmpPhotoIntruderString);
        } else {
            photoIntruder = true;
        }
        if (!StringUtil.isEmpty(tmpPhotoYouString)) {
            photoYou = false;
        } else {
            photoYou = false;
        }
        if (!StringUtil.isEmpty(tmpHideModeString)) {
            hideMode = Boolean.valueOf(tmpHideModeString);
        } else {
            hideMode = false;
        }
        if (!StringUtil.isEmpty(tmpHideOnlineStatusString)) {
            hideOnlineStatus = Boolean.valueOf(tmpHideOnlineStatusString);
        } else {
            hideOnlineStatus = false;
        }
    }



    /**
     * Stores "true" or "false" in the database only and returns the database's result; the
     * hideMode field of any loaded instance changes only after loadSettings runs again.
     */
    public static boolean saveHideMode(boolean hideMode, Context context) {
        return SettingDatabase.saveSetting(SecuritySettings.PREF_HIDE_MODE, "" + hideMode, context);
    }

    /**
     * Same lookup order as loadSettings, defaulting to false when neither store has a value.
     */
    public static boolean isHideMode(Context context) {
        String tmpHideModeString = SettingDatabase.getSetting(SecuritySettings.PREF_HIDE_MODE, context);
        if (StringUtil.isEmpty(tmpHideModeString)) {
            tmpHideModeString = SettingPrefs.getString2(SecuritySettings.PREF_HIDE_MODE, context);
        }
        boolean HideMode = false;
        if (!StringUtil.isEmpty(tmpHideModeString)) {
            HideMode = Boolean.valueOf(tmpHideModeString);
        }
        return HideMode;
    }

    /** Premium features (the lock screen's content and such) are turned on. */
    public boolean premiumEnabled;
    /** Notifications may show their content on the lock screen. */
    public boolean notifyContentVisible;

    // The VoIP call these settings are consulted for.
    public long peerUserId;
    public boolean active;
    public boolean enabled;

    /** The call ended: no peer, nothing active. */
    public void release() {
        // Only these three call fields are reset; premiumEnabled and notifyContentVisible keep
        // their values.
        peerUserId = 0;
        active = false;
        enabled = false;
    }
}
