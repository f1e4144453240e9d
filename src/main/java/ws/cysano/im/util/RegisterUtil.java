/*
 * Runs device registration as a static state machine that advances on broadcasts. initialize
 * records the activity and shared singletons, then startRegistration either pings and connects or
 * registers straight away, depending on the client state. onReceive moves the flow forward: a
 * connection leads to registerDevice, a register response leads to activateDevice, and a
 * successful activation leads to saveUserIds and then login. Every step reads the static fields
 * that initialize sets, so initialize must run first. Each failure path goes through
 * notifyRegisterFailed, which resets registerState to 2 and broadcasts
 * notifyActivityRegisterFailed.
 */
package ws.cysano.im.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Date;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import app.countrycode.Country;
import app.crypto.AesRsaCrypto;
import app.profile.UserProfile;
import k.a.a.h.push.PushProviderManager;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.PhoneCallUtil;
import app.util.ValueHolder;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ActivationCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.JucoreAdp.Types.DataStructs.RegisterCmd;

public class RegisterUtil extends BroadcastReceiver {
    public static IClientInstance clientInstance;
    public static Jucore jucore;
    public static AppState clientStatus;
    public static UserProfile userInfo;
    public static Country deviceInfo;
    // 1 while a registration is in progress, 2 otherwise
    public static int registerState = 2;
    public static Activity activity;

    /**
     * Runs only when registerState is 2, so a call made while a registration is in progress is
     * ignored. Setting the state to 1 first is what lets onReceive accept responses.
     * initDeviceInfo must run before startRegistration because registerDevice parses
     * deviceInfo.phoneCode.
     */
    public static void initialize(Activity activity) {
        if (registerState == 2) {
            registerState = 1;
            RegisterUtil.activity = activity;
            jucore = Jucore.getInstance();
            clientInstance = jucore.getClientInstance();
            clientStatus = AppState.getInstance(activity);
            initDeviceInfo();
            userInfo = clientStatus.getAccount();
            startRegistration();
        }
    }

    /**
     * With no network it fails at once. Otherwise clientStatus.state picks the path: 0 pings and
     * then connects, 2 registers directly, and any other value fails.
     */
    public static void startRegistration() {
        if (!FileUtils.isNetworkAvailable(activity)) {
            notifyRegisterFailed();
            return;
        }

        if (isIdle()) {
            pingAndConnect();
        } else if (clientStatus.state == 2) {
            registerDevice();
        } else {
            notifyRegisterFailed();
        }
    }

    public static void pingAndConnect() {
        // The client state becomes 3 during the ping and 1 once the ping succeeds. The timeout
        // argument is 12 * 1000, which is 12000. onReceive continues the flow when
        // onClientConnectedResponseOk arrives.
        AppState.getInstance().state = 3;
        PingRespond pingRespond = clientInstance.Ping(12 * 1000);
        if (pingRespond.errorCode == 0) {
            AppState.getInstance().state = 1;
            clientInstance.Connect(pingRespond.bestServerPing, pingRespond.nPort);
        } else {
            notifyRegisterFailed();
        }
    }

    /**
     * Putting registerState back to 2 lets a later initialize start a new attempt. It also makes
     * onReceive ignore any responses that arrive afterwards.
     */
    public static void notifyRegisterFailed() {
        registerState = 2;
        BroadcastActions.sendBroadcast("notifyActivityRegisterFailed", activity);
    }

    public static void initDeviceInfo() {
        deviceInfo = PhoneCallUtil.detectDefaultCountry(activity);
    }

