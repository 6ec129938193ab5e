/*
 * Opens the DM activity when a secret-code broadcast arrives whose data host is "WiMAX_DM". Any
 * other host is only logged, and other actions are ignored.
 */
package com.samsung.wimax.DM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SecWiMAXReceiver extends BroadcastReceiver {

    public static final String LOG_TAG = "Hidden_WiMAX";
    public static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
    public static final String WIMAX_DM = "WiMAX_DM";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(Intent.ACTION_MAIN);

        if (intent.getAction().equals(SECRET_CODE_ACTION)) {
            if (intent.getData().getHost().equals(WIMAX_DM)) {
                i.setClass(context, com.samsung.wimax.DM.DM.class);
                // A receiver's context is not an activity, so starting one from it requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Log.d(LOG_TAG, "error action");
            }
        }
    }
}
