package ws.cysano.im.JucoreAdp.SystemContext;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;

import app.core.AppState;
import ws.cysano.im.JucoreAdp.AdaptorToJni.SystemContext.ISystemContext;

/**
 * The app's answers to the core's questions about the device: its address, carrier and time
 * zone.
 */
public class SystemContext implements ISystemContext {
	/** The first IPv4 address of an interface that is up and not loopback; "" when none. */
	@Override
	public String getLocalIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String getCarrierInfo() {
		TelephonyManager tm = telephony();
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	@Override
	public String getCarrierInfoMCC() {
		String operator = operator();
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	@Override
	public String getCarrierInfoMNC() {
		String operator = operator();
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	@Override
	public String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	private String operator() {
		TelephonyManager tm = telephony();
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator == null ? "" : operator;
	}

	private TelephonyManager telephony() {
		Context context = AppState.getInstance().getContext();
		return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
