/*
 * Runs the periodic upload when the alarm fires, keeping the broadcast open until a worker thread
 * is done.
 */
package com.tortatix.dfga.sdk.prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.UploadInfoResult;
import com.tortatix.dfga.sdk.db.DeviceDBManager;
import com.tortatix.dfga.sdk.db.EventDBManager;
import com.tortatix.dfga.sdk.net.Downloader;

import java.util.List;

/**
 * Hears AlarmScheduler's alarm ("intent_action_alarm_" and the package name, registered in the
 * manifest): off the main thread it uploads the stored devices and events, deletes those the
 * server took (code 200), then lets the next alarm be set.
 */
public final class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        // goAsync keeps the broadcast alive after onReceive returns, until finish is called, so
        // the worker thread is not cut off.
        final PendingResult pending = goAsync();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The stop flag is checked on every alarm; when set, nothing is sent but the
                    // flags below are still reset.
                    if (!AppPreferences.isUploadStopped(app)) {
                        upload(app);
                    }
                } finally {
                    // Cleared in finally so even a thrown upload leaves the flag false and the
                    // next alarm can be set; finish comes last to release the broadcast.
                    AppPreferences.setAlarmStarted(app, false);
                    pending.finish();
                }
            }
        }, "dfga-upload").start();
    }

    private static void upload(Context context) {
        Downloader downloader = new Downloader(context);
        // Devices and events are separate batches: a failed device upload does not prevent the
        // event upload.
        List<DeviceInfo> devices = DeviceDBManager.getInstance(context).getUnUploadDevices();
        if (devices != null && !devices.isEmpty() && taken(downloader.uploadDevices(devices))) {
            // Deletion happens only after a 200 reply for this exact list.
            DeviceDBManager.getInstance(context).deleteUploadedDevices(devices);
        }
        List<Event> events = EventDBManager.getInstance(context).getUnUploadEvents();
        if (events != null && !events.isEmpty() && taken(downloader.uploadEvents(events))) {
            EventDBManager.getInstance(context).deleteUploadedEvents(events);
        }
    }

    private static boolean taken(UploadInfoResult result) {
        // A null reply counts as not taken, so the rows are kept and sent again on a later alarm.
        return result != null && result.getCode() == 200;
    }
}
