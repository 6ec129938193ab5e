/*
 * One MRU channel entry: the centre frequency, bandwidth and FFT size, set together by setValue()
 * and read straight from the fields by package code.
 */
package android.net.wimax;

/**
 * One entry of the modem's most-recently-used channel list.
 */
public class MruList {

    int mCenterFrequency;

    byte mBandwidth;

    byte mFftSize;

    public void setValue(int centerFrequency, byte bandwidth, byte fftSize) {
        mCenterFrequency = centerFrequency;
        mBandwidth = bandwidth;
        mFftSize = fftSize;
    }
}
