package com.prilaren.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps track of the last network-based and GPS-based fixes.
 */
final class LastFixListener implements LocationListener {

    /**
     * Most recent GPS fix.
     */
    Location gpsLocation;

    /**
     * Most recent network fix.
     */
    Location networkLocation;

    /**
     * Called when the location reported by either the network or GPS
     * providers actually changes. The fix is stamped with the current
     * time.
     */
    @Override
    public final void onLocationChanged(Location location) {

        if (location != null) {
            String provider = location.getProvider();
            // This replaces the provider's own fix time with the arrival time and changes the
            // passed Location. getLocation() then ranks the two fixes by when they arrived.
            location.setTime(System.currentTimeMillis());
            // Fixes from any other provider are dropped.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                gpsLocation = location;
            } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                networkLocation = location;
            }
        }

    }

    /**
     * Called when a provider goes offline. We must invalidate the
     * Location associated with its provider.
     */
    @Override
    public final void onProviderDisabled(String provider) {

        // Clearing the fix makes getLocation() fall back to the other provider or to the lookup.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            gpsLocation = null;
        } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            networkLocation = null;
        }

    }

    /**
     * Nothing is restored here; the field stays null until the next fix arrives.
     */
    @Override
    public final void onProviderEnabled(String provider) {

    }

    @Override
    public final void onStatusChanged(String provider,
                                      int status,
                                      Bundle extras) {

    }
    
}
