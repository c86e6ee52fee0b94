/*
 * Tracks ambient light from the device's default light sensor. startListening registers this
 * object with the system sensor manager, onSensorChanged stores each new reading, and getLux
 * returns the latest one. The listening flag makes repeated start or stop calls do nothing.
 */
package com.torrodor.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galnovio.wonderfie.WFApp;

/**
 * The ambient light level from the light sensor, while listening. Before the first reading (or
 * without a sensor) the level counts as cloudy daylight (100 lux).
 */
public final class LightSensor implements SensorEventListener {

    private static final float UNKNOWN_LUX = SensorManager.LIGHT_CLOUDY;

    /**
     * Volatile, so a read from another thread sees the latest value. It keeps its last reading
     * after stopListening.
     */
    private volatile float lux = UNKNOWN_LUX;
    private boolean listening;

    public void startListening() {
        if (listening) {
            return;
        }
        SensorManager manager = (SensorManager) WFApp.getInstance().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Without a light sensor, nothing is registered and listening stays false, so getLux keeps
        // returning the cloudy default.
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            listening = true;
        }
    }

    public void stopListening() {
        if (listening) {
            SensorManager manager = (SensorManager) WFApp.getInstance().getSystemService(Context.SENSOR_SERVICE);
            manager.unregisterListener(this);
            listening = false;
        }
    }

    public float getLux() {
        return lux;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Index 0 of a light event is the illuminance in lux.
        lux = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
