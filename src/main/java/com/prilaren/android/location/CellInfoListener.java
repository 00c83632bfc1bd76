package com.prilaren.android.location;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * Listens for signal-strength events and uses them to update mcc,
 * mnc, lac, cid, and signal strength. A value of -2000 marks an
 * unknown value.
 */
final class CellInfoListener extends PhoneStateListener {

    /**
     * Mobile Country Code of the current cell.
     */
    int mcc;

    /**
     * Mobile Network Code of the current cell.
     */
    int mnc;

    /**
     * Cell ID of the current cell.
     */
    int cid;

    /**
     * Location Area Code of the current cell.
     */
    int lac;

    /**
     * Signal strength (dBm).
     */
    int signalStrength;

    /**
     * Used to see how fresh our cell info is. If the info is stale,
     * then we request an update.
     */
    private long lastUpdateTime;

    /**
     * Used to retrieve cell location and network info on demand.
     */
    private TelephonyManager telephonyManager;

    public CellInfoListener(TelephonyManager theTelephonyManager) {

        telephonyManager = theTelephonyManager;

    }

    /**
     * Updates the mcc, mnc, lac, and cid attributes using the
     * CellLocation class returned by the Android API.
     *
     * @param location The "raw" location. If null, then we punt and
     * fetch a location of our own.
     * @return Whether the update succeeded and the location was a
     * valid location
     */
    private boolean updateCellInfo(CellLocation location,
                                   long currentTime) {

        String networkOperator = telephonyManager.getNetworkOperator();
        // The operator string is the 3-digit MCC followed by the MNC, e.g. "310260" gives mcc 310,
        // mnc 260. Strings of 3 characters or fewer leave both unchanged. Non-digits throw
        // NumberFormatException.
        if (networkOperator.length() > 3) {
            mcc = Integer.valueOf(networkOperator.substring(0, 3));
            mnc = Integer.valueOf(networkOperator.substring(3));
        }
        if (location == null) {
            // A null argument comes from refreshIfStale(), so the current cell is read here.
            location = telephonyManager.getCellLocation();
        }

        boolean fixIsGood = false;
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLocation = (GsmCellLocation)
                location;
            // Only the low 16 bits are kept, and all ones means unknown. For example -1 & 0xffff =
            // 65535 becomes -2000.
            lac = gsmCellLocation.getLac() & 0xffff;
            if (lac == 0xffff) {
                lac = -2000;
            }

            // UMTS cell IDs can exceed 16 bits, so they are kept whole with -1 as unknown. Other
            // network types are masked like lac.
            if (telephonyManager.getNetworkType() ==
                TelephonyManager.NETWORK_TYPE_UMTS) {
                cid = gsmCellLocation.getCid();
                if (cid == -1) {
                    cid = -2000;
                }
            } else {
                cid = gsmCellLocation.getCid() & 0xffff;
                if (cid == 0xffff) {
                    cid = -2000;
                }
            }
            // One known value is enough to count as good and advance lastUpdateTime. The other may
            // still be -2000.
            if (lac != -2000 || cid != -2000) {
                fixIsGood = true;
                lastUpdateTime = currentTime;
            }
        }

        if (!fixIsGood) {
            // Any failure, including a non-GSM location, resets all four values. signalStrength is
            // left as it was.
            mcc = mnc = cid = lac = -2000;
        }
        return fixIsGood;

    }

    /**
     * If the last cell location update is more than a second old,
     * then trigger a new one.
     */
    public final boolean refreshIfStale() {

        boolean refreshed = false;
        long currentTime = System.currentTimeMillis();
        // lastUpdateTime starts at 0, so the first call always reads. Only good reads advance it,
        // so after a failed read every call reads again.
        if (currentTime - lastUpdateTime > 1000) {
            refreshed = updateCellInfo(null, currentTime);
        }
        return refreshed;

    }

    @Override
    public final void onCellLocationChanged(CellLocation location) {

        updateCellInfo(location, System.currentTimeMillis());

    }

    /**
     * If the state changes to STATE_OUT_OF_SERVICE or
     * STATE_POWER_OFF, then we reset the signal strength and location
     * parameters.
     */
    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {

        switch (serviceState.getState()) {
        case ServiceState.STATE_OUT_OF_SERVICE:
        case ServiceState.STATE_POWER_OFF:
            // Unlike a failed read, this also clears signalStrength.
            mcc = mnc = cid = lac = signalStrength = -2000;
            break;
        }

    }

    @Override
    public final void onSignalStrengthChanged(int signalRawValue) {

        // The raw value is GSM ASU, and dBm = 2 * ASU - 113. For example, 15 gives -83.
        signalStrength = (signalRawValue << 1) - 113;
        refreshIfStale();

    }
    
}
