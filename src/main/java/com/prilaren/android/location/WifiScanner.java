package com.prilaren.android.location;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Holds the WifiManager used to scan for nearby Wifi hotspots.
 */
final class WifiScanner {

    /**
     * Used to manage Wifi.
     */
    WifiManager wifiManager;

    /**
     * Fetches the WifiManager from the given context.
     */
    public WifiScanner(Context context) {

        // GoogleLocationClient reads this field directly. This is the only place it is set.
        wifiManager = (WifiManager)
            context.getSystemService(Context.WIFI_SERVICE);

    }
    
}
