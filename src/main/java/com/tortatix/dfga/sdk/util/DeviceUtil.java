/*
 * Static helpers that read device facts: total memory in bytes, the OS release string and a label
 * for the active network. No method keeps state, and each can be called on its own.
 */
package com.tortatix.dfga.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class DeviceUtil {

    /**
     * 获取总内存
     */
    public static long getTotalMemory(Context context) {
        // Stays 0 if /proc/meminfo cannot be opened or read.
        long result = 0L;
        // From API 16 ActivityManager reports total memory directly in bytes; older releases parse
        // /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A Context is needed only on this path; the older path reads the file directly.
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // totalMem is already in bytes, so no scaling is applied, unlike the kB path below.
            result = memInfo.totalMem;
        } else {
            try {
                // The first line looks like "MemTotal:  2048000 kB"; splitting on whitespace puts
                // the kB count at index 1, giving 2048000 * 1024 = 2097152000 bytes. The 1024L
                // keeps the product in long.
                FileReader fr = new FileReader("/proc/meminfo");
                // Only the first line is read.
                BufferedReader br = new BufferedReader(fr);
                /**
                 * /proc/meminfo
                 * 读取的第一行，各项之间由空格分隔，第二项即为总内存
                 */
                String memoryLine = br.readLine();
                /**
                 * 获得系统总内存，单位是KB
                 */
                String[] fields = memoryLine.split("\\s+");
                // 注意：由于第一项为"MemTotal:"，因此总内存值应需要加上1，否则可能会获得异常
                result = Integer.parseInt(fields[1]) * 1024L;
                br.close();
            } catch (FileNotFoundException e) {
                // A missing file is only logged, and the method then returns 0.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取操作系统（Android XX）
     */
    public static String getOsVersion() {
        // Never returns null; a missing release string becomes "".
        String version = android.os.Build.VERSION.RELEASE;
        if (version == null)
            version = "";
        return version;
    }

    /**
     * 获取网络连接类型
     */
    public static String getNetworkType(Context context) {
        // The application context is used for the lookup, so passing an Activity has the same
        // effect.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; the check below turns that into Unknown.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Stays "Unknown" when there is no connected network, for types other than Wi-Fi and
        // mobile, and for mobile subtypes not listed below.
        String networkType = "Unknown";
        // isConnected excludes networks that exist but are still connecting or have dropped.
        if (info != null && info.isConnected()) {
            int type = info.getType();
            // Only Wi-Fi and mobile are told apart; any other connected type keeps Unknown.
            if (type == ConnectivityManager.TYPE_WIFI) {
                // Spelled Wifi with this casing; callers comparing the string must match it
                // exactly.
                networkType = "Wifi";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // The mobile subtype names the radio technology; each label is the constant's name
                // without the NETWORK_TYPE_ prefix.
                switch (info.getSubtype()) {
                    // Each subtype keeps its own label; generations are not grouped, so HSDPA and
                    // HSPA report differently.
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkType = "EVDO_0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkType = "EVDO_A";
                        break;
                    // Keeps the lower-case x of the constant's name.
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "IDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = "EVDO_B";
                        break;
                    // LTE is matched like the rest, with no special handling.
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "LTE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "EHRPD";
                        break;
                    // HSPAP is the last subtype listed; any subtype not named reaches default.
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "HSPAP";
                        break;
                    default:
                        break;
                }
            }
        }
        // One of Wifi, a subtype label or Unknown; never null.
        return networkType;
    }

}
