/*
 * Arms one broadcast alarm and records in shared preferences that it did so. While that flag is
 * true, later calls return without scheduling. The alarm's action is the prefix followed by the
 * package name, and it is due after the stored interval in seconds.
 */
package com.tortatix.dfga.sdk.prefs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class AlarmScheduler {

    private AlarmManager alarmManager;

    public static String actionPrefix = "intent_action_alarm_";

    private static final AlarmScheduler instance = new AlarmScheduler();

    public static AlarmScheduler getInstance() {
        return instance;
    }

    private AlarmScheduler() {
    }

    public final void startAlarm(final Context context) {

        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("preference_is_alarm_started", false)) {
            // The flag is set before the alarm is armed, so calls after this one see it and skip.
            AppPreferences.setAlarmStarted(context, true);
            if (alarmManager == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            Intent onceIntent = new Intent(actionPrefix + context.getPackageName());// 创建Intent对象
            PendingIntent onceSender = PendingIntent.getBroadcast(context, 0, onceIntent, 0);
            int time = preferences.getInt("preference_interval_time", 60); // 一分钟
            // RTC uses wall-clock time and does not wake a sleeping device. A 60-second interval
            // fires 60,000 ms ahead, and the 86,400-second cap in setIntervalTime keeps time *
            // 1000 at most 86,400,000, within int range.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + time * 1000, onceSender);

        }

    }
}
