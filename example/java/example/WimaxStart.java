/*
 * The start: the host's part, done once under Robolectric. It joins the tracker and the "WiMax"
 * service as the connectivity service would, offers a DHCP lease as the network would, turns
 * WiMAX on as a user would, dials the DM secret code and prints what each tab of DM shows.
 * Run it with: mvn test -Dtest=WimaxStart
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.NetworkInfo;
import android.net.NetworkStateTracker;
import android.net.Uri;
import android.net.wimax.WimaxManager;
import android.net.wimax.WimaxStateTracker;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.wimax.DM.DM;
import com.samsung.wimax.DM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.ShadowWiMAXNative;
import stubs.ShadowWimaxNative;

@RunWith(RobolectricTestRunner.class)
public class WimaxStart {

    /**
     * The application that holds the "WiMax" service and receives every broadcast the tracker and
     * DM send.
     */
    public Application app;

    public WimaxStateTracker tracker;

    public WimaxManager manager;

    /** The last network state that the connectivity service heard of. */
    public NetworkInfo networkInfo;

    /** Fresh devices, and the tracker and the "WiMax" service joined as the host does. */
    public static WimaxStart boot() {
        // The native shadows and NetworkUtils keep static state that outlives one boot, so each
        // boot clears it. The tests count DHCP requests from zero.
        ShadowWimaxNative.reset();
        ShadowWiMAXNative.reset();
        NetworkStateTracker.NetworkUtils.sInterfaces.clear();
        NetworkStateTracker.NetworkUtils.sHostRoutes.clear();
        NetworkStateTracker.NetworkUtils.sDhcpRequests = 0;
        WimaxStart host = new WimaxStart();
        host.app = RuntimeEnvironment.getApplication();
        // Stands in for the connectivity service. It runs on the main looper, so state changes
        // arrive only when that looper is idled. It keeps just EVENT_STATE_CHANGED and returns
        // true to consume every message.
        Handler connectivity = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == NetworkStateTracker.EVENT_STATE_CHANGED) {
                host.networkInfo = (NetworkInfo)msg.obj;
            }
            return true;
        });
        // The tracker must exist first, because the manager's constructor gives it the wake lock
        // and registers the renewal receiver that calls it.
        host.tracker = new WimaxStateTracker(host.app, connectivity);
        host.manager = new WimaxManager(host.app, host.tracker);
        // Code that looks up the "WiMax" system service, such as DM, gets this very manager.
        shadowOf(host.app).setSystemService("WiMax", host.manager);
        host.tracker.startMonitoring();
        host.tracker.startEventLoop();
        // The tracker test shows that reconnect() refuses until boot is marked complete.
        host.tracker.isBootCompleted(true);
        return host;
    }

    /** The network's DHCP server offering a lease, as the host's DHCP client records it. */
    public static void offerLease(String address, String gateway, String mask, String dns1, String dns2,
            String server, int leaseSeconds) {
        // The tracker reads the lease from these uwbr0 properties. A 3600 s lease puts the renewal
        // alarm 3570 s after start, 30 s before it runs out.
        SystemProperties.set("dhcp.uwbr0.ipaddress", address);
        SystemProperties.set("dhcp.uwbr0.gateway", gateway);
        SystemProperties.set("dhcp.uwbr0.mask", mask);
        SystemProperties.set("dhcp.uwbr0.dns1", dns1);
        SystemProperties.set("dhcp.uwbr0.dns2", dns2);
        SystemProperties.set("dhcp.uwbr0.server", server);
        SystemProperties.set("dhcp.uwbr0.leasetime", Integer.toString(leaseSeconds));
    }

    /** Runs what is due on the DHCP thread and the main thread until both are done. */
    public static void settle() {
        // Work on one looper can post to another, so ten rounds idle the other loopers and then
        // the main one. idle() runs only tasks already due; delayed ones wait for the clock, and a
        // chain longer than ten hops stays queued.
        for (int i = 0; i < 10; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Dials a secret code: the system hands it to each receiver whose filter takes it. Robolectric's
     * own delivery drops the data part of manifest filters, so it is resolved here as the system does.
     */
    public void dial(String code) {
        // The code becomes the host part of the android_secret_code URI, which the receivers'
        // filters match.
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Naming each receiver's component delivers the broadcast without Robolectric matching
            // the data part of the filter again.
            app.sendBroadcast(new Intent(intent).setClassName(receiver.activityInfo.packageName,
                    receiver.activityInfo.name));
        }
        // Lets the receiver run, so the activity it starts is recorded before dialDm() reads it.
        settle();
    }

    /** Dials the DM code and starts the activity that the receiver asked for. */
    public ActivityController<DM> dialDm() {
        dial("WiMAX_DM");
        // setup() takes the DM activity through create, start and resume, so its tabs exist before
        // they are read.
        return Robolectric.buildActivity(DM.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void run() {
        WimaxStart host = boot();
        offerLease("10.20.30.40", "10.20.30.1", "255.255.255.0", "10.20.0.53", "10.20.0.54", "10.20.30.2", 3600);
        // Turning on only loads the driver and starts the modem. The states then advance on the
        // loopers, which settle() runs.
        host.manager.setWimaxEnabled(true);
        settle();
        // The host turns link info on once connected; the first poll is due 2 s later.
        host.tracker.setHaveLinkInfo(true);
        // Moves the main looper's clock 2 s so the delayed first poll runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("WiMAX: " + host.tracker.getCurrentWimaxState() + ", network "
                + host.networkInfo.getDetailedState());

        ActivityController<DM> dm = host.dialDm();
        settle();
        // The ids and the printed names are paired by index and must stay in the same order.
        int[] tabs = { R.id.tab1, R.id.tab2, R.id.tab3 };
        String[] names = { "Basic Status", "DebugMonitor", "NEIGHBOR LISTS" };
        for (int t = 0; t < tabs.length; t++) {
            System.out.println("== " + names[t]);
            ViewGroup tab = dm.get().findViewById(tabs[t]);
            for (int i = 0; i < tab.getChildCount(); i++) {
                // Each child of a tab is assumed to be a TextView with an id resource, since its
                // entry name and text are printed.
                View view = tab.getChildAt(i);
                System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                        + ((TextView)view).getText());
            }
        }
        // Takes the activity back down in reverse order of setup.
        dm.pause().stop().destroy();
    }
}
