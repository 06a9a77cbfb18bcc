/*
 * Stand-in for the crash reporting SDK's entry point, which no registry serves. Crash reporting is
 * a service that is not rebuilt here: with() only logs that it started and with which kits, and
 * sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Object... kits) {
        StringBuilder names = new StringBuilder();
        for (Object kit : kits) {
            names.append(names.length() == 0 ? "" : ", ").append(kit.getClass().getSimpleName());
        }
        Log.i(TAG, "Crash reporting started with kits: " + names);
    }
}
