/*
 * Tests the DM diagnostics activity against the booted WiMAX program: each test brings the modem
 * to a state through the base helpers, opens DM through the host's dialer, then clicks buttons or
 * menu items and reads TextViews and toasts. Under DM is the ShadowWiMAXNative driver shadow,
 * which records every command sent and answers with packets, and pump waits for DM's qDMMsg queue
 * to empty so the UI holds the values. Link readings come from ShadowWimaxNative's static fields,
 * so tests change them and advance the clock to see new values. leave ends any activity still open
 * after a test.
 */
package com.samsung.wimax.DM;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.DeviceStatusInfo.StatusReason;
import android.net.wimax.WimaxTestBase;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import example.WimaxStart;
import stubs.ShadowWiMAXNative;
import stubs.ShadowWimaxNative;

public class DMTest extends WimaxTestBase {

    private static final String SECRET_CODE = "android.provider.Telephony.SECRET_CODE";

    private ActivityController<DM> dm;

    @After
    public void leave() {
        // dm stays null when a test never opens DM, and a test that destroys DM itself sets it
        // back to null, so the lifecycle is not run twice.
        if (dm != null) {
            dm.pause().stop().destroy();
        }
    }

    /** Connected, with the link polled once as the host's link info does. */
    private void connect() {
        turnOn();
        tracker.setHaveLinkInfo(true);
        // The 2000 ms advance lets the first link poll fire after setHaveLinkInfo;
        // liveLinkValuesFollowTheBroadcasts later uses the same step for each new reading.
        advance(2000);
    }

    private void open() {
        dm = host.dialDm();
        WimaxStart.settle();
    }

    private String text(int id) {
        return ((TextView)dm.get().findViewById(id)).getText().toString();
    }

