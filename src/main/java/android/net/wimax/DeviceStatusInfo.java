/*
 * Turns the three ints of a device status report into enums by ordinal, so the order of each
 * enum's constants is part of the contract with the sender: inserting or reordering a constant
 * changes what every number means. An ordinal outside an enum's range makes the constructor throw
 * ArrayIndexOutOfBoundsException. Instances never change once built.
 */
package android.net.wimax;

/**
 * One device status report of the native layer: the three ints it passes are the ordinals of
 * DeviceStatus, StatusReason and ConnectionProgressInfo.
 */
public class DeviceStatusInfo {

    public enum DeviceStatus {
        UnInitialized,
        RF_OFF_HW_SW,
        RF_OFF_SW,
        Ready,
        Scanning,
        Connecting,
        Data_Connected,
        Disconnecting,
        Disconnected,
        Initialized
    }

    public enum StatusReason {
        Normal,
        Fail
    }

    /**
     * The ordinals 0 to 8 are sent as the state broadcast's detail and named by DM in this order.
     */
    public enum ConnectionProgressInfo {
        /**
         * Ordinals start at 0 with Ranging, so De_registration, the last one the comment above
         * names, is 8 and the USB entries run from 17 to 21.
         */
        Ranging,
        SBC,
        PKM,
        REG,
        DSX,
        Registered,
        Idle,
        IP_Renew,
        De_registration,
        Timeout_NE,
        Timeout_Sync,
        Syncup_PHY,
        Syncup_MAC,
        EAP_authentication_Device,
        EAP_authentication_User,
        Met_Exit_Criteria,
        Abnormal_State,
        DISCONNECTED_USB,
        CONNECTED_USB,
        RESUME_USB,
        SUSPEND_USB,
        IP_USB
    }

    private final DeviceStatus mDeviceStatus;

    private final StatusReason mStatusReason;

    private final ConnectionProgressInfo mConnectionProgressInfo;

    public DeviceStatusInfo(int deviceStatus, int statusReason, int connectionProgressInfo) {
        // values() returns a fresh array on each call. For example, the report 6, 0, 5 becomes
        // Data_Connected, Normal, Registered.
        mDeviceStatus = DeviceStatus.values()[deviceStatus];
        mStatusReason = StatusReason.values()[statusReason];
        mConnectionProgressInfo = ConnectionProgressInfo.values()[connectionProgressInfo];
    }

    public DeviceStatus getDeviceStatus() {
        return mDeviceStatus;
    }

    public StatusReason getStatusReason() {
        return mStatusReason;
    }

    public ConnectionProgressInfo getConnectionProgressInfo() {
        return mConnectionProgressInfo;
    }

    public String toString() {
        return "DeviceStatusInfo: " + mDeviceStatus + ", " + mStatusReason + ", " + mConnectionProgressInfo;
    }
}
