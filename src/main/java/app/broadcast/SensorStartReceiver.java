/*
 * Restarts the Lockouter's shake listener when the app's own SENSOR_START broadcast arrives and
 * the listener is stopped.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

import app.util.Logger;

public class SensorStartReceiver extends Lockouter.RegisteredReceiver {

    public final Lockouter lockouter;

    public SensorStartReceiver(Lockouter lockouter) {
        lockouter.super();
        this.lockouter = lockouter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // restart the shake listener when SENSOR_START arrives
        String action = intent.getAction();
        if (action.equals("android.intent.action.SENSOR_START")) {
                if(!Lockouter.getShakeListener(lockouter).listening){
                    Logger.info("ShakeListener", "Lockouter shakeListener.start() ");
                    // Stamping the time here makes onShake ignore shakes in the first 2 seconds
                    // after the restart.
                    Lockouter.setLastShakeTime(lockouter, new Date());
                    Lockouter.getShakeListener(lockouter).register();
                }
        }
    }
}
