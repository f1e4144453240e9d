/*
 * Lets the user type a numeric prefix, ask the Jucore backend for matching numbers, pick one from
 * a list, check its status and continue to a confirmation screen. Typed digits pass through a
 * digit-only input filter and a text watcher. The search action chooses a request by length: a
 * prefix-list request for 3 to 5 digits, cut to 3, or a special-number request for 6 digits.
 * Replies arrive as broadcasts on three actions to a SearchResultReceiver that is registered in
 * setupListeners and unregistered in onDestroy. The static accessors let the helper classes read
 * and drive this screen's views, flags and methods.
 */
package ws.cysano.im.ui.telvivex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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

import app.analytics.GaReporter;
import app.telvivex.select.NewCountryCodeAdapter;
import app.telvivex.ui.SearchResultReceiver;
import app.telvivex.ui.NxxListRequestRunnable;
import app.telvivex.ui.DigitOnlyInputFilter;
import app.telvivex.ui.SelectLiangNumberClickListener;
import app.telvivex.ui.SelectLiangNumberTextWatcher;
import app.telvivex.ui.SelectLiangNumberFocusRunnable;
import app.ui.dialog2.CustomDialog;
import app.util.StringUtil;
import app.util.TelviVexUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneInfoCanApply;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.sentry.R;

