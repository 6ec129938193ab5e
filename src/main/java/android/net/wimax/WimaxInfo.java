/*
 * A mutable record of link readings, with one getter and one setter for each: base station id,
 * frequency, RSSI, CINR, transmit power and an IPv4 address held as an int. A fresh instance reads
 * as no link: an all-zero BSID, RSSI -9999 and zeros everywhere else.
 */
package android.net.wimax;

/**
 * The link readings of the current connection and its IP address, as the tracker polls them.
 * It starts with the placeholders that WimaxStateTracker.resetLinkStatusInfo() sets.
 */
public class WimaxInfo {

    private String mBSID = "00:00:00:00:00:00";

    private int mFREQ = 0;

    /**
     * -9999 lies below WimaxManager's MIN_RSSI of -100, so calculateSignalLevel() gives level 0
     * for a fresh record.
     */
    private int mRssi = -9999;

    private int mCINR = 0;

    private int mTxPower = 0;

    /**
     * Held in the same int form as DhcpInfo.ipAddress; the tracker test compares the two directly.
     */
    private int mIpAddress = 0;

    public String getBSID() {
        return mBSID;
    }

    public void setBSID(String bsid) {
        mBSID = bsid;
    }

    public int getFREQ() {
        return mFREQ;
    }

    public void setFREQ(int freq) {
        mFREQ = freq;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    public int getCINR() {
        return mCINR;
    }

    public void setCINR(int cinr) {
        mCINR = cinr;
    }

    public int getTxPower() {
        return mTxPower;
    }

    public void setTxPower(int txPower) {
        mTxPower = txPower;
    }

    public int getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(int ipAddress) {
        mIpAddress = ipAddress;
    }

    public String toString() {
        return "BSID: " + mBSID + ", FREQ: " + mFREQ + ", RSSI: " + mRssi + ", CINR: " + mCINR
                + ", TxPower: " + mTxPower + ", IP: " + mIpAddress;
    }
}
