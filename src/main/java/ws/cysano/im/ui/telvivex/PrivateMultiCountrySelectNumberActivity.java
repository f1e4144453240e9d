/*
 * Lets the user pick a private number for the country code given in the intent. After that it
 * either locks the number and opens package selection, rebinds it to an existing call plan, or
 * stores it locally and moves to an interim screen. onCreate builds the list and loading dialog,
 * posts a delayed number request, and registers one receiver for several actions. The receiver and
 * request task hold this activity and reach its state through the static accessors. The current
 * selection lives in the adapter; codeBean holds it once Continue is handled, and updateTelviVex
 * fills displayName and primaryFlag for goToInterim to use.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.telvivex.ui.TelviVexReceiver;
import app.telvivex.ui.RequestNumberTask;
import app.telvivex.select.CountryCodeAdapter2;
import app.util.DateTextUtil;
import app.util.TelviVexUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * private number multi country select number activity
 */
public class PrivateMultiCountrySelectNumberActivity extends BasePrivateActivity implements
		OnClickListener, OnItemClickListener, OnScrollListener {
	public StretchListView listView;
	public CountryCodeAdapter2 adapter;
	public Button backButton;
	/**
	 * Set to true when a tap outside filtering mode sends a new number request; other classes can
	 * also set it through setRequestSent.
	 */
	public boolean requestSent;
	public TextView emptyView;
	/**
	 * Comes from the "country_code" extra, or -1 when the intent has none.
	 */
	public int countryCode;
	/**
	 * Null until onContinueClicked copies the adapter's selection, so continueWithSelected and
	 * openPackageActivity must only run after it.
	 */
	public CodeBean codeBean;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity, which is
	 * the main thread, so posted tasks run on the UI thread.
	 */
	public Handler handler = new Handler();
	public boolean firstLoad = true;
	public BroadcastReceiver receiver = new TelviVexReceiver(this);
	public String displayName;
	public boolean primaryFlag;

	/**
	 * Returns the value it stored, so a caller can set the flag and test it in one expression.
	 */
	public static boolean setRequestSent(PrivateMultiCountrySelectNumberActivity activity, boolean requestSent) {
		activity.requestSent = requestSent;
		return requestSent;
	}

	public static CodeBean getCodeBean(PrivateMultiCountrySelectNumberActivity activity) {
		return activity.codeBean;
	}

	public static String getDisplayName(PrivateMultiCountrySelectNumberActivity activity) {
		return activity.displayName;
	}

	public static boolean getPrimaryFlag(PrivateMultiCountrySelectNumberActivity activity) {
		return activity.primaryFlag;
	}

	public static void callOpenPackageActivity(PrivateMultiCountrySelectNumberActivity activity) {
		activity.openPackageActivity();
	}

	public static int getCountryCode(PrivateMultiCountrySelectNumberActivity activity) {
		return activity.countryCode;
	}

	public static TextView getEmptyView(PrivateMultiCountrySelectNumberActivity activity) {
		return activity.emptyView;
	}

	public static StretchListView getListView(PrivateMultiCountrySelectNumberActivity activity) {
		return activity.listView;
	}

	public static Handler getHandler(PrivateMultiCountrySelectNumberActivity activity) {
		return activity.handler;
	}

	public static void callOpenConfirmActivity(PrivateMultiCountrySelectNumberActivity activity) {
		activity.openConfirmActivity();
	}

	public static void callSaveNumber(PrivateMultiCountrySelectNumberActivity activity) {
		activity.saveNumber();
	}

	public static void callQueryPhoneNumberList(PrivateMultiCountrySelectNumberActivity activity) {
		activity.queryPhoneNumberList();
	}

	public static void callQueryBalance(PrivateMultiCountrySelectNumberActivity activity) {
		activity.queryBalance();
	}

	public static void callUpdateTelviVex(PrivateMultiCountrySelectNumberActivity activity) {
		activity.updateTelviVex();
	}

	public static CountryCodeAdapter2 getAdapter(PrivateMultiCountrySelectNumberActivity activity) {
		return activity.adapter;
	}

	public static void callGoToInterim(PrivateMultiCountrySelectNumberActivity activity, boolean needUpdate) {
		activity.goToInterim(needUpdate);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_multi_country_select_number);

		initViews();
		initData();
		// initData must follow initViews, because the delayed request task relies on the adapter
		// and list that initViews creates.
		registerReceivers();
	}

	public final void initViews() {
		listView = (StretchListView) findViewById(R.id.lv_phone);
		adapter = new CountryCodeAdapter2(this);
		listView.setAdapter(adapter);

		// The empty view is built in code rather than the layout, filling its parent with centered
		// text; other classes reach it through getEmptyView.
		emptyView = new TextView(this);
		emptyView.setText(getResources().getString(R.string.key_6653_number_sold_out));
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(getResources().getColor(R.color.dark_black));
		emptyView.setTextSize(15);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		backButton = (Button) findViewById(R.id.private_select_number_back_btn);

		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.GET_ORDER_PRIVATE_NUMBER");
		filter.addAction("ws.cysano.im.model.constant.CHECK_PRIVATE_NUMBER");
		registerReceiver(receiver, filter);
	}

	private void initData() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setIndeterminate(true);
		// With no extra this stays -1, and that value is what onItemClick later passes to the
		// number request.
		countryCode = getIntent().getIntExtra("country_code", -1);
		showLoadingDialog();
		// The request runs 500 ms later on the main thread, after the loading dialog is already
		// showing.
		handler.postDelayed(new RequestNumberTask(this), 500);
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.LOCK_PRIVATE_NUMBER");
		filter.addAction("ws.cysano.im.model.constant.ORDER_PRIVATE_NUMBER");
		filter.addAction("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
		// From API 33 on, the receiver is registered as not exported, so only broadcasts from
		// inside this app reach it; older versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Builds a local record from the adapter's selected code, so a selection must exist. It then
	 * replaces the old number named by the "phone_number" extra: it first updates references to
	 * the new number, then deletes the old row, then saves the new bean, all for the current user.
	 * The status field takes the "callPlanId" extra, or 0 when absent.
	 */
	public final void saveNumber() {
		CodeBean code = adapter.getSelectedCode();
		PhoneBean phoneBean = new PhoneBean();
		phoneBean.countryCode = code.countryCode;
		phoneBean.areaCode = code.areaCode;
		phoneBean.phoneNumber = code.phoneNumber;
		phoneBean.payType = 1;
		phoneBean.primaryFlag = code.verified;
		phoneBean.displayName = code.note;
		phoneBean.createTime = System.currentTimeMillis();
		phoneBean.type = 0;
		phoneBean.sortOrder = 0;
		phoneBean.status = getIntent().getIntExtra("callPlanId", 0);
		phoneBean.providerId = code.providerId;
		// For iso country "CA" the package service id is a fixed value; otherwise it is the code's
		// own id, with null turned into an empty string.
		if (null != code.isoCountryName && code.isoCountryName.equals("CA")) {
			phoneBean.packageServiceId = "CM00001";
		} else {
			phoneBean.packageServiceId = (code.packageServiceId != null ? code.packageServiceId : "");
		}

		TelviVexTableOperation.updatePhoneNumber(String.valueOf(AppState.getInstance().getUserId()),
				getIntent().getStringExtra("phone_number"), phoneBean.phoneNumber);
		TelviVexTableOperation.deletePhoneNumber(String.valueOf(AppState.getInstance().getUserId()),
				getIntent().getStringExtra("phone_number"));
		TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.getInstance().getUserId()), phoneBean);
	}

	/**
	 * Failures are only logged; no error reaches the caller and the loading dialog is left as it
	 * is.
	 */
	public final void queryPhoneNumberList() {
		try {
			Jucore.getInstance().getBriveToInst().GetTelviVexList(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(PrivateMultiCountrySelectNumberActivity.class.getSimpleName(), e.getMessage());
		}
	}

	public final void queryBalance() {
		try {
			Jucore.getInstance().getBriveToInst().GetMyBalance(0, 6);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(PrivateMultiCountrySelectNumberActivity.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Reads the display name from the table and sets primaryFlag to the negation of
	 * queryHasPrimaryFlag2, then sends the flag as 1 or 0; for example, a false query result sends
	 * 1. Both values stay in fields for goToInterim.
	 */
	public final void updateTelviVex() {
		displayName = TelviVexTableOperation.getDisplayName();
		primaryFlag = !TelviVexTableOperation.queryHasPrimaryFlag2();
		TelviVexSettingParam param = new TelviVexSettingParam();
		param.phoneNumber = adapter.getSelectedCode().phoneNumber;
		param.displayName = displayName;
		param.primaryFlag = primaryFlag ? 1 : 0;
		try {
			Jucore.getInstance().getBriveToInst().TelviVexSetting(0, 6, param);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(PrivateMultiCountrySelectNumberActivity.class.getSimpleName(), e.getMessage());
			// The loading dialog is dismissed only when the request throws.
			dismissLoadingDialog();
		}
	}

	public final void continueWithSelected() {
		// A number of phoneType 2 is first locked on the server while the loading dialog shows;
		// any other type goes straight to package selection.
		if (codeBean.phoneType == 2) {
			showLoadingDialog();
			try {
				Jucore.getInstance().getBriveToInst()
						.LockSelectedNumber(0, 0, codeBean.countryCode, codeBean.areaCode, codeBean.phoneNumber, 0);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(PrivateMultiCountrySelectNumberActivity.class.getSimpleName(), e.getMessage());
				dismissLoadingDialog();
			}
			showNetworkError();
		} else {
			openPackageActivity();
		}
	}

	/**
	 * Does nothing when no row is selected. A non-empty "phone_number" extra makes the loading
	 * dialog non-cancelable, and a "coupon" extra routes the choice to rebinding instead of lock
	 * or package selection.
	 */
	public final void onContinueClicked() {
		if (adapter.getSelectedCode() == null)
			return;
		if (!DateTextUtil.isEmpty(getIntent().getStringExtra("phone_number"))) {
			loadingDialog.setCancelable(false);
		}
		codeBean = adapter.getSelectedCode();
		Logger.info(PrivateMultiCountrySelectNumberActivity.class.getSimpleName(), "continue -- Selected Number:" //$NON-NLS-1$
				+ codeBean.phoneNumber + " ,Number Type:" + codeBean.phoneType); //$NON-NLS-1$
		if (!DateTextUtil.isEmpty(getIntent().getStringExtra("coupon"))) {
			loadingDialog.setCancelable(false);
			rebindPhoneNumber(codeBean);
		} else {
			continueWithSelected();
		}
	}

	/**
	 * Copies all of this activity's extras and adds the selected code; request code 1 is matched
	 * in onActivityResult.
	 */
	public final void openConfirmActivity() {
		Intent intent = new Intent(this, PrivateConfirmPhoneNumberActivity.class);
		CodeBean codeBean = adapter.getSelectedCode();
		intent.putExtras(getIntent());
		intent.putExtra("code_bean", codeBean);
		startActivityForResult(intent, 1);
	}

	public final void openPackageActivity() {
		Intent intent = new Intent(this, PrivateMultiCountrySelectPackageActivity.class);
		// Relies on codeBean having been set by onContinueClicked.
		intent.putExtra("phone_number_format", codeBean.getInternationalNumber());
		intent.putExtra("phone_number", codeBean.phoneNumber);
		intent.putExtra("code_bean", codeBean);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This screen closes only when the confirm screen started with request code 1 returns
		// RESULT_OK; other results leave it open.
		if (resultCode == RESULT_OK && requestCode == 1) {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_continue:
			onContinueClicked();
			break;
		case R.id.private_select_number_back_btn:
			finish();
			break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In filtering mode a tap selects the row and continues at once. Otherwise the tap sends a
		// fresh number request for countryCode and marks requestSent.
		if (adapter.getFiltering()) {
			adapter.toggleSelection(position);
			onContinueClicked();
		} else {
			TelviVexUtils.hideKeyboard(this, view);
			adapter.getItem(position);
			requestSent = true;
			try {
				Jucore.getInstance().getBriveToInst()
						.RequestTelviVex(0, 0, countryCode, 0, 0, false);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(PrivateMultiCountrySelectNumberActivity.class.getSimpleName(), e.getMessage());
				dismissLoadingDialog();
			}
			showNetworkError();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Hides the keyboard on every scroll state change, including when scrolling stops.
		TelviVexUtils.hideKeyboard(this, view);
	}

	@Override
	public void dismissLoadingDialog() {
		// The null check covers calls made before initData creates the dialog, and isShowing
		// avoids dismissing a dialog that is not on screen.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Rebinds the selected number to the call plan
	 */
	public final void rebindPhoneNumber(CodeBean codeBean) {
		// The three branches differ in what they send. "CA" uses the fixed package service id.
		// Foreign numbers send the code's own service and provider ids. All other numbers use the
		// shorter overload, which has neither id.
		if (codeBean == null) {
			return;
		}
		showLoadingDialog();
		try {
			Logger.info("PrivateConfirmPhoneNumberActivity", "RebindPhoneNum:" + codeBean.isoCountryName);
			if (null != codeBean.isoCountryName && codeBean.isoCountryName.equals("CA")) {
				Logger.info("PrivateConfirmPhoneNumberActivity", "RebindPhoneNum_CA:" + codeBean.phoneNumber);
				// in canada country
				Jucore.getInstance().getBriveToInst().RebindPhoneNumToCallPlan(
						0,
						2,
						codeBean.countryCode,
						codeBean.areaCode,
						codeBean.phoneNumber,
						codeBean.phoneType,
						getIntent().getIntExtra("callPlanId", 0),
						codeBean.sent,
						"CM00001",
						codeBean.providerId);
			} else if (codeBean.isForeignCountry()) {
				Logger.info("PrivateConfirmPhoneNumberActivity", "RebindPhoneNum" + codeBean.phoneNumber);
				Jucore.getInstance()
						.getBriveToInst()
						.RebindPhoneNumToCallPlan(0, 2, codeBean.countryCode, codeBean.areaCode,
								codeBean.phoneNumber, codeBean.phoneType, getIntent().getIntExtra("callPlanId", 0),
								codeBean.sent, codeBean.packageServiceId, codeBean.providerId);
			} else {
				Logger.info(
						PrivateMultiCountrySelectNumberActivity.class.getSimpleName(),
						"RebindPhoneNum: cmdCookie--0" + "commandTag--2" + "countryCode--" + codeBean.countryCode
								+ "areaCode--" + codeBean.areaCode + "phoneNumber--" + codeBean.phoneNumber
								+ "phoneType--" + codeBean.phoneType + "rebindToCallPlanId--"
								+ getIntent().getIntExtra("callPlanId", 0) + "specialNumber--" + codeBean.sent);
				Jucore.getInstance()
						.getBriveToInst()
						.RebindPhoneNumToCallPlan(0, 2, codeBean.countryCode, codeBean.areaCode,
								codeBean.phoneNumber, codeBean.phoneType, getIntent().getIntExtra("callPlanId", 0),
								codeBean.sent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(PrivateMultiCountrySelectNumberActivity.class.getSimpleName(),
					e.getMessage());
			dismissLoadingDialog();
		}
		showNetworkError();
	}

	/**
	 * Go to interim activity
	 */
	public final void goToInterim(boolean needUpdate) {
		// Unlike saveNumber, this only adds the new bean and removes nothing stored under the old
		// number before opening the interim screen with go_to 1 and closing this one.
		CodeBean code = adapter.getSelectedCode();
		// When needUpdate is true, the name and primary flag come from the last
		// updateTelviVex call. Without that call they are null and false.
		if (needUpdate) {
			code.note = displayName;
			code.verified = primaryFlag;
		}
		PhoneBean phoneBean = new PhoneBean();
		phoneBean.countryCode = code.countryCode;
		phoneBean.areaCode = code.areaCode;
		phoneBean.phoneNumber = code.phoneNumber;
		phoneBean.payType = 1;
		phoneBean.primaryFlag = code.verified;
		phoneBean.displayName = code.note;
		phoneBean.createTime = System.currentTimeMillis();
		phoneBean.type = 0;
		phoneBean.sortOrder = 0;
		phoneBean.status = getIntent().getIntExtra("callPlanId", 0);
		phoneBean.providerId = code.providerId;
		if (null != code.isoCountryName && code.isoCountryName.equals("CA")) {
			phoneBean.packageServiceId = "CM00001";
		} else {
			phoneBean.packageServiceId = (code.packageServiceId != null ? code.packageServiceId : "");
		}

		TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.getInstance(this).getUserId()),phoneBean);

		Intent intent = new Intent(this, PrivateInterimActivity.class);
		intent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
		intent.putExtra("go_to", 1);
		startActivity(intent);
		finish();
	}

	/**
	 * Static forwarders that do the same as the call* methods above.
	 */
	public static void saveNumberFrom(PrivateMultiCountrySelectNumberActivity activity) {
		activity.saveNumber();
	}

	public static void queryPhoneNumberListFrom(PrivateMultiCountrySelectNumberActivity activity) {
		activity.queryPhoneNumberList();
	}

	public static void queryBalanceFrom(PrivateMultiCountrySelectNumberActivity activity) {
		activity.queryBalance();
	}

	public static void updateTelviVexFrom(PrivateMultiCountrySelectNumberActivity activity) {
		activity.updateTelviVex();
	}

	public static void openConfirmActivityFrom(PrivateMultiCountrySelectNumberActivity activity) {
		activity.openConfirmActivity();
	}

	public static void openPackageActivityFrom(PrivateMultiCountrySelectNumberActivity activity) {
		activity.openPackageActivity();
	}

	/**
	 * Returns the same field as getPrimaryFlag.
	 */
	public static boolean isPrimaryFlag(PrivateMultiCountrySelectNumberActivity activity) {
		return activity.primaryFlag;
	}
}
