/*
 * Answers queries from the Unity side about battery, network type, Wi-Fi strength and screen
 * brightness, and shows a simple alert. The query methods return nothing; each result goes back
 * later through UnityPlayer.UnitySendMessage to PlatformListener.PlatformCallback as a
 * "DeviceInfo:Key=value" string. Every method reaches the system through
 * MainActivity.getActivity(), so the activity must exist before any of them is called. Work that
 * touches the window or a dialog is posted to the main looper, and its argument is handed over
 * through a static field.
 */
package com.brimemex.game;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class DeviceInfoTool {
    private static final String TAG = "DeviceInfo";

    public static void GetBatteryLevel() {
        Log.d(TAG, "GetBatteryLevel");

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state as soon as it
        // is registered. It unregisters itself on that first delivery, so each call yields one
        // report rather than one per later battery change.
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int      rawlevel = intent.getIntExtra("level", -1);
                int      scale    = intent.getIntExtra("scale", -1);
                int      level    = -1;
                // Missing extras stay at -1, and the scale check also prevents division by zero.
                // Example: level 45 with scale 50 gives 4500 / 50 = 90, so the message reads
                // BatteryLevel=90.
                if (rawlevel >= 0 && scale > 0) {
                    level = (rawlevel * 100) / scale;
                }
                Log.d(TAG,"==>sendBatteryLevel:"+level);
                UnityPlayer.UnitySendMessage("PlatformListener","PlatformCallback","DeviceInfo:BatteryLevel="+level);
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        MainActivity.getActivity().registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    /**
     * Reports 1 for a connected Wi-Fi network and 2 for any other connected type. It reports 0
     * when there is no active network or the network is not connected.
     */
    public static void GetNetWorkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                //wifi
                UnityPlayer.UnitySendMessage("PlatformListener", "PlatformCallback", "DeviceInfo:NetWorkInfo=" + "1");
            } else {
                //移动数据
                UnityPlayer.UnitySendMessage("PlatformListener", "PlatformCallback", "DeviceInfo:NetWorkInfo=" + "2");
            }
        } else {
            //无网络
            UnityPlayer.UnitySendMessage("PlatformListener", "PlatformCallback", "DeviceInfo:NetWorkInfo=" + "0");
        }
    }

    public static void GetWifiLevel() {
        try {
            WifiManager wifiManager = (WifiManager) MainActivity.getActivity().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> list = wifiManager.getScanResults();
            if (null != list){
                Log.d(TAG,"list size : " + list.size());
                // Scan results are only logged; the value sent back comes from the current
                // connection below.
                for (ScanResult scanResult : list) {
                    int level = WifiManager.calculateSignalLevel(scanResult.level, 100);
                    Log.d(TAG,"SSID:" + scanResult.SSID + "强度:" + scanResult.level + "-" +level);
                }
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                // calculateSignalLevel with 100 levels maps the RSSI onto 0 to 99, so the reported
                // value reads like a percentage that tops out at 99. Nothing is sent when the scan
                // list is null or when any call throws, so the caller may get no answer.
                int rssi = connectionInfo.getRssi();
                int level = WifiManager.calculateSignalLevel(rssi, 100);
                Log.d(TAG,"wifi强度===>" + level);
                UnityPlayer.UnitySendMessage("PlatformListener", "PlatformCallback", "DeviceInfo:WifiLevel=" + level);
            }
            else{
                Log.d(TAG,"list is null");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    private static String alertMessage = null;

    /**
     * The message is stored in a static field and read by the posted runnable when it runs on the
     * main thread, where the dialog is built. The single button has no listener, so tapping it
     * only dismisses the dialog.
     */
    public static void ShowAndroidAlert(String msg) {
        alertMessage = msg;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.getActivity());
                alert.setTitle("提示");
                alert.setMessage(alertMessage);
                alert.setPositiveButton("确定",null);
                alert.show();
            }
        });

    }

    /**
     * 改变亮度
     * @param brightness 亮度值（0-255）
     */
    public static void changeBrightness(int brightness) {
        //必须告知系统，不使用自动调节亮度
        if (isAutoBrightness()) {
            // Writing Settings.System requires the WRITE_SETTINGS grant, and putInt throws
            // SecurityException without it; the window brightness below is set either way.
            try {
                stopAutoBrightness();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        setBrightness(brightness);
    }

    /**
     * 获取屏幕亮度
     * @return 系统屏幕亮度，读取失败时为0
     */
    public static int getBrightness() {
        ContentResolver resolver = MainActivity.getActivity().getContentResolver();
        int brightness = 0;
        try {
            // This reads the system-wide setting, not the window override applied by
            // setBrightness, so it does not reflect calls to setBrightness.
            brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return brightness;
    }

    public static boolean isAutoBrightness() {
        boolean automaticBrightness = false;
        // A missing mode setting counts as manual, so changeBrightness then skips turning auto
        // mode off.
        try {
            automaticBrightness = Settings.System.getInt(MainActivity.getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automaticBrightness;
    }

    private static int pendingBrightness;
    /**
     * Only the current window's brightness changes; the system setting read by getBrightness stays
     * as it was. The value goes through pendingBrightness because the runnable runs later on the
     * main thread and reads whatever the field holds at that time.
     */
    public static void setBrightness(int brightness) {
        pendingBrightness = brightness;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = MainActivity.getActivity().getWindow().getAttributes();
                // 0-255 映射到窗口亮度 0-1
                lp.screenBrightness = 0.003921569f * pendingBrightness;
                Log.d("lxy", "set  lp.screenBrightness == " + lp.screenBrightness);
                MainActivity.getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Writes the system-wide mode, so it needs the WRITE_SETTINGS grant and throws
     * SecurityException without it. Unlike the call in changeBrightness, nothing here catches that
     * exception.
     */
    public static void startAutoBrightness() {
        Settings.System.putInt(MainActivity.getActivity().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void stopAutoBrightness() {
        Settings.System.putInt(MainActivity.getActivity().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
}
