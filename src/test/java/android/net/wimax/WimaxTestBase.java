/*
 * Base for the WiMAX tests: before each test it boots the program through WimaxStart, keeps its
 * app, tracker and manager, and puts a DHCP lease on offer so that a modem that is turned on can
 * get an address. Its helpers drive the program by turning WiMAX on, moving the main looper's
 * clock forward or raising a device status through the native shadow, and each one ends with
 * WimaxStart.settle so queued work has run before a test asserts. Other helpers read back the
 * broadcasts the app has sent, by action, and the run of WiMAX states.
 */
package android.net.wimax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.DeviceStatusInfo.StatusReason;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.WimaxStart;
import stubs.ShadowWimaxNative;

/** The program joined as the start joins it, with a lease on offer. */
@RunWith(RobolectricTestRunner.class)
public abstract class WimaxTestBase {

    protected WimaxStart host;
    protected Application app;
    protected WimaxStateTracker tracker;
    protected WimaxManager manager;

    @Before
    public void boot() {
        host = WimaxStart.boot();
        app = host.app;
        tracker = host.tracker;
        manager = host.manager;
        WimaxStart.offerLease("10.20.30.40", "10.20.30.1", "255.255.255.0", "10.20.0.53", "10.20.0.54",
                "10.20.30.2", 3600);
    }

    protected void turnOn() {
        manager.setWimaxEnabled(true);
        WimaxStart.settle();
    }

    protected void advance(long millis) {
        // idleFor runs the main-looper messages that fall due within the given time, so delayed
        // work such as DMTest's 2000 ms link polls fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        WimaxStart.settle();
    }

    protected void raise(DeviceStatus status, StatusReason reason, ConnectionProgressInfo info) {
        ShadowWimaxNative.status(status, reason, info);
        WimaxStart.settle();
    }

    protected List<Intent> sent(String action) {
        List<Intent> intents = new ArrayList<Intent>();
        // Robolectric's shadow keeps every broadcast the app sent, in order, so the filtered list
        // keeps that order, and last() takes its final entry or null when there is none.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    protected Intent last(String action) {
        List<Intent> intents = sent(action);
        return intents.isEmpty() ? null : intents.get(intents.size() - 1);
    }

    /** The states broadcast so far, a repeat of the one before left out. */
    protected List<WimaxState> states() {
        List<WimaxState> states = new ArrayList<WimaxState>();
        for (Intent intent : sent("android.net.wimax.WIMAX_STATE_CHANGE")) {
            WimaxState state = intent.getParcelableExtra("WimaxState");
            // Only back-to-back repeats are dropped, so a state that comes back after another one
            // is listed again: A, A, B, A gives A, B, A.
            if (states.isEmpty() || states.get(states.size() - 1) != state) {
                states.add(state);
            }
        }
        return states;
    }

    /**
     * Reads the int the way NetworkUtils.toInt builds it, with the low byte first, so 0x281E140A
     * gives 10.20.30.40.
     */
    protected static String dotted(int address) {
        return (address & 0xff) + "." + ((address >>> 8) & 0xff) + "." + ((address >>> 16) & 0xff) + "."
                + ((address >>> 24) & 0xff);
    }
}