public class PrivateSelectLiangNumberActivity extends BasePrivateActivity implements
    View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
    AbsListView.OnScrollListener {
  public EditText codeInput;
  public ListView phoneListView;
  public LinearLayout descLayout;
  public LinearLayout phoneLayout;
  public RelativeLayout tipLayout;
  public TextView tipText;
  public LinearLayout listContainer;
  public ImageView deleteIcon;
  public TextView codeHint;
  public Button searchButton;
  public NewCountryCodeAdapter phoneAdapter;
  /**
   * Created when the activity is constructed, so it is bound to that thread's looper; all delayed
   * work here (the initial prefix request and the focus refresh) is posted through it.
   */
  public Handler handler = new Handler();
  /**
   * Set to true just before a list row writes its number into the input; the helpers read and
   * reset it through the accessors.
   */
  public boolean selectedFromList;
  /**
   * True while a special-number request started from a list row is outstanding; it is cleared
   * again if that request throws.
   */
  public boolean specialRequesting = false;
  /**
   * One-shot flag for onWindowFocusChanged: it is cleared on the first refresh and set again in
   * onRestart.
   */
  public boolean refreshOnFocus = true;
  public BroadcastReceiver numberGroupReceiver = new SearchResultReceiver(this);

  public TextWatcher searchTextWatcher = new SelectLiangNumberTextWatcher(this);

  // Accessors used by the helper classes of this screen.
  public static boolean isSelectedFromList(PrivateSelectLiangNumberActivity activity) {
    return activity.selectedFromList;
  }

  public static NewCountryCodeAdapter getPhoneAdapter(PrivateSelectLiangNumberActivity activity) {
    return activity.phoneAdapter;
  }

  public static EditText getCodeInput(PrivateSelectLiangNumberActivity activity) {
    return activity.codeInput;
  }

  public static void accessLaunchConfirmActivity(PrivateSelectLiangNumberActivity activity) {
    activity.launchConfirmActivity();
  }

  public static void accessShowWarningDialog(PrivateSelectLiangNumberActivity activity) {
    activity.showWarningDialog();
  }

  public static void accessPostDelayedRefresh(PrivateSelectLiangNumberActivity activity) {
    activity.postDelayedRefresh();
  }

  public static ImageView getDeleteIcon(PrivateSelectLiangNumberActivity activity) {
    return activity.deleteIcon;
  }

  public static void accessClearAdapterIfNotEmpty(PrivateSelectLiangNumberActivity activity) {
    activity.clearAdapterIfNotEmpty();
  }

  public static boolean accessCheckSearchInput(PrivateSelectLiangNumberActivity activity) {
    return activity.checkSearchInput();
  }

  public static void accessShowKeyboard(PrivateSelectLiangNumberActivity activity) {
    activity.showKeyboard();
  }

  public static Button getSearchButton(PrivateSelectLiangNumberActivity activity) {
    return activity.searchButton;
  }

  public static LinearLayout getPhoneLayout(PrivateSelectLiangNumberActivity activity) {
    return activity.phoneLayout;
  }

  public static LinearLayout getDescLayout(PrivateSelectLiangNumberActivity activity) {
    return activity.descLayout;
  }

  public static RelativeLayout getTipLayout(PrivateSelectLiangNumberActivity activity) {
    return activity.tipLayout;
  }

  public static Handler getHandler(PrivateSelectLiangNumberActivity activity) {
    return activity.handler;
  }

  public static void accessUpdateTipText(PrivateSelectLiangNumberActivity activity) {
    activity.updateTipText();
  }

  public static boolean isSpecialRequesting(PrivateSelectLiangNumberActivity activity) {
    return activity.specialRequesting;
  }

  public static void accessSearchByPrefix(PrivateSelectLiangNumberActivity activity) {
    activity.searchByPrefix();
  }

  /**
   * Returns the value it was given, so a caller can use the assignment as an expression.
   */
  public static boolean setSelectedFromList(PrivateSelectLiangNumberActivity activity, boolean value) {
    activity.selectedFromList = value;
    return value;
  }

  public static void accessSwitchDescAndTip(PrivateSelectLiangNumberActivity activity, boolean showDesc) {
    activity.switchDescAndTip(showDesc);
  }

  public static boolean setSpecialRequesting(PrivateSelectLiangNumberActivity activity, boolean value) {
    activity.specialRequesting = value;
    return value;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // findViews must run first, because initData and setupListeners both dereference the views it
    // assigns.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_private_select_liang_number);
    findViews();
    initData();
    setupListeners();
  }

  public final void findViews() {
    codeInput = (EditText) findViewById(R.id.edt_code);
    phoneListView = (ListView) findViewById(R.id.lv_phone);
    descLayout = (LinearLayout) findViewById(R.id.ll_desc);
    phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
    listContainer = (LinearLayout) findViewById(R.id.linear_lv_phone);
    deleteIcon = (ImageView) findViewById(R.id.iv_delete);
    codeHint = (TextView) findViewById(R.id.tv_code);
    searchButton = (Button) findViewById(R.id.btn_search);

    tipLayout = (RelativeLayout) findViewById(R.id.pp_tip_relativelayout);
    tipText = (TextView) findViewById(R.id.pp_tip_textview);

  }

  /**
   * Runs before setupListeners, so the text set from the intent extra fires no text watcher and is
   * not passed through the digit filter.
   */
  private void initData() {
    phoneAdapter = new NewCountryCodeAdapter(this);
    phoneListView.setAdapter(phoneAdapter);
    loadingDialog = new LoadingDialog(this);
    loadingDialog.setIndeterminate(true);

    // A prefix handed over by the launching screen is searched straight away: fewer than 3
    // characters shows the info dialog; otherwise the loading dialog shows and the list request is
    // posted 500 ms later.
    if (!StringUtil.isEmpty(getIntent().getStringExtra("SearchedAreaCode"))) {
      String number = getIntent().getStringExtra("SearchedAreaCode");
      codeInput.setText(number);
      codeInput.setSelection(number.length()); // 将光标移至文字末尾

      if (number.length() < 3) {
        showInfoDialog();
      } else {
        showLoadingDialog();
        Runnable runnable = new NxxListRequestRunnable(this, number);
        handler.postDelayed(runnable, 500);
      }
    }
  }

  private void setupListeners() {
    codeInput.addTextChangedListener(searchTextWatcher);
    codeInput.setOnEditorActionListener(this);

    phoneListView.setOnItemClickListener(this);
    phoneListView.setOnScrollListener(this);

    descLayout.setOnClickListener(this);
    setInputFilter();

    // One receiver handles all three reply actions: number groups, special numbers and
    // number-status checks.
    IntentFilter filter = new IntentFilter(
        "ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_GROUP");
    filter.addAction("ws.cysano.im.model.constant.GET_SPECIAL_PRIVATE_NUMBER");
    filter.addAction("ws.cysano.im.model.constant.CHECK_PRIVATE_NUMBER");
    // From API 33 the receiver is registered as not exported, so broadcasts from other apps are
    // not delivered to it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(numberGroupReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(numberGroupReceiver, filter);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Balances the single registration made from onCreate; unregistering a receiver that was never
    // registered would throw.
    unregisterReceiver(numberGroupReceiver);
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
    case R.id.iv_back:
      TelviVexUtils.hideKeyboard(this, v);
      onBackPressed();
      break;

    case R.id.btn_search:
      // Sends the search button through the same path as the keyboard's search action, so both
      // behave the same.
      onEditorAction((TextView) v, EditorInfo.IME_ACTION_SEARCH, null);
      break;

    case R.id.btn_continue:
      checkSelectedNumber();
      break;

    case R.id.linear_lv_phone:
    case R.id.ll_desc:
      TelviVexUtils.hideKeyboard(this, v);
      break;

    case R.id.iv_delete:
      // Clearing the text and the list together, then reopening the keyboard, leaves the screen
      // ready for a new prefix.
      codeInput.setText("");
      clearAdapterIfNotEmpty();
      showKeyboard();
      break;

    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // This also runs when focus is lost, since hasFocus is not checked. With an empty list a
    // refresh is posted once; the flag stops repeats until onRestart sets it again.
    if (refreshOnFocus && phoneAdapter != null && phoneAdapter.getCount() == 0) {
      refreshOnFocus = false;
      postDelayedRefresh();
    }
  }

  @Override
  public void onRestart() {
    super.onRestart();
    refreshOnFocus = true;
  }

  @Override
  public void onBackPressed() {
    // Back only finishes this screen when it came from the profile editor, carries no coupon
    // extra, or has gift_show_pretty_number equal to "prettyNumber". Otherwise
    // PrivateInterimActivity is started first.
    if (("MyProfileEditActivity".equals(getIntent().getStringExtra("from")))
        || StringUtil.isEmpty(getIntent().getStringExtra("coupon"))
        || (getIntent().getStringExtra("gift_show_pretty_number") != null && getIntent()
            .getStringExtra("gift_show_pretty_number")
            .equals("prettyNumber"))) {

    } else {
      Intent highNumber =
          new Intent(PrivateSelectLiangNumberActivity.this,
              PrivateInterimActivity.class);
      startActivity(highNumber);
    }
    super.onBackPressed();
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      String searchText = codeInput.getText().toString().trim();
      // Text that is not all digits only hides the keyboard and sends no request.
      if (TelviVexUtils.isAllDigits(searchText)) {

        GaReporter.logEventIfNotNull(this, "Private Number",
            "私密号码-获取靓号search", null, 0);

        // Lengths 0 to 2 fall through to the info dialog. Exactly 3 digits request that prefix,
        // and 6 digits request special numbers. Lengths above 6 match no case and send nothing.
        switch (searchText.length()) {
        case 0:

        case 1:

        case 2:
          showInfoDialog();
          break;
        case 3:
          showLoadingDialog();
          requestNxxList(searchText);
          break;

        case 4:

        case 5:
          // Only the first three digits are sent. For example, "41552" is requested as "415".
          searchText = searchText.substring(0, 3);
          showLoadingDialog();
          requestNxxList(searchText);
          break;

        case 6:
          showLoadingDialog();
          // retrieve the searched number
          TelviVexUtils.hideKeyboard(this, v);
          // The old rows are cleared before the request so results for an earlier prefix are not
          // shown with the new ones.
          phoneAdapter.reset();

          try {

            GaReporter.logEventIfNotNull(this, "Private Number",
                "私密号码-获取靓号列表", null, 0);

            Jucore.getInstance()
                .getBriveToInst()
                .RequestSpecialNumberList(0, 0,
                    1, searchText, 0);

          } catch (Exception e) {
            e.printStackTrace();
            Logger.error(
                "PrivateSelectLiangNumberActivity",
                e.getMessage());
            dismissLoadingDialog();
          }
          break;
        }
        showNetworkError();
      } else {
        TelviVexUtils.hideKeyboard(this, v);
      }
    }
    // Returning false leaves the action unconsumed, so the editor's default handling still runs.
    return false;
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view,
      final int position, final long id) {

    // In filtering mode a tap selects the row and checks it at once. Otherwise the row's number
    // becomes the new search.
    if (phoneAdapter.getFiltering()) {
      phoneAdapter.selectItem(position);
      checkSelectedNumber();
    } else {
      TelviVexUtils.hideKeyboard(this, view);
      String strNumber = phoneAdapter.getItem(position).phoneNumber;
      // Drops the first character of the row's number. For example, "X123456" becomes "123456",
      // which is then searched as a 6-digit special number.
      strNumber = strNumber.substring(1);

      // Set before setText because the text watcher runs inside setText and can then tell this
      // change came from the list.
      selectedFromList = true;
      codeInput.setText(strNumber);
      codeInput.setSelection(codeInput.length());// /将光标移至输入框末尾

      showLoadingDialog();
      try {

        GaReporter.logEventIfNotNull(this, "Private Number",
            "私密号码-获取靓号列表", null, 0);

        // Raised before the call and lowered in the catch, so it stays true only while a request
        // may really be pending.
        specialRequesting = true;

        Jucore.getInstance()
            .getBriveToInst()
            .RequestSpecialNumberList(
                0, 0, 1,
                strNumber, 0);
      } catch (Exception e) {
        e.printStackTrace();
        specialRequesting = false;
        Logger.error("PrivateSelectLiangNumberActivity", e.getMessage());
        dismissLoadingDialog();
      }

      phoneAdapter.reset();
      showNetworkError();
    }
  }

  public final void launchConfirmActivity() {

    GaReporter.logEventIfNotNull(this, "Private Number",
        "私密号码—靓号选择后继续", null, 0);

    CodeBean bean = phoneAdapter.getSelectedCode();
    Intent intent =
        new Intent(PrivateSelectLiangNumberActivity.this,
            PrivateConfirmPhoneNumberActivity.class);
    // Copies every extra of the launching intent, then adds the selected number under "code_bean".
    // Request code 1 is matched in onActivityResult.
    intent.putExtras(this.getIntent());
    intent.putExtra("code_bean", bean);
    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.info(
        "PrivateSelectLiangNumberActivity",
        "onActivityResult22336, requestCode:" + requestCode + ", resultCode:"
            + resultCode);

    // Only an OK result for request 1 closes this screen. Backing out of the confirmation screen
    // returns here with the selection intact.
    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
      finish();
    }
  }

  public final void checkSelectedNumber() {
    PrivatePhoneInfoCanApply codeBean = phoneAdapter.getSelectedCode();
    // Nothing happens when no row is selected, so no loading dialog is left open.
    if (codeBean == null) {
      return;
    }

    String strNumber = getIntent().getStringExtra("phone_number");
    if (!StringUtil.isEmpty(strNumber)) {
      // When the launch intent carries a phone number, the loading dialog cannot be cancelled
      // while the status check runs.
      loadingDialog.setCancelable(false);
    }
    showLoadingDialog();

    PrivatePhoneInfoCanApply phoneInfoCanApply = phoneAdapter.getSelectedCode();
    Logger.info("PrivateSelectLiangNumberActivity",
        "continue 1--" + " Selected Number:"
            + phoneInfoCanApply.phoneNumber + ", Number Type:"
            + phoneInfoCanApply.phoneType
            + ", codeBean.countryCode:"
            + phoneInfoCanApply.countryCode + ", codeBean.areaCode:"
            + phoneInfoCanApply.areaCode);

    try {
      // Sends the selected number's country code, area code, type and number for a status check.
      // If the call throws, the loading dialog is dismissed here.
      Jucore.getInstance()
          .getBriveToInst()
          .CheckNumberStatus(
              0,
              0,
              phoneInfoCanApply.countryCode,
              phoneInfoCanApply.areaCode,
              phoneInfoCanApply.phoneType,
              phoneInfoCanApply.phoneNumber);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.error("PrivateSelectLiangNumberActivity", e.getMessage());
      dismissLoadingDialog();
    }
    showNetworkError();
  }

  @Override
  public void onScroll(final AbsListView view, final int firstVisibleItem,
      final int visibleItemCount, final int totalItemCount) {
  }

  @Override
  public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    // Any change in scroll state hides the keyboard, so it does not cover the list while
    // scrolling.
    TelviVexUtils.hideKeyboard(this, view);
  }

  public final void setInputFilter() {
    DigitOnlyInputFilter digitFilter = new DigitOnlyInputFilter(this);
    InputFilter[] filters = new InputFilter[] { digitFilter };
    // setFilters replaces the whole filter array, so the digit filter is the only filter on the
    // input.
    codeInput.setFilters(filters);
  }

  public final void updateTipText() {
    String searchText = codeInput.getText().toString().trim();
    // Always swaps the description for the tip, even when the length below leaves the tip text
    // unchanged.
    switchDescAndTip(false);
    // For 3 digits the tip names the prefix, 6 and 10 digits have their own messages, and other
    // lengths above 3 name the first three digits. For example, "4155" gives the prefix "415".
    // Lengths 0 to 2 keep the previous text.
    switch (searchText.length()) {
    case 3:
      tipText.setText(getString(R.string.Key_6998, searchText));
      break;
    case 6:

      tipText.setText(getString(
          R.string.private_liang_number_no_start_number, searchText));
      break;
    case 10:
      tipText.setText(R.string.private_liang_number_not_exist_number);
      break;
    default:
      if (searchText.length() > 3) {
        tipText.setText(getString(R.string.Key_6998, searchText.substring(0, 3)));
      }
      break;
    }
  }

  public final boolean checkSearchInput() {
    String searchText = codeInput.getText().toString().trim();
    // The button is shown by default and hidden again only for empty input.
    searchButton.setVisibility(View.VISIBLE);
    // Only lengths 3, 6 and 10 count as a complete search. Empty input also restores the hint and
    // the description panel.
    if (searchText.length() != 3 && searchText.length() != 6
        && searchText.length() != 10) {
      if (searchText.length() == 0) {
        codeHint.setText(R.string.private_search_liang_number);
        searchButton.setVisibility(View.GONE);
        switchDescAndTip(true);
      }

      return false;
    }
    return true;
  }

  public final void showInfoDialog() {
    CustomDialog dialog = new CustomDialog(this);
    dialog.setTitle(R.string.info);
    dialog.showMessageResource(R.string.Key_6986);
    dialog.showSingleButton(R.string.ok, null);
    dialog.show();
  }

  public final void requestNxxList(final String searchText) {
    try {

      GaReporter.logEventIfNotNull(this, "Private Number",
          "search_phone_number_liang_nxx_request", null, 0);

      // parseInt drops leading zeros, so "012" is sent as 12. A non-numeric string throws
      // NumberFormatException, which the catch turns into a log entry and a dismissed dialog.
      Jucore.getInstance().getBriveToInst()
          .RequestNXXList(0, 1, 1,
              Integer.parseInt(searchText));
    } catch (Exception e) {
      e.printStackTrace();
      Logger.error("PrivateSelectLiangNumberActivity", e.getMessage());
      dismissLoadingDialog();
    }
  }

  public final void switchDescAndTip(boolean showDesc) {
    if (showDesc) {
      descLayout.setVisibility(View.VISIBLE);
      tipLayout.setVisibility(View.GONE);
    } else {
      descLayout.setVisibility(View.GONE);
      tipLayout.setVisibility(View.VISIBLE);
    }
  }

  public final void showKeyboard() {
    // The guard covers calls from helpers that run before findViews has assigned the input.
    if (codeInput != null) {
      codeInput.requestFocus();
      InputMethodManager manager =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      manager.showSoftInput(codeInput, 0);
    }
  }

  public final void showWarningDialog() {
    CustomDialog dialog = new CustomDialog(this);
    // The dialog cannot be dismissed by touching outside it, so the user must press OK, which
    // SelectLiangNumberClickListener handles.
    dialog.disableCancelOnTouchOutside();
    dialog.setTitle(R.string.warning);
    dialog.showMessageResource(R.string.Key_a_7018);
    dialog.showSingleButton(R.string.ok, new SelectLiangNumberClickListener(this));
    dialog.show();
  }

  public final void postDelayedRefresh() {
    if (handler != null) {
      // Runs SelectLiangNumberFocusRunnable 100 ms later, giving the window time to settle after
      // the focus change.
      handler.postDelayed(new SelectLiangNumberFocusRunnable(this), 100);
    }
  }

  public final void clearAdapterIfNotEmpty() {
    if (phoneAdapter != null && !phoneAdapter.isEmpty()) {
      phoneAdapter.reset();
    }
  }

  public final void searchByPrefix() {
    String text;
    if (codeInput != null) {
      text = codeInput.getText().toString().trim();
      // Requests only when at least three characters are present, using the first three. No
      // loading dialog is shown here, unlike the search-action path.
      if (!StringUtil.isEmpty(text) && text.length() >= 3) {
        requestNxxList(text.substring(0, 3));
      }
    }
  }
}
