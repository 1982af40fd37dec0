/*
 * Keeps the login flag, the downloaded QR code data, and the GCM registration id with its sent
 * flag in one private SharedPreferences file. Each write uses commit, so the value is written
 * before the method returns. An empty string stands for no QR code. The sent flag tracks whether
 * the current registration id has been sent: saving a new id or clearing it resets the flag, and
 * setGCMRegisterIdSent raises it.
 */
package com.norrerio.snapshot.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrerio.snapshot.app.SnapshotApp;

public class PrefsUtils
{
    private static final String LOGGED = "logged";
    private static final String QR_CODE = "qr-code";
    private static final String GCM_REGISTER_ID = "gcm-register-id";
    private static final String GCM_REGISTER_ID_SENT = "gcm-register-id-sent";

    private static SharedPreferences getPreferences()
    {
        // Returns null when SnapshotApp has no context yet. Every method here calls into the
        // result directly, so the app context must be set first.
        SharedPreferences preferences = null;
        Context context = SnapshotApp.getContext();
        if (context != null)
        {
            preferences = context.getSharedPreferences("com.norrerio.snapshot", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * This generic string storage shares the file with the fixed keys above, so a caller-chosen
     * key equal to one of them would overwrite that value.
     */
    public static void setStringPreference(String key, String value)
    {
        SharedPreferences settings = PrefsUtils.getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringPreference(String key, String defaultValue)
    {
        SharedPreferences settings = PrefsUtils.getPreferences();
        return settings.getString(key, defaultValue);
    }

    public static void setLogged()
    {
        SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(LOGGED, true);
        editor.commit();
    }

    public static void setUnLogged()
    {
        SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(LOGGED, false);
        editor.commit();
        // Logging out also clears the QR code, in a second commit after the flag is written.
        setQRCodeAsEmpty();
    }

    public static boolean isLogged()
    {
        SharedPreferences settings = getPreferences();
        // Defaults to false, so a fresh install counts as logged out.
        return settings.getBoolean(LOGGED, false);
    }

    public static void saveQRCode(String qrCodeData)
    {
        SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(QR_CODE, qrCodeData);
        editor.commit();
    }

    public static void setQRCodeAsEmpty()
    {
        SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(QR_CODE, "");
        editor.commit();
    }

    public static boolean isQRCodeAlreadyDownloaded()
    {
        SharedPreferences settings = getPreferences();
        String qrCodeData = settings.getString(QR_CODE, "");
        // Returns true only for a non-empty stored value, so both setQRCodeAsEmpty and a missing
        // key read as not downloaded.
        return !qrCodeData.isEmpty();
    }

    public static String getQRCodeData()
    {
        SharedPreferences settings = getPreferences();
        return settings.getString(QR_CODE, "");
    }

    public static void saveGCMRegisterId(String registerId)
    {
        SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GCM_REGISTER_ID, registerId);
        // A newly saved id starts as unsent, even if it equals the old one.
        editor.putBoolean(GCM_REGISTER_ID_SENT, false);
        editor.commit();
    }

    public static String getGCMRegisterId()
    {
        SharedPreferences settings = getPreferences();
        // Gives an empty string when no id is stored, for example after clearGCMRegisterId.
        return settings.getString(GCM_REGISTER_ID, "");
    }

    public static boolean isGCMRegisterIdSent()
    {
        SharedPreferences settings = getPreferences();
        return settings.getBoolean(GCM_REGISTER_ID_SENT, false);
    }

    public static void setGCMRegisterIdSent()
    {
        SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(GCM_REGISTER_ID_SENT, true);
        editor.commit();
    }

    public static void clearGCMRegisterId()
    {
        SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(GCM_REGISTER_ID);
        editor.putBoolean(GCM_REGISTER_ID_SENT, false);
        editor.commit();
    }
}
