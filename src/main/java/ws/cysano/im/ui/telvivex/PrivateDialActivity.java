/*
 * Provides a dial pad for placing an outgoing call from one of the user's private numbers. Digits
 * from the keypad grid or a picked contact are kept unformatted in phoneNumber and shown formatted
 * in the EditText, according to the selected country code. The intent extras decide whether a
 * PhoneBean for the caller's own number is loaded; that bean drives the remaining-minutes line and
 * gates startCall, which launches PrivateCallActivity only when the bean is present. checkAndCall
 * validates length and country rules, network, trial state and consent before calling. Each key
 * press plays its tone on a new thread, and a shared lock guards the ToneGenerator.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.broadcast.BroadcastActions;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.core.AlertHelper;
import app.guide.ConsentText;
import app.telvivex.dial.GiftTrialManager;
import app.ui.country.PhoneNumbers;
import app.telvivex.ui.PrivateDialConfirmListener;
import app.telvivex.ui.PrivateDialHandler;
import app.telvivex.ui.PrivateDialReceiver;
import app.telvivex.ui.ToneRunnable;
import app.telvivex.select.DialPadAdapter;
import app.util.ActivityStateUtil;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.contacts.private_number.DialChooseContactActivity;
import ws.cysano.im.ui.guide_page_new.GuidePageNewTelviVexActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PrivateDialActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnLongClickListener {
    /**
     * Created once in initToneGenerator; it is null when creation failed or after onDestroy
     * released it, and access goes through toneLock.
     */
    public ToneGenerator toneGenerator;

    /**
     * Copy of the system dtmf_tone setting, read once at startup; when it is false, no tone
     * threads are started.
     */
    public boolean dtmfToneEnabled;

    /**
     * The same object that getToneLock hands out; onDestroy releases the generator while holding
     * it.
     */
    public Object toneLock = new Object();

    public DialPadAdapter keypadAdapter;

    public EditText numberEditText;

    public GridView keypadGrid;

    public Button countryCodeButton;

    public ImageView callButton;

    public ImageView deleteButton;

    public TextView closeButton;

    public PopupWindow countryPopup;

    /**
     * Selected country code without the leading '+', refreshed on each startCall.
     */
    public String countryCodeText = "";

    /**
     * Raw digits as typed or picked. The EditText shows formatPhoneNumber of this value, so every
     * edit changes this field first and then re-renders.
     */
    public String phoneNumber = "";

    /**
     * Makes the slide-in animation run only on the first resume.
     */
    public boolean firstResume = true;

    /**
     * The user's own private number. It is null unless the launch intent carried localPhoneNumber
     * without activityType, or a request-102 result reloaded it; while it is null, startCall
     * launches nothing.
     */
    public PhoneBean phoneBean = null;

    /**
     * From the "count" extra; only passed on to showCallInfo.
     */
    public int callCount = 0;

    /**
     * Key for loading phoneBean, both at start and after a request-102 result.
     */
    public String localPhoneNumber = "";

    public String activityType = "";

    /**
     * True when launched with activityType "AddTelviVexGuideActivity"; it makes checkAndCall open
     * the consent guide whenever consent text can be shown.
     */
    public boolean fromGuidePage = false;

    public Handler handler = new PrivateDialHandler(this);
    public BroadcastReceiver callReceiver;

    public PrivateDialActivity() {
        // Created in the constructor so that registerCallReceiver and onDestroy share one
        // instance.
        this.callReceiver = new PrivateDialReceiver(this);
    }

    /**
     * These static accessors let helper objects built with this activity reach its field, tone
     * generator and lock, start a call, or store a number; setPhoneNumber returns the value it
     * stored.
     */
    public static EditText getNumberEditText(PrivateDialActivity activity) {
        return activity.numberEditText;
    }

    public static void startCallFor(PrivateDialActivity activity, String number) {
        activity.startCall(number);
    }

    public static ToneGenerator getToneGenerator(PrivateDialActivity activity) {
        return activity.toneGenerator;
    }

    public static String setPhoneNumber(PrivateDialActivity activity, String number) {
        activity.phoneNumber = number;
        return number;
    }

    public static Object getToneLock(PrivateDialActivity activity) {
        return activity.toneLock;
    }

    @Override
    public void finish() {
        // Every exit path, including the close and back buttons and the request results, ends with
        // the slide-down animation.
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the contact pick started in pickContact.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Dashes are removed before any prefix test, e.g. "138-0000-1111" becomes
                    // "13800001111".
                    this.phoneNumber = data.getStringExtra("phoneNumber");
                    this.phoneNumber = this.phoneNumber.replace("-", "");

                    String countryCode = data.getStringExtra("countryCode");
                    // For a special country code, the two-digit prefixes 44, 34, 42, 46 and 31 are
                    // cut and the number is shown unformatted, with the country button left
                    // unchanged.
                    if ((!DateTextUtil.isEmpty(countryCode)) && (PhoneNumbers.isSpecialCountry(Integer.valueOf(countryCode).intValue()))) {
                        if ((this.phoneNumber.startsWith("44")) || (this.phoneNumber.startsWith("34"))
                                || (this.phoneNumber.startsWith("42")) || (this.phoneNumber.startsWith("46"))
                                || (this.phoneNumber.startsWith("31"))) {
                            this.phoneNumber = this.phoneNumber.substring(2, this.phoneNumber.length()).trim();
                        }

                        this.numberEditText.setText(this.phoneNumber);
                    } else {
                        // Strip a leading country prefix and pick the matching country code
                        if (this.phoneNumber.startsWith("86")) {
                            this.phoneNumber = this.phoneNumber.substring(2, this.phoneNumber.length()).trim();
                            this.countryCodeButton.setText("+86");
                        } else if (this.phoneNumber.startsWith("+86")) {
                            this.phoneNumber = this.phoneNumber.substring(3, this.phoneNumber.length()).trim();
                            this.countryCodeButton.setText("+86");
                        } else if (this.phoneNumber.startsWith("+1")) {
                            this.phoneNumber = this.phoneNumber.substring(2, this.phoneNumber.length()).trim();
                            this.countryCodeButton.setText("+1");
                        } else if (("en".equals(ActivityStateUtil.getLanguage())) && (this.phoneNumber.startsWith("1"))) {
                            // A bare leading 1 is treated as a country prefix only when the app
                            // language is English.
                            this.phoneNumber = this.phoneNumber.substring(1, this.phoneNumber.length()).trim();
                            this.countryCodeButton.setText("+1");
                        } else if ((this.phoneNumber.startsWith("44")) || (this.phoneNumber.startsWith("34"))
                                || (this.phoneNumber.startsWith("42")) || (this.phoneNumber.startsWith("46"))
                                || (this.phoneNumber.startsWith("31"))) {
                            // These two-digit prefixes are cut without changing the country
                            // button.
                            this.phoneNumber = this.phoneNumber.substring(2, this.phoneNumber.length()).trim();
                        }

                        // Example: "+8613800001111" leaves "13800001111" with the button set to
                        // "+86", which formatPhoneNumber shows as "138-0000-1111".
                        String formatted = formatPhoneNumber(this.phoneNumber);
                        this.numberEditText.setText(formatted);
                    }
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // Request 102: on OK the bean is reloaded and the minutes line redrawn, and
                    // any other result closes the dial pad. Request 103 closes it only on OK.
                    this.phoneBean = TelviVexTableOperation
                            .getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()), this.localPhoneNumber);
                    showCallInfo(this.phoneBean, this.callCount);
                } else {
                    finish();
                }
                break;
            case 103:
                if (resultCode == RESULT_OK)
                    finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_contact:
                pickContact();
                break;
            case R.id.btn_code:
            case R.id.ll_country:
                showCountryPopup();
                break;
            case R.id.close_btn:
                finish();
                break;
            case R.id.call_btn:
                checkAndCall();
                break;
            case R.id.delete_btn:
                // Drops the last raw digit. For a one-digit or empty number the end index clamps
                // to 0, giving "" without an exception.
                this.phoneNumber = this.phoneNumber.substring(0, this.phoneNumber.length() - 1 > 0 ? this.phoneNumber.length() - 1 : 0);
                this.numberEditText.setText(formatPhoneNumber(this.phoneNumber));
                break;
            case R.id.tv_delete:
                // Routed as keypad position 11, which onItemClick neither appends nor plays, so
                // only the cursor moves to the end.
                onItemClick(this.keypadGrid, null, 11, -1L);
                break;
            // All four country rows share one handler, which reads the code from the row's tag.
            case R.id.pop_mx_code_relativelayout:
                onCountrySelected(view);
                break;
            case R.id.pop_cn_code_relativelayout:
                onCountrySelected(view);
                break;
            case R.id.pop_us_code_relativelayout:
                onCountrySelected(view);
                break;
            case R.id.pop_ca_code_relativelayout:
                onCountrySelected(view);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews must run before initToneGenerator sets the country button,
        // before bindListeners wires the adapter, and before readIntentExtras calls showCallInfo.
        setContentView(R.layout.view_private_dial);
        initViews();
        initToneGenerator();
        bindListeners();
        readIntentExtras();

        registerCallReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // An IllegalArgumentException, thrown when the receiver is not registered, is ignored.
            unregisterReceiver(this.callReceiver);
        } catch (IllegalArgumentException ex) {
        }
        // Released under toneLock so that code holding the same lock never sees a generator
        // mid-release; nulling the field makes later checks skip it.
        synchronized (this.toneLock) {
            if (this.toneGenerator != null) {
                this.toneGenerator.release();
                this.toneGenerator = null;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 12 and 13 are ignored entirely. Positions 9 and 11 play no tone and append
        // nothing, and 14 starts the call. Every other position appends the adapter item's digit
        // and re-renders.
        if ((position == 12) || (position == 13)) {
            return;
        }

        playKeyTone(position);

        if ((position != 9) && (position != 11)) {
            if (position != 14) {
                this.phoneNumber = this.phoneNumber + this.keypadAdapter.getItem(position).digit;
                this.numberEditText.setText(formatPhoneNumber(this.phoneNumber));
            } else {
                checkAndCall();
            }
        }
        // Keeps the cursor after the last character, since setText moves it back to the start.
        this.numberEditText.setSelection(this.numberEditText.length());
    }

    @Override
    public boolean onLongClick(View view) {
        this.phoneNumber = "";
        this.numberEditText.setText(null);

        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.firstResume) {
            // The entry animation runs only on the first resume; later resumes, such as returning
            // from the contact picker, skip it.
            overridePendingTransition(R.anim.push_bottom_in, 0);
        }
        this.firstResume = false;
    }

    public final void checkAndCall() {
        // The button text minus its '+' is parsed as a short, e.g. "+86" gives 86, for the
        // per-country validity check below.
        short code = Short.valueOf(this.countryCodeButton.getText().toString().substring(1)).shortValue();

        // The default error message is the multi-country variant; the single-country one is used
        // only when a bean exists for a non-special country.
        int toastStringId = R.string.toast_phonenumber_error_multi_country;
        if ((this.phoneBean != null) && (!PhoneNumbers.isSpecialCountry(this.phoneBean.countryCode))) {
            toastStringId = R.string.toast_phonenumber_error;
        }

        String phoneNumber = this.phoneNumber;
        // One leading 0 is dropped before validation and dialing, e.g. "0212345678" becomes
        // "212345678".
        if ((!this.phoneNumber.isEmpty()) && (this.phoneNumber.indexOf("0") == 0)) {
            phoneNumber = this.phoneNumber.substring(1);
        }

        // With +1 selected, the number must be exactly 10 digits after that trim.
        if (("+1".equals(this.countryCodeButton.getText().toString())) && (phoneNumber != null) && (phoneNumber.length() != 10)) {
            ToastUtil.showToast(this, toastStringId);
            return;
        }

        if (!TelviVexUtils.isValidShortPhoneLength(phoneNumber)) {
            ToastUtil.showToast(this, toastStringId);
            return;
        }

        // For a special-country bean, a number that is neither a short number nor valid for the
        // selected code is rejected.
        if ((this.phoneBean != null) && (PhoneNumbers.isSpecialCountry(this.phoneBean.countryCode))
                && (!PhoneNumbers.isShortNumber(phoneNumber)) && (!PhoneNumbers.isValidForCountry(phoneNumber, code))) {
            ToastUtil.showToast(this, toastStringId);
            return;
        }

        // When checkNetworkError returns true, the call stops here.
        if (TelviVexUtils.checkNetworkError(this)) {
            return;
        }
        if (!GiftTrialManager.getInstance().checkState()) {
            Logger.info("PrivateDialActivity", "can not enter TelviVex");
            Toast.makeText(this, getString(R.string.Key_7000), 0).show();
            return;
        }
        // When consent text can be shown and either this came from the guide page or the alert has
        // not been shown, the guide page opens with from=callKeyPad instead of placing the call.
        if ((ConsentText.canShowConsentText()) && ((fromGuidePage) || (!AlertHelper.isAlertShown()))) {
            Intent intent = new Intent(this, GuidePageNewTelviVexActivity.class);
            intent.putExtra("from", "callKeyPad");
            startActivity(intent);
            return;
        }
        // Receives the number with any leading 0 removed, not the raw field.
        startCall(phoneNumber);
    }

    public final void readIntentExtras() {
        // The bean loads only when activityType is empty and localPhoneNumber is non-empty.
        if (getIntent().getStringExtra("activityType") != null) {
            this.activityType = getIntent().getStringExtra("activityType");
        }

        if (getIntent().getStringExtra("localPhoneNumber") != null) {
            this.localPhoneNumber = getIntent().getStringExtra("localPhoneNumber");
        }
        this.callCount = getIntent().getIntExtra("count", 0);

        // A non-empty activityType skips loading the bean, so phoneBean stays null.
        if (!DateTextUtil.isEmpty(this.activityType)) {
            if (this.activityType.equals("AddTelviVexGuideActivity"))
                this.fromGuidePage = true;
        } else if (!DateTextUtil.isEmpty(this.localPhoneNumber)) {
            this.phoneBean = TelviVexTableOperation
                    .getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()), this.localPhoneNumber);
            showCallInfo(this.phoneBean, this.callCount);
            // For a foreign-country bean, the country code is fixed to the bean's, the arrow is
            // hidden, and the button and the country row stop taking clicks.
            if (this.phoneBean.isForeignCountry()) {
                this.countryCodeButton.setText("+" + this.phoneBean.countryCode);
                this.countryCodeButton.setClickable(false);

                ImageView imageView = (ImageView) findViewById(R.id.btn_arrow_select);
                imageView.setVisibility(View.INVISIBLE);
                ((LinearLayout) findViewById(R.id.ll_country)).setClickable(false);
            }
        }
    }

    public final void initToneGenerator() {
        // A saved country code takes precedence; without one, China-region devices get "+86" and
        // others keep the button's default text.
        String countryCode = SettingDatabase.getSetting(SettingPrefs.selectedDialCountryCodeKey, this);
        if (DateTextUtil.isEmpty(countryCode)) {
            if (FileUtils.isChinaRegion(this)) {
                this.countryCodeButton.setText("+86");
            }
        } else {
            this.countryCodeButton.setText(countryCode);
        }

        // Reads the system dtmf_tone setting, treating a missing value as on.
        this.dtmfToneEnabled = (Settings.System.getInt(getContentResolver(), "dtmf_tone", 1) == 1);
        synchronized (this.toneLock) {
            if (this.toneGenerator == null)
                try {
                    // Stream 8 is AudioManager.STREAM_DTMF, and 80 is the volume on
                    // ToneGenerator's 0 to 100 scale. If creation throws a RuntimeException, the
                    // field stays null.
                    this.toneGenerator = new ToneGenerator(8, 80);
                } catch (RuntimeException e) {
                    Logger.error("PrivateDialActivity", "Exception caught while creating local tone generator: " + e);
                    this.toneGenerator = null;
                }
        }
    }

    public final void bindListeners() {
        // Grid taps go to onItemClick. The adapter also receives this activity as its click and
        // long-click listener, so long presses on its views reach onLongClick, which clears the
        // number.
        this.keypadGrid.setOnItemClickListener(this);
        this.keypadAdapter.setOnLongClickListener(this);
        this.keypadAdapter.setOnClickListener(this);

        this.callButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
    }

    public final void initViews() {
        this.numberEditText = (EditText) findViewById(R.id.edt_phone);

        this.countryCodeButton = (Button) findViewById(R.id.btn_code);

        this.keypadGrid = (GridView) findViewById(R.id.gv_keyboard);
        this.keypadAdapter = new DialPadAdapter(this, 12);
        this.keypadGrid.setAdapter(this.keypadAdapter);

        this.deleteButton = (ImageView) findViewById(R.id.delete_btn);

        this.callButton = (ImageView) findViewById(R.id.call_btn);

        this.closeButton = (TextView) findViewById(R.id.close_btn);
    }

    public final void registerCallReceiver() {
        // Listens for the end-call and hangup broadcasts; registered in onCreate and unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter(BroadcastActions.actionBriveToChatEndCall);

        filter.addAction(BroadcastActions.actionBriveToReceiveCallHangup);
        registerReceiver(this.callReceiver, filter);
    }

    public final void showCountryPopup() {
        // Built lazily on first use and then reused; -2 is WRAP_CONTENT for both sizes, and the
        // popup is focusable.
        if (this.countryPopup == null) {
            ViewGroup countryView = (ViewGroup) getLayoutInflater().inflate(R.layout.view_popupwindow_country, null, true);

            this.countryPopup = new PopupWindow(countryView, -2, -2, true);

            // Setting a background together with outside-touchable lets a touch outside the popup
            // dismiss it.
            this.countryPopup.setBackgroundDrawable(new BitmapDrawable());
            this.countryPopup.setContentView(countryView);

            this.countryPopup.setOutsideTouchable(true);
        }
        // Anchored below the title bar, shifted 15 pixels to the right.
        this.countryPopup.showAsDropDown(findViewById(R.id.dial_title_ll), 15, 0);
    }

    public final void pickContact() {
        Intent intent = new Intent(this, DialChooseContactActivity.class);
        // When a bean is loaded, the own number's country code is sent as a string; the result
        // returns to onActivityResult under request code 1.
        if (this.phoneBean != null) {
            intent.putExtra("country_code", "" + this.phoneBean.countryCode);
        }
        startActivityForResult(intent, 1);
    }

    // Maps a keypad grid position to the DTMF digit it plays
    public final void playKeyTone(int position) {
        // Example: position 4 plays 5; positions 9 and 11 and everything above 10 are silent.
        switch (position) {
            case 0:
                playDtmfTone(1);
                break;
            case 1:
                playDtmfTone(2);
                break;
            case 2:
                playDtmfTone(3);
                break;
            case 3:
                playDtmfTone(4);
                break;
            case 4:
                playDtmfTone(5);
                break;
            case 5:
                playDtmfTone(6);
                break;
            case 6:
                playDtmfTone(7);
                break;
            case 7:
                playDtmfTone(8);
                break;
            case 8:
                playDtmfTone(9);
                break;
            case 10:
                playDtmfTone(0);
                break;
            default:
                break;
        }
    }

    public final void startCall(String number) {
        // Asks requestPermission for microphone and storage access. When it returns false the
        // method stops, and the number has already been handed to the PrivateDialConfirmListener.
        if (!requestPermission("PrivateDialActivityClickCall", "microphone", true,
                new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
                new PrivateDialConfirmListener(this, number))) {
            return;
        }
        Intent intent = new Intent(this, PrivateCallActivity.class);
        this.countryCodeText = this.countryCodeButton.getText().toString();
        // The '+' is dropped and the code is prefixed to the number, e.g. "+1" and "4155550123"
        // give "14155550123".
        this.countryCodeText = this.countryCodeText.substring(1);
        String fullNumber = this.countryCodeText + number;
        PrivatePhoneItemOfMine phoneItem = this.phoneBean;
        // Passes only when a bean exists and its own number is non-empty; String.valueOf of the
        // int code is never empty, so without a bean nothing starts.
        if (phoneItem != null && (phoneItem == null || !DateTextUtil.isEmpty(phoneItem.phoneNumber)
                && !DateTextUtil.isEmpty(String.valueOf(this.phoneBean.countryCode)))) {
            intent.putExtra("localNumber", this.phoneBean.phoneNumber);
            intent.putExtra("localCountryCode", String.valueOf(this.phoneBean.countryCode));
            intent.putExtra("phoneNumber", fullNumber);
            intent.putExtra("targetCountryCode", this.countryCodeText);
            startActivity(intent);
        }
    }

    public final void onCountrySelected(View view) {
        // The row tag holds the code digits. The current number is re-rendered in the new format,
        // and the choice is saved as the default for later launches.
        String countryCode = "+" + (String) view.getTag();
        this.countryCodeButton.setText(countryCode);
        this.numberEditText.setText(formatPhoneNumber(this.phoneNumber));
        SettingDatabase.saveSetting(SettingPrefs.selectedDialCountryCodeKey, countryCode, this);
        this.countryPopup.dismiss();
    }

    public final void playDtmfTone(int tone) {
        if (!this.dtmfToneEnabled) {
            return;
        }
        // Each key press starts a separate thread that runs ToneRunnable with the digit.
        Thread thread = new Thread(new ToneRunnable(this, tone));
        thread.start();
    }

    // "+1" numbers become (xxx)xxx-xxxx; others get dash-separated groups
    public final String formatPhoneNumber(String phoneNumber) {
        // Inserts into a copy of the raw digits; length tracks the growing builder, so later
        // insert positions account for earlier inserts.
        StringBuilder builder = new StringBuilder(phoneNumber);
        int length = builder.length();
        if ("+1".equals(this.countryCodeButton.getText().toString())) {
            // Example: "4155550123" becomes "(415)5550123" after the brackets, then
            // "(415)555-0123"; an 11th raw digit would get another dash at index 13.
            if (length > 3) {
                builder.insert(0, "(");
                length++;
                builder.insert(4, ")");
                length++;
            }
            if (length > 7) {
                builder.insert(8, "-");
                length++;
            }
            if (length > 13)
                builder.insert(13, "-");
        } else {
            // Numbers starting with 0 get a single dash: after three characters when the second
            // digit is 1 or 2 (e.g. "0212345678" becomes "021-2345678"), otherwise after four.
            if ((length > 0) && (phoneNumber.charAt(0) == '0')) {
                if ((length > 3) && ((phoneNumber.charAt(1) == '1') || (phoneNumber.charAt(1) == '2')))
                    builder.insert(3, "-");
                else if (length > 4)
                    builder.insert(4, "-");
            } else {
                // Other numbers are grouped 3-4-4 with a further dash at index 13, e.g.
                // "13800001111" becomes "138-0000-1111".
                if (length > 3) {
                    builder.insert(3, "-");
                    length++;
                }
                if (length > 8) {
                    builder.insert(8, "-");
                    length++;
                }
                if (length > 13)
                    builder.insert(13, "-");
            }
        }
        return builder.toString();
    }

    public final void showCallInfo(PhoneBean phoneBean, int count) {
        TextView fromNumber = (TextView) findViewById(R.id.from_number);
        TextView minuteLeft = (TextView) findViewById(R.id.minute_left);

        // Negative levels are shown as 0.
        int level = phoneBean.level;
        if (level < 0) {
            level = 0;
        }
        fromNumber.setText(getResources().getString(R.string.notification_from) + ": " + phoneBean.getFormattedNumber());

        String remindMinsText = getString(R.string.private_text_remain_mins, new Object[]{Integer.valueOf(level)});

        SpannableStringBuilder styledResults = new SpannableStringBuilder(remindMinsText);
        int refillLen;
        // Below 10 the level is a single digit, so one character, at the first place that digit
        // appears in the text, is coloured red (-65536 is Color.RED); flag 34 is
        // SPAN_EXCLUSIVE_INCLUSIVE.
        if (level < 10) {
            refillLen = remindMinsText.indexOf("" + level);
            styledResults.setSpan(new ForegroundColorSpan(-65536), refillLen, refillLen + 1, 34);

            String refill = getString(R.string.private_refill);
        } else if (count > 1) {
            String add_new_number = getString(R.string.security_settings_email_modify);
        }

        minuteLeft.setText(styledResults);
    }
}
