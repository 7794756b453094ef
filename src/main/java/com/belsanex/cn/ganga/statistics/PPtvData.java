/*
 * Sends gameplay analytics events to a remote endpoint over HTTP GET, and keeps failed sends in a
 * local DataStore for a later retry. Lifecycle callbacks (init, login, onPause, onResume, onExit
 * and so on) each choose an event code and page keys, then hand the work to upLoadThread, which
 * runs on a shared pool. On the pool, upLoadEvent fills a PData with device, network and user
 * details. It flattens the PData to a query string by reflection, scrambles it with encodeInBip
 * and calls httpGet, and only a reply of "ok" counts as delivered. onPause and onResume share
 * pauseTime and leaveTime to report returns after a long pause.
 */
package com.belsanex.cn.ganga.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.belsanex.cn.ganga.base.IUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * pptv 的数据统计平台
 */
public class PPtvData extends IData
{

    /**
     * Created when the class loads; the constructor is still public, so each extra instance would
     * start its own thread pool.
     */
    private static PPtvData instance = new PPtvData();
    private final String TAG = "pptvData";

    static PPtvData getInstance()
    {
        return instance;
    }
    /**
     * Seconds of elapsedRealtime, set in onPause and read in onResume; zero means no pause was
     * recorded while logged in.
     */
    private volatile long pauseTime;
    /**
     * Epoch seconds saved in onPause, and used as the timestamp of event "188", which a pool
     * thread builds; volatile makes the main-thread write visible there.
     */
    private volatile String leaveTime;
    private String url = "http://tj.g.pptv.com/data/1.php?";
    /**
     * Three threads, so queued uploads may run at the same time and finish out of order.
     */
    private ExecutorService service;


    public PPtvData()
    {
        service =  Executors.newFixedThreadPool(3);
    }

    private void deleteData(String id)
    {
        DataStore dataStore = new DataStore(IUtils.getApplicationContext());
        dataStore.del(id);
    }

    /**
     * Adds the key character at i % 10 to each UTF-8 byte and keeps the low 8 bits, then
     * Base64-encodes the result. For example 'a' (97) plus 'p' (112) is 209, stored as the byte
     * -47. Returns an empty string if UTF-8 is unsupported.
     */
    private String encodeInBip(String param)
    {

        byte[] output;
        try
        {
            String k = "pplive_vas";
            int len_k = k.length();
            byte[] buf = param.getBytes("utf-8");
            int len = buf.length;
            output = new byte[len];
            int i = 0;
            while (i < len)
            {
                int k_position = i % len_k;
                int output_i = buf[i] + k.charAt(k_position);
                output[i] = (byte) output_i;
                i++;
            }

            // Base64.DEFAULT inserts line breaks in long output, which the caller strips before
            // the text goes into the URL.
            return new String(Base64.encode(output, Base64.DEFAULT));

        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return "";
    }

    private String getMac(Context context)
    {
        String str = "";
        String macAddress = null;

        try
        {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; null != str; )
            {
                str = input.readLine();
                if (str != null)
                {
                    macAddress = str.trim();// 去空格
                    break;
                }

            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        return macAddress;
    }

    public static String getModel()
    {
        return Build.MODEL;
    }

    /**
     * Returns "WIFI", the mobile subtype name as reported, or an empty string when there is no
     * connected network or it is of another type.
     */
    private String getNetworkName(Context context)
    {
        String netType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                netType = "WIFI";
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                netType = networkInfo.getSubtypeName();
            }
        }
        return netType;
    }

    /**
     * Same as getNetworkName, except that known mobile subtypes are grouped into 2G, 3G or 4G.
     */
    private String getNetworkType(Context context)
    {
        String netType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                netType = "WIFI";
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                String subType = networkInfo.getSubtypeName();
                switch (networkInfo.getSubtype())
                {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    // Unknown subtype codes fall back to the subtype's name, so a few 3G standards
                    // are still caught by name and anything else passes through unchanged.
                    default:
                        if (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA") || subType.equalsIgnoreCase("CDMA2000"))
                        {
                            return "3G";
                        }
                        else
                        {
                            return subType;
                        }
                }
            }
        }
        return netType;
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    private String getResolution(Context context)
    {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 宽度（PX）
        int height = metric.heightPixels; // 高度（PX）
        return width + "x" + height;
    }

    /**
     * Epoch seconds as text, by integer division: 12345678 ms gives "12345".
     */
    private String getTime()
    {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        long timestamp = date.getTime();

        return String.valueOf(timestamp / 1000);
    }

