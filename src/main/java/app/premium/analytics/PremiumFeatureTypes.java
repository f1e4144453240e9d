package app.premium.analytics;

import android.content.Context;

import java.util.Date;

import app.core.AppContext;
import app.countrycode.IntPair;
import app.telvivex.db.PurchaseTable;
import app.telvivex.db.SettingPrefs;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;

/**
 * Reads premium purchase flags and use state from SettingPrefs; every reader returns false, or the
 * -999999987 sentinel, when AppContext has no context.
 */
public class PremiumFeatureTypes {

    public final static String[] featureTypes = { "cmn", "lockScreen", "notification", "decoyPassword",
            "privateCall", "storage" };
    /** The guide pages' names for featureTypes. */
    public final static String[] types = featureTypes;
    public final static String[] features = featureTypes;

    /**
     * 判断高级功能是否购买了,根据不同下载包各有不同
     * @return boolean true:已购买高级功能, false:未购买高级功能
     */
    public static boolean hasAnyPremiumFeature() {

        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return false;
        }
        // 当前包名,如果当前是vault及ios_vault包
        if (AppInstalledUtil.isVaultPackage(context)) {
            // Vault packages go through hasPremiumFeatureFlag, where Part1 alone is enough and
            // Part2 is never read.
            return hasPremiumFeatureFlag();

        } else {
            // Checks stop at the first flag that is set. Key spellings must match the stored keys
            // exactly as written.
            boolean premiumPurchase = SettingPrefs.getBoolean2("premiunFeatursPurchase", context);
            if (premiumPurchase) {
                return true;
            }

            boolean newPremiumFeaturePurchase = hasPurchaseFlag("NewPremiunFeatursPurchase");
            if (newPremiumFeaturePurchase) {
                return true;
            }

            newPremiumFeaturePurchase = hasPurchaseFlag("NewPremiunExtFeatursPurchase");
            if (newPremiumFeaturePurchase) {
                return true;
            }

            newPremiumFeaturePurchase = hasPurchaseFlag("IOSCysaNoPremiunFeatursPurchase");
            if (newPremiumFeaturePurchase) {
                return true;
            }

            newPremiumFeaturePurchase = hasPurchaseFlag("IOSDecoyPremiunFeatursPurchase");
            if (newPremiumFeaturePurchase) {
                return true;
            }

            // Part1 和 Part2 都有购买记录才算
            if (hasPurchaseFlag("PremiumPart1FeatursPurchase") || hasPurchaseFlag("NewPremiumPart1FeatursPurchase")) {
                // Either Part1 key pairs with the single Part2 key. Part2 alone never grants
                // access here.
                if (hasPurchaseFlag("PremiumPart2FeatursPurchase")) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * 判断是否有基础高级购买功能（只需 Part1，不检查 Part2）
     */
    public static boolean hasBasicPremiumFeature() {
        // This does not branch on the vault package, unlike hasAnyPremiumFeature.
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return false;
        }

        boolean premiunPurchase = SettingPrefs.getBoolean2("premiunFeatursPurchase", context);
        if (premiunPurchase) {
            return true;
        }

        boolean newPremiumFeaturePurchase = hasPurchaseFlag("NewPremiunFeatursPurchase");
        if (newPremiumFeaturePurchase) {
            return true;
        }

        newPremiumFeaturePurchase = hasPurchaseFlag("NewPremiunExtFeatursPurchase");
        if (newPremiumFeaturePurchase) {
            return true;
        }

        newPremiumFeaturePurchase = hasPurchaseFlag("IOSCysaNoPremiunFeatursPurchase");
        if (newPremiumFeaturePurchase) {
            return true;
        }

        newPremiumFeaturePurchase = hasPurchaseFlag("IOSDecoyPremiunFeatursPurchase");
        if (newPremiumFeaturePurchase) {
            return true;
        }

        // Either Part1 key counts without Part2 here, so this can be true where
        // hasAnyPremiumFeature is false.
        if (hasPurchaseFlag("PremiumPart1FeatursPurchase") || hasPurchaseFlag("NewPremiumPart1FeatursPurchase")) {
            return true;
        }

        return false;
    }
    /**
     * 是否使用过高级功能
     *
     * @return true:使用状态为1，false:其他
     */
    public static boolean isPremiumUsed() {
        Context context = AppContext.getInstance().getContext();

        if (context == null) {
            return false;
        }
        // 当前包名,如果当前是vault及ios_vault包
        if (AppInstalledUtil.isVaultPackage(context)) {
            // Vault and other packages keep the use state under different keys. Only the exact
            // value 1 counts as used.
            int premiumUse = SettingPrefs.getInt2("PremiumUseState", context);
            if (premiumUse == 1) {
                return true;
            }
        } else {
            int premiumUse = SettingPrefs.getInt2("NewPremiumUseState", context);
            if (premiumUse == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有任一高级功能的购买标识
     *
     * @return true:有购买标识； false:没有
     */
    public static boolean hasPremiumFeatureFlag() {
        // Any one of these seven keys is enough. Part2 keys are not read.
        if (hasPurchaseFlag("premiunFeatursPurchase")) {
            return true;
        }

        if (hasPurchaseFlag("NewPremiunFeatursPurchase")) {
            return true;
        }

        if (hasPurchaseFlag("IOSCysaNoPremiunFeatursPurchase")) {
            return true;
        }

        if (hasPurchaseFlag("IOSDecoyPremiunFeatursPurchase")) {
            return true;
        }

        if (hasPurchaseFlag("PremiumPart1FeatursPurchase")) {
            return true;
        }

        if (hasPurchaseFlag("NewPremiumPart1FeatursPurchase")) {
            return true;
        }

        if (hasPurchaseFlag("NewPremiunExtFeatursPurchase")) {
            return true;
        }
        return false;
    }

    /**
     * 当前时间是否已过截止日期（2014-02-28 24:00）
     *
     * @return true：已过截止日期；false：未过或没有 context
     */
    public static boolean isPastCutoffDate() {
        Context context = AppContext.getInstance().getContext();

        if (context == null) {
            return false;
        }
        // Deprecated Date constructor: the year counts from 1900 and the month is zero-based. Hour
        // 24 rolls over to midnight of the following day, in the default time zone.
        Date cutoffDate = new Date(114,1, 28,24,0,0);

        long milis = cutoffDate.getTime();
        long nowMilis = System.currentTimeMillis();

        // The comparison is strict, so at the exact cutoff millisecond this is still false.
        if (milis < nowMilis) {
            return true;
        }

        return false;
    }

    /**
     * 查询是否有某购买记录
     * @param key
     * @return true:有; false:没有
     */
    public static boolean hasPurchaseFlag(String key) {
        Context context = AppContext.getInstance().getContext();
        // A null context or empty key reads as not purchased, without touching SettingPrefs.
        if (context == null || DateTextUtil.isEmpty(key)) {
            return false;
        }
        return SettingPrefs.getBoolean2(key, context);
    }

    /**
     * 取得购买的具体属性
     * @param key
     */
    public static IntPair getPurchaseInfo(String key) {
        Context context = AppContext.getInstance().getContext();
        if (context == null || DateTextUtil.isEmpty(key)) {
            // A first value of -999999987 with 0 means no lookup was made. getPurchaseState
            // returns the same number.
            return new IntPair(-999999987, 0);
        }
        return PurchaseTable.getPurchaseInfo(context, key);
    }

    /**
     * 设置某购买标识
     * @param hasPrimium
     * @param context
     * @param key
     */
    public static void setPurchaseFlag(boolean hasPrimium, Context context, String key) {
        // A null context or empty key skips the write without any signal.
        if (context == null || DateTextUtil.isEmpty(key)) {
            return;
        }

        SettingPrefs.putBoolean2(key, hasPrimium, context);
    }

    /**
     * 获取购买的检测状态
     * @param key
     * @return 没有 context 或 key 为空时返回 -999999987
     */
    public static int getPurchaseState(String key) {
        Context context = AppContext.getInstance().getContext();
        if (context == null || DateTextUtil.isEmpty(key)) {
            // This sentinel is shared with getPurchaseInfo. Callers compare against it before
            // treating the result as a state.
            return -999999987;
        }
        return PurchaseTable.getCheckState(context, key);
    }

    // The callers' names for the checks above. A screen that a purchase unlocks asks whether the
    // premium features are bought (hasAnyPremiumFeature); the limits asked as "premium user" and
    // "trial" are the Part1 purchase (hasBasicPremiumFeature) and the cutoff date after which
    // Part1 alone no longer lifts them (isPastCutoffDate), with the full purchase lifting them
    // anyway; the vault screens ask whether the purchase flags are set (hasPremiumFeatureFlag).

    public static boolean isPremiumAvailable() {
        return hasAnyPremiumFeature();
    }

    // isAvailable, isEnabled, isUpgraded (decoy password, lock screen photos, voicemail, blacklist):
    // the purchase the app sells, as isAdvancedVersion.
    public static boolean isAvailable() {
        return hasPremiumFeatureFlag();
    }

    // isSupported (a friend's or group's own notification tone): the same purchase, as the
    // notification settings that keep the tone (Device.isSupportBg) and the call ringtone
    // (RingtonePlayer's isAvailable) read it.
    public static boolean isSupported() {
        return hasPremiumFeatureFlag();
    }

    public static boolean isAllowed() {
        return hasAnyPremiumFeature();
    }

    public static boolean isEnabled() {
        return hasPremiumFeatureFlag();
    }

    public static boolean isUpgraded() {
        return hasPremiumFeatureFlag();
    }

    public static boolean isFeatureEnabled() {
        return hasAnyPremiumFeature();
    }

    public static boolean isFeatureLocked() {
        return hasAnyPremiumFeature();
    }

    public static boolean shouldShowNotice() {
        return hasAnyPremiumFeature();
    }

    public static boolean isUnlimitedAccess() {
        return hasAnyPremiumFeature();
    }

    public static boolean hasUnlimitedDocuments() {
        return hasAnyPremiumFeature();
    }

    public static boolean isBlocked() {
        return hasAnyPremiumFeature();
    }

    public static boolean isPremium() {
        return hasBasicPremiumFeature();
    }

    public static boolean isPremiumUser() {
        return hasBasicPremiumFeature();
    }

    public static boolean isUnlimited() {
        return hasBasicPremiumFeature();
    }

    public static boolean isTrialUser() {
        return isPastCutoffDate();
    }

    public static boolean isTrialExpired() {
        return isPastCutoffDate();
    }

    public static boolean isPremiumExpired() {
        return isPastCutoffDate();
    }

    public static boolean isLocked() {
        return isPastCutoffDate();
    }

    public static boolean isPurchaseChecked() {
        return hasPremiumFeatureFlag();
    }

    /**
     * The advanced version, whose features the chat, the settings and the premium pages unlock:
     * what the premium screen sells here (the vault's CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1), so
     * any purchase flag, as in the vault (hasAnyPremiumFeature's vault branch).
     */
    public static boolean isAdvancedVersion() {
        return hasPremiumFeatureFlag();
    }

    public static boolean isUnlocked() {
        return hasPremiumFeatureFlag();
    }

    public static boolean isPurchased() {
        return hasPremiumFeatureFlag();
    }

    public static boolean isAllFeaturesAvailable() {
        return hasPremiumFeatureFlag();
    }

    public static boolean isPremiumUnlocked() {
        return hasPremiumFeatureFlag();
    }

    /** The check state of a purchase (0: bought), as getPurchaseState. */
    public static int getPurchaseFlag(String key) {
        return getPurchaseState(key);
    }

    public static int queryPurchaseState(String key) {
        return getPurchaseState(key);
    }

    /** Records a purchase flag, as setPurchaseFlag. */
    public static void savePurchaseFlag(boolean hasPrimium, Context context, String key) {
        setPurchaseFlag(hasPrimium, context, key);
    }

    public static void savePurchaseState(boolean hasPrimium, Context context, String key) {
        setPurchaseFlag(hasPrimium, context, key);
    }

    public static void trackPremiumFeature(boolean hasPrimium, Context context, String key) {
        setPurchaseFlag(hasPrimium, context, key);
    }
}
