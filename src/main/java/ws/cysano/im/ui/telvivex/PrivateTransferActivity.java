/*
 * Lets the user turn call forwarding on or off for one stored phone number and edit the number
 * that calls go to. onCreate builds the views, then loadPhoneBean reads the "phone_number" and
 * "country_code" extras, loads the matching PhoneBean and fills the country label, switch and
 * number field from it, and only then are the provider and the result receiver set up. The forward
 * country is held twice, in phoneBean.forwardCountryCode and in the text of countryText, and the
 * country picker result, formatting and submission all read or change both. Changes go out through
 * the PhoneNumberListener and results come back on a SET_PRIVATE_NUMBER_PARAM broadcast. Static
 * accessors reach fields and private methods through a passed instance.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.telvivex.DefaultPhoneDataProvider;
import app.telvivex.PhoneNumberListener;
import app.telvivex.ui.PhoneNumberTextWatcher;
import app.telvivex.ui.TransferFocusListener;
import app.telvivex.ui.TransferParamReceiver;
import app.ui.dialog2.CustomDialog;
import app.ui.country.PhoneNumbers;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IsValidNumberReturnValue;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class PrivateTransferActivity extends BasePrivateActivity implements
        View.OnClickListener {
    /**
     * Set in initData; isValidNumber uses its phone number parser.
     */
    public Jucore jucore;
    public EditText numberEdit;
    public CMCheckBox forwardSwitch;
    public LoadingDialog waitDialog;
    public TextView doneText, cancelText, countryText, noticeText;
    /**
     * Digits the user typed, stored through setInputNumber and empty until then. A done click
     * drops one leading zero from it before validation.
     */
    public String inputNumber = "";
    /**
     * Set true by submitForward and read through isSubmitting; nothing in this class sets it back
     * to false.
     */
    public boolean submitting = false;
    /**
     * Loaded by loadPhoneBean, and when no row matches the activity finishes. Its forward fields
     * are edited in place as the user changes the country, the switch and the number.
     */
    public PhoneBean phoneBean = null;
    public LinearLayout transferLayout;
    /**
     * The intent's "country_code" extra, or -1 when it is absent; it is only applied when
     * multiCountry is true.
     */
    public int countryCode;
    public PhoneNumberUtil phoneNumberUtil;
    /**
     * True when PhoneNumbers.isSpecialCountry accepts countryCode. It locks the forward country
     * and leaves the invalid-number dialog with its title alone.
     */
    public boolean multiCountry;
    /**
     * Created in initData, so it is still null while loadPhoneBean runs. Every server change for
     * the switch and the forward number goes through it.
     */
    public PhoneNumberListener orderManager;
    //接收修改forward number 结果的广播接受者
    public BroadcastReceiver receiver = new TransferParamReceiver(this);

    public static PhoneBean getPhoneBean(PrivateTransferActivity activity) {
        return activity.phoneBean;
    }

    public static void accessLoadPhoneBean(PrivateTransferActivity activity) {
        activity.loadPhoneBean();
    }

    public static void accessDismissLoading(PrivateTransferActivity activity) {
        activity.dismissLoading();
    }

    public static boolean isSubmitting(PrivateTransferActivity activity) {
        return activity.submitting;
    }

    public static String getInputNumber(PrivateTransferActivity activity) {
        return activity.inputNumber;
    }

    public static TextView getDoneText(PrivateTransferActivity activity) {
        return activity.doneText;
    }

    public static EditText getNumberEdit(PrivateTransferActivity activity) {
        return activity.numberEdit;
    }

    public static void accessSaveBean(PrivateTransferActivity activity, PhoneBean phoneBean) {
        activity.saveBean(phoneBean);
    }

    public static String accessFormatPhoneNumber(PrivateTransferActivity activity, String number) {
        return activity.formatPhoneNumber(number);
    }

    public static String setInputNumber(PrivateTransferActivity activity, String number) {
        activity.inputNumber = number;
        return number;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_private_transfer);

        // initUI must run first because loadPhoneBean writes into the views it looks up. When
        // loadPhoneBean calls finish(), onCreate still carries on, so the receiver is registered
        // and the unregister in onDestroy has a registration to match.
        initUI();
        loadPhoneBean();
        initData();
        registerTransferReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Wires the text watcher and focus listener to the number field. The loading dialog is not
     * cancelable, so it stays up until dismissLoading closes it.
     */
    public final void initUI() {
        transferLayout = (LinearLayout) findViewById(R.id.ll_transfer);
        numberEdit = (EditText) findViewById(R.id.edt_number);
        forwardSwitch = (CMCheckBox) findViewById(R.id.checkbox_forward_switch);
        numberEdit.addTextChangedListener(new PhoneNumberTextWatcher(this));
        numberEdit.setOnFocusChangeListener(new TransferFocusListener(this));

        doneText = (TextView) findViewById(R.id.private_transfer_done_tv);
        cancelText = (TextView) findViewById(R.id.private_transfer_cancel_tv);
        countryText = (TextView) findViewById(R.id.private_transfer_country_tv);
        waitDialog = new LoadingDialog(this);
        waitDialog.setCancelable(false);

        noticeText = (TextView) findViewById(R.id.forward_notice);
    }

    private void loadPhoneBean() {
        Intent intent = getIntent();

        String phoneNumber = intent.getStringExtra("phone_number");
        countryCode = intent.getIntExtra("country_code", -1);
        multiCountry = PhoneNumbers.isSpecialCountry(countryCode);

        // Looks up the row for the current user id and the "phone_number" extra.
        phoneBean = TelviVexTableOperation.getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()), phoneNumber);
        if (phoneBean == null) {
            finish();
            return;
        }

        // The stored code is kept to cut the prefix from the stored forward number below.
        int storedForwardCode = phoneBean.forwardCountryCode;
        // Code 1 is shown as US and 52 as Mexico. Any other code is shown as China and rewritten to 86.
        if (phoneBean.forwardCountryCode == 1) {
            countryText.setText(R.string.private_forward_us);
        } else if (phoneBean.forwardCountryCode == 52) {
            countryText.setText(R.string.private_forward_mexico);
        } else {
            countryText.setText(R.string.private_forward_china);
            phoneBean.forwardCountryCode = 86;
        }

        // The switch and the number section follow callForwardFlag. INVISIBLE keeps the section's
        // space in the layout.
        if (phoneBean.callForwardFlag) {
            forwardSwitch.setChecked(true);
            transferLayout.setVisibility(View.VISIBLE);
        } else {
            forwardSwitch.setChecked(false);
            transferLayout.setVisibility(View.INVISIBLE);
        }

        // forward number 去掉国家码后显示
        if (!DateTextUtil.isEmpty(phoneBean.forwardNumber)) {
            // Cuts as many leading characters as the stored code has digits. For example, stored
            // 86 and "8613812345678" give "13812345678", which shows as "138-1234-5678" because
            // the label is already China at this point.
            String numberStr = phoneBean.forwardNumber.substring(String.valueOf(storedForwardCode).length());
            numberEdit.setText(formatPhoneNumber(numberStr));
        }

        // Done starts hidden. onActivityResult shows it when a country change reformats a typed
        // number.
        doneText.setVisibility(View.GONE);
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        noticeText.setText(getResources().getString(R.string.Key_5037_call_forwarding_notes));

        // A multi-country number fixes the forward country to the intent's country_code, and the
        // selector row is disabled. This runs after the prefix was cut using the stored code.
        if (multiCountry) {
            // The label becomes the country name followed by the code in parentheses.
            noticeText.setText(getResources().getString(R.string.Key_6557_call_forwarding_notes_multi_country, getString(PhoneNumbers.getCountryNameResId(countryCode))));
            countryText.setText(getResources().getString(PhoneNumbers.getCountryNameResId(countryCode)) + "(" + countryCode + ")");
            phoneBean.forwardCountryCode = countryCode;
            ((RelativeLayout) findViewById(R.id.private_transfer_country_rl)).setClickable(false);
            ((ImageView) findViewById(R.id.country_select_arrow)).setVisibility(View.INVISIBLE);
        }
        Logger.info("PrivateTransferActivity", "------destinit--->" + phoneBean.forwardDestCode);
    }

    public final void initData() {
        jucore = Jucore.getInstance();
        orderManager = new DefaultPhoneDataProvider();
    }

    private void registerTransferReceiver() {
        // 注册广播，修改transfer number后返回结果的广播接受者
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
        // Results of forward-number changes arrive on this action. The done and cancel labels get
        // their click listeners only here, after registration.
        registerReceiverSafely(receiver, intentFilter);

        doneText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    /**
     * 关闭等待对话框
     */
    public final void dismissLoading() {
        // Dismisses only a dialog that is showing on an activity that is not finishing, so
        // repeated calls do nothing.
        if (waitDialog != null && waitDialog.isShowing() && !isFinishing()) {
            waitDialog.dismiss();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the country picker started by openCountrySelector. Other request codes and
        // non-OK results change nothing.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // Index 0 and 2 map to code 1 with a US or Canada label, 1 maps to China with
                    // 86, and 3 maps to Mexico with 52. Any other index is ignored, and a missing
                    // extra counts as 0.
                    int index = data.getIntExtra("selectIndex", 0);
                    switch (index) {
                        case 0:
                        case 2:
                            if (index == 0) {
                                // The label is set before formatting because formatPhoneNumber
                                // picks its pattern from countryText, so the typed number is
                                // regrouped for the new country. Regrouping and showing done
                                // happen only when the old code was 86.
                                countryText.setText(R.string.private_forward_us);
                            } else {
                                countryText.setText(R.string.private_forward_canada);
                            }

                            if (phoneBean.forwardCountryCode == 86 && !DateTextUtil.isEmpty(inputNumber)) {
                                numberEdit.setText(formatPhoneNumber(inputNumber));
                                doneText.setVisibility(View.VISIBLE);
                            }
                            // The code is replaced only after the old value has been compared
                            // above.
                            phoneBean.forwardCountryCode = 1;
                            break;
                        case 1:
                            countryText.setText(R.string.private_forward_china);

                            // 选择国家后，若当前国家是美国，且输入框里号码非空，
                            // 需要把输入框的内容切换到格式化之后的号码
                            if (phoneBean.forwardCountryCode == 1 && !DateTextUtil.isEmpty(inputNumber)) {
                                // Only a current code of 1 triggers the regrouping here. Switching
                                // from 52 to China keeps the text as it is.
                                doneText.setVisibility(View.VISIBLE);
                                numberEdit.setText(formatPhoneNumber(inputNumber));
                            }
                            phoneBean.forwardCountryCode = 86;
                            break;
                        case 3:
                            countryText.setText(R.string.private_forward_mexico);
                            // 选择国家后，若当前国家是中国，且输入框里号码非空，
                            // 需要把输入框的内容切换到格式化之后的号码
                            if (phoneBean.forwardCountryCode == 86 && !DateTextUtil.isEmpty(inputNumber)) {
                                doneText.setVisibility(View.VISIBLE);
                                numberEdit.setText(formatPhoneNumber(inputNumber));
                            }
                            phoneBean.forwardCountryCode = 52;
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard for whichever view has focus, then always returns RESULT_OK with an
        // empty intent. The cancel label routes here as well.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.
                INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.
                    HIDE_NOT_ALWAYS);
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_transfer_cancel_tv:
                onBackPressed();
                break;
            case R.id.private_transfer_country_rl:
                clearInputFocus();
                openCountrySelector();
                break;
            case R.id.private_transfer_input_number_rl:
                // Focuses the field, puts the cursor after the last character and opens the
                // keyboard.
                numberEdit.requestFocus();
                if (numberEdit.getText() != null) {
                    numberEdit.setSelection(numberEdit.getText().toString().length());
                }
                SoftKeyboardUtil.showSoftKeyboard(numberEdit, this);
                break;
            case R.id.checkbox_forward_switch:
                // The switch and done paths both act only when AppState.isBusy is true. Otherwise
                // done returns at once, and the switch branch sets the switch to the state it
                // already reads.
                showNetworkError();
                if (AppState.getInstance().isBusy) {
                    // Branches on the checked state read at click time. Turning off hides the
                    // number section, clears callForwardFlag and sends the flag with the bean
                    // through setNumberEnabled while loading shows.
                    if (forwardSwitch.isChecked()) {
                        transferLayout.setVisibility(View.INVISIBLE);
                        phoneBean.callForwardFlag = false;

                        showLoading();

                        orderManager.setNumberEnabled(phoneBean.callForwardFlag, phoneBean);
                    } else {
                        transferLayout.setVisibility(View.VISIBLE);
                        phoneBean.callForwardFlag = true;

                        // Turning on with no stored forward number only checks the switch and
                        // shows the section. When a number is stored, it is sent again through
                        // applyNumber.
                        if (DateTextUtil.isEmpty(phoneBean.forwardNumber)) {
                            forwardSwitch.setChecked(phoneBean.callForwardFlag);
                        } else {
                            showLoading();
                            orderManager.applyNumber(phoneBean.forwardCountryCode, phoneBean.forwardCountryCode, phoneBean.forwardNumber, phoneBean);
                        }
                    }
                } else {
                    forwardSwitch.setChecked(forwardSwitch.isChecked());
                }
                break;
            case R.id.private_transfer_done_tv:
                showNetworkError();
                if (!AppState.getInstance().isBusy) {
                    return;
                }
                // Drops a single leading zero: "013812345678" becomes "13812345678", while "0013…"
                // keeps one zero.
                if (inputNumber.indexOf("0") == 0) {
                    inputNumber = inputNumber.substring(1);
                }

                // 判断当前输入是否合法
                if (isValidNumber(String.valueOf(phoneBean.forwardCountryCode), inputNumber)) {
                    // The submitted number is the code followed by the digits. For example, 86 and
                    // "13812345678" give "8613812345678", the form that loadPhoneBean later cuts
                    // back by the code's digit count.
                    String number = String.valueOf(phoneBean.forwardCountryCode) + inputNumber;
                    phoneBean.forwardDestCode = phoneBean.forwardCountryCode;
                    Logger.info("PrivateTransferActivity", "------onClick--->" + phoneBean.forwardCountryCode);
                    clearInputFocus();
                    submitForward(number);
                } else {
                    Logger.info("PrivateTransferActivity", "forward number is not valid " + phoneBean.forwardCountryCode + phoneBean.forwardNumber);
                    showInvalidNumberDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so a tap on empty
        // space drops focus and hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            clearInputFocus();
        }
        return super.onTouchEvent(event);
    }

    /**
     * clear phone number EditText focus, and hide keyboard
     */
    public final void clearInputFocus() {
        numberEdit.clearFocus();
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }

    /**
     * 跳转到国家选择界面
     */
    public final void openCountrySelector() {
        Intent intent = new Intent(this, PrivateSelectCountryActivity.class);

        // Any label other than China or US preselects index 2, for example Canada, Mexico or a
        // multi-country label.
        int selectIndex = 2;// 0:美国 1：中国

        if (countryText.getText().toString().equals(getString(R.string.private_forward_china))) {
            selectIndex = 1;
        } else if (countryText.getText().toString().equals(getString(R.string.private_forward_us))) {
            selectIndex = 0;
        }
        intent.putExtra("selectIndex", selectIndex);
        startActivityForResult(intent, 1);
    }

    /**
     * 中美号码统一进行格式化
     */
    public final String formatPhoneNumber(String number) {
        // Inserts dashes by position and bumps length after each insert, so the next check counts
        // the dash already added.
        StringBuilder builder = new StringBuilder(number);
        int length = builder.length();
        // For the China label with a leading zero, the dash follows three digits when the second
        // digit is 1 or 2 ("01012345678" becomes "010-12345678") and four otherwise ("07551234567"
        // becomes "0755-1234567"). Without a leading zero the groups are 3-4-4: "13812345678"
        // becomes "138-1234-5678".
        if (countryText.getText().toString().equals(getString(R.string.private_forward_china))) {
            if (length > 0 && number.charAt(0) == '0') {
                if (length > 3 && (number.charAt(1) == '1' || number.charAt(1) == '2')) {
                    builder.insert(3, "-");
                } else if (length > 4) {
                    builder.insert(4, "-");
                }
            } else {
                if (length > 3) {
                    builder.insert(3, "-");
                    length++;
                }
                if (length > 8) {
                    builder.insert(8, "-");
                    length++;
                }
                if (length > 13) {
                    builder.insert(13, "-");
                }
            }
        } else {
            // Any other label uses 3-3-4 groups: "2125551234" becomes "212-555-1234". A dash at 12
            // needs more than 12 characters after the earlier dashes.
            if (length > 3) {
                builder.insert(3, "-");
                length++;
            }
            if (length > 7) {
                builder.insert(7, "-");
                length++;
            }
            if (length > 12) {
                builder.insert(12, "-");
            }
        }
        return builder.toString();
    }

    /**
     * 显示错误对话框
     */
    public final void showInvalidNumberDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.private_forward_invalid);
        // For multi-country numbers the dialog shows only its title.
        if (!multiCountry)
            dialog.showMessageResource(R.string.pn_choose_friend_activity_phone_number_invalid);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
    }

    /**
     * 提交链接请求
     */
    public final void submitForward(String number) {
        // Stores the full number on the bean before sending, so the bean passed to applyNumber
        // already carries it. forwardCountryCode is passed for both code arguments.
        submitting = true;
        showLoading();

        phoneBean.forwardNumber = number;

        orderManager.applyNumber(phoneBean.forwardCountryCode, phoneBean.forwardCountryCode, phoneBean.forwardNumber, phoneBean);
    }

    /**
     * 显示等待对话框
     */
    public final void showLoading() {
        // Shows only when the dialog is not already showing and the activity is not finishing.
        if (waitDialog != null && !waitDialog.isShowing() && !isFinishing()) {
            waitDialog.show();
        }
    }

    /**
     * 判断当前输入号码是否合法
     */
    public final boolean isValidNumber(String countryCode, String phoneNumber) {
        // Short.parseShort throws NumberFormatException for text that is not a short. The number
        // counts as valid only when the parser returns a value with errCode 0, and a null result
        // means invalid.
        IsValidNumberReturnValue value = jucore.getPhoneNumberParser().IsValidNumber(Short.parseShort(countryCode), phoneNumber);
        if (value != null && value.errCode == 0) {
            return true;
        }

        return false;
    }

    /**
     * 把数据对象保存更新到数据库
     */
    public final void saveBean(PhoneBean phoneBean) {
        // Writes the bean's settings under the current user id; null is ignored.
        if (phoneBean == null) return;
        TelviVexTableOperation.updateVoicemailSettings(String.valueOf(AppState.getInstance().getUserId()), phoneBean);
        Logger.info("PrivateTransferActivity", "------ dest back--->" + phoneBean.forwardDestCode);
    }

}
