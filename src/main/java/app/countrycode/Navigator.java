/*
 * Turns an integer navigation type into a screen launch from the given context, which every
 * handled type casts to Activity. Most types set a target class on a new Intent and call
 * startActivityForResult with a request code of 200 plus the type; types 300 and 301 use 230 and
 * 231 instead. Some types first change settings or client state, or read the user's phone records
 * to attach extras. Type 24, and type 31 once its invite text is built, return a result to the
 * calling Activity and close it. Unhandled types do nothing.
 */
package app.countrycode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.settings.ClientInfo;
import app.util.DateTextUtil;
import app.util.LoadingDialog;

import org.json.JSONException;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.nativechat.ChatLockIllustrateActivity;
import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.hidemode.HideSetPasswordActivity;
import ws.cysano.im.ui.login_registe.LoginFailedListActivity;
import ws.cysano.im.ui.login_registe.SetupActivity;
import ws.cysano.im.ui.messages.WebViewActivity;
import ws.cysano.im.ui.my_account.MyLoginAccountActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.my_account.SetupAccountActivity;
import ws.cysano.im.ui.notification_set.NotificationsActivity;
import ws.cysano.im.ui.notification_set.NotifyPersonalizeActivity;
import ws.cysano.im.ui.others.AppearanceActivity;
import ws.cysano.im.ui.others.LockScreenSetActivity;
import ws.cysano.im.ui.others.NewPasswordActivity;
import ws.cysano.im.ui.others.PasswordActivity;
import ws.cysano.im.ui.others.SecuritySettingsActivity;
import ws.cysano.im.ui.others.help.IssueTypeActivity;
import ws.cysano.im.ui.others.help.TipsTricksActivity;
import ws.cysano.im.ui.telvivex.PrivateContactPermissionActivity;
import ws.cysano.im.ui.telvivex.PrivateFilterActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.telvivex.PrivateRenewActivity;
import ws.cysano.im.ui.telvivex.PrivateSetNumListActivity;

public class Navigator {

    public Navigator() {
    }

