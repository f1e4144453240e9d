/*
 * Introduces getting a private number: it shows a chosen country and, on continue, opens a number
 * picker for that country. onCreate binds the views, registers the back listener, and guesses the
 * country from FileUtils.getCountryIso. It also copies an optional "jumpClearTop" extra into the
 * static AccountConstants flag, which onDestroy resets, and marks the GiftTrialManager singleton
 * as entered. The shared countryCode field is set by detectCountry and updateCountry and by the
 * country list result. chooseNumber reads it after a storage-permission check: code 1 opens the US
 * picker and any other code opens the multi-country picker. The two static helpers only call
 * chooseNumber on the activity they are given.
 */
package ws.cysano.im.ui.telvivex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.GaReporter;
import app.core.account.AccountConstants;
import app.telvivex.dial.GiftTrialManager;
import app.telvivex.ui.GetNumberDialogListener;
import app.util.AccountDialogs;
import app.util.FileUtils;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PrivateGetAPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    public ImageView countryIcon;
    public TextView countryName;
    public Button chooseNumberButton;
    public RelativeLayout countrySelectLayout;
    public TextView backTextView;
    /**
     * Holds the dialing code of the selected country. A value of 1 sends chooseNumber to the
     * US-specific picker.
     */
    public int countryCode;
    public final int usCountryCode = 1;
    public final int chinaCountryCode = 86;
    public final int mexicoCountryCode = 52;

    public static void continueWithNumber(PrivateGetAPhoneNumberActivity activity) {
        activity.chooseNumber();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_private_get_a_number);

        initViews();
        bindListeners();
        detectCountry();
        readIntentExtras();
        // This flag is set on the shared singleton, so it stays set after this screen closes.
        GiftTrialManager.getInstance().hasEnteredActivity = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is static and shared, so it is cleared here to keep a value passed in by this
        // screen from carrying over to later ones.
        AccountConstants.jumpClearTop = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key logs the same event as the on-screen back text, and super still handles
            // the key as usual.
            GaReporter.logEventIfNotNull(this, "Private Number Trial Gift", "phone_numbers_intro_view_click_back", null, 0L);
        }

        return super.onKeyDown(keyCode, event);
    }

    /********
     * activity result
     *******/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches openCountryList. Any extra missing from the result is passed to
        // updateCountry as -1.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                int selectIndex = data.getIntExtra("selectIndex", -1);
                updateCountry(data.getIntExtra("icon", -1), data.getIntExtra("name", -1), data.getIntExtra("code", -1), selectIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_a_phone_number_left_tv:
                GaReporter.logEventIfNotNull(this, "Private Number Trial Gift", "phone_numbers_intro_view_click_back", null, 0L);
                finish();
                break;
            case R.id.private_country_toselect_rl:
                openCountryList();
                break;
            case R.id.choose_a_number_btn:
                chooseNumber();
                break;
            default:
                break;
        }
    }


    public final void detectCountry() {
        String countryCodeIso = FileUtils.getCountryIso(this);

        // Both US and CA select the first list entry, the US, with code 1 at index 0.
        if (countryCodeIso.equalsIgnoreCase("US") || countryCodeIso.equalsIgnoreCase("CA")) {
            updateCountry(R.drawable.private_select_country_usa_icon, R.string.Key_6401_US, 1, 0);
            countryCode = 1;
        } else if (countryCodeIso.equalsIgnoreCase("CN")) {
            // CN also falls back to the US entry, and the recommend dialog is shown as well.
            updateCountry(R.drawable.private_select_country_usa_icon, R.string.Key_6401_US, 1, 0);
            AccountDialogs.showRecommendDialog(this);
            countryCode = 1;
        } else {
            // Any ISO code not listed below keeps index 0. The indices point into the parallel
            // icon, name and code arrays of PrivateMultiCountryListActivity; for example, "GB"
            // gives index 3, so all three values come from position 3.
            int selectedIndex = 0;
            if (countryCodeIso.equalsIgnoreCase("UK") || countryCodeIso.equalsIgnoreCase("GB")) {
                selectedIndex = 3;
            } else if (countryCodeIso.equalsIgnoreCase("ES")) {
                selectedIndex = 4;
            } else if (countryCodeIso.equalsIgnoreCase("BE")) {
                selectedIndex = 5;
            } else if (countryCodeIso.equalsIgnoreCase("NL")) {
                selectedIndex = 6;
            }

            updateCountry(PrivateMultiCountryListActivity.countryIcons[selectedIndex],
                          PrivateMultiCountryListActivity.countryNameIds[selectedIndex],
                          PrivateMultiCountryListActivity.countryCodes[selectedIndex], selectedIndex);
            countryCode = PrivateMultiCountryListActivity.countryCodes[selectedIndex];
        }
    }

    public final void bindListeners() {
        backTextView.setOnClickListener(this);
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        // The static flag is only overwritten when the extra is present; otherwise it keeps its
        // earlier value.
        if (intent.hasExtra("jumpClearTop")) {
            AccountConstants.jumpClearTop = intent.getBooleanExtra("jumpClearTop",
                                                        false);
        }
    }


    public final void initViews() {
        countryIcon = (ImageView) findViewById(R.id.country_icon);
        countryName = (TextView) findViewById(R.id.country_name);
        chooseNumberButton = (Button) findViewById(R.id.choose_a_number_btn);
        countrySelectLayout = (RelativeLayout) findViewById(R.id.private_country_toselect_rl);
        backTextView = (TextView) findViewById(R.id.get_a_phone_number_left_tv);
    }

    public final void openCountryList() {
        Intent i = new Intent(this, PrivateMultiCountryListActivity.class);
        startActivityForResult(i, 1);
    }

    public final void chooseNumber() {
        // A false result means the permission is not available yet. In that case the flow stops
        // here, and the request is handed GetNumberDialogListener for this activity.
        boolean result = this.requestPermission("PrivateGetAPhoneNumberActivity",
                                                "storage", true,
                                                new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                                                new GetNumberDialogListener(this));
        if (!result){
            return;
        }
        
        Intent intent;
        // The US picker gets no extra. The multi-country picker is told the code through
        // "country_code", and the analytics label carries the same code as a string.
        if (countryCode == 1) {
            GaReporter.logEventIfNotNull(this, "Private Number",
                                  "私密号码—号码介绍点击继续", null, 0L);
            intent = new Intent(this, PrivateSelectPhoneNumberActivity.class);
        } else {
            GaReporter.logEventIfNotNull(this,
                                  "Private Number",
                                  "私密号码—号码介绍点击继续(多国)",
                                  "" + countryCode, 0L);
            intent = new Intent(this, PrivateMultiCountrySelectNumberActivity.class);
            intent.putExtra("country_code", countryCode);
        }
        startActivity(intent);
    }

    /**
     * Sets countryCode and redraws the country row. Codes 86 and 52 are replaced by the US entry:
     * countryCode becomes 1, the index becomes 0, the US icon and name are used, and the recommend
     * dialog appears. For example, code 52 with index 2 ends up showing the US name followed by
     * "(+" countryCodes[0] ")". Any other code is stored unchanged.
     */
    public final void updateCountry(int drawableId, int stringId, int code, int i) {

        if (code == 1) {
            countryCode = 1;
        } else if (code == 86 || code == 52) {
            countryCode = 1;
            i = 0;
            drawableId = PrivateMultiCountryListActivity.countryIcons[0];
            stringId = R.string.Key_6401_US;
            AccountDialogs.showRecommendDialog(this);
        } else {
            countryCode = code;
        }

        countryIcon.setImageDrawable(getResources().getDrawable(drawableId));
        // The "(+code)" suffix is read from the country table at index i, not from the code
        // argument, so i must be a valid table index.
        countryName.setText(getResources().getString(stringId)
                + "(+" + PrivateMultiCountryListActivity.countryCodes[i] + ")");
    }

    public static void startChooseNumber(PrivateGetAPhoneNumberActivity activity) {
        activity.chooseNumber();
    }
}
