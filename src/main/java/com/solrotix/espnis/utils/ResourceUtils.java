package com.solrotix.espnis.utils;

import android.content.Context;

import com.solrotix.espnis.R;

public class ResourceUtils
{
    /**
     * Is the device a tablet? Tablets are the devices whose resources force landscape only.
     * @param context The Context
     * @return true for tablets
     */
    public static boolean isDeviceTablet(Context context)
    {
        return context.getResources().getBoolean(R.bool.landscape_only);
    }
}
