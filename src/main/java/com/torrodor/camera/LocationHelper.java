/*
 * Listens to the GPS and network providers between setActive(true) and setActive(false), keeping
 * whichever location arrives last from either. getLastLocation prefers that one and falls back to
 * the providers' last known fixes when none has arrived. Both calls check fine location permission
 * before touching the providers.
 */
package com.torrodor.camera;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.galnovio.util.permission.PermissionHelper;

/**
 * Keeps the newest location from the GPS and network providers while active, for the GPS tags
 * of pictures.
 */
public final class LocationHelper {

    /**
     * The owner of a helper.
     */
    public interface LocationListener {
    }

    private final Activity activity;
    private final LocationListener owner;
    private final LocationManager locationManager;
    /**
     * Set by the updates listener and not cleared when listening stops, so it can be an old fix.
     */
    private Location lastLocation;
    /**
     * Whether updates are registered; a setActive call with the same value does nothing.
     */
    private boolean active;

    private final android.location.LocationListener updates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Activity activity, LocationListener owner) {
        this.activity = activity;
        this.owner = owner;
        this.locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
    }

    /**
     * Starts or stops listening to the providers; without location permission nothing starts.
     */
    public void setActive(boolean enable) {
        // Skipping an unchanged state keeps the listener from being registered twice or removed
        // when not registered.
        if (locationManager == null || enable == active) {
            return;
        }
        if (enable) {
            // Without permission active stays false, so a later setActive(true) tries again.
            if (!PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }
            // Each provider the device has asks for updates every 1000 ms with no minimum
            // distance; a missing provider is skipped.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000L, 0F, updates);
                }
            }
        } else {
            locationManager.removeUpdates(updates);
        }
        active = enable;
    }

    /**
     * @return the newest location received while active, else the providers' last known one, or
     * null
     */
    public Location getLastLocation() {
        // A location from the listener wins; with none and no manager or permission, null is
        // returned.
        if (lastLocation != null || locationManager == null
                || !PermissionHelper.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return lastLocation;
        }
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The GPS fix first, the network one only when GPS has none.
        return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
