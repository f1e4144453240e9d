/*
 * Turns server responses for virtual phone numbers, balances, products, SMS gateways, call
 * recordings and PSTN call setup into local side effects. Most handlers build an Intent limited to
 * the app's own package and add errCode, command_tag and often the cookie cast to int. Where a
 * handler saves data to PrivateNumberDao, BalancePackageStore or AppState, it does so before
 * broadcasting, so receivers read fresh data. Handlers that broadcast finish with writeLog and
 * return errCode == 0. Command tag 22 marks gift-trial flows: it selects the GIFT_ actions and
 * adds GiftTrialManager calls. The PSTN handler instead packs SIP provider data into CallParams
 * and sends it to an agent.
 */
package ws.cysano.im.JucoreAdp.CbImplement;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Vector;

import lib.app.core.store.BalancePackageStore;
import lib.app.core.data.PrivateNumberDao;
import lib.app.core.data.GatewayDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ChatGroupDao;
import app.alipay.codec.RsaCipher;
import app.alipay.codec.Base64Codec;
import keys.SignKeys;
import lib.app.core.service.vnumber.CallParamsEncoder;
import lib.app.core.service.vnumber.CallerNumberFormatter;
import lib.app.core.service.vnumber.call.model.GatewayEntry;
import lib.app.core.service.vnumber.call.model.CallParams;
import app.trial.model.ClientState;
import lib.app.core.service.vnumber.call.CallFailureNotifier;
import lib.app.core.service.vnumber.call.AgentCallSender;
import app.telvivex.dial.GiftTrialHelper;
import app.telvivex.dial.GiftTrialManager;
import lib.app.core.service.vnumber.sync.PhoneListSync;
import app.core.AppState;
import voicemail.download.VoiceMailDownloader;
import app.chat.secretary.ui.SecretaryReminder;
import app.ui.country.PhoneNumbers;
import sms.model.BriveToGateway;
import app.network.quality.PacketTiming;
import app.util.DateTextUtil;
import lib.app.core.util.BeanUtil;
import lib.app.core.util.LogUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ApplyPSTNCallRequestResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GetSMSGatewayResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GetVirtualProductResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.MyBalanceInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.OrderTelviVexResult;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PSTNPGSInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneInfoCanApply;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneList;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ResignCallRecordURLResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SIPProviderInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SMSGatewayItem;
import ws.cysano.im.JucoreAdp.Types.DataStructs.VirtualProduct;
import ws.cysano.im.JucoreAdp.BriveTo.IBriveToCallback;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.OrderTelviVexResultBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.telvivex.bean.VirtualProductBean;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.call.network.qulity.CMNetworkQulityMonitor;

/**
 * Holds no instance state. Every handler gets the context and user id from the AppState singleton,
 * so one instance can serve all callbacks.
 */
public class BriveToCallback implements IBriveToCallback {
    public static final String TAG = "BriveToCallback";

