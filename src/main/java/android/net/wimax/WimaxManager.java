/*
 * Front for the modem that app code and DM reach through the "WiMax" system service. It persists
 * the user's switch in Settings.Secure and keeps an enable status. Scan, connect and query calls
 * go to the static WimaxNative, while state changes are left to the WimaxStateTracker it is built
 * with. The constructor gives the tracker a partial wake lock and registers a receiver that turns
 * the renewal alarm into notifyIpRenew(). startScan() replaces the list that connect() reads, so a
 * scan must come before a connect.
 */
package android.net.wimax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wimax.structs.NspInfo;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The "WiMax" system service: the user's switch, the work modes and the requests that the
 * tracker and DM make of the modem.
 */
public class WimaxManager {

    /**
     * The values do not follow progress order, and isWimaxEnabled() treats only ENABLED as on.
     */
    public static final int WIMAX_STATUS_DISABLING = 0;

    public static final int WIMAX_STATUS_DISABLED = 1;

    public static final int WIMAX_STATUS_ENABLING = 2;

    public static final int WIMAX_STATUS_ENABLED = 3;

    private static final String WIMAX_ON = "wimax_on";

    /** Signal ranges that calculateSignalLevel() spreads over its levels. */
    private static final int MIN_RSSI = -100;

    private static final int MAX_RSSI = -55;

    private static final int MIN_CINR = 0;

    private static final int MAX_CINR = 20;

    private final Context mContext;

    private final WimaxStateTracker mTracker;

    private final PowerManager.WakeLock mWakeLock;

    private int mWimaxStatus = WIMAX_STATUS_DISABLED;

    private int mWimaxMode = 0;

    /**
     * Replaced, not cleared, by each startScan(), so connect() always reads the latest scan.
     */
    private List<NspInfo> mAvailableList = new ArrayList<NspInfo>();

