/*
 * Keeps a Boolean per number pair in the static gatewayStates map and asks the Jucore instance for
 * an SMS gateway. The key is the digits of the two numbers joined. tryAcquire stores true for an
 * unseen pair and otherwise returns the stored value. resetGateway flips the value and sends a new
 * request only when it was false before the flip, so a known pair is re-requested on every second
 * reset. Instance fields hold one pair's gateway data, and getSmsGateway also requests directly
 * while any of four of them is unset.
 */
package sms.model;

import java.util.HashMap;

import app.telvivex.db.GatewayRequester;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.ui.country.PhoneNumbers;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;

public class BriveToGateway {

    /**
     * Keyed by digits of two numbers joined; tryAcquire and resetGateway read and write it.
     */
    public static HashMap<String,Boolean> gatewayStates = new HashMap<String, Boolean>();
    public long authorityId = 0;
    public String targetPhone = "";
    public long groupId  = 0;
    public String myPhone = "" ;
    public long primaryGateway;
    public String primaryPids;
    public long backupGateway;
    public String backupPids;


    /**
     * A new pair gets true stored and returned; a known pair returns its stored flag unchanged.
     */
    public static  boolean tryAcquire(String groupId,String targetNumber){
        String key = PhoneNumbers.extractDigits( groupId + targetNumber);



        if(gatewayStates.containsKey(key)){
            return gatewayStates.get(key);
        }else{
            gatewayStates.put(key,true);
        }

         return  true;
    }



    /** Requests the SMS gateway for the target number from the given own number. */
    public static void requestSmsGatewayEx(String phoneNumber, String myphonenumber) {

        Logger.info("BriveToGateway", "getBriveToGatewayEx "+phoneNumber+" myphonenumber = "+myphonenumber);

        String targetPhoneNumber = PhoneNumbers.extractDigits(phoneNumber);
        // Country code falls back to 1 when the region lookup is empty or not numeric.
        int targetCountryCode = 1;
        String countryId = PhoneNumbers.getRegionCode(targetPhoneNumber);
        if (!DateTextUtil.isEmpty(countryId)) {
            try {
                targetCountryCode = Integer.parseInt(countryId);
            } catch (Exception e) {
                Logger.info("BriveToGateway", "targetCountryCode Exception " + e.getLocalizedMessage());
                targetCountryCode = 1;
            }
        }

        PrivatePhoneItemOfMine phoneItem = TelviVexTableOperation.getPhoneBean(String.valueOf(AppState.getInstance().getUserId()), myphonenumber);
        // Nothing is requested when the own number has no entry for the signed-in user.
        if (phoneItem != null) {
            int cc = phoneItem.countryCode;
            // ISO defaults to US, becomes GB for country code 44, and becomes CA for package
            // service CM00001, which wins over GB.
            String iso = "US";
            if (44 == cc) {
                iso = "GB";
            }
            if ("CM00001".equals(phoneItem.packageServiceId)) {
                iso = "CA";
            }

            Logger.info("BriveToGateway", "iso = " + iso + " countryCode = " + cc + " ps = " + phoneItem.packageServiceId + " tp = " + targetPhoneNumber + " tcc = " + targetCountryCode + " providerId = " + phoneItem.providerId
                    + " areaCode = " + phoneItem.areaCode + " ");

            Jucore.getInstance().getBriveToInst().GetSMSGatewayEx(0L, 100, targetCountryCode, targetPhoneNumber,
                    myphonenumber, phoneItem.countryCode, phoneItem.providerId, phoneItem.areaCode,
                    phoneItem.packageServiceId, iso);
        }
    }

    public static void resetGateway(String phoneNumber, String myphonenumber){

        // Unlike tryAcquire, the key is built from phoneNumber followed by myphonenumber.
        String key = PhoneNumbers.extractDigits(phoneNumber + myphonenumber );

        if(gatewayStates.containsKey(key)){
            Boolean states = gatewayStates.get(key);
            gatewayStates.put(key,!states);

            // Requests only when the flag was false before flipping, i.e. it is now true.
            if(!states){
                Logger.info("BriveToGateway","resetGateway size = "+gatewayStates.size());
                requestSmsGatewayEx(phoneNumber,myphonenumber);
            }

        }else{
            // An unknown pair is only recorded as true, with no request.
            gatewayStates.put(key,true);
        }
    }



    /** Requests a gateway for the number pair and asks the server directly while this gateway is incomplete. */
    public void getSmsGateway(String myphonenumber, String ssn, String phoneNumber) {

        // Skipped when either number is empty.
        if (!DateTextUtil.isEmpty(phoneNumber) && !DateTextUtil.isEmpty(myphonenumber)) {
            GatewayRequester.requestGateway(PhoneNumbers.extractDigits(phoneNumber), this, PhoneNumbers.extractDigits(myphonenumber));
        }

        // If any of groupId, myPhone, authorityId or targetPhone is unset, also requests through
        // requestSmsGatewayEx.
        if (0 == groupId || DateTextUtil.isEmpty(myPhone) || 0 == authorityId || DateTextUtil.isEmpty(targetPhone)) {
            requestSmsGatewayEx(phoneNumber, myphonenumber);

            Logger.info("BriveToGateway", "Get sms Gateway .phoneNumber = " + ssn);
        }

    }

    /**
     * Only delegates to getSmsGateway with the same arguments.
     */
    public void queryNumberInfo(String myphonenumber, String ssn, String phoneNumber) {
        getSmsGateway(myphonenumber, ssn, phoneNumber);
    }

    public void refreshGateway(String phoneNumber){
        // Empty numbers are ignored.
        if (!DateTextUtil.isEmpty(phoneNumber)) {
            GatewayRequester.refreshGateway(phoneNumber, this);
        }
    }
}