    /**
     * Returns true only when AppState exists and the account's publicUserId is nonzero.
     */
    public static boolean hasUserId() {
        AppState appstate = AppState.getInstance();
        if (appstate == null) {
            return false;
        }
        if (appstate.getAccount().publicUserId == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Resets the crypto store and stores the current time, formatted, under RegistTime. It then
     * marks the user hidden and sends a LoginCmd with presence 2 and an empty message. The
     * logging-in flag and prepareLogin are set before Login is called.
     */
    public static void login() {
        AesRsaCrypto rsaCrypto = new AesRsaCrypto();
        rsaCrypto.resetStore(activity);

        SettingPrefs.putString("RegistTime",
                DateFormats.formatDate(new Date(System.currentTimeMillis())), activity);
        LoginCmd loginCmd = new LoginCmd();
        loginCmd.enum_PRESENCE = 2;
        loginCmd.presenceMessage = "";
        userInfo.hidden = true;

        FileUtils.setLoggingIn(true);
        FileUtils.prepareLogin();
        clientInstance.Login(0, 0, loginCmd);
        GaReporter.logEventIfNotNull(activity, "Login", "Login", null, 0L);
    }

    public static void registerDevice() {
        AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();
        // The key at index 1024 is deleted before the public key string for RegisterCmd is read.
        aesRsaCrypto.deleteKeyByIndex(1024, activity);
        String clientPublicKeyString = aesRsaCrypto.getMyPublicKeyString();

        RegisterCmd registerCmd = new RegisterCmd();
        // The phone code must be all digits, so "44" becomes 44. A value that is not numeric
        // throws NumberFormatException.
        registerCmd.countryCode = Integer.parseInt(deviceInfo.phoneCode);
        registerCmd.areaCode = 0;

        registerCmd.deviceOSVer = android.os.Build.VERSION.SDK;
        registerCmd.deviceName = android.os.Build.DISPLAY;

        GaReporter.logInstallOnce(activity, "activation_deviceid_ga",
                "Activation",
                "input_user_info_&deviceid_activating", null);
        // Tablets get "Pad_" in front of the model, and other devices get "Phone_".
        if (FileUtils.isTablet(activity)) {
            registerCmd.deviceModel = "Pad_" +
                    android.os.Build.MODEL;
        } else {
            registerCmd.deviceModel = "Phone_" +
                    android.os.Build.MODEL;
        }
        String deviceID = ValueHolder.value;
        registerCmd.osType = 2;
        registerCmd.wholephoneNum = null;

        registerCmd.reaskActiveCode = 0;
        registerCmd.enum_activecode_through = 0;
        registerCmd.enum_activecode_language = 0;
        registerCmd.publicKey = clientPublicKeyString;
        clientInstance.RegisterDevice(CmdCookieAndTag.getIncCmdCookie(),
                CmdCookieAndTag.getIncCmdTag(), registerCmd);
    }

    public static boolean checkUserInfo() {
        return userInfo.saveForUser(activity, 0L);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action is dropped unless a registration is in progress. Late responses after a
        // success or failure therefore have no effect.
        if (registerState != 1) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if ("onClientConnectedResponseOk".equals(intent.getAction())) {
            if (bundle != null) {
                final ClientConnectedIndication connect = (ClientConnectedIndication)bundle
                        .getSerializable("connect");
                // A result of 0 means the connection succeeded, so registration proceeds. Any
                // other value fails.
                if (connect.result == 0) {
                    registerDevice();
                } else {
                    notifyRegisterFailed();
                }
            }
        } else if ("onRegisterResponseOk".equals(intent.getAction())) {
            if (bundle != null) {
                // getInt returns 0 when the key is absent, so activation is then sent with confirm
                // code 0.
                int activeCode = bundle.getInt("returnedActiveCode");
                activateDevice(activeCode);
            }
        } else if ("onActivationResponseOk".equals(intent.getAction())) {
            if (bundle != null) {
                int errorCode = bundle.getInt("errorCode");
                if (errorCode == 0) {
                    saveUserIds(bundle);
                    // This resets the state even when saveUserIds returned early on non-positive
                    // ids, and saveUserIds sends the failure broadcast in that case.
                    registerState = 2;
                    if (clientStatus != null) {
                        // isVerified is cleared once activation has succeeded.
                        clientStatus.isVerified = false;
                    }
                } else {
                    notifyRegisterFailed();
                }
            }
        } else if ("onPingResponse".equals(intent.getAction())) {
            // A ping response counts as a failure only when it carries extras.
            if (bundle != null) {
                notifyRegisterFailed();
            }

        } else if ("responseFailed".equals(intent.getAction())) {
            // responseFailed fails the registration whether or not extras are present.
            notifyRegisterFailed();
        }

    }

    /**
     * Sends the confirm code together with the push provider and token. AppState.isLoaded is set
     * only when the token is non-empty.
     */
    public static void activateDevice(int activeCode) {
        ActivationCmd activationCmd = new ActivationCmd();
        activationCmd.confirmCode = activeCode;
        activationCmd.enum_pushProvider = PushProviderManager.pushProvider;
        activationCmd.pushMsgToken = PushProviderManager.getPushToken();
        if (!DateTextUtil.isEmpty(activationCmd.pushMsgToken)) {
            AppState.isLoaded = true;
        }
        clientInstance
                .ActivationDevice(CmdCookieAndTag.getIncCmdCookie(),
                        CmdCookieAndTag.getIncCmdTag(), activationCmd);
    }

    public static boolean isIdle() {
        return clientStatus.state == 0;
    }

    public static void saveUserIds(Bundle bundle) {
        // getLong returns 0 for a missing key, so an absent id fails the <= 0 check below.
        long privateUserID = bundle.getLong("userID");
        long publicUserID = bundle
                .getLong("publicUserID");
        if (privateUserID <= 0 || publicUserID <= 0) {
            notifyRegisterFailed();
            return;
        }

        userInfo.publicUserId = publicUserID;
        userInfo.userId = privateUserID;
        // The private id is mirrored into jucore.myUserId before the profile is saved. A failed
        // save ends the flow instead of logging in.
        jucore.myUserId = userInfo.userId;
        if (checkUserInfo()) {
            login();
        } else {
            notifyRegisterFailed();
        }
    }

    /**
     * The Intent names RegisterUtil explicitly, so it is addressed to this receiver's onReceive.
     * The action and extras it carries decide the branch taken there.
     */
    public static void sendBroadcastWithExtras(String action, Context context, Bundle bundle) {
        Intent intent = new Intent(context, RegisterUtil.class);
        intent.putExtras(bundle);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * Works like sendBroadcastWithExtras but without extras. The ping branch of onReceive
     * therefore ignores a broadcast sent this way, though responseFailed does not.
     */
    public static void sendBroadcast(String action, Context context) {
        Intent intent = new Intent(context, RegisterUtil.class);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

}
