/*
 * Builds a JSON string describing the device and client: OS, carrier, language, clock, network
 * type, root, emulator and VPN flags, country codes and timezone. Carrier and timezone fields are
 * added only when Jucore's system context is non-null. jucoreVersion is added only when the client
 * instance is non-null. Several fields are fixed blanks or constants. An exception while filling
 * stops further fields, and whatever was already put is still returned.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import app.countrycode.Country;
import k.a.a.h.push.JPushPrefs;
import ws.cysano.im.JucoreAdp.AdaptorToJni.SystemContext.ISystemContext;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.KexinApp;

public class DeviceInfo {


    public String toJson() {

        Jucore jucore = Jucore.getInstance();

        // 系统服务
        ISystemContext systemContext = jucore.getSystemContext();

        // Jucore
        IClientInstance clientInstance = jucore.getClientInstance();

        KexinApp app = KexinApp.getInstance();

        JSONObject jsonObject = new JSONObject();

        // The empty catch means a failure in any lookup yields a partially filled object rather
        // than an error.
        try {

            // 操作系统版本
            jsonObject.put("osVersion", Build.VERSION.RELEASE);

            if (systemContext != null) {
                // 手机网络运营商
                JSONObject mobileNetworkCarrier = new JSONObject();
                mobileNetworkCarrier.put("carrierName", systemContext.getCarrierInfo());
                mobileNetworkCarrier.put("mcc", systemContext.getCarrierInfoMCC());
                mobileNetworkCarrier.put("mnc", systemContext.getCarrierInfoMNC());
                jsonObject.put("mobileNetworkCarrier", mobileNetworkCarrier);
            }

            // 语言
            jsonObject.put("language", Locale.getDefault().getLanguage());

            // 客户端当前时间
            jsonObject.put("clientTime", String.valueOf(DateFormats.currentTimeMillis()));

            // Device ID，暂不返回
            jsonObject.put("deviceId", "");

            // 客户端Jucore协议栈版本号
            if (clientInstance != null) {
                long version = clientInstance.GetClientCoreVersion();
                // The numeric core version is sent as a string.
                jsonObject.put("jucoreVersion", String.valueOf(version));
            }

            // 数据网络
            jsonObject.put("dataNetwork", networkType(app));

            // apk版本名
            String appVersionName = JPushPrefs.getAppVersion(app);
            jsonObject.put("appVersion", appVersionName);

            // root
            jsonObject.put("rooted", SecurityChecker.getRootChecker().isRooted() ? 1 : 0);

            // 连接的wifi名称，暂不返回
            jsonObject.put("wifiSSid", "");

            // 通讯录联系人数目，暂不返回
            jsonObject.put("contactListCount", "0");

            // 平台类型
            jsonObject.put("platform", "Android");

            // ISO国家编码
            String countryCode = countryCode(app);
            jsonObject.put("isoCountryCode", countryCode);

            // 模拟器
            jsonObject.put("isSimulator", SecurityChecker.isSimulator() ? 1 : 0);

            // 客户端时区
            if (systemContext != null) {
                jsonObject.put("timezone", systemContext.getTimeZone());
            }

            // 客户端App id
            jsonObject.put("appId", "com.example.im");

            // 设备mode
            jsonObject.put("deviceModel", Build.MODEL);

            // ISO country code
            String iso = "";
            // The network-detected country supplies both simCC (its domainName) and isoCountryNum
            // (its phoneCode); both fall back to "" when no country is detected.
            Country country = PhoneCallUtil.detectNetworkCountry(app);
            if (country != null) {
                iso = country.domainName;
            }

            if (!DateTextUtil.isEmpty(iso)) {
                jsonObject.put("simCC", iso);
            } else {
                jsonObject.put("simCC", "");
            }

            // Sim Country Code 电话号码国家码
            jsonObject.put("isoCountryNum", country != null ? country.phoneCode : "");

            // Advertising Id，暂不返回
            jsonObject.put("advertisingId", "");

            // 是否连接vpn
            jsonObject.put("connectedVPN", NetworkUtils.isVpnActive() ? 1 : 0);

            jsonObject.put("profileName", Build.DISPLAY);

            // 时区偏移信息
            jsonObject.put("tzOffset", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US));

            // 应用类型
            jsonObject.put("appName", "kiki");

        } catch (Exception e) {
        }

        return jsonObject.toString();
    }

    /**
     * 返回当前网络类型名称，无可用网络时返回空字符串
     */
    public String networkType(KexinApp app) {
        String type = "";

        // Returns the active network's type name, such as "WIFI" or "MOBILE", or "" when there is
        // no active network.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            type = activeNetInfo.getTypeName();
        }

        return type;
    }

    /**
     * ISO国家编码
     *
     * @param app KexinApp实例
     * @return String 国家编码
     */
    public String countryCode(KexinApp app) {

        // Falls back to the country of the resources' configured locale when CountryUtil finds
        // none.
        String countryCode = CountryUtil.detectCountryIso(app);

        if (DateTextUtil.isEmpty(countryCode)) countryCode = app.getResources().getConfiguration().locale.getCountry();

        return countryCode;
    }
}
