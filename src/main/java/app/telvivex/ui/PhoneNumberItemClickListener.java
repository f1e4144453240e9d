/*
 * Click handler for the private number manager list. It checks the shared AppState busy flag first
 * and shows a network error dialog when the flag is false. Otherwise it routes by view id. The
 * refill button opens the renew page. A row background opens a screen chosen by the PhoneBean's
 * sortOrder; the bean is read from the view's tag, keyed by the view's own id.
 */
package app.telvivex.ui;

import android.content.Intent;
import android.view.View;

import app.analytics.GaReporter;
import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.dialog2.CustomDialog;
import app.util.Logger;
import app.util.TelviVexUtils;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.PrivateInterimActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.sentry.R;

public class PhoneNumberItemClickListener implements View.OnClickListener {
  public final PrivatePhoneNumberManagerActivity activity;

  public PhoneNumberItemClickListener(PrivatePhoneNumberManagerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    AppState state = AppState.getInstance();
    // Routing happens only while isBusy is true; when it is false, each click shows the network
    // error dialog instead.
    if (!(state.isBusy)) {
      CustomDialog alert = new CustomDialog(activity);
      alert.setTitle(R.string.net_error_title);
      alert.showMessageResource(R.string.net_error2);
      alert.showSingleButton(R.string.ok, null);
      alert.show();
    } else {
      switch (v.getId()) {
        case R.id.tv_refill:/**>Refill*/
          GaReporter.logEventIfNotNull(activity, "private_number_refill", "manager page click refill", null, 0L);
          // The bean is stored as a tag under the view's own id, so the adapter must set it with
          // that same key or this lookup yields null.
          PhoneBean phoneBean = (PhoneBean) v.getTag(v.getId());
          PrivatePhoneNumberManagerActivity.openRenewPageFor(activity, phoneBean);
          break;
        case R.id.ll_bg:
          phoneBean = (PhoneBean) v.getTag(v.getId());

          // sortOrder 0 opens details, 2 opens the select page, 1 and 5 show a pending dialog, and
          // 4 opens the interim screen. 8 starts number selection and 7 opens the interim screen
          // with a call plan. Any other value does nothing.
          switch (phoneBean.sortOrder) {
            case 0: {
              // A non-positive expireTime ends this case without opening anything; for example,
              // expireTime 0 gives no details screen.
              if (phoneBean.expireTime <= 0)/**>overdue*/ {
                break;
              }
              Intent intent = new Intent(activity, PrivatePhoneNumberDetailsActivity.class);
              intent.putExtra("phone_number", phoneBean.phoneNumber);
              activity.startActivityForResult(intent, 0);
              break;
            }
            case 2: {
              PrivatePhoneNumberManagerActivity.openSelectPageFor(activity, phoneBean);
              break;
            }
            case 1:
            case 5: {
              TelviVexUtils.showPendingDialog(activity, phoneBean.sortIndex);
              break;
            }
            case 4:
              TelviVexUtils.startInterimActivity(activity, phoneBean.phoneNumber);
              break;
            case 8:
              // The manager's count of valid numbers is fetched so that number selection can take
              // it into account.
              int validCount = PrivatePhoneNumberManagerActivity.getValidCount(activity);
              PrivatePhoneNumberManagerActivity.handleNumberSelectFor(activity, phoneBean, validCount);
              break;
            case 7:
              // The call plan is looked up locally by the current user id and the row's number; if
              // none is found, the click only logs and returns.
              Callplan callplan = TelviVexTableOperation.queryCallPlan(String.valueOf(AppState.getInstance().getCoveMeId()), phoneBean.phoneNumber);
              if (callplan == null) {
                Logger.info("PrivatePhoneNumberManagerActivity", AppState.getInstance().getCoveMeId() + ", without callplan, phoneBean.phoneNumber: " + phoneBean.phoneNumber +
                  ", KexinData.getInstance().getCouponId():" + AppState.getInstance().getCurrentToken());
                return;
              }
              Intent intent = new Intent(activity, PrivateInterimActivity.class);
              // The interim screen gets the current token as the coupon, and the number and plan
              // id from the stored call plan rather than the bean; only the country code comes
              // from the bean.
              intent.putExtra("coupon", AppState.getInstance().getCurrentToken());
              intent.putExtra("phone_number", callplan.phoneNum);
              intent.putExtra("callPlanId", callplan.planId);
              intent.putExtra("country_code", phoneBean.countryCode);
              activity.startActivity(intent);
              break;
            default:
              break;
          }
          break;
        default:
          break;
      }
    }
  }
}
