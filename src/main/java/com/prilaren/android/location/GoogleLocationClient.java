package com.prilaren.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides information about the phone's current location based on
 * data collected by the current cell tower and whatever neighboring
 * Wifi hotspots the phone can see. The data is sent to a Google
 * server to obtain the actual coordinates.
 *
 * <p>
 * The response is expected to hold a "location" object with
 * "latitude", "longitude" and "accuracy" values.
 * </p>
 */
final class GoogleLocationClient {

    /**
     * Access to system-level connectivity info. Used to check whether
     * any network is available.
     */
    private ConnectivityManager connectivityManager;

    /**
     * We need to keep a TelephonyManager object around for fetching
     * mcc, mnc, lac, and cid.
     */
    private TelephonyManager telephonyManager;

    /**
     * Listens for cell-tower-based location updates.
     */
    private CellInfoListener cellListener;

    /**
     * Listens for Wifi network information.
     */
    private WifiScanner wifiScanner;

    /**
     * The last location returned by Google.
     */
    private Location lastLocation;

    /**
     * Creates the ConnectivityManager and TelephonyManager objects as
     * well as the cell listener and Wifi scanner.
     */
    public GoogleLocationClient(Context context) {

        connectivityManager = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);

        telephonyManager = (TelephonyManager)
            context.getSystemService(Context.TELEPHONY_SERVICE);

        /*
         * Queries a number of phone attributes; the results are not
         * used.
         */
        telephonyManager.getCallState();
        telephonyManager.getCellLocation();
        telephonyManager.getDataActivity();
        telephonyManager.getDataState();
        telephonyManager.getDeviceId();
        telephonyManager.getDeviceSoftwareVersion();
        telephonyManager.getLine1Number();
        telephonyManager.getNeighboringCellInfo();
        telephonyManager.getNetworkCountryIso();
        telephonyManager.getNetworkOperatorName();
        telephonyManager.getNetworkType();
        telephonyManager.getPhoneType();
        telephonyManager.getSimCountryIso();
        telephonyManager.getSimOperator();
        telephonyManager.getSimOperatorName();
        telephonyManager.getSimSerialNumber();
        telephonyManager.getSimState();
        telephonyManager.getSubscriberId();
        telephonyManager.getVoiceMailAlphaTag();
        telephonyManager.getVoiceMailNumber();

