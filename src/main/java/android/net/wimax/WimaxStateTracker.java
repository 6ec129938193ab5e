/*
 * Tracks a WiMAX modem for the connectivity service by turning native and monitor callbacks into
 * messages on this handler. handleMessage records the previous and new state, then
 * handleWimaxStateChanged sends sticky broadcasts, updates NetworkInfo and drives scanning,
 * connecting, addressing and retry backoff. DHCP runs on a separate DhcpHandler thread, which sets
 * a renewal alarm from the lease and posts success or failure back here, where the address is
 * applied. While link info is present, the screen is on and the modem is not idle, link statistics
 * are polled every two seconds. The notify methods only post messages, so state changes are
 * applied in order on this handler's thread, while teardown, reconnect and radio calls from
 * outside adjust run state and flags that the handler later reads.
 */
package android.net.wimax;

import android.app.ActivityManagerNative;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkStateTracker;
import android.net.NetworkUtils;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.os.BatteryStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.app.IBatteryStats;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Used as a Handler: Message.obtain(this, ...), hasMessages and sendEmptyMessageDelayed all target
 * this object, so every EVENT_ code except EVENT_DHCP_START and EVENT_IP_RENEW is handled by
 * handleMessage below.
 */
public class WimaxStateTracker extends NetworkStateTracker {

    private static final String TAG = "WimaxStateTracker";

    /**
     * Sysfs file that selects the USB switch; setUSBTo writes one of the two byte arrays below to
     * it, and the driver-stopped path reads its first line back to decide whether to switch it.
     */
    private static final String USB_PATH = "/sys/class/sec/switch/usb_sel";

    /**
     * Gates the verbose Log calls; setEnableLog changes it together with the native layer and
     * WimaxMonitor.
     */
    private boolean m_bLog = false;

    private int m_nAutoConnectEnabled = 1;

    /**
     * Current modem state, set by handleMessage or by the handler's own local overrides (SCANNING,
     * OBTAINING_IPADDR, DISCONNECTED); getCurrentWimaxState and isAvailable read it.
     */
    private WimaxState mWimaxState;

    /**
     * State before the most recent EVENT_WIMAX_STATE_CHANGED; handleWimaxStateChanged uses it to
     * spot a first INITIALIZED after UNKNOWN or INITIALIZING, and to tell a repeated DISCONNECTED
     * from a drop that follows a connect.
     */
    private WimaxState mWimaxStateOld;

    /**
     * Detail reported with the state; it may be null, and sendWimaxStateChangeBroadcast adds its
     * ordinal only for CONNECTING, CONNECTED or DISCONNECTED when it is non-null.
     */
    private ConnectionProgressInfo mWimaxStateDetail;

    private ConnectionProgressInfo mWimaxStateDetailOld;

    /**
     * Set only by checkUseStaticIp after a complete static configuration file is parsed; while
     * true, configureInterface applies mDhcpInfo directly and no DHCP run starts.
     */
    private boolean mUseStaticIp;

    private WimaxMonitor mWimaxMonitor;

    private Context mContext;

    private PendingIntent mDhcpRenewIntent;

    /**
     * Handler on the DHCP HandlerThread; it is null until the first INITIALIZED state with USB
     * mode off, and configureInterface and notifyIpRenew call it without a null check, so they
     * rely on that state having been handled.
     */
    private DhcpHandler mDhcpTarget;

    /**
     * Shared with DhcpHandler: runDhcp and runDhcpRenew fill it on the DHCP thread,
     * checkUseStaticIp fills it for static IP, and resetInterface zeroes it.
     */
    private DhcpInfo mDhcpInfo;

    private WimaxInfo mWimaxInfo;

    /**
     * Set by disconnectAndStop so that the next DISCONNECTED event stops the modem and unloads the
     * driver instead of retrying; cleared on INITIALIZING, INITIALIZED, after that unload and on
     * driver stop.
     */
    private boolean m_bUserDisconnect;

    /**
     * Wall-clock times around an address run; their difference is broadcast as the DHCP time, or
     * -1 on failure.
     */
    private long mDhcpStart;

    private long mDhcpEnd;

    private int mDiffDhcpTime;

    /**
     * Last signal level broadcast by requestPolledInfo; reset to 0 with the link info so the next
     * nonzero level is broadcast again.
     */
    private int nOldSignalLevel;

    /**
     * Backoff step for RetryProcess: each long wait adds 300 seconds per step until the
     * 1800-second cap. Reset to 0 on a new address, user disconnect, modem reset and
     * clearRetryFlag.
     */
    public int nRetryFlag;

    /**
     * Compared with WIMAX_SCAN_ATTEMPT_TIMEOUT in RetryProcess: below it a retry is a quick
     * rescan, at or above it the modem goes to a timed virtual idle.
     */
    public int nScanAttempt;

    /**
     * Defaults to 2 here and 300 for WIMAX_SCAN_RETRY_SECONDS; both are replaced from
     * WimaxNative.getOdbConfigData() (indexes 2 and 1) each time the INITIALIZED state is handled.
     */
    private int WIMAX_SCAN_ATTEMPT_TIMEOUT;

    private int WIMAX_SCAN_RETRY_SECONDS;

    /**
     * USB (tethered) mode flag: while true, DHCP, static IP and the interface reset are skipped
     * and CONNECTED takes the USB branch. teardown clears it when it leaves mode 1.
     */
    public boolean mEnableUSB;

    /**
     * Whether the USB cable counts as plugged in tethered mode; set by CONNECTED_USB and
     * RESUME_USB, cleared by SUSPEND_USB, and RetryProcess stops retrying in mode 1 while it is
     * false.
     */
    public boolean mTetheredModeUsbPlugged;

    /**
     * While true, RetryProcess does not retry and only releases the manager's wake lock.
     */
    public boolean m_bMruWorking;

    /**
     * Set when the modem reports Abnormal_State and cleared when tethered mode starts after a
     * driver stop.
     */
    public boolean mModemReset = false;

    /**
     * Together with mObtainingIpAddress, keeps configureInterface from starting a second DHCP run
     * while one is pending or an address is held; resetInterface clears both.
     */
    private boolean mHaveIpAddress;

    private boolean mObtainingIpAddress;

    /**
     * True after teardown has stopped WiMAX; isAvailable then counts a stopped driver as
     * available, teardown returns false early, and reconnect, INITIALIZING or INITIALIZED clear
     * it.
     */
    private boolean mTornDownByConnMgr;

    /**
     * One of the RUN_STATE_ values 1 to 4; disconnectAndStop and notifyDriverStopped move it down,
     * INITIALIZING sets RUNNING and restart sets STARTING.
     */
    private int mRunState;

    private AlarmManager mAlarmManager;

    private static final int WIMAX_DHCP_RENEW_INTERVAL = 0;

    public static final String ACTION_WIMAX_DHCP_RENEW = "com.android.server.WimaxManager.action.WIMAX_DHCP_RENEW";

    /**
     * Holds the dhcp.<interface>.dns1 and dns2 property names; static, but assigned in the
     * constructor from the interface name.
     */
    private static String[] sDnsPropNames;

    private WimaxManager mWM;

    /**
     * Gates polling: EVENT_POLL_INTERVAL polls and re-arms only while this is true. Cleared on
     * scanning, disconnect and reset; set from outside through setHaveLinkInfo.
     */
    private boolean isHaveLinkInfo;

    /**
     * True after the modem reports the Idle detail while connected; polling pauses and
     * SetScreenOff leaves link reporting alone until a later CONNECTED, scan or address success
     * clears it.
     */
    private boolean isIdleState;

    private static final int POLL_STATUS_INTERVAL_MSECS = 2000;

    private static final int DEFAULT_MAX_DHCP_RETRIES = 2;

    private static final int RUN_STATE_STARTING = 1;

    private static final int RUN_STATE_RUNNING = 2;

    private static final int RUN_STATE_STOPPING = 3;

    private static final int RUN_STATE_STOPPED = 4;

    /**
     * Indexed by mRunState - 1 in toString, so the order must follow the RUN_STATE_ values 1 to 4.
     */
    private static final String[] mRunStateNames = {
            "Starting", "Running", "Stopping", "Stopped"
    };

    /**
     * Codes 5 and 13 are sent to mDhcpTarget and handled by DhcpHandler; the rest go to this
     * handler. Codes on the same handler must stay distinct because hasMessages and removeMessages
     * select by code.
     */
    private static final int EVENT_WIMAX_STATE_CHANGED = 1;

    private static final int EVENT_INTERFACE_CONFIGURATION_SUCCEEDED = 2;

    private static final int EVENT_INTERFACE_CONFIGURATION_FAILED = 3;

    private static final int EVENT_POLL_INTERVAL = 4;

    private static final int EVENT_DHCP_START = 5;

    private static final int EVENT_IP_RENEW = 13;

    /**
     * Posted 3000 ms after each virtual idle request; it only releases the manager's wake lock, so
     * re-posting it moves the release later.
     */
    private static final int EVENT_AFTER_VI_REQ_NEED_DELAY = 9;

    /**
     * Posted 1000 ms after a failed attempt that is still below the quick-scan limit, to start a
     * new scan.
     */
    private static final int EVENT_SCAN_DELAY = 10;

    /**
     * Posted 3000 ms after the USB unplug path, to send the virtual idle request.
     */
    private static final int EVENT_VI_REQ = 11;

    private static final int EVENT_DRIVER_STATE_CHANGED = 12;

    private static final int EVENT_AUTH_FAIL = 14;

    private static final int EVENT_OMADM_RESP_DATA = 15;

    private static final int EVENT_RADIO_INFO_RESP_DATA = 18;

    /**
     * Line separator used by toString.
     */
    private static String LS = System.getProperty("line.separator");

    private final IBatteryStats mBatteryStats;

    private String mInterfaceName;

    /**
     * Static, so it is shared by all instances; setWakeLock replaces it and acquire_WakeLock uses
     * it.
     */
    private static PowerManager.WakeLock sWakeLock = null;

    private Runnable mReleaseWakeLockCallback;

    /**
     * The two byte arrays setUSBTo writes to USB_PATH: this one when USB mode is off, WiMAX when
     * it is on.
     */
    private static final byte PDA[] = {
            (byte)0x50, (byte)0x44, (byte)0x41, (byte)0x00
    };

    private static final byte WiMAX[] = {
            (byte)0x57, (byte)0x49, (byte)0x4D, (byte)0x41, (byte)0x58, (byte)0x00
    };

    private boolean m_bScreenOff = false;

    private boolean m_isBootCompleted = false;

    private static int nOdbReqCount = 0;

    /**
     * When true, INITIALIZED and RetryProcess skip the scan and backoff logic and send a virtual
     * idle request, with the wake lock held until EVENT_AFTER_VI_REQ_NEED_DELAY fires.
     */
    private boolean m_bNoBackOff = false;

