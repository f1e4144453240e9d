/*
 * Runs the screen where a user searches for a private number by area code, picks one from a list
 * and moves on to a confirm or interim screen. onCreate builds the views, the adapter and the
 * listeners, then sends a first RequestTelviVex; further results come back through the registered
 * orderReceiver and the other helper objects, which call into the activity through the static
 * entry points at the bottom. Searches start from the editor action, the search button or a tapped
 * area-code row. Each search sets searchAreaCode and useFooter, and those two values later decide
 * the hint text and whether the list footer can show. A chosen number goes to
 * PrivateConfirmPhoneNumberActivity under request code 1, either straight away for a CA number or
 * after a CheckNumberStatus call; pendingCodeBean tells goToConfirm whether a featured footer
 * number or the adapter selection is the one being confirmed.
 */
package ws.cysano.im.ui.telvivex;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import app.analytics.ActivityTracker;
import app.analytics.GaReporter;
import app.core.AppState;
import app.telvivex.db.CountryCodeDb;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SameCityAreaCodeDb;
import app.telvivex.db.UsAreaCodeDb;
import app.telvivex.select.NewCountryCodeAdapter;
import app.telvivex.ui.DialogEditorActionListener;
import app.telvivex.ui.PhoneNumberFilterTask2;
import app.telvivex.ui.PhoneSearchTextWatcher;
import app.telvivex.ui.PrivateSelectPhoneNumberClickListener;
import app.telvivex.ui.PrivateSelectPhoneNumberInputFilter;
import app.telvivex.ui.PrivateSelectPhoneNumberReceiver;
import app.telvivex.ui.SearchFocusRunnable;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

/**
 * Acts as its own listener for taps, list item clicks, the search editor action and list
 * scrolling, so every view that is wired up in registerListeners and initViews reports back to the
 * methods below.
 */
public class PrivateSelectPhoneNumberActivity extends BasePrivateActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, AbsListView.OnScrollListener {
	private static final String TAG = "PrivateSelectPhoneNumberActivity";

	public ListView phoneListView; // 号码列表
	public EditText codeEditText; // 代码输入框
	public View descView; // 说明
	public View phoneLayout;
	public Button btnLiangNumber;

	public ImageView deleteImage; // 搜索内容时，右侧删除图标
	public TextView codeTextView; // 代码
	public TextView phoneTextView; // 搜索到的号码
	public Button searchButton;
	public NewCountryCodeAdapter adapter;
	public View footerView;
	public LinearLayout footerContainer;
	public Button nextButton;
	/**
	 * Cleared only in initViews when the gift extra is present and is not "prettyNumber"; once
	 * false, setFooterVisible returns at once, so the footer stays in whatever state it had.
	 */
	public boolean showFooter = true;
	/**
	 * Set on every search: false for a Canadian area code, true otherwise and for pre-search
	 * results. While it is false, setFooterVisible can neither add nor remove the footer.
	 */
	public boolean useFooter = true;

	public RelativeLayout tipLayout;
	public TextView tipTextView;
	public TextView tipTextView1;
	public TextView tipTextView2;

	/**
	 * Raised in onItemClick before the tapped area code is written into codeEditText; the text
	 * watcher and other helpers reach it through isListSelected and setListSelected.
	 */
	public boolean listSelected;

	/**
	 * Holds the first three typed digits parsed as an int, or the tapped row's areaCode;
	 * filterPreSearchList compares each category-0 bean against it.
	 */
	public int searchAreaCode;

	/**
	 * Created together with the activity and used to post SearchFocusRunnable with a delay;
	 * helpers get it through getHandler.
	 */
	public Handler handler = new Handler();
	/**
	 * Registered in registerListeners for two actions and unregistered in onDestroy, so its
	 * lifetime matches this activity.
	 */
	public BroadcastReceiver orderReceiver = new PrivateSelectPhoneNumberReceiver(this);
	public TextWatcher textWatcher = new PhoneSearchTextWatcher(this);

	/**
	 * Stays null until setPreSearchPhoneMap stores a map; isPreSearchMode only tests for non-null,
	 * so an empty map still counts as pre-search mode.
	 */
	public LinkedHashMap<CodeBean, Boolean> preSearchPhoneMap;
	public ArrayList<CodeBean> preSearchLiangPhoneList;
	public LinearLayout liangLayout1;
	public LinearLayout liangLayout2;
	public TextView liangPhoneView1;
	public TextView liangCityView1;
	public TextView liangPhoneView2;
	public TextView liangCityView2;
	/**
	 * True at start and again after onRestart; onWindowFocusChanged uses it up the first time the
	 * window gains focus while the list is empty.
	 */
	public boolean needSearch = true;
	/**
	 * Filled by updateSetting and read back by proceedToInterim(true), which copies it onto the
	 * selected bean's note.
	 */
	public String pendingDisplayName;
	public boolean primaryFlag;
	/**
	 * Set by checkCodeBean for a featured footer number and set to null on the non-CA
	 * continueSelected path; goToConfirm prefers it over the adapter selection and clears it after
	 * use.
	 */
	public CodeBean pendingCodeBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The calls below run in this order: initViews builds the list and footer that initAdapter
		// uses, registerListeners needs those views, and the receiver is registered before
		// requestTelviVex sends the first request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_private_select_phone_number);

		initViews();
		initAdapter();
		registerListeners();