    @Override
    public boolean OnRequestNXXListResponse(long cmdCookie, int commandTag, int[] NXX2List, int errCode, String errReason, int NXXListType) {
        // The number list below is sent only when errCode is 0 and the conversion did not throw.
        // Receivers must treat a missing "result" extra as failure.
        Intent intent_getTelviVexGroup = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_GROUP");
        intent_getTelviVexGroup.setPackage(AppState.getInstance().getContext().getPackageName());
        intent_getTelviVexGroup.putExtra("errCode", errCode);
        // The long cookie is narrowed to int, so receivers must read it with getIntExtra. Cookies
        // above Integer.MAX_VALUE wrap.
        intent_getTelviVexGroup.putExtra("cmdCookie", (int) cmdCookie);
        intent_getTelviVexGroup.putExtra("command_tag", commandTag);

        if (NXX2List != null) {
            ArrayList<CodeBean> myCodes = new ArrayList<CodeBean>();
            try {
                for (int code : NXX2List) {
                    CodeBean codeBean = new CodeBean();
                    codeBean.countryCode = commandTag;
                    codeBean.areaCode = NXXListType;
                    // The full number is plain string concatenation of tag, list type and code.
                    // For example, commandTag 1, NXXListType 201 and code 555 give "1201555". The
                    // country code field takes commandTag.
                    codeBean.phoneNumber = commandTag + "" + NXXListType + code;
                    myCodes.add(codeBean);
                }
                if (errCode == 0) {
                    intent_getTelviVexGroup.putExtra("result", true);
                    intent_getTelviVexGroup.putExtra("phone_number", myCodes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppState.getInstance().getContext().sendBroadcast(intent_getTelviVexGroup);
        writeLog("OnRequestNXXListResponse", errCode, errReason);
        return errCode == 0;
    }

    @Override
    public boolean OnRequestTelviVexResponse(long cmdCookie, int commandTag, Vector<PrivatePhoneInfoCanApply> phones, int errCode, String errReason, int freeChance) {
        // The free-chance count is stored before anything else, so it is updated even when errCode
        // signals failure.
        GiftTrialHelper.setFreeChance(freeChance);

        Intent getOrderTelviVexIntent;
        if (22 == commandTag) {
            getOrderTelviVexIntent = new Intent("ws.cysano.im.model.constant.GIFT_GET_ORDER_PRIVATE_NUMBER");
        } else {
            getOrderTelviVexIntent = new Intent("ws.cysano.im.model.constant.GET_ORDER_PRIVATE_NUMBER");
        }
        getOrderTelviVexIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        getOrderTelviVexIntent.putExtra("errCode", errCode);
        getOrderTelviVexIntent.putExtra("command_tag", commandTag);
        // Stays null when the server sent no phones, and GiftTrialManager below receives that
        // null.
        ArrayList<CodeBean> myCodes = null;
        if (phones != null) {
            myCodes = new ArrayList<CodeBean>();
            try {
                for (PrivatePhoneInfoCanApply phone : phones) {
                    CodeBean myCode = new CodeBean();
                    // Fills each CodeBean from the server entry, using the entry's runtime class
                    // as the field source.
                    BeanUtil.copyFields(phone, myCode, phone.getClass());
                    myCodes.add(myCode);
                }

                if (errCode == 0) {
                    getOrderTelviVexIntent.putExtra("result", true);
                    // The list is not put in this intent. On success it goes to AppState.codes,
                    // which receivers must read after the broadcast. On failure the previous list
                    // is kept.
                    AppState.getInstance().codes = myCodes;
                    LogUtil.info(TAG, "OnRequestTelviVexResponse size = " + myCodes.size());
                    getOrderTelviVexIntent.putExtra("freechance", freeChance);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Runs before the broadcast and is called on failure too, so the gift-trial flow sees
        // every outcome.
        GiftTrialManager.getInstance().onRequestNumberCallBack(commandTag, errCode, myCodes, cmdCookie);
        AppState.getInstance().getContext().sendBroadcast(getOrderTelviVexIntent);
        writeLog("OnRequestTelviVexResponse", errCode, errReason);
        LogUtil.info(TAG, " OnRequestTelviVexResponse tag= " + commandTag);
        return errCode == 0;
    }

    @Override
    public boolean OnRequestSpecialNumberListResponse(long cmdCookie, int commandTag, Vector<PrivatePhoneInfoCanApply> phones, int errCode, String errReason, int freeChance) {
        // Unlike OnRequestTelviVexResponse, this handler puts the list directly in the intent and
        // leaves AppState.codes untouched.
        Intent getSpecialTelviVexIntent = new Intent("ws.cysano.im.model.constant.GET_SPECIAL_PRIVATE_NUMBER");
        getSpecialTelviVexIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        getSpecialTelviVexIntent.putExtra("errCode", errCode);
        if (phones != null) {
            ArrayList<CodeBean> myCodes = new ArrayList<CodeBean>();
            try {
                for (PrivatePhoneInfoCanApply phone : phones) {
                    CodeBean myCode = new CodeBean();
                    BeanUtil.copyFields(phone, myCode, phone.getClass());
                    myCodes.add(myCode);
                }

                if (errCode == 0) {
                    getSpecialTelviVexIntent.putExtra("result", true);
                    getSpecialTelviVexIntent.putExtra("phone_number", myCodes);
                    getSpecialTelviVexIntent.putExtra("freechance", freeChance);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppState.getInstance().getContext().sendBroadcast(getSpecialTelviVexIntent);
        writeLog("OnRequestSpecialNumberListResponse", errCode, errReason);
        return errCode == 0;
    }

    @Override
    public boolean OnLockSelectedNumberResponse(long cmdCookie, int commandTag, int errCode, String errReason) {

        Intent lockPhoneNumberIntent = new Intent("ws.cysano.im.model.constant.LOCK_PRIVATE_NUMBER");
        lockPhoneNumberIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        // Here "result" carries the int error code while "lock_phone_number" carries the success
        // flag. Receivers must read "result" as int, not boolean.
        lockPhoneNumberIntent.putExtra("lock_phone_number", errCode == 0);
        lockPhoneNumberIntent.putExtra("result", errCode);
        lockPhoneNumberIntent.putExtra("errCode", errCode);
        AppState.getInstance().getContext().sendBroadcast(lockPhoneNumberIntent);
        writeLog("OnLockSelectedNumberResponse", errCode, errReason);
        return errCode == 0;
    }


    @Override
    public boolean OnGetMyBalanceResponse(long cmdCookie, int commandTag, int errCode, String errReason, MyBalanceInfo balanceResult) {

        Intent intent_getTelviVexPackageDetails = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
        Context context = AppState.getInstance().getContext();

        intent_getTelviVexPackageDetails.setPackage(context.getPackageName());
        intent_getTelviVexPackageDetails.putExtra("cmdCookie", (int) cmdCookie);
        intent_getTelviVexPackageDetails.putExtra("command_tag", commandTag);
        intent_getTelviVexPackageDetails.putExtra("errCode", errCode);

        if (errCode == 0) {
            // Runs only on success, because balanceResult is used without a null check. Packages
            // are saved before plans so the broadcast below sees both.
            BalancePackageStore.saveBalancePackages(context, balanceResult.validPackageList, balanceResult.expiredPackageList);
            intent_getTelviVexPackageDetails.putExtra("result", true);
            if (balanceResult.thePlansList == null) {
                LogUtil.info(TAG, "OnGetMyBalanceResponse, no plan");
                // With no plans the method still calls insertCallPlans, passing an empty list,
                // instead of skipping the write.
                PrivateNumberDao.insertCallPlans(String.valueOf(AppState.getInstance().getUserId()), new ArrayList<Callplan>(), true);
            } else {
                LogUtil.info(TAG, "OnGetMyBalanceResponse, plan num:" + balanceResult.thePlansList.size());
                // Converts the plan list in place before it is stored.
                balanceResult.convertIosSubPlan();
                PrivateNumberDao.insertCallPlans(String.valueOf(AppState.getInstance().getUserId()), balanceResult.thePlansList, true);
                SecretaryReminder.addBriveToTrialAlarms(AppState.getInstance().getContext());
            }
            // Runs after the plan write, whichever branch ran, so phone statuses are refreshed
            // against the plans just saved.
            PrivateNumberDao.updateAllPhoneStatus(String.valueOf(AppState.getInstance().getUserId()));
        }
        AppState.getInstance().getContext().sendBroadcast(intent_getTelviVexPackageDetails);
        // GiftTrialManager is notified after the broadcast and on failure as well.
        GiftTrialManager.getInstance().onBalanceCallBack(commandTag, errCode, cmdCookie);
        writeLog("OnGetMyBalanceResponse", errCode, errReason);
        return errCode == 0;
    }

    @Override
    public boolean OnGetTelviVexListResponse(long cmdCookie, int commandTag, PrivatePhoneList phoneList, int errCode, String errReason) {
        if (phoneList != null) {
            // The coupon becomes the current token even when errCode reports failure.
            AppState.getInstance().setCurrentToken(phoneList.coupon);
        }

        // Cookies of 10000 or more carry a packed phone number. The tag's last digit is the real
        // command tag, and its leading digits are the rest of the number.
        if (cmdCookie >= 10000) {
            Intent returnForPaypalIntent = new Intent("ws.cysano.im.model.constant.RETURN_FOR_PAYPAL");
            returnForPaypalIntent.setPackage(AppState.getInstance().getContext().getPackageName());
            // Drops the tag's last digit. For example, tag 501237 gives end "50123".
            String end = String.valueOf(commandTag).substring(0, String.valueOf(commandTag).length() - 1);

            // Continuing the example, cookie 20155 plus end "50123" gives phone number
            // "2015550123".
            String phoneNumber = String.valueOf(cmdCookie) + end; // recover phone number

            // Keeps what follows end, which is the single last digit. Tag 501237 becomes 7.
            // Because the recovered tag is one digit, the tag-22 gift-trial call at the bottom
            // never runs for these responses.
            commandTag = Integer.parseInt(String.valueOf(commandTag).substring(end.length())); // recover commandTag
            LogUtil.info(TAG, "22end=" + end + ",phoneNumber=" + phoneNumber + ", commandTag=" + commandTag);

            PhoneBean phoneBean = PrivateNumberDao.getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()), phoneNumber);
            LogUtil.info(TAG, "33end=" + (phoneBean == null));
            if (phoneBean != null) {
                // A stored trade number for this phone marks a renewal. Renewals get payStatus -1,
                // so they are neither written back nor flagged with "result".
                boolean isRenew = PrivateNumberDao.hasTradeNo(String.valueOf(AppState.getInstance().getUserId()), phoneNumber);
                LogUtil.info(TAG, "OnGetTelviVexListResponse, isRenew:" + isRenew);
                if (isRenew) {
                    phoneBean.payStatus = -1;
                } else {
                    // For a new order, a non-empty coupon gives payStatus 2 and stores the coupon
                    // on the bean. Otherwise payStatus is 3.
                    if (phoneList != null && !DateTextUtil.isEmpty(phoneList.coupon)) {
                        phoneBean.payStatus = 2;
                        phoneBean.coupon = phoneList.coupon;
                    } else {
                        phoneBean.payStatus = 3;
                    }
                }
                if (phoneBean != null && phoneBean.payStatus != -1) {
                    returnForPaypalIntent.putExtra("result", true);
                    PrivateNumberDao.updatePhoneNumber(String.valueOf(AppState.getInstance().getUserId()), phoneBean);
                }
                if (phoneBean != null) {
                    returnForPaypalIntent.putExtra("phone_number", phoneBean.phoneNumber);
                    // The trade number is removed whenever the phone was found, so a repeated
                    // response for the same order treats it as new rather than as a renewal.
                    PrivateNumberDao.deleteTradeNo(phoneBean.ownerId, phoneBean.tradeNo);
                }
            } else {
                // With no matching local phone, the receiver gets orderStatus 3 and no "result",
                // and all of this user's trade numbers are removed.
                returnForPaypalIntent.putExtra("orderStatus", 3);
                PrivateNumberDao.deleteTradeNumbers(String.valueOf(AppState.getInstance().getUserId()));
            }
            returnForPaypalIntent.putExtra("cmdCookie", (int) cmdCookie);
            // Sends the recovered single-digit tag, not the packed one the server returned.
            returnForPaypalIntent.putExtra("command_tag", commandTag);
            AppState.getInstance().getContext().sendBroadcast(returnForPaypalIntent);
        }

        if (errCode == 0) {
            // Saving is skipped when no user is logged in (user id 0), but the
            // GET_MY_PRIVATE_NUMBERS broadcast below still goes out.
            if (AppState.getInstance().getUserId() != 0) {
                if (phoneList != null && phoneList.a_phone_list != null) {
                    if (phoneList != null) {
                        LogUtil.info("OnGetPrivateNumberListResponse2", "phoneList.coupon:" + phoneList.coupon);
                    }
                    LogUtil.info("OnGetTelviVexListResponse", "a_phone_list.size:" + phoneList.a_phone_list.size());
                    // The same list is saved to PrivateNumberDao, cached in GatewayDao and passed
                    // to PhoneListSync, in that order.
                    PrivateNumberDao.savePhoneItems(String.valueOf(AppState.getInstance().getUserId()), phoneList.a_phone_list, false, true);
                    GatewayDao.cachePhoneList(phoneList.a_phone_list);
                    PhoneListSync phoneListSync = new PhoneListSync();
                    phoneListSync.syncPhoneList(phoneList.a_phone_list);
                } else {
                    if (phoneList != null) {
                        LogUtil.info("OnGetPrivateNumberListResponse1", "phoneList.coupon:" + phoneList.coupon);
                    }
                    LogUtil.info("OnGetTelviVexListResponse", "a_phone_list.size: 0");
                    // An empty or missing phone list is saved as an empty list rather than
                    // skipped, and trial alarms are scheduled for the account.
                    PrivateNumberDao.savePhoneItems(String.valueOf(AppState.getInstance().getUserId()), new ArrayList<PhoneBean>(), false, true);
                    SecretaryReminder.addBriveToTrialAlarms(AppState.getInstance().getContext());
                }
                PrivateNumberDao.updateAllPhoneStatus(String.valueOf(AppState.getInstance().getUserId()));
            }
        }

        // Always broadcast, on success or failure, after the local store has been written.
        Intent getMyPrivateNumbersIntent = new Intent("ws.cysano.im.model.constant.GET_MY_PRIVATE_NUMBERS");
        getMyPrivateNumbersIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        getMyPrivateNumbersIntent.putExtra("cmdCookie", (int) cmdCookie);
        getMyPrivateNumbersIntent.putExtra("command_tag", commandTag);
        getMyPrivateNumbersIntent.putExtra("result", errCode == 0);
        getMyPrivateNumbersIntent.putExtra("errCode", errCode);
        AppState.getInstance().getContext().sendBroadcast(getMyPrivateNumbersIntent);

        if (22 == commandTag) {
            GiftTrialManager.getInstance().onGetNumberListCallBack(commandTag, errCode, cmdCookie);
        }

        writeLog("OnGetTelviVexListResponse", errCode, errReason);
        return errCode == 0;
    }


    @Override
    public boolean OnTelviVexSettingResponse(long cmdCookie, int commandTag, int errCode, String errReason) {

        Intent telviVexSettingResponseIntent = new Intent("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
        telviVexSettingResponseIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        telviVexSettingResponseIntent.putExtra("cmdCookie", (int) cmdCookie);
        telviVexSettingResponseIntent.putExtra("command_tag", commandTag);
        // The extra key is spelled "param_staus". Receivers must use exactly this spelling.
        telviVexSettingResponseIntent.putExtra("param_staus", errCode == 0);
        telviVexSettingResponseIntent.putExtra("errCode", errCode);
        AppState.getInstance().getContext().sendBroadcast(telviVexSettingResponseIntent);
        writeLog("OnTelviVexSettingResponse", errCode, errReason);
        return errCode == 0;
    }

    @Override
    public boolean OnGetVirtualProductListResponse(long cmdCookie, int commandTag, int errCode,
                                                   String errReason, GetVirtualProductResponse orderCallPlanPayPalResponse) {
        // The first two checks only log counts. Both labels say "old product num", though the
        // second counts multi-country plans.
        if (orderCallPlanPayPalResponse != null && orderCallPlanPayPalResponse.selfProductList != null) {
            LogUtil.info("OnGetVirtualProductListResponse", "old product num:" + (orderCallPlanPayPalResponse.selfProductList.isEmpty() ? 0 : orderCallPlanPayPalResponse.selfProductList.size()));
        }
        if (orderCallPlanPayPalResponse != null && orderCallPlanPayPalResponse.multiCountryPlanList != null) {
            LogUtil.info("OnGetVirtualProductListResponse", "old product num:" + orderCallPlanPayPalResponse.multiCountryPlanList.size());
        } else {
            LogUtil.info("OnGetVirtualProductListResponse", "old product num: 0");
        }

        Intent getVirtualProductListIntent = new Intent("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST");
        getVirtualProductListIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        getVirtualProductListIntent.putExtra("errCode", errCode);
        getVirtualProductListIntent.putExtra("command_tag", commandTag);
        ArrayList<VirtualProductBean> productList = new ArrayList<VirtualProductBean>();
        try {
            // The server's info string is Base64-decoded, then RSA-decrypted with
            // SignKeys.signKey. new String uses the platform default charset. Any failure here
            // jumps to the catch, so neither product_list nor braintreeInfo is attached.
            byte temp[] = Base64Codec.decodeBase64(orderCallPlanPayPalResponse.braintreeInfo);
            byte temp2[] = RsaCipher.decrypt(temp, SignKeys.signKey);
            String braintreeInfo = new String(temp2);
            LogUtil.info("OnGetVirtualProductListResponse", "commandTag:" + commandTag + ", errCode:" + errCode + ", dtProductList.selfProductList"
                    + orderCallPlanPayPalResponse.selfProductList.size() + ", Info is null:" + DateTextUtil.isEmpty(braintreeInfo));
            // The extras are attached only when at least one product exists. An empty list sends
            // only errCode and command_tag.
            if (orderCallPlanPayPalResponse != null && orderCallPlanPayPalResponse.selfProductList != null && orderCallPlanPayPalResponse.selfProductList.size() > 0) {
                for (VirtualProduct dtVirtualProduct : orderCallPlanPayPalResponse.selfProductList) {
                    VirtualProductBean virtualProduct = new VirtualProductBean();
                    // Copies the products field by field, so a field added to VirtualProduct must
                    // also be copied here to reach the UI.
                    virtualProduct.productId = dtVirtualProduct.productId;
                    virtualProduct.name = dtVirtualProduct.name;
                    virtualProduct.enum_virtual_product_type = dtVirtualProduct.enum_virtual_product_type;
                    virtualProduct.isoCountryCode = dtVirtualProduct.isoCountryCode;
                    virtualProduct.amount = dtVirtualProduct.amount;
                    virtualProduct.subject = dtVirtualProduct.subject;
                    virtualProduct.description = dtVirtualProduct.description;
                    virtualProduct.currency = dtVirtualProduct.currency;
                    virtualProduct.price = dtVirtualProduct.price;
                    virtualProduct.minutes = dtVirtualProduct.minutes;
                    virtualProduct.texts = dtVirtualProduct.texts;
                    virtualProduct.expiration = dtVirtualProduct.expiration;
                    virtualProduct.callScope = dtVirtualProduct.callScope;
                    virtualProduct.textScope = dtVirtualProduct.textScope;
                    virtualProduct.countryCodeScope = dtVirtualProduct.countryCodeScope;
                    virtualProduct.textsArrays = dtVirtualProduct.textsArrays;
                    virtualProduct.minutesArrays = dtVirtualProduct.minutesArrays;
                    productList.add(virtualProduct);
                }
                getVirtualProductListIntent.putExtra("product_list", productList);
                getVirtualProductListIntent.putExtra("braintreeInfo", braintreeInfo);
            }
        } catch (Exception e) {
            LogUtil.info("OnGetVirtualProductListResponse", "Exception error---->" + e.toString());
            e.printStackTrace();
        }
        AppState.getInstance().getContext().sendBroadcast(getVirtualProductListIntent);
        writeLog("OnGetVirtualProductListResponse", errCode, errReason);
        return errCode == 0;
    }

    @Override
    public boolean OnOrderTelviVexResponse(long cmdCookie, int commandTag, OrderTelviVexResult result,
                                                int errCode, String errReason) {
        OrderTelviVexResultBean resultBean = new OrderTelviVexResultBean();
        // The bean that copyFrom returns is the one kept. It is built even on failure and is
        // passed to GiftTrialManager regardless of errCode.
        resultBean = resultBean.copyFrom(result);

        Intent orderTelviVexIntent;
        if (22 == commandTag) {
            orderTelviVexIntent = new Intent("ws.cysano.im.model.constant.GIFT_ORDER_PRIVATE_NUMBER");
        } else {
            orderTelviVexIntent = new Intent("ws.cysano.im.model.constant.ORDER_PRIVATE_NUMBER");
        }
        orderTelviVexIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        orderTelviVexIntent.putExtra("cmdCookie", (int) cmdCookie);
        orderTelviVexIntent.putExtra("command_tag", commandTag);

        // As in the lock handler, "result" is the int error code, not a boolean.
        orderTelviVexIntent.putExtra("result", errCode);
        orderTelviVexIntent.putExtra("errCode", errCode);
        if (errCode == 0) {
            orderTelviVexIntent.putExtra("phone_number", resultBean);
        }
        AppState.getInstance().getContext().sendBroadcast(orderTelviVexIntent);
        GiftTrialManager.getInstance().onOrderCallBack(commandTag, errCode, resultBean, cmdCookie);
        writeLog("OnOrderTelviVexResponse", errCode, errReason);
        return errCode == 0;
    }

    @Override
    public boolean OnRebindPhoneNumToCallPlanResponse(long cmdCookie, int commandTag, int errCode,
                                                      String errReason, int rebindToCallPlanId, int orderNumberErrCode, int orderNumberPayFlag,
                                                      double orderNumberRewardTime, String orderNumberCouponId) {
        // Only rebindToCallPlanId and orderNumberCouponId reach the receiver. The pay flag and
        // reward time are only logged.
        LogUtil.info("OnRebindPhoneNumToCallPlanResponse", "cmdCookie:" + cmdCookie + " ;commandTag:" + commandTag +
                " ;rebindToCallPlanId:" + rebindToCallPlanId + " ;orderNumberErrCode:" + orderNumberErrCode + " ;orderNumberPayFlag:"
                + orderNumberPayFlag + " ;orderNumberRewardTime:" + orderNumberRewardTime + " ;orderNumberCouponId:" + orderNumberCouponId);
        // Reuses the non-gift ORDER_PRIVATE_NUMBER action. Receivers can tell this reply apart by
        // its callPlanId and coupon extras, and "result" holds orderNumberErrCode while "errCode"
        // holds the command error.
        Intent orderTelviVexIntent = new Intent("ws.cysano.im.model.constant.ORDER_PRIVATE_NUMBER");
        orderTelviVexIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        orderTelviVexIntent.putExtra("cmdCookie", (int) cmdCookie);
        orderTelviVexIntent.putExtra("command_tag", commandTag);
        orderTelviVexIntent.putExtra("result", orderNumberErrCode);
        orderTelviVexIntent.putExtra("callPlanId", rebindToCallPlanId);
        orderTelviVexIntent.putExtra("coupon", orderNumberCouponId);
        orderTelviVexIntent.putExtra("errCode", errCode);
        AppState.getInstance().getContext().sendBroadcast(orderTelviVexIntent);
        writeLog("OnRebindPhoneNumToCallPlanResponse", errCode, errReason);
        return errCode == 0;
    }

    @Override
    public boolean OnGetSMSGatewayResponse(long cmdCookie, int commandTag, int errCode,
                                           String errReason, GetSMSGatewayResponse getSMSGatewayResponse) {
        // Nothing is broadcast or logged through writeLog here. A null response returns false even
        // when errCode is 0.
        if (getSMSGatewayResponse == null) {
            return false;
        }
        if (errCode == 0) {
            Vector<SMSGatewayItem> gatewayList =
                    getSMSGatewayResponse.gatewayList;
            if (gatewayList != null && !gatewayList.isEmpty()) {
                // Only the first gateway item is used, and any further items are ignored.
                SMSGatewayItem item = gatewayList.get(0);
                if (item == null) {
                    return false;
                }
                LogUtil.info(TAG, "OnGetSMSGatewayResponse = " + item.phoneNumber + " PPids = " + item.gatewayPrimaryPids
                        + " backupPids" + item.gatewayBackupPids + " myphoneNum = " + item.myPhoneNumber);
                BriveToGateway gateway = new BriveToGateway();
                gateway.primaryGateway = item.gatewayPrimary;
                gateway.primaryPids = item.gatewayPrimaryPids;
                gateway.backupGateway = item.gatewayBackup;
                gateway.backupPids = item.gatewayBackupPids;
                String telviVex = "";
                if (!DateTextUtil.isEmpty(item.phoneNumber)) {
                    // "|" separators are removed from the virtual number before it is used as a
                    // lookup key.
                    telviVex = item.phoneNumber.replace("|", "");
                }
                String myNumer = "";
                if (!DateTextUtil.isEmpty(item.myPhoneNumber)) {
                    myNumer = PhoneNumbers.extractDigits(item.myPhoneNumber);
                }
                // When the user's own number is known, the gateway is keyed by both numbers.
                // Otherwise it is keyed by the virtual number alone. Either way it is saved only
                // when no stored gateway already matches.
                if (!DateTextUtil.isEmpty(myNumer)) {
                    if (!GatewayDao.matchGateway(gateway, telviVex, myNumer)) {
                        GatewayDao.saveGateway(gateway, true, telviVex, myNumer);
                    }
                } else {
                    if (!GatewayDao.matchGatewayByPhone(gateway, telviVex)) {
                        GatewayDao.saveGatewayByPhone(gateway, true, telviVex);
                    }
                }
            }
        }

        return errCode == 0;
    }

    @Override
    public boolean OnTrialCallplanResponse(long cmdCookie, int commandTag, int errCode, String errReason, Vector<Callplan> callplanList) {

        Intent trialCallplanIntent;
        if (22 == commandTag) {
            trialCallplanIntent = new Intent("ws.cysano.im.model.constant.GIFT_TRIAL_PRIVATE_NUMBER");
        } else {
            trialCallplanIntent = new Intent("ws.cysano.im.model.constant.TRIAL_PRIVATE_NUMBER");
            // Only a successful non-gift trial resets the free-chance count to 0. The gift path
            // leaves it as set by OnRequestTelviVexResponse.
            if (errCode == 0) {
                GiftTrialHelper.setFreeChance(0);
            }
        }
        trialCallplanIntent.setPackage(AppState.getInstance().getContext().getPackageName());
        trialCallplanIntent.putExtra("errCode", errCode);
        if (errCode == 0) {
            trialCallplanIntent.putExtra("result", true);
            // The last argument is false here, while OnGetMyBalanceResponse passes true for the
            // same DAO call.
            PrivateNumberDao.insertCallPlans(String.valueOf(AppState.getInstance().getUserId()), callplanList, false);
        }
        AppState.getInstance().getContext().sendBroadcast(trialCallplanIntent);
        GiftTrialManager.getInstance().onTrialCallBack(commandTag, errCode, cmdCookie);
        writeLog("OnTrialCallplanResponse", errCode, errReason);
        return errCode == 0;
    }

    @Override
    public boolean OnOrderVoicemailResponse(long cmdCookie, int commandTag, int errCode, String errReason,
                                            String voiceMailInfo, double creditBalance) {
        // The voicemail info and credit balance are discarded, and only the error code decides the
        // result.
        return errCode == 0;
    }

    @Override
    public boolean SetVirtuanNumberSMSKey(byte[] key) {
        // The key array is kept in the static KexinApp.cachedBytes for other code to read. The
        // method returns false whatever the key.
        KexinApp.cachedBytes = key;
        return false;
    }

    @Override
    public boolean OnUdpPingConfirm(int requestTag, int startTick, int arrivalTick) {
        // The tag is the index into pingRecords, so it must be in range for both the fixed limit
        // of 200 and the array's length. Out-of-range tags are dropped silently.
        if (requestTag >= 0 && requestTag < 200 && requestTag < CMNetworkQulityMonitor.pingRecords.length) {
            PacketTiming timing = new PacketTiming();
            timing.requestTag = requestTag;
            timing.arrivalTick = arrivalTick;
            timing.startTick = startTick;
            // A later confirmation with the same tag overwrites the earlier timing.
            CMNetworkQulityMonitor.pingRecords[requestTag] = timing;
        }

        return false;
    }

    @Override
    public boolean OnResignCallRecordURLResponse(long cmdCookie, int commandTag, int errCode, String errReason, ResignCallRecordURLResponse callRecordInfo) {
        LogUtil.info(TAG, "OnResignCallRecordURLResponse");
        // The command tag serves as the chat message id used to find the recording's message.
        ChatGroupMessage cgm = ChatGroupMessageTable.getMessageById(null, commandTag);
        ChatGroup chatGroup = null;
        if (cgm != null) {
            chatGroup = ChatGroupDao.getChatGroup(null, cgm.chatGroupId);
        }
        // The download starts only when both the message and its chat group exist. A lookup
        // failure is otherwise silent.
        if (errCode == 0 && cgm != null && chatGroup != null) {
            Context context = AppState.getInstance().getContext();
            VoiceMailDownloader voiceMailDownloader = new VoiceMailDownloader(callRecordInfo.recordInfo.url, cgm.id, chatGroup.authorityId, cgm.jucoreMsgId);
            voiceMailDownloader.startAsync();
            // The recording duration is stored as text in the message row's data3 field while the
            // download runs in the background.
            ChatGroupMessageTable.setFieldByRowId(context, cgm.id, "" + callRecordInfo.recordInfo.duration, "data3");
        }
        // Returns false on every path, including success.
        return false;
    }


    /**
     * Success is logged at info level. Failures are logged as errors with the code and the
     * server's reason.
     */
    private void writeLog(String callbackName, int errCode, String errDesc) {
        if (errCode == 0) {
            LogUtil.info(TAG, callbackName + " success");
        } else {
            LogUtil.error(TAG, callbackName + " faiulure. errCode:" + errCode + " = errReason: " + errDesc);
        }
    }

    @Override
    public boolean OnCheckNumberStatusResponse(long cmdCookie, int commandTag, int statusCode, String errReason) {
	    Intent telviVexSettingResponseIntent = new Intent("ws.cysano.im.model.constant.CHECK_PRIVATE_NUMBER");
	    telviVexSettingResponseIntent.setPackage(AppState.getInstance().getContext().getPackageName());
	    // The status code serves as both the success test and the errCode extra, so any non-zero
	    // status counts as failure.
	    telviVexSettingResponseIntent.putExtra("result", statusCode == 0);
	    telviVexSettingResponseIntent.putExtra("errCode", statusCode);
	    AppState.getInstance().getContext().sendBroadcast(telviVexSettingResponseIntent);
	    writeLog("OnCheckNumberStatusResponse", statusCode, errReason);
	    return statusCode == 0;
	}

	@Override
	public boolean OnApplyPSTNCallRequestResponse(long cmdCookie,
			int commandTag, int errCode, String errReason,
			ApplyPSTNCallRequestResponse response) {
		LogUtil.info("OnApplyPSTNCallRequestResponse","errCode:" + errCode);
		// The recharge and blocked-number cases are checked before the response is examined, so
		// they are handled even when the response is null.
		if(errCode == 431){ //431: The acount does not have enough credit
			LogUtil.info("OnApplyPSTNCallRequestResponse","need recharge");
			
			new CallFailureNotifier().notifyNeedRecharge();
			return false;
		} else if(errCode == 4){ //4: The phone number is blocked
			LogUtil.info("OnApplyPSTNCallRequestResponse","phone number blocked");
			new CallFailureNotifier().notifyNumberBlocked();
			return false;
		}

		boolean isCallSuccess = false;
		// A null response is treated like an empty gateway list, which guarantees response is
		// non-null past this check.
		Vector<PSTNPGSInfo> pgsInfoList = response == null ? null : response.pgsList;
		if (pgsInfoList==null || pgsInfoList.isEmpty()) {
			LogUtil.info("OnApplyPSTNCallRequestResponse","pgsList is null");
			new CallFailureNotifier().notifyCallFailed();
			return false;
		}
		PSTNPGSInfo pgsInfo = pgsInfoList.get(0);
		// A call needs both a positive transaction id and a non-empty agent id from the first
		// gateway entry. Otherwise the user is told the call failed.
		if (response.transactionId > 0 && pgsInfo.agentId.length()>0) {
			ClientState pendingCallParams=AppState.getInstance().pendingAction;
			// The transaction id is stored in the pending action before errCode is checked. With a
			// non-zero errCode it stays set, and the method returns false without notifying the
			// user.
			pendingCallParams.callIn=response.transactionId;
			long msgId=0;
			if(errCode == 0)
			{
				CallParams params=new CallParams();
				params.version=5;
				params.mode=13;
				params.host="com.kexing.im";
				params.proto=2;
				params.retry=1;
				params.port=0;
				String calleeName = pendingCallParams.label;
				// The caller number comes from the pending action's label. Each string field in
				// CallParams is paired with a length field, as path is with timeout here.
				String callerNumber = new CallerNumberFormatter().formatCallerNumber(calleeName);
				if (callerNumber != null) {
					params.path = callerNumber;
					// If the formatter returns null, path and timeout are left at their defaults,
					// and the call is still sent.
					params.timeout = callerNumber.length();
				} else {
					LogUtil.error(TAG, "callernumber is null");
				}
				params.interval=AppState.getInstance().getAccount().accountId;
				// The flag is 1 only when the device locale's country is CN, case-insensitively.
				if("CN".equalsIgnoreCase(AppState.getInstance().getContext().getResources().getConfiguration().locale
								.getCountry())) {
					params.enabled=1;
				} else {
					params.enabled=0;
				}
				// The first SIP provider supplies the region and country code. The loop below also
				// adds it to items, along with every other provider.
				SIPProviderInfo sipinfo=pgsInfo.sipProviderList.get(0);
				// Region joins destination code and remaining count with "|", and batch holds its
				// length. For example, "1" and "20" give "1|20" and batch 4.
				params.region = sipinfo.phoneInfo.destCode+"|"+sipinfo.phoneInfo.remainNum;
				params.batch = params.region.length();
				params.lastSync=response.transactionId;
				params.key=response.securityToken;
				params.limit = params.key.length();
				// The balance is scaled by 10000 and truncated. For example, 1.23456 becomes
				// 12345.
				params.stamp=(long)(response.balance*10000);
				params.width=(short) response.pgsCfgTimeToNotifyCharge;
				params.height = (short) response.pgsCfgTimeToNotifyBalanceExhausted;
				params.option=1;
				params.count=Integer.valueOf(sipinfo.phoneInfo.countryCode);
				params.max = 1;
				params.state=0;

				// Provider count, narrowed to a byte, so it must match the number of entries added
				// to items below.
				params.kind=(byte) pgsInfo.sipProviderList.size();

				int sipcount=pgsInfo.sipProviderList.size();
				for(int i = 0;i< sipcount;++i)
				{
					GatewayEntry gatewayList = new GatewayEntry();
					sipinfo=pgsInfo.sipProviderList.get(i);
					gatewayList.time = sipinfo.sipId;
					gatewayList.text = sipinfo.sipServerAddress;
					// Each length field is taken from the string it describes, so code and level
					// must be recomputed if text or source change.
					gatewayList.code = gatewayList.text.length();
					gatewayList.source = sipinfo.phoneInfo.fullNumber;
					gatewayList.level = gatewayList.source.length();
					gatewayList.flags = (short) sipinfo.codec;
					params.items.add(gatewayList);
				}
				// A new message id is allocated from Jucore and used both when encoding the params
				// and when sending them, tying the reply to this request.
				msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
				CallParamsEncoder util=new CallParamsEncoder();
				String jsonStr = util.encode(params, msgId);
				long userToUserId = 0;
				try {
					// The agent id must parse as a long. A parse failure notifies the user and
					// returns false after pendingAction.callIn was already updated.
					userToUserId = Long.parseLong(pgsInfo.agentId);
				} catch (Exception e) {
					new CallFailureNotifier().notifyCallFailed();
					return false;
				}
				// An agent id of 0 sends nothing, yet the method still returns true because
				// errCode is 0.
				if (userToUserId != 0) {
					AgentCallSender agentCallSender= new AgentCallSender();
					agentCallSender.sendCallRequest(jsonStr, msgId, userToUserId, response.transactionId, 8);
				}
			}
			if(errCode == 0)
			{
				isCallSuccess = true;
			}
		} else {
			new CallFailureNotifier().notifyCallFailed();
			return false;
		}

		return isCallSuccess;
	}

}
