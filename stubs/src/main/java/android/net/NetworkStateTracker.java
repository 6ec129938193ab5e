/*
 * Stand-in for the host: the old hidden base class of Android's network state trackers, which
 * android-all no longer holds. NetworkUtils and IBatteryStats are nested here because android-all's
 * classes of those names lack the old calls and win at run time; inside a subclass these member
 * types shadow the subclass's imports. They keep a plain record of what a host would do.
 */
package android.net;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NetworkStateTracker extends Handler {

    /** The what of the message that tells the connectivity handler of a new detailed state. */
    public static final int EVENT_STATE_CHANGED = 1;

    protected NetworkInfo mNetworkInfo;

    protected Handler mTarget;

    protected boolean mPrivateDnsRouteSet;

    public NetworkStateTracker(Context context, Handler target, int networkType, int subType,
            String typeName, String subtypeName) {
        mTarget = target;
        mNetworkInfo = new NetworkInfo(networkType, subType, typeName, subtypeName);
    }

    public void setDetailedState(NetworkInfo.DetailedState state) {
        if (state != mNetworkInfo.getDetailedState()) {
            mNetworkInfo.setDetailedState(state, null, null);
            mTarget.obtainMessage(EVENT_STATE_CHANGED, mNetworkInfo).sendToTarget();
        }
    }

    /** The non-empty values of the given properties, "0.0.0.0" left out. */
    public static String[] getNameServerList(String[] propertyNames) {
        List<String> servers = new ArrayList<String>();
        for (String name : propertyNames) {
            String value = SystemProperties.get(name);
            if (!TextUtils.isEmpty(value) && !value.equals("0.0.0.0")) {
                servers.add(value);
            }
        }
        return servers.toArray(new String[servers.size()]);
    }

    /**
     * The host's interface and DHCP calls. The DHCP client's lease is read from the system
     * properties dhcp.IFACE.* where the host's client puts it.
     */
    public static class NetworkUtils {
        /** Interface name to its configuration; an interface that is down is absent. */
        public static final Map<String, DhcpInfo> sInterfaces = new HashMap<String, DhcpInfo>();

        /** "iface address" of each host route added. */
        public static final List<String> sHostRoutes = new ArrayList<String>();

        /** DHCP requests made, renewals included. */
        public static int sDhcpRequests;

        private static String sDhcpError = "";

        public static int lookupHost(String hostname) {
            try {
                return toInt(InetAddress.getByName(hostname).getHostAddress());
            } catch (Exception e) {
                return -1;
            }
        }

        public static boolean addHostRoute(String interfaceName, int hostAddress) {
            return sHostRoutes.add(interfaceName + " " + hostAddress);
        }

        public static boolean configureInterface(String interfaceName, DhcpInfo ipInfo) {
            sInterfaces.put(interfaceName, ipInfo);
            return true;
        }

        public static boolean runDhcp(String interfaceName, DhcpInfo ipInfo) {
            sDhcpRequests++;
            String prefix = "dhcp." + interfaceName + ".";
            String address = SystemProperties.get(prefix + "ipaddress");
            if (TextUtils.isEmpty(address)) {
                sDhcpError = "no lease offered on " + interfaceName;
                return false;
            }
            ipInfo.ipAddress = toInt(address);
            ipInfo.gateway = toInt(SystemProperties.get(prefix + "gateway"));
            ipInfo.netmask = toInt(SystemProperties.get(prefix + "mask"));
            ipInfo.dns1 = toInt(SystemProperties.get(prefix + "dns1"));
            ipInfo.dns2 = toInt(SystemProperties.get(prefix + "dns2"));
            ipInfo.serverAddress = toInt(SystemProperties.get(prefix + "server"));
            ipInfo.leaseDuration = Integer.parseInt(SystemProperties.get(prefix + "leasetime", "0"));
            return configureInterface(interfaceName, ipInfo);
        }

        public static boolean runDhcpRenew(String interfaceName, DhcpInfo ipInfo) {
            return runDhcp(interfaceName, ipInfo);
        }

        /**
         * Returns true without doing anything, whereas the platform's NetworkUtils.stopDhcp is a
         * native call that shuts down the DHCP client for the interface.
         */
        public static boolean stopDhcp(String interfaceName) {
            return true;
        }

        /**
         * Does nothing and returns 0, whereas the platform's native resetConnections resets the
         * sockets connected through the named interface.
         */
        public static int resetConnections(String interfaceName) {
            return 0;
        }

        public static int disableInterface(String interfaceName) {
            sInterfaces.remove(interfaceName);
            return 0;
        }

        public static String getDhcpError() {
            return sDhcpError;
        }

        /** A dotted quad as DhcpInfo holds it: the first octet in the low byte. */
        private static int toInt(String dottedQuad) {
            if (TextUtils.isEmpty(dottedQuad)) {
                return 0;
            }
            String[] octets = dottedQuad.split("\\.");
            int address = 0;
            for (int i = octets.length - 1; i >= 0; i--) {
                address = (address << 8) | (Integer.parseInt(octets[i]) & 0xff);
            }
            return address;
        }
    }

    /** The battery statistics service, as far as WiMAX tells it of its runs. */
    public interface IBatteryStats {
        void noteWimaxRunning() throws RemoteException;

        void noteWimaxStopped() throws RemoteException;

        public static class Stub implements IBatteryStats {
            /** Whether the last note was of WiMAX running. */
            public static boolean sWimaxRunning;

            /**
             * Gives a new Stub for any binder, null included, and its notes only set
             * sWimaxRunning; an AIDL-generated asInterface returns null for a null binder and
             * otherwise calls the service through the binder.
             */
            public static IBatteryStats asInterface(IBinder binder) {
                return new Stub();
            }

            public void noteWimaxRunning() {
                sWimaxRunning = true;
            }

            public void noteWimaxStopped() {
                sWimaxRunning = false;
            }
        }
    }
}
