/*
 * Holds the modem's MAC address and software version string. Nothing here writes either field, so
 * both read null until WimaxNative.getDeviceInformation() fills the instance that
 * WimaxManager.getDeviceInformation() creates for each call.
 */
package android.net.wimax;

/**
 * The modem's identity, filled in by the native getDeviceInformation().
 */
public class DeviceInfo {

    private String mMacAddress;

    private SwVersion mSwVersion = new SwVersion();

    public String getMacAddressString() {
        return mMacAddress;
    }

    public SwVersion getSwVersion() {
        return mSwVersion;
    }

    public static class SwVersion {
        private String mVersion;

        public String getVersion() {
            return mVersion;
        }
    }
}
