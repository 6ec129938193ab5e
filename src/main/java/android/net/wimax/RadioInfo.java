/*
 * Five radio readings that setValue() replaces all at once on each response. Package code such as
 * the events test reads the fields directly, for example WimaxNative.radioInfo.mTemperature.
 */
package android.net.wimax;

/**
 * The modem's radio readings, overwritten by each radio info response.
 */
public class RadioInfo {

    int mTemperature;

    int mIdleMode;

    int mSleepMode;

    int mIdleModeTimer;

    int mPseudoId;

    public void setValue(int temperature, int idleMode, int sleepMode, int idleModeTimer, int pseudoId) {
        mTemperature = temperature;
        mIdleMode = idleMode;
        mSleepMode = sleepMode;
        mIdleModeTimer = idleModeTimer;
        mPseudoId = pseudoId;
    }
}
