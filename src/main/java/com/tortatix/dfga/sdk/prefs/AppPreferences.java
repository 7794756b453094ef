/*
 * Reads and writes SDK settings in one private SharedPreferences file, which AlarmScheduler also
 * reads directly. Each method fetches that file through the application context and touches one
 * key. Setters save with commit(), which writes synchronously on the calling thread, and ignore
 * its boolean result. Getters return a fixed default when a key is unset: an empty string, 0 or
 * false.
 */
package com.tortatix.dfga.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {

    public static String getUniqueId(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        // Empty string until setUniqueId stores a value.
        return preferences.getString("preference_unique_id", "");
    }

    public static void setUniqueId(Context context, String id) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        preferences.edit().putString("preference_unique_id", id).commit();
    }

    public static void setAlarmStarted(Context context, boolean isStarted) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        // AlarmScheduler.startAlarm writes true here and skips scheduling while the key stays
        // true.
        preferences.edit().putBoolean("preference_is_alarm_started", isStarted).commit();
    }

    public static int getAppId(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        // 0 when unset, in which case Downloader requests the interval for id 0.
        return preferences.getInt("preference_app_id", 0);
    }

    public static int getChannelId(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        // 0 when unset.
        return preferences.getInt("preference_channel_id", 0);
    }

    public static String getDeviceModel(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        // Downloader reads this at upload time for the dm field of each device report.
        return preferences.getString("preference_device_model", "");
    }

    public static void setDeviceSys(Context context, String deviceSys) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        preferences.edit().putString("preference_device_sys", deviceSys).commit();
    }

    public static String getDeviceSys(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        // Empty string until setDeviceSys stores a value.
        return preferences.getString("preference_device_sys", "");
    }

    public static String getAppVersion(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        return preferences.getString("preference_app_version", "");
    }

    public static String getPpi(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        // Stored and sent as a string in the ppi field of device reports.
        return preferences.getString("preference_ppi", "");
    }

    public static String getMem(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        // Stored and sent as a string in the me field of device reports.
        return preferences.getString("preference_mem", "");
    }

    public static void setUploadStopped(Context context, boolean isStopped) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("preference_upload_stopped", isStopped).commit();

    }

    public static boolean isUploadStopped(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        // Defaults to false when setUploadStopped has never been called.
        return preferences.getBoolean("preference_upload_stopped", false);
    }

    public static void setIntervalTime(Context context, int intervalSeconds) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        int intervalTime = intervalSeconds;
        // The value is in seconds, and anything outside 1 to 86400 becomes 60. For example, 0, -5
        // and 90000 all store 60, while 300 and 86400 are kept.
        if (intervalTime <= 0 || intervalTime > 24 * 3600) {
            intervalTime = 60;
        }
        // AlarmScheduler reads this key as its alarm delay, with the same 60-second default.
        preferences.edit().putInt("preference_interval_time", intervalTime).commit();
    }
}