    /**
     * Starts in UNKNOWN with De_registration and RUN_STATE_STARTING; no DHCP thread or
     * WimaxManager is set up here, so startMonitoring must run before state changes arrive,
     * because INITIALIZING and many later cases call mWM.
     */
    public WimaxStateTracker(Context context, Handler target) {
        super(context, target, ConnectivityManager.TYPE_WIMAX, 0, "WiMax", "");
        mContext = context;
        mWimaxState = WimaxState.UNKNOWN;
        mWimaxStateOld = WimaxState.UNKNOWN;
        mWimaxStateDetail = ConnectionProgressInfo.De_registration;
        mWimaxStateDetailOld = ConnectionProgressInfo.De_registration;
        mUseStaticIp = false;
        mEnableUSB = false;
        mTetheredModeUsbPlugged = false;
        m_bUserDisconnect = false;
        m_bMruWorking = false;
        nOldSignalLevel = 0;
        isHaveLinkInfo = false;
        isIdleState = false;
        mDhcpStart = 0;
        mDhcpEnd = 0;
        mDiffDhcpTime = 0;
        nRetryFlag = 0;
        nScanAttempt = 0;
        WIMAX_SCAN_ATTEMPT_TIMEOUT = 2;
        WIMAX_SCAN_RETRY_SECONDS = 300;
        mWimaxInfo = new WimaxInfo();
        mWimaxMonitor = new WimaxMonitor(this);
        mHaveIpAddress = false;
        mObtainingIpAddress = false;
        setTornDownByConnMgr(false);
        mDhcpInfo = new DhcpInfo();
        mRunState = RUN_STATE_STARTING;

        // Defaults to uwbr0 when the wimax.interface property is unset; the name feeds the DNS
        // property names, DHCP calls, routes and interface resets.
        mInterfaceName = SystemProperties.get("wimax.interface", "uwbr0");

        sDnsPropNames = new String[] {
                "dhcp." + mInterfaceName + ".dns1", "dhcp." + mInterfaceName + ".dns2"
        };

        mBatteryStats = IBatteryStats.Stub.asInterface(ServiceManager
                .getService(BatteryStats.SERVICE_NAME));

        mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent broadcasts ACTION_WIMAX_DHCP_RENEW; DhcpHandler sets it as an
        // RTC_WAKEUP alarm after each successful lease, and resetInterface and each DHCP run
        // cancel it.
        Intent DhcpRenewIntent = new Intent(ACTION_WIMAX_DHCP_RENEW, null);
        mDhcpRenewIntent = PendingIntent.getBroadcast(mContext, 0, DhcpRenewIntent, 0);
    }

    /**
     * Add routes to the dns servers. This method is used to satisfy networking applications that
     * call to InetAddress.getAllByName() or other similar Java or native functions. This is needed
     * when a private dns route is setup, because the network cannot resolve dns addresses until
     * there is a route to a dns server.
     */
    public void addPrivateDnsRoutes() {
        if (m_bLog) {
            Log.d(TAG, "addPrivateDnsRoutes for " + this
                    + "(" + mInterfaceName + ")"
                    + " - mPrivateDnsRouteSet = " + mPrivateDnsRouteSet);
        }
        // Runs once until mPrivateDnsRouteSet is cleared; name servers that resolve to -1 or 0 get
        // no route, but the flag is still set.
        if (mInterfaceName != null && !mPrivateDnsRouteSet) {
            for (String nameserver : getNameServers()) {
                int hostAddress = NetworkUtils.lookupHost(nameserver);
                if (hostAddress != -1 && hostAddress != 0) {
                    if (m_bLog) {
                        Log.d(TAG, "  adding " + nameserver + " (" + hostAddress + ")");
                    }
                    NetworkUtils.addHostRoute(mInterfaceName, hostAddress);
                }
            }
            mPrivateDnsRouteSet = true;
        }
    }

    public String[] getDnsList() {
        String interfaceName = "uwbr0"; // default interface name
        String[] dnsList = new String[2];

        int i = 0;

        for (String propName : sDnsPropNames) {
            if (propName.indexOf(interfaceName) != -1) {
                String dnsaddress = SystemProperties.get(propName);

                if (!TextUtils.isEmpty(dnsaddress)) {
                    if (!TextUtils.equals(dnsaddress, "0.0.0.0")) {
                        if (i < 2) {
                            dnsList[i++] = dnsaddress;
                        }
                    }
                }
            }
        }
        return dnsList;
    }

    /**
     * Each change republishes availability, since isAvailable depends on this flag.
     */
    private void setTornDownByConnMgr(boolean flag) {
        mTornDownByConnMgr = flag;
        updateNetworkInfo();
    }

    public String[] getNameServers() {
        return getNameServerList(sDnsPropNames);
    }

    public String getInterfaceName() {
        return mInterfaceName;
    }

    public String getTcpBufferSizesPropName() {
        return "net.tcp.buffersize.wimax";
    }

    /**
     * Only fetches the WimaxManager; the handler, teardown, reconnect and setRadio all call mWM,
     * so this must run first.
     */
    public void startMonitoring() {
        mWM = (WimaxManager)mContext.getSystemService("WiMax");
    }

    /**
     * Starts the WimaxMonitor, whose callbacks arrive through the notify methods.
     */
    public void startEventLoop() {
        mWimaxMonitor.startMonitoring();
    }

    /**
     * Example: state READY with mRunState STOPPED is unavailable unless mTornDownByConnMgr is set.
     * Synchronized on this tracker like the other run-state methods.
     */
    public synchronized boolean isAvailable() {
        boolean bRet = false;

        // Only say available if we have interfaces and user did not disable us.
        if ((getCurrentWimaxState() != WimaxState.UNKNOWN)
                && (getCurrentWimaxState() != WimaxState.INITIALIZING)
                && (mTornDownByConnMgr || !isDriverStopped())) {
            bRet = true;
        }
        Log.i(TAG, "isAvailable() !!!!!!!!!!!!!!!!!!!!!!!! return " + bRet);
        return bRet;
    }

    /**
     * Return the subtype of the WIMAX network.
     * @return the subtype
     */
    public int getNetworkSubtype() {
        return 0;
    }

    /**
     * Called after each state message and each change of mTornDownByConnMgr, so NetworkInfo
     * availability follows isAvailable.
     */
    private void updateNetworkInfo() {
        mNetworkInfo.setIsAvailable(isAvailable());
    }

