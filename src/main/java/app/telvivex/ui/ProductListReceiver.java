/*
 * Receiver for the multi-country package page that closes the page on a locale change and, for a
 * successful virtual product list reply, fills its four plan cards. For each product it finds the
 * plan index that matches the selected code's country. It then stores price, minutes, texts and
 * expiration in one preference entry and in four maps keyed by product id, and after that writes
 * the matching card's views. It dismisses the loading dialog after any list reply.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.AppState;
import app.telvivex.db.SettingPrefs;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.ToastUtil;
import ws.cysano.im.JucoreAdp.Types.DataStructs.VirtualProduct;
import ws.cysano.im.telvivex.bean.VirtualProductBean;
import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectPackageActivity;
import ws.cysano.sentry.R;

public class ProductListReceiver extends BroadcastReceiver{

	public final PrivateMultiCountrySelectPackageActivity activity;


	public ProductListReceiver(PrivateMultiCountrySelectPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every action except the locale change is ignored unless command_tag is 9. An intent
		// without that extra reads 0.
		if ("android.intent.action.LOCALE_CHANGED".equals(action) || intent.getIntExtra("command_tag", 0) == 9) {
			if ("android.intent.action.LOCALE_CHANGED".equals(action)) {
				activity.finish();
			}else if ("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST".equals(action)) {
				// errCode defaults to -1, so a reply without it takes the timeout toast path like
				// any other non-zero code.
				int errorCode = intent.getIntExtra("errCode", -1);
				if (errorCode == 0) {
					Logger.info(PrivateMultiCountrySelectPackageActivity.getTag(),"get virtual product list errorCode:" + errorCode);
					ArrayList list = intent.getParcelableArrayListExtra("product_list");

					// A null or empty list gets its own toast, separate from the case where
					// products arrived but none reached a card.
					if (list != null && list.size() > 0) {
						Iterator iterator = list.iterator();
						// Counts only products written to one of the four cards; products skipped
						// for any reason do not add to it.
						int productCount = 0;
						while (iterator.hasNext()) {
							VirtualProduct product = (VirtualProductBean) iterator.next();
							// A negative index counts as no match: the product is skipped before
							// anything is stored. Otherwise the index selects the entries in the
							// minutes and texts arrays.
							int indexOfPlan = PrivateMultiCountrySelectPackageActivity.findPlanIndex(activity, PrivateMultiCountrySelectPackageActivity.getCodeBean(activity).countryCode, product.countryCodeScope);
							if (indexOfPlan < 0) {
								continue;
							}
							// The selected plan is overwritten with each matched product's
							// formatted price and read back for the label, preference value and
							// price map, so each of those uses sees this product's price.
							PrivateMultiCountrySelectPackageActivity.setSelectedPlan(activity, TelviVexUtils.formatMoneyAmount(product.price));
							String price = activity.getString(R.string.private_pay_money_show, PrivateMultiCountrySelectPackageActivity.getSelectedPlan(activity));
							String desc = product.subject;
							// Minutes and texts both come from the matched index, so both arrays
							// must be longer than that index.
							String minute = product.minutesArrays[indexOfPlan]+ "";
							String sms = product.textsArrays[indexOfPlan]+ "";

							// The key appends product id and country code to a shared prefix, and
							// the value joins four fields with commas; a selected plan of 9.99
							// with 100 minutes, 50 texts and expiration 30 is stored as
							// 9.99,100,50,30.
							SettingPrefs.putString2(SettingPrefs.multiCountryTelviVexKey+ product.productId + PrivateMultiCountrySelectPackageActivity.getCodeBean(activity).countryCode,
									PrivateMultiCountrySelectPackageActivity.getSelectedPlan(activity) + "," + product.minutesArrays[indexOfPlan]
											+ "," + product.textsArrays[indexOfPlan] + "," + product.expiration, AppState.getInstance().getContext());

							// All four maps are filled for every product with a valid index, even
							// one whose id or price matches no card below.
							PrivateMultiCountrySelectPackageActivity.getPriceMap(activity).put(product.productId, PrivateMultiCountrySelectPackageActivity.getSelectedPlan(activity));

							PrivateMultiCountrySelectPackageActivity.getTelTimeMap(activity).put(product.productId, product.minutesArrays[indexOfPlan] + "");
							PrivateMultiCountrySelectPackageActivity.getSmsCountMap(activity).put(product.productId, product.textsArrays[indexOfPlan] + "");
							PrivateMultiCountrySelectPackageActivity.getValidMap(activity).put(product.productId, product.expiration + "");
							//Set the plan countryCountryScope's price
							if (product.productId.equals("ST_AND_NEWCALLINGPLAN_04") && product.price >= 0) {
                                // A negative price skips the card and falls to the final else, so
                                // the product is not counted, although its preference entry and
                                // map values were already written.
                                PrivateMultiCountrySelectPackageActivity.getOnePackagePrice(activity).setText(price);
                                PrivateMultiCountrySelectPackageActivity.getOnePackageName(activity).setText(activity.getString(R.string.Key_5065_Mini_Plan));
                                PrivateMultiCountrySelectPackageActivity.getOnePackageTextsNumber(activity).setText(sms);
                                PrivateMultiCountrySelectPackageActivity.getOnePackageMinsNumber(activity).setText(minute);
							} else if (product.productId.equals("ST_AND_NEWCALLINGPLAN_03") && product.price >= 0) {
                                PrivateMultiCountrySelectPackageActivity.getOldSixPackagePrice(activity).setText(price);
                                PrivateMultiCountrySelectPackageActivity.getOldSixPackageName(activity).setText(activity.getString(R.string.Key_5066_Medium_Plan));
                                PrivateMultiCountrySelectPackageActivity.getOldSixPackageTextsNumber(activity).setText(sms);
                                PrivateMultiCountrySelectPackageActivity.getOldSixPackageMinsNumber(activity).setText(minute);
							} else if (product.productId.equals("ST_AND_NEWCALLINGPLAN_02") && product.price >= 0) {
                                PrivateMultiCountrySelectPackageActivity.getSixPackagePrice(activity).setText(price);
                                PrivateMultiCountrySelectPackageActivity.getSixPackageName(activity).setText(activity.getString(R.string.Key_5031_call_plan_180day));
                                PrivateMultiCountrySelectPackageActivity.getSixPackageTextsNumber(activity).setText(sms);
                                PrivateMultiCountrySelectPackageActivity.getSixPackageMinsNumber(activity).setText(minute);
							} else if (product.productId.equals("ST_AND_NEWCALLINGPLAN_01") && product.price >= 0) {
                                PrivateMultiCountrySelectPackageActivity.getYearPackagePrice(activity).setText(price);
                                PrivateMultiCountrySelectPackageActivity.getYearPackageName(activity).setText(activity.getString(R.string.Key_5065_Unlimited_Plan));
								// The unlimited plan shows a fixed text resource instead of the
								// texts value from the array.
								PrivateMultiCountrySelectPackageActivity.getYearPackageTextsNumber(activity).setText(R.string.private_unlimited_text);
                                PrivateMultiCountrySelectPackageActivity.getYearPackageMinsNumber(activity).setText(minute);
							} else {
								continue;
							}
							productCount++;
						}
						//show no product
						if (productCount == 0) {
							// Reached when a list arrived but every product was skipped.
							ToastUtil.showToast(context,"NO multi country product...");
						}
					} else {
						ToastUtil.showToast(context,"did not get multi country product list.");
					}
				} else {
					ToastUtil.showToast(context,R.string.timeout_content);
				}
				// Runs after every product-list reply whatever its outcome, but not on a locale
				// change.
				activity.dismissLoadingDialog();
			}
		}
	}
}
