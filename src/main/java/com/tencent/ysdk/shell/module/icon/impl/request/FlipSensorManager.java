/*
 * Detects a phone flip from accelerometer z-axis readings and reports it to one outer
 * FlipListener. Registering a listener subscribes the inner FlipSensorListener to the
 * accelerometer. That listener keeps only large z jumps that arrive within 2000 ms of the previous
 * sample and hands them to judgeIsFlip, which calls onFlip only when two z sign changes come less
 * than 1500 ms apart. mIsSensorReged keeps the sensor registered at most once across the reg,
 * remove, pause and resume calls.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * 重力感应
 */
public final class FlipSensorManager {

	private static final String TAG = "FlipSensorManager";

	private SensorManager mSensorManager;
	private FlipListener mOuterFlipListener;
	/**
	 * Last z value that counted as a sign change; it starts at 0, so the first positive or
	 * negative reading counts as one.
	 */
	private float mZValue;
	/**
	 * Time of the last sign change; starting at 0 means the first change can never fire onFlip.
	 */
	private long mLastTime;
	private FlipSensorListener mFlipSensorListener;

	private boolean mIsSensorReged = false;

	private volatile static FlipSensorManager instance = null;

	private FlipSensorManager() {
		mLastTime = 0;
		// The first getInstance call needs the activity from YSDKSystem to reach the sensor
		// service.
		mSensorManager = (SensorManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.SENSOR_SERVICE);
		mFlipSensorListener = new FlipSensorListener();
	}

	public static FlipSensorManager getInstance() {
		if (instance == null) {
			synchronized (FlipSensorManager.class) {
				if (instance == null) {
					instance = new FlipSensorManager();
				}
			}
		}
		return instance;
	}

	public void regFlipListener(FlipListener listener) {
		mOuterFlipListener = listener;
		if (mOuterFlipListener != null) {
			regSensor();
		}
	}

	public void removeFlipListener() {
		removeSensor();
	}

	public void onPause() {
		if (mOuterFlipListener != null) {
			// Clearing the listener here means a later onResume registers nothing until
			// regFlipListener is called again.
			removeSensor();
			mOuterFlipListener = null;
		}
	}

	public void onResume() {
		if (mOuterFlipListener != null) {
			regSensor();
		}
	}

	private void regSensor() {
		if (!mIsSensorReged) {
			mSensorManager.registerListener(mFlipSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			mIsSensorReged = true;
		}
	}

	private void removeSensor() {
		if (mIsSensorReged) {
			mSensorManager.unregisterListener(mFlipSensorListener);
			mIsSensorReged = false;
		}
	}

	/**
	 * zValue的符号有改变表示翻转了
	 */
	private void judgeIsFlip(float zNewValue) {

		long cureentTime = System.currentTimeMillis();
		if ((mZValue >= 0 && zNewValue < 0) || (mZValue <= 0 && zNewValue > 0)) {
			Logger.d(TAG,"Phone Flipped");

			// Example: z turns negative at t=1000 and positive at t=2200; 1200 is under 1500, so
			// onFlip fires and mLastTime becomes 2200.
			if (cureentTime - mLastTime < 1500 && mOuterFlipListener != null) {
				Logger.d(TAG,"Phone Flipped active listener");
				mOuterFlipListener.onFlip();
			}
			mLastTime = cureentTime;

			mZValue = zNewValue;
		}
	}

	class FlipSensorListener implements SensorEventListener {

		private float lastZLocation = 0;
		private long lastSensorTime = 0;

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float zNewValue = event.values[2];
				//尚无基准值时，只记录本次采样
				if (lastZLocation == 0) {
					lastZLocation = zNewValue;
					lastSensorTime = System.currentTimeMillis();
					return;
				}
				long cureentTime = System.currentTimeMillis();
				float zDiff = Math.abs(lastZLocation - zNewValue);
				// Example: with a baseline of 9.8 and a new value of -9.5 the jump is 19.3, above
				// 10, so if less than 2000 ms have passed it goes to judgeIsFlip; a jump of 10 or
				// less, or a stale baseline, only becomes the new baseline.
				if (zDiff <= 10 || cureentTime - lastSensorTime > 2000) {
					lastZLocation = zNewValue;
					lastSensorTime = cureentTime;
					return;
				}
				judgeIsFlip(zNewValue);
				// Reset to 0 so the next sample becomes a fresh baseline instead of being compared
				// with the flip reading.
				lastZLocation = 0;
				lastSensorTime = 0;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	}
}