    /**
     * Identify if the device is currently in a state where it is possible to send or receive data
     * via WIMAX.
     * @return true if wimax is connection is established and ready to transmit data.
     */
    public boolean isConnectionCompleted() {
        if (m_bLog)
            Log.v(TAG, "isConnectionCompleted() !!!!!!!!!!!!!!!!!!!!!!!!");

        if (getCurrentWimaxState() == WimaxState.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasIpAddress() {
        return mHaveIpAddress;
    }

    /**
     * Posts the state instead of handling it here, so changes are applied one at a time on the
     * handler's thread in arrival order.
     */
    public void notifyStateChange(WimaxState newWimaxState, ConnectionProgressInfo newInfo) {

        Message msg = Message.obtain(this, EVENT_WIMAX_STATE_CHANGED, new WimaxStateChangeResult(
                newWimaxState, newInfo));
        msg.sendToTarget();
    }

    /**
     * Renews only a DHCP-configured, addressed, CONNECTED link; mObtainingIpAddress stays true
     * until the handler's success or failure case clears it.
     */
    public void notifyIpRenew() {
        if (!mUseStaticIp && mHaveIpAddress && getCurrentWimaxState() == WimaxState.CONNECTED) {
            mObtainingIpAddress = true;
            mDhcpTarget.sendEmptyMessage(EVENT_IP_RENEW);
        }
    }

    /**
     * Pairs a state with its detail in msg.obj; the detail may be null.
     */
    private static class WimaxStateChangeResult {
        WimaxState state;

        ConnectionProgressInfo info;

        WimaxStateChangeResult(WimaxState state, ConnectionProgressInfo info) {
            this.state = state;
            this.info = info;
        }
    }

    void notifyAuthFail(int nErrorCode, String strError) {
        Message msg = Message.obtain(this, EVENT_AUTH_FAIL, new WimaxAuthFail(nErrorCode, strError));
        msg.sendToTarget();
    }

    /**
     * Carries an authentication error to EVENT_AUTH_FAIL, which rebroadcasts only the code.
     */
    private static class WimaxAuthFail {
        int nErrorCode;

        String strError;

        WimaxAuthFail(int nErrorCode, String strError) {
            this.nErrorCode = nErrorCode;
            this.strError = strError;
        }
    }

    /**
     * Sets STOPPED at once, before the message is handled, so isAvailable and disconnectAndStop
     * see the stop right away; arg1 0 marks a stop.
     */
    public void notifyDriverStopped() {
        mRunState = RUN_STATE_STOPPED;
        Message.obtain(this, EVENT_DRIVER_STATE_CHANGED, 0, 0).sendToTarget();
    }

    /**
     * arg1 1 marks a start; for a start the handler only notes the run state.
     */
    void notifyDriverStarted() {
        Message.obtain(this, EVENT_DRIVER_STATE_CHANGED, 1, 0).sendToTarget();
    }

    /**
     * The length travels in arg1 and the manager state in arg2; the broadcast sends the buffer's
     * backing array through array().
     */
    public void notifyOMADMResponse(ByteBuffer bDataArray, int nDataLen, int odbMngState) {
        Message.obtain(this, EVENT_OMADM_RESP_DATA, nDataLen, odbMngState, bDataArray).sendToTarget();
    }

    public void notifyRadioInfoResponse() {
        Message.obtain(this, EVENT_RADIO_INFO_RESP_DATA).sendToTarget();
    }

    // ///////////////////////// Handler///////////////////////////////

    private synchronized void setPollTimer() {
        // polling will call requestPolledInfo() when device state is CONNECTED
        if (!m_bScreenOff) {
            // Arms one poll 2000 ms ahead only when the screen is on and none is queued, so
            // repeated calls never stack polls; EVENT_POLL_INTERVAL re-arms it only while link
            // info is present and the modem is not idle.
            if (!hasMessages(EVENT_POLL_INTERVAL)) {
                sendEmptyMessageDelayed(EVENT_POLL_INTERVAL, POLL_STATUS_INTERVAL_MSECS);
            }
        }
    }

    /**
     * STOPPING counts as stopped, so a disconnect in progress already makes the tracker
     * unavailable unless it was torn down by the connectivity service.
     */
    private synchronized boolean isDriverStopped() {
        return (mRunState == RUN_STATE_STOPPED) || (mRunState == RUN_STATE_STOPPING);
    }

    /**
     * Reports to battery stats only for RUNNING and STOPPED; STARTING and STOPPING report nothing,
     * and a RemoteException is dropped.
     */
    private void noteRunState() {
        try {
            if (mRunState == RUN_STATE_RUNNING) {
                if (m_bLog)
                    Log.v(TAG, "[noteRunState] mBatteryStats.noteWimaxRunning");
                mBatteryStats.noteWimaxRunning();
            } else if (mRunState == RUN_STATE_STOPPED) {
                if (m_bLog)
                    Log.v(TAG, "[noteRunState] mBatteryStats.noteWimaxStopped");
                mBatteryStats.noteWimaxStopped();
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Runs the callback set by setReleaseWakeLockCallback; nothing happens until one is set.
     */
    public void releaseWakeLock() {
        if (mReleaseWakeLockCallback != null)
            mReleaseWakeLockCallback.run();
    }

    public void setWakeLock(PowerManager.WakeLock wl) {
        sWakeLock = wl;
    }

    /**
     * Acquires only when the lock is not already held; a null lock is ignored.
     */
    public void acquire_WakeLock() {
        try {
            if (sWakeLock != null) {
                if (sWakeLock.isHeld()) {
                    if (m_bLog)
                        Log.d(TAG, "------WakeLock already acquired----------------");
                } else {
                    Log.i(TAG, "------WakeLock will be acquired----------------");
                    sWakeLock.acquire();
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "------WakeLock NullPointerException----------------");
        }
    }

    public void setReleaseWakeLockCallback(Runnable callback) {
        mReleaseWakeLockCallback = callback;
    }

    /**
     * Puts the modem in virtual idle, tells listeners it is DISCONNECTED, then re-arms
     * EVENT_VI_REQ for 3000 ms later, replacing any pending one, so repeated unplugs send a single
     * idle request.
     */
    public void setUsbUnPlugged() {
        Log.d(TAG, "setUsbUnPlugged");
        WimaxNative.setDeviceStateToVirtualIdle();
        // tell the widget that the modem is in virtual idle
        Intent i = new Intent("android.net.wimax.WIMAX_STATE_CHANGE");
        i.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        i.putExtra("WimaxState", (Parcelable) WimaxState.DISCONNECTED);
        mContext.sendStickyBroadcast(i);

        if (hasMessages(EVENT_VI_REQ)) {
            if (m_bLog)
                Log.d(TAG, "[setUsbUnPlugged] removeMessage(EVENT_VI_REQ)");
            removeMessages(EVENT_VI_REQ);
        }
        sendEmptyMessageDelayed(EVENT_VI_REQ, 3000);
    }

    /**
     * Runs after handleMessage has copied the previous state into mWimaxStateOld, so the cases can
     * compare old and new. Several cases overwrite mWimaxState locally before broadcasting.
     */
    public void handleWimaxStateChanged(WimaxStateChangeResult newWimaxState) {
        switch (newWimaxState.state) {
            case UNKNOWN:
                sendWimaxStateChangeBroadcast();
                break;

            case INITIALIZING:
                // Tells listeners whether USB mode is on (1) or off (0).
                if (mEnableUSB) {
                    sendModeChangeBroadcast(1);
                } else {
                    sendModeChangeBroadcast(0);
                }

                m_bUserDisconnect = false;

                mWM.setWimaxStatus(WimaxManager.WIMAX_STATUS_ENABLED);
                sendWimaxStateChangeBroadcast();
                // Modes 1, 2 and 4 switch the native layer to backhaul mode; mode 1 is the
                // tethered mode handled in the DISCONNECTED case.
                int nMode = mWM.getWimaxMode();
                if (nMode == 4
                        || nMode == 2
                        || nMode == 1) {
                    WimaxNative.setBackhaulMode(true);
                }
                // A cable reported unplugged in USB mode sends the modem to virtual idle straight
                // away.
                if (newWimaxState.info == ConnectionProgressInfo.DISCONNECTED_USB && mEnableUSB
                        && !mTetheredModeUsbPlugged) {
                    setUsbUnPlugged();
                }
                // Marks the driver running; updateNetworkInfo already ran for this message, so
                // availability is republished on the next state message or flag change.
                mRunState = RUN_STATE_RUNNING;
                m_bUserDisconnect = false;
                mTornDownByConnMgr = false; // 4G on
                nRetryFlag = 0;
                nScanAttempt = 0;
                break;

            case INITIALIZED:
                sendWimaxStateChangeBroadcast();
                // Counters reset only on the first INITIALIZED after power-on; an INITIALIZED that
                // follows a retry keeps the backoff step.
                if ((mWimaxStateOld == WimaxState.UNKNOWN)
                        || (mWimaxStateOld == WimaxState.INITIALIZING)) { // initial run
                    Log.d(TAG, "[handleMessageWimaxStateChanged] nRetryFlag = 0, nScanAttempt = 0");
                    nRetryFlag = 0;
                    nScanAttempt = 0;
                }

                m_bUserDisconnect = false;
                // Index 1 of the native config becomes the long-wait base in seconds and index 2
                // the quick-scan limit, both read by RetryProcess.
                int[] nOdbCfgData = WimaxNative.getOdbConfigData();
                WIMAX_SCAN_RETRY_SECONDS = nOdbCfgData[1];
                WIMAX_SCAN_ATTEMPT_TIMEOUT = nOdbCfgData[2];
                noteRunState();
                if (!mEnableUSB) {
                    // Re-reads the static IP file, then replaces the DHCP thread, so file changes
                    // take effect each time the modem initializes.
                    checkUseStaticIp();
                    // Each INITIALIZED with USB mode off quits the old DHCP thread, starts another
                    // and replaces mDhcpTarget.
                    if (mDhcpTarget != null) {
                        mDhcpTarget.getLooper().quit();
                    }
                    HandlerThread dhcpThread = new HandlerThread("DHCP Handler Thread");
                    dhcpThread.start();
                    mDhcpTarget = new DhcpHandler(dhcpThread.getLooper(), this);
                }
                mTornDownByConnMgr = false; // 4G on
                // The lock is acquired and released at once, so nothing is held afterwards.
                WimaxManager.MulticastLock l = mWM.createMulticastLock(TAG);
                l.acquire();
                l.release();

                // The tracker moves itself to SCANNING without waiting for the modem, shifting the
                // current state to old first so the next message compares against SCANNING.
                mWimaxStateOld = mWimaxState;
                mWimaxStateDetailOld = mWimaxStateDetail;
                mWimaxState = WimaxState.SCANNING;
                mWimaxStateDetail = null;
                sendWimaxStateChangeBroadcast();
                setDetailedState(NetworkInfo.DetailedState.SCANNING);
                // With backoff a scan starts now; with no-backoff the modem gets a virtual idle
                // request instead, and EVENT_AFTER_VI_REQ_NEED_DELAY releases the wake lock 3000
                // ms later.
                if (!m_bNoBackOff) {
                    mWM.startScan();
                } else {
                    acquire_WakeLock();
                    WimaxNative.VirtualIdleReq(-1, (byte)1);
                    if (hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                        if (m_bLog)
                            Log.d(TAG, "[RetryProcess] removeMessage(EVENT_AFTER_VI_REQ_NEED_DELAY)");
                        removeMessages(EVENT_AFTER_VI_REQ_NEED_DELAY);
                    }
                    sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
                }
                break;

            case SCANNING:
                sendWimaxStateChangeBroadcast();
                // A scan means any previous link is gone, so polling stops and idle is cleared.
                isIdleState = false;
                isHaveLinkInfo = false;
                setDetailedState(NetworkInfo.DetailedState.SCANNING);
                break;

            case READY:
                sendWimaxStateChangeBroadcast();
                setDetailedState(NetworkInfo.DetailedState.IDLE);
                // READY means no address yet; clearing both flags lets configureInterface start
                // DHCP once the link connects.
                mHaveIpAddress = false;
                mObtainingIpAddress = false;
                checkUseStaticIp();
                // One immediate poll, then the periodic timer.
                requestPolledInfo(mWimaxInfo);
                setPollTimer();

                // After a user disconnect the tracker stays in READY without issuing connect.
                if (m_bUserDisconnect == true) {
                    Log.d(TAG, "[handleWimaxStateChanged : READY] USER Disconnect!!!!!!!!!!!!!!!!!!!!!!!!!");
                } else {
                    sendWimaxStateChangeBroadcast();
                    setDetailedState(NetworkInfo.DetailedState.CONNECTING);
                    // A nonzero status is treated as failure: the state is set locally to
                    // DISCONNECTED with Timeout_NE and broadcast, without entering the retry path.
                    int nStatus = mWM.connect("", "", "", ""); // realm, usr, pass, cert
                    if (nStatus != 0) {
                        Log.e(TAG, "[handleWimaxStateChanged : READY] connect() returns fail.");
                        mWimaxStateOld = mWimaxState;
                        mWimaxStateDetailOld = mWimaxStateDetail;
                        mWimaxState = WimaxState.DISCONNECTED;
                        mWimaxStateDetail = ConnectionProgressInfo.Timeout_NE;
                        sendWimaxStateChangeBroadcast();
                        setDetailedState(NetworkInfo.DetailedState.DISCONNECTED);
                    }
                }
                break;

            case CONNECTING:
                sendWimaxStateChangeBroadcast();
                setDetailedState(NetworkInfo.DetailedState.CONNECTING);
                break;

            case OBTAINING_IPADDR:
                // Starts DHCP or applies the static address, and stamps the start time used for
                // the DHCP-duration broadcast.
                configureInterface(); // call dhcp
                mDhcpStart = (new Date()).getTime();
                if (m_bLog)
                    Log.d(TAG, "[handleMessage : DhcpStart is " + mDhcpStart + "ms");
                sendWimaxStateChangeBroadcast();
                setDetailedState(NetworkInfo.DetailedState.OBTAINING_IPADDR);
                break;

            case CONNECTED:
                if (m_bLog)
                    Log.d(TAG, "mHaveIpAddress :" + mHaveIpAddress);
                // Leaving idle restarts polling.
                if (isIdleState) {
                    isIdleState = false;
                    setPollTimer();
                }

                // Without USB mode the tracker owns addressing: an existing address confirms the
                // connection; otherwise the state is rewritten to OBTAINING_IPADDR and DHCP
                // starts, and the success case later promotes it to CONNECTED.
                if (!mEnableUSB) {
                    if (mHaveIpAddress) {
                        Log.d(TAG, "[handleMessageWimaxStateChanged] nRetryFlag = " + nRetryFlag
                                + " -> 0");
                        configureInterface();
                        nRetryFlag = 0;
                        nScanAttempt = 0;
                        // An Idle detail while connected pauses polling.
                        if (newWimaxState.info == ConnectionProgressInfo.Idle) {
                            isIdleState = true;
                        }
                        sendWimaxStateChangeBroadcast();
                        setDetailedState(NetworkInfo.DetailedState.CONNECTED);
                        mWM.release_sWakeLock();
                    } else {
                        Log.d(TAG,
                                "[handleMessageWimaxStateChanged] No IP Address -> setDetailedState.OBTAINING_IPADDR");
                        mWimaxState = WimaxState.OBTAINING_IPADDR;
                        mWimaxStateDetail = null;
                        configureInterface(); // call dhcp
                        mDhcpStart = (new Date()).getTime();
                        sendWimaxStateChangeBroadcast();
                        setDetailedState(NetworkInfo.DetailedState.OBTAINING_IPADDR);
                    }
                } else {
                    // In USB mode no DHCP runs: CONNECTED after OBTAINING_IPADDR completes only
                    // with the IP_USB detail, CONNECTED after CONNECTED refreshes the broadcast,
                    // and any other previous state is rewritten to OBTAINING_IPADDR.
                    if (mWimaxStateOld == WimaxState.CONNECTED
                            || mWimaxStateOld == WimaxState.OBTAINING_IPADDR) {
                        if (mWimaxStateOld == WimaxState.OBTAINING_IPADDR) {
                            if (newWimaxState.info == ConnectionProgressInfo.IP_USB) {
                                Log.d(TAG,
                                        "[handleMessageWimaxStateChanged] Tethered mode : nRetryFlag = "
                                                + nRetryFlag + " -> 0");
                                nRetryFlag = 0;
                                nScanAttempt = 0;
                                sendWimaxStateChangeBroadcast();
                                setDetailedState(NetworkInfo.DetailedState.CONNECTED);
                                mWM.release_sWakeLock();
                            }
                        } else {
                            if (newWimaxState.info == ConnectionProgressInfo.Idle) {
                                isIdleState = true;
                            }
                            sendWimaxStateChangeBroadcast();
                            setDetailedState(NetworkInfo.DetailedState.CONNECTED);
                        }
                    } else {
                        mWimaxState = WimaxState.OBTAINING_IPADDR;
                        mWimaxStateDetail = null;
                        sendWimaxStateChangeBroadcast();
                        setDetailedState(NetworkInfo.DetailedState.OBTAINING_IPADDR);
                    }
                }
                // Reapplies the stored screen state so native link reporting matches it on the new
                // connection.
                if (!isIdleState) {
                    if (m_bLog)
                        Log.d(TAG, "[CONNECTED] m_bScreenOff :" + m_bScreenOff);
                    SetScreenOff(m_bScreenOff);
                }
                break;

            case DISCONNECTING:
                sendWimaxStateChangeBroadcast();
                break;

            case DISCONNECTED:
                // The wake lock is taken before any handling; branches below release it through
                // mWM directly or through a delayed EVENT_AFTER_VI_REQ_NEED_DELAY.
                acquire_WakeLock();
                if (newWimaxState.info != null) { // may NULL
                    // A modem in an abnormal state is reset and re-enabled; the break skips the
                    // link reset and retry logic further down.
                    if (newWimaxState.info == ConnectionProgressInfo.Abnormal_State) {
                        Log.e(TAG, "-------- Abnormal_State  ----------");
                        mModemReset = true;
                        isHaveLinkInfo = false;
                        nRetryFlag = 0;
                        nScanAttempt = 0;
                        resetInterface();

                        mWM.setWimaxEnabled(true);
                        break;
                    }

                    int wimaxMode = mWM.getWimaxMode();
                    // In tethered mode the USB cable events are handled here: CONNECTED_USB and
                    // RESUME_USB break out early, while SUSPEND_USB falls through to the normal
                    // disconnect handling below.
                    if (wimaxMode == 1) { // tethered mode
                        if (newWimaxState.info == ConnectionProgressInfo.CONNECTED_USB) {
                            mTetheredModeUsbPlugged = true;
                            if (hasMessages(EVENT_VI_REQ)) {
                                if (m_bLog)
                                    Log.d(TAG, "[handleWimaxStateMessage] removeMessage(EVENT_VI_REQ)");
                                removeMessages(EVENT_VI_REQ);
                            }
                            // A plug-in while already disconnected rescans; otherwise the device
                            // is set back to init-complete.
                            if (mWimaxStateOld == WimaxState.DISCONNECTED)
                                mWM.startScan();
                            else {
                                Log.d(TAG, "-------- USB cable is connected ----init again------");
                                mWM.release_sWakeLock();
                                WimaxNative.setDeviceStateToInitComplete();
                            }
                            break;
                        } else if (newWimaxState.info == ConnectionProgressInfo.RESUME_USB) {
                            mTetheredModeUsbPlugged = true;
                            if (mWimaxStateOld == WimaxState.DISCONNECTED)
                                mWM.startScan();
                            else {
                                Log.d(TAG, "-------- USB cable is resume ----discard------");
                                mWM.release_sWakeLock();
                            }
                            break;
                        } else if (newWimaxState.info == ConnectionProgressInfo.SUSPEND_USB) {
                            mTetheredModeUsbPlugged = false;

                            // A suspend while not already disconnected turns off link reporting
                            // and idles the modem, dropping any pending VI request since the idle
                            // state was just set.
                            if (mWimaxStateOld != WimaxState.DISCONNECTED) {
                                WimaxNative.setLinkInfo(false);
                                WimaxNative.setDeviceStateToVirtualIdle();
                                if (hasMessages(EVENT_VI_REQ)) {
                                    if (m_bLog)
                                        Log.d(TAG, "[SUSPEND_USB] removeMessage(EVENT_VI_REQ)");
                                    removeMessages(EVENT_VI_REQ);
                                }
                            } else {
                                Log.d(TAG, "-------- USB cable is suspend ----discard------");
                                mWM.release_sWakeLock();
                            }
                        }
                    }
                }
                // resetLinkStatusInfo also forces the state to DISCONNECTED with De_registration,
                // so the checks below read the reported detail from newWimaxState, not from
                // mWimaxStateDetail.
                isHaveLinkInfo = false;
                resetLinkStatusInfo();
                sendWimaxStateChangeBroadcast();

                // Dropping from CONNECTED reports DISCONNECTED; failing before a connection
                // reports FAILED.
                if (mNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    if (m_bLog)
                        Log.d(TAG,
                                "[handleMessageWimaxStateChanged] ^^^ DetailedState.DISCONNECTED ^^^");
                    setDetailedState(NetworkInfo.DetailedState.DISCONNECTED);
                } else {
                    if (m_bLog)
                        Log.d(TAG, "[handleMessageWimaxStateChanged] ^^^ DetailedState.FAILED ^^^");
                    setDetailedState(NetworkInfo.DetailedState.FAILED);
                }

                // A user disconnect ends in driver unload: status DISABLING, interface reset,
                // stopWimax, then loadDriver(0); on success notifyDriverStopped posts the stop
                // that sets status DISABLED.
                if (m_bUserDisconnect == true) {
                    Log.d(TAG, "USER Disconnect!!!!!!!!!!!!!!!!!!!!!!!!!");
                    if (mWM.getWimaxStatus() != WimaxManager.WIMAX_STATUS_DISABLING) {
                        if (m_bLog)
                            Log.d(TAG, "setWimaxStatus(WIMAX_STATUS_DISABLING)");
                        mWM.setWimaxStatus(WimaxManager.WIMAX_STATUS_DISABLING);
                    }
                    nRetryFlag = 0;
                    nScanAttempt = 0;
                    resetInterface();
                    if (!WimaxNative.stopWimax()) {
                        Log.e(TAG, "Failed to stop Wimax.");
                    }

                    if (!WimaxNative.loadDriver((byte)0)) { // 0 - unload Wimax driver
                        Log.e(TAG, "[handleMessageWimaxStateChanged] Failed to unload Wimax driver.");
                        mWM.release_sWakeLock();
                    } else {
                        notifyDriverStopped();
                    }
                    m_bUserDisconnect = false;
                } else if (mWimaxStateOld == WimaxState.DISCONNECTED) {
                    if ((newWimaxState.info == ConnectionProgressInfo.Timeout_Sync)
                            || (newWimaxState.info == ConnectionProgressInfo.Timeout_NE)) {
                        if (m_bLog)
                            Log.d(TAG, "Connection Time out !!!!!!!!!!!!!!!!!!!!!!!!! "
                                    + newWimaxState.info);

                        resetInterface();
                        RetryProcess();
                    } else if ((newWimaxState.info == ConnectionProgressInfo.Syncup_PHY)
                            || (newWimaxState.info == ConnectionProgressInfo.Syncup_MAC)) {
                        if (m_bLog)
                            Log.d(TAG, "Sync Fail !!!!!!!!!!!!!!!!!!!!!!!!! " + newWimaxState.info);

                        resetInterface();
                        RetryProcess();
                    } else if ((newWimaxState.info == ConnectionProgressInfo.EAP_authentication_Device)
                            || (newWimaxState.info == ConnectionProgressInfo.EAP_authentication_User)) {
                        if (m_bLog)
                            Log.d(TAG, "Auth Fail !!!!!!!!!!!!!!!!!!!!!!!!! " + newWimaxState.info);

                        resetInterface();
                        RetryProcess();
                    } else if (newWimaxState.info == ConnectionProgressInfo.Met_Exit_Criteria) {
                        if (m_bLog)
                            Log.d(TAG, "Met Exit Criteria !!!!!!!!!!!!!!!!!!!!!!!!! "
                                    + newWimaxState.info);

                        resetInterface();
                        RetryProcess();
                    } else { // Virtual IDLE
                        if (m_bLog)
                            Log.d(TAG, "Virtual IDLE!!!!!!!!!!!!!! ");
                        if (hasMessages(EVENT_VI_REQ)) {
                            if (m_bLog)
                                Log.d(TAG, "[DISCONNECTED] removeMessage(EVENT_VI_REQ)");
                            removeMessages(EVENT_VI_REQ);
                        }
                        // Schedules a release only when none is pending, so an earlier delay is
                        // not pushed back.
                        if (!hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY))
                            sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
                    }
                } else { // after connect
                    if (m_bLog)
                        Log.d(TAG, "Fail for Connect command !!!!!!!!!!!!!!!!!!!!!!!!!");

                    resetInterface();
                    RetryProcess();
                }
                break;
        }
    }

    private static void putAddress(StringBuffer buf, int addr) {
        buf.append(addr & 0xff).append('.').append((addr >>>= 8) & 0xff).append('.')
                .append((addr >>>= 8) & 0xff).append('.').append((addr >>>= 8) & 0xff);
    }

    public void handleMessage(Message msg) {
        Log.d(TAG, "[handleMessage] Received msg = " + msg.what);
        switch (msg.what) {
            case EVENT_WIMAX_STATE_CHANGED:
                WimaxStateChangeResult result = (WimaxStateChangeResult)msg.obj;
                // The current state and detail move into the old fields before the new ones are
                // stored; handleWimaxStateChanged depends on this order.
                mWimaxStateOld = mWimaxState;
                mWimaxStateDetailOld = mWimaxStateDetail;
                mWimaxState = result.state;
                mWimaxStateDetail = result.info;

                Log.d(TAG, "[handleMessage] Old state is " + mWimaxStateOld);
                Log.d(TAG, "[handleMessage] New state is " + mWimaxState + " New detailed info is "
                        + mWimaxStateDetail);
                // Runs before the state handling, so availability reflects the new state but not
                // run-state changes made inside the handling.
                updateNetworkInfo();
                handleWimaxStateChanged(result);
                break;

            // Success path for the first DHCP run, a renewal and static IP alike.
            case EVENT_INTERFACE_CONFIGURATION_SUCCEEDED:
                StringBuffer netmaskBuf = new StringBuffer();
                putAddress(netmaskBuf, mDhcpInfo.netmask);
                Log.d(TAG, "mDhcpInfo.netmask:" + mDhcpInfo.netmask);

                // a netmask of -1 needs the wimax_route service
                if (mDhcpInfo.netmask == -1) {
                    Log.w(TAG, "SystemProperties.set wimax_route");
                    SystemProperties.set("ctl.start", "wimax_route");
                }

                mDhcpEnd = (new Date()).getTime();
                if (m_bLog)
                    Log.d(TAG, "[handleMessage : DhcpEnd is " + mDhcpEnd + "ms");

                // Duration in milliseconds, e.g. start 1000 and end 3500 give 2500.
                mDiffDhcpTime = (int)(mDhcpEnd - mDhcpStart);
                if (m_bLog)
                    Log.d(TAG, "[handleMessage : DHCP Difference is " + mDiffDhcpTime + "ms");
                sendDHCPTimeBroadcast(mDiffDhcpTime);
                mHaveIpAddress = true;
                mObtainingIpAddress = false;
                mWimaxInfo.setIpAddress(mDhcpInfo.ipAddress);

                if (m_bLog)
                    Log.v(TAG, "mNetworkInfo.getDetailedState() " + mNetworkInfo.getDetailedState());
                // First address on this connection: counters reset and the tracker promotes itself
                // to CONNECTED with Registered. Already CONNECTED means a renewal: polling resumes
                // at once and an idle link without USB mode is woken.
                if (mNetworkInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
                    nRetryFlag = 0;
                    nScanAttempt = 0;
                    mWimaxState = WimaxState.CONNECTED;
                    mWimaxStateDetail = ConnectionProgressInfo.Registered;
                    WimaxNative.IpObtained();
                    sendWimaxStateChangeBroadcast();
                    setDetailedState(NetworkInfo.DetailedState.CONNECTED);
                } else {
                    WimaxNative.IpObtained();
                    sendEmptyMessage(EVENT_POLL_INTERVAL);
                    if (!mEnableUSB && isIdleState) {
                        Log.d(TAG, "mEnableUSB == false, isIdleState == true");
                        isIdleState = false;
                        setPollTimer();
                        mWimaxState = WimaxState.CONNECTED;
                        mWimaxStateDetail = ConnectionProgressInfo.Registered;
                        WimaxNative.IpObtained();
                        sendWimaxStateChangeBroadcast();
                        setDetailedState(NetworkInfo.DetailedState.CONNECTED);
                    }
                }
                Log.i(TAG, "[handleMessage] >>> IP configuration <<< " + mDhcpInfo);

                // Sent only once the activity manager reports the system ready.
                if (ActivityManagerNative.isSystemReady()) {
                    mContext.sendBroadcast(new Intent("android.net.wimax.NETWORK_IP_CHANGED"));
                }
                mWM.release_sWakeLock();
                break;

            // A DHCP or static failure cancels pending DHCP work, stops DHCP, disables the
            // interface and disconnects the modem; the -1 DHCP time marks the failure to
            // listeners.
            case EVENT_INTERFACE_CONFIGURATION_FAILED:
                Log.e(TAG, "[handleMessage] >>> IP configuration...  failed <<< ");
                mHaveIpAddress = false;
                mWimaxInfo.setIpAddress(0);
                mObtainingIpAddress = false;
                mDiffDhcpTime = -1;
                sendDHCPTimeBroadcast(mDiffDhcpTime);
                if (mDhcpTarget != null) {
                    // The cancel flag makes a DHCP run still in progress on the DHCP thread drop
                    // its result instead of posting it.
                    mDhcpTarget.setCancelCallback(true);
                    if (mDhcpTarget.hasMessages(EVENT_DHCP_START)) {
                        mDhcpTarget.removeMessages(EVENT_DHCP_START);
                    }
                    if (mDhcpTarget.hasMessages(EVENT_IP_RENEW)) {
                        mDhcpTarget.removeMessages(EVENT_IP_RENEW);
                    }
                }

                // Stop DHCP
                if (!NetworkUtils.stopDhcp(mInterfaceName)) {
                    Log.e(TAG, "Could not stop DHCP");
                }
                NetworkUtils.disableInterface(mInterfaceName);

                synchronized (this) {
                    if (mWimaxState == WimaxState.CONNECTING
                            || mWimaxState == WimaxState.OBTAINING_IPADDR) {
                        Log.d(TAG,
                                "[handleMessage:EVENT_INTERFACE_CONFIGURATION_FAILED] b4 disconnectWimax()");
                    }
                    WimaxNative.disconnectWimax();
                }
                break;

            // Each poll refreshes link info and re-arms the timer; without link info or while idle
            // the chain stops until setPollTimer is called again.
            case EVENT_POLL_INTERVAL:
                if (isHaveLinkInfo) {
                    if (!isIdleState) {
                        requestPolledInfo(mWimaxInfo);
                        setPollTimer();
                    } else if (m_bLog) {
                        Log.d(TAG, "[handleMessage:EVENT_POLL_INTERVAL] ^^^^^ IDLE MODE ^^^^^");
                    }
                } else if (m_bLog) {
                    Log.d(TAG, "[handleMessage:EVENT_POLL_INTERVAL] ^^^^^ DISCONNECTED ^^^^^");
                }
                break;

            // Ends the wake-lock window opened around a virtual idle request.
            case EVENT_AFTER_VI_REQ_NEED_DELAY:
                mWM.release_sWakeLock();
                break;

            case EVENT_SCAN_DELAY:
                mWM.startScan();
                break;

            // Same request the no-backoff paths send; the release follows 3000 ms later, replacing
            // any pending release.
            case EVENT_VI_REQ:
                WimaxNative.VirtualIdleReq(-1, (byte)1);
                if (hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                    if (m_bLog)
                        Log.d(TAG, "[EVENT_VI_REQ] removeMessage(EVENT_AFTER_VI_REQ_NEED_DELAY)");
                    removeMessages(EVENT_AFTER_VI_REQ_NEED_DELAY);
                }
                sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
                break;

            // arg1 is 0 from notifyDriverStopped and 1 from notifyDriverStarted.
            case EVENT_DRIVER_STATE_CHANGED:
                boolean driverStarted = (msg.arg1 != 0);
                if (m_bLog)
                    Log.v(TAG, "[handleMessage:EVENT_DRIVER_STATE_CHANGED] (" + driverStarted + ")");
                if (driverStarted == false) {
                    m_bUserDisconnect = false;
                    mWM.setWimaxStatus(WimaxManager.WIMAX_STATUS_DISABLED);
                    if (hasMessages(EVENT_VI_REQ)) {
                        if (m_bLog)
                            Log.d(TAG, "[EVENT_DRIVER_STATE_CHANGED] removeMessage(EVENT_VI_REQ)");
                        removeMessages(EVENT_VI_REQ);
                    }
                    if (hasMessages(EVENT_SCAN_DELAY)) {
                        if (m_bLog)
                            Log.d(TAG, "[EVENT_DRIVER_STATE_CHANGED] removeMessage(EVENT_SCAN_DELAY)");
                        removeMessages(EVENT_SCAN_DELAY);
                    }
                    // A tracker already DISCONNECTED is marked FAILED and any other one
                    // DISCONNECTED, so the detailed state changes on every driver stop.
                    if (mNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        Log.i(TAG,
                                "!!!!!!!!!!!!!!!!!set FAILED state When 4G is turned off  before scanning step!!!!!!!!!!!!!!!!!!");
                        setDetailedState(NetworkInfo.DetailedState.FAILED);
                    } else {
                        Log.i(TAG,
                                "!!!!!!!!!!!!!!!!!set DISCONNECTED state When 4G is turned off  before scanning step!!!!!!!!!!!!!!!!!!");
                        setDetailedState(NetworkInfo.DetailedState.DISCONNECTED);
                    }
                    mWM.release_sWakeLock();

                    // In mode 0 with USB mode off, reads the first line of the USB switch file and
                    // calls setUSBTo(false) when it matches the exact string below; a missing file
                    // leaves strUsb null and nothing is switched.
                    if (mWM.getWimaxMode() == 0 && !mEnableUSB) {
                        FileInputStream fis = null;
                        BufferedReader br = null;
                        try {
                            fis = new FileInputStream(USB_PATH);
                        } catch (FileNotFoundException localFileNotFoundException) {
                        }

                        String strUsb = null;
                        if (fis != null) try {
                            br = new BufferedReader(new InputStreamReader(fis));
                            strUsb = br.readLine();
                        } catch (IOException err) {
                            Log.e(TAG, "File error : " + err);
                        } finally {
                            try {
                                br.close();
                                fis.close();
                            } catch (IOException e) {
                                Log.e(TAG, "file close error");
                                e.printStackTrace();
                            }
                        }

                        if ("USB Switch : WIMAX".equals(strUsb)) {
                            Log.d(TAG, "strUsb.equals(WIMAX)");
                            setUSBTo(mEnableUSB);
                        } else
                            Log.d(TAG, "strUsb : " + strUsb);
                    }

                    // Starting tethered mode: the USB switch is set, both state fields are forced
                    // to DISCONNECTED so the next DISCONNECTED event counts as a repeat, and the
                    // modem is re-enabled.
                    if (mEnableUSB) {
                        Log.i(TAG,
                                "!!!!!!!!!!!!!!!!! Tethered Mode Start !!!!!!!!!!!!!!!!!!");
                        setUSBTo(mEnableUSB);
                        mTetheredModeUsbPlugged = true;
                        mModemReset = false;
                        mWimaxState = WimaxState.DISCONNECTED;
                        mWimaxStateOld = WimaxState.DISCONNECTED;
                        mWM.setWimaxEnabled(true);
                    }
                }
                // Reached for starts and stops alike; after notifyDriverStopped it records
                // STOPPED.
                noteRunState();
                break;

            case EVENT_AUTH_FAIL:
                WimaxAuthFail auth = (WimaxAuthFail)msg.obj;
                Log.d(TAG, "[handleMessage] AUTH_FAIL  nErrorCode : " + auth.nErrorCode
                        + ", strError :" + auth.strError);
                Intent intent = new Intent("android.net.wimax.WIMAX_AUTH_ERROR");
                intent.putExtra("auth_error", auth.nErrorCode);
                mContext.sendBroadcast(intent);
                break;

            case EVENT_OMADM_RESP_DATA:
                sendWimaxOMADMResponseBroadcast((ByteBuffer)msg.obj, msg.arg1, msg.arg2);
                break;

            case EVENT_RADIO_INFO_RESP_DATA:
                sendWimaxRadioInfoResponseBroadcast();
                break;
        }
    }

    public boolean getNoBackoff() {
        return m_bNoBackOff;
    }

    public void SetNoBackOff(boolean bNoBackOff) {
        m_bNoBackOff = bNoBackOff;
    }

    /**
     * Chooses the reaction to a failed attempt. No-backoff sends a virtual idle request; MRU work
     * or an unplugged tethered cable only release the wake lock; otherwise quick rescans run while
     * nScanAttempt is below the limit, then a timed virtual idle with a growing wait.
     */
    private void RetryProcess() {
        if (m_bNoBackOff) {
            Log.w(TAG, "[RetryProcess] m_bNoBackOff --return");
            acquire_WakeLock();
            WimaxNative.VirtualIdleReq(-1, (byte)1);
            if (hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                if (m_bLog)
                    Log.d(TAG, "[RetryProcess] removeMessage(EVENT_AFTER_VI_REQ_NEED_DELAY)");
                removeMessages(EVENT_AFTER_VI_REQ_NEED_DELAY);
            }
            sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
        } else if (m_bMruWorking) {
            Log.w(TAG, "[RetryProcess] m_bMruWorking --return");
            mWM.release_sWakeLock();
        } else if (mWM.getWimaxMode() == 1 && !mTetheredModeUsbPlugged) {
            nRetryFlag = 0;
            nScanAttempt = 0;
            Log.w(TAG, "[RetryProcess] usb is unplugged in tethered mode--return");
            mWM.release_sWakeLock();
        } else {
            Log.i(TAG, "[RetryProcess] >>>>>>>>>>>> WELCOME to RetryProcess <<<<<<<<<<<<<<<<<<");
            if ((mWM.getWimaxMode() == 2)
                    || (mWM.getWimaxMode() == 4)) {
                if (m_bLog)
                    Log.d(TAG, "BACKHAUL mode......!!!!!!!!!!!!!!!!!!!!!!!!!");
            }
            Log.d(TAG, "[RetryProcess] ++++ nRetryFlag =  " + nRetryFlag + " ++++");
            Log.d(TAG, "[RetryProcess] ++++ nScanAttempt =  " + nScanAttempt + " ++++");
            if (nScanAttempt < WIMAX_SCAN_ATTEMPT_TIMEOUT) {
                Log.d(TAG, "++++ " + nScanAttempt + "<" + WIMAX_SCAN_ATTEMPT_TIMEOUT + " ++++");
                if (hasMessages(EVENT_SCAN_DELAY)) {
                    if (m_bLog)
                        Log.d(TAG, "[RetryProcess] removeMessage(EVENT_SCAN_DELAY)");
                    removeMessages(EVENT_SCAN_DELAY);
                }
                sendEmptyMessageDelayed(EVENT_SCAN_DELAY, 1000);
            } else {
                // The wait grows 300 s per step: with base 300, steps 0 to 5 give 300, 600 and so
                // on up to 1800 and each advances the step; at step 6 the sum 2100 exceeds 1800,
                // so the wait is capped at 1800 and the step stops growing.
                int nWaitTime = WIMAX_SCAN_RETRY_SECONDS + (nRetryFlag * 300);
                Log.d(TAG, "++++ time = " + nWaitTime + " ++++");
                if (nWaitTime <= 1800)
                    nRetryFlag++;
                else
                    nWaitTime = 1800;
                // Starting a long wait resets the quick-scan count, so failures after it begin
                // with quick rescans again.
                nScanAttempt = 0;
                WimaxNative.VirtualIdleReq(nWaitTime, (byte)1);
                if (hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                    if (m_bLog)
                        Log.d(TAG, "[RetryProcess] removeMessage(EVENT_AFTER_VI_REQ_NEED_DELAY)");
                    removeMessages(EVENT_AFTER_VI_REQ_NEED_DELAY);
                }
                sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
            }
        }
    }

    /**
     * Resets the backoff and cancels a pending quick rescan; a pending wake lock release is left
     * alone.
     */
    public void clearRetryFlag() {
        nRetryFlag = 0;
        nScanAttempt = 0;

        if (hasMessages(EVENT_SCAN_DELAY)) {
            if (m_bLog)
                Log.d(TAG, "[clearRetryFlag] removeMessage(EVENT_SCAN_DELAY)");
            removeMessages(EVENT_SCAN_DELAY);
        }
    }

    /**
     * Configures an interface for connectivity via DHCP or with static IP configuration.
     */
    public void configureInterface() {
        // Polling starts whichever address path runs below.
        setPollTimer();

        // USB mode does nothing beyond the poll timer.
        if (!mEnableUSB) {
            if (mUseStaticIp) {
                // Applies mDhcpInfo at most once per address loss and reports through the same
                // success or failure messages as DHCP, handled later on this handler.
                if (!mHaveIpAddress) {
                    int event;
                    if (NetworkUtils.configureInterface(mInterfaceName, mDhcpInfo)) {
                        event = EVENT_INTERFACE_CONFIGURATION_SUCCEEDED;
                        mHaveIpAddress = true;
                        Log.v(TAG, "Static IP configuration succeeded");
                    } else {
                        event = EVENT_INTERFACE_CONFIGURATION_FAILED;
                        mHaveIpAddress = false;
                        Log.v(TAG, "Static IP configuration failed");
                    }

                    sendEmptyMessage(event);
                }

                return;
            }

            // Posts a single start to the DHCP thread; mObtainingIpAddress blocks further posts
            // until the success or failure case clears it.
            if (!mHaveIpAddress && !mObtainingIpAddress) {
                Log.v(TAG, "[configureInterface] !mHaveIpAddress && !mObtainingIpAddress");
                mObtainingIpAddress = true;

                mDhcpTarget.sendEmptyMessage(EVENT_DHCP_START);
            }
        }
    }

    /**
     * A poll that then reads different values rebroadcasts them, and the signal level restarts at
     * 0; the state is also forced to DISCONNECTED with De_registration and broadcast.
     */
    public void resetLinkStatusInfo() {
        mWimaxInfo.setBSID("00:00:00:00:00:00");
        mWimaxInfo.setFREQ(0);
        mWimaxInfo.setRssi(-9999);
        mWimaxInfo.setCINR(0);
        mWimaxInfo.setTxPower(0);
        nOldSignalLevel = 0;
        mWimaxState = WimaxState.DISCONNECTED;
        mWimaxStateDetail = ConnectionProgressInfo.De_registration;
        sendWimaxStateChangeBroadcast();
    }

    public void resetOldState() {
        mWimaxMonitor.resetOldState();
    }

    /**
     * Clears address and link flags; without USB mode it also cancels the renewal alarm, resets
     * connections on the interface, cancels pending and in-flight DHCP work, stops DHCP and
     * disables the interface. mDhcpInfo is zeroed in both modes, so static values must be read
     * again by checkUseStaticIp.
     */
    public void resetInterface() {
        isHaveLinkInfo = false;
        mHaveIpAddress = false;
        mObtainingIpAddress = false;
        mWimaxInfo.setIpAddress(0);
        if (!mEnableUSB) {
            mAlarmManager.cancel(mDhcpRenewIntent);
            NetworkUtils.resetConnections(mInterfaceName);
            if (mDhcpTarget != null) {
                // The cancel flag stays set until the next EVENT_DHCP_START clears it, so a
                // renewal posted meanwhile is ignored.
                mDhcpTarget.setCancelCallback(true);
                if (mDhcpTarget.hasMessages(EVENT_DHCP_START)) {
                    mDhcpTarget.removeMessages(EVENT_DHCP_START);
                }
                if (mDhcpTarget.hasMessages(EVENT_IP_RENEW)) {
                    mDhcpTarget.removeMessages(EVENT_IP_RENEW);
                }
            }
            // Stop DHCP
            if (!NetworkUtils.stopDhcp(mInterfaceName)) {
                Log.e(TAG, "[resetInterface] Could not stop DHCP");
            }
            NetworkUtils.disableInterface(mInterfaceName);
        }
        mDhcpInfo.ipAddress = 0;
        mDhcpInfo.gateway = 0;
        mDhcpInfo.netmask = 0;
        mDhcpInfo.dns1 = 0;
        mDhcpInfo.dns2 = 0;
        mDhcpInfo.serverAddress = 0;
        mDhcpInfo.leaseDuration = 0;
    }

    public DhcpInfo getDhcpInfo() {
        return mDhcpInfo;
    }

    public WimaxState getCurrentWimaxState() {
        return mWimaxState;
    }

    /**
     * Polls before returning the shared WimaxInfo; with the screen off the last values come back
     * unchanged.
     */
    public WimaxInfo requestConnectionInfo() {
        requestPolledInfo(mWimaxInfo);
        return mWimaxInfo;
    }

    /**
     * Native link reporting turns on only for active states with the screen on, and screen off
     * turns it off; both are skipped while idle. The poll timer is not re-armed here.
     */
    public void SetScreenOff(boolean bScreenOff) {
        m_bScreenOff = bScreenOff;
        if (!isIdleState) {
            if ((mWimaxState == WimaxState.CONNECTING || mWimaxState == WimaxState.OBTAINING_IPADDR
                    || mWimaxState == WimaxState.CONNECTED || mWimaxState == WimaxState.READY)
                    && (m_bScreenOff == false)) {
                WimaxNative.setLinkInfo(true);
            }

            if (m_bScreenOff) {
                WimaxNative.setLinkInfo(false);
            }
        }
    }

    /**
     * With the screen off nothing is read. Each field is compared with the cached WimaxInfo and
     * broadcast only when it changed.
     */
    private synchronized void requestPolledInfo(WimaxInfo info) {
        if (m_bScreenOff) {
            return;
        }

        String strLinkInfo;
        StringTokenizer st;
        int oldRssi, oldCinr;
        int sRssi = 0, sCinr = 0;
        int nTxpower = 0, nCF = 0;
        String sBsid = null;

        strLinkInfo = WimaxNative.getLinkInfo();
        WimaxNative.getConnectionTime();

        if (strLinkInfo == null) {
            Log.w(TAG, "[requestPolledInfo] getLinkInfo() returns null");
        } else {
            // link info is "frequency#rssi#cinr#txpower#bsid"
            st = new StringTokenizer(strLinkInfo, "#");
            if (st.hasMoreTokens()) {
                // Missing trailing fields keep their defaults of 0 or null; Integer.parseInt
                // throws NumberFormatException on a non-numeric field, and nothing here catches
                // it.
                nCF = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens()) {
                    sRssi = Integer.parseInt(st.nextToken());
                    // An RSSI of exactly -123 ends the poll before any cached value or broadcast
                    // changes.
                    if (sRssi == -123) {
                        return;
                    }
                    if (st.hasMoreTokens()) {
                        sCinr = Integer.parseInt(st.nextToken());
                        if (st.hasMoreTokens()) {
                            nTxpower = Integer.parseInt(st.nextToken());
                            if (st.hasMoreTokens())
                                sBsid = st.nextToken();
                        }
                    }
                }
            }

            // sBsid stays null when the link string has fewer than five fields, which counts as a
            // change and broadcasts null.
            if (!TextUtils.equals(info.getBSID(), sBsid)) {
                info.setBSID(sBsid);
                sendBSIDChangeBroadcast(sBsid);
            }
            if (info.getFREQ() != nCF) {
                info.setFREQ(nCF);
                sendFrequencyChangeBroadcast(nCF);
            }

            oldRssi = info.getRssi();
            oldCinr = info.getCINR();

            // The level is recomputed on a scale of 4 only when RSSI or CINR changed, and
            // broadcast only when the level itself changed; an RSSI change that keeps the same
            // level sends only RSSI_CHANGED.
            if ((oldRssi != sRssi) || (oldCinr != sCinr)) {
                if (oldRssi != sRssi) {
                    info.setRssi(sRssi);
                    sendSignalChangeBroadcast(sRssi);
                }
                if (oldCinr != sCinr) {
                    info.setCINR(sCinr);
                }

                int nNewSignalLevel = WimaxManager.calculateSignalLevel(sRssi, sCinr, 4);

                if (nOldSignalLevel != nNewSignalLevel) {
                    if (m_bLog)
                        Log.d(TAG, "nNewSignalLevel ====> " + nNewSignalLevel);
                    sendSignalLevelChangeBroadcast(nNewSignalLevel);
                    nOldSignalLevel = nNewSignalLevel;
                }
            }

            if (info.getTxPower() != nTxpower) {
                info.setTxPower(nTxpower);
            }
        }
    }

    private synchronized void requestConnectionTime(WimaxInfo info) {
        // Parses the native connection time as an integer and broadcasts it.
        int newTime = Integer.parseInt(WimaxNative.getConnectionTime());
        sendConnectionTimeChangeBroadcast(newTime);
    }

    // ///////////////////// Broadcast ///////////////////////////

    private void sendBSIDChangeBroadcast(String newBsid) {
        // Sticky broadcasts keep the last value for late receivers; these link broadcasts are
        // dropped until the system is ready.
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.wimax.BSID_CHANGED");
            intent.putExtra("newBSID", newBsid);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendFrequencyChangeBroadcast(int newFreq) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.FREQUENCY_CHANGED");
            intent.putExtra("newFrequency", newFreq);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendSignalChangeBroadcast(int newRssi) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.RSSI_CHANGED");
            intent.putExtra("newRSSI", newRssi);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendSignalLevelChangeBroadcast(int newSignalLevel) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.SIGNAL_LEVEL_CHANGED");
            intent.putExtra("newSignalLevel", newSignalLevel);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendModeChangeBroadcast(int usbMode) {
        Intent i = new Intent("android.net.wimax.MODE_CHANGED");
        i.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        i.putExtra("usbMode", usbMode);
        mContext.sendStickyBroadcast(i);
    }

    /**
     * Sent without the system-ready check, unlike the link broadcasts; the detail goes out as an
     * ordinal, so receivers depend on the ConnectionProgressInfo order.
     */
    private void sendWimaxStateChangeBroadcast() {
        Intent intent = new Intent("android.net.wimax.WIMAX_STATE_CHANGE");
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("WimaxState", (Parcelable) mWimaxState);

        if (((mWimaxState == WimaxState.CONNECTING) || (mWimaxState == WimaxState.CONNECTED) || (mWimaxState == WimaxState.DISCONNECTED))
                && (mWimaxStateDetail != null)) {
            intent.putExtra("WimaxStateDetail", mWimaxStateDetail.ordinal());
        }

        mContext.sendStickyBroadcast(intent);
    }

    private void sendConnectionTimeChangeBroadcast(int newTime) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.TIME_CHANGED");

            intent.putExtra("newTime", newTime);

            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendDHCPTimeBroadcast(int newDHCPTime) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.WIMAX_DHCP_TIME");

            intent.putExtra("newDHCPTime", newDHCPTime);

            mContext.sendStickyBroadcast(intent);
        }
    }

    void sendMruListBroadcast(int nlistSize) {
        // MRU list, MRU update, radio info and OMADM replies all share the WIMAX_RESPONSE action
        // and are told apart by their extras; they are not sticky.
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("MruList", nlistSize);
        mContext.sendBroadcast(intent);
    }

    void sendMruUpdateBroadcast(int subType, int ErrorValue) {
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("subType", subType);
        intent.putExtra("ErrorValue", ErrorValue);
        mContext.sendBroadcast(intent);
    }

    void sendWimaxRadioInfoResponseBroadcast() {
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.putExtra("WimaxRadioInfo", 1);
        mContext.sendBroadcast(intent);
    }

    public void sendWorkModeBroadCast(int workMode) {
        Intent intent = new Intent("android.net.wimax.WIMAX_WORK_MODE");
        intent.putExtra("WimaxWorkMode", workMode);
        mContext.sendStickyBroadcast(intent);
    }

    private void sendWimaxOMADMResponseBroadcast(ByteBuffer respDataAray, int nRetType, int odbMngState) {
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.putExtra("WimaxOMADMRespData", respDataAray.array());
        intent.putExtra("WimaxOMADMRespState", odbMngState);
        mContext.sendBroadcast(intent);
    }

    /**
     * Writes the chosen byte array to the switch file; an IOException is only printed, so callers
     * cannot tell whether the switch took effect.
     */
    public void setUSBTo(boolean enable) {
        FileOutputStream out = null;
        byte[] data;

        if (enable)
            data = WiMAX;
        else
            data = PDA;

        if (m_bLog)
            Log.d(TAG, "setUSBTo  enable: " + enable);
        try {
            out = new FileOutputStream(USB_PATH);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e1) {
                }
        }
    }

    /**
     * Teardown WiMAX data connection. return true if there isn't any WiMAX data connection/WiMAX
     * device is already turned off, i.e. everything is good to continue.
     */
    public boolean teardown() {
        // Returns false when already torn down; reconnect clears that state.
        if (mTornDownByConnMgr) {
            return false;
        }

        // Mode 1 is turned off first, so the resetInterface call below runs its full path with USB
        // mode off.
        if (mWM.getWimaxMode() == 1) {
            mWM.setWimaxMode(1, false);
            mEnableUSB = false;
        }

        // A live link goes through disconnectAndStop; because that sets m_bUserDisconnect, the
        // driver unload happens when the resulting DISCONNECTED event is handled.
        if (mWimaxState == WimaxState.CONNECTED || mWimaxState == WimaxState.CONNECTING
                || mWimaxState == WimaxState.OBTAINING_IPADDR) { // IF MODEM is ON
            if (m_bLog)
                Log.d(TAG, "[teardown] state(" + mWimaxState + ") DisconnectWimax");
            resetInterface();

            if (disconnectAndStop()) { // disconnect
                setTornDownByConnMgr(true);
                return true;
            }
        } else {
            // Only stop the device while it is still turning on
            int wimaxStatus = mWM.getWimaxStatus();
            // Stop or unload failures fall through to the already-off return, so teardown still
            // returns true.
            if (wimaxStatus == WimaxManager.WIMAX_STATUS_ENABLED
                    || wimaxStatus == WimaxManager.WIMAX_STATUS_ENABLING) {
                if (m_bLog)
                    Log.d(TAG, "[teardown] state(" + mWimaxState + ") stopWimax");
                if (!WimaxNative.stopWimax()) {
                    Log.e(TAG, "[teardown] fail to stop wimax..");
                }
                if (WimaxNative.loadDriver((byte)0)) { // 0 - unload Wimax driver
                    setTornDownByConnMgr(true);
                    notifyDriverStopped();
                    return true;
                } else {
                    Log.e(TAG, "[teardown] fail to turn wimax off");
                }
            }

            Log.w(TAG, "[teardown] already turned off");
            return true;
        }

        return false;
    }

    public void isBootCompleted(boolean bCompleted) {
        m_isBootCompleted = bCompleted;
    }

    /**
     * Re-enabling needs a persisted user enable, a completed boot and a disabling or disabled
     * status. Any other status leaves reconnection to the backoff logic.
     */
    public boolean reconnect() {
        boolean bRet = true;
        Log.d(TAG, "[reconnect] mTornDownByConnMgr = " + mTornDownByConnMgr
                + "  getCurrentWimaxState() = " + getCurrentWimaxState() + " getWimaxStatus()  = "
                + mWM.getWimaxStatus());

        if (mWM.getPersistedWimaxEnabled() == false) {
            Log.w(TAG, "[reconnect] This is NOT by User request.... reject...");
            bRet = false;
        } else if (m_isBootCompleted == false){ 
            Log.w(TAG, "[reconnect] m_isBootCompleted is false ");
            bRet = false;
        } else if ((mWM.getWimaxStatus() != WimaxManager.WIMAX_STATUS_DISABLED)
                &&  (mWM.getWimaxStatus() != WimaxManager.WIMAX_STATUS_DISABLING)) {
            Log.w(TAG, "[reconnect] 4G want to reconnect by backoff algorithm.");
            bRet = false;
        } else {
            bRet = mWM.setWimaxEnabled(true);
            if (bRet) {
                // The teardown flag clears only when enabling succeeded, so a failed attempt
                // leaves isAvailable and teardown as they were.
                mTornDownByConnMgr = false;
            }
        }
        return bRet;
    }

    public synchronized boolean disconnectAndStop() {
        boolean bRet = true;

        // A call while stopping or stopped does not disconnect again; it runs the release callback
        // and returns true. Otherwise the result is that of the native disconnect.
        if (mRunState != RUN_STATE_STOPPING && mRunState != RUN_STATE_STOPPED) {
            mRunState = RUN_STATE_STOPPING;
            isHaveLinkInfo = false;
            m_bUserDisconnect = true;
            bRet = WimaxNative.disconnectWimax();
        } else {
            // already stopped
            releaseWakeLock();
        }
        return bRet;
    }

    public synchronized boolean restart() {
        // Only STOPPED or STOPPING move back to STARTING; other states are kept, and the result is
        // always true.
        if (mRunState == RUN_STATE_STOPPED) {
            mRunState = RUN_STATE_STARTING; // init
        } else if (mRunState == RUN_STATE_STOPPING) {
            mRunState = RUN_STATE_STARTING;
        }
        return true;
    }

    public boolean setRadio(boolean turnOn) {
        int nWimaxStatus = mWM.getWimaxStatus();
        Log.d(TAG, "[setRadio]  nWimaxStatus =" + nWimaxStatus);
        // Refuses while enabled or enabling, the same statuses teardown() treats as still turning
        // on.
        if (nWimaxStatus == WimaxManager.WIMAX_STATUS_ENABLED
                || nWimaxStatus == WimaxManager.WIMAX_STATUS_ENABLING)
            return false;

        return mWM.setWimaxEnabled(turnOn);
    }

    public int startUsingNetworkFeature(String feature, int callingPid, int callingUid) {
        return -1;
    }

    public int stopUsingNetworkFeature(String feature, int callingPid, int callingUid) {
        return -1;
    }

    public void setEnableLog(boolean blog) {
        m_bLog = blog;
        WimaxNative.setEnableLog(m_bLog);
        mWimaxMonitor.setEnableLog(m_bLog);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("interface ").append(mInterfaceName);
        sb.append(" runState=");
        // Example: mRunState 2 prints runState=Running; a value outside 1 to 4 prints the number
        // itself.
        if (mRunState >= RUN_STATE_STARTING && mRunState <= mRunStateNames.length) {
            sb.append(mRunStateNames[mRunState - 1]);
        } else {
            sb.append(mRunState);
        }
        sb.append(LS).append(mWimaxInfo).append(LS);
        sb.append(mDhcpInfo).append(LS);
        sb.append("haveIpAddress=").append(mHaveIpAddress).append(", obtainingIpAddress=")
                .append(mObtainingIpAddress).append(", explicitlyDisabled=")
                .append(mTornDownByConnMgr);
        return sb.toString();
    }

    private static int stringToIpAddr(String addrString) throws UnknownHostException {
        try {
            String[] parts = addrString.split("\\.");
            if (parts.length != 4) {
                throw new UnknownHostException(addrString);
            }

            int a = Integer.parseInt(parts[0]);
            int b = Integer.parseInt(parts[1]) << 8;
            int c = Integer.parseInt(parts[2]) << 16;
            int d = Integer.parseInt(parts[3]) << 24;

            return a | b | c | d;
        } catch (NumberFormatException ex) {
            throw new UnknownHostException(addrString);
        }
    }

    private boolean checkUseStaticIp() {
        FileInputStream fis = null;
        BufferedReader br = null;
        String msg = null;
        boolean bRet = true;

        // Starts from DHCP: the flag is cleared, and a missing file returns false before the later
        // try block is entered.
        mUseStaticIp = false;
        mContext.getContentResolver();

        try {
            fis = new FileInputStream("/data/wimax_ip.txt");
        } catch (FileNotFoundException localFileNotFoundException) {
            Log.d(TAG, ":)-------------------Use DHCP for WiMAX\n");
            return false;
        }

        // the file holds ip, gateway, netmask, dns1 and an optional dns2, one per line
        try {
            br = new BufferedReader(new InputStreamReader(fis));
            msg = br.readLine();
            if (msg != null) {
                mDhcpInfo.ipAddress = stringToIpAddr(msg);
                msg = br.readLine();
                if (msg != null) {
                    mDhcpInfo.gateway = stringToIpAddr(msg);
                    msg = br.readLine();
                    if (msg != null) {
                        mDhcpInfo.netmask = stringToIpAddr(msg);

                        msg = br.readLine();
                        if (msg != null) {
                            mDhcpInfo.dns1 = stringToIpAddr(msg);
                            msg = br.readLine();
                            if (msg != null) {
                                mDhcpInfo.dns2 = stringToIpAddr(msg);
                            } else {
                                mDhcpInfo.dns2 = 0;
                            }
                        } else {
                            Log.e(TAG, ":)------dns1-none--------Use DHCP for WiMAX\n");
                            bRet = false;
                            mDhcpInfo.ipAddress = 0;
                            mDhcpInfo.gateway = 0;
                            mDhcpInfo.netmask = 0;
                        }
                    } else {
                        Log.e(TAG, ":)------netmask-none-----Use DHCP for WiMAX\n");
                        bRet = false;
                        mDhcpInfo.ipAddress = 0;
                        mDhcpInfo.gateway = 0;
                    }
                } else {
                    Log.e(TAG, ":)------gateway-none-----Use DHCP for WiMAX\n");
                    bRet = false;
                    mDhcpInfo.ipAddress = 0;
                }
            } else {
                Log.e(TAG, ":)------ip-none----------Use DHCP for WiMAX\n");

                bRet = false;
            }
        } catch (IOException err) {
            Log.d(TAG, ":)-------exception---Use DHCP for WiMAX\n");
            bRet = false;
            mDhcpInfo.ipAddress = 0;
            mDhcpInfo.gateway = 0;
            mDhcpInfo.netmask = 0;
            mDhcpInfo.dns1 = 0;
            mDhcpInfo.dns2 = 0;
        } finally {
            try {
                br.close();
                fis.close();
            } catch (IOException e) {
                Log.e(TAG, ":)----- wimax_static_ip_config file close error\n");
                e.printStackTrace();
                bRet = false;
            }
        }

        if (bRet == true) {
            Log.d(TAG, "Use Static IP for WiMAX\n");
            mUseStaticIp = true;
            return true;
        } else {
            return false;
        }
    }

    private int getMaxDhcpRetries() {
        // Reads the retry count from secure settings, 2 when the setting is absent.
        return Settings.Secure.getInt(mContext.getContentResolver(),
                "wimax_max_dhcp_retry_count", DEFAULT_MAX_DHCP_RETRIES);
    }

    public void setHaveLinkInfo(boolean mHaveLinkInfo) {
        isHaveLinkInfo = mHaveLinkInfo;
    }

    public void setIdleState(boolean mIdleState) {
        isIdleState = mIdleState;
    }

    /**
     * Runs DHCP on its own looper so blocking DHCP calls do not hold up the tracker's handler;
     * results return to mTarget as the success or failure events. mCancelCallback, guarded by this
     * handler's lock, is checked after DHCP returns so a reset or failure in the meantime discards
     * the result.
     */
    private class DhcpHandler extends Handler {
        private Handler mTarget;

        private boolean mCancelCallback;

        public DhcpHandler(Looper looper, Handler target) {
            super(looper);
            mTarget = target;
        }

        public void handleMessage(Message msg) {
            int event;

            switch (msg.what) {
                case EVENT_IP_RENEW:
                    Log.v(TAG, "[DhcpHandler:EVENT_IP_RENEW]");
                    if (m_bLog)
                        Log.i(TAG, "old IP : " + mDhcpInfo.toString());

                    synchronized (this) {
                        // in case of mCancelCallback, do not call any callback
                        if (mCancelCallback) {
                            Log.w(TAG,
                                    "[DhcpHandler:EVENT_IP_RENEW] mCancelCallback is true... ignore this");
                            return;
                        }

                    }

                    // USB mode skips the renewal and posts no result.
                    if (mEnableUSB == false) {
                        mDhcpStart = (new Date()).getTime();
                        if (m_bLog)
                            Log.d(TAG, "[handleMessage : DhcpStart is " + mDhcpStart + "ms");
                        acquire_WakeLock();
                        // A pending renewal alarm is cancelled before renewing and set again only
                        // on success.
                        mAlarmManager.cancel(mDhcpRenewIntent);

                        if (NetworkUtils.runDhcpRenew(mInterfaceName, mDhcpInfo)) {
                            event = EVENT_INTERFACE_CONFIGURATION_SUCCEEDED;
                            if (m_bLog)
                                Log.v(TAG, "New IP : " + mDhcpInfo.toString());
                        } else {
                            Log.i(TAG, "[DhcpHandler:EVENT_IP_RENEW] DHCP request failed: "
                                    + NetworkUtils.getDhcpError());

                            // Try DHCP once more.. do not let IP expired
                            mDhcpStart = (new Date()).getTime();
                            if (m_bLog)
                                Log.d(TAG, "[handleMessage : 2nd DhcpStart is " + mDhcpStart
                                        + "ms");
                            if (NetworkUtils.runDhcpRenew(mInterfaceName, mDhcpInfo)) {
                                event = EVENT_INTERFACE_CONFIGURATION_SUCCEEDED;
                                Log.v(TAG, "2nd New IP : " + mDhcpInfo.toString());
                            } else {
                                event = EVENT_INTERFACE_CONFIGURATION_FAILED;
                                Log.i(TAG,
                                        "[DhcpHandler:EVENT_IP_RENEW] 2nd DHCP request failed: "
                                                + NetworkUtils.getDhcpError());
                            }
                        }

                        synchronized (this) {
                            if (mCancelCallback) {
                                return;
                            }
                            if (event == EVENT_INTERFACE_CONFIGURATION_SUCCEEDED) {
                                Log.i(TAG, "[DhcpHandler:EVENT_IP_RENEW] mDhcpInfo.leaseDuration = "
                                        + mDhcpInfo.leaseDuration);
                                long now = System.currentTimeMillis();
                                // Renews 30 seconds before the lease ends: with a 3600-second
                                // lease the alarm fires 3,570,000 ms after now.
                                long trigger_time = now + (mDhcpInfo.leaseDuration - 30) * 1000;
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP, trigger_time, mDhcpRenewIntent);
                            }
                            mTarget.sendEmptyMessage(event);
                        }
                    }
                    break;

                case EVENT_DHCP_START:
                    synchronized (this) {
                        // A fresh start clears any earlier cancel so this run's result can be
                        // delivered.
                        mCancelCallback = false;
                    }
                    Log.d(TAG, "[DhcpHandler:EVENT_DHCP_START]" + mInterfaceName);
                    mAlarmManager.cancel(mDhcpRenewIntent);

                    if (NetworkUtils.runDhcp(mInterfaceName, mDhcpInfo)) {
                        event = EVENT_INTERFACE_CONFIGURATION_SUCCEEDED;
                    } else {
                        event = EVENT_INTERFACE_CONFIGURATION_FAILED;
                        Log.i(TAG, "[DhcpHandler:EVENT_DHCP_START] DHCP request failed: "
                                + NetworkUtils.getDhcpError());
                    }

                    synchronized (this) {
                        if (mCancelCallback) {
                            return;
                        }
                        if (event == EVENT_INTERFACE_CONFIGURATION_SUCCEEDED) {
                            Log.i(TAG, "[DhcpHandler:EVENT_DHCP_START] mDhcpInfo.leaseDuration = "
                                    + mDhcpInfo.leaseDuration);
                            long now = System.currentTimeMillis();
                            long trigger_time = now + (mDhcpInfo.leaseDuration - 30) * 1000;
                            mAlarmManager.set(AlarmManager.RTC_WAKEUP, trigger_time, mDhcpRenewIntent);
                        }
                        mTarget.sendEmptyMessage(event);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Synchronized on this handler, the same lock the DHCP cases hold when reading the flag.
         */
        public synchronized void setCancelCallback(boolean cancelCallback) {
            mCancelCallback = cancelCallback;
        }
    }

}
