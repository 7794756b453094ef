/*
 * Turns stored events and device records into JSON array payloads, posts them through HttpClient
 * and parses the reply into UploadInfoResult. It also asks the server for an interval using the
 * app id kept in preferences, parsing that reply into GetIntervalTimeResult. A blank reply, which
 * HttpClient gives for a failed or non-200 request, becomes a null result. A reply that fails to
 * parse yields an empty result object instead.
 */
package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.GetIntervalTimeResult;
import com.tortatix.dfga.sdk.bean.UploadInfoResult;
import com.tortatix.dfga.sdk.prefs.AppPreferences;
import com.tortatix.dfga.sdk.util.JsonUtil;
import com.tortatix.dfga.sdk.util.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public final class Downloader {

    private Context context;
    private HttpClient httpClient;

    public Downloader(Context context) {
        // Both fields are set only when a context is given; the application context is kept for
        // the preference reads made during uploads.
        if (context != null) {
            this.context = context.getApplicationContext();
            httpClient = new HttpClient();
        }
    }

    private GetIntervalTimeResult requestInterval(String url, TypeToken<GetIntervalTimeResult> type) {
        // This empty object is what the caller gets when parsing throws, since the catch only
        // logs. A blank body replaces it with null.
        GetIntervalTimeResult result = new GetIntervalTimeResult();
        NetRequest request = new NetRequest(url, (short) 1);
        String json = httpClient.fetchInterval(request);
        if (TextUtils.isEmpty(json)) {
            result = null;
        } else {
            try {
                // JsonParser fills only fields marked @Expose.
                result = JsonParser.fromJson(json, type);
            } catch (Exception e) {
                Logger.error("Downloader", "sendGetIntervalRequest " + e.getMessage());
            }
        }
        return result;
    }

    private UploadInfoResult requestUpload(String url, String paramsStr, TypeToken<UploadInfoResult> type) {
        // Same outcome rules as requestInterval: blank body gives null, a parse error gives this
        // empty object, otherwise the parsed reply.
        UploadInfoResult result = new UploadInfoResult();
        NetRequest request = new NetRequest(url, (short) 1, paramsStr);
        String json = httpClient.upload(request);
        if (TextUtils.isEmpty(json)) {
            result = null;
        } else {
            try {
                result = JsonParser.fromJson(json, type);
            } catch (Exception e) {
                Logger.error("Downloader", "sendUploadInfoRequest " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 请求时间间隔
     */
    public final GetIntervalTimeResult fetchIntervalTime() {
        // getAppId returns 0 when unset, so the URL then ends in id=0; an app id of 42 gives a URL
        // ending /tg?id=42.
        String appId = String.valueOf(AppPreferences.getAppId(context));
        String url = ServerUrls.intervalUrl + appId;
        // The anonymous subclass captures the generic type so Gson knows which class to build.
        TypeToken<GetIntervalTimeResult> type = new TypeToken<GetIntervalTimeResult>() {
        };
        return requestInterval(url, type);
    }

    /**
     * 提交数据
     */
    public final UploadInfoResult uploadEvents(List<Event> events) {
        String url = ServerUrls.eventUploadUrl;
        String paramsStr = "[";
        for (Event event : events) {
            // Each payload is appended with a trailing comma, so two events A and B build "[A,B,".
            paramsStr += buildEventParams(event) + ",";
        }
        // Cutting at the last comma and then closing the bracket turns "[A,B," into "[A,B]".
        paramsStr = paramsStr.substring(0, paramsStr.lastIndexOf(","));
        paramsStr += "]";
        Logger.info("Downloader", "uploadEventInfo--paramsStr : " + paramsStr);
        TypeToken<UploadInfoResult> type = new TypeToken<UploadInfoResult>() {
        };
        return requestUpload(url, paramsStr, type);
    }

    public final UploadInfoResult uploadDevices(List<DeviceInfo> deviceInfos) {
        String url = ServerUrls.deviceUploadUrl;
        String paramsStr = "[";
        for (DeviceInfo deviceInfo : deviceInfos) {
            // Same array building as uploadEvents: each device payload gets a trailing comma, the
            // last comma is cut and "]" is added.
            paramsStr += buildDeviceParams(deviceInfo) + ",";
        }
        paramsStr = paramsStr.substring(0, paramsStr.lastIndexOf(","));
        paramsStr += "]";
        Logger.info("Downloader", "uploadDeviceInfo--paramsStr : " + paramsStr);
        TypeToken<UploadInfoResult> type = new TypeToken<UploadInfoResult>() {
        };
        return requestUpload(url, paramsStr, type);
    }

    private String buildDeviceParams(DeviceInfo deviceInfo) {
        // Returns the empty string if building the JSON throws, because the exception is dropped.
        String params = "";
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("k", "devicereport");
            map.put("ts", deviceInfo.getTimestamp());
            map.put("id", deviceInfo.getAppId());
            // Every device report carries the fixed short value 2 for os.
            map.put("os", (short) 2);
            map.put("cl", deviceInfo.getChannelId());
            map.put("did", deviceInfo.getDeviceId());
            // dm, ppi and me are read from preferences at upload time, not from the saved row, so
            // they reflect the values stored when the upload runs.
            map.put("dm", AppPreferences.getDeviceModel(context));
            map.put("ds", deviceInfo.getDeviceSys());
            map.put("ppi", AppPreferences.getPpi(context));
            map.put("me", AppPreferences.getMem(context));
            map.put("to", deviceInfo.getToken());
            params = JsonUtil.toJsonText(map);
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * Static because it reads only the event, unlike buildDeviceParams, which also reads
     * preferences.
     */
    private static String buildEventParams(Event event) {
        String params = "";
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("k", event.getEventKey());
            map.put("ts", event.getTimestamp());
            map.put("id", event.getAppId());
            map.put("vn", event.getAppVersion());
            map.put("os", (short) 2);
            map.put("cl", event.getChannelId());
            map.put("did", event.getDeviceId());
            map.put("dc", event.getDeviceCarrier());
            map.put("net", event.getNet());
            // The extra data is converted to JSON text first, so it enters the map as a string
            // value.
            map.put("hint", JsonUtil.toJsonText(event.getExtra()));
            map.put("to", event.getToken());
            params = JsonUtil.toJsonText(map);
        } catch (JSONException e) {
        }
        return params;
    }
}
