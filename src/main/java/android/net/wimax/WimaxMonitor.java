/*
 * Receives device events posted by the native layer and turns them into calls on a
 * WimaxStateTracker. The constructor wraps this object in an EventHandler and registers it with
 * WimaxNative.SetHandler, so each native notification arrives in handleMessage. Device-status
 * messages go through handleDeviceStatus, which splits on the status reason. For normal reports,
 * handleNormalStatus compares the new status with the remembered oldState and oldInfo to decide
 * whether a WimaxState change is reported, or whether it is dropped as a repeat. Power,
 * card-presence, auth-failure, MRU, OMADM and radio-info messages go almost directly to the
 * tracker.
 */
package android.net.wimax;

import android.net.NetworkStateTracker;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.DeviceStatusInfo.StatusReason;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;

public class WimaxMonitor implements Handler.Callback {

	private static final String TAG = "WimaxMonitor";


	/**
	 * True if we enabled debugging mode
	 */
	private boolean m_bLog = false;
	
	private final WimaxStateTracker mWimaxStateTracker;

	protected EventHandler mEventHandler;

	public WimaxMonitor(WimaxStateTracker wimaxStateTracker) {
		// Handler(Callback) binds to the Looper of the thread running this constructor, so every
		// handleMessage call, and with it every read and write of oldState and oldInfo, runs on
		// that thread.
		mEventHandler = new EventHandler(this);

		mWimaxStateTracker = wimaxStateTracker;
		
		// The handler is held in a static field of WimaxNative, so constructing a second monitor
		// redirects all native events to the newer one.
		WimaxNative.SetHandler(mEventHandler);
	}

	/**
	 * The started thread only logs, and only when setEnableLog(true) was called first; event
	 * delivery goes through the handler, not this thread.
	 */
	public void startMonitoring() {
		new MonitorThread().start();
	}

	public NetworkStateTracker getNetworkStateTracker() {
		return mWimaxStateTracker;
	}

	/**
	 * Returns the last status stored by handleDeviceStatus or by an RF-off power event, or
	 * RF_OFF_HW_SW before any event.
	 */
	public DeviceStatus getDeviceStatusInfo(){
		return oldState;
	}
	
	/**
	 * Enables logging of the monitor thread start
	 */
	public void setEnableLog(boolean blog) {
		m_bLog = blog;
	}

	/**
	 * These starting values match what resetOldState restores, so a fresh monitor and a reset one
	 * treat the next report the same way.
	 */
	private DeviceStatus oldState = DeviceStatus.RF_OFF_HW_SW;
	private ConnectionProgressInfo oldInfo = ConnectionProgressInfo.De_registration;
	

	/**
	 * Reset the remembered device state and progress info to their initial values
	 */
	public void resetOldState()
	{
		oldState = DeviceStatus.RF_OFF_HW_SW;
		oldInfo = ConnectionProgressInfo.De_registration;
	}
	
	private void handleWimaxStateChange(WimaxState wimaxState, ConnectionProgressInfo extraInfo) {
		mWimaxStateTracker.notifyStateChange(wimaxState, extraInfo);
	}

	private void handleIpRenew() {
		mWimaxStateTracker.notifyIpRenew();
	}

	private void handleAuthFail(int errorCode, String errorString) {
		mWimaxStateTracker.notifyAuthFail(errorCode,errorString);
	}

	private void handleMruListMsg(List<MruList> listMruList) {
		mWimaxStateTracker.sendMruListBroadcast(listMruList.size());
	}

	private void handleMruUpdateMsg(int subType, int ErrorValue) {
		mWimaxStateTracker.sendMruUpdateBroadcast(subType, ErrorValue);
	}

	private void handleDriverEvent(String state) {
		if (state == null) {
			return;
		}
		if (state.equals("STOPPED")) {
			mWimaxStateTracker.notifyDriverStopped();
		} else if (state.equals("STARTED")) {
			mWimaxStateTracker.notifyDriverStarted();
		}
	}

