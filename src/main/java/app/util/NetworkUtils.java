/*
 * Reports whether a VPN appears to be active. It asks ConnectivityManager for VPN network info
 * where it can, and otherwise scans the network interfaces by name.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkUtils {
    /**
     * Returns true when any interface that is up and has an address is named tun0 or ppp0; any
     * error while listing interfaces gives false.
     */
    public static boolean isVpnActive() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaceEnumeration != null) {
                for (NetworkInterface netInterface : Collections.list(networkInterfaceEnumeration)) {
                    if (netInterface.isUp() && netInterface.getInterfaceAddresses().size() != 0) {
                        Logger.debug("VpnUtils", "checkvpn Net name: " + netInterface.getName());
                        if ("tun0".equals(netInterface.getName()) || "ppp0".equals(netInterface.getName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the VPN state. On Lollipop and later, with a context, it uses
     * isConnectedOrConnecting of the TYPE_VPN info. A missing manager, missing info or an
     * exception falls back to isVpnActive, as do older platforms and a null context.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    if (connectivityManager.getNetworkInfo(ConnectivityManager
                            .TYPE_VPN) != null) {
                        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN).isConnectedOrConnecting();
                    } else {
                        return isVpnActive();
                    }
                } catch (Exception ex) {
                    return isVpnActive();
                }
            } else {
                return isVpnActive();
            }
        }
        return isVpnActive();
    }
}
