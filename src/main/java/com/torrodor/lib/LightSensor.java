package com.torrodor.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galnovio.wonderfie.WFApp;

/**
 * Ambient light reading for the face overlays. Until a reading arrives (or on a phone without a
 * light sensor) the lux stays at Float.MAX_VALUE, so nothing counts as dark.
 */
public final class LightSensor implements SensorEventListener {
    private float lux = Float.MAX_VALUE;
    private boolean listening;

    public final void startListening() {
        if (!listening) {
            SensorManager manager = (SensorManager) WFApp.getInstance().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor != null) {
                listening = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public final void stopListening() {
        if (listening) {
            ((SensorManager) WFApp.getInstance().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            listening = false;
        }
    }

    public final float getLux() {
        return lux;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        lux = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
