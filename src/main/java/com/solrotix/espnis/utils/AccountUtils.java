package com.solrotix.espnis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import static com.solrotix.espnis.utils.LogUtils.LOGD;
import static com.solrotix.espnis.utils.LogUtils.makeLogTag;

/**
 * Keeps the active account URL in the default shared preferences and migrates one saved by the
 * older file-based store.
 */
public class AccountUtils
{
    private static final String TAG = makeLogTag(AccountUtils.class);
    private static final String FILE_OLD_ACCOUNT_URL = "playerUrlPage.txt";

    // Keys
    private static final String PREF_UPDATED = "pref_updated";
    private static final String PREF_ACCOUNT_URL = "pref_account_url";

    /**
     * Gets the Default Preferences
     *
     * @param context The Context
     * @return SharedPreferences
     */
    private static SharedPreferences getSharedPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gets the Account Url From the Old Save
     * @param context The Context
     * @return URL
     */
    private static String getPreviousAccountUrl(Context context)
    {
        // Stays null when the file is missing or unreadable, because every exception is swallowed
        // below.
        String accountUrl = null;
        File playerFile = new File(context.getFilesDir(), FILE_OLD_ACCOUNT_URL);

        try
        {
            BufferedReader br = new BufferedReader(new FileReader(playerFile));
            try
            {
                // Only the first line is used; an empty file gives null.
                accountUrl = br.readLine();
            }
            finally
            {
                br.close();
            }
        }
        catch (Exception error) {}

        return accountUrl;
    }

    /**
     * Checks if data needs updated
     * @param context The Context
     */
    public static void update(Context context)
    {
        // Runs the migration only once. The flag is set even when no old URL exists, so the old
        // file is never read again.
        boolean shouldUpdate;
        SharedPreferences pref = getSharedPreferences(context);

        // Check if updated
        shouldUpdate = !pref.getBoolean(PREF_UPDATED, false);

        if (shouldUpdate)
        {
            // Get Account Url
            String accountUrl = getPreviousAccountUrl(context);
            // Null means there was nothing to migrate; any other first line, even an empty one,
            // becomes the active URL.
            if (accountUrl != null)
            {
                LOGD(TAG, "Updating Old Account Url: " + accountUrl);
                // The URL is written before the flag, so a migrated value is queued before the
                // migration is marked done.
                setActiveAccountUrl(context, accountUrl);
            }

            // Set Updated Preference
            pref.edit().putBoolean(PREF_UPDATED, true).apply();
        }
    }

    /**
     * Tells if there is an Active Account
     *
     * @param context The context
     * @return The status of the active account
     */
    public static boolean hasActiveAccount(Context context)
    {
        // Both a missing and an empty URL count as no active account.
        return !TextUtils.isEmpty(getActiveAccountUrl(context));
    }

    /**
     * Gets the Active Account Url
     *
     * @param context The context
     */
    public static String getActiveAccountUrl(Context context)
    {
        // Null when the URL was never set or has been cleared.
        return getSharedPreferences(context).getString(PREF_ACCOUNT_URL, null);
    }

    /**
     * Set the Active Account Url
     *
     * @param context The context
     * @param accountUrl The Account URL
     */
    public static void setActiveAccountUrl(Context context, String accountUrl)
    {
        LOGD(TAG, "Set Active Account Url to: " + accountUrl);
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putString(PREF_ACCOUNT_URL, accountUrl).apply();
    }

    /**
     * Clears the Active Account Url
     *
     * @param context The context
     */
    public static void clearActiveAccountUrl(Context context)
    {
        LOGD(TAG, "Clearing Account Url");
        SharedPreferences pref = getSharedPreferences(context);
        // The key is removed rather than set to an empty value, so later reads get null again.
        pref.edit().remove(PREF_ACCOUNT_URL).apply();
    }
}
