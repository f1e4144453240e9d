/*
 * Drives Android runtime permission requests for an activity and reports the outcome. init caches
 * the dangerous permissions this package requests, with their groups. request or requestIfNeeded
 * stores per-request state in the instance and calls requestMissing, which asks the system only
 * for those not yet granted. The system's answer must be passed to handleRequestResult, which
 * reports each result to the static PermissionCallback and the outcome to the ResultCallback, and
 * may open a dialog leading to app settings. Events are logged as eventPrefix plus a suffix.
 */
package app.perm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.GaReporter;
import ws.cysano.sentry.R;

/**
 * getInstance returns one shared instance, but the constructor is public; listener and requesting
 * are static, so every instance shares them.
 */
public class PermissionHelper {

    public static PermissionHelper getInstance() {
        return Holder.getInstance();
    }

    /**
     * INSTANCE is created when Holder is first used, that is on the first getInstance call, and
     * class initialization makes that happen once.
     */
    private static final class Holder {
        public static PermissionHelper INSTANCE = new PermissionHelper();

        public static PermissionHelper getInstance() {
            return INSTANCE;
        }
    }

    public PermissionHelper() {
        super();
    }

    /**
     * Request code used for the runtime permission request and checked in the result callback.
     */
    public static final int PERMISSION_ALL = 12;
    /**
     * Keyed by permission name; holds only permissions whose protection level has the dangerous
     * bit. Null until init runs.
     */
    public Map<String, PermissionInfo> permissionInfos;
    /**
     * Permission name to the group name the system reports for it; read by buildPermissionLabels.
     */
    public Map<String, String> permissionGroups;
    public String[] requiredPermissions;
    /**
     * Static: set when a system request starts and cleared when handleRequestResult receives
     * PERMISSION_ALL.
     */
    public static boolean requesting = false;
    /**
     * Prepended to every analytics event name; replaced by each request call.
     */
    public String eventPrefix = "";
    public String statSource = "";
    public boolean showDialog = false;
    /**
     * Denied permissions from the last handleRequestResult that saw a denial; null until then.
     * requestMissing also shows these in the settings dialog.
     */
    public String[] deniedPermissions;

    /**
     * Static, so init on any instance replaces it for all of them; read through getListener by
     * handleRequestResult and the settings button listener.
     */
    public static PermissionCallback listener;
    public ResultCallback resultCallback;
    public DialogCallback dialogCallback;

    /**
     * Below this level isPermissionDenied, listDeniedPermissions and hasDeniedPermission report
     * nothing denied, and requestMissing completes at once.
     */
    public static boolean supportsRuntimePermissions() {
        return android.os.Build.VERSION.SDK_INT >= 23;
    }

    // 供对话框监听器记录事件
    public static void logEventOn(PermissionHelper helper, Context context, String event) {
        // Lets the dialog listeners log through trackEvent, so their events carry the helper's
        // current eventPrefix and statSource.
        helper.trackEvent(context, event);
    }

    /**
     * The flag passed to onPermissionChanged is set per result in handleRequestResult;
     * onPermissionGranted is called from the settings button listener.
     */
    public interface PermissionCallback {
        void onPermissionGranted(String eventPrefix, String permission);
        void onPermissionChanged(String eventPrefix, String permission, int flag);
    }

    /**
     * onComplete always gets null here. onCompleteFlagged gets null from requestMissing and a
     * PermissionResult from handleRequestResult, with notAllowAnymore true when a denial came
     * without a rationale.
     */
    public interface ResultCallback {
        void onComplete(PermissionResult result);
        void onCompleteFlagged(PermissionResult result, boolean notAllowAnymore);
    }

    /**
     * Set only by the seven-argument request: onConfirm follows the settings button, onCancel the
     * back key.
     */
    public interface DialogCallback {
        void onConfirm();
        void onCancel();
    }

    public static PermissionCallback getListener() {
        return listener;
    }