	private static final int UNKNOWN = 8;
	private static final int CONNECTED = 1;
	private static final int DISCONNECTED = 2;
	private static final int DRIVER_STATE = 7;
	private static final int STATE_CHANGE = 3;
	private static final int TERMINATING = 6;
	private static final int LINK_SPEED = 5;
	
	/**
	 * The seconds are converted to milliseconds with int arithmetic, so nap(3) sleeps 3000 ms; an
	 * interruption ends the sleep early and is ignored.
	 */
	public static void nap(int secs)
	{
        try {
            Thread.sleep(secs * 1000);
        } catch (InterruptedException e) {}
	}
		
	
	
	
	
	/**
	 * Runs before oldState and oldInfo are overwritten, so every comparison here sees the previous
	 * report. Statuses without a case, such as RF_OFF_HW_SW, report nothing.
	 */
	private void handleNormalStatus(DeviceStatus status, ConnectionProgressInfo info) {
		switch (status) {
			// From any other state this reports only INITIALIZING; a second UnInitialized in a row
			// also tells the tracker the driver started before repeating INITIALIZING.
			case UnInitialized:
				// Initializing
				if (oldState != DeviceStatus.UnInitialized) {
					handleWimaxStateChange(WimaxState.INITIALIZING, null);
				} else {
					handleDriverEvent("STARTED");
					handleWimaxStateChange(WimaxState.INITIALIZING, null);
				}
				break;
				
			case Initialized:
				// Initialized
				if (oldState != DeviceStatus.Initialized) {
					handleWimaxStateChange(WimaxState.INITIALIZED, null);
				}
				break;
				
			// Scanning is reported only when it follows Initialized directly, so Scanning after
			// Scanning or after Ready stays silent.
			case Scanning:
				// Scanning
				if (oldState == DeviceStatus.Initialized) {
					handleWimaxStateChange(WimaxState.SCANNING, null);
				}
				break;
			// Likewise Ready is reported only on the step from Scanning.
			case Ready:
				// Ready
				if (oldState == DeviceStatus.Scanning) {
					handleWimaxStateChange(WimaxState.READY, null);
				}
				break;

			case Connecting:
				// Connecting
				handleWimaxStateChange(WimaxState.CONNECTING, info);

				break;
			// Registered and IP_USB always report CONNECTED; Idle reports it only on entering
			// Idle; IP_Renew triggers a renew; Ranging only takes the wake lock; other progress
			// values change nothing.
			case Data_Connected:
				if (info == ConnectionProgressInfo.Registered) {
					handleWimaxStateChange(WimaxState.CONNECTED, info);
				} else if (info == ConnectionProgressInfo.Idle) {
					if (oldInfo != ConnectionProgressInfo.Idle) {
						handleWimaxStateChange(WimaxState.CONNECTED, info);
					}
				} else if (info == ConnectionProgressInfo.IP_Renew) {
					handleIpRenew();
				} else if (info == ConnectionProgressInfo.IP_USB) {
					handleWimaxStateChange(WimaxState.CONNECTED, info);
				} else if (info == ConnectionProgressInfo.Ranging) {
					mWimaxStateTracker.acquire_WakeLock();
				}

				break;
			case Disconnecting:
				// Disconnecting
				handleWimaxStateChange(WimaxState.DISCONNECTING, null);
				break;
			case Disconnected:
				// Disconnected
				handleWimaxStateChange(WimaxState.DISCONNECTED, info);
				break;			
			case RF_OFF_SW:
				handleWimaxStateChange(WimaxState.DISCONNECTED, info);
				break;
		}
	}

