/*
 * Runs the gift trial of a phone number as a chain of asynchronous server requests, all held in
 * one shared instance. onBackPressed starts either a selected trial, which orders a number
 * directly, or a random trial, which requests a number list for the stored city and orders its
 * first entry. Each answer arrives through a callback that moves to the next step: order, trial
 * call plan, owned-number list, balance. The version counter serves as both the request cookie and
 * the tag of the 20-second timeout, so answers and timeouts from an abandoned attempt fail to
 * match. Failures retry once for a random trial; otherwise everything resets and an error is
 * broadcast.
 */
package app.telvivex.dial;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.telvivex.db.CountryCodeDb;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.OrderTelviVexParam;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.OrderTelviVexResultBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.GiftPhoneNumberAlertActivity;

public class GiftTrialManager {

    /**
     * 0 when idle and 1 while a trial started by onBackPressed is running. onBackPressed refuses
     * to start a trial unless it is 0, and the order and trial callbacks only move on while it is
     * 1.
     */
    public int status;
    public int trialType;   // 0:null, 1:selected, 2:random
    public int state;       //0:null, 1:request random, 2:order number, 3:request trial, 4:get number list, 5:get balance
    /**
     * Remaining free trials as loaded by GiftTrialHelper. At 0 or below onBackPressed offers no
     * trial, and a successful trial sets it to 0.
     */
    public int freeChance;
    /**
     * Attempt generation, sent as the cmdCookie of every request and captured by GiftTimeoutTask.
     * Bumping it makes the pending answers and timer of the previous attempt mismatch.
     */
    public int version;
    /**
     * Retries used by retryRandom. Only one is allowed per attempt, and reset sets it back to 0.
     */
    public int retryCount;

    /**
     * Both flags are cleared by clearFlags. onBackPressed offers the random trial only when
     * hasEnteredActivity is set and the selected trial only when hasEnteredSelected is set.
     */
    public boolean hasEnteredActivity;
    public boolean hasEnteredSelected;

    /**
     * Filled by loadCityCodes. The first entry's area code and the list size shape the random list
     * request, and reset leaves the list in place.
     */
    public ArrayList<CodeBean> cityCodes;   // Find by area
    /**
     * Stored by onNumberListCallBack. Entry 0 is ordered first and entry 1 on the single retry,
     * and reset does not clear it.
     */
    public ArrayList<CodeBean> codeList;    // numbers returned for the random trial
    /**
     * Set by orderNumber even when the code is null. requestTrial and saveNumberAsOwned read it.
     */
    public CodeBean selectedCode;       // number being ordered
    public CodeBean randomCode;

    public String displayName;
    /**
     * At most one timeout is pending. startTimer keeps an existing timer, so callers cancel first
     * whenever the timeout must carry a new version.
     */
    public Timer timer;
    public Context context;
    public HashMap<Integer, Boolean> callStatusMap;

    public static GiftTrialManager instance;

    public GiftTrialManager() {
        this.status = 0;
        this.trialType = 0;
        this.state = 0;
        this.hasEnteredActivity = false;
        this.hasEnteredSelected = false;
        this.retryCount = 0;
        this.callStatusMap = new HashMap<>();
        // The context is read once here, so AppState must already hold one when the instance is
        // first created.
        this.context = AppState.getInstance().getContext();
    }

    /**
     * The instance is created on the first call and later calls return the stored object. Because
     * of this, the helper, the timeout task and the server callbacks all share the same trial
     * state.
     */
    public static GiftTrialManager getInstance() {
        if (instance == null) instance = new GiftTrialManager();
        return instance;
    }

