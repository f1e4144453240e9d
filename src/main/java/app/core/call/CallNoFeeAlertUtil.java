/*
 * Decides whether a call to a number should raise the low-remaining-minutes alert, and opens
 * CallNoFeeAlertActivity when it should. The decision uses the user's call plan for the number, a
 * per-number flag for the first alert, and the elapsed value loop.
 */
package app.core.call;

import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.ui.telvivex.CallNoFeeAlertActivity;

public class CallNoFeeAlertUtil {
    public static boolean showNoFeeAlert(String phoneNumber, long loop, Context context) {
        // 号码为空，不弹出提示框
        if (DateTextUtil.isEmpty(phoneNumber)) {
            return false;
        }
        // The plan is looked up by the current user id converted to a string, together with the
        // number.
        Callplan plan = TelviVexTableOperation.queryCallPlan(
                AppState.getInstance().getUserId() + "", phoneNumber);
        // 没有套餐，先不弹出提示框
        if (plan == null) {
            return false;
        }
        // 剩余的分钟数
        int remainMinutes = plan.maxTotalMinutes - plan.usedMinutesIn
                - plan.usedMinutesOut;
        boolean isShowOnce = SettingDatabase.getBooleanSetting(
                "call_no_fee_alert_once" + phoneNumber, context);
        Logger.info("CallAlertUtil", "loop = " + loop + " remainMins = "
                + remainMinutes + " isAlert = " + isShowOnce);
        if (remainMinutes < 10) {
            // 第一次弹出提示框
            if (!isShowOnce) {
                SettingDatabase.saveSetting("call_no_fee_alert_once"
                        + phoneNumber, true, context);
                return true;
            }

            // 非第一次弹出提示框
            if (0 != loop) {
                // Integer division rounds down before adding 1. For example, loop 300 gives 6, and
                // 6 plus 5 remaining minutes is 11, which exceeds 10 and shows the alert. A loop
                // of 0 never repeats the alert.
                int curMinute = (int) (loop / 60 + 1);
                if ((curMinute + remainMinutes) > 10) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void checkCallNotice(String phoneNumber, long loop,
            Context context) {

        boolean res = showNoFeeAlert(phoneNumber,loop,context);
        if (res) {
            Intent noticeInt = new Intent(context, CallNoFeeAlertActivity.class);
            context.startActivity(noticeInt);
        }
    }
}
