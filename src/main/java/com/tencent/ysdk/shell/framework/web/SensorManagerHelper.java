package com.tencent.ysdk.shell.framework.web;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * Turns accelerometer readings into shake events. It registers itself when constructed, handles at
 * most one reading per 50 ms, and scales the change in acceleration by the elapsed time. When that
 * value reaches the threshold, it notifies the listener and vibrates for 500 ms. Call stop() to
 * unregister.
 */
public class SensorManagerHelper implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensor;
    private OnShakeListener onShakeListener;
    private Context context;
    /**
     * Milliseconds; readings that arrive sooner after the last handled one are dropped.
     */
    private static final int UPTATE_INTERVAL_TIME = 50;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    /**
     * Compared against the scaled speed computed in onSensorChanged.
     */
    private static final int SPEED_SHRESHOLD = 5000;
    private Vibrator vibrator;

    public interface OnShakeListener {
        void onShake();
    }

    public SensorManagerHelper(Context context) {
        this.context = context;
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        start();
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // Without an accelerometer, nothing is registered and no shake is ever reported.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // On the first reading lastUpdateTime is 0, so the interval is the whole epoch time and
        // always passes.
        long timeInterval = currentTime - lastUpdateTime;
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // The first handled reading is compared against zeros.
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // timeInterval is at least 50 here, so it never divides by zero. Example: deltas 3, 4, 0
        // give 5; over 50 ms that is 5 / 50 × 10000 = 1000, so a shake needs a delta of 25 or more
        // within 50 ms.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (speed >= SPEED_SHRESHOLD) {
            // 监听在构造时即已注册，回调可能在设置监听者之前到达
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
            // Any failure, including a null vibrator, is swallowed so that detection continues.
            try {
                vibrator.vibrate(500);
            } catch (Exception e) {
            }
        }
    }
}
