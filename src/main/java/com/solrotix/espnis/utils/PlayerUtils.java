package com.solrotix.espnis.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import static com.solrotix.espnis.utils.LogUtils.LOGD;
import static com.solrotix.espnis.utils.LogUtils.LOGE;
import static com.solrotix.espnis.utils.LogUtils.makeLogTag;

public class PlayerUtils
{
    private static final String TAG = makeLogTag(PlayerUtils.class);

    /**
     * Gets the path to the private data directory
     *
     * @param ctx The Context
     * @return user path
     */
    public static String getUserPath(Context ctx)
    {
        String packageName = ctx.getPackageName();
        String path = ctx.getFilesDir().getPath() + packageName;
        try
        {
            PackageInfo p = ctx.getPackageManager().getPackageInfo(packageName, 0);
            // The data directory from the package info replaces the fallback path. The fallback is
            // used only when the lookup fails.
            path = p.applicationInfo.dataDir;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LOGE(TAG, "getUserPath", e);
        }
        return path;
    }

    /**
     * Copies a file from the assets folder
     *
     * @param context  The Context
     * @param filename Name of file
     * @param desName  Destination name
     */
    public static void copyfile(Context context, String filename, String desName)
    {
        FileOutputStream fos = null;
        InputStream inputStream = null;
        int bytesRead;

        try
        {
            inputStream = context.getAssets().open(filename);
            // The destination is in the app's data directory, not in the assets.
            File desFile = new File(getUserPath(context) + File.separator + desName);
            // If the file already exists, the output stream below truncates it, so the copy
            // overwrites it.
            desFile.createNewFile();
            fos = new FileOutputStream(desFile);

            byte buf[] = new byte[4096];
            // Copies in 4 KB chunks until read signals end of stream with -1.
            while ((bytesRead = inputStream.read(buf)) != -1)
            {
                fos.write(buf, 0, bytesRead);
            }
            fos.flush();
        }
        catch (IOException e)
        {
            LOGE(TAG, "copyfile", e);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                if (fos != null)
                    fos.close();
            }
            catch (IOException e)
            {
                LOGE(TAG, "copyfile: Closing Streams", e);
            }
        }
    }

    /**
     * Gets the contents of the file
     *
     * @param context  The Context
     * @param filename Name of File
     * @return Bytes of file
     */
    public static byte[] getFileContents(Context context, String filename)
    {
        InputStream inputStream = null;
        // The result is always 32768 bytes long. Bytes that the single read leaves unfilled stay
        // zero, and on error the whole array is zero.
        byte[] buffer = new byte[32768];

        try
        {
            inputStream = context.getAssets().open(filename);
            inputStream.read(buffer);
        }
        catch (Exception e)
        {
            LOGE(TAG, "getFileContents: " + filename, e);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception e1)
                {
                    LOGE(TAG, "getFileContents: Closing InputStream", e1);
                }
            }
        }

        return buffer;
    }

    /**
     * Gets the REAL width in Pixels because 'Display.getMetrics(outMetrics)' does not return the correct width
     * on some android versions
     *
     * @param activity The Activity
     * @return The Real Display Width
     */
    public static int getRealDisplayWidth(Activity activity)
    {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        int realWidth;

        // From API 17, getRealMetrics includes the system decoration area.
        if (Build.VERSION.SDK_INT >= 17)
        {
            display.getRealMetrics(dm);
            realWidth = dm.widthPixels;
        }
        else
        {
            try
            {
                // Below API 17 the hidden getRawWidth is called by reflection. If it is absent,
                // getMetrics is used, which may report a smaller width.
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) getRawWidth.invoke(display);
            }
            catch (Exception e)
            {
                LOGE(TAG, "Error Getting Raw Width", e);
                display.getMetrics(dm);
                realWidth = dm.widthPixels;
            }
        }

        return realWidth;
    }

    /**
     * Gets the REAL height in Pixels because 'Display.getMetrics(outMetrics)' does not return the correct height
     * on some android versions
     *
     * @param activity The Activity
     * @return The Real Display Height
     */
    public static int getRealDisplayHeight(Activity activity)
    {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        int realHeight;

        if (Build.VERSION.SDK_INT >= 17)
        {
            display.getRealMetrics(dm);
            realHeight = dm.heightPixels;
        }
        else
        {
            try
            {
                // Same reflection fallback as for the width, using getRawHeight.
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                realHeight = (Integer) getRawHeight.invoke(display);
            }
            catch (Exception e)
            {
                LOGE(TAG, "Error Getting Raw Height",e);
                display.getMetrics(dm);
                realHeight = dm.heightPixels;
            }
        }


        return realHeight;
    }

    public static final String ID3_TIT2_FRAME_IDENTIFIER = "TIT2";

    /**
     * Returns null unless the bytes contain "TIT2" somewhere. This quick check avoids a full parse
     * of unrelated metadata.
     */
    public static String extractAdId( byte[] id3Metadata )
    {
        String adId = null;
        String payload = new String(id3Metadata);

        if( payload.contains( ID3_TIT2_FRAME_IDENTIFIER ))
        {
            adId = extractTIT2Frame( id3Metadata, ID3_TIT2_FRAME_IDENTIFIER );
        }

        return adId;
    }

    /**
     * Extracts the text of the given frame type from an ID3 V2.x tag.
     * If the frame occurs more than once, the last one wins.
     */
    private static String extractTIT2Frame( byte[] id3v2, String type )
    {
        int id3Offset = 0, id3Size, extendedSize, frameSize;
        boolean bExtendedHeader = false;
        String str;
        String text = null;

        int id3v2Size = id3v2.length;

        // An ID3v2 header is 10 bytes: "ID3", two version bytes, one flags byte and four size
        // bytes.
        if (id3v2Size < 10)
        {
            LOGE(TAG, "Not an ID3 Tag");
            return null;
        }

        str = new String(id3v2, id3Offset, 3);
        if (!str.equals("ID3"))
        {
            LOGE(TAG, "Not an ID3 Tag");
            return null;
        }

        id3Offset += 3;
        byte[] id3Version = new byte[2];
        System.arraycopy(id3v2, id3Offset, id3Version, 0, 2);

        // Expecting ID3 Version 2.2.x, 2.3.x, 2.4.x
        if (id3Version[0] > 4)
        {
            LOGD(TAG, "ID3 Version Unknown");
            return null;
        }

        id3Offset += 2;

        // Get ID3 Extended Header Flag
        if (((id3v2[id3Offset] >> 6) & 1) == 1)
        {
            bExtendedHeader = true;
        }

        id3Offset++;
        byte[] id3TagSize = new byte[4];
        System.arraycopy(id3v2, id3Offset, id3TagSize, 0, 4);
        // Syncsafe size, 7 bits per byte. For example, 00 00 02 01 gives 2*128 + 1 = 257. The size
        // excludes the 10-byte header.
        id3Size = ((id3TagSize[0] & 0x7F) * 0x200000) + ((id3TagSize[1] & 0x7F) * 0x4000)
                + ((id3TagSize[2] & 0x7F) * 0x80) + (id3TagSize[3] & 0x7F);
        id3Offset += 4;

        if (bExtendedHeader)
        {
            // Four bytes are needed to read the extended header size.
            if (id3v2Size - id3Offset < 4)
            {
                return null;
            }

            byte[] extendedHeaderSize = new byte[4];
            System.arraycopy(id3v2, id3Offset, extendedHeaderSize, 0, 4);
            extendedSize = ((extendedHeaderSize[0] & 0x7F) * 0x200000) + ((extendedHeaderSize[1] & 0x7F) * 0x4000)
                    + ((extendedHeaderSize[2] & 0x7F) * 0x80) + (extendedHeaderSize[3] & 0x7F);

            // check how to include the check for the Footer
            id3Offset = 10 + extendedSize;
            id3Size = id3Size - extendedSize;
        }

        // Continues while the remaining tag size can still hold more than one frame header.
        while (id3Size > 10 && id3Offset < id3v2Size)
        {
            // Get Frame ID
            String frameID = null;
            boolean bSkipFrame = false;

            // Each frame header is 10 bytes: 4 for the ID, 4 for the size and 2 for the flags.
            if (id3v2Size - id3Offset < 10)
            {
                break;
            }

            try
            {
                frameID = new String(id3v2, id3Offset, 4, "UTF-8");

                if(!frameID.equals(type))
                    bSkipFrame = true;
            }
            catch (UnsupportedEncodingException e)
            {
                LOGE(TAG, "Error Getting Frame ID", e);
            }

            id3Offset += 4;

            // Get Frame Size
            byte[] id3FrameSize = new byte[4];
            System.arraycopy(id3v2, id3Offset, id3FrameSize, 0, 4);
            // Plain big-endian size from unsigned bytes. For example, 00 00 01 05 gives 261. A first
            // byte at 0x80 or above makes the size negative.
            frameSize = (id3FrameSize[0] & 0xFF) * 0x1000000 + (id3FrameSize[1] & 0xFF) * 0x10000 + (id3FrameSize[2] & 0xFF) * 0x100 + (id3FrameSize[3] & 0xFF);

            id3Offset += 4;

            // Read 2 frame flag bytes
            byte[] frameFlag = new byte[2];
            System.arraycopy(id3v2, id3Offset, frameFlag, 0, 2);

            id3Offset += 2;

            // A negative size ends the scan.
            if (frameSize < 0)
            {
                break;
            }

            // Only a matching frame must be non-empty and fit inside the array. Other frames are
            // stepped over by their size alone.
            if (!bSkipFrame && (frameSize < 1 || frameSize > id3v2Size - id3Offset))
            {
                break;
            }

            if (!bSkipFrame)
            {
                // Text encoding value = 0x00 for ISO-8859-1
                // Text encoding value = 0x01 for UTF-16 with BOM
                // Text encoding value = 0x02 for UTF-16BE
                byte textEncoding = id3v2[id3Offset];

                // The length drops the encoding byte and a trailing terminator. If the last byte
                // is nonzero and in 0x20..0x7e, it is kept as text. For example, a 6-byte body 03
                // 'a' 'b' 'c' 'd' 00 gives "abcd".
                if (textEncoding == 0x03 && frameSize >= 2)
                {
                    int extra_frame_length = 0;

                    // Find the end of string
                    if (id3v2[id3Offset + frameSize - 1] != 0x0)
                    {
                        if ((id3v2[id3Offset + frameSize - 1] >= 0x20) && (id3v2[id3Offset + frameSize - 1] <= 0x7e))
                            extra_frame_length++;
                    }

                    // UTF-8
                    try {
                        text = new String(id3v2, id3Offset + 1, frameSize - 2 + extra_frame_length, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        LOGE(TAG, "Encoding Error", e);
                    }
                }
                else if (textEncoding == 0x00 && frameSize >= 2)  // ISO-8859-1
                {
                    try {
                        text = new String(id3v2, id3Offset + 1, frameSize - 2, "ISO-8859-1");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        LOGE(TAG, "Encoding Error", e);
                    }
                }
                else if (textEncoding == 0x01 && frameSize >= 3)  // UTF-16
                {
                    try {
                        // Drops the encoding byte and a two-byte terminator. Java's UTF-16 decoder
                        // honours a BOM.
                        text = new String(id3v2, id3Offset + 1, frameSize - 3, "UTF-16");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        LOGE(TAG, "Encoding Error", e);
                    }
                }
                else if (textEncoding == 0x02 && frameSize >= 3) // UTF-16BE
                {
                    try {
                        // Without a BOM, Java's UTF-16 decoder reads big-endian, which matches
                        // this encoding.
                        text = new String(id3v2, id3Offset + 1, frameSize - 3, "UTF-16");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        LOGE(TAG, "Encoding Error", e);
                    }
                }
            } // End if

            // The offset moves past the body. The remaining size drops by the body plus its
            // 10-byte header, so a later matching frame overwrites text.
            id3Offset = id3Offset + frameSize; // Move to the next frame
            id3Size = id3Size - (frameSize + 10);
        }

        return text;
    }

}
