/*
 * Turns the shared ping records in CMNetworkQulityMonitor.pingRecords into three link figures, and
 * then into a quality level from 0 to 5. calculate() must run first. It walks all 200 slots and
 * fills averageRtt, jitter and packetLossRate. getQualityStatus() then grades those fields against
 * fixed thresholds. NetworkQualityTask builds a fresh instance on each run, so nothing carries
 * between runs except the static record array. showPoorNetworkTips() is a separate static entry
 * point that shows a dialog for levels 2 and below.
 */
package app.network.quality;

import android.content.Context;

import java.util.Arrays;

import app.ui.dialog2.CustomDialog;
import app.util.Logger;

import ws.cysano.im.ui.call.network.qulity.CMNetworkQulityMonitor;
import ws.cysano.sentry.R;

/**
 * Computes average RTT, jitter and loss over the 200 slots of CMNetworkQulityMonitor.pingRecords. Each
 * result stays -1 until calculate() assigns it.
 */
public class NetworkQualityCalculator {
	/**
	 * Mean round trip in ticks over the received records; it stays -1 when no slot qualifies.
	 */
	public int averageRtt = -1;

	/**
	 * Trimmed mean of the deviations in arrival spacing, in ticks; it stays -1 unless at least two
	 * received records exist.
	 */
	public int jitter = -1;

	/**
	 * Fraction of the 200 slots without a completed ping, from 0.0 to 1.0; getQualityStatus()
	 * scales it by 1000.
	 */
	public float packetLossRate = -1;

	/**
	 * Maps grade names to the int levels that getQualityStatus() returns; 0 marks no data and 5
	 * has the tightest limits.
	 */
	enum QualityStatus {
		//@formatter:off
		NetworkQuailtyStatus_Invalid(0),
		NetworkQuailtyStatus_1(1),
		NetworkQuailtyStatus_2(2),
		NetworkQuailtyStatus_3(3),
		NetworkQuailtyStatus_4(4),
		NetworkQuailtyStatus_5(5);
		//@formatter:on

		public int level;

		QualityStatus(int p) {
			this.level = p;
		}

		public static int getLevel(QualityStatus qualityStatus) {
			return qualityStatus.level;
		}
	}

	/**
	 * Single pass: a slot counts as received only when both startTick and arrivalTick are
	 * positive, and null slots are skipped but still count as lost in the loss rate.
	 */
	public void calculate() {
		int peakPacketCount = 0;

		int _networkQuality_SumRtt = 0;
		int _networkQuality_SumJitter = 0;
		int _networkQuality_JitterCount = 0;
		int[] _networkQuality_Rtt = new int[200];
		int[] _networkQuality_jitter = new int[200];
		// Index of the last received slot, so that jitter compares each arrival with the previous
		// received one, even across gaps.
		int _networkQuality_lastValidRTT = -1;
		for( int i = 0; i < 200; i++ ) {
			if( CMNetworkQulityMonitor.pingRecords[i] == null ) {
				continue;
			}

			// Example: the previous received slot is 3 and arrives at tick 1000, and slot 5
			// arrives at 1090. The expected gap is 2 × 40 = 80, so the jitter is |1090 − 1000 −
			// 80| = 10.
			if( _networkQuality_lastValidRTT >= 0 ) {
				if( CMNetworkQulityMonitor.pingRecords[i].startTick > 0 && CMNetworkQulityMonitor.pingRecords[i].arrivalTick > 0 && CMNetworkQulityMonitor.pingRecords[_networkQuality_lastValidRTT] != null ) {
					// packets are expected 40 ticks apart; jitter is the deviation from that spacing
					int _netwrok_jitter = Math.abs(CMNetworkQulityMonitor.pingRecords[i].arrivalTick - CMNetworkQulityMonitor.pingRecords[_networkQuality_lastValidRTT].arrivalTick
					        - (i - _networkQuality_lastValidRTT) * 40);
					// Stores each sample in order and keeps a running sum, which is used only when
					// there are too few samples to trim.
					_networkQuality_SumJitter += _networkQuality_jitter[_networkQuality_JitterCount++] = _netwrok_jitter;
				}
			}

			if( CMNetworkQulityMonitor.pingRecords[i].startTick > 0 && CMNetworkQulityMonitor.pingRecords[i].arrivalTick > 0 ) {
				peakPacketCount++;
				_networkQuality_Rtt[i] = CMNetworkQulityMonitor.pingRecords[i].arrivalTick - CMNetworkQulityMonitor.pingRecords[i].startTick;
				_networkQuality_SumRtt += _networkQuality_Rtt[i];
				// Updated after the jitter step, so the current slot is compared with the prior
				// received slot rather than with itself.
				_networkQuality_lastValidRTT = i;
			}
		}

		if( peakPacketCount > 0 ) {
			averageRtt = _networkQuality_SumRtt / peakPacketCount;
		}

		if( _networkQuality_JitterCount > 0 ) {
			// Shrinks the array to the filled prefix, so the zero-filled tail does not sort to the
			// front and enter the trimmed mean.
			_networkQuality_jitter = Arrays.copyOf(_networkQuality_jitter, _networkQuality_JitterCount);
			sortArray(_networkQuality_jitter);
			// Drops the largest eighth after the ascending sort: 16 samples remove 2 and average
			// the 14 smallest, while fewer than 8 samples remove none and use the plain mean.
			int _removeJitterCount = _networkQuality_JitterCount / 8;
			if( _removeJitterCount > 0 ) {
				int _realSumJitter = 0;
				for( int i = 0; i < _networkQuality_JitterCount - _removeJitterCount; i++ ) {
					_realSumJitter += _networkQuality_jitter[i];
				}

				jitter = _realSumJitter / (_networkQuality_JitterCount - _removeJitterCount);
			} else {
				jitter = _networkQuality_SumJitter / _networkQuality_JitterCount;
			}
		}

		// Every slot that was not a completed ping counts as lost: 190 received gives 10 / 200 =
		// 0.05.
		packetLossRate = (float)(200 - peakPacketCount) / 200;

		Logger.info("CountNetworkQuilty", "_averageRTT = " + averageRtt + " _averagejitter = " + jitter + " _packLossRate = " + packetLossRate);
	}

