package com.solrotix.espnis.utils;

import android.util.Log;

public class LogUtils
{
    /**
     * Gets the log tag of a class
     * @param cls The Class
     * @return The class's simple name
     */
    public static String makeLogTag(Class cls)
    {
        return cls.getSimpleName();
    }

    public static void LOGD(final String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void LOGW(final String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void LOGE(final String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void LOGE(final String tag, String message, Throwable cause)
    {
        Log.e(tag, message, cause);
    }
}