    public WimaxManager(Context context, WimaxStateTracker tracker) {
        mContext = context;
        mTracker = tracker;
        // The one wake lock is shared: the tracker acquires it through setWakeLock(), and
        // release_sWakeLock() releases it.
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WimaxManager");
        mTracker.setWakeLock(mWakeLock);

        // The tracker arms this alarm 30 s before each lease runs out.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                mTracker.notifyIpRenew();
            }
        }, new IntentFilter(WimaxStateTracker.ACTION_WIMAX_DHCP_RENEW));
    }

    public int getWimaxStatus() {
        return mWimaxStatus;
    }

    public void setWimaxStatus(int status) {
        mWimaxStatus = status;
    }

    public boolean isWimaxEnabled() {
        return mWimaxStatus == WIMAX_STATUS_ENABLED;
    }

    public boolean getPersistedWimaxEnabled() {
        // A missing setting defaults to 0, so WiMAX counts as off until it is turned on once.
        return Settings.Secure.getInt(mContext.getContentResolver(), WIMAX_ON, 0) == 1;
    }

    /**
     * Turning on loads the driver and starts the modem; the tracker marks it enabled when the
     * modem reports in. Turning off disconnects a connection first, or else stops the modem and
     * unloads the driver at once.
     */
    public boolean setWimaxEnabled(boolean enable) {
        // The wish is stored before the driver loads, so the setting keeps it even when start-up
        // fails below.
        Settings.Secure.putInt(mContext.getContentResolver(), WIMAX_ON, enable ? 1 : 0);
        if (enable) {
            mWimaxStatus = WIMAX_STATUS_ENABLING;
            // && runs startWimax() only after the driver loads. A failure in either step puts the
            // status back to DISABLED.
            if (WimaxNative.loadDriver((byte)1) && WimaxNative.startWimax()) {
                return true;
            }
            mWimaxStatus = WIMAX_STATUS_DISABLED;
            return false;
        }

        mWimaxStatus = WIMAX_STATUS_DISABLING;
        WimaxState state = mTracker.getCurrentWimaxState();
        // In these three states a connection is in progress or up, so the tracker disconnects
        // first and stops the modem itself. In any other state, for example DISCONNECTED after a
        // scan finds nothing, the stop below runs at once.
        if (state == WimaxState.CONNECTED || state == WimaxState.CONNECTING
                || state == WimaxState.OBTAINING_IPADDR) {
            return mTracker.disconnectAndStop();
        }
        WimaxNative.stopWimax();
        // If the unload fails, the status stays DISABLING and the tracker is not told.
        if (!WimaxNative.loadDriver((byte)0)) {
            return false;
        }
        mTracker.notifyDriverStopped();
        return true;
    }

    /**
     * 0 normal, 1 tethered, 2 and 4 backhaul, 3 and 4 XCAL. Turning a mode off returns to normal.
     */
    public int getWimaxMode() {
        return mWimaxMode;
    }

    public void setWimaxMode(int mode, boolean enable) {
        // Disabling any mode falls back to 0. For example, setWimaxMode(4, false) sets mode 0, and
        // the broadcast below then carries 0.
        mWimaxMode = enable ? mode : 0;
        if (mode == 1) {
            // Only mode 1 touches the tracker's USB flag; the events test shows that with it set
            // the connection completes on an IP_USB report without DHCP.
            mTracker.mEnableUSB = enable;
        }
        mTracker.sendWorkModeBroadCast(mWimaxMode);
    }

    /**
     * Counts the attempt that the tracker's retry rules read, and scans into a fresh list.
     */
    public boolean startScan() {
        // The attempt is counted before scanning, whether or not the scan command succeeds.
        mTracker.nScanAttempt++;
        mAvailableList = new ArrayList<NspInfo>();
        // The native side fills the list it is handed; the events test shows it adds copies of the
        // NSPs it reports.
        WimaxNative.setAvailableList(mAvailableList);
        return WimaxNative.scanCommand();
    }

    /**
     * Connects to the first NSP of the last scan and returns the modem's status, 0 on success.
     */
    public int connect(String realm, String userName, String password, String cert) {
        // An empty scan still calls connectmWimax(), with an empty NSP name.
        String nspName = mAvailableList.isEmpty() ? "" : mAvailableList.get(0).getName();
        return WimaxNative.connectmWimax(nspName, userName, password, 0, realm);
    }

    public void release_sWakeLock() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    public MulticastLock createMulticastLock(String tag) {
        return new MulticastLock();
    }

    /**
     * The lower of the RSSI and CINR levels, each spread evenly from 0 to numLevels - 1.
     */
    public static int calculateSignalLevel(int rssi, int cinr, int numLevels) {
        // For example, with rssi -60, cinr 8 and numLevels 5: the RSSI level is 40 * 4 / 45 = 3
        // and the CINR level is 8 * 4 / 20 = 1, so the result is 1.
        return Math.min(level(rssi, MIN_RSSI, MAX_RSSI, numLevels),
                level(cinr, MIN_CINR, MAX_CINR, numLevels));
    }

    private static int level(int value, int min, int max, int numLevels) {
        // Values at or outside the range clamp to the ends. Inside the range, integer division
        // floors, so only value >= max reaches the top level numLevels - 1; with numLevels 1 every
        // value gives 0.
        if (value <= min) {
            return 0;
        } else if (value >= max) {
            return numLevels - 1;
        }
        return (value - min) * (numLevels - 1) / (max - min);
    }

    public boolean getRadioInfo() {
        return WimaxNative.getRadioInfo();
    }

    public DeviceInfo getDeviceInformation() {
        DeviceInfo deviceInfo = new DeviceInfo();
        WimaxNative.getDeviceInformation(deviceInfo);
        return deviceInfo;
    }

    public NspInfo getConnectedNSP() {
        // A new NspInfo is filled on each call, so callers never share one instance.
        NspInfo nspInfo = new NspInfo();
        WimaxNative.getConnectedNSP(nspInfo);
        return nspInfo;
    }

    public WimaxInfo getConnectionInfo() {
        // Returns the tracker's polled record, not a fresh reading from the modem.
        return mTracker.requestConnectionInfo();
    }

    public DhcpInfo getDhcpInfo() {
        return mTracker.getDhcpInfo();
    }

    public int[] getNetworkEntryCompleteTimes() {
        return WimaxNative.getNetworkEntryCompleteTimes();
    }

    /**
     * Held while the tracker needs multicast packets received.
     */
    public class MulticastLock {
        private boolean mHeld;

        public void acquire() {
            mHeld = true;
        }

        public void release() {
            mHeld = false;
        }
    }
}
