/*
 * Drives the tracker with raised device status reports and modem notifications through the native
 * shadow, then checks the tracker state, the broadcasts, the wake lock, the scan attempt count and
 * the log of native calls. turnOn(), raise(), advance(), last() and sent() are inherited from
 * WimaxTestBase. Delayed steps such as rescans are checked only after advance(), and looper-borne
 * notifications only after WimaxStart.settle().
 */
package android.net.wimax;

import static android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkStateTracker.NetworkUtils;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.DeviceStatusInfo.StatusReason;
import android.net.wimax.structs.NspInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.ShadowWimaxNative;

public class WimaxEventsTest extends WimaxTestBase {

    /**
     * A normal Disconnected report carrying the given progress detail.
     */
    private void disconnected(ConnectionProgressInfo info) {
        raise(DeviceStatus.Disconnected, StatusReason.Normal, info);
    }

    /**
     * Keeps only the virtual idle requests from the native log. Each entry ends with its requested
     * time, or -1 for an untimed request.
     */
    private List<String> virtualIdleRequests() {
        List<String> requests = new ArrayList<String>();
        for (String entry : ShadowWimaxNative.log) {
            if (entry.startsWith("VirtualIdleReq")) {
                requests.add(entry);
            }
        }
        return requests;
    }

    @Test
    public void lostConnectionRescansOneSecondLater() {
        turnOn();
        disconnected(Timeout_NE);
        assertEquals(DetailedState.DISCONNECTED, host.networkInfo.getDetailedState());
        assertEquals(WimaxState.DISCONNECTED, tracker.getCurrentWimaxState());

        advance(1000);
        assertEquals(2, NetworkUtils.sDhcpRequests);
        assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());
    }

    @Test
    public void failuresAfterDisconnectedBackOffUpTo1800Seconds() {
        turnOn();
        ShadowWimaxNative.nsps.clear();
        disconnected(De_registration);
        for (ConnectionProgressInfo info : asList(Timeout_NE, Timeout_Sync, Syncup_PHY, Syncup_MAC,
                EAP_authentication_Device, Met_Exit_Criteria, EAP_authentication_User)) {
            // Reset before every report so each failure meets an attempt count of 2, which leads
            // to backing off rather than rescanning.
            tracker.nScanAttempt = 2;
            disconnected(info);
            assertEquals(0, tracker.nScanAttempt);
        }
        assertEquals(asList("VirtualIdleReq 300", "VirtualIdleReq 600", "VirtualIdleReq 900", "VirtualIdleReq 1200",
                "VirtualIdleReq 1500", "VirtualIdleReq 1800", "VirtualIdleReq 1800"), virtualIdleRequests());
    }

    @Test
    public void underTheAttemptLimitAFailureRescans() {
        turnOn();
        ShadowWimaxNative.nsps.clear();
        disconnected(De_registration);
        disconnected(Syncup_MAC);
        advance(1000);

        assertEquals(1, tracker.nScanAttempt);
        assertTrue(virtualIdleRequests().isEmpty());
    }

    @Test
    public void noBackoffAsksForUntimedVirtualIdle() {
        turnOn();
        tracker.SetNoBackOff(true);
        disconnected(Timeout_Sync);

        assertEquals(asList("VirtualIdleReq -1"), virtualIdleRequests());
    }

    @Test
    public void mruWorkOnlyReleasesTheWakeLock() {
        turnOn();
        tracker.m_bMruWorking = true;
        disconnected(Timeout_NE);
        advance(1000);

        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, tracker.nScanAttempt);
        assertTrue(virtualIdleRequests().isEmpty());
    }

    @Test
    public void plainDisconnectedAfterDisconnectedIsVirtualIdle() {
        turnOn();
        disconnected(De_registration);
        disconnected(De_registration);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        advance(3000);

        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(virtualIdleRequests().isEmpty());
        assertEquals(0, tracker.nScanAttempt);
    }

    @Test
    public void tetheredModeConnectsWithoutDhcp() {
        manager.setWimaxMode(1, true);
        assertTrue(tracker.mEnableUSB);
        assertEquals(1, last("android.net.wimax.WIMAX_WORK_MODE").getIntExtra("WimaxWorkMode", 0));
        turnOn();
        assertEquals(1, last("android.net.wimax.MODE_CHANGED").getIntExtra("usbMode", 0));
        assertTrue(ShadowWimaxNative.log.contains("setBackhaulMode true"));
        assertEquals(WimaxState.OBTAINING_IPADDR, tracker.getCurrentWimaxState());

        raise(DeviceStatus.Data_Connected, StatusReason.Normal, IP_USB);
        assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());
        assertEquals(DetailedState.CONNECTED, host.networkInfo.getDetailedState());
        assertEquals(0, NetworkUtils.sDhcpRequests);
    }

    @Test
    public void unpluggedAtStartUpGoesToVirtualIdle() {
        manager.setWimaxMode(1, true);
        raise(DeviceStatus.UnInitialized, StatusReason.Fail, De_registration);
        assertEquals("setDeviceStateToVirtualIdle", ShadowWimaxNative.log.get(ShadowWimaxNative.log.size() - 1));
        assertTrue(virtualIdleRequests().isEmpty());

        advance(3000);
        assertEquals(asList("VirtualIdleReq -1"), virtualIdleRequests());
    }

    @Test
    public void usbCableEventsTakeTheirBranches() {
        manager.setWimaxMode(1, true);
        turnOn();
        raise(DeviceStatus.Data_Connected, StatusReason.Normal, IP_USB);
        // The log is cleared so the next assertion can compare an exact list of calls.
        ShadowWimaxNative.log.clear();

        // A suspend turns link info off, goes to virtual idle, marks the cable unplugged and
        // resets the attempt count. The resume below marks it plugged and scans once.
        disconnected(SUSPEND_USB);
        assertEquals(asList("setLinkInfo false", "setDeviceStateToVirtualIdle"), ShadowWimaxNative.log);
        assertEquals(0, tracker.nScanAttempt);
        assertFalse(tracker.mTetheredModeUsbPlugged);

        disconnected(RESUME_USB);
        assertTrue(tracker.mTetheredModeUsbPlugged);
        assertEquals(1, tracker.nScanAttempt);

        raise(DeviceStatus.Disconnecting, StatusReason.Normal, De_registration);
        // CONNECTED_USB after a Disconnecting report ends with the device set to init complete.
        disconnected(CONNECTED_USB);
        assertEquals("setDeviceStateToInitComplete", ShadowWimaxNative.log.get(ShadowWimaxNative.log.size() - 1));
    }

    @Test
    public void abnormalStateResetsAndEnablesAgain() {
        turnOn();
        raise(DeviceStatus.RF_OFF_HW_SW, StatusReason.Fail, De_registration);

        assertTrue(tracker.mModemReset);
        assertEquals(2, NetworkUtils.sDhcpRequests);
        assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());
    }

    @Test
    public void failedUnInitializedIsInitializingWithoutDisconnect() {
        turnOn();
        raise(DeviceStatus.UnInitialized, StatusReason.Fail, De_registration);

        Intent last = last("android.net.wimax.WIMAX_STATE_CHANGE");
        assertEquals(WimaxState.INITIALIZING, last.getParcelableExtra("WimaxState"));
        assertFalse(ShadowWimaxNative.log.contains("setDeviceStateToVirtualIdle"));
    }

    @Test
    public void modemNotificationsReachTheirBroadcasts() {
        ShadowWimaxNative.authFail(7, "EAP failure");
        // Cleared so the indexes below count from the entries of this MRU list.
        WimaxNative.mMruListRsp.clear();
        ShadowWimaxNative.mruList(2, "2496000#10#2@2506000#5");
        ShadowWimaxNative.mruUpdate(3, 4);
        ShadowWimaxNative.odbResponse(new byte[] { 5, 6, 7 }, 3, 2);
        // The notifications are handled on the loopers, so their broadcasts exist only after
        // settle().
        example.WimaxStart.settle();

        assertEquals(7, last("android.net.wimax.WIMAX_AUTH_ERROR").getIntExtra("auth_error", 0));
        List<Intent> responses = sent("android.net.wimax.WIMAX_RESPONSE");
        assertEquals(2, responses.get(0).getIntExtra("MruList", 0));
        MruList second = WimaxNative.mMruListRsp.get(1);
        assertEquals(2506000, second.mCenterFrequency);
        assertEquals(5, second.mBandwidth);
        assertEquals(2, second.mFftSize);
        assertEquals(3, responses.get(1).getIntExtra("subType", 0));
        assertEquals(4, responses.get(1).getIntExtra("ErrorValue", 0));
        // The response payload arrives with the type byte 1 in front of it.
        assertArrayEquals(new byte[] { 1, 5, 6, 7 }, responses.get(2).getByteArrayExtra("WimaxOMADMRespData"));
        assertEquals(2, responses.get(2).getIntExtra("WimaxOMADMRespState", 0));
    }

    @Test
    public void omaDmFailureAndEmptyResponsesCarryTheirTypeByte() {
        ShadowWimaxNative.odbResponse(new byte[0], -1, 9);
        ShadowWimaxNative.odbResponse(new byte[0], 4, 9);
        example.WimaxStart.settle();

        List<Intent> responses = sent("android.net.wimax.WIMAX_RESPONSE");
        assertEquals(1, responses.size());
        assertArrayEquals(new byte[] { 2 }, responses.get(0).getByteArrayExtra("WimaxOMADMRespData"));
    }

    @Test
    public void radioInfoIsParsedBeforeItsBroadcast() {
        turnOn();
        assertTrue(manager.getRadioInfo());
        example.WimaxStart.settle();

        assertEquals(1, last("android.net.wimax.WIMAX_RESPONSE").getIntExtra("WimaxRadioInfo", 0));
        assertEquals(41, WimaxNative.radioInfo.mTemperature);
        assertEquals(10, WimaxNative.radioInfo.mIdleModeTimer);
        assertEquals(7, WimaxNative.radioInfo.mPseudoId);
    }

    @Test
    public void cardRemovalStopsTheDriver() {
        turnOn();
        ShadowWimaxNative.cardRemoved();
        example.WimaxStart.settle();

        assertEquals(WimaxManager.WIMAX_STATUS_DISABLED, manager.getWimaxStatus());
        assertEquals(DetailedState.DISCONNECTED, host.networkInfo.getDetailedState());
    }

    @Test
    public void rfOffAndRepeatsAreComparedAgainstTheLastStatus() {
        turnOn();
        int before = sent("android.net.wimax.WIMAX_STATE_CHANGE").size();
        raise(DeviceStatus.Data_Connected, StatusReason.Normal, Idle);
        raise(DeviceStatus.Data_Connected, StatusReason.Normal, Idle);
        assertEquals(before + 1, sent("android.net.wimax.WIMAX_STATE_CHANGE").size());

        ShadowWimaxNative.rfOff();
        raise(DeviceStatus.Ready, StatusReason.Normal, De_registration);
        assertEquals(before + 1, sent("android.net.wimax.WIMAX_STATE_CHANGE").size());
    }

    @Test
    public void scanCollectsCopiesOfTheReportedNsps() {
        turnOn();
        // The private static list is read by reflection. It must hold a distinct object with the
        // same text as the reported NSP.
        List<NspInfo> available = ReflectionHelpers.getStaticField(WimaxNative.class, "mAvailableList");

        assertEquals(1, available.size());
        assertNotSame(ShadowWimaxNative.nsps.get(0), available.get(0));
        assertEquals(ShadowWimaxNative.nsps.get(0).toString(), available.get(0).toString());
    }
}
