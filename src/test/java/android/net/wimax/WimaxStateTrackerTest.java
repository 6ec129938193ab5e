/*
 * Checks the tracker end to end through turnOn(): the state sequence, the DHCP lease and its
 * renewal alarm, a static address file that replaces DHCP, link polling broadcasts, teardown and
 * disable paths, reconnect rules, DNS lists and routes, the wake lock and the status text. The
 * expected addresses are those of the lease WimaxStart offers. Tests that write the static address
 * file rely on removeStaticIp() after each test, so that the next test goes back to DHCP.
 */
package android.net.wimax;

import static android.net.wimax.WimaxState.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkStateTracker.IBatteryStats;
import android.net.NetworkStateTracker.NetworkUtils;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.DeviceStatusInfo.StatusReason;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import example.WimaxStart;
import stubs.ShadowWimaxNative;

public class WimaxStateTrackerTest extends WimaxTestBase {

    /**
     * The tracker's static address file, one value per line in this order: address, gateway, mask
     * and DNS.
     */
    private static final File STATIC_IP = new File("/data/wimax_ip.txt");

    @After
    public void removeStaticIp() {
        // delete() just returns false when the file is absent, so tests that never write it are
        // unaffected.
        STATIC_IP.delete();
    }

    /**
     * Reads the scheduled alarms, which is where the lease renewal lands.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void turningOnConnectsWithTheOfferedLease() {
        // Captured before turning on, so the renewal time can be checked exactly.
        long now = ShadowSystem.currentTimeMillis();
        turnOn();

        assertEquals(asList(INITIALIZING, INITIALIZED, SCANNING, READY, CONNECTING, OBTAINING_IPADDR, CONNECTED),
                states());
        // 5 is the ordinal of Registered in ConnectionProgressInfo.
        assertEquals(5, last("android.net.wimax.WIMAX_STATE_CHANGE").getIntExtra("WimaxStateDetail", -1));
        assertEquals(DetailedState.CONNECTED, host.networkInfo.getDetailedState());
        assertEquals(WimaxManager.WIMAX_STATUS_ENABLED, manager.getWimaxStatus());
        DhcpInfo dhcp = tracker.getDhcpInfo();
        assertEquals("10.20.30.40", dotted(dhcp.ipAddress));
        assertEquals("10.20.30.1", dotted(dhcp.gateway));
        assertEquals("255.255.255.0", dotted(dhcp.netmask));
        assertEquals("10.20.0.54", dotted(dhcp.dns2));
        assertEquals(dhcp.ipAddress, manager.getConnectionInfo().getIpAddress());
        assertNotNull(last("android.net.wimax.NETWORK_IP_CHANGED"));
        assertTrue(last("android.net.wimax.WIMAX_DHCP_TIME").getIntExtra("newDHCPTime", -1) >= 0);
        assertTrue(ShadowWimaxNative.log.contains("IpObtained"));
        long renewAt = alarms().getNextScheduledAlarm().getTriggerAtMs();
        // A 3600 s lease less 30 s puts the alarm 3,570,000 ms after the start.
        assertEquals(now + 3570_000, renewAt);
    }

    private void writeStaticIp(String lines) throws IOException {
        // /data may not exist on the host running the tests, so it is created first.
        STATIC_IP.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(STATIC_IP)) {
            out.write(lines);
        }
    }

    @Test
    public void staticAddressFileIsUsedInsteadOfDhcp() throws IOException {
        writeStaticIp("192.168.7.9\n192.168.7.1\n255.255.255.0\n192.168.7.53\n");
        turnOn();

        assertEquals(CONNECTED, tracker.getCurrentWimaxState());
        assertEquals("192.168.7.9", dotted(tracker.getDhcpInfo().ipAddress));
        assertEquals(0, tracker.getDhcpInfo().dns2);
        assertSame(tracker.getDhcpInfo(), NetworkUtils.sInterfaces.get("uwbr0"));
        assertEquals(0, NetworkUtils.sDhcpRequests);
    }

    @Test
    public void malformedStaticAddressFallsBackToDhcp() throws IOException {
        writeStaticIp("192.168.7.x\n192.168.7.1\n255.255.255.0\n192.168.7.53\n");
        turnOn();

        assertEquals(CONNECTED, tracker.getCurrentWimaxState());
        assertEquals("10.20.30.40", dotted(tracker.getDhcpInfo().ipAddress));
    }

    @Test
    public void staticAddressFileWithoutDnsFallsBackToDhcp() throws IOException {
        writeStaticIp("192.168.7.9\n192.168.7.1\n255.255.255.0\n");
        turnOn();

        assertEquals("10.20.30.40", dotted(tracker.getDhcpInfo().ipAddress));
        assertEquals(1, NetworkUtils.sDhcpRequests);
    }

    @Test
    public void dhcpFailureBroadcastsMinusOneAndDisconnects() {
        // An empty address makes DHCP fail. The lease time is then broadcast as -1, the NSP is
        // disconnected and no address is kept.
        SystemProperties.set("dhcp.uwbr0.ipaddress", "");
        turnOn();

        assertEquals(-1, last("android.net.wimax.WIMAX_DHCP_TIME").getIntExtra("newDHCPTime", 0));
        assertNull(ShadowWimaxNative.connectedNsp);
        assertEquals(DISCONNECTED, tracker.getCurrentWimaxState());
        assertFalse(tracker.hasIpAddress());
    }

    @Test
    public void ipRenewFromTheModemTakesTheNewLease() {
        turnOn();
        SystemProperties.set("dhcp.uwbr0.ipaddress", "10.20.30.41");
        raise(DeviceStatus.Data_Connected, StatusReason.Normal, ConnectionProgressInfo.IP_Renew);

        assertEquals("10.20.30.41", dotted(tracker.getDhcpInfo().ipAddress));
        assertEquals(2, NetworkUtils.sDhcpRequests);
        assertEquals(CONNECTED, tracker.getCurrentWimaxState());
    }

    @Test
    public void renewalAlarmRenewsAndTriesOnceMoreBeforeFailing() throws Exception {
        turnOn();
        SystemProperties.set("dhcp.uwbr0.ipaddress", "");
        // Firing the alarm's PendingIntent reaches the manager's renewal receiver, just as the
        // real alarm would.
        alarms().getNextScheduledAlarm().operation.send();
        WimaxStart.settle();

        // With DHCP now failing, the renewal makes two tries on top of the first request, 3 in
        // all, before it gives up and disconnects.
        assertEquals(3, NetworkUtils.sDhcpRequests);
        assertEquals(-1, last("android.net.wimax.WIMAX_DHCP_TIME").getIntExtra("newDHCPTime", 0));
        assertNull(ShadowWimaxNative.connectedNsp);
    }

    @Test
    public void linkPollingBroadcastsOnlyChanges() {
        turnOn();
        tracker.setHaveLinkInfo(true);
        advance(2000);
        assertEquals("00:1e:31:00:02:01", last("android.net.wimax.wimax.BSID_CHANGED").getStringExtra("newBSID"));
        assertEquals(2518500, last("android.net.wimax.FREQUENCY_CHANGED").getIntExtra("newFrequency", 0));
        assertEquals(-60, last("android.net.wimax.RSSI_CHANGED").getIntExtra("newRSSI", 0));
        assertEquals(2, last("android.net.wimax.SIGNAL_LEVEL_CHANGED").getIntExtra("newSignalLevel", 0));

        advance(2000);
        assertEquals(1, sent("android.net.wimax.RSSI_CHANGED").size());

        ShadowWimaxNative.rssi = -90;
        advance(2000);
        assertEquals(-90, last("android.net.wimax.RSSI_CHANGED").getIntExtra("newRSSI", 0));
        assertEquals(0, last("android.net.wimax.SIGNAL_LEVEL_CHANGED").getIntExtra("newSignalLevel", 9));
        assertEquals(1, sent("android.net.wimax.wimax.BSID_CHANGED").size());

        ShadowWimaxNative.rssi = -123;
        ShadowWimaxNative.bsid = "00:1e:31:00:09:09";
        advance(2000);
        assertEquals(1, sent("android.net.wimax.wimax.BSID_CHANGED").size());
        assertEquals(-90, manager.getConnectionInfo().getRssi());
    }

    @Test
    public void linkInfoWithoutBsidBroadcastsNullAndKeepsPolling() {
        turnOn();
        tracker.setHaveLinkInfo(true);
        ShadowWimaxNative.bsid = "";
        advance(2000);
        assertNull(last("android.net.wimax.wimax.BSID_CHANGED").getStringExtra("newBSID"));

        advance(2000);
        ShadowWimaxNative.bsid = "00:1e:31:00:09:09";
        advance(2000);
        assertEquals("00:1e:31:00:09:09", last("android.net.wimax.wimax.BSID_CHANGED").getStringExtra("newBSID"));
    }

    @Test
    public void screenOffStopsPollingAndLinkInfo() {
        turnOn();
        tracker.setHaveLinkInfo(true);
        tracker.SetScreenOff(true);
        assertEquals("setLinkInfo false", ShadowWimaxNative.log.get(ShadowWimaxNative.log.size() - 1));
        ShadowWimaxNative.rssi = -70;
        advance(10000);

        assertTrue(sent("android.net.wimax.RSSI_CHANGED").isEmpty());
    }

    @Test
    public void teardownFromConnectedStopsModemAndDriver() {
        turnOn();
        assertTrue(IBatteryStats.Stub.sWimaxRunning);
        assertTrue(tracker.teardown());
        WimaxStart.settle();

        assertFalse(ShadowWimaxNative.started);
        assertFalse(ShadowWimaxNative.driverLoaded);
        assertEquals(WimaxManager.WIMAX_STATUS_DISABLED, manager.getWimaxStatus());
        assertEquals(DetailedState.FAILED, host.networkInfo.getDetailedState());
        assertFalse(IBatteryStats.Stub.sWimaxRunning);
        assertFalse(tracker.teardown());
    }

    @Test
    public void userDisableWhileStartingStopsAtOnce() {
        ShadowWimaxNative.nsps.clear();
        turnOn();
        assertEquals(DISCONNECTED, tracker.getCurrentWimaxState());

        assertTrue(manager.setWimaxEnabled(false));
        WimaxStart.settle();
        assertFalse(manager.getPersistedWimaxEnabled());
        assertFalse(ShadowWimaxNative.driverLoaded);
        assertEquals(WimaxManager.WIMAX_STATUS_DISABLED, manager.getWimaxStatus());
        assertEquals(DetailedState.FAILED, host.networkInfo.getDetailedState());
    }

    @Test
    public void setRadioOffOnceDisabledAndFailedUnload() {
        turnOn();
        // A failed unload leaves the modem stopped, the driver loaded and the status DISABLING,
        // until setRadio(false) retries and finishes.
        ShadowWimaxNative.failUnload = true;
        assertTrue(manager.setWimaxEnabled(false));
        WimaxStart.settle();

        assertFalse(ShadowWimaxNative.started);
        assertTrue(ShadowWimaxNative.driverLoaded);
        assertEquals(WimaxManager.WIMAX_STATUS_DISABLING, manager.getWimaxStatus());
        ShadowWimaxNative.failUnload = false;
        assertTrue(tracker.setRadio(false));
        WimaxStart.settle();
        assertFalse(ShadowWimaxNative.driverLoaded);
        assertEquals(WimaxManager.WIMAX_STATUS_DISABLED, manager.getWimaxStatus());
    }

    @Test
    public void reconnectOnlyWhenPersistedBootedAndOff() {
        assertFalse(tracker.reconnect());
        manager.setWimaxEnabled(false);
        WimaxStart.settle();
        persistWimaxOn();
        tracker.isBootCompleted(false);
        assertFalse(tracker.reconnect());
        tracker.isBootCompleted(true);
        assertTrue(tracker.reconnect());
        WimaxStart.settle();

        assertEquals(CONNECTED, tracker.getCurrentWimaxState());
        assertFalse(tracker.reconnect());
        assertFalse(tracker.setRadio(true));
    }

    @Test
    public void turningOnAgainQuitsTheOldDhcpThread() throws InterruptedException {
        turnOn();
        // The private DHCP handler is read by reflection to reach the thread behind its looper.
        Thread first = ((Handler)ReflectionHelpers.getField(tracker, "mDhcpTarget")).getLooper().getThread();
        manager.setWimaxEnabled(false);
        WimaxStart.settle();
        turnOn();

        first.join(5000);
        assertFalse(first.isAlive());
        assertEquals(CONNECTED, tracker.getCurrentWimaxState());
    }

    private void persistWimaxOn() {
        // The same key WimaxManager persists, so the tracker sees the switch as on.
        android.provider.Settings.Secure.putInt(app.getContentResolver(), "wimax_on", 1);
    }

    @Test
    public void restartMovesAStoppedTrackerBackToStarting() {
        turnOn();
        manager.setWimaxEnabled(false);
        WimaxStart.settle();
        assertTrue(tracker.toString().contains("runState=Stopped"));

        assertTrue(tracker.restart());
        assertTrue(tracker.toString().contains("runState=Starting"));
    }

    @Test
    public void dnsServersComeFromTheLeaseWithoutEmptyOnes() {
        SystemProperties.set("dhcp.uwbr0.dns2", "0.0.0.0");
        assertArrayEquals(new String[] { "10.20.0.53" }, tracker.getNameServers());
        assertArrayEquals(new String[] { "10.20.0.53", null }, tracker.getDnsList());
        SystemProperties.set("dhcp.uwbr0.dns1", "");
        SystemProperties.set("dhcp.uwbr0.dns2", "10.20.0.54");
        assertArrayEquals(new String[] { "10.20.0.54", null }, tracker.getDnsList());
    }

    @Test
    public void privateDnsRoutesAreAddedOnce() {
        tracker.addPrivateDnsRoutes();
        tracker.addPrivateDnsRoutes();

        assertEquals(asList("uwbr0 " + 0x3500140a, "uwbr0 " + 0x3600140a), NetworkUtils.sHostRoutes);
    }

    @Test
    public void wakeLockIsAcquiredOnceAndReleasedByTheManager() {
        tracker.acquire_WakeLock();
        tracker.acquire_WakeLock();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        manager.release_sWakeLock();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void statusFollowsTheStates() {
        assertFalse(tracker.isAvailable());
        assertFalse(tracker.isConnectionCompleted());
        assertTrue(tracker.toString().startsWith("interface uwbr0 runState=Starting"));

        turnOn();
        assertTrue(tracker.isAvailable());
        assertTrue(tracker.isConnectionCompleted());
        assertTrue(host.networkInfo.isAvailable());
        assertTrue(tracker.toString().contains("runState=Running"));
        assertTrue(tracker.toString().contains("haveIpAddress=true"));

        manager.setWimaxEnabled(false);
        WimaxStart.settle();
        assertFalse(tracker.isAvailable());
        assertFalse(tracker.isConnectionCompleted());
    }
}
