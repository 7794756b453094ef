/*
 * Collects app and device attributes into the "preference_app_info" shared preferences, builds a
 * hashed device id, and records events and device reports. initialize must run before trackEvent,
 * because trackEvent reads the app id, version, channel and unique id from those preferences.
 * Events and device reports are written to local databases by AsyncTasks, and AlarmScheduler is
 * started after each write is queued. IntervalFetchTask reads a server interval in the background.
 * An unset interval stops further tracking and deletes the already-uploaded rows.
 */
package com.tortatix.dfga.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.GetIntervalTimeResult;
import com.tortatix.dfga.sdk.config.SdkConfig;
import com.tortatix.dfga.sdk.db.DeviceDBManager;
import com.tortatix.dfga.sdk.db.EventDBManager;
import com.tortatix.dfga.sdk.net.Downloader;
import com.tortatix.dfga.sdk.prefs.AlarmScheduler;
import com.tortatix.dfga.sdk.prefs.AppPreferences;
import com.tortatix.dfga.sdk.util.DeviceUtil;
import com.tortatix.dfga.sdk.util.HashUtil;
import com.tortatix.dfga.sdk.util.JsonUtil;
import com.tortatix.dfga.sdk.util.Logger;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;

public final class Analytics {
  /**
   * Eager singleton, built when the class loads.
   */
  private final static Analytics instance = new Analytics();
  
  private Analytics() {
    
  }
  
  public static Analytics getInstance() {
    return instance;
  }
  
  /**
   * Overwrites the app id, channel and version on every call, while device facts are written only
   * when their stored value is empty.
   */
  public final void initialize(Context context, int appId, int channelId, 
      String version, int intervalTime) {
    AppPreferences.setIntervalTime(context, intervalTime);
    // Each value is committed on its own with commit(), which writes synchronously.
    context.getApplicationContext().
    getSharedPreferences("preference_app_info", Context.MODE_PRIVATE).
    edit().
    putInt("preference_app_id", appId).
    commit();
    
    context.getApplicationContext().
    getSharedPreferences("preference_app_info", Context.MODE_PRIVATE).
    edit().
    putInt("preference_channel_id", channelId).
    commit();
    
    context.getApplicationContext().
    getSharedPreferences("preference_app_info", Context.MODE_PRIVATE).
    edit().
    putString("preference_app_version", version).
    commit();
    
    // The unique id is built only when none is stored yet.
    if (AppPreferences.getUniqueId(context).equals("")) {
      String uniqueId = AppPreferences.getUniqueId(context);
      if (TextUtils.isEmpty(uniqueId)) {
          StringBuilder uuid = new StringBuilder("");
          TelephonyManager tm = (TelephonyManager) context
                  .getSystemService(Context.TELEPHONY_SERVICE);
          
          String androidId = Settings.Secure.getString(context
                  .getContentResolver(),
                  Settings.Secure.ANDROID_ID);
          
          // The Android id is replaced by a random 64-bit hex value when it is null, equals the
          // one listed value, or is shorter than 15 characters; in that case the id cannot be
          // rebuilt later.
          if (null == androidId 
                  || androidId.equals("9774d56d682e549c")
                  || androidId.length() < 15) {
              // 获取不到有效的android_id时使用随机数
              androidId = new BigInteger(64, new SecureRandom()).toString(16);
          }
          uuid.append(androidId);
      
          // 获取imei, 可能获取不到
          String deviceId = null;
          try {
              deviceId = tm.getDeviceId();
          } catch (SecurityException e) {
              // Without the phone-state grant the device id is left out, as an empty one is.
          }
          // Empty or all-zero device ids add nothing to the id.
          if (!TextUtils.isEmpty(deviceId) 
                  && !deviceId.equals("000000000000000") 
                  && !deviceId.equals("0")) {
              uuid.append(deviceId.toLowerCase());
          }
      
          String mac = "";
      
          WifiManager wifi = (WifiManager) context
                  .getSystemService(Context.WIFI_SERVICE);
          
          if (null != wifi) {
              WifiInfo info = wifi.getConnectionInfo();
              String macaddr = info.getMacAddress();
              if (TextUtils.isEmpty(macaddr)) {
                  // 有些设备获取不到mac
              } else {
                  // Colons are stripped and the result upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
                  // "AABBCCDDEEFF".
                  macaddr = macaddr.replace(":", "");
                  if (!TextUtils.isEmpty(macaddr)) {
                      mac = macaddr.toUpperCase();
                  }
              }
          }
          
          uuid.append(mac);
          // The Android id, device id and MAC are concatenated and passed through HashUtil, so
          // only the hash is stored.
          uniqueId = uuid.toString();
          
          uniqueId = HashUtil.hash(uniqueId);
          AppPreferences.setUniqueId(context, uniqueId);
      }
      
      AppPreferences.setUniqueId(context, uniqueId);
    }
    
    if (AppPreferences.getDeviceModel(context).equals("")) {
      // A null model is stored as "" so the stored value is never null.
      String deviceModel = android.os.Build.MODEL;
      if (deviceModel == null) {
        deviceModel = "";
      }
      
      context.getApplicationContext().
      getSharedPreferences("preference_app_info", Context.MODE_PRIVATE).
      edit().
      putString("preference_device_model", deviceModel).
      commit();
    }
    
    if (AppPreferences.getPpi(context).equals("")) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      int widthPixels= dm.widthPixels;
      int heightPixels = dm.heightPixels;
      
      String ppi = "";
      // The larger dimension goes first, so 1080 wide by 1920 high and the reverse both give
      // "1920X1080".
      if (heightPixels >= widthPixels) {
          ppi = heightPixels + "X" + widthPixels;
      } else {
          ppi = widthPixels+ "X" + heightPixels;
      }
      
      context.getApplicationContext().
      getSharedPreferences("preference_app_info", Context.MODE_PRIVATE).
      edit().
      putString("preference_ppi", ppi).
      commit();
    }
    
