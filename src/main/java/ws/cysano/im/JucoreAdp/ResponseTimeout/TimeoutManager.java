package ws.cysano.im.JucoreAdp.ResponseTimeout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * Keeps the requests that wait for a response. The core adds each request it sends and removes
 * it when answered; handleTimeout, run by the heartbeat, reports those left unanswered for
 * TIMEOUT_MS to the client callback in effect.
 */
public class TimeoutManager {
	public static final long TIMEOUT_MS = 30000L;

	private static final List<long[]> pending = new ArrayList<long[]>();

	public static synchronized void addRequest(long cmdCookie, int commandTag) {
		pending.add(new long[] { cmdCookie, commandTag, System.currentTimeMillis() + TIMEOUT_MS });
	}

	public static synchronized void removeRequest(long cmdCookie, int commandTag) {
		for (Iterator<long[]> it = pending.iterator(); it.hasNext();) {
			long[] request = it.next();
			if (request[0] == cmdCookie && request[1] == commandTag) {
				it.remove();
				return;
			}
		}
	}

	public static void handleTimeout() {
		List<long[]> expired = new ArrayList<long[]>();
		long now = System.currentTimeMillis();
		synchronized (TimeoutManager.class) {
			for (Iterator<long[]> it = pending.iterator(); it.hasNext();) {
				long[] request = it.next();
				if (request[2] <= now) {
					expired.add(request);
					it.remove();
				}
			}
		}
		IClientInstCallback callback = Jucore.getInstance().getInstCallback();
		if (callback == null) {
			return;
		}
		for (long[] request : expired) {
			callback.OnResponseTimeout(request[0], (int) request[1]);
		}
	}
}