    /**
     * Below API 23 this returns false without asking the system.
     */
    public static boolean isPermissionDenied(Context context, String permission) {
        return supportsRuntimePermissions() && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps input order and duplicates; returns an empty list below API 23, for null or empty
     * input, or when all are granted. Uses no instance state.
     */
    public List<String> listDeniedPermissions(Context context, String[] dangerousPermissions) {
        List<String> res = new ArrayList<>();

        if (supportsRuntimePermissions() && dangerousPermissions != null && dangerousPermissions.length > 0) {
            for (String p : dangerousPermissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    res.add(p);
                }
            }
        }

        return res;
    }

    /**
     * Stops at the first denied permission: for {A, B} with A denied it returns true without
     * checking B.
     */
    public static boolean hasDeniedPermission(Context context, String[] dangerousPermissions) {
        boolean flag = false;

        if (supportsRuntimePermissions() && dangerousPermissions != null && dangerousPermissions.length > 0) {
            for (String p : dangerousPermissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * Collects the dangerous permissions requested by this package and their groups.
     */
    public void init(Context context, PermissionCallback callback) {
        // A null callback keeps the previous static listener.
        if (callback != null) {
            listener = callback;
        }

        // The maps are reused on a repeat call, so each init rebuilds them from scratch.
        if (permissionInfos == null) {
            permissionInfos = new HashMap<>();
            permissionGroups = new HashMap<>();
        } else {
            permissionInfos.clear();
            permissionGroups.clear();
        }

        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_PERMISSIONS fills requestedPermissions with the manifest's requested names; on
            // failure packageInfo stays null and the maps stay empty.
            packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            for (String p : packageInfo.requestedPermissions) {
                try {
                    PermissionInfo info = manager.getPermissionInfo(p, 128);

                    // Names the system does not define throw NameNotFoundException and are skipped
                    // along with non-dangerous ones.
                    if (info != null && (info.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS) != 0) {
                        permissionInfos.put(p, info);
                        permissionGroups.put(p, info.group);
                    }
                } catch (PackageManager.NameNotFoundException ignore) {
                }
            }
        }
    }


    /**
     * Whether all given permissions are dangerous permissions requested by this package
     */
    public boolean isAllGranted(String[] requiredPermissions) {
        // Tests membership in permissionInfos, not grant state: {CAMERA} passes only if init found
        // CAMERA requested and dangerous. An empty array passes; before init every array fails.
        if (permissionInfos == null) return false;

        boolean hasGranted = true;
        for (String permission : requiredPermissions) {
            if (!permissionInfos.containsKey(permission)) {
                hasGranted = false;
                break;
            }
        }

        return hasGranted;
    }

    /**
     * 弹出引导打开权限设置的对话框
     */
    public final void showPermissionDialog(final Context context,
                                       final String[] permissions) {

        // 应用名称
        int resId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        // Looks app_name up by name at runtime; the literal is used when that resource is absent.
        final String appName = resId > 0 ? context.getString(resId) : "CysaNo";

        String[] permissionLabels = context.getResources().getStringArray(R.array.permission_setting_names);
        // Empty when no permission maps to a known group.
        final String permissionNames = buildPermissionLabels(permissionLabels, permissions);
        final String des = context.getString(R.string.permission_dialog_des_permission);   //权限说明
        // Format arguments are app name, labels, explanation, labels, so the labels appear twice
        // in the message.
        String msg = context.getString(R.string.permission_dialog_des_open, appName, permissionNames, des, permissionNames);  //打开XX应用的权限命名

        // 对文字进行加粗
        SpannableString spannableString = SpannableString.valueOf(msg);
        // Empty strings are skipped; lastIndexOf bolds only the last occurrence of each.
        if(des.length() > 0){
            int indexStart = msg.lastIndexOf(des);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexStart + des.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(permissionNames.length() > 0){
            int indexStart = msg.lastIndexOf(permissionNames);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexStart + permissionNames.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Not cancelable, so only the settings button or the back key, handled by BackKeyListener,
        // closes it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setTitle(R.string.permission_dialog_des_title)
                .setMessage(spannableString)
                .setCancelable(false)
                .setNegativeButton(R.string.permission_dialog_op_open,
                        new SettingsClickListener(this, context, permissions))
                .setOnKeyListener(new BackKeyListener(this, context));
        dialogBuilder.show();
    }

    /**
     * Addresses this package's system details page with a package-scheme URI built from its name.
     */
    public void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Requests the required permissions that are not granted yet
     */
    @SuppressLint("NewApi")
    public final void requestMissing(Activity context) {
        // The API 23 calls below are reached only inside this check, which the NewApi suppression
        // depends on; below API 23 control falls to onComplete(null).
        if (supportsRuntimePermissions()) {
            // False when init has not run or any required name is not a dangerous permission this
            // package requests.
            boolean allGranted = isAllGranted(requiredPermissions);
            if (!allGranted) {
                Log.e("PermissionMgr", "err: find permission not belong to pkg");
                //if contain dangerous permission, show error dialog
                if (hasDangerousPermission(context, requiredPermissions)) {
                    // deniedPermissions holds whatever the last handleRequestResult stored, not
                    // this request's list.
                    if (showDialog) {
                        showPermissionDialog(context, deniedPermissions);
                    }

                    if (resultCallback != null) {
                        resultCallback.onCompleteFlagged(null, true);
                    }
                }
                // Returns either way; the result callback is called only when at least one listed
                // permission is dangerous.
                return;
            }

            // find missing permissions
            List<String> permissions = new ArrayList<>();
            // Keeps requiredPermissions order and drops granted ones: {CAMERA, RECORD_AUDIO} with
            // CAMERA granted requests only RECORD_AUDIO.
            for (String p : requiredPermissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(p);
                }
            }

            // some permissions are missing, request them
            if (permissions.size() > 0) {
                // The answer arrives later, so the result callback runs from handleRequestResult,
                // not here.
                requesting = true;
                // 开始请求授权
                context.requestPermissions(permissions.toArray(new String[permissions.size()]),
                        PERMISSION_ALL);
                trackSysDialog(context);

                return;
            }
        }

        // Reached below API 23 or when every required permission is already granted.
        if (resultCallback != null) {
            resultCallback.onComplete(null);
        }
    }

    /**
     * Every argument but statSource must be non-null, else it logs and returns without calling
     * back. Overwrites the shared per-request state, so a second call before the answer replaces
     * the first callback; dialogCallback is cleared so an earlier one is not fired.
     */
    public void request(String statSource, Activity context, String prefix, boolean shouldShowDialog, String[] dangerousPermissions, ResultCallback callback) {
        if (context == null || prefix == null || dangerousPermissions == null || callback == null) {
            Log.i("PermissionMgr", "PermissionMgr===not null so return");
            return;
        }
        eventPrefix = prefix;
        this.statSource = statSource;
        showDialog = shouldShowDialog;
        requiredPermissions = dangerousPermissions;
        resultCallback = callback;
        dialogCallback = null;
        requestMissing(context);
    }

    /**
     * Same as the other overload, but dCallback is required and kept for the dialog's confirm and
     * back-key events.
     */
    public void request(String statSource, Activity context, String prefix, boolean shouldShowDialog, String[] dangerousPermissions, ResultCallback callback, DialogCallback dCallback) {
        if (context == null || prefix == null || dangerousPermissions == null || callback == null || dCallback == null) {
            Log.i("PermissionMgr", "PermissionMgr===not null so return");
            return;
        }
        eventPrefix = prefix;
        this.statSource = statSource;
        showDialog = shouldShowDialog;
        requiredPermissions = dangerousPermissions;
        resultCallback = callback;
        dialogCallback = dCallback;
        requestMissing(context);
    }
    /**
     * Turns permissions into a label string by the suffix of their group name; labels needs an
     * entry for each group index. Two permissions in groups ending in LOCATION give labels[1]
     * once; adding one in a CAMERA group gives labels[1], a full-width comma, labels[4]. Needs
     * init for permissionGroups.
     */
    public final String buildPermissionLabels(String[] labels, final String[] permissions) {
        // 以下权限分组的顺序需与 labels 中的名称一一对应。
        String[] TEXTGROUP = new String[] {
                "STORAGE",
                "LOCATION",
                "MICROPHONE",
                "PHONE",
                "CAMERA",
                "SMS",
                "CONTACTS" };
        StringBuffer textPermissions = new StringBuffer();
        if (permissions != null && permissions.length > 0) {
            for (String p : permissions) {
                // A permission with no cached group, or unknown to init, adds nothing.
                if (permissionGroups.get(p) != null) {
                    for (int i = 0; i < TEXTGROUP.length; i++) {
                        if (permissionGroups.get(p).endsWith(TEXTGROUP[i])) {
                            // A label already in the text is not added again, so several
                            // permissions in one group show it once.
                            if (!textPermissions.toString().contains(labels[i])) {
                                if (textPermissions.length() > 0) {
                                    textPermissions.append("，");
                                }
                                textPermissions.append(labels[i]);
                            }
                            // The first matching suffix wins.
                            break;
                        }
                    }
                }
            }
        }
        if (textPermissions.length() > 0)
            return textPermissions.toString();
        else
            return "";
    }


    /**
     * Ignores other request codes. Each result goes to the static listener, then the outcome goes
     * once to resultCallback.
     */
    public void handleRequestResult(Activity context, int requestCode,
                                    String permissions[], int[] grantResults) {
        if (PERMISSION_ALL != requestCode) return;
        requesting = false; // 处理已完成，取消标识显示。

        boolean allGranted = true;
        List<String> shouldShowList = new ArrayList<>();
        boolean storageFlag = false;
        for (int i = 0; i < grantResults.length; i++) {
            // 1: granted, 2: denied, 4: denied with "never ask again"
            int value;

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                value = 1;
            } else {


                //是否点了"永不提示"
                if (supportsRuntimePermissions() && context.shouldShowRequestPermissionRationale(permissions[i])) {
                    // Denied, but the system would still show a rationale, so the user can be
                    // asked again: value 2.
                    shouldShowList.add(permissions[i]);


                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])
                            || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        storageFlag = true;
                    }
                    value = 2;
                } else {
                    // Denied with no rationale to show: value 4, and allGranted turns false, which
                    // selects the settings-dialog branch below.
                    value = 4;

                    shouldShowList.add(permissions[i]);
                    allGranted = false;

                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])
                            || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        storageFlag = true;
                    }
                }
            }
            if (getListener() != null) {
                getListener().onPermissionChanged(eventPrefix, permissions[i], value);
            }
        }
        // Both kinds of denial land in shouldShowList; allGranted, false only after a value-4
        // denial, picks the branch. Results {granted, denied with rationale} give flags 1 and 2
        // and onCompleteFlagged(result, false).
        if (shouldShowList.size() > 0) {
            // Stored for the settings dialog, including one shown later from requestMissing.
            deniedPermissions = shouldShowList.toArray(new String[shouldShowList.size()]);

            if (allGranted) {
                //拒绝授权
                if (resultCallback != null) {
                    PermissionResult result = new PermissionResult();
                    result.storageFlag = storageFlag;
                    resultCallback.onCompleteFlagged(result, false);
                    trackEvent(context, "_sys_permission_dlg_deny");
                }
            } else {
                //永不提示
                if (supportsRuntimePermissions() && showDialog) {
                    // The dialog lists every denied permission, value-2 ones included.
                    showPermissionDialog(context, deniedPermissions);
                    trackEvent((Context) context, "_d_permission_dlg");
                }
                if (resultCallback != null) {
                    PermissionResult result = new PermissionResult();
                    result.storageFlag = storageFlag;
                    // notAllowAnymore true marks at least one value-4 denial.
                    resultCallback.onCompleteFlagged(result, true);
                    trackEvent(context, "_sys_permission_dlg_deny_forever");
                }
            }
        } else {
            //权限回调，permissions与grantResults均为空
            if (grantResults.length == 0) {
                // Empty results are logged as an error and reported as a non-permanent failure
                // with storageFlag false.
                trackError(context);
                if (resultCallback != null) {
                    PermissionResult result = new PermissionResult();
                    result.storageFlag = false;
                    resultCallback.onCompleteFlagged(result, false);
                }
                return;
            }
            //全部同意授权
            if (resultCallback != null) {
                // Every result was granted.
                resultCallback.onComplete(null);
                trackEvent(context, "_sys_permission_dlg_allow");
            }
        }
    }

    /**
     * 检测是否含有危险权限
     */
    public final boolean hasDangerousPermission(Context context, String[] permissions) {
        // Asks the system per name instead of using permissionInfos, so it works before init;
        // unknown names are skipped and the loop stops at the first dangerous one.
        boolean hasDangerous = false;
        PackageManager pm = context.getPackageManager();
        PermissionInfo info;
        for (String p : permissions) {
            try {
                info = pm.getPermissionInfo(p, 128);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            if ((info.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS) != 0) {
                hasDangerous = true;
                break;
            }
        }
        return hasDangerous;
    }

    /**
     * Returns true when nothing is denied, always so below API 23, and then cb is never called;
     * false after handing off to request, whose callback reports the outcome.
     */
    public boolean requestIfNeeded(String statSource, String prefix, boolean shouldShowDialog, String[] dangerousPermissions, ResultCallback cb, Activity context) {
        if (hasDeniedPermission(context, dangerousPermissions)) {
            request(statSource, context, prefix, shouldShowDialog, dangerousPermissions, cb);
            return false;
        }

        return true;
    }

    /**
     * Same as the overload above, passing dCallback through to request.
     */
    public boolean requestIfNeeded(String statSource, String prefix, boolean shouldShowDialog, String[] dangerousPermissions, ResultCallback cb, DialogCallback dCallback, Activity context) {
        if (hasDeniedPermission(context, dangerousPermissions)) {
            request(statSource, context, prefix, shouldShowDialog, dangerousPermissions, cb, dCallback);
            return false;
        }

        return true;
    }

    /**
     * 权限结果反馈
     */
    @Deprecated
    public static class PermissionResult {
        /**
         * True when READ_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE was among the denied
         * permissions.
         */
        public boolean storageFlag;
    }

    /**
     * With prefix "home" the event is "home_sys_permission_dlg", under category "permission" with
     * statSource and value 0.
     */
    public final void trackSysDialog(Activity context) {
        GaReporter.logEventIfNotNull(context, "permission", new StringBuffer(
                eventPrefix).append("_sys_permission_dlg").toString(),
                statSource, 0);
    }

    /**
     * Chosen at compile time for Activity-typed arguments; the Context overload logs the same way.
     */
    public final void trackEvent(Activity context, String event) {
        GaReporter.logEventIfNotNull(context, "permission",
                new StringBuffer(eventPrefix).append(event).toString(),
                statSource, 0);
    }

    public final void trackEvent(Context context, String event) {
        GaReporter
                .logEventIfNotNull(
                        context,
                        "permission",
                        new StringBuffer(eventPrefix).append(event)
                                .toString(), statSource, 0);
    }

    /**
     * Logs under category "error" with the bare eventPrefix as the event name.
     */
    public final void trackError(Context context) {
        GaReporter
                .logEventIfNotNull(
                        context,
                        "error",
                        new StringBuffer(eventPrefix).toString(), statSource, 0);
    }

    /** The permission is granted. */
    public static boolean checkPermission(Context context, String permission) {
        // True on any device below API 23.
        return !isPermissionDenied(context, permission);
    }
}
