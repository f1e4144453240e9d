/*
 * Detects shakes from accelerometer readings: it registers itself when built, compares each
 * reading with the previous accepted one taken at least 70 ms earlier, and turns the change into a
 * speed figure. Speeds from 3000 up to below 100000 call the callback, while higher ones stop the
 * listener. Any speed of 3000 or more also calls SecretaryReminder.markVibrated.
 */
package app.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.chat.secretary.ui.SecretaryReminder;
import app.util.Logger;

public class ShakeListener implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    public Context context;
    public ShakeCallback listener;

    /**
     * Time of the last accepted reading, shake or not; zero means no baseline has been taken yet.
     */
    public long lastShakeTime = 0;
    public float lastX, lastY, lastZ;

    public boolean listening = false;

    public ShakeListener(Context context, ShakeCallback listener) {
        Logger.info("ShakeListener", "ShakeListener");
        this.context = context;
        this.listener = listener;
        // Registering here means readings start arriving as soon as the object exists.
        register();
    }

    public void register() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        listening = true;
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
        listening = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // get acceleration
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // The first reading, an all-zero baseline sum, or a clock that moved backwards only sets a
        // new baseline.
        if (lastShakeTime <= 0 || lastX + lastY + lastZ == 0 || lastShakeTime > currentTime) {
            lastShakeTime = currentTime;
            lastX = x;
            lastY = y;
            lastZ = z;
            return;
        }

        long timeInterval = currentTime - lastShakeTime;
        // the interval is too short. Not a shake.
        if (timeInterval < 70) {
            return;
        }
        lastShakeTime = currentTime;

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;
        // A change of (3, 4, 0) over 100 ms gives 5 / 100 * 10000 = 500, no shake; a change of
        // length 30 over 100 ms gives exactly 3000, a shake.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        // consider it as a shake when it reach a shake speed
        if (speed >= 3000) {
            // 有的某些机型由于该传感器的数据不正常，将导致shake响应过于频繁，所以此处加了滤波
            if (speed < 100000) {
                Logger.info("ShakeListener", "onSensorChanged with speed:" + speed);
                listener.onShake();
            } else {
                Logger.info("ShakeListener", "由于你的设备重力感应数据不正常，所以暂停了shake动作的监听");
                // No readings arrive after this until register is called again.
                unregister();
            }
            // Runs for both branches above, including the one that stops listening.
            SecretaryReminder.markVibrated(context);
        }
    }
}
