/*
 * Timer job that grades the current ping history and announces the result. Each run builds a new
 * NetworkQualityCalculator and calls calculate() before getQualityStatus(), as that class
 * requires. It then broadcasts the level under the key "NetworkQulity" with the private-call
 * signal action. Only after that does it notify CMNetworkQulityMonitor.onQualityCalculated().
 */
package app.network.quality;

import android.content.Context;
import android.os.Bundle;

import java.util.TimerTask;

import app.broadcast.BroadcastActions;
import app.util.Logger;

import ws.cysano.im.ui.call.network.qulity.CMNetworkQulityMonitor;

public class NetworkQualityTask extends TimerTask {
	public final CMNetworkQulityMonitor cmNetworkQulityMonitor;
	public final Context context;

	public NetworkQualityTask(CMNetworkQulityMonitor cmNetworkQulityMonitor, Context context) {
		this.cmNetworkQulityMonitor = cmNetworkQulityMonitor;
		this.context = context;
	}

	/**
	 * Runs on the Timer's own thread, not on the main thread.
	 */
	@Override
	public void run() {
		NetworkQualityCalculator quality = new NetworkQualityCalculator();
		quality.calculate();
		int currentNetworkQuailtyStatus = quality.getQualityStatus();
		Logger.info("CMNetworkQulityMonitor", "currentNetworkQuailtyStatus = " + currentNetworkQuailtyStatus);
		Bundle bundle_networkQulity = new Bundle();
		bundle_networkQulity.putInt("NetworkQulity", currentNetworkQuailtyStatus);
		BroadcastActions.send(BroadcastActions.actionPrivateCallSignal, this.context, bundle_networkQulity);
		CMNetworkQulityMonitor.onQualityCalculated();
	}
}
