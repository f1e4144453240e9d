/*
 * Plain holder for a request tag and its send and arrival ticks.
 */
package app.network.quality;

import app.util.Logger;

public class PacketTiming {
    public int requestTag;
    public int startTick;
    public int arrivalTick;

    @Override
    public String toString() {
        // Logs the three fields as a side effect and returns Object's default string, not the
        // logged text.
        Logger.info("RecevieNetworkPackage", "requestTag = " + this.requestTag + " nStartTick = " + this.startTick + " nResponseArrivalTick = " + this.arrivalTick);
        return super.toString();
    }
}
