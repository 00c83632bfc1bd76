package com.prilaren.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reports the device's current location. Newer location data is
 * returned preferentially over older data. If neither the GPS nor the
 * network provider has reported a fix, the location is looked up from
 * nearby Wifi hotspots and the current cell.
 */
public final class LocationFinder {
        
    private LocationManager locationManager;
    private LastFixListener listener;
    private boolean started;
    private GoogleLocationClient googleClient;

    /**
     * Creates the listener and the lookup client. We remember these
     * for later in order to retrieve location information.
     */
    public LocationFinder(Context context) {
        // started makes start() and stop() act once each, and getLocation() returns null until
        // start() has run.
        started = false;

        // The manager may be null, so every use below checks it first.
        locationManager = (LocationManager)
            context.getSystemService(Context.LOCATION_SERVICE);
        listener = new LastFixListener();
        googleClient = new GoogleLocationClient(context);
    }

    /**
     * Hooks the location-related events.  Must be called before
     * calling getLocation().
     */
    public final void start() {

        if (!started) {
            // Set first, so that stop() releases what was registered even when a registration
            // below throws.
            started = true;
            // The cell listener is registered even when locationManager is null, so stop() calls
            // stopListening() outside that check.
            googleClient.startListening();
            if (locationManager != null) {
                // minTime and minDist are zero, so every update is delivered.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0L, 0.0F,
                        listener);
                // Both providers share one listener, which keeps their fixes apart by provider
                // name.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0L, 0.0F,
                        listener);
            }

        }

    }

    /**
     * Unhooks location-related events.  Must be called when the
     * activity finishes or dies.
     */
    public final void stop() {

        if (started) {
            if (locationManager != null && listener != null) {
                locationManager.removeUpdates(listener);

            }
            googleClient.stopListening();
            started = false;

        }

    }

    /**
     * Returns the current location, or null if not started or none is
     * known.
     */
    public final Location getLocation() {

        Location location = null;
        if (!started) {
            return location;
        }

        if (locationManager == null) {
            return location;
        }

        if (listener.gpsLocation != null) {
	        if (listener.networkLocation != null) {
                // The times are stamped on arrival by LastFixListener, so this picks the fix
                // received last. On a tie the network fix wins.
                if (listener.gpsLocation.getTime() > listener.networkLocation.getTime()) {
	                location = listener.gpsLocation;
	            } else {
	                location = listener.networkLocation;
	            }
	        } else {
	            location = listener.gpsLocation;
	        }
	    } else {
	        // This may still be null, which starts the Wifi and cell lookup below.
	        location = listener.networkLocation;
	    }

        // The lookup runs only while the network provider is enabled. With it disabled and no fix
        // held, null is returned.
        if (location == null) {
            //use Google to get location from Wifi and cell ID
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
            	location = googleClient.getLocation();
            }
        }

        return location;
    }
    
}
