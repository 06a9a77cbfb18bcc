package com.solrotix.espnis.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashUtils
{
    private static boolean sEnabled = false;

    /**
     * Initialize the Crashlytics Library
     * @param context Context
     * @param enabled Is Crashlytics enabled?
     */
    public static void initialize(Context context, boolean enabled)
    {
        // The flag is stored first, so isEnabled reflects the last call even when Crashlytics is
        // not started.
        sEnabled = enabled;

        if (isEnabled())
        {
            // Fabric is set up only when enabled; a disabled call does nothing more.
            Fabric.with(context, new Crashlytics());
        }
    }

    /**
     * Is Crashlytics Enabled?
     * @return is enabled?
     */
    public static boolean isEnabled()
    {
        return sEnabled;
    }
}
