/*
 * Stand-in for a device: the WiMAX modem behind the natives of WimaxNative. It keeps a plain
 * device state, answers the natives from it and raises the modem's events through WimaxNative's
 * own Notify methods on one instance, as the native layer does. Requests that a modem only
 * receives are kept in the log. The raise methods play what a modem reports by itself.
 */
package stubs;

import android.net.wimax.DeviceInfo;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.DeviceStatusInfo.StatusReason;
import android.net.wimax.WimaxNative;
import android.net.wimax.structs.NspInfo;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every event goes by reflection to the one WimaxNative that reset() creates, so reset() must run
 * before any native or raise method. Tests set the static fields directly, and the natives read
 * them. Connecting sets connectedNsp, which the link, time, NSP and entry-time natives depend on;
 * disconnecting, stopping, unloading and card removal all clear it.
 */
@Implements(WimaxNative.class)
public class ShadowWimaxNative {

    public static boolean driverLoaded;
    public static boolean started;
    /** When set, unloading the driver fails. */
    public static boolean failUnload;
    /** The NSPs in range; connecting to another name fails. */
    public static final List<NspInfo> nsps = new ArrayList<NspInfo>();
    public static NspInfo connectedNsp;
    private static long connectedAt;

    public static int frequency;
    public static int rssi;
    public static int cinr;
    public static int txPower;
    public static String bsid;
    /** Neighbour base stations as "bsid#frequency#rssi". */
    public static final List<String> neighbours = new ArrayList<String>();

    public static String macAddress;
    public static String swVersion;
    /** Unused, scan retry base in s, attempt limit. */
    public static int[] odbConfig;
    /** Ranging, SBC, PKM, REG and DSX times in ms of the last network entry. */
    public static int[] networkEntryTimes;
    /** Temperature, idle mode, sleep mode, idle timer and pseudo id, "#" apart. */
    public static String radioInfo;

    /** What the modem was told: "name argument" each. */
    public static final List<String> log = new ArrayList<String>();

    private static WimaxNative sNative;

    /** A modem fresh from the factory: off, one NSP in range with two neighbours. */
    public static void reset() {
        driverLoaded = false;
        started = false;
        failUnload = false;
        connectedNsp = null;
        nsps.clear();
        NspInfo nsp = new NspInfo();
        nsp.setValue(18f, 18, "Metro 4G", 1, "metro.example.net", -60f, -60, true,
                "00:1e:31:00:02:01", "000002");
        nsps.add(nsp);
        frequency = 2518500;
        rssi = -60;
        cinr = 18;
        txPower = 12;
        bsid = "00:1e:31:00:02:01";
        neighbours.clear();
        neighbours.add("00:1e:31:00:02:02#2518500#-71");
        neighbours.add("00:1e:31:00:03:01#2528500#-80");
        macAddress = "00:16:08:0a:0b:0c";
        swVersion = "WX-1.2.3";
        odbConfig = new int[] { 0, 300, 2 };
        networkEntryTimes = new int[] { 120, 40, 310, 60, 45 };
        radioInfo = "41#1#0#10#7";
        log.clear();
        sNative = new WimaxNative();
    }

    @Implementation
    protected static boolean loadDriver(byte driverMode) {
        if (driverMode == 0) {
            if (failUnload) {
                return false;
            }
            started = false;
            connectedNsp = null;
        }
        driverLoaded = driverMode != 0;
        return true;
    }

    @Implementation
    protected static boolean startWimax() {
        if (!driverLoaded) {
            return false;
        }
        started = true;
        status(DeviceStatus.UnInitialized, StatusReason.Normal, ConnectionProgressInfo.De_registration);
        status(DeviceStatus.Initialized, StatusReason.Normal, ConnectionProgressInfo.De_registration);
        return true;
    }

    @Implementation
    protected static boolean stopWimax() {
        boolean wasStarted = started;
        started = false;
        connectedNsp = null;
        return wasStarted;
    }

    @Implementation
    protected static boolean scanCommand() {
        if (!started) {
            return false;
        }
        status(DeviceStatus.Scanning, StatusReason.Normal, ConnectionProgressInfo.De_registration);
        if (ReflectionHelpers.getStaticField(WimaxNative.class, "mAvailableList") != null) {
            for (NspInfo nsp : nsps) {
                call("AddAvailableList", ClassParameter.from(NspInfo.class, nsp));
            }
        }
        status(DeviceStatus.Ready, StatusReason.Normal, ConnectionProgressInfo.De_registration);
        return true;
    }

    @Implementation
    protected static int connectmWimax(String nspName, String userName, String password, int profile, String realm) {
        for (NspInfo nsp : nsps) {
            if (started && nsp.getName().equals(nspName)) {
                for (ConnectionProgressInfo phase : new ConnectionProgressInfo[] { ConnectionProgressInfo.Ranging,
                        ConnectionProgressInfo.SBC, ConnectionProgressInfo.PKM, ConnectionProgressInfo.REG,
                        ConnectionProgressInfo.DSX }) {
                    status(DeviceStatus.Connecting, StatusReason.Normal, phase);
                }
                connectedNsp = nsp;
                connectedAt = SystemClock.elapsedRealtime();
                status(DeviceStatus.Data_Connected, StatusReason.Normal, ConnectionProgressInfo.Registered);
                return 0;
            }
        }
        return -1;
    }