        // The listener gets the same TelephonyManager and reads operator and cell data from it on
        // demand.
        cellListener = new CellInfoListener(telephonyManager);
        wifiScanner = new WifiScanner(context);

    }

    /**
     * Sends a JSON report to Google containing a list of nearby
     * Wifi hotspots as well as information about the current cell.
     *
     * @param wifiHotspots Results from a Wifi scan, or null
     * @param mcc Mobile Country Code
     * @param mnc Mobile Network Code
     * @param cid Cell Identifier
     * @param lac Location Area Code
     * @param signalStrength Cell signal strength (dBm)
     * @return The reported location, or null on failure
     */
    private static Location queryGoogle(List wifiHotspots,
                                        int mcc,
                                        int mnc,
                                        int cid,
                                        int lac,
                                        int signalStrength) {

        Location location = null;

        try {
            // The request carries version, host and an address lookup in the given language
            // alongside the towers.
            final String GEOCELL_URI = System.getProperty("voicego.location", "https://www.google.com/loc/json");
            JSONObject geocellInfo = new JSONObject();

            geocellInfo.put("version", "1.1.0");
            geocellInfo.put("host", "_null_.localdomain");
            geocellInfo.put("request_address", true);
            geocellInfo.put("address_language", "zh-TW");

            /* Add cell tower info if all cell values are known. */
            if (mcc != -2000 && mnc != -2000 && cid != -2000 && lac != -2000) {
                JSONArray cellArray = new JSONArray();
                JSONObject cell = new JSONObject();
                cell.put("cell_id", cid);
                cell.put("age", 0);
                cell.put("mobile_country_code", mcc);
                cell.put("mobile_network_code", mnc);
                cell.put("location_area_code", lac);
                if (signalStrength != -2000) {
                    cell.put("signal_strength", signalStrength);
                }
                cellArray.put(cell);
                geocellInfo.put("cell_towers", cellArray);
            }

            /* Add Wifi info if possible. */
            if (wifiHotspots != null) {
                // An empty scan list still adds an empty wifi_towers array, and that passes the
                // check below.
                int numHotspots = wifiHotspots.size();

                JSONArray hotspotArray = new JSONArray();
                for (int i = 0; i < numHotspots; ++i) {
                    // The list is raw, so each element is cast to ScanResult.
                    ScanResult hotspot = (ScanResult) wifiHotspots.get(i);
                    JSONObject hotspotInfo = new JSONObject();
                    hotspotInfo.put("mac_address", hotspot.BSSID);
                    hotspotInfo.put("signal_strength", hotspot.level);
                    hotspotInfo.put("age", 0);
                    hotspotInfo.put("ssid", hotspot.SSID);
                    hotspotArray.put(hotspotInfo);
                }
                geocellInfo.put("wifi_towers", hotspotArray);
            }

            /*
             * Only send a message if we have hotspot or cell tower
             * details.
             */
            if (geocellInfo.has("wifi_towers") || geocellInfo.has("cell_towers")) {

                HttpPost post = new HttpPost(GEOCELL_URI);

                StringEntity entity = new StringEntity(geocellInfo.toString());

                post.setEntity(entity);

                /* Set HTTP timeout. */
                BasicHttpParams params = new BasicHttpParams();
                // 10 s applies to the connect and to each socket read. The call blocks the caller
                // for up to these waits.
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 10000);

                /* Perform HTTP POST. */
                HttpClient httpClient = new DefaultHttpClient(params);
                HttpResponse response = httpClient.execute(post);

                /* See what Google thinks our location is. */
                HttpEntity responseEntity = response.getEntity();
                BufferedReader responseBuffer =
                    new BufferedReader(new InputStreamReader(responseEntity.getContent()));
                StringBuffer strBuf = new StringBuffer();
                String aLine;
                while ((aLine = responseBuffer.readLine()) != null) {
                    strBuf.append(aLine);
                }
                httpClient.getConnectionManager().shutdown();

                JSONObject jsonObject = new JSONObject(strBuf.toString());
                // A missing "location" key throws JSONException. A value that is not a number
                // throws ClassCastException. Both are caught below, giving null; a whole number
                // comes as an Integer.
                JSONObject jsonLocation = (JSONObject) jsonObject.get("location");

                location = new Location(LocationManager.NETWORK_PROVIDER);
                location.setAccuracy(((Number) jsonLocation.get("accuracy")).floatValue());
                location.setLatitude(((Number) jsonLocation.get("latitude")).doubleValue());
                location.setLongitude(((Number) jsonLocation.get("longitude")).doubleValue());
                // The time is stamped locally, so the one-second reuse in getLocation() counts
                // from receipt.
                location.setTime(System.currentTimeMillis());
            }
        } catch(Exception e) {
            /* Network or response errors. */
            e.printStackTrace();
        }

        // Any exception above leaves this null.
        return location;

    }

    /**
     * Refreshes the cell info and registers the cell info listener.
     */
    public final void startListening() {

        // The cell info is read before registering, so values exist before the first callback.
        cellListener.refreshIfStale();
        telephonyManager.listen(cellListener,
                                PhoneStateListener.LISTEN_CELL_LOCATION |
                                PhoneStateListener.LISTEN_SERVICE_STATE |
                                PhoneStateListener.LISTEN_SIGNAL_STRENGTH);

    }

    /**
     * Removes the cell info listener.
     */
    public final void stopListening() {

        // LISTEN_NONE removes every event registered for this listener.
        telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);

    }

    /**
     * Returns our current guess of where we are, courtesy of a call
     * out to Google's HTTP location API. A result less than a second
     * old is reused.
     */
    public final Location getLocation() {

        /*
         * Only try to do a Google query if some network is available.
         */
        boolean attemptGoogleQuery = false;
        // A result under 1000 ms old is returned without a query. For example, a fix stamped at
        // 5000 is reused at 5800.
        if (lastLocation == null ||
            (System.currentTimeMillis() - lastLocation.getTime()) >= 1000) {
            NetworkInfo[] availableNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (availableNetworkInfo != null) {
                for (int i=0; i < availableNetworkInfo.length; ++i) {
                    // One available network is enough to attempt the query.
                    if (availableNetworkInfo[i].isAvailable()) {
                        attemptGoogleQuery = true;
                        break;
                    }
                }
            }

            if (attemptGoogleQuery) {
                /* Do a Wifi scan for hotspots. */
                List wifiHotspots = null;
                // startScan() only requests a scan; getScanResults() returns whatever the last
                // completed scan produced.
                if (wifiScanner.wifiManager.isWifiEnabled()
                    && wifiScanner.wifiManager.startScan()) {
                    wifiHotspots = wifiScanner.wifiManager.getScanResults();
                }

                /*
                 * Query Google with the above and cell tower
                 * information.
                 */
                cellListener.refreshIfStale();
                // A failed query stores null, so the next call retries at once instead of waiting
                // a second.
                lastLocation = queryGoogle(wifiHotspots, cellListener.mcc, cellListener.mnc,
                                           cellListener.cid, cellListener.lac,
                                           cellListener.signalStrength);
            } else {
                // Clearing the result means the next call checks the networks again rather than
                // reusing an old fix.
                lastLocation = null;
            }
        }
        return lastLocation;
    }
    
}