	/**
	 * A Normal report goes through the transition checks; a Fail report always reaches the
	 * tracker. Any other reason reports nothing and leaves the remembered state as it was.
	 */
	private void handleDeviceStatus(DeviceStatusInfo result) {
		Log.d(TAG, "+ Received " + result);

		DeviceStatus status = result.getDeviceStatus();
		StatusReason reason = result.getStatusReason();
		ConnectionProgressInfo info = result.getConnectionProgressInfo();

		switch (reason) {
			case Normal:
				handleNormalStatus(status, info);

				// Stored after handling so the next report is compared against this one.
				oldState = status;
				oldInfo = info;
				break;

			case Fail:
				// A failure while uninitialized is reported as INITIALIZING with DISCONNECTED_USB,
				// and returns early to skip the DISCONNECTED report below.
				if (status == DeviceStatus.UnInitialized) { // Dis-connected and Initializing
					info = ConnectionProgressInfo.DISCONNECTED_USB;
					// Initializing
					handleWimaxStateChange(WimaxState.INITIALIZING, info);

					oldState = status;
					oldInfo = info;
					return;
				} else if (status == DeviceStatus.RF_OFF_HW_SW) {
					info = ConnectionProgressInfo.Abnormal_State;
				}
				// Disconnect
				handleWimaxStateChange(WimaxState.DISCONNECTED,info);

				oldState = status;
				oldInfo = info;
				break;
		}
	}

	/**
	 * Adds nothing to Handler; messages reach the Callback given to the constructor, which is this
	 * monitor.
	 */
	class EventHandler extends Handler {
		EventHandler(Callback callback) {
			super(callback);
		}
	}

	/**
	 * These values must equal the EVENT constants in WimaxNative, since its notify methods post
	 * them.
	 */
	static final int EVENT_DEVICE_STATUS = 0;
	static final int EVENT_CARD_PRESENCE = 3;
	static final int EVENT_POWER_STATE = 4;
	static final int EVENT_AUTH_FAIL_MSG = 5;
	static final int EVENT_MRU_LIST_MSG = 6;
	static final int EVENT_MRU_UPDATE_MSG = 7;
	static final int EVENT_OMADM_RESPONSE = 8;
	static final int EVENT_RADIO_INFO_RESPONSE = 9;

	/**
	 * Returning false lets Handler also call its own handleMessage, which EventHandler leaves
	 * empty.
	 */
	@Override
	public boolean handleMessage(Message msg) 
	{
		Log.d(TAG, "+ Received " + msg);

		switch (msg.what) 
		{

			case EVENT_DEVICE_STATUS:
				handleDeviceStatus((DeviceStatusInfo)msg.obj);
				break;

			// arg1 of 1 marks the device RF-off without notifying the tracker, so the next Normal
			// report is compared against RF_OFF_SW.
			case EVENT_POWER_STATE:
				if (msg.arg1 == 1) // RFOFF
				{
					oldState = DeviceStatus.RF_OFF_SW;
				}
				break;

			// arg1 is 1 for an inserted card and 0 for a removed one; only removal is acted on.
			case EVENT_CARD_PRESENCE:
				if (msg.arg1 == 0) // Removed
				{
					handleDriverEvent("STOPPED");
				}
				break;
			case EVENT_AUTH_FAIL_MSG:
				handleAuthFail(msg.arg1, (String) msg.obj);
				break;

			// obj is the shared WimaxNative.mMruListRsp list, and the tracker receives only its
			// size.
			case EVENT_MRU_LIST_MSG:
				handleMruListMsg((List<MruList>)msg.obj);
				break;

			
			case EVENT_MRU_UPDATE_MSG: 
				handleMruUpdateMsg(msg.arg1, msg.arg2);
				break;

			case EVENT_OMADM_RESPONSE:
				mWimaxStateTracker.notifyOMADMResponse((ByteBuffer) msg.obj, msg.arg1, msg.arg2);
				break;

			// The message carries no data; the values have already been stored in
			// WimaxNative.radioInfo.
			case EVENT_RADIO_INFO_RESPONSE:
				mWimaxStateTracker.notifyRadioInfoResponse();
				break;

		}
		return false;
	}

	class MonitorThread extends Thread {

		public MonitorThread() {
			super("WimaxMonitor");
		}

		@Override
		public void run() {
			if (m_bLog) {
				Log.d(TAG, "<----- MonitorThread Start ----->");
			}
		}
	}
}
