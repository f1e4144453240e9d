/*
 * Shows four calling-plan rows (small, medium, six-month and unlimited). Each row is filled from a
 * comma-separated string resource, and its subscribe area is wired to a click listener. onCreate
 * sets the layout and reads the intent extras, which also binds all rows. It then registers a
 * receiver for the product-list and locale-change broadcasts and starts the product request;
 * onDestroy unregisters that receiver. Each bind method overwrites one price field, and static
 * accessors taking the activity expose those fields. showPackageDetails logs analytics, picks the
 * price for the plan id and opens the details screen for a result; onActivityResult closes this
 * screen when that result is OK.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.ActivityTracker;
import app.analytics.GaReporter;
import app.core.AppState;
import app.core.AlertHelper;
import app.telvivex.ui.OldSixPackageClickListener;
import app.telvivex.ui.SelectPackageResultReceiver;
import app.telvivex.ui.SixPackageUpgradeClickListener;
import app.telvivex.ui.SmallPackageClickListener;
import app.telvivex.ui.YearPackageClickListener;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.sentry.R;

public class PrivateSelectPackageActivity extends BasePrivateActivity implements
		View.OnClickListener {
	public static String TAG = "PrivateSelectPackageActivity";
	public boolean isRenew; // 是否是续费界面
	public String renewPlanId; //续费时的原套餐ID
	public boolean refillOneYear; //选择套餐界面续费到1年测试开关
	/**
	 * Each price starts as an empty string until its bind method stores item 0 of the matching
	 * resource; showPackageDetails later sends whichever price matches the chosen plan id.
	 */
	public String smallPackagePrice = "";
	public String mediumPackagePrice = "";
	public String sixMonthPrice = "";
	public String unlimitedPrice = "";
	/**
	 * Read from the "code_bean" extra. Its sent flag hides the small plan's subscribe area and
	 * selects which analytics label is logged. readIntentExtras dereferences it without a null
	 * check, so the launching intent must carry it; onStart does check for null.
	 */
	public CodeBean codeBean;
	/**
	 * Built with this activity at field initialisation. It is registered once in onCreate and
	 * unregistered once in onDestroy, so each instance pairs one register with one unregister.
	 */
	public BroadcastReceiver productListReceiver = new SelectPackageResultReceiver(this);

	// 套餐价格的静态访问方法
	public static String getUnlimitedPrice(PrivateSelectPackageActivity activity) {
		return activity.unlimitedPrice;
	}

	public static String getSixMonthPrice(PrivateSelectPackageActivity activity) {
		return activity.sixMonthPrice;
	}

	public static String getMediumPackagePrice(PrivateSelectPackageActivity activity) {
		return activity.mediumPackagePrice;
	}

	public static String getSmallPackagePrice(PrivateSelectPackageActivity activity) {
		return activity.smallPackagePrice;
	}

	/**
	 * Each setter stores the given price on the activity and returns that same string, so a caller
	 * can assign and use the value in one expression.
	 */
	public static String setUnlimitedPrice(PrivateSelectPackageActivity activity, String price) {
		activity.unlimitedPrice = price;
		return price;
	}

	public static String setSixMonthPrice(PrivateSelectPackageActivity activity, String price) {
		activity.sixMonthPrice = price;
		return price;
	}

	public static String setMediumPackagePrice(PrivateSelectPackageActivity activity, String price) {
		activity.mediumPackagePrice = price;
		return price;
	}

	public static String setSmallPackagePrice(PrivateSelectPackageActivity activity, String price) {
		activity.smallPackagePrice = price;
		return price;
	}

	/**
	 * Forwards to showPackageDetails, so the double-click guard, analytics logging and price
	 * selection there all apply to callers of this static entry.
	 */
	public static void startPackageDetails(PrivateSelectPackageActivity activity, int type, String description,
			String packageId) {
		activity.showPackageDetails(type, description, packageId);
	}

	public static String getLogTag() {
		return TAG;
	}


	/**
	 * isRenew, renewPlanId and refillOneYear must be assigned before bindAllPackages runs, because
	 * the bind methods read them to decide which rows to hide. The recommend flag defaults to
	 * false and is only passed on.
	 */
	private void readIntentExtras() {
		codeBean = getIntent().getParcelableExtra("code_bean");
		boolean needRecommended = getIntent()
                .getBooleanExtra("select_package_need_recommend", false);

		isRenew = getIntent().getBooleanExtra("is_renew", false);
        renewPlanId = getIntent().getStringExtra("extra_private_number_renew_ex_planid");
		refillOneYear = getIntent().getBooleanExtra("extra_private_number_refill_one_year_package_refill_3_days", false);
		// Throws if the "code_bean" extra is absent, since codeBean.sent is read directly.
		bindAllPackages(codeBean.sent, needRecommended);
	}

	private void registerProductListReceiver() {
		// One receiver instance serves both the product-list action and the system locale-change
		// action.
		IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST");
        // 注册接收系统语言变化广播
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(productListReceiver, intentFilter);
	}

	/**
	 * Shows the loading dialog first. The product-list request is sent only when AppState's isBusy
	 * flag is set, with region "CN" when FileUtils.isChinaRegion returns true and "US" otherwise.
	 * onCreate registers the receiver for the product-list action before calling this.
	 */
	public final void requestVirtualProducts() {
		showLoadingDialog();
		if (AppState.getInstance().isBusy) {
			String locale;
			if (FileUtils.isChinaRegion(this)) {
				locale = "CN";
			} else {
				locale = "US";
			}
			Jucore.getInstance()
					.getBriveToInst()
					.GetVirtualProductList(0L, 9, 2, 2, locale,
							"com.example.app", "");
		}
		showNetworkError();
	}

	/**
	 * Logs only on ACTION_DOWN, so one back press logs once rather than on both down and up. The
	 * event is still passed to the superclass, so normal back handling is unchanged.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            GaReporter.logEventIfNotNull(this, "Private Number", "private_number_select_package_back", null, 0L);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Fills the unlimited row from a resource with at least two comma items, or indexing throws.
	 * Item 0 becomes the price (stored in unlimitedPrice) and item 1 the minutes text, while the
	 * texts count shows a fixed unlimited label. For a resource "a,b", "a" is formatted through
	 * private_pay_money_show and "b" is shown as minutes. This method never hides the row, and it
	 * makes the ultimate icon visible.
	 */
	public final void bindYearPackage(boolean sent, boolean needRecommended) {
		LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.rl_year);

		String []yearStr = getResources().getString(
				R.string.private_year_desc_package_tag).split(",");

		TextView packageName = (TextView) findViewById(R.id.rl_year)
				.findViewById(R.id.tv_package_name);
		TextView mTextNumberTextView = (TextView) findViewById(R.id.rl_year)
				.findViewById(R.id.tv_package_texts_number);
		TextView mMinNumberTextView = (TextView) findViewById(R.id.rl_year)
				.findViewById(R.id.tv_package_mins_number);
		TextView mProce = (TextView) findViewById(R.id.rl_year).findViewById(
				R.id.tv_package_price);
		TextView recommend = (TextView) this.findViewById(R.id.rl_year)
				.findViewById(R.id.tv_package_recommend);

		packageName.setText(getString(R.string.Key_5065_Unlimited_Plan));
		mTextNumberTextView.setText(R.string.private_unlimited_text);
		mMinNumberTextView.setText(yearStr[1]);
		unlimitedPrice = yearStr[0];
		mProce.setText(getString(R.string.private_pay_money_show,unlimitedPrice));

		((TextView) relativeLayout.findViewById(R.id.tv_package_texts))
				.setText(getString(R.string.Key_5043_call_plan_remainder_texts_new));
		((TextView) relativeLayout.findViewById(R.id.tv_package_mins))
				.setText(getString(R.string.Key_5044_call_plan_remainder_minutes_new));
		((ImageView) relativeLayout.findViewById(R.id.iv_packege_ultimate))
				.setVisibility(View.VISIBLE);
		packageName.getPaint().setFakeBoldText(true);
		mProce.getPaint().setFakeBoldText(true);
		RelativeLayout subscribe = (RelativeLayout) this
				.findViewById(R.id.rl_year).findViewById(
						R.id.package_relative);

		subscribe.setOnClickListener(new YearPackageClickListener(this));
	}

	/**
	 * Fills the small row from a resource with at least three comma items: item 0 is the price
	 * (kept in smallPackagePrice), item 1 the minutes and item 2 the texts. When sent is true the
	 * subscribe area is set to GONE and gets no click listener.
	 */
	public final void bindOnePackage(boolean sent, boolean needRecommended) {
		LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.rl_one);

		TextView packageName = (TextView) findViewById(R.id.rl_one)
				.findViewById(R.id.tv_package_name);
		String []onePackageStr = getResources().getString(R.string.private_one_desc_package_upgrade_tag).split(",");
		packageName.setText(getString(R.string.small_package));
		TextView mTextNumberTextView = (TextView) findViewById(R.id.rl_one)
				.findViewById(R.id.tv_package_texts_number);
		TextView mMinNumberTextView = (TextView) findViewById(R.id.rl_one)
				.findViewById(R.id.tv_package_mins_number);
		TextView mProce = (TextView) findViewById(R.id.rl_one).findViewById(
				R.id.tv_package_price);
		ImageView iamgetext = (ImageView) this.findViewById(R.id.rl_one)
				.findViewById(R.id.img_package_text);
		ImageView imgmin = (ImageView) this.findViewById(R.id.rl_one)
				.findViewById(R.id.img_package_min);
		TextView arrow = (TextView) this.findViewById(R.id.rl_one)
				.findViewById(R.id.tv_right_arrow);
		mTextNumberTextView.setText(onePackageStr[2]);

		mMinNumberTextView.setText(onePackageStr[1]);
		smallPackagePrice = onePackageStr[0];
		mProce.setText(getString(R.string.private_pay_money_show,smallPackagePrice));

		((TextView) relativeLayout.findViewById(R.id.tv_package_texts))
				.setText(getString(R.string.Key_5043_call_plan_remainder_texts_new));
		((TextView) relativeLayout.findViewById(R.id.tv_package_mins))
				.setText(getString(R.string.Key_5044_call_plan_remainder_minutes_new));
		packageName.getPaint().setFakeBoldText(true);
		mProce.getPaint().setFakeBoldText(true);

		RelativeLayout subscribe = (RelativeLayout) this
				.findViewById(R.id.rl_one).findViewById(
						R.id.package_relative);
        if(sent)
            subscribe.setVisibility(View.GONE);
        else
            subscribe.setOnClickListener(new SmallPackageClickListener(this));

        // Applies only to a renewal whose original plan id passes the DateTextUtil.isEmpty check.
        // The whole row is hidden when that id is one of the listed plans. The refillOneYear check
        // runs afterwards and overrides the hide: renewing from ST_AND_IAP_CALLINGPLAN_11 with
        // refillOneYear true ends with the row visible.
        if(isRenew && !DateTextUtil.isEmpty(renewPlanId)){
            if (renewPlanId.equals("ST_AND_IAP_CALLINGPLAN_11")
                ||renewPlanId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                    ||renewPlanId.equals("ST_AND_IAP_CALLINGPLAN_06")
                    ||renewPlanId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
                relativeLayout.setVisibility(View.GONE);
            }
			//选择套餐界面续费到1年测试代码
			if (refillOneYear) {
				if (renewPlanId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
					relativeLayout.setVisibility(View.VISIBLE);
				}
			}
        }
	}

	/**
	 * Binds small, medium, six-month, then unlimited. Each call sets its own price field, so all
	 * four prices are filled only after this returns.
	 */
	public final void bindAllPackages(boolean sent, boolean needRecommended) {
		bindOnePackage(sent, needRecommended);
		bindOldSixPackage(sent, needRecommended);
		bindSixPackage(sent, needRecommended);
		bindYearPackage(sent, needRecommended);
	}


	/**
	 * Fills the six-month row: item 0 is the price (kept in sixMonthPrice), item 1 the minutes and
	 * item 2 the texts. Unlike the small row, the subscribe listener is attached whatever sent is.
	 */
	public final void bindSixPackage(boolean sent, boolean needRecommended) {
		LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.rl_six);
		TextView packageName = (TextView) findViewById(R.id.rl_six)
				.findViewById(R.id.tv_package_name);
		String []sixMonthStr = getResources().getString(R.string.private_six_desc_package_upgrade_tag).split(",");
		packageName.setText(getString(R.string.Key_5031_call_plan_180day));

		TextView mTextNumberTextView = (TextView) findViewById(R.id.rl_six)
				.findViewById(R.id.tv_package_texts_number);
		TextView mMinNumberTextView = (TextView) findViewById(R.id.rl_six)
				.findViewById(R.id.tv_package_mins_number);
		TextView mProce = (TextView) findViewById(R.id.rl_six).findViewById(
				R.id.tv_package_price);
		mTextNumberTextView.setText(sixMonthStr[2]);
		mMinNumberTextView.setText(sixMonthStr[1]);
		sixMonthPrice = sixMonthStr[0];
		mProce.setText(getString(R.string.private_pay_money_show,sixMonthPrice));
		((TextView) relativeLayout.findViewById(R.id.tv_package_texts))
				.setText(getString(R.string.Key_5043_call_plan_remainder_texts_new));
		((TextView) relativeLayout.findViewById(R.id.tv_package_mins))
				.setText(getString(R.string.Key_5044_call_plan_remainder_minutes_new));
		packageName.getPaint().setFakeBoldText(true);
		mProce.getPaint().setFakeBoldText(true);

		RelativeLayout subscribe = (RelativeLayout) this
				.findViewById(R.id.rl_six).findViewById(
						R.id.package_relative);

		subscribe.setOnClickListener(new SixPackageUpgradeClickListener(this));

		// For a renewal, the row is hidden only when the original plan is
		// ST_AND_IAP_CALLINGPLAN_11. With refillOneYear on, that same id shows it again, so the
		// switch leaves this row visible in every case.
		if (isRenew && !DateTextUtil.isEmpty(renewPlanId)) {
			if (renewPlanId.equals("ST_AND_IAP_CALLINGPLAN_11")){
				relativeLayout.setVisibility(View.GONE);
			}

			//选择套餐界面续费到1年测试代码
			if (refillOneYear) {
				if (renewPlanId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
					relativeLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Fills the medium row from its own resource: item 0 is the price (kept in
	 * mediumPackagePrice), item 1 the minutes and item 2 the texts. The subscribe listener is
	 * attached whatever sent is.
	 */
	public final void bindOldSixPackage(boolean sent, boolean needRecommended) {
		LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.rl_old_six);

		String []mediumPackageStr = getResources().getString(
				R.string.private_six_desc_package_old_tag).split(",");

		TextView packageName = (TextView) findViewById(R.id.rl_old_six)
				.findViewById(R.id.tv_package_name);
		TextView mTextNumberTextView = (TextView) findViewById(R.id.rl_old_six)
				.findViewById(R.id.tv_package_texts_number);
		TextView mMinNumberTextView = (TextView) findViewById(R.id.rl_old_six)
				.findViewById(R.id.tv_package_mins_number);
		TextView mProce = (TextView) findViewById(R.id.rl_old_six).findViewById(
				R.id.tv_package_price);
		packageName.setText(getString(R.string.Key_5066_Medium_Plan));
		mTextNumberTextView.setText(mediumPackageStr[2]);
		mMinNumberTextView.setText(mediumPackageStr[1]);
		mediumPackagePrice = mediumPackageStr[0];
		mProce.setText(getString(R.string.private_pay_money_show,mediumPackagePrice));
		((TextView) relativeLayout.findViewById(R.id.tv_package_texts))
				.setText(getString(R.string.Key_5043_call_plan_remainder_texts_new));
		((TextView) relativeLayout.findViewById(R.id.tv_package_mins))
				.setText(getString(R.string.Key_5044_call_plan_remainder_minutes_new));
		packageName.getPaint().setFakeBoldText(true);
		mProce.getPaint().setFakeBoldText(true);

		RelativeLayout subscribe = (RelativeLayout) this
				.findViewById(R.id.rl_old_six).findViewById(R.id.package_relative);

		subscribe.setOnClickListener(new OldSixPackageClickListener(this));
		// For a renewal, the row is hidden when the original plan is ST_AND_IAP_CALLINGPLAN_11 or
		// ST_AND_IAP_NEW_CALLINGPLAN_06. With refillOneYear, only the CALLINGPLAN_11 case is shown
		// again.
		if(isRenew && !DateTextUtil.isEmpty(renewPlanId)){
			if (renewPlanId.equals("ST_AND_IAP_CALLINGPLAN_11")
                    ||renewPlanId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                    ||renewPlanId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")){
                relativeLayout.setVisibility(View.GONE);
			}
			//选择套餐界面续费到1年测试代码
			if (refillOneYear) {
				if (renewPlanId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
					relativeLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Any result other than RESULT_OK leaves this screen open. On OK, a "go_to" of 1 forwards an
	 * OK result with an intent targeting PrivateRenewActivity. A missing "go_to" reads as -1 and
	 * sets no result. The screen finishes in both cases.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(data != null){
				if (1 == data.getIntExtra("go_to", -1)) {
					setResult(RESULT_OK, new Intent(this, PrivateRenewActivity.class));
				}
			}
			finish();
		}
	}

	/**
	 * ClickGuard drops rapid repeat taps. The analytics category and label come from isRenew and
	 * codeBean.sent, four combinations. description must split into at least four comma items:
	 * items 1, 2 and 3 become tel_time, sms_count and valid. The price is chosen by plan id:
	 * CALLINGPLAN_11 gives unlimited, NEW_CALLINGPLAN_06 six-month, CALLINGPLAN_06 medium and
	 * NEW_CALLINGPLAN_01 small. Any other id adds no price extra.
	 */
	public final void showPackageDetails(int type, String description, String packageId) {
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}
		if (isRenew) {
			if (codeBean.sent) {
				GaReporter.logEventIfNotNull(this, "private_number_refill",
						"\u79c1\u5bc6\u53f7\u7801\u2014\u9009\u62e9\u5957\u9910\u7eed\u8d39(\u9753\u53f7)", null, 0L);
			} else {
				GaReporter.logEventIfNotNull(this, "private_number_refill",
						"\u79c1\u5bc6\u53f7\u7801\u2014\u9009\u62e9\u5957\u9910\u7eed\u8d39", null, 0L);
			}
		} else {
			if (codeBean.sent) {
				GaReporter.logEventIfNotNull(this, "Private Number",
						"\u79c1\u5bc6\u53f7\u7801\u2014\u9009\u62e9\u5957\u9910\u8d2d\u4e70(\u9753\u53f7)(\u70b9\u51fb\u603b\u6570)", null, 0L);
			} else {
				GaReporter.logEventIfNotNull(this, "Private Number",
						"\u79c1\u5bc6\u53f7\u7801\u2014\u9009\u62e9\u5957\u9910\u8d2d\u4e70(\u70b9\u51fb\u603b\u6570)", null, 0L);
			}
		}
		String[] planDesc = description.split(",");
		Intent mIntent = new Intent(this,
				PrivatePackageDetailsActivity.class);
		if (packageId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
			mIntent.putExtra("price", unlimitedPrice);
		} else if (packageId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06") || (packageId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06"))) {
			mIntent.putExtra("price", sixMonthPrice);
		} else if (packageId.equals("ST_AND_IAP_CALLINGPLAN_06")) {
			mIntent.putExtra("price", mediumPackagePrice);
		} else if (packageId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01") || (packageId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01"))) {
			mIntent.putExtra("price", smallPackagePrice);
		}	
		mIntent.putExtra("planId", packageId);
		mIntent.putExtra("title", type);
		mIntent.putExtra("tel_time", planDesc[1]);
		mIntent.putExtra("sms_count",
				planDesc[2]);
		mIntent.putExtra("valid",
				planDesc[3]);
		// The launching intent's extras are copied last, so any key of the same name there
		// overwrites the value set above.
		mIntent.putExtras(getIntent());
		// Request code 0; the outcome comes back through onActivityResult.
		startActivityForResult(mIntent, 0);
		overridePendingTransition(R.anim.translate_left_in, R.anim.scale_center_out);
		
	}

	/**
	 * Only the back view is handled. It logs the same event as the hardware back key, then
	 * finishes.
	 */
	@Override
	public void onClick(View v) {
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}

		int vid = v.getId();
		if (vid == R.id.iv_back) {
            GaReporter.logEventIfNotNull(this, "Private Number", "private_number_select_package_back", null, 0L);
			finish();
		}

	}

	/**
	 * The layout must be set before readIntentExtras, because binding looks up views. The receiver
	 * is registered before the request is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_private_select_package);
		readIntentExtras();
		registerProductListReceiver();
		requestVirtualProducts();
		AlertHelper.refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(productListReceiver);
	}

	/**
	 * Runs on every start, including a return from the details screen, so both events are logged
	 * again each time. The label choice is skipped when codeBean is null; the page event is always
	 * logged.
	 */
	@Override
	public void onStart() {
		super.onStart();
        if (codeBean != null) {
            if (codeBean.sent) {
                GaReporter.logEventIfNotNull(this, "Private Number",
                        "\u79c1\u5bc6\u53f7\u7801-\u9753\u53f7\u9009\u62e9\u5957\u9910\u754c\u9762", null, 0L);
            } else {
                GaReporter.logEventIfNotNull(this, "Private Number",
                        "\u79c1\u5bc6\u53f7\u7801-\u53f7\u7801\u9009\u62e9\u5957\u9910\u754c\u9762", null, 0L);
            }
        }
        ActivityTracker.logPageEvent("Private Number", "PrivateSelectPackageActivity", null, 0L);
	}


}