    public void cancelTimer() {
        // Setting the field to null lets a later startTimer schedule a fresh timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Looks up the codes for the stored city name.
     * If any are found they are kept in cityCodes and true is returned, else false.
     * @return boolean
     */
    public boolean loadCityCodes() {
        Context context = AppState.getInstance().getContext();
        final String SETTING_DB_ID_CITY_NAME = "ip2LocCityName";
        String cityName = SettingDatabase.getSetting(SETTING_DB_ID_CITY_NAME, context);

        if (!DateTextUtil.isEmpty(cityName)) {
            CountryCodeDb instance = CountryCodeDb.getInstance();
            // The stored city name must match an area exactly. On a null or empty result, the
            // previous cityCodes is kept and false is returned.
            ArrayList<CodeBean> list = instance.findByExactArea(cityName);
            if (list == null || list.isEmpty()) {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "cityName CodeBean list null.cityName = NN" + cityName);
                return false;
            } else {
                this.cityCodes = list;
                return true;
            }
        } else {
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "city name null");
            return false;
        }
    }

    /**
     * Decides on back navigation whether to launch a gift trial, with the checks in this order.
     * AppState.isBusy must be true and status must be 0. One of the entry flags must be set. A
     * free chance must remain and no number may be owned yet. The selected trial takes precedence
     * over the random one.
     */
    public void onBackPressed() {
        if (AppState.getInstance().isBusy) {
            // A non-zero status means an attempt is already running. Only the flags are cleared,
            // and that attempt carries on.
            if (this.status != 0) {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "*********** status invalid = " + this.status);
                clearFlags();
                return;
            }

            if (this.hasEnteredActivity || this.hasEnteredSelected) {
                if (this.freeChance <= 0 || hasNumber()) {
                    final String FEATURE_NAME = "Private Number Trial Gift";
                    Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "no freeChance Or has phone number");
                    GaReporter.logEventIfNotNull(context, FEATURE_NAME, "phone_numbers_click_back_no_trial",
                            null, 0L);
                    clearFlags();
                    return;
                }

                // If neither branch applies for the flags that are set, nothing happens and the
                // flags are kept.
                if (isSelectedEnabled() && this.hasEnteredSelected) {
                    final String FEATURE_NAME = "Private Number Trial Gift";
                    GaReporter.logEventIfNotNull(context, FEATURE_NAME, "phone_numbers_click_back_go_trial_selected",
                            null, 0L);
                    openAlertActivity();
                    // The version is bumped before startTimer and before the request, so both the
                    // timeout task and the cookie carry the new attempt's number.
                    incrementVersion();
                    this.trialType = 1;
                    this.status = 1;
                    startTimer();
                    // Orders randomCode directly, without a list request.
                    orderNumber(this.randomCode, this.version);
                } else if (isRandomEnabled() && this.hasEnteredActivity && loadCityCodes()) {
                    final String FEATURE_NAME = "Private Number Trial Gift";
                    GaReporter.logEventIfNotNull(context, FEATURE_NAME, "phone_numbers_click_back_go_trial_random",
                            null, 0L);
                    openAlertActivity();
                    incrementVersion();
                    this.trialType = 2;
                    this.status = 1;
                    startTimer();
                    // The answer comes back in onNumberListCallBack with this version as its
                    // cookie.
                    requestRandomNumberList(this.version);
                }
            } else {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "no enter activity");
            }

        } else {
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "*********** disconnect");
            clearFlags();
        }
    }

    /**
     * Ends the attempt and broadcasts an error. It is reached from retryRandom, onFailure and
     * onNumberListCallBack, all before the trial has succeeded.
     */
    public void showTrialError() {
        reset();
        BroadcastActions.sendBroadcast("ws.cysano.im.model.constant.GIFT_TRIAL_ERROR", this.context);
    }

    /**
     * Performs the same reset but sends a different broadcast. It is used only from the
     * owned-number list and balance callbacks, which run after the trial succeeded.
     */
    public void showTrialErrorNoTip() {
        reset();
        BroadcastActions.sendBroadcast("ws.cysano.im.model.constant.GIFT_TRIAL_ERROR_NO_TIP", this
                .context);
    }

    /**
     * save number with --> PayType = 1,SortOrder = 0,PrimaryFlag = true,CreateTime = System
     * .currentTimeMillis()
     * PackageServiceId = "CM00001" when code.isoCountryName.equals("CA")
     */
    public final void saveNumberAsOwned() {
        // Writes nothing when no number was ordered. The display name is the one orderNumber
        // fetched.
        if (this.selectedCode != null) {
            PhoneBean bean = new PhoneBean();

            bean.countryCode = this.selectedCode.countryCode;
            bean.areaCode = this.selectedCode.areaCode;
            bean.phoneNumber = this.selectedCode.phoneNumber;
            bean.payType = 1;
            bean.sortOrder = 0;
            bean.primaryFlag = true;
            bean.displayName = this.displayName;
            bean.createTime = System.currentTimeMillis();
            bean.type = 0;
            bean.hidden = this.selectedCode.sent;
            bean.providerId = this.selectedCode.providerId;

            String isoCountryName = this.selectedCode.isoCountryName;
            if (isoCountryName != null && isoCountryName.equals("CA")) {
                bean.packageServiceId = "CM00001";
            } else {
                bean.packageServiceId = "";
            }

            TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.getInstance()
                    .getUserId()), bean);
        }
    }

    /**
     * Both switches are read from settings on every call. A stored 0 disables the trial type and
     * any other value enables it.
     */
    public boolean isRandomEnabled() {
        final String RANDOM_ALL_AREAS_ENABLED = "autoTrialRandomNumEnabled";
        int setting = SettingDatabase.getIntSetting(RANDOM_ALL_AREAS_ENABLED, this.context);
        return setting != 0;
    }

    public boolean isSelectedEnabled() {
        final String RANDOM_SELECT_ENABLED = "autoTrialSelectedNumEnabled";
        int setting = SettingDatabase.getIntSetting(RANDOM_SELECT_ENABLED, this.context);
        return setting != 0;
    }

    /**
     * false while state is 1, 2 or 3;
     * reset() on state 4 or 5;
     * return true else
     *
     * @return boolean
     */
    public boolean checkState() {
        if (this.state == 1 || this.state == 2 || this.state == 3) return false;
        // States 4 and 5 are set only after a successful trial, so starting anew discards that
        // finished attempt.
        if (this.state == 4 || this.state == 5) reset();
        return true;
    }

    public boolean hasNumber() {
        return TelviVexTableOperation.hasAnyTelviVex();
    }

    /**
     * Gives a random trial a second chance: the first call retries and later calls give up. With
     * two or more listed numbers it orders the second (index 1). With exactly one it fails, and
     * with no list it requests one again. For example, retryCount 0 becomes 1 and the trial
     * retries; the next failure sees 1 and shows the error.
     */
    public void retryRandom() {
        if (this.retryCount < 1) {
            this.retryCount++;
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "random again!!!");
            if (this.codeList != null && !this.codeList.isEmpty()) {
                if (this.codeList.size() > 1) {
                    Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "has codes list");
                    BroadcastActions.sendBroadcast("ws.cysano.im.model.constant.GIFT_TRIAL_SHOW_CLOSE_BTN", this
                            .context);
                    // The cookie is the version that onFailure just bumped, so it matches the
                    // restarted timer.
                    orderNumber(this.codeList.get(1), this.version);
                } else {
                    showTrialError();
                }
            } else {
                requestRandomNumberList(this.version);
            }
        } else {
            showTrialError();
        }
    }

    /**
     * Returns to idle. The timer is cancelled and the version is bumped so late answers and
     * timeouts of this attempt are dropped. Flags, counters and randomCode return to their start
     * values, while codeList, cityCodes and selectedCode are kept. The wrap keeps the cookie
     * small; for example, 101 becomes 0.
     */
    public void reset() {
        cancelTimer();
        incrementVersion();
        this.state = 0;
        this.status = 0;
        clearFlags();
        this.trialType = 0;
        this.retryCount = 0;
        this.randomCode = null;
        if (this.version > 100) {
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "version 100 :" + this.version);
            this.version = 0;
        }
    }

    public void clearFlags() {
        this.hasEnteredActivity = false;
        this.hasEnteredSelected = false;
    }

    /**
     * Called on timeout and on failed order or trial requests;
     * a random trial is retried, otherwise the error is shown.
     */
    public void onFailure() {
        // A random trial gets a new version and a fresh 20-second timer before retrying, so the
        // old timer and any late answer to the failed request no longer match.
        if (this.trialType == 2) {
            incrementVersion();
            cancelTimer();
            startTimer();
            retryRandom();
        } else {
            showTrialError();
        }
    }

    /**
     * Broadcasts GET_PRIVATE_NUMBER_PACKAGE_DETAILS with result = true.
     */
    public final void broadcastPackageDetails() {
        final String GET_PRIVATE_NUMBER_PACKAGE_DETAILS = "ws.cysano.im.model.constant" +
                ".GET_PRIVATE_NUMBER_PACKAGE_DETAILS";
        Intent intent = new Intent(GET_PRIVATE_NUMBER_PACKAGE_DETAILS);
        // setPackage limits delivery to receivers inside this app, and the result extra is always
        // true.
        intent.setPackage(this.context.getPackageName());
        intent.putExtra("result", true);
        this.context.sendBroadcast(intent);
    }

    public void openAlertActivity() {
        Intent intent = new Intent();
        intent.setClass(this.context, GiftPhoneNumberAlertActivity.class);
        // Android requires this flag when startActivity is called from a context that is not an
        // Activity, which the stored context may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * 20s for timer...
     */
    public void startTimer() {
        // Does nothing while a timer is already pending, so that task keeps the version it was
        // created with.
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new GiftTimeoutTask(this.version, this.context), 20000L);
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "start timer = " + this.version);
        }
    }

    public void incrementVersion() {
        this.version++;
    }

    /**
     * 3 --> TrialCallPlan --> 22
     *
     * @param cmdCookie long
     */
    public void requestTrial(long cmdCookie) {
        // Skipped entirely when no number is selected, leaving state and timer unchanged. A sent
        // request is answered in onTrialCallPlanCallBack.
        if (this.selectedCode != null) {
            try {
                this.state = 3;
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "trialCallPlan :: " +
                        "cmdcookie = " + cmdCookie);
                final String FEATURE_NAME = "Private Number Trial Gift";
                GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_trial_request",
                        null, 0L);
                Jucore.getInstance().getBriveToInst().TrialCallPlan(cmdCookie,
                        22, this.selectedCode.phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("RandomOrSelectedPhoneNumberGiftSingleton", e.getMessage());
            }
        }
    }

    public void onNumberListCallBack(int serverType, int error, ArrayList<CodeBean> list, long
            version) {
        // Only answers with serverType 22 and a cookie equal to the current version are handled;
        // others are logged or ignored.
        if (22 == serverType) {
            if (version != this.version) {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onPrivatePhoneNumber" +
                        "ListCallBack call misMatch !!! version = " + this.version + " cookie = " + version);
            } else {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onPrivatePhoneNumber" +
                        "ListCallBack :: status = " + this.status + " version = " + version + " error = " + error);
                if (error == 0) {
                    final String FEATURE_NAME = "Private Number Trial Gift";
                    GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_getnumberlist_success",
                            null, 0L);
                    if (list != null && !list.isEmpty()) {
                        Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onPrivatePhoneNumber" +
                                "ListCallBack  phone number list size = " + list.size());
                        this.codeList = list;
                        // The first number is ordered with the same cookie, and retryRandom falls
                        // back to index 1.
                        orderNumber(this.codeList.get(0), version);
                    } else {
                        showTrialError();
                    }
                } else {
                    final String FEATURE_NAME = "Private Number Trial Gift";
                    GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_getnumberlist_fail",
                            null, 0L);
                    showTrialError();
                }
            }
        }
    }

    /**
     * 4 --> GetTelviVexList
     *
     * @param cmdCookie long
     */
    public void requestNumberList(long cmdCookie) {
        try {
            // Reached only after the trial succeeded. The broadcast tells the UI the trial step is
            // done before the owned-number list is fetched, and the answer goes to
            // onGetNumberListCallBack.
            this.state = 4;
            BroadcastActions.sendBroadcast("ws.cysano.im.model.constant" +
                    ".GIFT_TRIAL_TRIAL_CALLPLAN_SUCCESS", this.context);
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "getTelviVexList :: " +
                    "cmdCookie = " + cmdCookie);
            Jucore.getInstance().getBriveToInst().GetTelviVexList(cmdCookie,
                    22);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("RandomOrSelectedPhoneNumberGiftSingleton", e.getMessage());
        }
    }

    /**
     * 2 --> OrderTelviVex --> 22
     */
    public void orderNumber(CodeBean code, long cmdCookie) {
        // state and selectedCode are set even for a null code. In that case no request is sent,
        // and only the timeout moves the attempt on.
        this.state = 2;
        this.selectedCode = code;
        if (code != null) {
            // The display name is fetched here and reused by saveNumberAsOwned once the trial
            // succeeds.
            this.displayName = TelviVexTableOperation.getDisplayName();

            try {
                OrderTelviVexParam param = new OrderTelviVexParam();
                param.countryCode = code.countryCode;
                param.areaCode = code.areaCode;
                param.phoneNumber = code.phoneNumber;
                param.phoneType = code.phoneType;
                // These are fixed order options, and saveNumberAsOwned stores payType 1 as well.
                // The answer arrives in onOrderCallBack with cmdCookie.
                param.payType = 1;
                param.payYears = 0;
                param.primaryFlag = 1;
                param.displayName = this.displayName;

                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "orderNumber :: " +
                        "phoneNumber = " + code.phoneNumber + " cmdCookie = " + cmdCookie);
                final String FEATURE_NAME = "Private Number Trial Gift";
                GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_order_request",
                        null, 0L);
                Jucore.getInstance().getBriveToInst().OrderTelviVex(cmdCookie,
                        22, param);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("RandomOrSelectedPhoneNumberGiftSingleton", e.getMessage());
            }
        }
    }

    public void onGetNumberListCallBack(int serverType, int error, long version) {
        if (22 == serverType) {
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onGetTelviVexList :: " +
                    "status = " + this.status + " version = " + version + " error = " + error);
            // There is no version check here. The cookie is passed on to getBalance, whose
            // callback compares it.
            if (error == 0) {
                getBalance(version);
            } else {
                showTrialErrorNoTip();
            }
        }
    }

    public void onOrderCallBack(int serverType, int error, OrderTelviVexResultBean resultBean,
                                long cmdCookie) {
        if (22 == serverType) {
            if (cmdCookie != this.version) {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onOrderNumber call " +
                        "misMatch !!! version = " + this.version + " cookie = " + cmdCookie);
            } else {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onOrderNumberCallBack :" +
                        ": status = " + this.status + " version = " + cmdCookie + " error = " +
                        error);
                if (error == 0) {
                    final String FEATURE_NAME = "Private Number Trial Gift";
                    GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_order_success",
                            null, 0L);
                    // If status is no longer 1, a successful order sends nothing further.
                    if (this.status == 1) requestTrial(cmdCookie);
                } else {
                    final String FEATURE_NAME = "Private Number Trial Gift";
                    GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_order_fail",
                            null, 0L);
                    onFailure();
                }
            }
        }
    }

    /**
     * 1 --> RequestTelviVex --> 22
     *
     * @param cmdCookie long
     */
    public void requestRandomNumberList(long cmdCookie) {
        // state is set to 1 even when there are no city codes. In that case nothing is sent and
        // only the timeout moves the attempt on.
        this.state = 1;
        if (this.cityCodes != null && !this.cityCodes.isEmpty()) {
            // the first city code supplies the area code
            CodeBean apply = this.cityCodes.get(0);
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "getPrivatePhoneNumberList" +
                    "ForRandom :: cmdcookie = " + cmdCookie);
            final String FEATURE_NAME = "Private Number Trial Gift";
            GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_getnumberlist_request",
                    null, 0L);
            Jucore.getInstance().getBriveToInst().RequestTelviVex(cmdCookie, 22,
                    1, apply.areaCode, -1, new Vector<String>(),
                    this.cityCodes.size() == 1 ? 0 : 1);
        }
    }

    public void getBalance(long cmdCookie) {
        try {
            // This is the final step, after the owned-number list. The answer goes to
            // onGetBalanceCallBack.
            this.state = 5;
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "getMyBalance :: cmdCookie = " +
                    cmdCookie);
            Jucore.getInstance().getBriveToInst().GetMyBalance(cmdCookie,
                    22);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("RandomOrSelectedPhoneNumberGiftSingleton", e.getMessage());
        }
    }

    public void onTrialCallPlanCallBack(int serverType, int error, long cmdCookie) {
        if (22 == serverType) {
            if (cmdCookie != this.version) {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onTrialCallPlan call " +
                        "misMatch !!! version = " + this.version + " cookie = " + cmdCookie);
            } else {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onTrialCallPlanCallBack " +
                        ":: status = " + this.status + " version = " + cmdCookie + " error = " +
                        error);
                // Any matching answer stops the timeout first. On failure, onFailure starts a new
                // timer for a random retry.
                cancelTimer();
                if (error == 0) {
                    final String FEATURE_NAME = "Private Number Trial Gift";
                    GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_trial_success",
                            null, 0L);
                    final String TRIAL_PRIVATE_OR_FEATURE = "trialPhoneNumberOrFeatureNumber";
                    // Saved on every successful trial, even if status is no longer 1.
                    SettingDatabase.saveSetting(TRIAL_PRIVATE_OR_FEATURE, 2, this.context);
                    // The number is stored and the free chance spent before the list and balance
                    // requests. A failure in those later steps therefore leaves the number saved
                    // and freeChance at 0.
                    if (this.status == 1) {
                        saveNumberAsOwned();
                        broadcastPackageDetails();
                        GiftTrialHelper.setFreeChance(0);
                        requestNumberList(cmdCookie);
                    }
                } else {
                    final String FEATURE_NAME = "Private Number Trial Gift";
                    GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_trial_fail",
                            null, 0L);
                    onFailure();
                }
            }
        }
    }

    public void onGetBalanceCallBack(int serverType, int error, long version) {
        if (22 == serverType) {
            Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onGetMyBalance :: status = " +
                    this.status + " version = " + version + " error = " + error);
            if (version != this.version) {
                Logger.info("RandomOrSelectedPhoneNumberGiftSingleton", "onGetMyBalance call " +
                        "misMatch !!! version = " + this.version + " cookie = " + version);
            } else if (error == 0) {
                final String FEATURE_NAME = "Private Number Trial Gift";
                GaReporter.logEventIfNotNull(context, FEATURE_NAME, "trial_private_number_end_success",
                        null, 0L);
                // reset runs before the close-button broadcast, so the manager is already idle
                // when receivers get it.
                reset();
                BroadcastActions.sendBroadcast("ws.cysano.im.model.constant.GIFT_TRIAL_SHOW_CLOSE_BTN", this
                        .context);
            } else {
                showTrialErrorNoTip();
            }
        }
    }

    // The server's answers as the core callback (BriveToCallback) hands them over.
    public void onRequestNumberCallBack(int serverType, int error, ArrayList<CodeBean> list, long cmdCookie) {
        onNumberListCallBack(serverType, error, list, cmdCookie);
    }

    /**
     * Forwards the balance answer; onGetBalanceCallBack performs the version check.
     */
    public void onBalanceCallBack(int serverType, int error, long cmdCookie) {
        onGetBalanceCallBack(serverType, error, cmdCookie);
    }

    public void onTrialCallBack(int serverType, int error, long cmdCookie) {
        onTrialCallPlanCallBack(serverType, error, cmdCookie);
    }
}
