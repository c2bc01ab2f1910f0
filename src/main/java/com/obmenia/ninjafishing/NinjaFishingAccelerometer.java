/*
 * Feeds accelerometer readings to the native game through a first-order low-pass filter, using
 * static state shared by every caller. startListening computes the filter constant, looks up the
 * accelerometer and registers the one listener at game rate. running records whether that
 * registration succeeded, and stopListening clears it and unregisters. Each reading is smoothed
 * per axis, divided by a fixed factor, remapped by the activity's natural orientation and passed
 * to NinjaFishingLib.processAccelerometer.
 */
package com.obmenia.ninjafishing;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class NinjaFishingAccelerometer {

    private static SensorManager sensorManager;
    private static Sensor sensor;
    private static Boolean supported;
    private static boolean running = false;
    //Sensitivity
    private static float threshold = 0.2f;     // Default
    private static long interval = 16666666;   // Default (60FPS)
    private static double updateFrequency = 60;
    private static double cutOffFrequency = 5;
    private static double filterConstant;

    public static boolean isListening() {
        return running;
    }

    public static void stopListening() {
        running = false;
        try {
            if (sensorManager != null && sensorEventListener != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        } catch (Exception e) {}
    }

    public static boolean isSupported() {
        // supported is null until the first check; afterwards the cached value is returned,
        // including a false recorded when no context was available.
        if (supported == null) {
            if (NinjaFishingActivity.getContext() != null) {
                sensorManager = (SensorManager) NinjaFishingActivity.getContext().getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                supported = sensors.size() > 0;
            } else {
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }

    public static void configure(int inThreshold, int inInterval) {
    	threshold = inThreshold;
        interval = inInterval;
    }

    public static void startListening() {

    		// With the defaults, dt = 1/60 s and RC = 1/5 s, so filterConstant = (1/60)/(13/60) =
    		// 1/13, about 0.077. It is set here, before the listener is registered, because
    		// onSensorChanged reads it.
    		double dt = 1.0 / updateFrequency;
			double RC = 1.0 / cutOffFrequency;
			filterConstant = dt / (dt + RC);

            sensorManager = (SensorManager) NinjaFishingActivity.getContext().getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                sensor = sensors.get(0);
                // If the device has no accelerometer nothing is registered and running keeps its
                // previous value.
                running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            }

    }

    public static void startListening(int inThreshold, int inInterval) {
        configure(inThreshold, inInterval);
        startListening();
    }

    /**
     * The listener that listen to events from the accelerometer listener
     */
    private static SensorEventListener sensorEventListener = new SensorEventListener() {


    	private long now = 0;
        private long timeDiff = 0;
        private long lastUpdate = 0;
        private long lastShake = 0;

        private float x = 0;
        private float y = 0;
        private float z = 0;
        private float gravX = 0;
        private float gravY = 0;
        private float gravZ = 0;
        private float force = 0;
    	
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {

        	now = event.timestamp;

            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

    			// Each axis moves 1/13 of the way toward the new reading: starting from 0, a
    			// reading of 9.81 gives about 0.755.
    			final double alpha                   = filterConstant;

            	//	Lowpass
    			x = (float) ((alpha * event.values[0]) + x * (1.0 - alpha));
    			y = (float) ((alpha * event.values[1]) + y * (1.0 - alpha));
    			z = (float) ((alpha * event.values[2]) + z * (1.0 - alpha));

    			// Only the output is scaled; x, y and z keep the filter state for the next step.
    			float outX = (float) (x / 1.53);
    			float outY = (float) (y / 1.53);
    			float outZ = (float) (z / 1.53);

    			// A portrait-natural device sends (-x, y, z); otherwise x and y are swapped,
    			// sending (-y, x, z).
    			if ( NinjaFishingActivity.getInstance().mNaturalOrientation == Configuration.ORIENTATION_PORTRAIT){
    				NinjaFishingLib.processAccelerometer(-outX, outY, outZ);
    			} else {
    				NinjaFishingLib.processAccelerometer(-outY, outX, outZ);
    			}
            }
        }
    };
}
