package com.tencent.ysdk.shell.framework.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.ysdk.shell.framework.web") // its System.currentTimeMillis follows the test clock
public class SensorManagerHelperTest {
    /**
     * An array so the lambda can change the count.
     */
    private final int[] shakes = {0};
    private SensorManager manager;
    private Sensor sensor;

    private void sample(long afterMs, float x) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(afterMs));
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, 0, 0}).build());
    }

    @Test
    public void shakeAboveThresholdCallsListenerAndVibratesCloseSamplesDropped() {
        Context context = RuntimeEnvironment.getApplication();
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(sensor);
        new SensorManagerHelper(context).setOnShakeListener(() -> shakes[0]++);
        // The first sample, after 1 s, only sets the baseline.
        sample(1000, 0);
        // A change of 19 in 60 ms is about 3167 on the same scale as the 5000 threshold, so no
        // shake.
        sample(60, 19);
        assertEquals(0, shakes[0]);
        sample(60, 49); // 30 in 60 ms reaches 5000
        assertEquals(1, shakes[0]);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A shake vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // Samples closer than the minimum gap are ignored, so the swing to -49 and back gives no
        // second shake.
        sample(10, -49); // dropped
        sample(45, 49);
        assertEquals(1, shakes[0]);
    }
}
