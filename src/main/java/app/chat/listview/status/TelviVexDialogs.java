/*
 * Shows a dialog naming one of the user's numbers, with options to open the number manager or to
 * dial from another of the user's numbers. Each entry point first asks PermissionHelper for audio
 * and storage permissions, passing a callback that carries its own arguments, and returns if
 * requestIfNeeded reports false. When showCallDialog finds no bean, it shows the out-of-balance
 * dialog; when showUnusableDialog finds none, it falls back to showCallDialog. Otherwise the
 * user's numbers are filtered to the bean's country code, and their count picks a manager-only
 * dialog or one that also offers dialing from another number.
 */
package app.chat.listview.status;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.ui.country.PhoneNumbers;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.MessageDialog;
import app.perm.PermissionHelper;
import app.util.Logger;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

public class TelviVexDialogs {
    /**
     * Delegates unchanged to showCallDialog; PermissionCallbackCall uses it as the re-entry point.
     */
    public static void showCallUnusableDialog(int userId, String number, String countryCode, Activity activity, String phoneNumber, String targetCountryCode) {
        showCallDialog(userId, number, countryCode, activity, phoneNumber, targetCountryCode);
    }

    public static void showCallDialog(int userId, String number, String countryCode, Activity activity, String phoneNumber, String targetCountryCode) {
        String permission = "microphone";
        String[] permRequests = new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"};
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        PermissionCallbackCall callback = new PermissionCallbackCall(userId, number, countryCode, activity, phoneNumber, targetCountryCode);
        // When requestIfNeeded returns false, the method stops here. The callback holds the same
        // arguments, so its onComplete can restart this flow after the request.
        boolean granted = permissionHelper.requestIfNeeded("ShowPrivateUnusablePhone", permission, true, permRequests, callback, activity);
        if (!granted) {
            return;
        }
        // The bean is looked up with the passed userId, while the candidate list below uses the
        // logged-in user's id from AppState.
        PhoneBean phoneBean = TelviVexTableOperation.getPhoneBean("" + userId, number);
        if (phoneBean == null) {
            Logger.info("BriveToCallDialog", "generateDialogForOutOfUse Get phoneBean empty = " + number);
            showOutOfBalanceDialog(activity);
            return;
        }
        // Name and formatted number are concatenated with no separator before filling the resource
        // string.
        String message = activity.getString(R.string.private_number_unuse, phoneBean.displayName + phoneBean.getFormattedNumber());
        ArrayList<PhoneBean> phoneBeans = TelviVexTableOperation.getPhoneBeans(String.valueOf(AppState.getInstance().getUserId()), "query_min");
        // Only the user's numbers that share the bean's country code are offered as alternatives.
        ArrayList<PhoneBean> filteredBeans = PhoneNumbers.filterByCountryCode(phoneBean.countryCode, phoneBeans);
        int size = filteredBeans.size();
        // With no alternatives, a two-button dialog offers only the number manager. Otherwise the
        // second button calls through the single alternative or opens a picker among several.
        if (size == 0) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(R.string.info);
            dialog.showMessage(message);
            dialog.setPositiveButton(R.string.private_number_check, new OpenManagerActivityListenerC(activity));
            dialog.setNegativeButton(R.string.activation_dialog_cancel, null);
            dialog.show();
        } else {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitle(R.string.info);
            dialog.showMessage(message);
            dialog.setOneButton(R.string.private_number_check, new OpenManagerActivityListenerD(activity));
            dialog.setTwoButton(R.string.private_number_other_dial, new CallOrSelectListenerB(filteredBeans, activity, phoneNumber, targetCountryCode));
            dialog.setThreeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * Follows the same flow as showCallDialog, but keys it by the first bean found for number
     * under the current user; its permission request uses its own tag and callback.
     */
    public static void showUnusableDialog(String number, String phoneNumber, String targetCountryCode, Activity activity) {
        String permission = "microphone";
        String[] permRequests = new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"};
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        PermissionCallbackUnusable callback = new PermissionCallbackUnusable(number, phoneNumber, targetCountryCode, activity);
        boolean granted = permissionHelper.requestIfNeeded("ShowPrivateUnusableDlg", permission, true, permRequests, callback, activity);
        if (!granted) {
            return;
        }
        PhoneBean phoneBean = TelviVexTableOperation.getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()), number);
        if (phoneBean == null) {
            // Without a bean it falls back to showCallDialog with an empty country code, which
            // repeats the permission check and looks the bean up again with getPhoneBean.
            showCallDialog(AppState.getInstance().getUserId(), number, "", activity, phoneNumber, targetCountryCode);
            return;
        }
        String message = activity.getString(R.string.private_number_unuse, phoneBean.displayName + phoneBean.getFormattedNumber());
        ArrayList<PhoneBean> phoneBeans = TelviVexTableOperation.getPhoneBeans(String.valueOf(AppState.getInstance().getUserId()), "query_min");
        ArrayList<PhoneBean> filteredBeans = PhoneNumbers.filterByCountryCode(phoneBean.countryCode, phoneBeans);
        int size = filteredBeans.size();
        if (size == 0) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(R.string.info);
            dialog.showMessage(message);
            dialog.setPositiveButton(R.string.private_number_check, new OpenManagerActivityListenerA(activity));
            dialog.setNegativeButton(R.string.activation_dialog_cancel, null);
            dialog.show();
        } else {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitle(R.string.info);
            dialog.showMessage(message);
            dialog.setOneButton(R.string.private_number_check, new OpenManagerActivityListenerB(activity));
            dialog.setTwoButton(R.string.private_number_other_dial, new CallOrSelectListenerA(filteredBeans, activity, phoneNumber, targetCountryCode));
            dialog.setThreeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * Same dialog as BriveToDialogs.showOutOfBalanceDialog, but its positive button uses
     * OpenManagerContextListenerE to open the manager.
     */
    public static void showOutOfBalanceDialog(Context context) {
        String message = context.getResources().getString(R.string.pn_chat_out_of_balance);
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.info);
        dialog.showMessage(message);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(context.getResources().getString(R.string.private_number_check), new OpenManagerContextListenerE(context));
        dialog.show();
    }
}