    if (AppPreferences.getMem(context).equals("")) {
      String mem = "";
      
      long totalMemory = DeviceUtil.getTotalMemory(context);
      // The total memory is stored as a decimal string built by concatenation.
      mem += totalMemory;
      
      context.getApplicationContext().
      getSharedPreferences("preference_app_info", Context.MODE_PRIVATE).
      edit().
      putString("preference_mem", mem).
      commit();
    }
    
    // Cleared on every initialize, before startAlarm runs at the end of this method.
    AppPreferences.setAlarmStarted(context, false);
    
    // Device info is reported when no OS version is stored yet or when the stored version differs
    // from the current one. The new version is then stored, so an unchanged version reports
    // nothing.
    if (!AppPreferences.getDeviceSys(context).equals("") 
      && !AppPreferences.getDeviceSys(context).equals(DeviceUtil.getOsVersion())) {
      reportDeviceInfo(context);
      AppPreferences.setDeviceSys(context, DeviceUtil.getOsVersion());
    } else if (AppPreferences.getDeviceSys(context).equals("")) {
      reportDeviceInfo(context);
      AppPreferences.setDeviceSys(context, DeviceUtil.getOsVersion());
    }
    
    // fetch interval in background 
    new IntervalFetchTask(context).execute();

    AlarmScheduler.getInstance().startAlarm(context);
  }
  
  /**
   * Runs off the main thread, and any exception is only logged. A 200 reply with a set interval
   * stores that interval and resumes tracking, while SdkConfig.unsetCode stops tracking and
   * deletes uploaded device and event rows. It always returns null.
   */
  private final class IntervalFetchTask extends AsyncTask<Void, Void, GetIntervalTimeResult> {
    private Context context;
    public IntervalFetchTask(Context context) {
      this.context = context;
    }
    
    @Override
    protected GetIntervalTimeResult doInBackground(Void... params) {
      try {
        Downloader downloader = new Downloader(context);
        GetIntervalTimeResult result = downloader.fetchIntervalTime();
        
        if (result != null &&
            result.getCode() == 200) {
          if (result.getInterval() != SdkConfig.unsetCode) {
            AppPreferences.setIntervalTime(context, result.getInterval());
            AppPreferences.setUploadStopped(context, false);
          } else {
            AppPreferences.setUploadStopped(context, true);
            DeviceDBManager.getInstance(context).deleteUploadedDevices();
            EventDBManager.getInstance(context).deleteUploadedEvents();
          }
        } 
      } catch (Exception e) {
        Logger.error("GetIntervalTask", "GetIntervalTask Error: " + e.getMessage());
      }
      return null;
    }
  }
  
  private void reportDeviceInfo(Context context) {
    long timestamp = System.currentTimeMillis();
    String timestampStr = "" + timestamp;
    // The same timestamp string goes into both the hash input and the DeviceInfo. For example,
    // timestamp 1000 and app id 7 give "devicereport10007", followed by the unique id and
    // SdkConfig.appKey.
    String data = "devicereport" + timestampStr  + AppPreferences.getAppId(context) 
      + AppPreferences.getUniqueId(context) + SdkConfig.appKey;
    
    String hash = HashUtil.hash(data);
    DeviceInfo device = new DeviceInfo("devicereport",
        timestampStr, AppPreferences.getAppId(context) + "", 
        AppPreferences.getChannelId(context) + "", 
        AppPreferences.getUniqueId(context), DeviceUtil.getOsVersion(), hash);
    
    // Only saves the report locally, on a background thread.
    DeviceInfoSaveTask task = new DeviceInfoSaveTask(context, device);
    task.execute();
  }
  
  public final void trackEvent(Context context, String eventCode, HashMap eventParams) {
    // Does nothing after IntervalFetchTask has stopped uploads. A failed JSON conversion leaves
    // params as "" instead of dropping the event.
    if (!AppPreferences.isUploadStopped(context)) {
      String params = "";
      try {
        params = JsonUtil.toJson(eventParams);
      } catch (JSONException e) {
        Logger.error("CorePlatform", "error when generateEventAndSave:HashAndJsonUtil");
      }
      
      long timestamp = System.currentTimeMillis();
      String timestampStr = "" + timestamp;
      // The hash input order is event code, timestamp, app id, version, the literal "2", channel,
      // unique id and app key.
      String data = eventCode + timestampStr  + AppPreferences.getAppId(context) 
        + AppPreferences.getAppVersion(context) + "2" 
        + AppPreferences.getChannelId(context) +  AppPreferences.getUniqueId(context) 
        + SdkConfig.appKey;
      
      String hash = HashUtil.hash(data);
      String operator = "";
      String network = DeviceUtil.getNetworkType(context);
      TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
      
      // The SIM operator code maps to one of three fixed Chinese labels, with three codes sharing
      // the first label; any other code, including an empty one, maps to "other".
      if ((telephonyManager.getSimOperator().equals("46000")) 
        || (telephonyManager.getSimOperator().equals("46002"))
        || (telephonyManager.getSimOperator().equals("46007"))) {
        operator = "中国移动";
      } else if (telephonyManager.getSimOperator().equals("46001")) {
        operator = "中国联通";
      } else if (telephonyManager.getSimOperator().equals("46003")) {
        operator = "中国电信";
      } else {
        operator = "other";
      }
      Event event = new Event(eventCode, timestampStr, 
          network, 
          operator, 
          params, 
          hash, 
          AppPreferences.getAppId(context)+"", 
          AppPreferences.getAppVersion(context),
          AppPreferences.getChannelId(context) + "", 
          AppPreferences.getUniqueId(context));
      
          // The event is saved asynchronously and the alarm is started again for every tracked
          // event.
          EventSaveTask task = new EventSaveTask(context, event);
          task.execute();
          
          AlarmScheduler.getInstance().startAlarm(context);
    }
  }
  
  /**
   * A failed save is logged and the event is not retried.
   */
  private final class EventSaveTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private Event event;
    public EventSaveTask(Context context, Event event) {
      this.context = context;
      this.event = event;
    }

    @Override
    protected Void doInBackground(Void... params) {
            try {
              EventDBManager.getInstance(context).saveEvent(event);
            } catch (Exception e) {
              Logger.error("SaveDeviceInfoTask", "SaveEventTask Error: " + e);
            }
            return null;
        }
}
  
  /**
   * Persists one DeviceInfo; a failure is logged and the report is dropped.
   */
  private final class DeviceInfoSaveTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private DeviceInfo deviceInfo;
    
    public DeviceInfoSaveTask(Context context, DeviceInfo deviceInfo) {
      this.context = context;
      this.deviceInfo = deviceInfo;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
      try {
        DeviceDBManager.getInstance(context).saveDevice(deviceInfo);
      } catch (Exception e) {
        Logger.error("SaveDeviceInfoTask", "SaveDeviceInfoTask Error: " + e.getMessage());
      }

      return null;
    }
  }
}