    /** Lets DM's receiver thread hand the driver's packets to the UI. */
    private void pump() {
        // Up to 5000 rounds of a 1 ms sleep, about five seconds, while qDMMsg still holds packets,
        // idling the main looper each round so posted UI work runs. The final idle handles what
        // the last packet posted, and if the queue never empties the loop simply ends and the
        // assertions that follow decide.
        for (int i = 0; i < 5000 && !dm.get().mWiMAXNative.qDMMsg.isEmpty(); i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        dm.get().findViewById(id).performClick();
        pump();
    }

    @Test
    public void secretCodeOpensDmOnlyForItsHost() {
        host.dial("WiMAX_DM");
        // The code WiMAX_DM starts DM, while the lower-case variant below starts nothing, so the
        // match is case-sensitive.
        assertEquals(DM.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        host.dial("WiMAX_dm");
        // Sending the secret-code intent straight to the receiver shows that it also starts
        // nothing for any other code.
        new SecWiMAXReceiver().onReceive(app, new Intent(SECRET_CODE, Uri.parse("android_secret_code://WiMAX_XX")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void modemOffShowsTheNoticeAndRefusesStart() {
        // There is no turnOn here, so the modem is off when DM opens.
        open();
        assertEquals("WiMAX modem is OFF or VI,\nPlease Turn on WiMAX in Settings!", ShadowToast.getTextOfLatestToast());
        assertEquals("MODEM is OFF,\nPlease Turn on WiMAX @Settings", text(R.id.SP_WIMAX_API_STATE));

        click(R.id.BT_START_DM);
        assertEquals("Modem OFF or Opening driver Failed", ShadowToast.getTextOfLatestToast());
        // The driver stays closed because wmxDMopen in the shadow succeeds only while the modem
        // shadow reports itself started.
        assertFalse(ShadowWiMAXNative.open);
    }

    @Test
    public void tetheredModeIsLabelledAndRefusesDm() {
        manager.setWimaxMode(1, true);
        turnOn();
        open();
        assertEquals("Tethered Mode - DM not displayed in PDA", text(R.id.SP_WIMAX_API_MODE));

        click(R.id.BT_START_DM);
        click(R.id.BT_NBR_LIST_REQ);
        assertEquals("WiMAX Tethered Mode, DM not displayed in PDA!!", ShadowToast.getTextOfLatestToast());
        // Neither button reaches the driver in tethered mode: not a single command is recorded.
        assertTrue(ShadowWiMAXNative.commands.isEmpty());
    }

    @Test
    public void basicStatusShowsTheConnection() {
        connect();
        open();

        assertEquals("CONNECTED (Registered)", text(R.id.SP_WIMAX_API_STATE));
        assertEquals("00:16:08:0a:0b:0c", text(R.id.SP_WIMAX_API_MACADDR));
        assertEquals("WX-1.2.3", text(R.id.SP_WIMAX_API_NETWORKID));
        assertEquals("Metro 4G", text(R.id.SP_WIMAX_API_NSP_NAME));
        assertEquals("1", text(R.id.SP_WIMAX_API_NSP_ID));
        assertEquals("000002", text(R.id.SP_WIMAX_API_NAP_ID));
        assertEquals("Activated", text(R.id.SP_WIMAX_API_NSP_ACTIVATED));
        // The IP fields show the lease offered in the base's boot, as the tracker got it through
        // DHCP.
        assertEquals("10.20.30.40", text(R.id.SP_WIMAX_IP_ADDR));
        assertEquals("10.20.30.1", text(R.id.SP_WIMAX_API_GW));
        assertEquals("255.255.255.0", text(R.id.SP_WIMAX_API_NETMASK));
        assertEquals("10.20.0.53", text(R.id.SP_WIMAX_API_DNS1));
        assertEquals("10.20.0.54", text(R.id.SP_WIMAX_API_DNS2));
        assertEquals("10.20.30.2", text(R.id.SP_WIMAX_API_DHCP));
        assertEquals(asList("120 ms", "40 ms", "310 ms", "60 ms", "45 ms"),
                asList(text(R.id.SP_NE_LATENCY_INIT), text(R.id.SP_NE_LATENCY_SBC), text(R.id.SP_NE_LATENCY_PKM),
                        text(R.id.SP_NE_LATENCY_REG), text(R.id.SP_NE_LATENCY_DSA)));
    }

    @Test
    public void liveLinkValuesFollowTheBroadcasts() {
        connect();
        open();
        assertEquals("00:1e:31:00:02:01", text(R.id.SP_WIMAX_API_BSID));

        ShadowWimaxNative.frequency = 2510250;
        ShadowWimaxNative.rssi = -70;
        ShadowWimaxNative.cinr = 10;
        advance(2000);
        assertEquals("2510250 Hz (A)", text(R.id.SP_WIMAX_API_FREQUENCY));
        assertEquals("5Mhz", text(R.id.SP_WIMAX_API_BANDWIDTH));
        assertEquals("TDD", text(R.id.SP_WIMAX_API_DUPLEXMODE));
        assertEquals("-70 dBm", text(R.id.SP_WIMAX_API_RSSI));
        assertEquals("10 dB", text(R.id.SP_WIMAX_API_CINR));

        ShadowWimaxNative.frequency = 2500000;
        ShadowWimaxNative.rssi = -120;
        advance(2000);
        // A frequency of 2500000 is shown with ERR and 10Mhz, and an RSSI of -120 is blanked; the
        // next step shows that a CINR of -24 is blanked too.
        assertEquals("2500000 Hz (ERR)", text(R.id.SP_WIMAX_API_FREQUENCY));
        assertEquals("10Mhz", text(R.id.SP_WIMAX_API_BANDWIDTH));
        assertEquals(" - ", text(R.id.SP_WIMAX_API_RSSI));

        ShadowWimaxNative.rssi = -80;
        ShadowWimaxNative.cinr = -24;
        advance(2000);
        assertEquals(" - ", text(R.id.SP_WIMAX_API_CINR));

        // The broadcasts are sticky. A BSID change with no extra clears the BSID to "-", and the
        // total of 635 ms is the five latencies above plus this 60: 120+40+310+60+45+60.
        app.sendStickyBroadcast(new Intent("android.net.wimax.wimax.BSID_CHANGED"));
        app.sendStickyBroadcast(new Intent("android.net.wimax.WIMAX_DHCP_TIME").putExtra("newDHCPTime", 60));
        WimaxStart.settle();
        assertEquals("-", text(R.id.SP_WIMAX_API_BSID));
        assertEquals("60 ms", text(R.id.SP_NE_LATENCY_IP));
        assertEquals("635 ms", text(R.id.SP_NE_LATENCY_TOTAL));
    }

    @Test
    public void startDmFillsTheDebugMonitorOnce() {
        connect();
        open();
        click(R.id.BT_START_DM);

        assertTrue(ShadowWiMAXNative.open);
        assertEquals("-60 dBm", text(R.id.SP_SIGNAL_RSSI));
        assertEquals("18 dB", text(R.id.SP_SIGNAL_CINR));
        assertEquals("12 dBm", text(R.id.SP_SIGNAL_TXPWR));
        // The driver shadow sends pass loss as TX power minus RSSI: 12 - (-60) = 72.
        assertEquals("72 dB", text(R.id.SP_PASSLOSS));
        assertEquals("2518500", text(R.id.SP_NETWORK_FA));
        assertEquals("00:1e:31:00:02:01", text(R.id.SP_CELLID));
        assertEquals("Connected", text(R.id.ET_MAC_STATE));
        assertEquals("WX-1.2.3", text(R.id.ET_MAC_VER));

        click(R.id.BT_START_DM);
        assertEquals("DM already Started!!", ShadowToast.getTextOfLatestToast());
        // Only one start command (2) reaches the driver; DM refuses the second click before
        // sending anything.
        assertEquals(asList(2), ShadowWiMAXNative.commands);
    }

    @Test
    public void startingDmAgainOnAnOpenDriverKeepsOneReceiverThread() {
        connect();
        open();
        click(R.id.BT_START_DM);
        // The threads named RecvDMMsg after the first start, taken before the modem goes idle and
        // then disconnects.
        Set<Thread> running = receiverThreads();
        raise(DeviceStatus.Data_Connected, StatusReason.Normal, ConnectionProgressInfo.Idle);
        raise(DeviceStatus.Disconnected, StatusReason.Normal, ConnectionProgressInfo.De_registration);
        pump();

        click(R.id.BT_START_DM);
        // Every receiver thread alive now was already running before the second start, so no new
        // one was spawned, and the RSSI shows the restarted DM still gets readings.
        assertTrue(running.containsAll(receiverThreads()));
        assertEquals("-60 dBm", text(R.id.SP_SIGNAL_RSSI));
    }

    private static Set<Thread> receiverThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Thread.getAllStackTraces covers every live thread, so only the name picks out DM's
            // receiver.
            if (thread.getName().equals("RecvDMMsg")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void neighbourListNeedsStartedDm() {
        connect();
        open();
        click(R.id.BT_NBR_LIST_REQ);
        // Until Start DM has opened the driver, DM refuses the neighbour request.
        assertEquals("Device Driver is not opened yet", ShadowToast.getTextOfLatestToast());

        click(R.id.BT_START_DM);
        click(R.id.BT_NBR_LIST_REQ);
        // The shadow gives the neighbour count, puts neighbours on the serving frequency into up
        // to three intra slots and all others on the inter line, and shows empty slots as "-".
        assertEquals("2", text(R.id.SP_NEIGHBOR_INFO_BS));
        assertEquals("00:1e:31:00:02:02 -71 dBm", text(R.id.SP_NEIGHBOR_INTRA_INFO));
        assertEquals("-", text(R.id.SP_NEIGHBOR_INTRA_INFO2));
        assertEquals("00:1e:31:00:03:01 -80 dBm", text(R.id.SP_NEIGHBOR_INTER_INFO));

        click(R.id.BT_NBR_LIST_REQ);
        assertEquals("NBR req already Started!!", ShadowToast.getTextOfLatestToast());
        // The repeated request is refused before it reaches the driver, so 39 is recorded only
        // once.
        assertEquals(asList(2, 39), ShadowWiMAXNative.commands);
    }

    @Test
    public void optionsMenuStartsDmAndNeighbourList() {
        connect();
        open();
        RoboMenu menu = new RoboMenu(dm.get());
        assertTrue(dm.get().onCreateOptionsMenu(menu));
        assertEquals("Start DM", menu.findItem(R.id.MENU_START_DM).getTitle().toString());
        assertEquals("NBR List", menu.findItem(R.id.MENU_REQ_NBR_LIST).getTitle().toString());

        // Clicked before the button, the menu's Start DM sends no command; once the button has
        // started DM, the menu item gives the same refusal as the button.
        assertTrue(shadowOf(dm.get()).clickMenuItem(R.id.MENU_START_DM));
        assertTrue(ShadowWiMAXNative.commands.isEmpty());
        click(R.id.BT_START_DM);
        shadowOf(dm.get()).clickMenuItem(R.id.MENU_START_DM);
        assertEquals("DM already Started!!", ShadowToast.getTextOfLatestToast());
        shadowOf(dm.get()).clickMenuItem(R.id.MENU_REQ_NBR_LIST);
        pump();
        assertEquals(asList(2, 39), ShadowWiMAXNative.commands);
        assertEquals("2", text(R.id.SP_NEIGHBOR_INFO_BS));
    }

    @Test
    public void leavingDmStopsWhatRunsAndClosesTheDriver() {
        connect();
        open();
        click(R.id.BT_START_DM);
        click(R.id.BT_NBR_LIST_REQ);
        dm.pause().stop().destroy();
        dm = null;

        // Destroying DM sends stop (4) and neighbour-list off (41) after the start (2) and on (39)
        // it had sent, then closes the driver.
        assertEquals(asList(2, 39, 4, 41), ShadowWiMAXNative.commands);
        assertFalse(ShadowWiMAXNative.open);
    }

    @Test
    public void idleStopsDmAndLeavingIdleStartsItAgain() {
        connect();
        open();
        click(R.id.BT_START_DM);
        click(R.id.BT_NBR_LIST_REQ);

        // Going idle blanks the link and DM readings, makes DM itself send stop and neighbour-list
        // off, and makes DM refuse Start DM while idle.
        raise(DeviceStatus.Data_Connected, StatusReason.Normal, ConnectionProgressInfo.Idle);
        pump();
        assertEquals("CONNECTED (Idle)", text(R.id.SP_WIMAX_API_STATE));
        assertEquals(" - ", text(R.id.SP_WIMAX_API_FREQUENCY));
        assertEquals(" - ", text(R.id.SP_WIMAX_API_BSID));
        assertEquals("-", text(R.id.SP_SIGNAL_RSSI));
        assertEquals("Modem is VI mode, DM cannot display information properly", text(R.id.ET_MAC_STATE));
        click(R.id.BT_START_DM);
        assertEquals("Idle Mode DM cannot be started!!", ShadowToast.getTextOfLatestToast());

        raise(DeviceStatus.Data_Connected, StatusReason.Normal, ConnectionProgressInfo.Registered);
        pump();
        // Returning to Registered restarts DM unprompted: after the 4 and 41 from going idle, 2
        // and 39 are sent again and the readings come back.
        assertEquals(asList(2, 39, 4, 41, 2, 39), ShadowWiMAXNative.commands);
        assertEquals("-60 dBm", text(R.id.SP_SIGNAL_RSSI));
    }
}