		requestTelviVex();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(TAG, "onActivityResult223, requestCode:" + requestCode + ", resultCode:" + resultCode);
		// Both startActivityForResult calls in this class use request code 1 for
		// PrivateConfirmPhoneNumberActivity. A RESULT_OK from there is passed on to this screen's
		// caller, and this screen closes. Any other result leaves the screen open.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		boolean goToEmptyTelviVex = "MyProfileEditActivity".equals(getIntent().getStringExtra("from"));
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		// Drops quick repeated taps for every id handled below, including the search button, which
		// would otherwise send the same request twice.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		// 返回按钮
		case R.id.iv_back:
			onBackClicked(v);
			break;
		// 删除图标，表示搜索内容，复位搜索结果
		case R.id.iv_delete:
			// setText fires textWatcher before resetSearch runs, so the watcher sees an empty
			// field first.
			codeEditText.setText("");
			searchButton.setVisibility(View.VISIBLE);
			resetSearch();
			focusSearchInput();
			break;
		// 说明，点击时隐藏键盘
		case R.id.rl_desc:
			TelviVexUtils.hideKeyboard(PrivateSelectPhoneNumberActivity.this, v);
			break;
		// 搜索结果项，点击时隐藏键盘
		case R.id.ll_phone:
		case R.id.tv_phone:
			TelviVexUtils.hideKeyboard(PrivateSelectPhoneNumberActivity.this, v);
			break;
		case R.id.btn_continue:
			continueSelected();
			break;
		case R.id.iv_next_go:
		case R.id.btn_liang_number:
		case R.id.rl_phone_liang:
			// Picks where the featured-number screen opens. Empty input opens it with no area
			// code. All-digit input such as "212" is passed through as typed. Other text opens it
			// for the first filtered row's area code, for example "617" when that row's areaCode
			// is 617, but only when the adapter is filtering and not empty; otherwise it opens
			// with no area code.
			String value = codeEditText.getText().toString();
			if (StringUtil.isEmpty(value))
				openLiangNumber();
			else if (TelviVexUtils.isAllDigits(value)) {
				openLiangNumberForArea(value);
			} else {
				if (adapter == null || adapter.isEmpty() || !adapter.getFiltering()) {
					openLiangNumber();
				} else {
					openLiangNumberForArea(String.valueOf(adapter.getItem(0).areaCode));
				}
			}
			break;
		case R.id.phone_liang_1:
			// The tag is the CodeBean that showPreSearchResults placed on this footer row when it
			// made the row visible.
			CodeBean codeBean = (CodeBean) liangLayout1.getTag();
			checkCodeBean(codeBean);
			break;
		case R.id.phone_liang_2:
			CodeBean codeBean2 = (CodeBean) liangLayout2.getTag();
			checkCodeBean(codeBean2);
			break;
		case R.id.btn_search:
			// Goes through the same path as the keyboard's search action; onEditorAction never
			// reads the KeyEvent, so passing null is fine.
			onEditorAction((TextView) v, EditorInfo.IME_ACTION_SEARCH, null);
			break;
		case R.id.pp_tip_relativelayout:
			TelviVexUtils.hideKeyboard(PrivateSelectPhoneNumberActivity.this, v);
			break;
		default:
			break;
		}
	}

	public final void checkCodeBean(CodeBean codeBean) {
		showLoadingDialog(); // 显示对话框
		try {
			// Stored before the request so that goToConfirm, reached later through
			// callGoToConfirm, confirms this featured bean and not the adapter selection.
			pendingCodeBean = codeBean;
			Jucore.getInstance().getBriveToInst().CheckNumberStatus(0L, 0,
					codeBean.countryCode, codeBean.areaCode, codeBean.phoneType, codeBean.phoneNumber);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
			dismissLoadingDialog(); // 关闭对话框
		}
		showNetworkError();
	}

	/**
	 * 选择通行证，继续
	 */
	public final void continueSelected() {
		// Does nothing, not even show the loading dialog, when the adapter has no selection.
		if (adapter.getSelectedCode() == null) {
			return;
		}
		// When a phone_number extra is present the dialog cannot be cancelled while the request
		// runs; the overridden dismissLoadingDialog makes it cancelable again.
		if (!StringUtil.isEmpty(getIntent().getStringExtra("phone_number"))) {
			loadingDialog.setCancelable(false); // 设置点击对话框不能关闭对话框
		}
		showLoadingDialog(); // 显示对话框

		CodeBean selectCode = adapter.getSelectedCode();
		Logger.info(TAG, "continue -- Selected Number:" + selectCode.phoneNumber + " ,Number Type:" + selectCode.phoneType);
		String isoName = selectCode.isoCountryName;
		// A CA number goes straight to the confirm screen. Any other number is first checked with
		// CheckNumberStatus, with pendingCodeBean cleared, so the later goToConfirm uses the
		// adapter selection and adds isUsPhone.
		if (isoName != null && isoName.equals("CA")) {
			GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number", "私密号码—选中号码继续", null, 0);
			Intent intent = new Intent(this, PrivateConfirmPhoneNumberActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("code_bean", selectCode);
			startActivityForResult(intent, 1);
			dismissLoadingDialog();
		} else {
			try {
				pendingCodeBean = null;
				Jucore.getInstance().getBriveToInst().CheckNumberStatus(0L, 0,
						selectCode.countryCode, selectCode.areaCode, selectCode.phoneType, selectCode.phoneNumber);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, e.getMessage());
				dismissLoadingDialog();
			}
			showNetworkError();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// If requestPermission returns false the search stops here, and the
			// DialogEditorActionListener receives the originating view.
			if (!requestPermission("PrivateSelectPhoneNumberActivityOnEditor", "storage", true,
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new DialogEditorActionListener(this, v))) {
				return false;
			}

			String searchAreaCodeStr = codeEditText.getText().toString().trim();

			// Area code need digits and length more 3
			if (TelviVexUtils.isAllDigits(searchAreaCodeStr)) {
				GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number", "私密号码—搜索号码", null, 0);
				Logger.info(TAG, "search area code:" + searchAreaCodeStr);
				// A digits-only code shorter than three, such as "21", shows the info dialog and
				// sends no request.
				if (searchAreaCodeStr.length() < 3) {
					showInfoDialog();
					return false;
				}
				// The old results are cleared and the footer removed before the request goes out.
				// The removal uses the useFooter value left by the previous search, because the
				// branch below sets the new value only after this call.
				adapter.reset();
				setFooterVisible(false);

				showLoadingDialog();

				// max 6 digits but requiring 3 digits only
				if (searchAreaCodeStr.length() >= 6) {
					// For example "2125550" becomes "212555"; the parsed value stays at six digits
					// or fewer, so Integer.parseInt cannot overflow.
					searchAreaCodeStr = searchAreaCodeStr.substring(0, 6);
				}

				try {
					// Only the first three digits decide the Canadian branch, so for "212555" that
					// is 212. The Canadian request takes a boolean in place of the nearby list and
					// turns the footer off. The fifth argument is 40823 when six digits were kept
					// and -1 otherwise.
					searchAreaCode = Integer.parseInt(searchAreaCodeStr.substring(0, 3));
					if (CountryCodeDb.getInstance().isCanadianAreaCode(searchAreaCode)) {
						useFooter = false;
						Jucore.getInstance()
								.getBriveToInst()
								.RequestTelviVex(0L, 0,
										1, Integer.parseInt(searchAreaCodeStr),
										searchAreaCodeStr.length() >= 6 ? 40823 : -1, true);
					} else {
						useFooter = true;
						// 获取号码列表
						Jucore.getInstance()
								.getBriveToInst()
								.RequestTelviVex(0L, 0,
										1, Integer.parseInt(searchAreaCodeStr),
										searchAreaCodeStr.length() >= 6 ? 40823 : -1,
										UsAreaCodeDb.getInstance().getNearbyAreaCodes(searchAreaCodeStr),
										0);
					}

				} catch (Exception e) {
					// A failed call only closes the dialog; useFooter may already have been
					// changed for this search.
					e.printStackTrace();
					Logger.error(TAG, e.getMessage());
					dismissLoadingDialog();
				}
				showNetworkError();
			} else {
				TelviVexUtils.hideKeyboard(PrivateSelectPhoneNumberActivity.this, v);
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In filtering mode each row is a number: tapping selects it and continues right away.
		// Otherwise the row is an area code, and tapping runs a search for it.
		if (adapter.getFiltering()) {
			adapter.selectItem(position);
			continueSelected();
		} else {
			TelviVexUtils.hideKeyboard(PrivateSelectPhoneNumberActivity.this, view);
			CodeBean bean = adapter.getItem(position);
			// 设置列表项选择事件
			listSelected = true;
			codeEditText.setText(String.valueOf(bean.areaCode));
			// Moves the cursor to the end of the inserted area code.
			codeEditText.setSelection(codeEditText.length());

			setFooterVisible(false);

			showLoadingDialog();
			try {
				GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number", "私密号码—搜索号码", null, 0);

				searchAreaCode = bean.areaCode;
				// Here the Canadian branch is picked by the bean's code string, not by
				// CountryCodeDb as in onEditorAction.
				if (bean.code != null && bean.code.equals("Canada")) {
					useFooter = false;
					// The length test reads the area code that was just written into the field, so
					// a three-digit code such as 212 sends -1.
					Jucore.getInstance()
							.getBriveToInst()
							.RequestTelviVex(0L, 0, bean.countryCode, bean.areaCode,
									codeEditText.getText().toString().trim().length() >= 6 ? 40823 : -1,
									true);
				} else {
					useFooter = true;
					Jucore.getInstance()
							.getBriveToInst()
							.RequestTelviVex(0L, 0, bean.countryCode, bean.areaCode,
									codeEditText.getText().toString().trim().length() >= 6 ? 40823 : -1,
									UsAreaCodeDb.getInstance().getNearbyAreaCodes(String.valueOf(bean.areaCode)),
									0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, e.getMessage());
				dismissLoadingDialog();
			}
			showNetworkError();
		}
	}

	public final void openLiangNumber() {
		GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number", "私密号码—点击获取靓号", null, 0);

		Intent intent = new Intent(this, PrivateSelectLiangNumberActivity.class);
		// The featured-number screen is started without a result, so it does not return to
		// onActivityResult here.
		intent.putExtras(getIntent());
		startActivity(intent);
	}

	public final void openLiangNumberForArea(String areaCodeStr) {
		GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number", "私密号码—点击获取靓号", null, 0);

		Intent intent = new Intent(this, PrivateSelectLiangNumberActivity.class);
		intent.putExtra("SearchedAreaCode", areaCodeStr);
		// putExtras copies every incoming extra after SearchedAreaCode is set, so an incoming
		// extra with the same key would replace the searched value.
		intent.putExtras(getIntent());
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change in scroll state, including the start of a drag, hides the keyboard.
		TelviVexUtils.hideKeyboard(PrivateSelectPhoneNumberActivity.this, view);
	}

	/**
	 * Initialize Views
	 */
	public final void initViews() {
		codeEditText = (EditText) findViewById(R.id.edt_code);
		phoneListView = (ListView) findViewById(R.id.lv_phone);

		descView = findViewById(R.id.rl_desc);
		phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
		deleteImage = (ImageView) findViewById(R.id.iv_delete);
		codeTextView = (TextView) findViewById(R.id.tv_code);
		phoneTextView = (TextView) findViewById(R.id.tv_phone);
		searchButton = (Button) findViewById(R.id.btn_search);

		btnLiangNumber = (Button) findViewById(R.id.btn_liang_number);

		// The featured-number button shows when no phone_number extra is given or when
		// is_pretty_number is true.
		if (StringUtil.isEmpty(getIntent().getStringExtra("phone_number")) || getIntent().getBooleanExtra("is_pretty_number", false)) {
			btnLiangNumber.setVisibility(View.VISIBLE);
		} else {
			btnLiangNumber.setVisibility(View.GONE);
		}

		// A gift extra with any value other than "prettyNumber" turns the footer off for good and
		// hides the button.
		if (null != getIntent().getStringExtra("gift_show_pretty_number")
				&& !getIntent().getStringExtra("gift_show_pretty_number").equals("prettyNumber")) {
			showFooter = false;
			btnLiangNumber.setVisibility(View.GONE);
		}

		// The footer is wrapped in its own container so that setFooterVisible can add and remove
		// one fixed view; the footer is as wide as the default display.
		footerContainer = new LinearLayout(this);
		Display display = getWindowManager().getDefaultDisplay();
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		footerView = getLayoutInflater().inflate(R.layout.view_private_select_phone_number_max_5_footer, null);
		footerView.setLayoutParams(lp);
		footerContainer.addView(footerView);
		// This adds the footer before initAdapter sets the adapter; initAdapter then removes it
		// again, so the list starts with no footer.
		setFooterVisible(true);
		nextButton = (Button) footerView.findViewById(R.id.iv_next_go);
		nextButton.setOnClickListener(this);

		// The two featured rows live inside the footer, and their tv_phone views are looked up
		// inside each row because the activity's phoneTextView uses the same id.
		liangLayout1 = (LinearLayout) footerView.findViewById(R.id.phone_liang_1);
		liangLayout2 = (LinearLayout) footerView.findViewById(R.id.phone_liang_2);
		liangLayout1.setOnClickListener(this);
		liangLayout2.setOnClickListener(this);
		liangPhoneView1 = (TextView) liangLayout1.findViewById(R.id.tv_phone);
		liangCityView1 = (TextView) liangLayout1.findViewById(R.id.tv_city_name);
		liangPhoneView2 = (TextView) liangLayout2.findViewById(R.id.tv_phone);
		liangCityView2 = (TextView) liangLayout2.findViewById(R.id.tv_city_name);

		tipLayout = (RelativeLayout) findViewById(R.id.pp_tip_relativelayout);
		tipLayout.setOnClickListener(this);
		tipTextView = (TextView) findViewById(R.id.pp_tip_textview);
		tipTextView1 = (TextView) findViewById(R.id.pp_tip1_textview);
		tipTextView2 = (TextView) findViewById(R.id.pp_tip2_textview);
	}

	/**
	 * Initialize adapter
	 */
	private void initAdapter() {
		adapter = new NewCountryCodeAdapter(this);
		phoneListView.setAdapter(adapter);

		// Loading dialog
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setIndeterminate(true);

		// 初始化国家代码数据库
		CountryCodeDb.copyCountryDb();
		StringUtil.isEmpty(getIntent().getStringExtra("phone_number"));

		setFooterVisible(false); // 隐藏列表底部
	}

	/**
	 * Register Listeners
	 */
	private void registerListeners() {
		// 代码搜索框文字改变事件
		codeEditText.addTextChangedListener(textWatcher);

		// 代码搜索框回车搜索事件
		codeEditText.setOnEditorActionListener(this);

		// 列表选项事件
		phoneListView.setOnItemClickListener(this);

		// List滚动事件
		phoneListView.setOnScrollListener(this);

		// 说明选项的点击事件，点击时收起键盘
		descView.setOnClickListener(this);

		// 搜索到的号码选项点击事件，点击时收起键盘
		phoneTextView.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		// Attaches the custom input filter to codeEditText once the other listeners are in place.
		setupCodeFilter(); // 过滤器

		// 注册广播接收器
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.GET_ORDER_PRIVATE_NUMBER");
		// One receiver handles both the order action and the check action. From API 33 on, the
		// flag form is used, and RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
		filter.addAction("ws.cysano.im.model.constant.CHECK_PRIVATE_NUMBER");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(orderReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(orderReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		unregisterReceiver(orderReceiver);
	}

	public final void setupCodeFilter() {
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new PrivateSelectPhoneNumberInputFilter(PrivateSelectPhoneNumberActivity.this);
		// setFilters replaces the whole filter array, so any filters set in the layout no longer
		// apply.
		codeEditText.setFilters(filters);
	}

	/**
	 * Request the initial private number list
	 */
	public final void requestTelviVex() {
		// The first request passes area code 0 and an empty nearby-code Vector; its second
		// argument is 1, where the searches pass 0. No loading dialog or catch is used here.
		Jucore.getInstance().getBriveToInst().RequestTelviVex(0L, 1, 1, 0, -1, new Vector<String>(), 0);
	}

	/**
	 * Request Private Number Phone List
	 */
	public final void requestTelviVexList() {
		try {
			// A failure is only logged; this method does not touch the loading dialog.
			Jucore.getInstance().getBriveToInst().GetTelviVexList(0L, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
		}
	}

	/**
	 * Request User Balance
	 */
	public final void requestBalance() {
		try {
			// Called through callRequestBalance; like requestTelviVexList, a failure is only
			// logged.
			Jucore.getInstance().getBriveToInst().GetMyBalance(0L, 6);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
		}
	}

	/**
	 * 重置搜索结果
	 */
	public final void resetSearch() {
		// The adapter is reset only when it holds rows.
		if (adapter != null && !adapter.isEmpty()) {
			adapter.reset();
		}
		if (phoneLayout != null) {
			phoneLayout.setVisibility(View.GONE);
		}
		setFooterVisible(false); // 隐藏列表底部

		// Shows the description again and hides the tip block.
		showTipState(false, false, "");

		codeTextView.setText(R.string.private_search_country_code);
	}

	public final void updateSetting() {
		pendingDisplayName = TelviVexTableOperation.getDisplayName();
		// 第一个号码设置为主通行证 Set first private number as primary ID
		primaryFlag = !TelviVexTableOperation.queryHasPrimaryFlag2();

		TelviVexSettingParam param = new TelviVexSettingParam();
		// Requires a selection; getSelectedCode must not be null when this runs.
		param.phoneNumber = adapter.getSelectedCode().phoneNumber;
		param.displayName = pendingDisplayName;
		param.primaryFlag = primaryFlag ? 1 : 0;
		try {
			Jucore.getInstance().getBriveToInst()
					.TelviVexSetting(0L, 6, param);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
			dismissLoadingDialog(); // 关闭对话框
		}
	}

	/**
	 * 设置列表Footer是否可见
	 *
	 * @param visible Footer是否可见true：可见、false：不可见
	 */
	public final void setFooterVisible(boolean visible) {
		// Either flag being false blocks both adding and removing, so the footer keeps its current
		// state.
		if (!showFooter || !useFooter) {
			return;
		}

		if (visible) {
			// The count check stops the container from being added twice, since footerContainer is
			// the only footer this class adds; removing a footer that is not attached just does
			// nothing.
			if (phoneListView.getFooterViewsCount() == 0) {
				phoneListView.addFooterView(footerContainer);
			}
		} else {
			phoneListView.removeFooterView(footerContainer);
		}
	}

	/**
	 * Stores the selected number in place of the number passed in the intent
	 */
	public final void saveReplacedNumber() {
		CodeBean selectCode = adapter.getSelectedCode();

		PhoneBean phone = new PhoneBean();
		phone.countryCode = selectCode.countryCode;
		phone.areaCode = selectCode.areaCode;
		phone.phoneNumber = selectCode.phoneNumber;
		phone.payType = 1;
		// The bean's verified flag and note become the stored primary flag and display name.
		phone.primaryFlag = selectCode.verified;
		phone.displayName = selectCode.note;
		phone.createTime = System.currentTimeMillis();
		phone.type = 0;
		phone.sortOrder = 0;
		// The callPlanId extra is stored as the status, defaulting to 0.
		phone.status = getIntent().getIntExtra("callPlanId", 0);
		phone.providerId = selectCode.providerId;

		String isoName = selectCode.isoCountryName;
		// Only a CA number gets a package service id; every other number stores an empty string.
		if (isoName != null && isoName.equals("CA")) {
			phone.packageServiceId = "CM00001";
		} else {
			phone.packageServiceId = "";
		}

		// Three table operations keyed by the user id run in order: the old phone_number extra is
		// passed to updatePhoneNumber with the new number, then the old number is deleted, then
		// the new PhoneBean is saved.
		TelviVexTableOperation.updatePhoneNumber(String.valueOf(AppState.getInstance().getUserId()),
				getIntent().getStringExtra("phone_number"), phone.phoneNumber);
		TelviVexTableOperation.deletePhoneNumber(String.valueOf(AppState.getInstance().getUserId()),
				getIntent().getStringExtra("phone_number"));
		TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.getInstance().getUserId()), phone);
	}

	public final void proceedToInterim(boolean applySetting) {
		CodeBean selectCode = adapter.getSelectedCode();
		if (applySetting) {
			// These assignments change the adapter's own bean, so the stored PhoneBean takes its
			// primaryFlag and displayName from the values that updateSetting computed.
			selectCode.note = pendingDisplayName;
			selectCode.verified = primaryFlag;
		}

		PhoneBean phone = new PhoneBean();
		phone.countryCode = selectCode.countryCode;
		phone.areaCode = selectCode.areaCode;
		phone.phoneNumber = selectCode.phoneNumber;
		phone.payType = 1;
		phone.primaryFlag = selectCode.verified;
		phone.displayName = selectCode.note;
		phone.createTime = System.currentTimeMillis();
		phone.type = 0;
		phone.sortOrder = 0;
		phone.status = getIntent().getIntExtra("callPlanId", 0);
		phone.providerId = selectCode.providerId;

		String isoName = selectCode.isoCountryName;
		if (isoName != null && isoName.equals("CA")) {
			phone.packageServiceId = "CM00001";
		} else {
			phone.packageServiceId = "";
		}

		TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.getInstance(this).getUserId()), phone);

		// The interim screen gets only the old phone_number and go_to 1; finish removes this
		// screen, so Back does not return to it.
		Intent intent = new Intent(this, PrivateInterimActivity.class);
		intent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
		intent.putExtra("go_to", 1);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the number confirmation page for the chosen number
	 */
	public final void goToConfirm() {
		Intent intent = new Intent(this, PrivateConfirmPhoneNumberActivity.class);
		intent.putExtras(getIntent());
		CodeBean codeBean;
		// A pending featured bean wins and is cleared, so the next call falls back to the adapter
		// selection, which is the only path that adds isUsPhone.
		if (pendingCodeBean != null) {
			GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number", "私密号码—靓号选择后继续", null, 0);
			codeBean = pendingCodeBean;
			pendingCodeBean = null;
		} else {
			GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number", "私密号码—选中号码继续", null, 0);
			codeBean = adapter.getSelectedCode();
			intent.putExtra("isUsPhone", true);
		}
		intent.putExtra("code_bean", codeBean);
		startActivityForResult(intent, 1);
	}

	public final void onBackClicked(View v) {
		// With no results, Back leaves the screen; with results it clears the search and refocuses
		// the input after the delay.
		if (adapter == null || adapter.isEmpty()) {
			TelviVexUtils.hideKeyboard(PrivateSelectPhoneNumberActivity.this, v);
			onBackPressed();
		} else {
			if (codeEditText != null) {
				codeEditText.setText("");
			}
			resetSearch();
			postRefreshList();
		}
	}

	public final void postRefreshList() {
		if (handler != null) {
			// SearchFocusRunnable runs 100 ms later on the handler's thread, after the reset views
			// have been laid out.
			handler.postDelayed(new SearchFocusRunnable(this), 100);
		}
	}

	public final void focusSearchInput() {
		if (codeEditText != null) {
			// Focus comes first because the input method only opens for the view that has focus.
			codeEditText.requestFocus();
			InputMethodManager imService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imService.showSoftInput(codeEditText, 0);
		}
	}

	@Override
	public void dismissLoadingDialog() {
		super.dismissLoadingDialog();
		// Undoes the non-cancelable setting from continueSelected, so the next use of the dialog
		// can be cancelled again.
		loadingDialog.setCancelable(true);
	}

	public final void showSearchTipDialog() {
		CustomDialog customDialog = new CustomDialog(this);
		// The user has to press the button, which is handled by
		// PrivateSelectPhoneNumberClickListener; touching outside does not close it.
		customDialog.disableCancelOnTouchOutside();
		customDialog.setTitle(R.string.Key_6992);
		String message = getString(R.string.Key_6993) + "\n" + getString(R.string.Key_6994);
		customDialog.showMessage(message);
		customDialog.showSingleButton(R.string.ok, new PrivateSelectPhoneNumberClickListener(this));
		customDialog.show();
	}

	public final void showInfoDialog() {
		// Shown when fewer than three digits were searched; the button has no listener and only
		// closes the dialog.
		CustomDialog customDialog = new CustomDialog(this);
		customDialog.setTitle(R.string.info);
		customDialog.showMessageResource(R.string.Key_6985);
		customDialog.showSingleButton(R.string.ok, null);
		customDialog.show();
	}

	public final boolean filterPreSearchList(List<CodeBean> items, LinkedHashMap<CodeBean, Boolean> oneOrSevenPhones, ArrayList<CodeBean> freePhones,
										int type, boolean needSameCity) {

		// Stays true unless needSameCity is set and a scanned category-0 bean has an areaCode
		// equal to searchAreaCode; an empty list returns true.
		boolean noAreaCodeMatched = true;
		int preSearchPhoneSize = 5;
		int preSearchLiangPhoneSize = 2;

		int countOneOrSeven = 0;
		int countOthers = 0;

		// Category-0 beans go into the ordered map with value false, at most five of them; all
		// other categories go into freePhones, at most two. Each scanned bean gets retryCount set
		// to type and a capitalized cityName, and every non-zero category bean is marked sent even
		// past its cap. The loop stops once both caps are full, so later beans are not touched.
		// For example, with searchAreaCode 212 and needSameCity true, items 646, then 212, then a
		// category-1 bean give a map with two entries, a list with one entry, and a return of
		// false. No views are touched here.
		for (CodeBean codeBean : items) {
			if (codeBean.category == 0) {
				codeBean.retryCount = type;
				codeBean.cityName = TelviVexUtils.capitalizeWords(codeBean.cityName);
				if (noAreaCodeMatched && needSameCity && searchAreaCode == codeBean.areaCode) {
					noAreaCodeMatched = false;
				}

				if (countOneOrSeven < preSearchPhoneSize) {
					Logger.info(TAG, "phoneNumber = " + codeBean.phoneNumber + " category = " + codeBean.category);
					oneOrSevenPhones.put(codeBean, false);
					countOneOrSeven++;
				}
			} else {
				codeBean.retryCount = type;
				codeBean.cityName = TelviVexUtils.capitalizeWords(codeBean.cityName);
				codeBean.sent = true;

				if (countOthers < preSearchLiangPhoneSize) {
					Logger.info(TAG, "phoneNumber = " + codeBean.phoneNumber + " category = " + codeBean.category);
					freePhones.add(codeBean);
					countOthers++;
				}
			}

			if (countOneOrSeven == preSearchPhoneSize && countOthers == preSearchLiangPhoneSize) {
				break;
			}
		}

		return noAreaCodeMatched;
	}

	public final void showPreSearchResults(LinkedHashMap<CodeBean, Boolean> preSearchPhoneMap, ArrayList<CodeBean> preSearchLiangPhoneList,
									  boolean isSuccess) {

		// A null map or list means nothing is shown and nothing is logged.
		if (preSearchPhoneMap == null || preSearchLiangPhoneList == null) {
			return;
		}

		if (!preSearchPhoneMap.isEmpty() && adapter != null) {
			if (!isSuccess) {
				GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number", "search_phone_number_show_preSearch_phone_number", null,
						0);
			}

			// The map's insertion order becomes the list order. The footer is forced on here, but
			// showFooter can still block it.
			adapter.setFilteredCodes(preSearchPhoneMap);
			useFooter = true;
			setFooterVisible(true);

			// Both featured rows are hidden first, so a shorter list does not leave an old row on
			// screen; entries past index 1 are ignored.
			liangLayout1.setVisibility(View.GONE);
			liangLayout2.setVisibility(View.GONE);

			if (!preSearchLiangPhoneList.isEmpty()) {
				int size = preSearchLiangPhoneList.size();
				for (int i = 0; i < size; i++) {
					CodeBean liangBean = preSearchLiangPhoneList.get(i);
					if (i == 0) {
						liangLayout1.setVisibility(View.VISIBLE);
						liangPhoneView1.setText(liangBean.getFormattedNumber());
						liangCityView1.setText(liangBean.cityName);
						liangLayout1.setTag(liangBean);
					} else if (1 == i) {
						liangLayout2.setVisibility(View.VISIBLE);
						liangPhoneView2.setText(liangBean.getFormattedNumber());
						liangCityView2.setText(liangBean.cityName);
						liangLayout2.setTag(liangBean);
					}
				}
			} else {
				Logger.info(TAG, "no preSearchLiangPhoneList");
			}
		} else {
			Logger.info(TAG, "no preSearchPhoneMap");
			// The empty-result event is logged only for a successful search.
			if (isSuccess && preSearchPhoneMap.isEmpty()) {
				GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number Search Empty",
						"search_phone_number_only_have_feature_number_error", null, 0);
			}
		}
	}

	public final void preparePreSearch(LinkedHashMap<CodeBean, Boolean> preSearchPhoneMap, ArrayList<CodeBean> preSearchLiangPhoneList) {

		// The rows are copied into a new map, so later changes to the caller's map do not reach
		// the adapter.
		LinkedHashMap<CodeBean, Boolean> cacheMap = new LinkedHashMap<CodeBean, Boolean>();

		if (preSearchPhoneMap != null && !preSearchPhoneMap.isEmpty()) {
			cacheMap.putAll(preSearchPhoneMap);
			// needSameCity is false here, so updateListHint does not read the adapter, which still
			// holds the old rows until showPreSearchResults replaces them.
			updateListHint(false, cacheMap, false, "");
		}

		// Always passes isSuccess false, so a shown pre-search logs its event and an empty one
		// logs nothing.
		showPreSearchResults(cacheMap, preSearchLiangPhoneList, false);
	}

	public final void updateListHint(boolean isEmpty, LinkedHashMap<CodeBean, Boolean> filteredPhoneMap, boolean needSameCity, String currentArea) {

		// With no rows, the result header is hidden and no text is set.
		if (filteredPhoneMap == null || filteredPhoneMap.isEmpty()) {
			phoneLayout.setVisibility(View.GONE);
			return;
		} else {
			phoneLayout.setVisibility(View.VISIBLE);
		}

		if (isEmpty) {
			phoneTextView.setText(getString(R.string.private_select_phone));
		} else {
			boolean isSameCity = false;
			boolean isNearby = false;

			// The adapter's first row is compared with the searched area: the same-city list is
			// checked first, and the nearby list only when that fails. With currentArea "212" and
			// a first row of 646, the text is Key_7020 if 646 is in the same-city list, Key_7010
			// if it is only in the nearby list, and Key_6997 otherwise. The adapter must hold at
			// least one row when needSameCity is true.
			if (needSameCity && adapter != null) {
				String firstResultArea = String.valueOf(adapter.getItem(0).areaCode);
				SameCityAreaCodeDb mSameCityAreaCodeDB = SameCityAreaCodeDb.getInstance();
				List<String> sameCityCodeList = mSameCityAreaCodeDB.getSameCityCodes(currentArea);
				if (sameCityCodeList.contains(firstResultArea)) {
					isSameCity = true;
				} else {
					if (!isSameCity) {
						UsAreaCodeDb usAreaCodeDb = UsAreaCodeDb.getInstance();
						List<String> nearbyAreaCodeList = usAreaCodeDb.getNearbyAreaCodes(currentArea);
						if (nearbyAreaCodeList.contains(firstResultArea)) {
							isNearby = true;
						}
					}
				}
			}

			if (isSameCity) {
				phoneTextView.setText(getString(R.string.Key_7020));
			} else if (isNearby) {
				phoneTextView.setText(getString(R.string.Key_7010));
			} else {
				phoneTextView.setText(getString(R.string.Key_6997));
			}
		}
	}

	public final void showTipState(boolean needTipView, boolean insertRetry, String currentArea) {
		// The tip block replaces the description. With insertRetry, a heading and two numbered
		// lines show; otherwise one line shows, formatted with currentArea, and the other two are
		// hidden.
		if (needTipView) {
			descView.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
			if (insertRetry) {
				tipTextView.setVisibility(View.VISIBLE);
				tipTextView1.setVisibility(View.VISIBLE);
				tipTextView2.setVisibility(View.VISIBLE);

				tipTextView.setText(getString(R.string.tips));
				tipTextView1.setText("1." + getString(R.string.Key_6995));
				tipTextView2.setText("2." + getString(R.string.Key_6996));
			} else {
				tipTextView.setText(getResources().getString(R.string.Key_6998, currentArea));
				tipTextView1.setVisibility(View.GONE);
				tipTextView2.setVisibility(View.GONE);
			}
		} else {
			descView.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs a page event each time the screen becomes visible.
		ActivityTracker.logPageEvent("Private Number", "PrivateSelectPhoneNumberActivity", null, 0);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Allows one more focus refresh when the user comes back to this screen.
		needSearch = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Fires once per needSearch, for example on the first focus after onCreate, and only while
		// the list is empty.
		if (needSearch && adapter != null && adapter.getCount() == 0) {
			needSearch = false;
			postRefreshList();
		}
	}

	public final void startPreSearch(Intent data) {
		// Nothing happens unless the result extra is true.
		boolean result = data.getBooleanExtra("result", false);
		if (result) {
			List<CodeBean> codes = AppState.getInstance().codes;
			if (codes != null && !codes.isEmpty()) {
				int type = data.getIntExtra("freechance", 0);
				// The shared AppState codes are filtered on a new thread, with the freechance
				// extra (default 0) as the type.
				Thread filterThread = new Thread(new PhoneNumberFilterTask2(this, codes, type));
				filterThread.start();
			} else {
				Logger.info(TAG, "preSearch empty");
				GaReporter.logEventIfNotNull(PrivateSelectPhoneNumberActivity.this, "Private Number", "search_phone_number_preSearch_empty", null, 0);
			}
		}
	}

	// Static entry points for the receivers, tasks and listeners of this screen.

	public static NewCountryCodeAdapter getAdapter(PrivateSelectPhoneNumberActivity a) {
		return a.adapter;
	}

	public static EditText getCodeEditText(PrivateSelectPhoneNumberActivity a) {
		return a.codeEditText;
	}

	public static EditText getSearchEditText(PrivateSelectPhoneNumberActivity a) {
		// Returns codeEditText, the same field that getCodeEditText returns.
		return a.codeEditText;
	}

	public static int getAreaCode(PrivateSelectPhoneNumberActivity a) {
		return a.searchAreaCode;
	}

	public static LinkedHashMap<CodeBean, Boolean> getPreSearchPhoneMap(PrivateSelectPhoneNumberActivity a) {
		return a.preSearchPhoneMap;
	}

	public static ArrayList<CodeBean> getPreSearchLiangPhoneList(PrivateSelectPhoneNumberActivity a) {
		return a.preSearchLiangPhoneList;
	}

	public static Button getSearchButton(PrivateSelectPhoneNumberActivity a) {
		return a.searchButton;
	}

	public static Handler getHandler(PrivateSelectPhoneNumberActivity a) {
		return a.handler;
	}

	public static ImageView getDeleteImage(PrivateSelectPhoneNumberActivity a) {
		return a.deleteImage;
	}

	public static RelativeLayout getTipLayout(PrivateSelectPhoneNumberActivity a) {
		return a.tipLayout;
	}

	public static View getTipView(PrivateSelectPhoneNumberActivity a) {
		// Returns tipLayout, the same view that getTipLayout returns.
		return a.tipLayout;
	}

	public static TextView getTipTextView1(PrivateSelectPhoneNumberActivity a) {
		return a.tipTextView1;
	}

	public static ListView getResultListView(PrivateSelectPhoneNumberActivity a) {
		return a.phoneListView;
	}

	public static View getDescView(PrivateSelectPhoneNumberActivity a) {
		return a.descView;
	}

	public static View getSearchHintView(PrivateSelectPhoneNumberActivity a) {
		// Returns descView, the same view that getDescView returns.
		return a.descView;
	}

	public static View getPhoneLayout(PrivateSelectPhoneNumberActivity a) {
		return a.phoneLayout;
	}

	public static View getProgressView(PrivateSelectPhoneNumberActivity a) {
		// Returns phoneLayout, the same view that getPhoneLayout returns.
		return a.phoneLayout;
	}

	public static TextView getNoResultTextView(PrivateSelectPhoneNumberActivity a) {
		// Returns phoneTextView, the view whose text updateListHint sets.
		return a.phoneTextView;
	}

	public static TextView getCodeTextView(PrivateSelectPhoneNumberActivity a) {
		return a.codeTextView;
	}

	public static boolean isListSelected(PrivateSelectPhoneNumberActivity a) {
		return a.listSelected;
	}

	public static boolean isPreSearchMode(PrivateSelectPhoneNumberActivity a) {
		// True as soon as any map has been stored, even an empty one.
		return a.preSearchPhoneMap != null;
	}

	public static void callSetFooterVisible(PrivateSelectPhoneNumberActivity a, boolean visible) {
		a.setFooterVisible(visible);
	}

	public static void callShowTipState(PrivateSelectPhoneNumberActivity a, boolean needTipView, boolean insertRetry, String currentArea) {
		a.showTipState(needTipView, insertRetry, currentArea);
	}

	public static void setListSelected(PrivateSelectPhoneNumberActivity a, boolean selected) {
		a.listSelected = selected;
	}

	public static void callShowTipDialog(PrivateSelectPhoneNumberActivity a) {
		a.showSearchTipDialog();
	}

	public static void callStartPreSearch(PrivateSelectPhoneNumberActivity a, Intent data) {
		a.startPreSearch(data);
	}

	public static void callGoToConfirm(PrivateSelectPhoneNumberActivity a) {
		a.goToConfirm();
	}

	public static void callSavePhoneBean(PrivateSelectPhoneNumberActivity a) {
		// Runs saveReplacedNumber, which changes the stored numbers rather than only saving a
		// bean.
		a.saveReplacedNumber();
	}

	public static void callRequestTelviVexList(PrivateSelectPhoneNumberActivity a) {
		a.requestTelviVexList();
	}

	public static void callRequestBalance(PrivateSelectPhoneNumberActivity a) {
		a.requestBalance();
	}

	public static void callUpdateSetting(PrivateSelectPhoneNumberActivity a) {
		a.updateSetting();
	}

	public static void callProceedToInterim(PrivateSelectPhoneNumberActivity a, boolean applySetting) {
		a.proceedToInterim(applySetting);
	}

	public static void setPreSearchPhoneMap(PrivateSelectPhoneNumberActivity a, LinkedHashMap<CodeBean, Boolean> map) {
		// Stores the caller's map reference as it is; preparePreSearch is the place that copies.
		a.preSearchPhoneMap = map;
	}

	public static void setPreSearchLiangList(PrivateSelectPhoneNumberActivity a, ArrayList<CodeBean> list) {
		a.preSearchLiangPhoneList = list;
	}

	public static boolean callFilterPreSearchList(PrivateSelectPhoneNumberActivity a, List<CodeBean> items, LinkedHashMap<CodeBean, Boolean> phones, ArrayList<CodeBean> freePhones, int type, boolean needSameCity) {
		// Forwards unchanged; the return value is filterPreSearchList's no-match flag.
		return a.filterPreSearchList(items, phones, freePhones, type, needSameCity);
	}

	public static void callShowPreSearchResults(PrivateSelectPhoneNumberActivity a, LinkedHashMap<CodeBean, Boolean> phones, ArrayList<CodeBean> liangPhones, boolean isSuccess) {
		a.showPreSearchResults(phones, liangPhones, isSuccess);
	}

	public static void callUpdateListHint(PrivateSelectPhoneNumberActivity a, boolean isEmpty, LinkedHashMap<CodeBean, Boolean> phones, boolean needSameCity, String currentArea) {
		// Forwards to updateListHint, which needs adapter rows when needSameCity is true.
		a.updateListHint(isEmpty, phones, needSameCity, currentArea);
	}

	public static void callResetSearch(PrivateSelectPhoneNumberActivity a) {
		a.resetSearch();
	}

	public static void callPostRefreshList(PrivateSelectPhoneNumberActivity a) {
		a.postRefreshList();
	}

	public static void callFocusSearchInput(PrivateSelectPhoneNumberActivity a) {
		a.focusSearchInput();
	}

	public static void callPreparePreSearch(PrivateSelectPhoneNumberActivity a, LinkedHashMap<CodeBean, Boolean> phones, ArrayList<CodeBean> liangPhones) {
		// Forwards to preparePreSearch, which copies the map before showing it.
		a.preparePreSearch(phones, liangPhones);
	}
}
