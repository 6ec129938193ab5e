/*
 * Stand-in for the host: Robolectric's ShadowNetworkInfo cannot take the three-argument
 * setDetailedState() and answers getDetailedState() from its own field; this shadow keeps the
 * detailed state and availability that the network state tracker sets on that field.
 */
package stubs;

import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Keeps the detailed state, extra info and availability set through NetworkInfo's setters. The
 * reason given to the three-argument setDetailedState is dropped, unlike Android's NetworkInfo,
 * which stores it for getReason().
 */
@Implements(NetworkInfo.class)
public class ShadowWimaxNetworkInfo extends ShadowNetworkInfo {

    @Implementation
    protected void setDetailedState(NetworkInfo.DetailedState detailedState, String reason, String extraInfo) {
        setDetailedState(detailedState);
        setExtraInfo(extraInfo);
    }

    @Implementation
    protected void setIsAvailable(boolean isAvailable) {
        setAvailableStatus(isAvailable);
    }
}
