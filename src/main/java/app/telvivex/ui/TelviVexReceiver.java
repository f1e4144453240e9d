/*
 * Receiver for the multi-country number selection screen that handles five private-number actions:
 * fetching candidate numbers, checking one, ordering it, setting its parameters and locking it.
 * Each branch reads the result, errCode or command_tag extras, shows a toast on failure and drives
 * the activity through its static helpers. A fetched list is filtered on a new thread; an empty or
 * failed fetch hands the adapter an empty map and attaches the empty view. The loading dialog is
 * dismissed at the end of every path except a successful command_tag 6 order, which returns early.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;

import app.alipay.codec.ProductCatalog;
import app.core.AppState;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.util.DateTextUtil;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectNumberActivity;
import ws.cysano.sentry.R;

public class TelviVexReceiver extends BroadcastReceiver{

	public final PrivateMultiCountrySelectNumberActivity activity;

	public TelviVexReceiver(PrivateMultiCountrySelectNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("ws.cysano.im.model.constant.GET_ORDER_PRIVATE_NUMBER".equals(action)) {
			// The request-sent flag and the adapter's filtering state are reset before the result
			// is read, so they are cleared whether the fetch succeeded or failed.
			activity.dismissLoadingDialog();
			PrivateMultiCountrySelectNumberActivity.setRequestSent(activity, false);
			PrivateMultiCountrySelectNumberActivity.getAdapter(activity).setFiltering(false);

			Logger.info("PrivateMultiCountrySelectNumberActivity","ACTION_GET_ORDER_PRIVATE_NUMBER result:"+ intent.getBooleanExtra("result", false));
			if (intent.getBooleanExtra("result", false)) {
				// The candidate codes come from the shared app state, not from the intent.
				List list = AppState.getInstance().codes;
				Logger.info("PrivateMultiCountrySelectNumberActivity","ACTION_GET_ORDER_PRIVATE_NUMBER codes:"+ list);
				if (list != null && !list.isEmpty()) {
					// Filtering runs on its own thread, which is handed this receiver, the intent
					// and the list.
					new Thread(new SelectNumberFilterTask(this, intent, list)).start();
				} else {
					// The empty view is added only while it has no parent; adding a view that
					// already has a parent would throw, so repeated empty results stay harmless.
					if (PrivateMultiCountrySelectNumberActivity.getEmptyView(activity).getParent() == null)
						((ViewGroup) PrivateMultiCountrySelectNumberActivity.getListView(activity).getParent()).addView(PrivateMultiCountrySelectNumberActivity.getEmptyView(activity));
					PrivateMultiCountrySelectNumberActivity.getListView(activity).setEmptyView(PrivateMultiCountrySelectNumberActivity.getEmptyView(activity));

					// The adapter receives an empty map, so it is given no codes.
					LinkedHashMap<CodeBean, Boolean> linkedhashmap = new LinkedHashMap<CodeBean, Boolean>();
					PrivateMultiCountrySelectNumberActivity.getAdapter(activity).setFilteredCodes(linkedhashmap);
				}
			} else {
				if (PrivateMultiCountrySelectNumberActivity.getEmptyView(activity).getParent() == null)
					((ViewGroup)PrivateMultiCountrySelectNumberActivity.getListView(activity).getParent()).addView(PrivateMultiCountrySelectNumberActivity.getEmptyView(activity));
				PrivateMultiCountrySelectNumberActivity.getListView(activity).setEmptyView(PrivateMultiCountrySelectNumberActivity.getEmptyView(activity));

				LinkedHashMap<CodeBean, Boolean> linkedhashmap = new LinkedHashMap<CodeBean, Boolean>();
				PrivateMultiCountrySelectNumberActivity.getAdapter(activity).setFilteredCodes(linkedhashmap);

				// -1 is also the default when errCode is absent, so a missing code shows the
				// timeout toast; 0 shows no toast.
				int errorCode = intent.getIntExtra("errCode", -1);
				if (errorCode == -2 || errorCode == -1) {
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
				} else if (errorCode != 0) {
					Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
				}
			}
		}else if ("ws.cysano.im.model.constant.CHECK_PRIVATE_NUMBER".equals(action)) {
			activity.dismissLoadingDialog();
			// A successful check opens the confirm screen; the loading dialog was already
			// dismissed above.
			if (intent.getBooleanExtra("result", false))
				PrivateMultiCountrySelectNumberActivity.openConfirmActivityFrom(activity);
			else {
				int errorCode = intent.getIntExtra("errCode", -1);
				if (errorCode == -2 || errorCode == -1) {
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
				} else if(errorCode != 0) {
					Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("ws.cysano.im.model.constant.ORDER_PRIVATE_NUMBER".equals(action)) {
			// Tags 6 and 2 are handled as separate order replies; any other tag shows nothing and
			// only reaches the final dismiss.
			if (intent.getIntExtra("command_tag", 0) == 6) {
				int errorCode = intent.getIntExtra("errCode", -1);
				if (errorCode == -2 || errorCode == -1) {
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
				} else if (errorCode == 0) {
					// On success the current token is cleared and a broadcast limited to this
					// app's package closes reselect screens, before the number is saved and the
					// number list, balance and plan are refreshed.
					AppState.getInstance().setCurrentToken(null);
					Intent closeIntent = new Intent("ws.cysano.im.model.constant.CLOSE_RESELECT_PHONE_NUMBER");
					closeIntent.setPackage(activity.getPackageName());
					activity.sendBroadcast(closeIntent);

					PrivateMultiCountrySelectNumberActivity.saveNumberFrom(activity);
					PrivateMultiCountrySelectNumberActivity.queryPhoneNumberListFrom(activity);
					PrivateMultiCountrySelectNumberActivity.queryBalanceFrom(activity);
					PrivateMultiCountrySelectNumberActivity.updateTelviVexFrom(activity);
					// This return skips the dismissLoadingDialog call at the end of onReceive.
					return;
				} else if (errorCode == 631) {
					Toast.makeText(context, R.string.private_toast_no_freechance, Toast.LENGTH_LONG).show();
				} else if (errorCode == 638) {
					Toast.makeText(context,R.string.private_toast_no_coupon, Toast.LENGTH_LONG).show();
				} else if (errorCode == 641) {
					Toast.makeText(context,R.string.private_toast_change_failed, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context,R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
				}
			} else if (intent.getIntExtra("command_tag", 0) == 2) {
				int errCode = intent.getIntExtra("errCode",-1);
				// Only -2 is a timeout here; a missing errCode reads -1 and falls to the
				// server-failure toast in the last else.
				if (errCode == -2) {
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
					activity.dismissLoadingDialog();
				} else if (errCode == 0) {
					int result = intent.getIntExtra("result", -1);
					if (result == 0) {
						String coupon = intent.getStringExtra("coupon");
						// A non-empty coupon string is handled as a failure; the rebind goes ahead
						// only when coupon is empty.
						if(!DateTextUtil.isEmpty(coupon)) {
							Toast.makeText(context,R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
							activity.dismissLoadingDialog();
						} else {
							int callPlanId = intent.getIntExtra("callPlanId", 0);
							Logger.info("PrivateMultiCountrySelectNumberActivity", "has confirm rebind phonenumber:"+ PrivateMultiCountrySelectNumberActivity.getCodeBean(activity).phoneNumber +", callplanid:"+callPlanId);
							Callplan giftCallPlan = TelviVexTableOperation.getCallplan(callPlanId);
							// The gift message is updated only for a stored plan with giftFlag 1,
							// a non-empty product id and a positive sender; giftFlag 1 with sender
							// 42 qualifies, while sender 0 does not.
							if(giftCallPlan!=null && giftCallPlan.giftFlag==1 && !DateTextUtil.isEmpty(giftCallPlan.productId)
									&& giftCallPlan.giftSender>0) {
								Logger.info("PrivateMultiCountrySelectNumberActivity","giftCallPlan , update msg with no msgId , productId:"+giftCallPlan.productId+", giftSender:"+giftCallPlan.giftSender);
								// The product id is turned into a plan index through
								// ProductCatalog before the sender's gift message is updated.
								ChatGroupMessageTable.updateGiftMessage(null, 1, "messageHigh", giftCallPlan.giftSender, new ProductCatalog().getPlanIndex(giftCallPlan.productId));
							}
							// The old plan row is deleted whether or not it was a gift, using
							// callPlanId, which is 0 when the extra is absent.
							TelviVexTableOperation.deletePlan(String.valueOf(AppState.getInstance().getUserId()),Long.valueOf(callPlanId));
							AppState.getInstance().setCurrentToken(null);
							Intent closeIntent = new Intent("ws.cysano.im.model.constant.CLOSE_RESELECT_PHONE_NUMBER");
							closeIntent.setPackage(activity.getPackageName());
							activity.sendBroadcast(closeIntent);

							PrivateMultiCountrySelectNumberActivity.saveNumberFrom(activity);
							PrivateMultiCountrySelectNumberActivity.queryPhoneNumberListFrom(activity);
							PrivateMultiCountrySelectNumberActivity.queryBalanceFrom(activity);

							PrivateMultiCountrySelectNumberActivity.updateTelviVexFrom(activity);
						}
					} else {
						Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
						activity.dismissLoadingDialog();
					}
				}else {
					Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
					activity.dismissLoadingDialog();
				}
			}
		} else if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
			// Only tags 6 and 2 forward the param_staus value, which defaults to false, to the
			// activity.
			if (intent.getIntExtra("command_tag", 0) == 6 || intent.getIntExtra("command_tag", 0) == 2) {
				boolean paramStatus = intent.getBooleanExtra("param_staus", false);
				PrivateMultiCountrySelectNumberActivity.callGoToInterim(activity, paramStatus);
			}
		} else if ("ws.cysano.im.model.constant.LOCK_PRIVATE_NUMBER".equals(action)) {
			if (intent.getBooleanExtra("lock_phone_number", false)) {
				// Before the package screen opens, the code bean takes the display name as its
				// note and the primary flag as its verified value.
				PrivateMultiCountrySelectNumberActivity.getCodeBean(activity).note = PrivateMultiCountrySelectNumberActivity.getDisplayName(activity);
				PrivateMultiCountrySelectNumberActivity.getCodeBean(activity).verified = PrivateMultiCountrySelectNumberActivity.isPrimaryFlag(activity);
				PrivateMultiCountrySelectNumberActivity.openPackageActivityFrom(activity);
			} else {
				int errCode = intent.getIntExtra("errCode", -1);
				if (errCode == -2 || errCode == -1) {
					Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG).show();
				} else if (errCode != 0) {
					// 660 gets the unavailable toast; other non-zero codes get the server-failure
					// toast, and 0 gets none.
					if (errCode == 660) {
						Toast.makeText(context, R.string.private_toast_phone_number_unavailable, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, R.string.private_toast_server_failure, Toast.LENGTH_LONG).show();
					}
				}
			}
			// Runs after both a successful and a failed lock, before the dismiss below.
			activity.dismissLoadingDialog();
		}

		// Runs for every action, including unrecognised ones, except after the early return on a
		// successful command_tag 6 order.
		activity.dismissLoadingDialog();
	}

}
