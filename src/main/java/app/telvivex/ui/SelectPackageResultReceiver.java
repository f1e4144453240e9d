/*
 * Handles broadcasts for the package selection screen. A locale change finishes the activity. A
 * virtual product list result with command tag 9 fills in the prices of four packages, both in the
 * activity's price fields and in each package row's price text. Other actions that pass the filter
 * do nothing.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.TelviVexUtils;
import app.util.Logger;
import app.util.ToastUtil;
import ws.cysano.im.telvivex.bean.VirtualProductBean;
import ws.cysano.im.ui.telvivex.PrivateSelectPackageActivity;
import ws.cysano.sentry.R;

public class SelectPackageResultReceiver extends BroadcastReceiver {
	public final PrivateSelectPackageActivity activity;

	public SelectPackageResultReceiver(PrivateSelectPackageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every intent other than a locale change without command_tag 9 is ignored.
		if (!Intent.ACTION_LOCALE_CHANGED.equals(action) && intent.getIntExtra("command_tag", 0) != 9)
			return;

		// A locale change finishes the activity without touching the loading dialog.
		if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			this.activity.finish();
		} else if ("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST".equals(action)) {
			int errCode = intent.getIntExtra("errCode", -1);
			// A missing errCode reads as -1 and takes the timeout toast path.
			if (errCode == 0) {
				Logger.info(PrivateSelectPackageActivity.getLogTag(), "get virtual product list errorCode:" + errCode);

				ArrayList<VirtualProductBean> list = intent.getParcelableArrayListExtra("product_list");
				// A null or empty list keeps the current prices but still closes the loading
				// dialog.
				if ((list != null) && (list.size() > 0)) {
					// Each product ID maps to one row: ST_AND_IAP_CALLINGPLAN_11 to rl_year,
					// ST_AND_IAP_NEW_CALLINGPLAN_06 to rl_six, ST_AND_IAP_CALLINGPLAN_06 to
					// rl_old_six and ST_AND_IAP_NEW_CALLINGPLAN_01 to rl_one; other IDs are
					// skipped.
					for (VirtualProductBean virtualProduct : list) {
						if (virtualProduct.productId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
							// Only a positive price replaces the stored price and the row text; a
							// zero price keeps whatever the row already shows.
							if (virtualProduct.price > 0.0F) {
								// The formatted amount is stored first, then read back through the
								// getter to fill the private_pay_money_show string.
								PrivateSelectPackageActivity.setUnlimitedPrice(this.activity, TelviVexUtils.formatMoneyAmount(virtualProduct.price));
								((TextView) this.activity.findViewById(R.id.rl_year).findViewById(R.id.tv_package_price)).setText(this.activity.getString(R.string.private_pay_money_show, new Object[]{PrivateSelectPackageActivity.getUnlimitedPrice(this.activity)}));
							}
						} else if (virtualProduct.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
							if (virtualProduct.price > 0.0F) {
								PrivateSelectPackageActivity.setSixMonthPrice(this.activity, TelviVexUtils.formatMoneyAmount(virtualProduct.price));
								((TextView) this.activity.findViewById(R.id.rl_six).findViewById(R.id.tv_package_price)).setText(this.activity.getString(R.string.private_pay_money_show, new Object[]{PrivateSelectPackageActivity.getSixMonthPrice(this.activity)}));
							}
						} else if (virtualProduct.productId.equals("ST_AND_IAP_CALLINGPLAN_06")) {
							if (virtualProduct.price > 0.0F) {
								PrivateSelectPackageActivity.setMediumPackagePrice(this.activity, TelviVexUtils.formatMoneyAmount(virtualProduct.price));
								((TextView) this.activity.findViewById(R.id.rl_old_six).findViewById(R.id.tv_package_price)).setText(this.activity.getString(R.string.private_pay_money_show, new Object[]{PrivateSelectPackageActivity.getMediumPackagePrice(this.activity)}));
							}
						} else if (virtualProduct.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") &&
								(virtualProduct.price > 0.0F)) {
							PrivateSelectPackageActivity.setSmallPackagePrice(this.activity, TelviVexUtils.formatMoneyAmount(virtualProduct.price));
							((TextView) this.activity.findViewById(R.id.rl_one).findViewById(R.id.tv_package_price)).setText(this.activity.getString(R.string.private_pay_money_show, new Object[]{PrivateSelectPackageActivity.getSmallPackagePrice(this.activity)}));
						}
					}
				}

			} else {
				ToastUtil.showToast(context, R.string.timeout_content);
			}
			// Closes the loading dialog for this action whatever the errCode.
			this.activity.dismissLoadingDialog();
		}
	}
}
