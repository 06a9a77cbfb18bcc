package com.solrotix.espnis.utils;

import android.content.Context;
import android.provider.Settings;

import com.solrotix.espnis.AppConfig;

public class AppUtils
{
    /**
     * Gets the Android Device Id
     * @param context The Context
     * @return Device Id
     */
    public static String getDeviceId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Is the video URL url an espn video source?
     * @param videoUrl the video URL
     * @return true if the url contains one of the video start URLs, false if not
     */
    public static boolean isVideoUrl(String videoUrl)
    {
        // A null URL is never a video URL.
        if (videoUrl != null)
        {
            for (String videoStartUrl : AppConfig.getVideoStartUrls())
            {
                // This is a substring match anywhere in the URL, not a prefix match, so a start
                // URL inside a query string also counts.
                if (videoUrl.contains(videoStartUrl))
                {
                    return true;
                }
            }
        }

        return false;
    }

}