	/**
	 * Tests the tiers from best to worst and returns the first whose three limits all hold. Loss
	 * 0.05 scales to 50, so jitter 70 and RTT 250 give level 5. Invalid needs all three fields at
	 * -1, and after calculate() packetLossRate is never -1. With no received pings, loss is 1.0
	 * and scales to 1000, so the level is 1.
	 */
	public int getQualityStatus() {
		int currentNetworkQuailtyStatus = QualityStatus.getLevel(QualityStatus.NetworkQuailtyStatus_3);
		if( jitter < 0 && packetLossRate < 0 && averageRtt < 0 ) {
			currentNetworkQuailtyStatus = QualityStatus.getLevel(QualityStatus.NetworkQuailtyStatus_Invalid);
		} else if( jitter <= 80 && (packetLossRate * 1000) <= 50 && averageRtt <= 300 ) {
			currentNetworkQuailtyStatus = QualityStatus.getLevel(QualityStatus.NetworkQuailtyStatus_5);
		} else if( jitter <= 150 && (packetLossRate * 1000) <= 80 && averageRtt <= 400 ) {
			currentNetworkQuailtyStatus = QualityStatus.getLevel(QualityStatus.NetworkQuailtyStatus_4);
		} else if( jitter <= 200 && (packetLossRate * 1000) <= 120 && averageRtt <= 500 ) {
			currentNetworkQuailtyStatus = QualityStatus.getLevel(QualityStatus.NetworkQuailtyStatus_3);
		} else if( jitter <= 550 && (packetLossRate * 1000) < 200 && averageRtt < 800 ) {
			currentNetworkQuailtyStatus = QualityStatus.getLevel(QualityStatus.NetworkQuailtyStatus_2);
		} else {
			currentNetworkQuailtyStatus = QualityStatus.getLevel(QualityStatus.NetworkQuailtyStatus_1);
		}

		return currentNetworkQuailtyStatus;
	}

	/**
	 * Shows a one-button dialog for levels 0, 1 and 2, and returns without any UI for higher
	 * levels.
	 */
	public static void showPoorNetworkTips(Context context, int nquality) {
		if( nquality > 2 ) {
			return;
		}
		CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(R.string.Key_5000_call_poor_network_tips_title);
		dialog.showMessageResource(R.string.Key_5001_call_poor_network_tips_content);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	/**
	 * Sorts in place, in ascending order.
	 */
	public static void sortArray(int[] a) {
		Arrays.sort(a);
	}

}