    @Implementation
    protected static boolean disconnectWimax() {
        if (!started) {
            return false;
        }
        connectedNsp = null;
        status(DeviceStatus.Disconnecting, StatusReason.Normal, ConnectionProgressInfo.De_registration);
        status(DeviceStatus.Disconnected, StatusReason.Normal, ConnectionProgressInfo.De_registration);
        return true;
    }

    /** "frequency#rssi#cinr#txpower#bsid" of the serving base station, null without a link. */
    @Implementation
    protected static String getLinkInfo() {
        if (connectedNsp == null) {
            return null;
        }
        return frequency + "#" + rssi + "#" + cinr + "#" + txPower + "#" + bsid;
    }

    @Implementation
    protected static String getConnectionTime() {
        return connectedNsp == null ? "0" : Long.toString(SystemClock.elapsedRealtime() - connectedAt);
    }

    @Implementation
    protected static int[] getOdbConfigData() {
        return odbConfig.clone();
    }

    @Implementation
    protected static boolean getDeviceInformation(DeviceInfo deviceInfo) {
        ReflectionHelpers.setField(deviceInfo, "mMacAddress", macAddress);
        ReflectionHelpers.setField(deviceInfo.getSwVersion(), "mVersion", swVersion);
        return driverLoaded;
    }

    @Implementation
    protected static int getConnectedNSP(NspInfo nspInfo) {
        if (connectedNsp == null) {
            return -1;
        }
        nspInfo.setValue(connectedNsp.getCinr(), connectedNsp.getCinrInDB(), connectedNsp.getName(),
                connectedNsp.getNspId(), connectedNsp.getRealm(), connectedNsp.getRssi(),
                connectedNsp.getRssiInDBm(), connectedNsp.isActivated(), bsid, connectedNsp.getNapId());
        return 0;
    }

    @Implementation
    protected static int[] getNetworkEntryCompleteTimes() {
        return connectedNsp == null ? null : networkEntryTimes.clone();
    }

    @Implementation
    protected static boolean getRadioInfo() {
        if (!started) {
            return false;
        }
        call("NotifyRadioInfoResponse", ClassParameter.from(String.class, radioInfo));
        return true;
    }

    @Implementation
    protected static boolean VirtualIdleReq(int requestId, byte optional) {
        log.add("VirtualIdleReq " + requestId);
        return true;
    }

    @Implementation
    protected static void setLinkInfo(boolean enable) {
        log.add("setLinkInfo " + enable);
    }

    @Implementation
    protected static boolean IpObtained() {
        log.add("IpObtained");
        return true;
    }

    @Implementation
    protected static void setBackhaulMode(boolean useBackhaulDongle) {
        log.add("setBackhaulMode " + useBackhaulDongle);
    }

    @Implementation
    protected static boolean setWimaxTethered(byte state) {
        log.add("setWimaxTethered " + state);
        return true;
    }

    @Implementation
    protected static void setDeviceStateToVirtualIdle() {
        log.add("setDeviceStateToVirtualIdle");
    }

    @Implementation
    protected static void setDeviceStateToInitComplete() {
        log.add("setDeviceStateToInitComplete");
    }

    // What a modem raises by itself.

    public static void status(DeviceStatus status, StatusReason reason, ConnectionProgressInfo info) {
        call("NotifyDeviceStatusChange", ClassParameter.from(int.class, status.ordinal()),
                ClassParameter.from(int.class, reason.ordinal()), ClassParameter.from(int.class, info.ordinal()));
    }

    public static void cardRemoved() {
        driverLoaded = false;
        started = false;
        connectedNsp = null;
        call("NotifyDeviceInsertRemove", ClassParameter.from(boolean.class, false));
    }

    public static void rfOff() {
        call("NotifyPowerManagement", ClassParameter.from(int.class, 1));
    }

    public static void authFail(int errorCode, String message) {
        call("NotifyAuthFailMsg", ClassParameter.from(int.class, errorCode), ClassParameter.from(String.class, message));
    }

    public static void mruList(int length, String entries) {
        call("NotifyMruListMsg", ClassParameter.from(int.class, length), ClassParameter.from(String.class, entries));
    }

    public static void mruUpdate(int subType, int errorValue) {
        call("NotifyMruUpdateMsg", ClassParameter.from(int.class, subType), ClassParameter.from(int.class, errorValue));
    }

    public static void odbResponse(byte[] data, int length, int odbMngState) {
        call("NotifyOdbMngResponse", ClassParameter.from(byte[].class, data), ClassParameter.from(int.class, length),
                ClassParameter.from(int.class, odbMngState));
    }

    private static void call(String notifyMethod, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(sNative, notifyMethod, args);
    }
}