    /**
     * Returns the response body only on status 200, with all lines joined without separators, so a
     * body of "ok" plus a newline still compares equal to "ok". It returns null for an empty URL,
     * any other status or any exception. Allows 10 s to connect and 5 s per socket read.
     */
    private String httpGet(String url)
    {
        Log.d(TAG, "url: " + url);
        String result = null;
        if (TextUtils.isEmpty(url))
        {
            return null;
        }
        InputStreamReader is = null;
        DefaultHttpClient httpClient = null;
        try
        {
            URI uri = new URI(url);
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            httpClient = new DefaultHttpClient(httpParams);
            HttpGet request = new HttpGet();
            request.setURI(uri);
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == 200)
            {
                is = new InputStreamReader(response.getEntity().getContent());
                BufferedReader reader = new BufferedReader(is);
                StringBuilder sbf = new StringBuilder();
                String temp = null;
                while ((temp = reader.readLine()) != null)
                {
                    sbf.append(temp);
                }
                result = sbf.toString();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Each call builds its own client, so its connection manager is shut down here to
            // release the connection.
            if (httpClient != null)
            {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    private void saveData(String data)
    {
        DataStore dataStore = new DataStore(IUtils.getApplicationContext());
        dataStore.insert(data);
    }

    /**
     * Counts 30 s, ignores the ticks, and when it ends sends event "188" if the user is still
     * logged in. Nothing here stops it on onResume, so it fires 30 s after each logged-in pause
     * either way.
     */
    private void timeCount()
    {
        new CountDownTimer(30000, 15000)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                if (PAnalytics.getInstance().isLogin())
                {
                    String uid = String.valueOf(PAnalytics.getInstance().getUserId());
                    upLoadThread("188", "usr_idx", "usr_idx", uid, "1");
                }

            }
        }.start();
    }

    /**
     * Resends every stored row, which is already encoded and so is appended to the URL as is. A
     * row is deleted only when the server answers "ok"; other rows stay for the next init. An
     * exception stops the rest of the loop.
     */
    private void upLoadEvent()
    {
        try
        {
            DataStore dataStore = new DataStore(IUtils.getApplicationContext());
            ArrayList<HashMap<String, String>> dataList = dataStore.queryData();
            int size = dataList.size();
            for (int i = 0; i < size; i++)
            {
                HashMap<String, String> dataMap = dataList.get(i);

                String id = dataMap.get("_id");
                String data = dataMap.get("encodeData");

                String result = httpGet(url + data);
                if ("ok".equalsIgnoreCase(result))
                {
                    deleteData(id);
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread. Every field is filled again on each call, so the device, IP and
     * network values reflect the moment of the send.
     */
    private void upLoadEvent(String event, String currentPage, String nextPage, String uid, String uidStatus)
    {
        int cid_value = IUtils.getMetaDataInt(IUtils.getApplicationContext(), "com.p.cid");
        String timestamp = getTime();

        String data = "";
        // Event "188" reports the time the app was left, not the time it is sent, so it takes
        // leaveTime from onPause.
        if (event.equalsIgnoreCase("188"))
        {
            timestamp = leaveTime;
        }

        PData pData = new PData();
        pData.evt = event; // 事件ID
        pData.fukey = currentPage;// 当前页标
        pData.ukey = nextPage;
        pData.uid = uid;// 用户ID
        pData.puid = getDeviceId(IUtils.getApplicationContext());// 设备ID
        pData.cid = String.valueOf(cid_value);// 渠道ID
        pData.gid = IUtils.getMetaDataString(IUtils.getApplicationContext(), "com.p.gid");// 游戏ID
        pData.ver = "1.0.0";// 当前程序版本
        pData.stat = uidStatus;// 用户状态
        pData.xid = "1";
        pData.tm = timestamp;// 时间戳
        pData.aid = getIp(IUtils.getApplicationContext());// 当前客户端IP

        pData.ta = getModel();// 手机型号
        pData._spm = getModel();// 手机型号

        pData._sv = getOsVersion();// 操作系统版本
        pData._spv = getOsVersion();// 操作系统版本
        pData._sr = getResolution(IUtils.getApplicationContext());// 屏幕分辨率
        pData._np = getNetworkType(IUtils.getApplicationContext());// 网络制式
        pData._nt = getNetworkName(IUtils.getApplicationContext());// 网络名称

        try
        {
            data = urlParamsFormat(pData);
            if (!TextUtils.isEmpty(data))
            {
                // 转编码
                data = encodeInBip(data);
                data = data.replace("\n", "");
                String result = httpGet(url + data);
                // A null reply (network error or non-200 status) and any reply other than "ok"
                // both keep the encoded data for upLoadEvent() to retry.
                if (!"ok".equalsIgnoreCase(result))
                {
                    saveData(data);
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Saves whatever data holds when the exception occurs, which is the encoded string if
            // the failure came after encoding.
            if (!TextUtils.isEmpty(data))
            {
                saveData(data);
            }
        }
    }

    /**
     * Retries stored rows in the background so the caller's thread never waits on the network.
     */
    private void upLoadThread()
    {
        service.execute(new Runnable()
        {
            public void run()
            {
                upLoadEvent();
            }
        });
    }

    private void upLoadThread(final String event, final String currentPage, final String nextPage, final String uid,
            final String uidStatus)
    {
        if (service != null)
        {
            service.execute(new Runnable()
            {
                public void run()
                {
                    upLoadEvent(event, currentPage, nextPage, uid, uidStatus);
                }
            });
        }

    }

    /**
     * Builds "name=value" pairs joined by "&" from PData's declared fields, with both parts
     * URL-encoded and null values sent as empty, for example "evt=102&fukey=&...". Only fields
     * whose modifiers are exactly public count, so public static or public final fields are
     * skipped. The order of the pairs follows getDeclaredFields.
     */
    @SuppressWarnings("deprecation")
    private String urlParamsFormat(PData data) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        Field[] fields = PData.class.getDeclaredFields();
        for (Field f : fields)
        {
            if (f.getModifiers() == Modifier.PUBLIC)
            {
                String key = f.getName();
                Object value = f.get(data);
                if (value == null)
                {
                    value = "";
                }

                key = URLEncoder.encode(key, "utf-8");
                value = URLEncoder.encode(value.toString(), "utf-8");
                if (sb.length() > 0)
                {
                    sb.append("&");
                }
                sb.append(key).append("=").append(value);
            }
        }
        return sb.toString();
    }

    /**
     * Sends event "102". Logged-out users are sent with an empty uid and status "0", logged-in
     * ones with their id and "1".
     */
    @Override
    public void completePageLoad()
    {
        String uid = "";
        String uidStatus = "0";
        if (PAnalytics.getInstance().isLogin())
        {
            uid = String.valueOf(PAnalytics.getInstance().getUserId());
            uidStatus = "1";
        }
        upLoadThread("102", "", "", uid, uidStatus);
    }

    /**
     * 获取设备ID
     */
    public String getDeviceId(Context context)
    {
        // Falls back to a fresh random UUID when there is no telephony service or the read is
        // refused, so the fallback ID differs on every call.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
        {
            return UUID.randomUUID().toString();
        }
        else
        {
            try
            {
                return tm.getDeviceId();
            }
            catch (SecurityException e)
            {
                // Without the phone-state grant, as when there is no telephony service.
                return UUID.randomUUID().toString();
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address found on any interface, or null when none exists
     * or the interfaces can't be listed; the context is not used.
     */
    public String getIp(Context context)
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        if (inetAddress instanceof Inet4Address)
                        {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        }
        catch (SocketException se)
        {

        }
        return null;
    }

    /**
     * Queues the retry of stored rows before event "115", but with three threads the two tasks can
     * overlap.
     */
    @Override
    public void init()
    {
        upLoadThread();

        upLoadThread("115", "usr_idx", "usr_idx", "", "0");

    }

    @Override
    public void login(String userId)
    {
        upLoadThread("127", "usr_login", "usr_login", userId, "1");
    }

    @Override
    public void register(String userId)
    {

    }

    /**
     * Sends event "133" only while a user is logged in.
     */
    @Override
    public void onLoginOut()
    {
        if (PAnalytics.getInstance().isLogin())
        {
            upLoadThread("133", "usr_set_idx", "usr_set_idx", String.valueOf(PAnalytics.getInstance().getUserId()), "1");
        }
    }

    /**
     * Sends event "137" with the same logged-in and logged-out split as completePageLoad.
     */
    @Override
    public void onExit()
    {
        String uid = "";
        String uidStatus = "0";
        if (PAnalytics.getInstance().isLogin())
        {
            uid = String.valueOf(PAnalytics.getInstance().getUserId());
            uidStatus = "1";
        }
        upLoadThread("137", "quit", "quit", uid, uidStatus);
    }

    @Override
    public void onEvent(String eventId, HashMap<String, String> map)
    {
    }

    @Override
    public void onEvent(String eventId)
    {
    }

    /**
     * Records the pause only for logged-in users, so onResume's pauseTime != 0 check skips pauses
     * that began while logged out.
     */
    @Override
    public void onPause()
    {
        if (PAnalytics.getInstance().isLogin())
        {
            pauseTime = SystemClock.elapsedRealtime() / 1000;
            leaveTime = getTime();
            timeCount();
        }

    }

    /**
     * Sends event "114" when the pause lasted more than 30 s. A pause at 1000 s and a resume at
     * 1031 s give a duration of 31 and send it; a resume at 1030 s does not. pauseTime is reset
     * afterwards so a second onResume without a new pause sends nothing.
     */
    @Override
    public void onResume()
    {
        boolean isLogined = PAnalytics.getInstance().isLogin();
        long resumeTime = SystemClock.elapsedRealtime() / 1000;
        long duration = resumeTime - pauseTime;
        if (isLogined && duration > 30 && pauseTime != 0)
        {
            upLoadThread("114", "usr_idx", "usr_idx", "" + PAnalytics.getInstance().getUserId(), "1");
        }
        pauseTime = 0;
    }

    @Override
    public void pay(String channel, String order, double amount, String account, String extra, String campaignId)
    {

    }
}