    /**
     * phone_number is read only by types 25, 26, 27 and 29, to pick the user's phone record; the
     * other types ignore it.
     */
    public void navigateTo(Context context, int navigate_type, String phone_number) {
        // A fresh Intent per call, so extras set in one branch never leak into another launch.
        Intent intent = new Intent();
        switch (navigate_type) {
        case 1:
            intent.setClass(context, NotificationsActivity.class);
            ((Activity) context).startActivityForResult(intent, 201);
            return;

        case 2:
            intent.setClass(context, NotifyPersonalizeActivity.class);
            ((Activity) context).startActivityForResult(intent, 202);
            return;

        case 3:
            String email;
            email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, context);
            // No bound email, or an empty one, opens account setup; otherwise the existing account
            // screen opens. Both use request code 203.
            if (DateTextUtil.isEmpty(email))
                intent.setClass(context, SetupAccountActivity.class);
            else
                intent.setClass(context, MyLoginAccountActivity.class);
            ((Activity) context).startActivityForResult(intent, 203);
            return;

        case 4:
            intent.setClass(context, HideSetPasswordActivity.class);
            ((Activity) context).startActivityForResult(intent, 204);
            return;

        case 5:
            intent.setClass(context, AppearanceActivity.class);
            ((Activity) context).startActivityForResult(intent, 205);
            return;

        case 6:
            intent.setClass(context, LockScreenSetActivity.class);
            ((Activity) context).startActivityForResult(intent, 206);
            return;

        case 7:
            intent.setClass(context, PasswordActivity.class);
            ((Activity) context).startActivityForResult(intent, 207);
            return;

        case 8:
            // The in-memory helper flag and the stored preference are both switched on, so the two
            // agree, before the settings screen opens.
            AppState.getInstance(context).getHelper().autoLockInBackground = true;
            SettingPrefs.putString2("securitysettings_auto_lock_in_background",
                    "true", context);
            intent.setClass(context, SecuritySettingsActivity.class);
            ((Activity) context).startActivityForResult(intent, 208);
            return;

        case 9:
            intent.setClass(context, LoginFailedListActivity.class);
            ((Activity) context).startActivityForResult(intent, 209);
            return;

        case 10:
            // Types 8, 10, 12 and 13 all open SecuritySettingsActivity, but each uses its own
            // request code so its result can be told apart.
            intent.setClass(context, SecuritySettingsActivity.class);
            ((Activity) context).startActivityForResult(intent, 210);
            return;

        case 11:
            intent.setClass(context, SetLockActivity.class);
            ((Activity) context).startActivityForResult(intent, 211);
            return;

        case 12:
            String jsonStr = "";
            final ClientInfo clientInfo = new ClientInfo();
            try {
                jsonStr = clientInfo.buildInfoJson();
            } catch (JSONException e) {
                // On failure the exception is only printed, and jsonStr keeps its initial value,
                // which SetPresence below still sends.
                e.printStackTrace();
            }
            // The presence update is sent on every type 12 call, before the screen opens.
            Jucore.getInstance().getClientInstance()
                    .SetPresence(2, jsonStr);
            intent.setClass(context, SecuritySettingsActivity.class);
            ((Activity) context).startActivityForResult(intent, 212);
            return;

        case 13:
            Jucore.getInstance().getClientInstance()
                    .BlockSearchMe(0L, 0, true);
            // The local BlockSearchMe flag is stored as true right after the client call, with no
            // check of that call's outcome.
            SettingPrefs.putBoolean2("BlockSearchMe", true,
                    context);
            intent.setClass(context, SecuritySettingsActivity.class);
            ((Activity) context).startActivityForResult(intent, 213);
            return;

        case 14:
            intent.setClass(context, ChatLockIllustrateActivity.class);
            ((Activity) context).startActivityForResult(intent, 214);
            return;

        case 15:
            intent.setClass(context, AddFriendActivity.class);
            ((Activity) context).startActivityForResult(intent, 215);
            return;

        case 16:
            intent.setClass(context, NewPasswordActivity.class);
            ((Activity) context).startActivityForResult(intent, 216);
            return;

        case 17:
            String userId = String.valueOf(AppState.getInstance().getUserId());
            List<PhoneBean> phones = TelviVexTableOperation.getActivePhoneList(userId);
            // Only the first active phone is used. A null or empty list, or an empty first number,
            // launches nothing and returns quietly.
            if (phones != null && phones.size() > 0) {
                String first_phone_number = phones.get(0).phoneNumber;
                if (!DateTextUtil.isEmpty(first_phone_number)) {
                    intent.setClass(context, PrivatePhoneNumberDetailsActivity.class);
                    intent.putExtra("phone_number", first_phone_number);
                    ((Activity) context).startActivityForResult(intent,
                            217);
                }
            }
            return;

        case 18:
            intent.setClass(context, PrivatePhoneNumberManagerActivity.class);
            ((Activity) context).startActivityForResult(intent, 218);
            return;

        case 19:
            // Type 19 passes "type" as the string "2", whereas type 25 passes it as the int 2.
            intent.putExtra("type", "2");
            intent.setClass(context, WebViewActivity.class);
            ((Activity) context).startActivityForResult(intent, 219);
            return;

        case 20:
            intent.setClass(context, IssueTypeActivity.class);
            intent.putExtra("issue_only_get_issueId", false);
            ((Activity) context).startActivityForResult(intent, 220);
            return;

        case 31:
            // Show a loading dialog, then build the invite text and return it to the caller
            LoadingDialog progressDialog = new LoadingDialog(context);
            // The dialog is shown only if it is not already showing and the Activity is not
            // finishing.
            if (!progressDialog.isShowing()
                    && !((Activity) context).isFinishing())
                progressDialog.show();
            ((Activity) context).runOnUiThread(new InviteResultRunnable(this,
                    context, progressDialog, intent));
            return;

        case 23:
            intent.setClass(context, TipsTricksActivity.class);
            ((Activity) context).startActivityForResult(intent, 223);
            return;

        case 24:
            // Returns RESULT_OK with an intent naming the chat list and no extras, then
            // finishes.
            intent.setClass(context, ChatListViewActivity.class);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
            return;

        case 25:
            intent.setClass(context, PrivateSetNumListActivity.class);
            String user_id = String.valueOf(AppState.getInstance().getUserId());
            // The record is looked up by user id and phone_number, and its stored phoneNumber is
            // what gets passed on, not the argument.
            PhoneBean phoneBean = TelviVexTableOperation
                    .getFirstPhoneBean(user_id, phone_number);
            intent.putExtra("phone_number", phoneBean.phoneNumber);
            intent.putExtra("type", 2);
            ((Activity) context).startActivityForResult(intent, 225);
            return;

        case 26:
            intent.setClass(context, PrivateContactPermissionActivity.class);
            String userIdStr = String
                    .valueOf(AppState.getInstance().getUserId());
            // Same lookup as type 25; only the target screen and request code differ, and no type
            // extra is added.
            PhoneBean firstPhoneBean = TelviVexTableOperation
                    .getFirstPhoneBean(userIdStr, phone_number);
            intent.putExtra("phone_number", firstPhoneBean.phoneNumber);
            ((Activity) context).startActivityForResult(intent, 226);
            return;

        case 27:
            CodeBean codeBean1;
            String userIdStr1;
            PhoneBean firstPhoneBean1;

            intent.setClass(context, PrivateRenewActivity.class);
            userIdStr1 = String.valueOf(AppState.getInstance().getUserId());
            firstPhoneBean1 = TelviVexTableOperation.getFirstPhoneBean(userIdStr1, phone_number);
            intent.putExtra("phone_number", firstPhoneBean1.phoneNumber);

            // The CodeBean copies the record's payType into phoneType and its hidden value into
            // sent, alongside the number and the country and area codes.
            codeBean1 = new CodeBean();
            codeBean1.phoneType = firstPhoneBean1.payType;
            codeBean1.phoneNumber = firstPhoneBean1.phoneNumber;
            codeBean1.countryCode = firstPhoneBean1.countryCode;
            codeBean1.areaCode = firstPhoneBean1.areaCode;
            codeBean1.sent = firstPhoneBean1.hidden;
            intent.putExtra("code_bean", codeBean1);
            ((Activity) context).startActivityForResult(intent, 227);
            return;

        case 28:
            intent.setClass(context, PrivatePhoneNumberManagerActivity.class);
            ((Activity) context).startActivityForResult(intent, 228);
            return;

        case 29:
            intent.setClass(context, PrivateFilterActivity.class);
            String userId2 = String.valueOf(AppState.getInstance().getUserId());
            // Same record lookup as types 25 and 26, here for the filter screen.
            PhoneBean privatePhoneBean2 = TelviVexTableOperation.getFirstPhoneBean(userId2, phone_number);
            intent.putExtra("phone_number", privatePhoneBean2.phoneNumber);
            ((Activity) context).startActivityForResult(intent, 229);
            return;

        case 300:
            intent.setClass(context, ReSetSuperPasswordFirstActivity.class);
            // The global isCallActive flag is set to true before the reset screen launches.
            AppState.getInstance().isCallActive = true;
            ((Activity) context).startActivityForResult(intent, 230);
            return;

        case 301:
            intent.setClass(context, SetupActivity.class);
            // SetupActivity opens with activate false and IncompleteRestore true.
            intent.putExtra("activate", false);
            intent.putExtra("IncompleteRestore", true);
            ((Activity) context).startActivityForResult(intent, 231);
            return;

        // Types not listed here, such as 21, 22 and 30, reach this branch and nothing is launched.
        default:
            break;
        }
    }
}
