package com.solrotix.espnis.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static com.solrotix.espnis.utils.LogUtils.LOGE;
import static com.solrotix.espnis.utils.LogUtils.makeLogTag;

public class AssetUtils
{
    private static final String TAG = makeLogTag(AssetUtils.class);

    /**
     * Gets the text of an asset
     * @param context The Context
     * @param name Name of the asset
     * @return The asset's text, or null when it can't be read
     */
    public static String getAssetContents(Context context, String name)
    {
        try
        {
            InputStream inputStream = context.getAssets().open(name);
            try
            {
                ByteArrayOutputStream contents = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1)
                {
                    contents.write(buffer, 0, bytesRead);
                }
                return contents.toString("UTF-8");
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (IOException e)
        {
            LOGE(TAG, "getAssetContents: " + name, e);
            return null;
        }
    }
}
